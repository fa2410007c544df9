package it.pelrebex.cbtspdirector.utils.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A line in the encoded polyline format: its points, the level of each point and the number of
 * points.
 */
@Data
@AllArgsConstructor
public class EncodedPolylineBean {

	private String points;

	private String levels;

	private int length;

}
