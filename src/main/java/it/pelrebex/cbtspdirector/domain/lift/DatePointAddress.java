/*
 * Pairs an address with a long date and a geographic point; Jackson skips unknown keys and leaves
 * out a null address or point.
 */
package it.pelrebex.cbtspdirector.domain.lift;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import it.pelrebex.cbtspdirector.domain.GeoPoint;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DatePointAddress {

	private String address;

	private long date;

	private GeoPoint point;

}
