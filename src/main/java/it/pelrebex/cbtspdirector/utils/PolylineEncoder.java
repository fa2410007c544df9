package it.pelrebex.cbtspdirector.utils;

import it.pelrebex.cbtspdirector.utils.model.EncodedPolylineBean;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;

/**
 * Encoded polyline format: each point as latitude then longitude in degrees times 1e5, rounded,
 * written as the difference from the point before, zig-zag signed, in 5-bit groups plus 63, low
 * group first, 0x20 marking that another group follows. Coordinates hold x = lon and y = lat.
 */
public class PolylineEncoder {

	public static List<Coordinate> decode(EncodedPolylineBean polyline) {
		String points = polyline.getPoints();
		List<Coordinate> result = new ArrayList<Coordinate>();
		int[] index = { 0 };
		long lat = 0;
		long lon = 0;
		while (index[0] < points.length()) {
			lat += decodeSigned(points, index);
			lon += decodeSigned(points, index);
			result.add(new Coordinate(lon / 1e5, lat / 1e5));
		}
		return result;
	}

	public static EncodedPolylineBean createEncodings(List<Coordinate> coordinates, int level) {
		StringBuilder points = new StringBuilder();
		long lastLat = 0;
		long lastLon = 0;
		for (Coordinate coordinate : coordinates) {
			long lat = Math.round(coordinate.getY() * 1e5);
			long lon = Math.round(coordinate.getX() * 1e5);
			encodeSigned(lat - lastLat, points);
			encodeSigned(lon - lastLon, points);
			lastLat = lat;
			lastLon = lon;
		}
		return new EncodedPolylineBean(points.toString(), String.valueOf(level), coordinates.size());
	}

	private static long decodeSigned(String points, int[] index) {
		long value = 0;
		int shift = 0;
		int group;
		do {
			group = points.charAt(index[0]++) - 63;
			value |= (long) (group & 0x1f) << shift;
			shift += 5;
		} while (group >= 0x20);
		return (value & 1) != 0 ? ~(value >> 1) : value >> 1;
	}

	private static void encodeSigned(long signed, StringBuilder out) {
		long value = signed < 0 ? ~(signed << 1) : signed << 1;
		while (value >= 0x20) {
			out.append((char) ((0x20 | (value & 0x1f)) + 63));
			value >>= 5;
		}
		out.append((char) (value + 63));
	}

}
