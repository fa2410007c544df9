package it.pelrebex.cbtspdirector;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import it.pelrebex.cbtspdirector.domain.OtpPlan;
import it.pelrebex.cbtspdirector.domain.Ride;
import it.pelrebex.cbtspdirector.domain.otpRequest.OtpRequestModel;
import it.pelrebex.cbtspdirector.services.LiftService;
import it.pelrebex.cbtspdirector.services.OtpPlanService;
import it.pelrebex.cbtspdirector.services.RideService;
import it.pelrebex.cbtspdirector.services.UserService;
import it.pelrebex.cbtspdirector.utils.SubmoduleReachability;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Component
public class StartupListener implements ApplicationListener<ContextRefreshedEvent> {

    @Autowired private Environment env;
    @Autowired private OtpPlanService otpService;
    @Autowired private RideService rideService;
    @Autowired private UserService userService;
    @Autowired private LiftService liftService;
    @Autowired @Qualifier("otpRestTemplate") private RestTemplate otpRestTemplate;

    private static final Logger LOG = Logger.getLogger(StartupListener.class.getName());

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        LOG.info("Starting sub-module reachability tests:");
        String scHost = env.getProperty("socialcar.host");
        int scPort = Integer.parseInt(env.getProperty("socialcar.port"));
        int scTimeout = Integer.parseInt(env.getProperty("socialcar.timeout"));
        boolean scIsReachable = SubmoduleReachability.isAddressReachable(scHost, scPort, scTimeout);
        String otpHost = env.getProperty("otp.host");
        int otpPort = Integer.parseInt(env.getProperty("otp.port"));
        int otpTimeout = Integer.parseInt(env.getProperty("otp.timeout"));
        boolean otpIsReachable = SubmoduleReachability.isAddressReachable(otpHost, otpPort, otpTimeout);
        //we restore cached plans only if both OTP and socialcar are reachable. Hard requirement in this case
        if(scIsReachable && otpIsReachable)
            this.restoreCachedPlans();
    }
    private void restoreCachedPlans() {
        List<OtpPlan> cachedPlans = otpService.getList();
        List<JsonNode> requestList = new ArrayList<>();
        Iterator<OtpPlan> planIter = cachedPlans.iterator();
        ObjectMapper mapper = new ObjectMapper();
        System.out.println("chiamato restoreCachedPlans");
        //we now have to check if plan has been deployed on OTP indexer
        while(planIter.hasNext()) {
            //to see if the plan is present on OTP indexer, we need to call socialcar to get the username  of the driver
            OtpPlan thisPlan = planIter.next();
            Ride thisRide;
            try {
                thisRide = rideService.getById(thisPlan.getRideId());
            } catch (RestClientException e) {
                //a plan whose ride socialcar no longer has, or can't give now, is not restored
                System.out.println("Ride of cached plan not available on socialcar, skipping it: " + thisPlan.getRideId());
                continue;
            }
            OtpRequestModel thisRequest = thisPlan.getOtpPlanRequest();
            //now we call OTP to see if we have our plan: in case of success the plan is already present on OTP
            try {
                otpRestTemplate.getForObject(env.getProperty("otp.api.index.trip")+thisRide.getDriver_id() + ":" + thisRide.get_id(), String.class);
                System.out.println("Planned trip already present on OTP submodule: " + thisRide.getDriver_id() + "_"
                        + thisRide.get_id());
            } catch (HttpClientErrorException e) {
                //in case of HttpClientErrorException, we should add the plan to our list of plans to deploy to the OTP indexer
                System.out.println("Trip not found on OTP...preparing for restoring it");
                JsonNode planRequestJson = mapper.convertValue(thisRequest, JsonNode.class);
                ObjectNode o = (ObjectNode) planRequestJson.get("requestParameters");
                o.put("driver_id", thisRide.getDriver_id());
                o.put("ride_id", thisRide.get_id());
                o.put("driver_name", thisRide.getName());
                o.put("car_id", thisRide.getCar_id());
                System.out.println("updated json: " + planRequestJson);
                requestList.add(planRequestJson);
            }
        }
        //for each element in our list, we call the POST /ride restful endpoint;
        System.out.println("Number of plans to restore: " + requestList.size());
        Iterator<JsonNode> reqIter = requestList.iterator();
        while(reqIter.hasNext()) {
            JsonNode thisReq = reqIter.next();
            String otpRideInsertResult = otpRestTemplate.postForObject(env.getProperty("otp.api.ride"), thisReq, String.class);
            System.out.println("otp insert result: " + otpRideInsertResult);
        }
    }
}
