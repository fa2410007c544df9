/*
 * Models one itinerary as timings, distances, elevation changes, a transfer count, two flags and a
 * list of Leg objects. It provides accessors and value-based equals, hashCode and toString over
 * all thirteen fields. The class-level Jackson setting drops null-valued properties when
 * serializing, which can only affect the four object fields; the nine primitives are still
 * written. equals and hashCode visit the primitives first and the object fields after, in the same
 * order, so values that compare equal also hash alike.
 */
package it.pelrebex.cbtspdirector.domain.otpRequest;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.util.List;

/**
 * Under NON_NULL an unset walkDistance, elevationLost, elevationGained or legs is left out of the
 * JSON instead of appearing as null. Zero ints and false flags still appear.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Itinerary {
    private int duration;
    /**
     * Held as long, unlike the int timings, and hashed by folding its upper and lower 32 bits
     * together.
     */
    private long startTime;
    private long endTime;
    private int walkTime;
    private int transitTime;
    private int waitingTime;
    /**
     * BigDecimal fields compare with scale included, so 2.5 and 2.50 make itineraries unequal.
     */
    private BigDecimal walkDistance;
    private boolean walkLimitExceeded;
    private BigDecimal elevationLost;
    private BigDecimal elevationGained;
    private int transfers;
    /**
     * Compared through List.equals, so two itineraries match only when their legs match pairwise
     * in the same order, using each Leg's equals.
     */
    private List<Leg> legs;
    private boolean tooSloped;

    public int getDuration() {
        return this.duration;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public int getWalkTime() {
        return this.walkTime;
    }

    public int getTransitTime() {
        return this.transitTime;
    }

    public int getWaitingTime() {
        return this.waitingTime;
    }

    public BigDecimal getWalkDistance() {
        return this.walkDistance;
    }

    public boolean isWalkLimitExceeded() {
        return this.walkLimitExceeded;
    }

    public BigDecimal getElevationLost() {
        return this.elevationLost;
    }

    public BigDecimal getElevationGained() {
        return this.elevationGained;
    }

    public int getTransfers() {
        return this.transfers;
    }

    /**
     * Returns the stored list itself; modifying it changes this itinerary's equality and hash.
     */
    public List<Leg> getLegs() {
        return this.legs;
    }

    public boolean isTooSloped() {
        return this.tooSloped;
    }

    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(final long endTime) {
        this.endTime = endTime;
    }

    public void setWalkTime(final int walkTime) {
        this.walkTime = walkTime;
    }

    public void setTransitTime(final int transitTime) {
        this.transitTime = transitTime;
    }

    public void setWaitingTime(final int waitingTime) {
        this.waitingTime = waitingTime;
    }

    public void setWalkDistance(final BigDecimal walkDistance) {
        this.walkDistance = walkDistance;
    }

    public void setWalkLimitExceeded(final boolean walkLimitExceeded) {
        this.walkLimitExceeded = walkLimitExceeded;
    }

    public void setElevationLost(final BigDecimal elevationLost) {
        this.elevationLost = elevationLost;
    }

    public void setElevationGained(final BigDecimal elevationGained) {
        this.elevationGained = elevationGained;
    }

    public void setTransfers(final int transfers) {
        this.transfers = transfers;
    }

    public void setLegs(final List<Leg> legs) {
        this.legs = legs;
    }

    public void setTooSloped(final boolean tooSloped) {
        this.tooSloped = tooSloped;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Itinerary)) return false;
        final Itinerary other = (Itinerary) o;
        // Symmetric-equality guard: a subclass that narrows canEqual is unequal to an Itinerary in
        // both directions.
        if (!other.canEqual(this)) return false;
        // The nine primitive fields are compared first, each returning false on the first
        // difference, before any object field is examined.
        if (this.getDuration() != other.getDuration()) return false;
        if (this.getStartTime() != other.getStartTime()) return false;
        if (this.getEndTime() != other.getEndTime()) return false;
        if (this.getWalkTime() != other.getWalkTime()) return false;
        if (this.getTransitTime() != other.getTransitTime()) return false;
        if (this.getWaitingTime() != other.getWaitingTime()) return false;
        if (this.isWalkLimitExceeded() != other.isWalkLimitExceeded()) return false;
        if (this.getTransfers() != other.getTransfers()) return false;
        if (this.isTooSloped() != other.isTooSloped()) return false;
        // This null-safe check repeats for each object field: both null counts as equal and one
        // null as unequal. Otherwise BigDecimal or List equals decides.
        final Object this$walkDistance = this.getWalkDistance();
        final Object other$walkDistance = other.getWalkDistance();
        if (this$walkDistance == null ? other$walkDistance != null : !this$walkDistance.equals(other$walkDistance))
            return false;
        final Object this$elevationLost = this.getElevationLost();
        final Object other$elevationLost = other.getElevationLost();
        if (this$elevationLost == null ? other$elevationLost != null : !this$elevationLost.equals(other$elevationLost))
            return false;
        final Object this$elevationGained = this.getElevationGained();
        final Object other$elevationGained = other.getElevationGained();
        if (this$elevationGained == null ? other$elevationGained != null : !this$elevationGained.equals(other$elevationGained))
            return false;
        final Object this$legs = this.getLegs();
        final Object other$legs = other.getLegs();
        if (this$legs == null ? other$legs != null : !this$legs.equals(other$legs)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof Itinerary;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getDuration();
        final long $startTime = this.getStartTime();
        // Folds the long into an int by XORing its high half onto its low half. A startTime of
        // 4294967296 (1L<<32) gives (1 ^ 4294967296) cast to int = 1.
        result = result * PRIME + (int) ($startTime >>> 32 ^ $startTime);
        final long $endTime = this.getEndTime();
        result = result * PRIME + (int) ($endTime >>> 32 ^ $endTime);
        result = result * PRIME + this.getWalkTime();
        result = result * PRIME + this.getTransitTime();
        result = result * PRIME + this.getWaitingTime();
        // Booleans contribute 79 for true and 97 for false, and null object fields contribute 43
        // below. Every term is multiplied into the running result, so field order affects the
        // hash.
        result = result * PRIME + (this.isWalkLimitExceeded() ? 79 : 97);
        result = result * PRIME + this.getTransfers();
        result = result * PRIME + (this.isTooSloped() ? 79 : 97);
        final Object $walkDistance = this.getWalkDistance();
        result = result * PRIME + ($walkDistance == null ? 43 : $walkDistance.hashCode());
        final Object $elevationLost = this.getElevationLost();
        result = result * PRIME + ($elevationLost == null ? 43 : $elevationLost.hashCode());
        final Object $elevationGained = this.getElevationGained();
        result = result * PRIME + ($elevationGained == null ? 43 : $elevationGained.hashCode());
        final Object $legs = this.getLegs();
        // The legs term uses List.hashCode, which combines each Leg's hashCode in order, so
        // reordering legs changes the result.
        result = result * PRIME + ($legs == null ? 43 : $legs.hashCode());
        return result;
    }

    /**
     * Prints all thirteen fields in declaration order, rendering the legs through the list's
     * toString and each Leg's toString.
     */
    @Override
    public String toString() {
        return "Itinerary(duration=" + this.getDuration() + ", startTime=" + this.getStartTime() + ", endTime=" + this.getEndTime() + ", walkTime=" + this.getWalkTime() + ", transitTime=" + this.getTransitTime() + ", waitingTime=" + this.getWaitingTime() + ", walkDistance=" + this.getWalkDistance() + ", walkLimitExceeded=" + this.isWalkLimitExceeded() + ", elevationLost=" + this.getElevationLost() + ", elevationGained=" + this.getElevationGained() + ", transfers=" + this.getTransfers() + ", legs=" + this.getLegs() + ", tooSloped=" + this.isTooSloped() + ")";
    }
}
