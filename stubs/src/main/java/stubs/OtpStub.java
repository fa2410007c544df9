/*
 * Stand-in for OTP, the trip planner, at the otp.api.* settings. It plans on straight lines: a car
 * at a fixed road speed, a walker at a fixed pace, distances on the great circle. Indexed rides
 * serve TRANSIT,WALK plans as RIDESHARE legs between a walk to the ride's start and a walk on
 * from its end. A place off the globe gets an error in place of a plan.
 */
package stubs;

import static stubs.Http.JSON;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import stubs.Http.Reply;
import stubs.Http.Request;

final class OtpStub {

    private static final double CAR_SPEED = 50 / 3.6;
    private static final double WALK_SPEED = 1.4;
    private static final DateTimeFormatter SERVICE_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** The indexed trips by "<driver_id>:<ride_id>". */
    private final Map<String, ObjectNode> trips = new LinkedHashMap<>();

    static void start(Properties settings) throws Exception {
        OtpStub stub = new OtpStub();
        Http.route(settings, "otp.api.plan", stub::plan);
        Http.route(settings, "otp.api.ride", stub::indexRide);
        Http.route(settings, "otp.api.ride.delete", stub::deleteRide);
        Http.route(settings, "otp.api.index.trip", request -> stub.trips.containsKey(request.path())
                ? Reply.ok(stub.trips.get(request.path())) : Reply.error(404, "trip not found: " + request.path()));
    }

    private Reply plan(Request request) {
        Map<String, String> query = request.query();
        ObjectNode answer = JSON.createObjectNode();
        answer.set("requestParameters", JSON.valueToTree(query));
        double[] from = place(query.get("fromPlace"));
        double[] to = place(query.get("toPlace"));
        if (from == null || to == null) {
            answer.putObject("error").put("id", 400).put("msg", "fromPlace and toPlace must be lat,lon on the globe").put("noPath", true);
            return Reply.ok(answer);
        }
        // Here both date and time must be given, as yyyy-MM-dd and HH:mm, or parsing throws and
        // Http answers 500. OpenTripPlanner itself falls back to the current date and time when
        // they are left out.
        long departure = LocalDate.parse(query.get("date")).atTime(LocalTime.parse(query.get("time")))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        ObjectNode plan = answer.putObject("plan");
        plan.put("date", departure);
        plan.set("from", point(from));
        plan.set("to", point(to));
        ArrayNode itineraries = plan.putArray("itineraries");
        if ("CAR".equals(query.get("mode"))) {
            itineraries.add(itinerary(leg("CAR", from, to, departure, CAR_SPEED)));
            return Reply.ok(answer);
        }
        double maxWalk = Double.parseDouble(query.getOrDefault("maxWalkDistance", "1000"));
        for (ObjectNode trip : trips.values()) {
            JsonNode rideLeg = trip.get("leg");
            double[] start = { rideLeg.at("/from/lat").asDouble(), rideLeg.at("/from/lon").asDouble() };
            double[] end = { rideLeg.at("/to/lat").asDouble(), rideLeg.at("/to/lon").asDouble() };
            long rideStart = rideLeg.get("startTime").asLong();
            if (distance(from, start) <= maxWalk && distance(end, to) <= maxWalk && rideStart >= departure
                    && trip.get("serviceDate").asText().equals(serviceDate(departure))) {
                ObjectNode rideshare = rideLeg.deepCopy();
                rideshare.put("mode", "RIDESHARE").put("routeId", "rideshare:" + trip.get("ride_id").asText())
                        .put("vehicleId", "car/" + trip.get("car_id").asText()).put("agencyId", trip.get("driver_id").asText())
                        .put("route", trip.get("driver_name").asText()).put("tripId", trip.get("tripId").asText())
                        .put("serviceDate", trip.get("serviceDate").asText()).put("transitLeg", true);
                long walkMillis = Math.round(distance(from, start) / WALK_SPEED * 1000);
                itineraries.add(itinerary(leg("WALK", from, start, rideStart - walkMillis, WALK_SPEED), rideshare,
                        leg("WALK", end, to, rideshare.get("endTime").asLong(), WALK_SPEED)));
            }
        }
        if (itineraries.isEmpty()) {
            itineraries.add(itinerary(leg("WALK", from, to, departure, WALK_SPEED)));
        }
        return Reply.ok(answer);
    }

    /** Indexes the first leg of a plan answer whose requestParameters name the ride. */
    private Reply indexRide(Request request) {
        JsonNode ride = request.body().get("requestParameters");
        ObjectNode trip = JSON.createObjectNode();
        String tripId = ride.get("driver_id").asText() + ":" + ride.get("ride_id").asText();
        trip.put("tripId", tripId).put("serviceDate", serviceDate(request.body().at("/plan/date").asLong()));
        for (String key : new String[] { "driver_id", "ride_id", "driver_name", "car_id" }) {
            trip.put(key, ride.path(key).asText());
        }
        trip.set("leg", request.body().at("/plan/itineraries/0/legs/0"));
        trips.put(tripId, trip);
        return Reply.ok(trip);
    }

    private Reply deleteRide(Request request) {
        ObjectNode trip = trips.get(request.query().get("tripId"));
        if (trip == null || !trip.get("serviceDate").asText().equals(request.query().get("date"))) {
            return Reply.error(404, "trip not found: " + request.query());
        }
        trips.remove(trip.get("tripId").asText());
        return Reply.ok(trip);
    }

    private static ObjectNode itinerary(ObjectNode... legs) {
        ObjectNode itinerary = JSON.createObjectNode();
        long start = legs[0].get("startTime").asLong();
        long end = legs[legs.length - 1].get("endTime").asLong();
        long walkTime = 0;
        long transitTime = 0;
        for (ObjectNode leg : legs) {
            long seconds = (leg.get("endTime").asLong() - leg.get("startTime").asLong()) / 1000;
            if (!leg.get("mode").asText().equals("RIDESHARE")) { // street modes, driving too, count as walking
                walkTime += seconds;
            } else {
                transitTime += seconds;
            }
        }
        itinerary.put("startTime", start).put("endTime", end).put("duration", (end - start) / 1000)
                .put("walkTime", walkTime).put("transitTime", transitTime);
        itinerary.putArray("legs").addAll(List.of(legs));
        return itinerary;
    }

    /** A straight leg: its geometry is its two ends, and one step covers it. */
    private static ObjectNode leg(String mode, double[] from, double[] to, long startTime, double speed) {
        double distance = distance(from, to);
        long endTime = startTime + Math.round(distance / speed * 1000);
        ObjectNode leg = JSON.createObjectNode();
        leg.put("mode", mode).put("startTime", startTime).put("endTime", endTime).put("distance", distance);
        leg.set("from", point(from).put("departure", startTime));
        leg.set("to", point(to).put("arrival", endTime));
        leg.putObject("legGeometry").put("points", encode(from, to)).put("length", 2);
        leg.putArray("steps").addObject().put("distance", distance).put("streetName", name(from))
                .put("lat", from[0]).put("lon", from[1]);
        return leg;
    }

    private static ObjectNode point(double[] place) {
        return JSON.createObjectNode().put("name", name(place)).put("lat", place[0]).put("lon", place[1])
                .put("orig", name(place)).put("vertexType", "NORMAL");
    }

    private static String name(double[] place) {
        return place[0] + "," + place[1];
    }

    private static double[] place(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            double[] place = parts.length == 2 ? new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) } : null;
            return place != null && Math.abs(place[0]) <= 90 && Math.abs(place[1]) <= 180 ? place : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String serviceDate(long epochMillis) {
        return Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).format(SERVICE_DATE);
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The encoded polyline format: lat and lon times 1e5 as deltas, zig-zag signed, in 5-bit groups plus 63. */
    private static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long[] last = { 0, 0 };
        for (double[] point : points) {
            for (int i = 0; i < 2; i++) {
                long value = Math.round(point[i] * 1e5);
                long delta = value - last[i];
                last[i] = value;
                for (delta = delta < 0 ? ~(delta << 1) : delta << 1; delta >= 0x20; delta >>= 5) {
                    out.append((char) ((0x20 | (delta & 0x1f)) + 63));
                }
                out.append((char) (delta + 63));
            }
        }
        return out.toString();
    }
}
