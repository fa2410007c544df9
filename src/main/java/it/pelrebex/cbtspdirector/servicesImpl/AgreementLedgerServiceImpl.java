/*
 * Calls the agreement ledger's REST API through the RestTemplate qualified as aLAuthRestTemplate,
 * taking endpoint URLs from the Spring Environment properties al.auth.api, al.api.inventory and
 * al.api.booking. getAuthToken keeps an injected AledgerToken bean filled: it fetches a token when
 * the bean has no access token, and refills it once the stored expiry has passed. test runs a
 * booking search and, on a 401, forces the token to expire, renews it and retries. The inventory
 * and booking methods are single GET, POST or PUT calls.
 */
package it.pelrebex.cbtspdirector.servicesImpl;

import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerBooking;
import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerRideInventory;
import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerToken;
import it.pelrebex.cbtspdirector.services.AgreementLedgerService;

import java.sql.Timestamp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class AgreementLedgerServiceImpl implements AgreementLedgerService {

    @Autowired
    @Qualifier("aLAuthRestTemplate")
    private RestTemplate aLRestTemplate;

    @Autowired
    ApplicationContext context;

    /**
     * Refreshed in place through reload rather than reassigned, so the bean instance keeps its
     * identity across renewals.
     */
    @Autowired
    private AledgerToken bearerToken;

    @Autowired
    private Environment env;

    /**
     * Synchronized so concurrent callers cannot both see an empty or expired token and fetch
     * twice. With no bean it only logs and returns null; with no access token it fetches;
     * otherwise it renews only after expiredBy. It returns this field, so a renewal made on the
     * context bean shows here when getBean yields the same instance.
     */
    @Override
    public synchronized AledgerToken getAuthToken() {

        System.out.println("called AledgerToken");

        long cachedTime;
        long expiresInMillis;
        long expiredByMillis;

        System.out.println("Checking existence of bearer token:");

        if (bearerToken == null) {

            System.out.println("Bearer token not initialized");

        } else if (bearerToken.getAccess_token() == null) {

            System.out.println("Bearer token is empty");

            // POST with no body; the reply is copied into the existing bean rather than replacing
            // the reference.
            AledgerToken newToken = aLRestTemplate.postForObject(env.getProperty("al.auth.api"), null, AledgerToken.class);

            bearerToken.reload(newToken);

            System.out.println("Cached token 1: "+context.getBean(AledgerToken.class));

            cachedTime = System.currentTimeMillis();
            // expires_in arrives as text; Integer.decode throws NumberFormatException on
            // non-numeric values. Example: "3600" gives 3,600,000 ms, so a token cached at time t
            // expires at t + 3,600,000.
            Integer expiresIn = Integer.decode(bearerToken.getExpires_in());
            // Multiplying by the long 1000L widens before the product, so large expiry values
            // cannot overflow int.
            expiresInMillis = expiresIn * 1000L;
            expiredByMillis = cachedTime + expiresInMillis;

            bearerToken.setCachedTime(new Timestamp(cachedTime));
            bearerToken.setExpiredBy(new Timestamp(expiredByMillis));

            System.out.println("cachedTime: "+cachedTime);
            System.out.println("expiresInMillis: "+expiresInMillis);
            System.out.println("expiredByMillis: "+expiredByMillis);

        } else {

            System.out.println("Bearer token is already cached in the system");
            Timestamp now = new Timestamp(System.currentTimeMillis());

            // Expects expiredBy to be set, as the first-fetch branch does; after is strict, so a
            // token whose expiry equals the current millisecond is still used.
            if (now.after(bearerToken.getExpiredBy())) {
                System.out.println("Bearer token is cached but expired, it will be renewed now");

                AledgerToken renewed = aLRestTemplate.postForObject(env.getProperty("al.auth.api"), null, AledgerToken.class);

                AledgerToken cached = context.getBean(AledgerToken.class);

                cached.reload(renewed);

                cachedTime = System.currentTimeMillis();
                Integer expiresIn = Integer.decode(cached.getExpires_in());
                expiresInMillis = expiresIn * 1000L;
                expiredByMillis = cachedTime + expiresInMillis;

                cached.setCachedTime(new Timestamp(cachedTime));
                cached.setExpiredBy(new Timestamp(expiredByMillis));

                System.out.println("cached token: "+cached);

            }
            System.out.println(bearerToken);
        }

        return bearerToken;
    }


    @Override
    public boolean test() {

        // Searches bookings with status placed and prints the raw body; only 4xx client errors are
        // caught, so any other failure propagates.
        try {
            System.out.println("called AgreementLedgerServiceImpl test()");

            String result = aLRestTemplate.getForObject(env.getProperty("al.api.booking") + "/" + "findByStatus?status=placed",
                    String.class);

            System.out.println(result);
        } catch (HttpClientErrorException e){
            // The raw numeric status lets 401 be matched directly; any other client error is
            // rethrown unchanged.
            int statusCode = e.getRawStatusCode();
            //If cbtspdirector hasn't auth himsleft v.s. agreementLedger yet or bearerToken has expired, fix it
            if (statusCode != 401) {
               throw e;
            } else {
                System.out.println("CbTSPDirector hasn't auth himsleft vs agreementLedger yet, or bearerToken has expired prematurely, fixing it now...");
                // The ledger refused a token before its stored expiry (e.g. revoked): it is marked
                // expired so that getAuthToken renews it. The retry has no limit, so if the ledger
                // keeps refusing renewed tokens the calls recurse until the stack overflows.
                bearerToken.setExpiredBy(new Timestamp(0));
                getAuthToken();
                // The retry's result is ignored; this call returns true once the retry completes
                // without throwing.
                test();
            }
        }

        return true;
    }

    @Override
    public AledgerRideInventory getRideInventoryById(String id){
        // The id is joined to the base URL after a slash; an unset property makes the prefix the
        // text "null".
        return aLRestTemplate.getForObject(env.getProperty("al.api.inventory")+"/"+
                id, AledgerRideInventory.class);
    }

    @Override
    public AledgerRideInventory sendNewRideInventory(AledgerRideInventory rideInventory){
        return aLRestTemplate.postForObject(env.getProperty("al.api.inventory"),
                rideInventory, AledgerRideInventory.class);
    }

    @Override
    public void updateRideInventory(AledgerRideInventory rideInventory){
        // PUT goes to the collection URL with no id in the path, and any response body is
        // discarded.
        aLRestTemplate.put(env.getProperty("al.api.inventory"), rideInventory);
    }

    @Override
    public AledgerBooking sendNewBooking(AledgerBooking booking) {
        return aLRestTemplate.postForObject(env.getProperty("al.api.booking"),
                booking, AledgerBooking.class);
    }

    @Override
    public void updateBooking(AledgerBooking booking){
        // Same pattern as the inventory update: the booking goes to the base booking URL and
        // nothing is returned.
        aLRestTemplate.put(env.getProperty("al.api.booking"), booking);
    }

    @Override
    public AledgerBooking getBookingById(String id){
        return aLRestTemplate.getForObject(env.getProperty("al.api.booking")+"/"+
                id, AledgerBooking.class);
    }
}
