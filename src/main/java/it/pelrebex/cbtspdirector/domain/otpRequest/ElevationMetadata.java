/*
 * Pairs a BigDecimal ellipsoid-to-geoid difference with a boolean geoid-elevation flag, and gives
 * both value-based equals and hashCode.
 */
package it.pelrebex.cbtspdirector.domain.otpRequest;

import java.math.BigDecimal;

public class ElevationMetadata {
    /**
     * Compared with BigDecimal.equals, which also compares scale, so values of 1.0 and 1.00 make
     * two instances unequal.
     */
    private BigDecimal ellipsoidToGeoidDifference;
    private boolean geoidElevation;

    public BigDecimal getEllipsoidToGeoidDifference() {
        return this.ellipsoidToGeoidDifference;
    }

    public boolean isGeoidElevation() {
        return this.geoidElevation;
    }

    public void setEllipsoidToGeoidDifference(final BigDecimal ellipsoidToGeoidDifference) {
        this.ellipsoidToGeoidDifference = ellipsoidToGeoidDifference;
    }

    public void setGeoidElevation(final boolean geoidElevation) {
        this.geoidElevation = geoidElevation;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ElevationMetadata)) return false;
        final ElevationMetadata other = (ElevationMetadata) o;
        if (!other.canEqual(this)) return false;
        // The flag is checked first. The BigDecimal is compared only when the flags match, and two
        // null values count as equal.
        if (this.isGeoidElevation() != other.isGeoidElevation()) return false;
        final Object this$ellipsoidToGeoidDifference = this.getEllipsoidToGeoidDifference();
        final Object other$ellipsoidToGeoidDifference = other.getEllipsoidToGeoidDifference();
        if (this$ellipsoidToGeoidDifference == null ? other$ellipsoidToGeoidDifference != null : !this$ellipsoidToGeoidDifference.equals(other$ellipsoidToGeoidDifference))
            return false;
        return true;
    }

    /**
     * Subclasses can override this to refuse equality with ElevationMetadata in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ElevationMetadata;
    }

    /**
     * With a null difference the result is (59+97)*59+43 = 9247 when the flag is false and
     * (59+79)*59+43 = 8185 when it is true.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isGeoidElevation() ? 79 : 97);
        final Object $ellipsoidToGeoidDifference = this.getEllipsoidToGeoidDifference();
        result = result * PRIME + ($ellipsoidToGeoidDifference == null ? 43 : $ellipsoidToGeoidDifference.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ElevationMetadata(ellipsoidToGeoidDifference=" + this.getEllipsoidToGeoidDifference() + ", geoidElevation=" + this.isGeoidElevation() + ")";
    }
}
