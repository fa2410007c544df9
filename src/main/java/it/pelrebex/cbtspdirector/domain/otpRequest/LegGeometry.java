/*
 * Bean for a leg's geometry; Jackson ignores unknown input properties and leaves points out of
 * output when it is null.
 */
package it.pelrebex.cbtspdirector.domain.otpRequest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LegGeometry {
    private String points;
    private int length;
}
