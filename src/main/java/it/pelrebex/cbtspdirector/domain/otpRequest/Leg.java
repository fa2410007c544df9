/*
 * Holds the fields of one itinerary leg as a mutable bean, with Lombok's @Data generating getters,
 * setters, equals, hashCode and toString, and Jackson writing only the fields that are not null.
 */
package it.pelrebex.cbtspdirector.domain.otpRequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Leg {
    /**
     * Primitive fields like this one default to 0 or false when missing from input; they can never
     * be null, so NON_NULL never drops them from output.
     */
    private long startTime;
    private long endTime;
    private int departureDelay;
    private int arrivalDelay;
    private boolean realTime;
    /**
     * BigDecimal and String fields, unlike the primitives, stay null when missing and are then
     * left out of serialized JSON.
     */
    private BigDecimal distance;
    private boolean pathway;
    private String mode;
    private String route;
    private String agencyName;
    private String agencyUrl;
    private int agencyTimeZoneOffset;
    private String routeColor;
    private int routeType;
    private String routeId;
    private String routeTextColor;
    private boolean interlineWithPreviousLeg;
    private String headsign;
    private String agencyId;
    private String tripId;
    private String serviceDate;
    private OtpPointDeparture from;
    private OtpPointArrival to;
    private LegGeometry legGeometry;
    private String routeShortName;
    private String routeLongName;
    private boolean rentedBike;
    private BigDecimal flexDrtAdvanceBookMin;
    private String flexFlagStopPickupMessage;
    private String flexFlagStopDropOffMessage;
    private String vehicleId;
    private boolean transitLeg;
    private BigDecimal duration;
    /**
     * The steps list and nested objects are also omitted from output when null, while an empty
     * list is still written.
     */
    private List<OtpStep> steps;
    private DebugOutput debugOutput;
    private ElevationMetadata elevationMetadata;
}
