/*
 * Turns an OTP trip plan into a Route and asks the trip tracking service to stop tracking a ride.
 * planroute sends the request parameters to the URL configured as otp.api.plan and keeps only the
 * first itinerary. It builds a Route from that itinerary's first leg: its start, one intermediate
 * point per step with a time estimated by StepDateEstimator, and the leg's end appended last.
 * delete sends an HTTP DELETE under the trptrk.api base URL only when trptrk.enabled is "true",
 * and reports the outcome on standard output instead of throwing.
 */
package it.pelrebex.cbtspdirector.servicesImpl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.pelrebex.cbtspdirector.domain.GeoPoint;
import it.pelrebex.cbtspdirector.domain.lift.DatePointAddress;
import it.pelrebex.cbtspdirector.domain.lift.Route;
import it.pelrebex.cbtspdirector.domain.otpRequest.Itinerary;
import it.pelrebex.cbtspdirector.domain.otpRequest.Leg;
import it.pelrebex.cbtspdirector.domain.otpRequest.OtpPointArrival;
import it.pelrebex.cbtspdirector.domain.otpRequest.OtpPointDeparture;
import it.pelrebex.cbtspdirector.domain.otpRequest.OtpRequestModel;
import it.pelrebex.cbtspdirector.domain.otpRequest.OtpStep;
import it.pelrebex.cbtspdirector.domain.otpRequest.RequestParameters;
import it.pelrebex.cbtspdirector.repositories.SocialcarRepository;
import it.pelrebex.cbtspdirector.services.CarService;
import it.pelrebex.cbtspdirector.services.LiftService;
import it.pelrebex.cbtspdirector.services.OtpPlanService;
import it.pelrebex.cbtspdirector.services.TriptrackingService;
import it.pelrebex.cbtspdirector.utils.StepDateEstimator;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class TriptrackingServiceImpl implements TriptrackingService {

    @Autowired
    @Qualifier(value = "otpRestTemplate")
    private RestTemplate otpRestTemplate; // to use when otp signals are requested

    @Autowired
    @Qualifier(value = "socialCarRestTemplate")
    private RestTemplate scRestTemplate; // to use when SocialCar module signals are requested

    @Autowired
    @Qualifier(value = "trptrkRestTemplate")
    private RestTemplate trptrkRestTemplate; // to use when trip tracking signals are requested

    @Autowired
    private Environment env;

    @Autowired
    private CarService carService;

    @Autowired
    private LiftService liftService;

    @Autowired
    private OtpPlanService otpPlanService;

    @Autowired
    private SocialcarRepository socialcarRepository;

	@Override
	public Route planroute(RequestParameters req) {
		// The plan URL comes from configuration, and fromHttpUrl rejects a missing property value
		// before any request is sent.
		UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(
				env.getProperty("otp.api.plan"));
		builder.queryParam("fromPlace", req.getFromPlace());
		builder.queryParam("toPlace", req.getToPlace());
		builder.queryParam("mode", req.getMode());
		builder.queryParam("date", req.getDate());
		builder.queryParam("time", req.getTime());
		OtpRequestModel otpRequest = otpRestTemplate
				.getForObject(builder.toUriString(), OtpRequestModel.class );

		ObjectMapper mapper = new ObjectMapper();

		if( otpRequest.getError() == null ){

			// Deep copy of the response, reduced below to its first itinerary
			OtpRequestModel reducedReq=null;
			try {
				// Round-trips through JSON so trimming the itineraries below leaves the original
				// response untouched; if this fails reducedReq stays null and setItineraries below throws.
				reducedReq =  mapper.readValue(mapper.writeValueAsString(otpRequest),OtpRequestModel.class);
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			}
			// The itinerary comes from the original response, so reducedReq's plan ends up
			// referring to that same Itinerary instance. An empty itinerary list throws
			// IndexOutOfBoundsException here.
			Itinerary itinerary = otpRequest.getPlan().getItineraries().get(0);
			LinkedList<Itinerary> reducedIter = new LinkedList<Itinerary>();
	    	reducedIter.add(itinerary);
	    	reducedReq.getPlan().setItineraries( reducedIter );

			DatePointAddress start_point = new DatePointAddress();

			DatePointAddress end_point = new DatePointAddress();

		    OtpPointDeparture otpFrom =
		    			reducedReq.getPlan().getItineraries().get(0).getLegs().get(0).getFrom();
		    // The start address is the plan's origin name, while its date and the end point come
		    // from the first leg.
		    start_point.setAddress(reducedReq.getPlan().getFrom().getName());
		    // OTP times are in milliseconds; the start date keeps them, the end date is first stored
		    // in seconds.
		    start_point.setDate(otpFrom.getDeparture());
		    GeoPoint startPoint=new GeoPoint();
		    startPoint.setLat(reducedReq.getPlan().getFrom().getLat().floatValue());
		    startPoint.setLon(reducedReq.getPlan().getFrom().getLon().floatValue());
		    start_point.setPoint(startPoint);


		    OtpPointArrival otpTo =
		    		reducedReq.getPlan().getItineraries().get(0).getLegs().get(0).getTo();
		    end_point.setAddress(otpTo.getName());
		    // The divide and later multiply by 1000 drop sub-second precision: 1500123 becomes
		    // 1500 and then 1500000.
		    end_point.setDate(otpTo.getArrival()/1000);

		    GeoPoint endPoint = new GeoPoint();
		    endPoint.setLat(otpTo.getLat().floatValue());
		    endPoint.setLon(otpTo.getLon().floatValue());
		    end_point.setPoint(endPoint);

		    Route newRoute = new Route();
		    newRoute.setStart_point(start_point);
		    newRoute.setEnd_point(end_point);

		    LinkedList<DatePointAddress> intermediatePoints = new LinkedList<DatePointAddress>();


		    List<OtpStep> otpSteps =
		    		reducedReq.getPlan().getItineraries().get(0).getLegs().get(0).getSteps();

		    Iterator<OtpStep> otpStepsIter = otpSteps.iterator();
		    // Step dates count from the plan date, not from the leg departure stored on
		    // start_point.
		    long departureTime = reducedReq.getPlan().getDate();
		    BigDecimal totalDistance =
		    		reducedReq.getPlan().getItineraries().get(0).getLegs().get(0).getDistance();
		    int duration = reducedReq.getPlan().getItineraries().get(0).getDuration(); // in seconds

		    // Yields one date per step in the same order as otpSteps, so
		    // elapsedDates.get(stepsCounter) below lines up with each step.
		    List<Long> elapsedDates = StepDateEstimator.estimateStepDates(
		    											new BigDecimal(departureTime),
		    											totalDistance,
		    											new BigDecimal(duration),
		    											otpSteps);
		    int stepsCounter = 0;

		    while (otpStepsIter.hasNext()) {
		    	DatePointAddress toAdd = new DatePointAddress();
		    	OtpStep thisStep = otpStepsIter.next();
		    	toAdd.setAddress(thisStep.getStreetName());
		    	toAdd.setDate(elapsedDates.get(stepsCounter));
		    	GeoPoint coordinate = new GeoPoint();
		    	coordinate.setLat(thisStep.getLat().floatValue());
		    	coordinate.setLon(thisStep.getLon().floatValue());
		    	toAdd.setPoint(coordinate);
		    	intermediatePoints.add(toAdd);
		    	stepsCounter++;
		    }

		    // Converts the end date back to milliseconds so it matches the start and step dates.
		    end_point.setDate(end_point.getDate()*1000);

		    // end_point is the same object already set as the route's end point, so the
		    // millisecond conversion above applies to both places. Adding it last makes the
		    // intermediate points always end at the destination.
		    intermediatePoints.add(end_point);
		    newRoute.setIntermediate_points(intermediatePoints);

		    return newRoute;
		}
		return null;

	}

	@Override
	public void delete(String driver_id, String ride_id) {

		boolean isEnabled = false;

		if( env.getProperty("trptrk.enabled").equals("true") ) {
			isEnabled=true;
		}

		if( isEnabled ) {
			try{

				// No slash is added between the base URL and "drivers/", so the configured
				// trptrk.api value must end with one.
				String resourceUrl =
				           env.getProperty("trptrk.api")
				           +"drivers/"+driver_id+"/rides/"+ride_id+"/tracking";

				ResponseEntity<String> trackingDeleteResponse
				= trptrkRestTemplate.exchange(resourceUrl, HttpMethod.DELETE, null, String.class);

				System.out.println("TripTracking delete request success, "
									+ "message from TripTracking was " + trackingDeleteResponse.getBody());
			}
			catch (HttpClientErrorException e) {
				System.out.println("Triptracking responded with an ERROR: "+e.getMessage());
			}
			catch (Exception e) {
				System.out.println("Interaction with trip tracking failed with ERROR: "+e.getMessage());
			}

		} else {
			System.out.println("Skipped Triptracking invocation because is disabled in application.properties");
		}
	}

}
