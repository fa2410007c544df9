/*
 * Drives StartupListener's refresh handling over three cached plans and pins down which ones are
 * posted to OTP again. A plan whose ride SocialCar answers 404 for is skipped before any OTP
 * lookup. A plan whose trip OTP answers for is left alone. Only the plan whose trip OTP answers
 * 404 for is posted, carrying extra ride and driver fields.
 */
package it.pelrebex.cbtspdirector;

import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.HttpStatus;

class StartupListenerTest extends ServiceTestSupport {

    @Autowired private StartupListener listener;
    @Autowired private ConfigurableApplicationContext context;

    @Test
    void postsToOtpAgainOnlyTheCachedPlansWhoseTripOtpNoLongerHasSkippingThoseOfRidesGone() throws Exception {
        // All three plans share one body and differ only in ride id; the ordered SocialCar
        // expectations require them to be handled r0, r1, r2.
        planRepository.save(cachedPlan("r0"));
        planRepository.save(cachedPlan("r1"));
        planRepository.save(cachedPlan("r2"));
        // No OTP lookup is queued for r0, so the listener must move on after this 404 or fail on
        // an unexpected call.
        expect(socialCar, GET, url("socialcar.api.rides", "r0")).andRespond(withStatus(HttpStatus.NOT_FOUND));
        expect(socialCar, GET, url("socialcar.api.rides", "r1")).andRespond(json(ride(3, "")));
        // The trip id joins driver and ride, d1:r1; even an empty JSON object is enough for the
        // plan to be left alone.
        expect(otp, GET, url("otp.api.index.trip", "d1:r1")).andRespond(json("{}"));
        // The same ride JSON with every r1 turned into r2.
        expect(socialCar, GET, url("socialcar.api.rides", "r2")).andRespond(json(ride(3, "").replace("r1", "r2")));
        expect(otp, GET, url("otp.api.index.trip", "d1:r2")).andRespond(withStatus(HttpStatus.NOT_FOUND));
        // The posted body is the cached OTP answer with ride_id, driver_id, driver_name and car_id
        // added to its requestParameters, and the cached leg geometry kept as it was.
        expect(otp, POST, url("otp.api.ride", "")).andExpect(jsonPath("$.requestParameters.ride_id").value("r2"))
                .andExpect(jsonPath("$.requestParameters.driver_id").value("d1"))
                .andExpect(jsonPath("$.requestParameters.driver_name").value("Mario"))
                .andExpect(jsonPath("$.requestParameters.car_id").value("c1"))
                .andExpect(jsonPath("$.plan.itineraries[0].legs[0].legGeometry.points").value("_p~iF~ps|U_ulLnnqC"))
                .andRespond(json("{}"));

        // Invoked directly with the test's own context, so the expectations above apply;
        // verifyHosts then checks that every queued call was made.
        listener.onApplicationEvent(new ContextRefreshedEvent(context));
    }
}
