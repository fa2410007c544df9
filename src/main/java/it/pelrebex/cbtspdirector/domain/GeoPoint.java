/*
 * Holds a point's latitude and longitude as two floats; Jackson skips unknown JSON keys when
 * reading one.
 */
package it.pelrebex.cbtspdirector.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeoPoint {

	private float lat;

	private float lon;

}
