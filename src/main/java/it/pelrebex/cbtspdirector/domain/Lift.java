/*
 * Builds a passenger's booked lift, kept in the MongoDB "lifts" collection, from a trip-planner
 * response. The constructor reads the first itinerary and picks its RIDESHARE leg. From that leg
 * it takes the ride, driver and car ids and the start and end points. It then builds a one-step
 * Trip whose route lists every leg step, each timed by StepDateEstimator, followed by the end
 * point. A new lift starts PENDING, and setStatus(TripStatus) changes it later.
 */
package it.pelrebex.cbtspdirector.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import it.pelrebex.cbtspdirector.domain.lift.DatePointAddress;
import it.pelrebex.cbtspdirector.domain.lift.Price;
import it.pelrebex.cbtspdirector.domain.lift.Route;
import it.pelrebex.cbtspdirector.domain.lift.Step;
import it.pelrebex.cbtspdirector.domain.lift.TransportCarPooling;
import it.pelrebex.cbtspdirector.domain.lift.Trip;
import it.pelrebex.cbtspdirector.domain.lift.TripStatus;
import it.pelrebex.cbtspdirector.domain.otpRequest.OtpPointArrival;
import it.pelrebex.cbtspdirector.domain.otpRequest.OtpPointDeparture;
import it.pelrebex.cbtspdirector.domain.otpRequest.OtpRequestModel;
import it.pelrebex.cbtspdirector.domain.otpRequest.OtpStep;
import it.pelrebex.cbtspdirector.utils.StepDateEstimator;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Document(collection = "lifts")
public class Lift {
	
	@Id
	@Getter private String _id;
	
	@Getter@NonNull @Field("ride_id") private String ride_id;
	
	@Getter@NonNull private Trip trip;
	
	@Getter@NonNull private String driver_id;
	
	@Getter@NonNull private String passenger_id;
	
	@Getter@NonNull private String car_id;
	
	/**
	 * Stored as text, so status can be set either as a raw String or from a TripStatus.
	 */
	@Getter@NonNull private String status; 
	
	@Getter@NonNull private DatePointAddress start_point;
	
	@Getter@NonNull private DatePointAddress end_point;


	
	/**
	 * Overloads the Lombok String setter and stores the enum's toString text.
	 */
	public void setStatus(TripStatus tripStatus) {
		this.status = tripStatus.toString();
	}
	
	
	
	/**
	 * req must hold at least one itinerary with at least one leg, and the chosen leg needs a route
	 * id, vehicle id, from, to and steps.
	 */
	public Lift(String passenger_id, OtpRequestModel req) {
		//CERCO L'INDICE DEL LEG TIPO RIDESHARE
		int rideshareIndex=0;
		for(int i=0;i<req.getPlan().getItineraries().get(0).getLegs().size();i++) {
			if(req.getPlan().getItineraries().get(0).getLegs().get(i).getMode().equals("RIDESHARE")) {
				rideshareIndex=i;
			}
		}
		
		String routeId = req.getPlan().getItineraries().get(0).getLegs().get(rideshareIndex).getRouteId();
		String vehicleId=req.getPlan().getItineraries().get(0).getLegs().get(rideshareIndex).getVehicleId(); 
		// Takes the text after the last colon, e.g. "1:abc:42" gives "42". Without a colon,
		// lastIndexOf gives -1, so the whole id is kept.
		ride_id=routeId.substring(routeId.lastIndexOf(":")+1);
		
		driver_id=req.getPlan().getItineraries().get(0).getLegs().get(rideshareIndex).getAgencyId();
		
		this.passenger_id=passenger_id;
		
		// Takes the text after the last slash in the same way, e.g. "cars/7" gives "7".
		car_id=vehicleId.substring(vehicleId.lastIndexOf("/")+1);
		status=TripStatus.PENDING.toString();
		
		start_point=new DatePointAddress();
		end_point=new DatePointAddress();
		
		OtpPointDeparture otpFrom=req.getPlan().getItineraries().get(0).getLegs().get(rideshareIndex).getFrom();
		start_point.setAddress(otpFrom.getName());
		// Kept in milliseconds, as the step dates and end_point below.
		start_point.setDate(otpFrom.getDeparture());
		GeoPoint startPoint = new GeoPoint();
		startPoint.setLat(req.getPlan().getItineraries().get(0).getLegs().get(rideshareIndex).getFrom().getLat().floatValue());
		startPoint.setLon(req.getPlan().getItineraries().get(0).getLegs().get(rideshareIndex).getFrom().getLon().floatValue());
		start_point.setPoint(startPoint);
		
		OtpPointArrival otpTo=req.getPlan().getItineraries().get(0).getLegs().get(rideshareIndex).getTo();
		end_point.setAddress(otpTo.getName());
		end_point.setDate(otpTo.getArrival()/1000L);
		GeoPoint endPoint=new GeoPoint();
		endPoint.setLat(otpTo.getLat().floatValue());
		endPoint.setLon(otpTo.getLon().floatValue());
		end_point.setPoint(endPoint);
		
		Route route=new Route();
		route.setStart_point(start_point);
		route.setEnd_point(end_point);
		
		LinkedList<DatePointAddress > intermediatePoints=new LinkedList<DatePointAddress >();
		List<OtpStep> otpSteps = req.getPlan().getItineraries().get(0).getLegs().get(rideshareIndex).getSteps();
		
		Iterator<OtpStep> otpStepsIter = otpSteps.iterator();
		// Timing comes from the itinerary, using its start time and transit time, while the
		// distance comes from the rideshare leg.
		long departureTime = req.getPlan().getItineraries().get(0).getStartTime();
		BigDecimal totalDistance = req.getPlan().getItineraries().get(0).getLegs().get(rideshareIndex).getDistance();
		int duration = req.getPlan().getItineraries().get(0).getTransitTime();
		
		// Returns one date per step, in step order. The loop below reads it by position, so it
		// needs at least as many entries as otpSteps.
		List<Long> elapsedDates = StepDateEstimator.estimateStepDates(new BigDecimal(departureTime), totalDistance, new BigDecimal(duration), otpSteps);

		int stepsCounter = 0;
		while(otpStepsIter.hasNext()) {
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
		//moltiplico per 1000 la data dell'end point prima di aggiungerlo come ultimo punto intermedio
		// end_point is the same object as the route's end point, so both now hold milliseconds.
		// Sub-second digits are lost, e.g. 1700000000123 becomes 1700000000000.
		end_point.setDate(end_point.getDate()*1000L);
		// Appended after the steps, so the route's point list always ends at the destination.
		intermediatePoints.add(end_point);
		route.setIntermediate_points(intermediatePoints);
				
		TransportCarPooling transport=new TransportCarPooling(ride_id,driver_id,car_id,"");
		// Every lift gets a zero price in euros.
		Price price=new Price(0f,"€");
		
		Step step=new Step();
		// intValue drops the fraction, e.g. a distance of 1234.9 becomes 1234.
		step.setDistance(totalDistance.intValue());
		step.setPrice(price);
		step.setRoute(route);
		step.setTransport(transport);
		
		
		// The trip holds exactly one step, covering the whole rideshare leg.
		trip=new Trip();
		trip.setSteps(new LinkedList<Step>());
		trip.getSteps().add(step);
	}



	/**
	 * Creates an empty lift with every field null, to be filled through setters or by field
	 * mapping.
	 */
	public Lift() {
	}
	
	

}
