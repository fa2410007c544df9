/*
 * Holds a trip route as a start point, an end point and an optional list of intermediate points,
 * all of type DatePointAddress. It provides accessors and value-based equals, hashCode and
 * toString over those three fields. A new Route has all three fields null until the setters run,
 * so every comparison and hash below handles null.
 */
package it.pelrebex.cbtspdirector.domain.lift;

import java.util.List;

import lombok.NonNull;

public class Route {

    @NonNull private DatePointAddress start_point;
    @NonNull private DatePointAddress end_point;
    /**
     * May be null or empty. Element order matters because equals and hashCode go through
     * List.equals and List.hashCode.
     */
    private List<DatePointAddress> intermediate_points;

    @NonNull
    public DatePointAddress getStart_point() {
        return start_point;
    }

    @NonNull
    public DatePointAddress getEnd_point() {
        return end_point;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this route's
     * equals and hashCode results.
     */
    public List<DatePointAddress> getIntermediate_points() {
        return intermediate_points;
    }

    public void setStart_point(@NonNull DatePointAddress start_point) {
        this.start_point = start_point;
    }

    public void setEnd_point(@NonNull DatePointAddress end_point) {
        this.end_point = end_point;
    }

    public void setIntermediate_points(List<DatePointAddress> intermediate_points) {
        this.intermediate_points = intermediate_points;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Route)) return false;
        final Route other = (Route) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass narrows
        // canEqual: both directions then return false.
        if (!other.canEqual(this)) return false;
        final Object this$start_point = this.getStart_point();
        final Object other$start_point = other.getStart_point();
        if (this$start_point == null ? other$start_point != null : !this$start_point.equals(other$start_point))
            return false;
        final Object this$end_point = this.getEnd_point();
        final Object other$end_point = other.getEnd_point();
        if (this$end_point == null ? other$end_point != null : !this$end_point.equals(other$end_point)) return false;
        final Object this$intermediate_points = this.getIntermediate_points();
        final Object other$intermediate_points = other.getIntermediate_points();
        if (this$intermediate_points == null ? other$intermediate_points != null : !this$intermediate_points.equals(other$intermediate_points))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof Route;
    }

    /**
     * Combines the three field hashes in declaration order, multiplying by 59 and using 43 for
     * null. With all fields null the result is ((1*59+43)*59+43)*59+43 = 357642.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $start_point = this.getStart_point();
        result = result * PRIME + ($start_point == null ? 43 : $start_point.hashCode());
        final Object $end_point = this.getEnd_point();
        result = result * PRIME + ($end_point == null ? 43 : $end_point.hashCode());
        final Object $intermediate_points = this.getIntermediate_points();
        result = result * PRIME + ($intermediate_points == null ? 43 : $intermediate_points.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Route(start_point=" + this.getStart_point() + ", end_point=" + this.getEnd_point() + ", intermediate_points=" + this.getIntermediate_points() + ")";
    }
}
