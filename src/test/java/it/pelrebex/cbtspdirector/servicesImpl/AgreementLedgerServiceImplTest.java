/*
 * Checks how the ledger service keeps its bearer token. It asks for a token once and reuses it
 * until the token's expiry time passes. When the ledger refuses the token with 401 before that
 * time, it asks again and retries the refused call with the new token.
 */
package it.pelrebex.cbtspdirector.servicesImpl;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;

import it.pelrebex.cbtspdirector.ServiceTestSupport;
import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerToken;
import it.pelrebex.cbtspdirector.services.AgreementLedgerService;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

class AgreementLedgerServiceImplTest extends ServiceTestSupport {

    @Autowired private AgreementLedgerService ledgerService;
    /**
     * The test moves this bean's expiry into the past, so the renewal it expects depends on the
     * service reading this same token bean.
     */
    @Autowired private AledgerToken bearerToken;

    @Test
    void theTokenIsFetchedOnceAndAgainOnlyAfterItHasExpired() {
        expectToken("t1");
        expectLedger(GET, url("al.api.booking", "/b1")).andRespond(json("{\"id\":\"b1\"}"));
        // No token call is registered between the two reads, so the second read must reuse t1.
        expectLedger(GET, url("al.api.booking", "/b1")).andRespond(json("{\"id\":\"b1\"}"));
        expectToken("t2");
        expect(ledger, GET, url("al.api.booking", "/b1")).andExpect(header(HttpHeaders.AUTHORIZATION, "Bearer t2"))
                .andRespond(json("{\"id\":\"b1\"}"));

        ledgerService.getBookingById("b1");
        ledgerService.getBookingById("b1");
        // One millisecond in the past is enough for the token to count as expired.
        bearerToken.setExpiredBy(new Timestamp(System.currentTimeMillis() - 1));
        ledgerService.getBookingById("b1");
    }

    @Test
    void aTokenThatTheLedgerRefusesBeforeItsExpiryIsRenewed() {
        String placed = url("al.api.booking", "/findByStatus?status=placed");
        expectToken("t1");
        // The 401 arrives while t1 is still in date, so only the refusal can explain the second
        // token call.
        expectLedger(GET, placed).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        expectToken("t2");
        expect(ledger, GET, placed).andExpect(header(HttpHeaders.AUTHORIZATION, "Bearer t2")).andRespond(json("[]"));

        assertTrue(ledgerService.test());
    }
}
