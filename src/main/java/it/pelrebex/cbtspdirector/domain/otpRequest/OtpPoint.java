/*
 * Jackson-mapped point with stop, coordinate and vertex data; the arrival and departure subclasses
 * each add one timestamp.
 */
package it.pelrebex.cbtspdirector.domain.otpRequest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OtpPoint {

    @NonNull
    private String name;
    private String stopId;
    private BigDecimal lon;
    private BigDecimal lat;
    @NonNull
    private String orig;
    private int stopIndex;
    private int stopSequence;
    @NonNull
    private String vertexType;
    private String boardAlightType;
}
