/*
 * Exposes lift endpoints under /lifts: a search that turns query parameters into a
 * RequestParameters object for LiftService, a lookup by id, booking and deletion. Search always
 * asks for TRANSIT mode. Lookup maps a 404 HttpClientErrorException from LiftService to a 404
 * response, and other errors pass through.
 */
package it.pelrebex.cbtspdirector.controllers;

import it.pelrebex.cbtspdirector.domain.Lift;
import it.pelrebex.cbtspdirector.domain.otpRequest.RequestParameters;
import it.pelrebex.cbtspdirector.services.LiftService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/lifts")
public class LiftController {
    @Autowired
    private LiftService liftService;

    /**
     * Every parameter except walkDistance is required, so a missing one makes Spring answer 400
     * before this method runs; for example, fromPlace=A&toPlace=B&date=D&time=T gives walkDistance
     * "1000" and mode TRANSIT.
     */
    @GetMapping(path = "/search")
    public List<Lift> getLiftsProposals(@RequestParam("fromPlace") String fromPlace, @RequestParam("toPlace") String toPlace, @RequestParam("date") String date, @RequestParam("time") String time, @RequestParam(value="walkDistance", required=false, defaultValue="1000") String walkDistance){
        System.out.println("Called lifts/search");
        RequestParameters req = new RequestParameters();
        req.setDate(date);
        req.setFromPlace(fromPlace);
        req.setMode("TRANSIT");
        req.setTime(time);
        req.setToPlace(toPlace);
        // walkDistance stays a string, so a value that is not numeric reaches LiftService
        // unchecked.
        req.setWalkDistance(walkDistance);
        return liftService.getByRequest(req);
    }
    
    @GetMapping(path = "/{id}")
    public Lift getLiftById(@PathVariable("id") String id){
        try{
            return liftService.getLiftById(id);
            }
        catch(final HttpClientErrorException e){
            // Only 404 is mapped to NOT_FOUND with the id in the reason; other client errors are
            // rethrown.
            if(e.getRawStatusCode()==404){
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "The requested lift doesn't exist - id:" + id);
            }
            throw e;
        }
    }

    @PostMapping
    public Lift bookLift(@RequestParam(name = "r2rId") String userId, @RequestBody Lift lift){
        System.out.println("chiamato booklift: " + lift);
        return liftService.create(userId, lift);
    }
    @DeleteMapping("/{id}")
    public void deleteLift(@PathVariable("id") String liftId){
        // Takes the lift id from the path; success returns an empty 200 response, and LiftService
        // errors propagate.
        liftService.delete(liftId);
    }
}
