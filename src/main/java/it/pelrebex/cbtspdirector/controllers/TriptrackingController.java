/*
 * Exposes GET /triptracking/planroute, which builds a RequestParameters from four required query
 * parameters and returns the Route planned by TriptrackingService. Mode is always CAR, and no
 * walkDistance is set, unlike the lift search.
 */
package it.pelrebex.cbtspdirector.controllers;

import it.pelrebex.cbtspdirector.domain.lift.Route;
import it.pelrebex.cbtspdirector.domain.otpRequest.RequestParameters;
import it.pelrebex.cbtspdirector.services.TriptrackingService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/triptracking")
public class TriptrackingController {
    @Autowired
    private TriptrackingService triptrackingService;
    @Autowired private Environment env;

    @GetMapping(path = "/planroute")
    public Route getPlannedRoute(@RequestParam("fromPlace") String fromPlace, @RequestParam("toPlace") String toPlace, @RequestParam("date") String date, @RequestParam("time") String time){
        System.out.println("Called lifts/search");
        RequestParameters req = new RequestParameters();
        req.setDate(date);
        req.setFromPlace(fromPlace);
        // Mode is fixed here, so callers cannot ask for any other mode.
        req.setMode("CAR");
        req.setTime(time);
        req.setToPlace(toPlace);
        return triptrackingService.planroute(req);
    }
}
