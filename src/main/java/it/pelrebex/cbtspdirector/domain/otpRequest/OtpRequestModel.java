/*
 * Bundles request parameters, plan, debug output, elevation metadata and an error into one Jackson
 * model, omitting null parts when serialized.
 */
package it.pelrebex.cbtspdirector.domain.otpRequest;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OtpRequestModel {
    private RequestParameters requestParameters;
    private Plan plan;
    private DebugOutput debugOutput;
    private ElevationMetadata elevationMetadata;
    private OtpRequestError error;
}
