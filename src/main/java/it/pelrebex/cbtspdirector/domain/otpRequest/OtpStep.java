/*
 * One street-level step with distance, directions, street name, flags, coordinates and elevation
 * values, mapped by Jackson.
 */
package it.pelrebex.cbtspdirector.domain.otpRequest;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OtpStep {
    private BigDecimal distance;
    private String relativeDirection;
    private String streetName;
    private String absoluteDirection;
    /**
     * Primitive booleans default to false and are always written, unlike the null-omitted
     * reference fields.
     */
    private boolean stayOn;
    private boolean area;
    private boolean bogusName;
    private BigDecimal lon;
    private BigDecimal lat;
    private List<BigDecimal> elevation;
}
