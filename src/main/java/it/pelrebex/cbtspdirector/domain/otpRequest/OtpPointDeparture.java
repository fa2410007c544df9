/*
 * An OtpPoint that also carries a departure value; unknown JSON properties are ignored.
 */
package it.pelrebex.cbtspdirector.domain.otpRequest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OtpPointDeparture extends OtpPoint {
    /**
     * Primitive, so it defaults to 0 and is always serialized.
     */
    private long departure;
}
