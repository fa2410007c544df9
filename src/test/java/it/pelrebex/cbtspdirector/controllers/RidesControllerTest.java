/*
 * Drives the rides endpoints through MockMvc while the otp, socialCar and trptrk services are
 * mocked as expected REST calls, with matchers on query parameters and JSON bodies. Each test
 * first registers the calls the controller has to make and their canned answers. It then performs
 * one request and checks the status and body, and for creation and deletion also the plans kept in
 * planRepository. The private helpers hold the call chains that several tests share: routing the
 * car, indexing the ride in OTP and deleting a ride.
 */
package it.pelrebex.cbtspdirector.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.queryParam;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import it.pelrebex.cbtspdirector.ServiceTestSupport;
import it.pelrebex.cbtspdirector.domain.OtpPlan;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.result.MockMvcResultMatchers;

class RidesControllerTest extends ServiceTestSupport {

    /**
     * The body always names driver d1, car c1 and the two end points whose coordinates
     * expectCarPlan matches as fromPlace and toPlace. The date is in epoch seconds. A seats value
     * of 0 is what sends the controller to the car for its seats, as the first test shows.
     */
    private static String rideRequest(long date, int seats) {
        return ("{\"driver_id\":\"d1\",\"car_id\":\"c1\",\"name\":\"Mario\",\"date\":%d,\"seats_available\":%d,"
                + "\"start_point\":{\"address\":\"A\",\"point\":{\"lat\":38.5,\"lon\":-120.2}},"
                + "\"end_point\":{\"address\":\"B\",\"point\":{\"lat\":43.252,\"lon\":-126.453}}}").formatted(date, seats);
    }

    /**
     * The epoch second is turned into wall-clock time in the JVM's zone, so the expected date and
     * time query parameters follow whatever zone the tests run in. The answer is the support's
     * plan with one CAR leg.
     */
    private void expectCarPlan(long date) {
        ZonedDateTime departure = Instant.ofEpochSecond(date).atZone(ZoneId.systemDefault());
        expectQuery(otp, GET, url("otp.api.plan", "")).andExpect(queryParam("fromPlace", "38.5,-120.2"))
                .andExpect(queryParam("toPlace", "43.252,-126.453")).andExpect(queryParam("mode", "CAR"))
                .andExpect(queryParam("date", departure.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))))
                .andExpect(queryParam("time", departure.format(DateTimeFormatter.ofPattern("HH:mm"))))
                .andRespond(json(otpPlan(itinerary(leg("CAR", "")))));
    }

    /**
     * Expects the indexing call to carry the ride's identity in requestParameters: the same four
     * fields that OtpStub.indexRide copies into its trip, with driver_name taken from the
     * request's name. The plan's first leg must still be of mode CAR.
     */
    private void expectOtpRide(String rideId) {
        expect(otp, POST, url("otp.api.ride", "")).andExpect(jsonPath("$.requestParameters.ride_id").value(rideId))
                .andExpect(jsonPath("$.requestParameters.driver_id").value("d1"))
                .andExpect(jsonPath("$.requestParameters.driver_name").value("Mario"))
                .andExpect(jsonPath("$.requestParameters.car_id").value("c1"))
                .andExpect(jsonPath("$.plan.itineraries[0].legs[0].mode").value("CAR")).andRespond(json("{}"));
    }

    /**
     * Expects the full teardown of ride r1: read it, cancel its lifts if it has any, drop its
     * tracking, remove its trip from OTP and then delete it. The OTP trip id is the driver and the
     * ride joined by a colon. The date is the yyyyMMdd day of epoch second 1797670800 in the JVM's
     * zone, the form that OtpStub.deleteRide compares with the service date it indexed.
     */
    private void expectRideDeletion(String lifts) {
        expect(socialCar, GET, url("socialcar.api.rides", "r1")).andRespond(json(ride(2, lifts)));
        // An empty lifts string stands for a ride without lifts, which must cause no cancellation
        // call.
        if (!lifts.isEmpty()) {
            expectLiftCancellation();
        }
        expect(trptrk, DELETE, url("trptrk.api", "drivers/d1/rides/r1/tracking")).andRespond(withSuccess());
        String serviceDate = Instant.ofEpochSecond(1797670800).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        expectQuery(otp, DELETE, url("otp.api.ride.delete", "")).andExpect(queryParam("tripId", "d1:r1"))
                .andExpect(queryParam("date", serviceDate)).andRespond(withSuccess());
        expect(socialCar, DELETE, url("socialcar.api.rides", "r1")).andRespond(withSuccess());
    }

    @Test
    void createsARideAlongItsCarPlanAndIndexesAndCachesThePlan() throws Exception {
        // Two days ahead keeps the ride off the current day, so it must go in with activated true,
        // unlike the ride dated now in the next test.
        long date = Instant.now().plus(2, ChronoUnit.DAYS).getEpochSecond();
        expectCarPlan(date);
        // The request asks for 0 seats, so the seats_available of 3 that the new ride must carry
        // comes from this car.
        expect(socialCar, GET, url("socialcar.api.cars", "c1")).andRespond(json("{\"_id\":\"c1\",\"seats\":3}"));
        expect(socialCar, POST, url("socialcar.api.rides", "")).andExpect(jsonPath("$.polyline").value("_p~iF~ps|U_ulLnnqC_mqNvxq`@"))
                .andExpect(jsonPath("$.seats_available").value(3)).andExpect(jsonPath("$.activated").value(true))
                .andRespond(json(ride(3, "")));
        expectOtpRide("r1");

        mvc.perform(post("/rides").contentType(MediaType.APPLICATION_JSON).content(rideRequest(date, 0)))
                .andExpect(status().isOk()).andExpect(MockMvcResultMatchers.jsonPath("$._id").value("r1"));
        // Only one ride is created, so the first stored plan has to be the one cached for r1.
        OtpPlan cached = planRepository.findAll().get(0);
        assertEquals("r1", cached.getRideId());
        assertEquals("CAR", cached.getOtpPlanRequest().getPlan().getItineraries().get(0).getLegs().get(0).getMode());
    }

    @Test
    void aRideWithItsSeatsGivenAsksForNoCarAndOneOfTodayStaysInactive() throws Exception {
        // The ride is dated now and gives 2 seats, so no car lookup is registered and the ride
        // must be sent with activated false.
        long date = Instant.now().getEpochSecond();
        expectCarPlan(date);
        expect(socialCar, POST, url("socialcar.api.rides", "")).andExpect(jsonPath("$.seats_available").value(2))
                .andExpect(jsonPath("$.activated").value(false)).andRespond(json(ride(2, "")));
        expectOtpRide("r1");

        mvc.perform(post("/rides").contentType(MediaType.APPLICATION_JSON).content(rideRequest(date, 2)))
                .andExpect(status().isOk());
    }

    @Test
    void listsRidesAndReadsOneOrAnswers404() throws Exception {
        expect(socialCar, GET, url("socialcar.api.rides", "")).andRespond(json("{\"rides\":[" + ride(3, "") + "]}"));
        expect(socialCar, GET, url("socialcar.api.rides", "r1")).andRespond(json(ride(2, LIFT)));
        // A 404 from socialCar has to come back out of the controller as a 404.
        expect(socialCar, GET, url("socialcar.api.rides", "nope")).andRespond(withStatus(HttpStatus.NOT_FOUND));

        mvc.perform(get("/rides")).andExpect(status().isOk()).andExpect(MockMvcResultMatchers.jsonPath("$[0]._id").value("r1"));
        mvc.perform(get("/rides/r1")).andExpect(status().isOk())
                .andExpect(MockMvcResultMatchers.jsonPath("$.lifts[0]._id").value("l1"));
        mvc.perform(get("/rides/nope")).andExpect(status().isNotFound());
    }

    @Test
    void patchingARideCreatesItAnewAndThenDeletesIt() throws Exception {
        long date = Instant.now().plus(2, ChronoUnit.DAYS).getEpochSecond();
        expectCarPlan(date);
        expect(socialCar, POST, url("socialcar.api.rides", "")).andExpect(jsonPath("$.seats_available").value(2))
                .andRespond(json(ride(2, "").replace("r1", "r2")));
        expectOtpRide("r2");
        expectRideDeletion("");

        mvc.perform(patch("/rides/r1").contentType(MediaType.APPLICATION_JSON).content(rideRequest(date, 2)))
                .andExpect(status().isOk()).andExpect(MockMvcResultMatchers.jsonPath("$._id").value("r2"));
    }

    @Test
    void aRideThatOtpCannotRouteAnswers400AndPatchingWithItKeepsTheRide() throws Exception {
        // Only the plan call is registered, and OTP answers it with a noPath error. The controller
        // must turn that into a 400 without creating, indexing or deleting any ride.
        expectQuery(otp, GET, url("otp.api.plan", "")).andExpect(queryParam("mode", "CAR"))
                .andRespond(json("{\"error\":{\"id\":404,\"msg\":\"PATH_NOT_FOUND\",\"noPath\":true}}"));

        mvc.perform(patch("/rides/r1").contentType(MediaType.APPLICATION_JSON).content(rideRequest(1797670800, 2)))
                .andExpect(status().isBadRequest());
    }

    @Test
    void deletingARideCancelsItsLiftsAndDropsItsTrackingTripAndCachedPlans() throws Exception {
        // Plans are cached for two rides, so the test can show that deleting r1 drops only its own
        // plan and leaves exactly r2's.
        planRepository.save(cachedPlan("r1"));
        planRepository.save(cachedPlan("r2"));
        // LIFT is not empty (it gives the ride lift l1 in the listing test), so this deletion also
        // expects the lift cancellation.
        expectRideDeletion(LIFT);

        mvc.perform(delete("/rides/r1")).andExpect(status().isOk());
        assertEquals(List.of("r2"), planRepository.findAll().stream().map(OtpPlan::getRideId).toList());
    }
}
