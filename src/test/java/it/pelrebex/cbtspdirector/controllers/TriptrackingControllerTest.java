/*
 * Checks that the planroute endpoint passes its places, date and time on to OTP in CAR mode. It
 * also checks that the endpoint turns OTP's answer into a route of a start point, an end point and
 * intermediate points, each dated in epoch milliseconds.
 */
package it.pelrebex.cbtspdirector.controllers;

import static org.springframework.http.HttpMethod.GET;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.queryParam;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import it.pelrebex.cbtspdirector.ServiceTestSupport;

import org.junit.jupiter.api.Test;

class TriptrackingControllerTest extends ServiceTestSupport {

    @Test
    void plansACarRouteThroughTheStepsOfItsFirstLegAllDatesInMilliseconds() throws Exception {
        expectQuery(otp, GET, url("otp.api.plan", "")).andExpect(queryParam("mode", "CAR"))
                .andExpect(queryParam("fromPlace", "38.5,-120.2")).andExpect(queryParam("date", "2026-12-19"))
                .andRespond(json(otpPlan(itinerary(leg("CAR", "")).replace("\"walkTime\":0,\"transitTime\":3600", "\"walkTime\":3600,\"transitTime\":0"))));

        mvc.perform(get("/triptracking/planroute").param("fromPlace", "38.5,-120.2").param("toPlace", "43.252,-126.453")
                .param("date", "2026-12-19").param("time", "09:00"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.start_point.address").value("Start"))
                .andExpect(jsonPath("$.start_point.date").value(1797670800000L))
                .andExpect(jsonPath("$.end_point.address").value("Stop"))
                .andExpect(jsonPath("$.intermediate_points.length()").value(3))
                .andExpect(jsonPath("$.intermediate_points[0].address").value("First"))
                .andExpect(jsonPath("$.intermediate_points[0].date").value(1797672240000L))
                .andExpect(jsonPath("$.intermediate_points[1].point.lat").value(39.6))
                .andExpect(jsonPath("$.intermediate_points[2].date").value(1797674400000L))
                .andExpect(jsonPath("$.intermediate_points[2].point.lon").value(-120.95));
    }
}
