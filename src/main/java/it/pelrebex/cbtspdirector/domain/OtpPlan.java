package it.pelrebex.cbtspdirector.domain;

import it.pelrebex.cbtspdirector.domain.otpRequest.OtpRequestModel;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * The OTP car plan of a ride, cached in MongoDB so that it can be posted to OTP again.
 */
@Data
@NoArgsConstructor
@Document(collection = "otpPlans")
public class OtpPlan {

	@Id
	private String id;

	private String rideId;

	private OtpRequestModel otpPlanRequest;

}
