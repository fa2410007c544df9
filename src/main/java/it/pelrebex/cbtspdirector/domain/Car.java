/*
 * Car record kept in the MongoDB "cars" collection and exchanged as JSON. Unknown JSON properties
 * are ignored and null fields are left out on output. The Lombok setters for the @NonNull strings
 * throw on null.
 */
package it.pelrebex.cbtspdirector.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Document(collection = "cars")
public class Car {

	/**
	 * Left null on a new car, so Spring Data generates an id when the document is inserted.
	 */
	@Id
	@Getter private String _id;
	
	@Getter@NonNull private String plate;
	
	@Getter@NonNull private String owner_id;

	@Getter@NonNull private String model;
	
	@Getter@NonNull private String colour;
	
	@Getter private int seats;
	
	@Getter private CarUsagePreferences car_usage_preferences;

}
