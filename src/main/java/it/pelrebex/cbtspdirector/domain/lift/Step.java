/*
 * One stretch of a lift trip: its int distance, price, route and car-pooling transport, each
 * nested object left out of JSON when null.
 */
package it.pelrebex.cbtspdirector.domain.lift;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Step {

	private int distance;

	private Price price;

	private Route route;

	private TransportCarPooling transport;

}
