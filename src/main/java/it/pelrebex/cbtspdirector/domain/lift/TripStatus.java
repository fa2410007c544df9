/*
 * Names five trip states; no order or transition rule is encoded here.
 */
package it.pelrebex.cbtspdirector.domain.lift;

public enum TripStatus {
    PENDING,
    ACTIVE,
    REFUSED,
    CANCELLED,
    COMPLETED
}
