/*
 * Declares ride operations: list, read, create, update by id and delete, plus reserving and
 * freeing seats, which both take and return a Ride.
 */
package it.pelrebex.cbtspdirector.services;

import it.pelrebex.cbtspdirector.domain.Ride;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public interface RideService {

    List<Ride> getList();

    Ride getById(String id);

    Ride create(Ride ride);

    Ride update(String id, Ride ride);

    Ride reserveSeats(Ride ride);

    Ride freeSeats(Ride ride);

    void delete(String id);
}
