/*
 * Books, cancels and searches lifts by calling the lifts REST endpoint, the ride service and the
 * agreement ledger service. Booking first makes sure the passenger exists, registering one under
 * r2rId if needed. It then posts the lift, takes one seat from its ride and records both the
 * booking and the ride's seat inventory in the ledger; if the ledger answers with an HTTP error,
 * the lift is deleted again and the error rethrown. Deletion runs these steps in reverse: it
 * removes the lift, gives the seat back, marks the ledger booking cancelled and adds one seat to
 * the ledger inventory. Both paths build the ledger ids the same way: rideId:liftId for bookings
 * and rideId:carId for ride inventories. Searching asks the trip planner for itineraries and turns
 * each one containing a RIDESHARE leg into a Lift.
 */
package it.pelrebex.cbtspdirector.servicesImpl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.pelrebex.cbtspdirector.domain.Lift;
import it.pelrebex.cbtspdirector.domain.Ride;
import it.pelrebex.cbtspdirector.domain.User;
import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerBooking;
import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerRideInventory;
import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerSimpleInventory;
import it.pelrebex.cbtspdirector.domain.otpRequest.Itinerary;
import it.pelrebex.cbtspdirector.domain.otpRequest.Leg;
import it.pelrebex.cbtspdirector.domain.otpRequest.OtpRequestModel;
import it.pelrebex.cbtspdirector.domain.otpRequest.RequestParameters;
import it.pelrebex.cbtspdirector.services.AgreementLedgerService;
import it.pelrebex.cbtspdirector.services.LiftService;
import it.pelrebex.cbtspdirector.services.RideService;
import it.pelrebex.cbtspdirector.services.UserService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class LiftServiceImpl implements LiftService{
    /**
     * One shared generator, used only by generatePassword.
     */
    private static final SecureRandom PASSWORD_RANDOM = new SecureRandom();

    /**
     * Selected by qualifier: otpRestTemplate talks to the trip planner, scRestTemplate to the
     * lifts and rides endpoints.
     */
    @Autowired
    @Qualifier("otpRestTemplate")
    private RestTemplate otpRestTemplate;

    @Autowired
    @Qualifier("socialCarRestTemplate")
    private RestTemplate scRestTemplate;
    
    @Autowired
    private UserService userService;
    
    @Autowired
    private RideService rideService;
    
    @Autowired
    private AgreementLedgerService ALService;
    
    @Autowired
    private Environment env;

    @Override
    public List<Lift> getList() {
        
        return null;
    }

    @Override
    public Lift create(String r2rId,Lift lift) {
        System.out.println("Lift in ingresso per il booking: "+lift);
        // The passenger is looked up by a name equal to r2rId; null means this r2rId has no
        // account yet and one is registered below.
        User passenger=userService.getByName(r2rId);
        if(passenger==null){
            System.out.println("info passeggero non presenti a sistema");
            User toRegister=new User();
            toRegister.setName(r2rId);
            toRegister.setPassword(generatePassword());
            toRegister.setEmail(r2rId+"@"+r2rId+"."+r2rId+"com");
            toRegister.setFcm_token("");
            toRegister.setPhone("");
            toRegister=userService.create(toRegister);
            // The passenger id must be the one returned by userService.create, because the id
            // exists only once the user is stored.
            lift.setPassenger_id(toRegister.get_id());
            //new user
            Lift booked= scRestTemplate.postForObject(env.getProperty("socialcar.api.lifts"), lift, Lift.class);
            if(booked!=null){
                Ride ride=rideService.getById(booked.getRide_id());
                // reserveSeats patches seats_available to one less than the ride's current count
                // and returns the updated ride; that updated count is what goes into the ledger
                // inventory.
                Ride updatedRide=rideService.reserveSeats(ride);
                //registrata nel libro mastro la prenotazione
                try {
                    sendBookingToAgreementLedger(updatedRide, booked);
                    System.out.println("Succeded sending booking and inventory to the agreement ledger");
                } catch (HttpStatusCodeException ex) {
                    System.out.println("Agreement ledger operations, reported an error, rolling back lift insertion");
                    // delete also frees the seat that was just reserved and tolerates a ledger
                    // booking that was never placed, so the rollback leaves the ride's seat count
                    // as it was before.
                    this.delete(booked.get_id());
                    throw ex;
                }

            }
            return booked;
        }
        else{
            // Same steps as for a new passenger: post the lift, reserve one seat, record it in the
            // ledger, and roll back on an HTTP error.
            lift.setPassenger_id(passenger.get_id());
            Lift booked= scRestTemplate.postForObject(env.getProperty("socialcar.api.lifts"), lift, Lift.class);
            Ride ride=rideService.getById(booked.getRide_id());
            Ride updatedRide=rideService.reserveSeats(ride);
            try {
                sendBookingToAgreementLedger(updatedRide, booked);
                System.out.println("Succeded sending booking and inventory to the agreement ledger 2");
                return booked;
            } catch (HttpStatusCodeException ex) {
                System.out.println("Agreement ledger operations, reported an error, rolling back lift insertion 2");
                this.delete(booked.get_id());
                throw ex;
            }
        }
        
    }
    
    /**
     * 24 random bytes in URL-safe Base64 without padding give a 32-character password, since 24 ×
     * 8 / 6 = 32.
     */
    private static String generatePassword() {
        byte[] bytes = new byte[24];
        PASSWORD_RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * The ride passed in must already have its seat reserved, because its seats_available becomes
     * the ledger's inventory count. The inventory is written before the booking, so an error from
     * either step propagates to create, which then rolls the lift back.
     */
    private void sendBookingToAgreementLedger(Ride ride, Lift lift) {
        AledgerSimpleInventory inventory = new AledgerSimpleInventory();
        inventory.setConsumable("seats");
        // The booking consumes exactly one seat, matching the single seat reserveSeats took.
        inventory.setQuantity(1);
        ArrayList<AledgerSimpleInventory> bookingInventoryList = new ArrayList<>();
        bookingInventoryList.add(inventory);

        AledgerBooking alBooking = new AledgerBooking();
        alBooking.setCurrency("EUR");
        alBooking.setDriverId(ride.getDriver_id());
        // For example, ride r1 and lift l1 give r1:l1; delete rebuilds the same id to find this
        // booking.
        String alBookingId=lift.getRide_id()+":"+lift.get_id();
        alBooking.setId(alBookingId);
        alBooking.setInventory(bookingInventoryList);
        alBooking.setLyftId(lift.get_id());
        // The price is fixed at zero, and the lift id serves as both the lyft id and the travel
        // episode id.
        alBooking.setPrice(0.0F);
        alBooking.setStatus("placed");
        alBooking.setTravelEpisodeId(lift.get_id());
        alBooking.setTravellerId(lift.getPassenger_id());
        alBooking.setTravelExpertId("ride2rail");

        AledgerRideInventory alRideInv = new AledgerRideInventory();
        String alRideInvID=lift.getRide_id()+":"+ride.getCar_id();
        //mette ride_id:car.get_id
        alRideInv.setId(alRideInvID);
        alRideInv.setRideId(lift.getRide_id());

        AledgerSimpleInventory rideInventory = new AledgerSimpleInventory();
        rideInventory.setConsumable("seats");
        // Remaining free seats after the reservation, e.g. 3 before booking gives 2 here.
        rideInventory.setQuantity(ride.getSeats_available());
        ArrayList<AledgerSimpleInventory> rideInventoryList = new ArrayList<>();
        rideInventoryList.add(rideInventory);
        alRideInv.setConsumables(rideInventoryList);
        
        try {
            // throws NOT_FOUND when the inventory does not exist yet
            ALService.getRideInventoryById(alRideInvID);
            // The GET only checks whether the inventory exists; the update then overwrites it with
            // the current seat count.
            ALService.updateRideInventory(alRideInv);
            System.out.println("Update pre-existing inventory on Agreement Ledger");
        } catch (HttpStatusCodeException ex) {
            if(ex.getStatusCode().equals(HttpStatus.NOT_FOUND)){
                ALService.sendNewRideInventory(alRideInv);
                System.out.println("Sending new Ride Inventory to the Agreement Ledger");
            }
            else{
                // Any other status goes back to create, which deletes the lift.
                throw ex;
            }
        }
        System.out.println("Sending new Booking Inventory to the Agreement Ledger");
        // Sent last, so the booking is posted only after the inventory step has succeeded.
        ALService.sendNewBooking(alBooking);
    }

    @Override
    public Lift update(String id, Lift lift) {
        return null;
    }

    @Override
    public void delete(String id) {
        // The id is appended directly to the configured lifts URL; the same URL form is used by
        // getLiftById.
        String deleteAddress= env.getProperty("socialcar.api.lifts") + id;
        System.out.println (deleteAddress);
        //retrieve the lift to delete
        Lift thisLift=this.getLiftById(id);
        String rideId=thisLift.getRide_id();
        //success of this operation will not be verified: something must go really wrong in case the lift to delete does not exist
        scRestTemplate.delete(deleteAddress);
        //then also the respective inventory update must succeed
        Ride associatedRide=rideService.getById(rideId);
        // freeSeats patches seats_available to one more than the count just read from the ride.
        rideService.freeSeats(associatedRide);
        String alBookingId=thisLift.getRide_id()+":"+thisLift.get_id();
        try {
            AledgerBooking toUpdate=ALService.getBookingById(alBookingId);
            toUpdate.setStatus("cancelled");
            ALService.updateBooking(toUpdate);
        } catch (HttpStatusCodeException ex) {
            //a booking that the ledger never placed (refused while booking): nothing to cancel, its seat still goes back below
            if(!ex.getStatusCode().equals(HttpStatus.NOT_FOUND)){
                throw ex;
            }
        }
        // Rebuilt from the ride's current car, matching the id created in
        // sendBookingToAgreementLedger.
        String alRideInvID=thisLift.getRide_id()+":"+associatedRide.getCar_id();
        AledgerRideInventory toUpdateInv=ALService.getRideInventoryById(alRideInvID);
        List<AledgerSimpleInventory> consumables=toUpdateInv.getConsumables();
        // Every non-seat entry is kept in its order, and the seats entry is replaced by a new one
        // holding quantity + 1, e.g. [luggage 4, seats 2] becomes [seats 3, luggage 4].
        List<AledgerSimpleInventory> newConsumables= new LinkedList<>();
        Iterator<AledgerSimpleInventory> consIter=consumables.iterator();
        AledgerSimpleInventory newSimpleInventory= new AledgerSimpleInventory();
        while (consIter.hasNext()) {            
            AledgerSimpleInventory thisItem=consIter.next();
            if(thisItem.getConsumable().equals("seats")){
                int seatsToUpdate=thisItem.getQuantity();
                seatsToUpdate++;
                newSimpleInventory.setConsumable("seats");
                newSimpleInventory.setQuantity(seatsToUpdate);
            }
            else{
                newConsumables.add(thisItem);
            }
        }
        newConsumables.add(0, newSimpleInventory);
        toUpdateInv.setConsumables(newConsumables);
        ALService.updateRideInventory(toUpdateInv);
    }

    @Override
    public List<Lift> getByRequest(RequestParameters req) {
        // Places, date, time and walking distance come from the request, while mode is fixed to
        // TRANSIT,WALK and up to 1000 itineraries are asked for.
        UriComponentsBuilder builder=UriComponentsBuilder.fromHttpUrl(env.getProperty("otp.api.plan"));
        builder.queryParam("fromPlace", req.getFromPlace());
        builder.queryParam("toPlace", req.getToPlace());
        builder.queryParam("mode", "TRANSIT,WALK");
        builder.queryParam("date", req.getDate());
        builder.queryParam("time",req.getTime());
        builder.queryParam("maxWalkDistance",req.getWalkDistance());
        builder.queryParam("numItineraries",1000);
        System.out.println("OTP REQUEST BUILT: "+builder.toUriString());
        
        OtpRequestModel otpRequest=otpRestTemplate.getForObject(builder.toUriString(), OtpRequestModel.class);
        System.out.println(otpRequest);
        ObjectMapper mapper= new ObjectMapper();
        try {
            System.out.println("OtpRequest in json: "+mapper.writeValueAsString(otpRequest));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
       
        // A planner error makes the method return null, whereas an answer with no rideshare
        // itineraries gives an empty list.
        if(otpRequest.getError()==null){
            //creo una lista di lift, uno per ogni itinerario trovato
            //per ogni itinerario creo un oggetto Lift con la richiesta originale ridotta a quell'itinerario
            LinkedList<Lift> results= new LinkedList<Lift>();
            int optionSizes=otpRequest.getPlan().getItineraries().size();
            for (int i = 0; i < optionSizes; i++) {
                OtpRequestModel reducedReq=null;
                try {
                    // The JSON round trip makes a separate copy for each itinerary, so narrowing
                    // the copy's itineraries leaves otpRequest intact for the next pass of the
                    // loop.
                    reducedReq= mapper.readValue(mapper.writeValueAsString(otpRequest),OtpRequestModel.class );
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                Itinerary selected=otpRequest.getPlan().getItineraries().get(i);
                LinkedList<Itinerary> reducedIter=new LinkedList<Itinerary>();
                reducedIter.add(selected);
                reducedReq.getPlan().setItineraries(reducedIter);
                System.out.println("reducedReq: "+reducedReq);
                //also check for no RIDESHARE legs inside!
                Iterator<Leg> legIter=selected.getLegs().iterator();
                boolean rideshareFound=false;
                while (legIter.hasNext()) {
                    Leg thisLeg=legIter.next();
                    if(thisLeg.getMode().equals("RIDESHARE")){
                        rideshareFound=true;
                    }                
                }
                //only add the lift request if a rideshare option has been found, if no such option is found
                //don't create the new lift
                if (rideshareFound) {
                    // Only toAdd is returned; the Lift built with a fresh ObjectId is used just
                    // for logging.
                    Lift toAdd= new Lift("ObjecIdPassenger",reducedReq);
                    results.add(toAdd);
                    Lift lift =new Lift(ObjectId.get().toString(),reducedReq);
                    System.out.println("Lift Object created: "+lift);
                    try {
                        System.out.println("Oggetto lift in json: "+mapper.writeValueAsString(lift));
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    System.out.println("No RIDESHARE legs found on this itinerary, probably D/A points distance is under grace walk distance, skipping...");
                }
            }
            try {
                System.out.println("Oggetto lift multipli json"+mapper.writeValueAsString(results));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            return results;
            
        }
        else{
            return null;
        }
    }

    @Override
    public Lift getLiftById(String id) {
        // GET on the lifts URL with the id appended directly.
        return scRestTemplate.getForObject(env.getProperty("socialcar.api.lifts")+id, Lift.class);
    }   
}
