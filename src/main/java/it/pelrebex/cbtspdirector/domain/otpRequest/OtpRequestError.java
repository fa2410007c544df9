/*
 * Mirrors OTP's error object: a numeric id, two message strings, a list of missing items and a
 * noPath flag; Jackson drops any other keys it reads.
 */
package it.pelrebex.cbtspdirector.domain.otpRequest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The error that OTP answers in place of a plan.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OtpRequestError {
    private int id;
    private String msg;
    private String message;
    private List<String> missing;
    private boolean noPath;
}
