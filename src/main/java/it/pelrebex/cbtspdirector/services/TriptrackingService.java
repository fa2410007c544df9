package it.pelrebex.cbtspdirector.services;

import it.pelrebex.cbtspdirector.domain.lift.Route;
import it.pelrebex.cbtspdirector.domain.otpRequest.RequestParameters;

import org.springframework.stereotype.Service;

/**
 * Route planning, and removal of data tied to a driver/ride pair.
 */
@Service
public interface TriptrackingService {

    Route planroute(RequestParameters requestParameters);

    void delete(String driverId, String rideId);
}
