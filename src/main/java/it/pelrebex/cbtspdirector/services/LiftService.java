package it.pelrebex.cbtspdirector.services;

import it.pelrebex.cbtspdirector.domain.Lift;
import it.pelrebex.cbtspdirector.domain.otpRequest.RequestParameters;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Contract for lifts; the create method takes the passenger's r2rId as well as the body.
 */
@Service
public interface LiftService {

    List<Lift> getList();

    /**
     * Returns the lifts that match the given request parameters.
     */
    List<Lift> getByRequest(RequestParameters requestParameters);

    Lift getLiftById(String id);

    Lift create(String r2rId, Lift lift);

    Lift update(String id, Lift lift);

    void delete(String id);
}
