/*
 * Passes OtpPlan reads and writes straight to the Spring Data MongoDB repository, adding no logic
 * of its own.
 */
package it.pelrebex.cbtspdirector.services;

import it.pelrebex.cbtspdirector.domain.OtpPlan;
import it.pelrebex.cbtspdirector.repositories.SocialcarRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OtpPlanService {

    @Autowired
    private SocialcarRepository socialcarRepository;

    public List<OtpPlan> getList() {
        return socialcarRepository.findAll();
    }

    /**
     * Gives an empty Optional rather than null when no plan has the id.
     */
    public Optional<OtpPlan> getById(String id) {
        return socialcarRepository.findById(id);
    }

    /**
     * insert only creates: if a plan with the same id is already stored, Spring Data fails on the
     * duplicate key instead of overwriting it.
     */
    public OtpPlan create(OtpPlan plan) {
        return socialcarRepository.insert(plan);
    }

    /**
     * save inserts when the plan has no id and replaces the whole stored document when it has one.
     */
    public OtpPlan update(OtpPlan plan) {
        return socialcarRepository.save(plan);
    }

    public void delete(String id) {
        socialcarRepository.deleteById(id);
    }
}
