/*
 * Covers the /lifts endpoints across OTP, SocialCar and the ledger. Search is expected to ask OTP
 * for a TRANSIT,WALK plan and answer one lift per itinerary that has a RIDESHARE leg, with ride,
 * driver and car ids read from that leg. Booking looks up the passenger named by r2rId among
 * SocialCar users, registers a new user when none matches, posts the lift, takes a seat off the
 * ride, then records the inventory and the booking in the ledger. A booking the ledger refuses is
 * rolled back through the cancellation steps, and the ledger's error is rethrown.
 */
package it.pelrebex.cbtspdirector.controllers;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.PATCH;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.queryParam;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import it.pelrebex.cbtspdirector.ServiceTestSupport;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.result.MockMvcResultMatchers;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.util.NestedServletException;

class LiftControllerTest extends ServiceTestSupport {

    /**
     * Ledger inventory r1:c1 with 2 seats; the refused-booking test rewrites it to 1 seat through
     * replace("2}", "1}").
     */
    private static final String INVENTORY = "{\"id\":\"r1:c1\",\"rideId\":\"r1\",\"consumables\":[{\"consumable\":\"seats\",\"quantity\":2}]}";

    /**
     * The search query as a client sends it; the OTP expectations check that these values are
     * forwarded.
     */
    private static MockHttpServletRequestBuilder search() {
        return get("/lifts/search").param("fromPlace", "38.5,-120.2").param("toPlace", "43.252,-126.453")
                .param("date", "2026-12-19").param("time", "08:00");
    }

    /**
     * The booking for r2rId alice: LIFT without its _id and with passenger u1 replaced by
     * ObjecIdPassenger, so the u1 that SocialCar receives must come from the user lookup.
     */
    private static MockHttpServletRequestBuilder book() {
        return post("/lifts").param("r2rId", "alice").contentType(MediaType.APPLICATION_JSON)
                .content(LIFT.replace("\"_id\":\"l1\",", "").replace("u1", "ObjecIdPassenger"));
    }

    /** SocialCar knows alice as u1 or not at all; the lift is posted for her and takes a seat off ride r1. */
    private void expectLiftPosted(boolean aliceKnown, int seatsLeft) {
        // The users list always holds bob, and holds alice as u1 only when she is known, so the
        // name match decides whether a user gets created.
        expect(socialCar, GET, url("socialcar.api.users", "")).andRespond(json("{\"users\":[{\"_id\":\"u0\",\"name\":\"bob\"}"
                + (aliceKnown ? ",{\"_id\":\"u1\",\"name\":\"alice\"}" : "") + "]}"));
        if (!aliceKnown) {
            // A new user must be posted under the name alice with a non-empty password;
            // SocialCar's answer gives her the id u1.
            expect(socialCar, POST, url("socialcar.api.users", "")).andExpect(jsonPath("$.name").value("alice"))
                    .andExpect(jsonPath("$.password").isNotEmpty()).andRespond(json("{\"_id\":\"u1\",\"name\":\"alice\"}"));
        }
        // The lift goes out with the looked-up passenger u1 rather than the client's placeholder.
        expect(socialCar, POST, url("socialcar.api.lifts", "")).andExpect(jsonPath("$.passenger_id").value("u1"))
                .andExpect(jsonPath("$.ride_id").value("r1")).andRespond(json(LIFT));
        // Ride r1 is read with one seat more than seatsLeft, so the patch must store one fewer:
        // for seatsLeft 2, 3 seats become 2.
        expect(socialCar, GET, url("socialcar.api.rides", "r1")).andRespond(json(ride(seatsLeft + 1, "")));
        expect(socialCar, PATCH, url("socialcar.api.rides", "r1")).andExpect(jsonPath("$.seats_available").value(seatsLeft))
                .andRespond(json(ride(seatsLeft, LIFT)));
        // The ledger calls that follow need token t1, fetched after the SocialCar steps.
        expectToken("t1");
    }

    /**
     * Booking id r1:l1 joins ride and lift; traveller u1 and driver d1 must be filled in and the
     * status set to placed.
     */
    private void expectBookingPlaced() {
        expectLedger(POST, url("al.api.booking", "")).andExpect(jsonPath("$.id").value("r1:l1"))
                .andExpect(jsonPath("$.travellerId").value("u1")).andExpect(jsonPath("$.driverId").value("d1"))
                .andExpect(jsonPath("$.status").value("placed")).andRespond(json("{}"));
    }

    @Test
    void searchAnswersALiftForEachItineraryWithARideshareLeg() throws Exception {
        // The lift's ride_id r1 and car_id c1 are expected without the rideshare: and car/
        // prefixes of routeId and vehicleId; the pickup place is renamed so the start address can
        // be checked.
        String rideshare = leg("RIDESHARE", ",\"routeId\":\"rideshare:r1\",\"vehicleId\":\"car/c1\",\"agencyId\":\"d1\"")
                .replace("\"name\":\"Start\"", "\"name\":\"Pickup\"");
        // mode must be TRANSIT,WALK and maxWalkDistance 1000 even though the client sent neither.
        expectQuery(otp, GET, url("otp.api.plan", "")).andExpect(queryParam("mode", "TRANSIT,WALK"))
                .andExpect(queryParam("fromPlace", "38.5,-120.2")).andExpect(queryParam("time", "08:00"))
                .andExpect(queryParam("maxWalkDistance", "1000"))
                .andRespond(json(otpPlan(itinerary(leg("WALK", ""), rideshare, leg("WALK", "")), itinerary(leg("WALK", "")))));

        // The first itinerary has the rideshare leg between two walks and yields the one lift; the
        // second has only a walk and yields none, so the array has length 1.
        mvc.perform(search()).andExpect(status().isOk())
                .andExpect(MockMvcResultMatchers.jsonPath("$.length()").value(1))
                .andExpect(MockMvcResultMatchers.jsonPath("$[0].ride_id").value("r1"))
                .andExpect(MockMvcResultMatchers.jsonPath("$[0].driver_id").value("d1"))
                .andExpect(MockMvcResultMatchers.jsonPath("$[0].car_id").value("c1"))
                .andExpect(MockMvcResultMatchers.jsonPath("$[0].status").value("PENDING"))
                .andExpect(MockMvcResultMatchers.jsonPath("$[0].start_point.address").value("Pickup"))
                .andExpect(MockMvcResultMatchers.jsonPath("$[0].start_point.date").value(1797670800000L))
                .andExpect(MockMvcResultMatchers.jsonPath("$[0].end_point.date").value(1797674400000L))
                .andExpect(MockMvcResultMatchers.jsonPath("$[0].trip.steps[0].transport.ride_id").value("r1"))
                .andExpect(MockMvcResultMatchers.jsonPath("$[0].trip.steps[0].route.intermediate_points.length()").value(3));
    }

    @Test
    void searchWithoutARideshareLegAnswersNoLift() throws Exception {
        // No query checks; a plan with only a walk leg must give an empty array, not an error.
        expectQuery(otp, GET, url("otp.api.plan", "")).andRespond(json(otpPlan(itinerary(leg("WALK", "")))));

        mvc.perform(search()).andExpect(status().isOk()).andExpect(MockMvcResultMatchers.content().json("[]"));
    }

    @Test
    void readsALiftOrAnswers404() throws Exception {
        // As with cars, a SocialCar 404 for a lift must become a 404.
        expect(socialCar, GET, url("socialcar.api.lifts", "l1")).andRespond(json(LIFT));
        expect(socialCar, GET, url("socialcar.api.lifts", "nope")).andRespond(withStatus(HttpStatus.NOT_FOUND));

        mvc.perform(get("/lifts/l1")).andExpect(status().isOk())
                .andExpect(MockMvcResultMatchers.jsonPath("$.passenger_id").value("u1"));
        mvc.perform(get("/lifts/nope")).andExpect(status().isNotFound());
    }

    @Test
    void bookingForANewPassengerRegistersThemAndRecordsANewInventoryAndTheBooking() throws Exception {
        // alice is unknown, and 2 seats are left after the patch.
        expectLiftPosted(false, 2);
        // No inventory yet: the 404 leads to a post of a new one with id r1:c1 and the ride's
        // remaining 2 seats.
        expectLedger(GET, url("al.api.inventory", "/r1:c1")).andRespond(withStatus(HttpStatus.NOT_FOUND));
        expectLedger(POST, url("al.api.inventory", "")).andExpect(jsonPath("$.id").value("r1:c1"))
                .andExpect(jsonPath("$.consumables[0].quantity").value(2)).andRespond(json(INVENTORY));
        expectBookingPlaced();

        // The answer is the lift as SocialCar returned it, with id l1.
        mvc.perform(book()).andExpect(status().isOk()).andExpect(MockMvcResultMatchers.jsonPath("$._id").value("l1"));
    }

    @Test
    void bookingForAKnownPassengerRegistersNobodyAndUpdatesTheExistingInventory() throws Exception {
        // alice is already known, so no user is posted; 1 seat is left.
        expectLiftPosted(true, 1);
        expectLedger(GET, url("al.api.inventory", "/r1:c1")).andRespond(json(INVENTORY));
        // The existing inventory of 2 seats is put back with 1, matching the ride.
        expectLedger(PUT, url("al.api.inventory", "")).andExpect(jsonPath("$.consumables[0].quantity").value(1))
                .andRespond(withSuccess());
        expectBookingPlaced();

        mvc.perform(book()).andExpect(status().isOk());
    }

    @Test
    void aBookingThatTheLedgerRefusesDeletesTheLiftAndGivesItsSeatBackWithTheLedgersError() throws Exception {
        expectLiftPosted(true, 1);
        expectLedger(GET, url("al.api.inventory", "/r1:c1")).andRespond(json(INVENTORY));
        expectLedger(PUT, url("al.api.inventory", "")).andExpect(jsonPath("$.consumables[0].quantity").value(1))
                .andRespond(withSuccess());
        // The ledger refuses the booking with a 500; every expectation below belongs to the
        // rollback.
        expectLedger(POST, url("al.api.booking", "")).andRespond(withServerError());
        // The lift is read and deleted on SocialCar, and ride r1 goes from 1 seat back to 2.
        expect(socialCar, GET, url("socialcar.api.lifts", "l1")).andRespond(json(LIFT));
        expect(socialCar, DELETE, url("socialcar.api.lifts", "l1")).andRespond(withSuccess());
        expect(socialCar, GET, url("socialcar.api.rides", "r1")).andRespond(json(ride(1, LIFT)));
        expect(socialCar, PATCH, url("socialcar.api.rides", "r1")).andExpect(jsonPath("$.seats_available").value(2))
                .andRespond(json(ride(2, "")));
        // The booking lookup answers 404 because it was never placed, and no booking put is
        // queued; the inventory, now at 1 seat, must be put back to 2.
        expectLedger(GET, url("al.api.booking", "/r1:l1")).andRespond(withStatus(HttpStatus.NOT_FOUND));
        expectLedger(GET, url("al.api.inventory", "/r1:c1")).andRespond(json(INVENTORY.replace("2}", "1}")));
        expectLedger(PUT, url("al.api.inventory", "")).andExpect(jsonPath("$.consumables[0].quantity").value(2))
                .andRespond(withSuccess());

        // The error escapes MockMvc wrapped in NestedServletException rather than as an HTTP
        // status; its cause must be the ledger's HttpServerErrorException.
        NestedServletException thrown = assertThrows(NestedServletException.class, () -> mvc.perform(book()));
        assertInstanceOf(HttpServerErrorException.class, thrown.getCause());
    }

    @Test
    void cancellingALiftGivesItsSeatBackAndCancelsItsBooking() throws Exception {
        // The shared cancellation sequence, driven here through DELETE /lifts/l1.
        expectLiftCancellation();

        mvc.perform(delete("/lifts/l1")).andExpect(status().isOk());
    }
}
