/*
 * Round-trips the example string of the encoded polyline format. Decoding gives three coordinates,
 * each with longitude as x and latitude as y, and encoding them back yields the same string.
 */
package it.pelrebex.cbtspdirector.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.pelrebex.cbtspdirector.utils.model.EncodedPolylineBean;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;

class PolylineEncoderTest {

    private static final String EXAMPLE = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";

    @Test
    void decodesTheFormatsExampleAndEncodesItBack() {
        List<Coordinate> points = PolylineEncoder.decode(new EncodedPolylineBean(EXAMPLE, "", 3));

        assertEquals(List.of(new Coordinate(-120.2, 38.5), new Coordinate(-120.95, 40.7), new Coordinate(-126.453, 43.252)), points);
        assertEquals(EXAMPLE, PolylineEncoder.createEncodings(points, 0).getPoints());
    }
}
