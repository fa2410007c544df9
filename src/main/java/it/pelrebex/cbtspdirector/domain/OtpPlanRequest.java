package it.pelrebex.cbtspdirector.domain;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * The OTP plan query of a ride: from its start point to its end point, leaving at its date (epoch
 * seconds, read in the system's time zone).
 */
@Data
public class OtpPlanRequest {

	private String fromPlace;

	private String toPlace;

	private String mode;

	private String date;

	private String time;

	public OtpPlanRequest(Ride ride, String mode) {
		this.fromPlace = ride.getStart_point().getPoint().getLat() + "," + ride.getStart_point().getPoint().getLon();
		this.toPlace = ride.getEnd_point().getPoint().getLat() + "," + ride.getEnd_point().getPoint().getLon();
		this.mode = mode;
		ZonedDateTime departure = Instant.ofEpochSecond(ride.getDate()).atZone(ZoneId.systemDefault());
		this.date = departure.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
		this.time = departure.format(DateTimeFormatter.ofPattern("HH:mm"));
	}

	public Map<String, String> generateUrlParameters() {
		Map<String, String> parameters = new LinkedHashMap<>();
		parameters.put("fromPlace", fromPlace);
		parameters.put("toPlace", toPlace);
		parameters.put("mode", mode);
		parameters.put("date", date);
		parameters.put("time", time);
		return parameters;
	}

}
