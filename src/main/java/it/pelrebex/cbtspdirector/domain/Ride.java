package it.pelrebex.cbtspdirector.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import it.pelrebex.cbtspdirector.domain.lift.DatePointAddress;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A SocialCar ride; date is in epoch seconds and each element of lifts is a lift JSON object.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Ride {

	private String _id;

	private String driver_id;

	private String car_id;

	private String name;

	private Long date;

	private DatePointAddress start_point;

	private DatePointAddress end_point;

	private int seats_available;

	private String polyline;

	private boolean activated;

	private List<Object> lifts;

}
