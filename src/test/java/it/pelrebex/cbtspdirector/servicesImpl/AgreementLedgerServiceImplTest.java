package it.pelrebex.cbtspdirector.servicesImpl;

import static org.springframework.http.HttpMethod.GET;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;

import it.pelrebex.cbtspdirector.ServiceTestSupport;
import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerToken;
import it.pelrebex.cbtspdirector.services.AgreementLedgerService;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;

class AgreementLedgerServiceImplTest extends ServiceTestSupport {

    @Autowired private AgreementLedgerService ledgerService;
    @Autowired private AledgerToken bearerToken;

    @Test
    void theTokenIsFetchedOnceAndAgainOnlyAfterItHasExpired() {
        expectToken("t1");
        expectLedger(GET, url("al.api.booking", "/b1")).andRespond(json("{\"id\":\"b1\"}"));
        expectLedger(GET, url("al.api.booking", "/b1")).andRespond(json("{\"id\":\"b1\"}"));
        expectToken("t2");
        expect(ledger, GET, url("al.api.booking", "/b1")).andExpect(header(HttpHeaders.AUTHORIZATION, "Bearer t2"))
                .andRespond(json("{\"id\":\"b1\"}"));

        ledgerService.getBookingById("b1");
        ledgerService.getBookingById("b1");
        bearerToken.setExpiredBy(new Timestamp(System.currentTimeMillis() - 1));
        ledgerService.getBookingById("b1");
    }
}
