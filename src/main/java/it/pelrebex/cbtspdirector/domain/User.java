/*
 * A user record read from and written as JSON: unknown keys are skipped on reading, and null
 * fields are left out on writing.
 */
package it.pelrebex.cbtspdirector.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A SocialCar user.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class User {

	private String _id;

	private String name;

	private String password;

	private String email;

	private String phone;

	private String fcm_token;

}
