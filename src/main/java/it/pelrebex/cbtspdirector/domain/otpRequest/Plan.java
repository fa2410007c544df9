/*
 * Plan holding a date, start and end points, and itineraries.
 */
package it.pelrebex.cbtspdirector.domain.otpRequest;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Plan {
    private long date;
    /**
     * Declared as OtpPoint, so Jackson builds plain points here, not the arrival or departure
     * subclasses.
     */
    private OtpPoint from;
    private OtpPoint to;
    private List<Itinerary> itineraries;
}
