/*
 * Usage flags and a free-text luggage type, embedded in Car. Unknown JSON properties are ignored,
 * and absent flags stay false.
 */
package it.pelrebex.cbtspdirector.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.Getter;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarUsagePreferences {
	
	@Getter private boolean air_conditioning;
	
	@Getter private boolean child_seat;
	
	@Getter private boolean food_allowed;
	
	@Getter private String luggage_type;
	
	@Getter private boolean pets_allowed;
	
	@Getter private boolean smoking_allowed;
	
	
	@Getter private boolean music_allowed;

}
