/*
 * Declares list, read, create, update and delete operations on cars; update takes the target id
 * separately from the car body.
 */
package it.pelrebex.cbtspdirector.services;

import it.pelrebex.cbtspdirector.domain.Car;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public interface CarService {
    List<Car> getList();

    Car getById(String id);

    Car create(Car car);

    Car update(String id, Car car);

    void delete(String id);
}
