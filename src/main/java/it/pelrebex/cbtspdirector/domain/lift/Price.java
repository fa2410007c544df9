/*
 * A float amount with its currency; Jackson fills it through the empty constructor, while code can
 * build one in a single all-argument call.
 */
package it.pelrebex.cbtspdirector.domain.lift;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Price {

	private float amount;

	private String currency;

}
