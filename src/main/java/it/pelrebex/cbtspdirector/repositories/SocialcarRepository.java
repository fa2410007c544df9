package it.pelrebex.cbtspdirector.repositories;

import it.pelrebex.cbtspdirector.domain.OtpPlan;

import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * Spring Data Mongo repository for OtpPlan documents keyed by a String id.
 */
public interface SocialcarRepository extends MongoRepository<OtpPlan, String> {
    /**
     * Derived delete query: it removes every plan whose rideId equals the argument.
     */
    public void deleteByRideId(String rideId);
}
