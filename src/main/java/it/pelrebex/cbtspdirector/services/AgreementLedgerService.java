/*
 * Declares the agreement ledger operations: getting an auth token, a test call, and reading by id,
 * creating and updating ride inventories and bookings. Create methods return the object the ledger
 * sends back, while update methods return nothing.
 */
package it.pelrebex.cbtspdirector.services;

import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerBooking;
import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerRideInventory;
import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerToken;

import org.springframework.stereotype.Service;

@Service
public interface AgreementLedgerService {
    AledgerToken getAuthToken();

    boolean test();

    AledgerRideInventory getRideInventoryById(String id);

    AledgerRideInventory sendNewRideInventory(AledgerRideInventory rideInventory);

    void updateRideInventory(AledgerRideInventory rideInventory);

    AledgerBooking getBookingById(String id);

    AledgerBooking sendNewBooking(AledgerBooking booking) ;

    void updateBooking(AledgerBooking booking);
}
