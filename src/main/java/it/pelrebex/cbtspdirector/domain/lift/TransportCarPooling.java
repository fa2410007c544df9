/*
 * Describes a car-pooling transport as five strings: a travel mode, ride, driver and car
 * identifiers, and a public URI. Both constructors leave travel_mode at "CAR_POOLING" because the
 * field initializer runs before either constructor body, and only setTravel_mode changes it.
 * equals, hashCode and toString all cover the same five fields. Two instances built from the same
 * four arguments therefore compare equal and hash alike.
 */
package it.pelrebex.cbtspdirector.domain.lift;

public class TransportCarPooling {
    /**
     * Defaults to "CAR_POOLING". Because equals includes this field, an instance whose mode was
     * changed no longer equals one with the default, even when the four identifiers match.
     */
    private String travel_mode ="CAR_POOLING";
    private String ride_id;
    private String driver_id;
    private String car_id;
    private String public_uri;

    /**
     * Stores the four arguments as given, nulls included; no argument is checked.
     */
    public TransportCarPooling(String ride_id, String driver_id, String car_id,  String public_uri) {
        this.ride_id = ride_id;
        this.driver_id = driver_id;
        this.car_id = car_id;
        this.public_uri = public_uri;
    }

    /**
     * Leaves the four identifiers null for later setters, with travel_mode still at its default.
     */
    public TransportCarPooling() {
    }

    public String getTravel_mode() {
        return this.travel_mode;
    }

    public String getRide_id() {
        return this.ride_id;
    }

    public String getDriver_id() {
        return this.driver_id;
    }

    public String getCar_id() {
        return this.car_id;
    }

    public String getPublic_uri() {
        return this.public_uri;
    }

    public void setTravel_mode(final String travel_mode) {
        this.travel_mode = travel_mode;
    }

    public void setRide_id(final String ride_id) {
        this.ride_id = ride_id;
    }

    public void setDriver_id(final String driver_id) {
        this.driver_id = driver_id;
    }

    public void setCar_id(final String car_id) {
        this.car_id = car_id;
    }

    public void setPublic_uri(final String public_uri) {
        this.public_uri = public_uri;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TransportCarPooling)) return false;
        final TransportCarPooling other = (TransportCarPooling) o;
        // Lets a subclass that overrides canEqual refuse equality in both directions, keeping
        // equals symmetric.
        if (!other.canEqual(this)) return false;
        // Fields are compared in declaration order, and the first mismatch returns false; two null
        // values count as equal.
        final Object this$travel_mode = this.getTravel_mode();
        final Object other$travel_mode = other.getTravel_mode();
        if (this$travel_mode == null ? other$travel_mode != null : !this$travel_mode.equals(other$travel_mode))
            return false;
        final Object this$ride_id = this.getRide_id();
        final Object other$ride_id = other.getRide_id();
        if (this$ride_id == null ? other$ride_id != null : !this$ride_id.equals(other$ride_id)) return false;
        final Object this$driver_id = this.getDriver_id();
        final Object other$driver_id = other.getDriver_id();
        if (this$driver_id == null ? other$driver_id != null : !this$driver_id.equals(other$driver_id)) return false;
        final Object this$car_id = this.getCar_id();
        final Object other$car_id = other.getCar_id();
        if (this$car_id == null ? other$car_id != null : !this$car_id.equals(other$car_id)) return false;
        final Object this$public_uri = this.getPublic_uri();
        final Object other$public_uri = other.getPublic_uri();
        if (this$public_uri == null ? other$public_uri != null : !this$public_uri.equals(other$public_uri))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TransportCarPooling;
    }

    /**
     * Let h be the hash of "CAR_POOLING". A default-constructed instance hashes to
     * ((((59+h)*59+43)*59+43)*59+43)*59+43, computed with int overflow wrapping, since 43 is added
     * for each null field.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $travel_mode = this.getTravel_mode();
        result = result * PRIME + ($travel_mode == null ? 43 : $travel_mode.hashCode());
        final Object $ride_id = this.getRide_id();
        result = result * PRIME + ($ride_id == null ? 43 : $ride_id.hashCode());
        final Object $driver_id = this.getDriver_id();
        result = result * PRIME + ($driver_id == null ? 43 : $driver_id.hashCode());
        final Object $car_id = this.getCar_id();
        result = result * PRIME + ($car_id == null ? 43 : $car_id.hashCode());
        final Object $public_uri = this.getPublic_uri();
        result = result * PRIME + ($public_uri == null ? 43 : $public_uri.hashCode());
        return result;
    }

    /**
     * Prints every field by name in declaration order, showing null ones as "null".
     */
    @Override
    public String toString() {
        return "TransportCarPooling(travel_mode=" + this.getTravel_mode() + ", ride_id=" + this.getRide_id() + ", driver_id=" + this.getDriver_id() + ", car_id=" + this.getCar_id() + ", public_uri=" + this.getPublic_uri() + ")";
    }
}
