/*
 * Manages rides across the rides REST endpoint, the trip planner and local stores. Creating a ride
 * asks the planner for a CAR route, stores its polyline (extended to the destination) and a seat
 * count on the ride, and posts the ride. It then saves the planner answer as an OtpPlan and sends
 * that answer, tagged with driver, ride, name and car fields, to the planner's ride endpoint.
 * Deleting a ride cancels each of its lifts through LiftService, then removes its trip tracking,
 * the planner trip, the ride itself and its repository rows. Seat counts move by one through PATCH
 * requests on seats_available, which LiftService uses when lifts are booked and cancelled.
 */
package it.pelrebex.cbtspdirector.servicesImpl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import it.pelrebex.cbtspdirector.domain.OtpPlan;
import it.pelrebex.cbtspdirector.domain.OtpPlanRequest;
import it.pelrebex.cbtspdirector.domain.Ride;
import it.pelrebex.cbtspdirector.domain.otpRequest.OtpPoint;
import it.pelrebex.cbtspdirector.domain.otpRequest.OtpRequestModel;
import it.pelrebex.cbtspdirector.domain.wrappers.RidesCollection;
import it.pelrebex.cbtspdirector.repositories.SocialcarRepository;
import it.pelrebex.cbtspdirector.services.CarService;
import it.pelrebex.cbtspdirector.services.LiftService;
import it.pelrebex.cbtspdirector.services.OtpPlanService;
import it.pelrebex.cbtspdirector.services.RideService;
import it.pelrebex.cbtspdirector.services.TriptrackingService;
import it.pelrebex.cbtspdirector.utils.PolylineEncoder;
import it.pelrebex.cbtspdirector.utils.model.EncodedPolylineBean;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class RideServiceImpl implements RideService{
    @Autowired
    @Qualifier("otpRestTemplate")
    private RestTemplate otpRestTemplate;

    @Autowired
    @Qualifier("socialCarRestTemplate")
    private RestTemplate scRestTemplate;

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

    @Autowired
    private TriptrackingService tripTrackingService;

    @Override
    public List<Ride> getList() {
        // The stored plans are only logged; the returned list comes solely from the rides
        // endpoint, unwrapped from RidesCollection.
        List<OtpPlan> planList=otpPlanService.getList();
        Iterator<OtpPlan> planIter=planList.iterator();
        System.out.println("plan table size: "+planList.size());
        while (planIter.hasNext()) {
            System.out.println("otp plan recuperato: "+ planIter.next());
        }
        return scRestTemplate.getForObject(env.getProperty("socialcar.api.rides"),RidesCollection.class).getRides();
    }

    @Override
    public Ride getById(String id) {
        System.out.println("link rideid: "+env.getProperty("socialcar.api.rides")+id);        
        return scRestTemplate.getForObject(env.getProperty("socialcar.api.rides")+id, Ride.class);
    }

    @Override
    public Ride create(Ride ride) {
        //below, create operation for otp
        OtpPlanRequest otpReq= new OtpPlanRequest(ride,"CAR");
        // OtpPlanRequest with mode CAR supplies the query parameters, and each entry becomes one
        // query parameter on the planner URL.
        Map<String,String>urlParam=otpReq.generateUrlParameters();
        System.out.println("generated url parameters for getting planned trip:"+urlParam.toString());
        UriComponentsBuilder builder=UriComponentsBuilder.fromHttpUrl(env.getProperty("otp.api.plan"));
        for(Map.Entry<String,String> entry: urlParam.entrySet()){
            builder.queryParam(entry.getKey(), entry.getValue());
        }
        System.out.println(builder.toUriString());
        OtpRequestModel planRequest=otpRestTemplate.getForObject(builder.toUriString(), OtpRequestModel.class);
        // Checked before anything is posted, so a route the planner cannot find leaves no ride
        // stored and gives a 400 carrying the planner's message.
        if(planRequest.getError()!=null){
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "OTP plans no route for the ride: "+planRequest.getError().getMsg());
        }

        //planrequest is retrieved, and polyline is generated and added to ride 
        String polyline=planRequest.getPlan().getItineraries().get(0).getLegs().get(0).getLegGeometry().getPoints();
        // Only the first leg of the first itinerary provides the geometry; its encoded points and
        // length feed the EncodedPolylineBean.
        int length=planRequest.getPlan().getItineraries().get(0).getLegs().get(0).getLegGeometry().getLength();
        EncodedPolylineBean poly=new EncodedPolylineBean(polyline,"0",length);
        OtpPoint lastPoint=planRequest.getPlan().getTo();
        List<Coordinate> polyList=PolylineEncoder.decode(poly);
        Coordinate lastPointCoordinate=new Coordinate();
        lastPointCoordinate.setX(lastPoint.getLon().doubleValue());
        lastPointCoordinate.setY(lastPoint.getLat().doubleValue());
        lastPointCoordinate.setZ(0);
        // The plan's destination is appended as x = lon, y = lat, z = 0 and the list re-encoded,
        // so the stored polyline ends at the plan's "to" point.
        polyList.add(lastPointCoordinate);
        String augmentedPolyLine=PolylineEncoder.createEncodings(polyList, 0).getPoints();
        if(ride.getSeats_available()==0){
            // A count of zero means the car's seat count is used, e.g. a car with 4 seats gives
            // seats_available 4.
            ride.setSeats_available(carService.getById(ride.getCar_id()).getSeats());
        }
        ride.setPolyline(augmentedPolyLine);

        //activate the ride only if the start of its day has not passed yet
        Date rideDate= Date.from(Instant.ofEpochSecond(ride.getDate().intValue()).atZone(
                ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
        // The date is epoch seconds truncated to local midnight in the system zone; a ride today
        // at 18:00 created at 10:00 has midnight in the past and stays inactive, while a ride
        // tomorrow is activated.
        if(rideDate.getTime()>=System.currentTimeMillis()){
            ride.setActivated(true);
        }

        // Posted only after the polyline, seats and activation are set, so the stored ride carries
        // them; the returned ride provides the _id used below.
        Ride postedRide= scRestTemplate.postForObject(env.getProperty("socialcar.api.rides"),ride,Ride.class);

        OtpPlan plan= new OtpPlan();
        plan.setRideId(postedRide.get_id());
        plan.setOtpPlanRequest(planRequest);
        plan=otpPlanService.create(plan);
        System.out.println(plan);

        //Add the needed fields to the otp planrequest json and send it to the otp ride service

        ObjectMapper mapper= new ObjectMapper();
        // The planner answer is turned into a JSON tree so that fields can be added to its
        // requestParameters object, which must be present for the cast to work.
        JsonNode planRequestJson=mapper.convertValue(planRequest, JsonNode.class);
        ObjectNode o=(ObjectNode)planRequestJson.get("requestParameters");
        o.put("driver_id",postedRide.getDriver_id());
        o.put("ride_id",postedRide.get_id());
        o.put("driver_name",postedRide.getName());
        o.put("car_id",postedRide.getCar_id());

        System.out.println("updated json: "+planRequestJson);
        String otpRideInsertResult=otpRestTemplate.postForObject(env.getProperty("otp.api.ride"), planRequestJson, String.class);
        
        System.out.println("otp insert result: "+otpRideInsertResult);
        return postedRide;
    }

    @Override
    public Ride update(String id, Ride ride) {
        // The replacement is created before the old ride is deleted, so the returned ride has a
        // new id; lifts on the old id are cancelled by delete.
        Ride created=this.create(ride);
        this.delete(id);
        return created;
    }

    @Override
    public void delete(String id) {
        Ride toDelete=this.getById(id);
        //delete all lifts on this ride (if any)
        List<Object> liftsToCancel =toDelete.getLifts();
        // Each lift arrives as a map whose _id is passed to liftService.delete, which frees the
        // seat and cancels the ledger booking. This is why the ride is still in place while the
        // loop runs.
        Iterator<Object> liftsIter =liftsToCancel.iterator();
        while (liftsIter.hasNext()) {
            //gli oggetti lifts da eliminare sono LinkedHashMap prodotti dalla deserializzazione json
            LinkedHashMap<String,String> toCancel= (LinkedHashMap<String,String>)liftsIter.next();
            String liftId=toCancel.get("_id");
            liftService.delete(liftId);
        }
        String driverId =toDelete.getDriver_id();
        //deleting trip from tripTracking
        tripTrackingService.delete(driverId, id);
        // The planner trip is keyed by driverId:rideId plus the ride's day.
        String tripId=driverId+":"+id;
        //Delete trip on otp service
        long dateLong=toDelete.getDate().intValue()*1000L;
        Date tripDate=new Date(dateLong);
        SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd");
        String tripDateString=sdf.format(tripDate);
        System.out.println("delete parameters: "+tripId+" "+tripDateString);
        HashMap<String,String> urlParam=new HashMap<String,String>();
        urlParam.put("tripId",tripId);
        urlParam.put("date",tripDateString);
        UriComponentsBuilder builder=UriComponentsBuilder.fromHttpUrl(env.getProperty("otp.api.ride.delete"));
        for(Map.Entry<String,String> entry: urlParam.entrySet()){
            builder.queryParam(entry.getKey(), entry.getValue());
        }
        System.out.println(builder.toUriString());
        otpRestTemplate.delete(builder.toUriString());
        //Delete the actual generating trip
        scRestTemplate.delete(env.getProperty("socialcar.api.rides")+id);
        socialcarRepository.deleteByRideId(id);
    }

    @Override
    public Ride reserveSeats(Ride ride) {
        // The new count comes from the ride object passed in, not from a fresh read, so the caller
        // must pass the current ride, e.g. 3 available gives a PATCH of 2.
        int seats=ride.getSeats_available()-1;
        System.out.println("id del ride da aggiornare"+ride.get_id());
        HttpHeaders headers= new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        Map<String,Object> map= new HashMap<String,Object>();
        map.put("seats_available", seats);
        HttpEntity <Map<String,Object>>entity=new HttpEntity<Map<String, Object>>(map,headers);        
        Ride result=scRestTemplate.patchForObject(env.getProperty("socialcar.api.rides")+ride.get_id(), entity, Ride.class);
        System.out.println("risultato dopo l'aggiornamento dei sedili :"+result);
        return result;
    }

    @Override
    public Ride freeSeats(Ride ride) {
        // Mirror of reserveSeats: the count from the passed ride plus one is sent, e.g. 2 gives 3.
        int seats=ride.getSeats_available()+1;
        System.out.println("id del ride da aggiornare"+ride.get_id());
        HttpHeaders headers= new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        Map<String,Object> map= new HashMap<String,Object>();
        map.put("seats_available", seats);
        HttpEntity <Map<String,Object>>entity=new HttpEntity<Map<String, Object>>(map,headers);        
        Ride result=scRestTemplate.patchForObject(env.getProperty("socialcar.api.rides")+ride.get_id(), entity, Ride.class);
        System.out.println("risultato dopo l'aggiornamento dei sedili :"+result);
        return result;
    }
}
