/*
 * Stand-in for the agreement ledger, at the al.* settings. The auth endpoint issues bearer tokens
 * for HTTP Basic of al.auth.user and al.auth.pass; inventories and bookings need one of them: GET
 * /<id>, POST stores the body under its id, PUT to the base path replaces the object with the
 * body's id.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import stubs.Http.Reply;
import stubs.Http.Request;

final class LedgerStub {

    private static final long TOKEN_SECONDS = 3600;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String basicAuthorization;
    /** Issued tokens and the epoch millis at which each expires. */
    private final Map<String, Long> tokens = new HashMap<>();

    private LedgerStub(String user, String password) {
        basicAuthorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    static void start(Properties settings) throws Exception {
        LedgerStub stub = new LedgerStub(settings.getProperty("al.auth.user"), settings.getProperty("al.auth.pass"));
        Http.route(settings, "al.auth.api", stub::token);
        for (String kind : new String[] { "inventory", "booking" }) {
            Map<String, JsonNode> store = new LinkedHashMap<>();
            Http.route(settings, "al.api." + kind, request -> stub.record(store, kind, request));
        }
    }

    private Reply token(Request request) {
        if (!request.method().equals("POST") || !basicAuthorization.equals(request.headers().getFirst("Authorization"))) {
            return Reply.error(401, "wrong credentials");
        }
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        return Reply.ok(Map.of("access_token", token, "expires_in", String.valueOf(TOKEN_SECONDS), "token_type", "bearer",
                "scope", "inventory booking"));
    }

    private Reply record(Map<String, JsonNode> store, String kind, Request request) {
        String authorization = String.valueOf(request.headers().getFirst("Authorization"));
        Long expiry = authorization.startsWith("Bearer ") ? tokens.get(authorization.substring(7)) : null;
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return Reply.error(401, "no valid bearer token");
        }
        String id = request.method().equals("GET") ? request.path() : request.body().path("id").asText();
        if (request.method().equals("POST") || store.containsKey(id) && request.method().equals("PUT")) {
            store.put(id, request.body());
            return Reply.ok(request.body());
        }
        if (!request.method().equals("GET") && !request.method().equals("PUT")) {
            return Reply.error(405, request.method() + " is not served");
        }
        return store.containsKey(id) ? Reply.ok(store.get(id)) : Reply.error(404, kind + " not found: " + id);
    }
}
