/*
 * Exposes CRUD endpoints under /cars, each passing the request straight to CarService and
 * returning its result as JSON. Only the single-car lookup translates errors: an
 * HttpClientErrorException with status 404 becomes a 404 response naming the id. Any other client
 * error from CarService propagates unchanged.
 */
package it.pelrebex.cbtspdirector.controllers;

import it.pelrebex.cbtspdirector.domain.Car;
import it.pelrebex.cbtspdirector.services.CarService;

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
@RequestMapping("/cars")
public class CarsController {
    @Autowired
    private CarService carService;

    @GetMapping
    public List<Car> getAllCars() throws Exception{
        // Each car is printed to stdout and then the same list is returned; an empty list gives an
        // empty JSON array.
        List<Car> result = carService.getList();
        Iterator<Car> iter = result.iterator();
        while(iter.hasNext()){
            System.out.println(iter.next().toString());
        }
        return result;
    }

    @GetMapping(path = "/{id}")
    public Car getCarById(@PathVariable("id") String id){
        try{
            return carService.getById(id);
            }
        catch(final HttpClientErrorException e){
            // Only status 404 becomes NOT_FOUND with the id in the reason; other client errors,
            // such as 401 or 400, are rethrown as they are.
            if(e.getRawStatusCode()==404){
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "The requested car doesn't exist - id:" + id);
            }
            throw e;
        }
    }
    @PostMapping
    public Car createCar(@RequestBody Car car){
        System.out.println(car);
        // The body is passed through as deserialized, with no validation at this layer.
        return carService.create(car);
    }
    @PatchMapping("/{id}")
    public Car updateCar(@PathVariable("id") String id, @RequestBody Car car){
        System.out.println(car);
        return carService.update(id, car);
    }
    @DeleteMapping("/{id}")
    public void deleteCar(@PathVariable("id") String id){
        // The method returns void, so success answers 200 with an empty body; errors from
        // CarService propagate to the caller.
        carService.delete(id);
    }
}
