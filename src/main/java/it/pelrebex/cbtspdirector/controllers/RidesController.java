/*
 * Exposes CRUD endpoints under /rides, each delegating to RideService and returning its result as
 * JSON. Single-ride lookup is the only endpoint that translates errors: a 404
 * HttpClientErrorException becomes a 404 response naming the id, and other client errors pass
 * through.
 */
package it.pelrebex.cbtspdirector.controllers;

import it.pelrebex.cbtspdirector.domain.Ride;
import it.pelrebex.cbtspdirector.services.RideService;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/rides")
public class RidesController {
    @Autowired
    private RideService rideService;

    @GetMapping
    public List<Ride> getAllRides() throws Exception{
        // Each ride is printed with toString, and then the unchanged list is returned; an empty
        // list gives an empty JSON array.
        List<Ride> result = rideService.getList();
        Iterator<Ride> iter = result.iterator();
        while(iter.hasNext()){
            Ride toPrint = iter.next();
            System.out.println(toPrint.toString());
        }
        return result;
    }

    @GetMapping(path = "/{id}")
    public Ride getRideById(@PathVariable("id") String id){
        // The id is printed before the lookup, so the line appears even when RideService throws.
        try{System.out.println("getbyid(" + id + ")"); return rideService.getById(id);}
        catch(final HttpClientErrorException e){
            // Only status 404 becomes NOT_FOUND; any other client error is rethrown as it is.
            if(e.getRawStatusCode()==404){
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "The requested ride doesn't exist - id:" + id);
            }
            throw e;
        }
    }
    @PostMapping
    public Ride createRide(@RequestBody Ride ride){
        System.out.println(ride);
        return rideService.create(ride);
    }
    @PatchMapping("/{id}")
    public Ride updateRide(@PathVariable("id") String id, @RequestBody Ride ride){
        System.out.println(ride);
        // The path id and the body are handed to RideService separately, with no check here that
        // they agree.
        return rideService.update(id, ride);
    }
    @DeleteMapping("/{id}")
    public void deleteRide(@PathVariable("id") String id){
        // The method returns void, so success yields 200 with an empty body; RideService errors
        // propagate.
        rideService.delete(id);
    }
}
