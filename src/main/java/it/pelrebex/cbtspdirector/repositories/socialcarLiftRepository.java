/*
 * Gives MongoDB storage for Lift documents keyed by String id through Spring Data's inherited CRUD
 * methods.
 */
package it.pelrebex.cbtspdirector.repositories;

import it.pelrebex.cbtspdirector.domain.Lift;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface socialcarLiftRepository extends MongoRepository<Lift, String> {
}
