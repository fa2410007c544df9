/*
 * Adds an Authorization header to each request sent through the RestTemplate it is registered on,
 * then executes the request unchanged. A request whose full URI string equals the al.auth.api
 * property gets Basic credentials built from al.auth.user and al.auth.pass. Any other request gets
 * the bearer token held in the shared AledgerToken bean. That token is first refreshed through
 * AgreementLedgerService when it has no access token or its expiry has passed, and because the
 * bean is reloaded in place, later requests see the refreshed token.
 */
package it.pelrebex.cbtspdirector;

import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerToken;
import it.pelrebex.cbtspdirector.services.AgreementLedgerService;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Base64;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/*
 * Intercepts all RestTemplate calls for adding the right headers for communicating with AgreementLedger.
 *
 */
public class AgreementLedgerRestTemplateHeaderModifierInterceptor implements ClientHttpRequestInterceptor {

    @Autowired private Environment env;
    /**
     * Shared singleton from CbtspApplication.aledgerToken(); it keeps the cached token between
     * requests.
     */
    @Autowired private AledgerToken bearerToken;
    @Autowired private AgreementLedgerService ALService;
    @Autowired ApplicationContext context;

  @Override
  public ClientHttpResponse intercept(
      HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        System.out.println("http request AL: " + request.getURI());
        System.out.println("http request AL method: " + request.getMethod());
        System.out.println("http request AL method value: " + request.getMethodValue());
        System.out.println("http request AL Headers:" + request.getHeaders().keySet());
        System.out.println("is environment null? " + (env==null));
        System.out.println(env.toString());
        // The whole URI is compared as an exact string, so the same endpoint with an extra query
        // string or a trailing slash takes the bearer branch instead.
        if(request.getURI().toString().equals(env.getProperty("al.auth.api"))) {//if calling the auth endpoint, add basic authentication
            System.out.println("CALLED AUTH ENDPOINT");
            String credentials = env.getProperty("al.auth.user") + ":" + env.getProperty("al.auth.pass");
            // getBytes() uses the platform default charset, so non-ASCII credentials can encode
            // differently on different machines; for example, user a and pass b give "a:b", which
            // encodes to YTpi.
            String encodedString = Base64.getEncoder().encodeToString(credentials.getBytes());
            // set() replaces any Authorization value already present rather than adding a second
            // header.
            request.getHeaders().set("Authorization", "Basic " + encodedString);
        }
        else{//for all other endpoints, set the bearer in the header
            System.out.println("CALLED OTHER ENDPOINT");
            Timestamp now = new Timestamp(System.currentTimeMillis());
            // The token is refreshed when there is none yet or when now is strictly after the
            // stored expiry; a token whose expiry equals now is still used.
            if(bearerToken.getAccess_token()==null || now.after(bearerToken.getExpiredBy())) {
                System.out.println("Refreshing token");
                AledgerToken newToken = ALService.getAuthToken();
                bearerToken.reload(newToken);
            }
            // Reads the token after a possible reload, so it sends the fresh value when a refresh
            // happened.
            request.getHeaders().set("Authorization", "Bearer " + bearerToken.getAccess_token());
        }
        System.out.println("http request AL Headers (MODIFIED):" + request.getHeaders().keySet());
    ClientHttpResponse response = execution.execute(request, body);
        System.out.println("http response AL: " + response.getRawStatusCode());
    return response;
  }

}
