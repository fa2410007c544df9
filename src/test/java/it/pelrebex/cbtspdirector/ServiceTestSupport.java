/*
 * Base class for the integration tests: a subclass queues the exact HTTP calls it expects on four
 * mocked hosts, drives the service through MockMvc or a bean, and every queued call must have been
 * made when the test ends. The static Mongo server and socket are created once and shared by every
 * Spring context built from subclasses, and the dynamic properties point the service at them.
 * Before each test the mock hosts are rebound, the repository emptied and the shared ledger token
 * reset, so no state carries from one test to the next. The string builders produce SocialCar and
 * OTP bodies around the ids r1, d1, c1, u1 and l1, which the expectation helpers and subclasses
 * rely on.
 */
package it.pelrebex.cbtspdirector;

import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import it.pelrebex.cbtspdirector.domain.OtpPlan;
import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerToken;
import it.pelrebex.cbtspdirector.domain.otpRequest.OtpRequestModel;
import it.pelrebex.cbtspdirector.repositories.SocialcarRepository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.Base64;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.ResponseActions;
import org.springframework.test.web.client.response.DefaultResponseCreator;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the whole service with MongoDB served by mongo-java-server and every HTTP host replaced
 * by a MockRestServiceServer bound to its RestTemplate bean. A listening socket stands for the
 * SocialCar and OTP hosts, so that StartupListener finds them reachable.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ServiceTestSupport {

    /**
     * One in-memory MongoDB for the whole JVM, started only when the URI supplier below first
     * calls bind().
     */
    private static final MongoServer MONGO = new MongoServer(new MemoryBackend());
    /**
     * Kept open as a static so the port keeps listening for every context; connections land in its
     * backlog without ever being accepted.
     */
    private static final ServerSocket REACHABLE_HOST = openSocket();

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // bind() picks a free port, so the port is known only when Spring reads this URI; the
        // database name is cbtsp.
        registry.add("spring.data.mongodb.uri", () -> "mongodb://localhost:" + MONGO.bind().getPort() + "/cbtsp");
        // SocialCar and OTP share the one listening port, while their actual requests are answered
        // by the mock servers, which intercept at the RestTemplate and open no connection.
        registry.add("socialcar.port", REACHABLE_HOST::getLocalPort);
        registry.add("otp.port", REACHABLE_HOST::getLocalPort);
    }

    /**
     * Wraps the checked IOException so the socket can be opened in a static field initialiser.
     */
    private static ServerSocket openSocket() {
        try {
            return new ServerSocket(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Autowired protected MockMvc mvc;
    @Autowired protected Environment env;
    /**
     * Used here as the store of OtpPlan documents: cleared before each test and filled by
     * StartupListenerTest.
     */
    @Autowired protected SocialcarRepository planRepository;
    /**
     * Reloaded with a fresh AledgerToken before each test; the ledger flows below accordingly
     * expect a token request before their first ledger call.
     */
    @Autowired private AledgerToken bearerToken;
    /**
     * Each RestTemplate bean gets its own mock server, so a call sent through the wrong template
     * fails as unexpected on that server.
     */
    @Autowired @Qualifier("socialCarRestTemplate") private RestTemplate socialCarRestTemplate;
    @Autowired @Qualifier("otpRestTemplate") private RestTemplate otpRestTemplate;
    @Autowired @Qualifier("trptrkRestTemplate") private RestTemplate trptrkRestTemplate;
    @Autowired @Qualifier("aLAuthRestTemplate") private RestTemplate aLAuthRestTemplate;

    /**
     * Rebuilt for every test; binding replaces the template's request factory, so expectations
     * from one test never reach the next.
     */
    protected MockRestServiceServer socialCar;
    protected MockRestServiceServer otp;
    protected MockRestServiceServer trptrk;
    protected MockRestServiceServer ledger;

    @BeforeEach
    void bindHosts() {
        socialCar = MockRestServiceServer.bindTo(socialCarRestTemplate).build();
        otp = MockRestServiceServer.bindTo(otpRestTemplate).build();
        trptrk = MockRestServiceServer.bindTo(trptrkRestTemplate).build();
        ledger = MockRestServiceServer.bindTo(aLAuthRestTemplate).build();
        // Empties the repository so each test sees only the plans it saves itself.
        planRepository.deleteAll();
        bearerToken.reload(new AledgerToken());
    }

    @AfterEach
    void verifyHosts() {
        // Fails if any queued call was never made; unexpected calls already failed when they
        // happened, and the first server with a missing call stops the checks.
        socialCar.verify();
        otp.verify();
        trptrk.verify();
        ledger.verify();
    }

    /** The URL of a setting, with the given suffix. */
    protected String url(String key, String suffix) {
        // Example: url("socialcar.api.rides", "r1") appends r1 to the configured base; an unset
        // key yields null, so the URL would begin with the text null.
        return env.getProperty(key) + suffix;
    }

    protected static ResponseActions expect(MockRestServiceServer host, HttpMethod httpMethod, String url) {
        // requestTo with a string matches the whole URL, query included, so a call that adds any
        // query parameter does not match.
        return host.expect(requestTo(url)).andExpect(method(httpMethod));
    }

    /** Expects a call whose URL starts with the given one, its query left to the caller. */
    protected static ResponseActions expectQuery(MockRestServiceServer host, HttpMethod httpMethod, String url) {
        // The ? in the prefix requires a query to be present; queryParam matchers then check
        // single parameters.
        return host.expect(requestTo(Matchers.startsWith(url + "?"))).andExpect(method(httpMethod));
    }

    protected static DefaultResponseCreator json(String body) {
        // A 200 answer with a JSON content type, which the RestTemplate message converters need to
        // read the body into objects.
        return withSuccess(body, MediaType.APPLICATION_JSON);
    }

    /** A SocialCar ride r1 of driver d1 with car c1 and the given free seats and lifts. */
    protected static String ride(int seats, String lifts) {
        // The ride has no start or end point; lifts is inserted raw, so an empty string gives an
        // empty lifts array.
        return "{\"_id\":\"r1\",\"driver_id\":\"d1\",\"car_id\":\"c1\",\"name\":\"Mario\",\"date\":1797670800,"
                + "\"seats_available\":" + seats + ",\"lifts\":[" + lifts + "]}";
    }

    /**
     * Lift l1 of passenger u1 on ride r1, PENDING; tests build request bodies from it by stripping
     * its _id or replacing its passenger.
     */
    protected static final String LIFT = "{\"_id\":\"l1\",\"ride_id\":\"r1\",\"driver_id\":\"d1\",\"passenger_id\":\"u1\","
            + "\"car_id\":\"c1\",\"status\":\"PENDING\"}";

    /** An OTP plan answer from (38.5,-120.2) to (43.252,-126.453) with the given itineraries. */
    protected static String otpPlan(String... itineraries) {
        // The plan date 1797670800000 is in milliseconds, the same instant as ride()'s date
        // 1797670800 in seconds; with no itineraries the array is empty.
        return """
                {"requestParameters":{"fromPlace":"38.5,-120.2","toPlace":"43.252,-126.453","maxWalkDistance":"1000"},
                 "plan":{"date":1797670800000,
                  "from":{"name":"Start","lat":38.5,"lon":-120.2,"orig":"","vertexType":"NORMAL"},
                  "to":{"name":"End","lat":43.252,"lon":-126.453,"orig":"","vertexType":"NORMAL"},
                  "itineraries":[%s]}}""".formatted(String.join(",", itineraries));
    }

    protected static String itinerary(String... legs) {
        // endTime minus startTime is 3600000 ms, matching duration and transitTime of 3600 s; legs
        // are comma-joined like itineraries.
        return """
                {"startTime":1797670800000,"endTime":1797674400000,"duration":3600,"walkTime":0,"transitTime":3600,
                 "legs":[%s]}""".formatted(String.join(",", legs));
    }

    /** A leg of an hour over 1000 m from (38.5,-120.2) to (40.7,-120.95) in two steps; extra adds keys. */
    protected static String leg(String mode, String extra) {
        // extra goes right after the steps array and must start with a comma, as in the rideshare
        // leg of LiftControllerTest; the step distances 400 and 600 add up to the leg's 1000.
        return """
                {"mode":"%s","distance":1000,"startTime":1797670800000,"endTime":1797674400000,
                 "from":{"name":"Start","lat":38.5,"lon":-120.2,"orig":"","vertexType":"NORMAL","departure":1797670800000},
                 "to":{"name":"Stop","lat":40.7,"lon":-120.95,"orig":"","vertexType":"NORMAL","arrival":1797674400000},
                 "legGeometry":{"points":"_p~iF~ps|U_ulLnnqC","length":2},
                 "steps":[{"distance":400,"streetName":"First","lat":38.5,"lon":-120.2},
                          {"distance":600,"streetName":"Second","lat":39.6,"lon":-120.5}]%s}""".formatted(mode, extra);
    }

    /** A cached plan of the given ride, its OTP answer that of one CAR leg. */
    protected static OtpPlan cachedPlan(String rideId) throws Exception {
        // The id stays null, so MongoDB assigns one on save; every ride id gets the same plan
        // body.
        OtpPlan plan = new OtpPlan();
        plan.setRideId(rideId);
        // Parsing through OtpRequestModel makes a malformed builder string fail here rather than
        // inside the test.
        plan.setOtpPlanRequest(new ObjectMapper().readValue(otpPlan(itinerary(leg("CAR", ""))), OtpRequestModel.class));
        return plan;
    }

    /** The ledger's auth endpoint, called with HTTP Basic of the settings, answers the token. */
    protected void expectToken(String token) {
        // Base64 of user:pass from the settings; getBytes uses the platform charset, which only
        // matters for non-ASCII credentials.
        String basic = Base64.getEncoder().encodeToString((env.getProperty("al.auth.user") + ":" + env.getProperty("al.auth.pass")).getBytes());
        // expires_in arrives as a string; expectLedger requires the Bearer t1 header, so tests
        // pair it with expectToken("t1").
        expect(ledger, HttpMethod.POST, url("al.auth.api", "")).andExpect(header(HttpHeaders.AUTHORIZATION, "Basic " + basic))
                .andRespond(json("{\"access_token\":\"" + token + "\",\"expires_in\":\"3600\",\"token_type\":\"bearer\",\"scope\":\"all\"}"));
    }

    /**
     * Fixed to token t1: a ledger call carrying any other bearer fails the header match.
     */
    protected ResponseActions expectLedger(HttpMethod httpMethod, String url) {
        return expect(ledger, httpMethod, url).andExpect(header(HttpHeaders.AUTHORIZATION, "Bearer t1"));
    }

    /** Lift l1 of ride r1 is cancelled: on SocialCar, the ride's seat, the ledger's booking and inventory. */
    protected void expectLiftCancellation() {
        // Each mock server checks its own calls in order, so the SocialCar steps must come in this
        // sequence, as must the ledger steps, while the two hosts may interleave.
        expect(socialCar, HttpMethod.GET, url("socialcar.api.lifts", "l1")).andRespond(json(LIFT));
        expect(socialCar, HttpMethod.DELETE, url("socialcar.api.lifts", "l1")).andRespond(withSuccess());
        expect(socialCar, HttpMethod.GET, url("socialcar.api.rides", "r1")).andRespond(json(ride(2, LIFT)));
        // The ride is answered with 2 free seats, so the patch must raise it to 3.
        expect(socialCar, HttpMethod.PATCH, url("socialcar.api.rides", "r1")).andExpect(jsonPath("$.seats_available").value(3))
                .andRespond(json(ride(3, "")));
        expectToken("t1");
        // The booking id joins ride and lift with a colon, r1:l1.
        expectLedger(HttpMethod.GET, url("al.api.booking", "/r1:l1"))
                .andRespond(json("{\"id\":\"r1:l1\",\"status\":\"placed\",\"travellerId\":\"u1\"}"));
        // The put must set status cancelled and keep the traveller u1 read just above.
        expectLedger(HttpMethod.PUT, url("al.api.booking", "")).andExpect(jsonPath("$.status").value("cancelled"))
                .andExpect(jsonPath("$.travellerId").value("u1")).andRespond(withSuccess());
        // The inventory id joins ride and car, r1:c1; its seats quantity must go from 2 to 3, like
        // the ride's.
        expectLedger(HttpMethod.GET, url("al.api.inventory", "/r1:c1"))
                .andRespond(json("{\"id\":\"r1:c1\",\"rideId\":\"r1\",\"consumables\":[{\"consumable\":\"seats\",\"quantity\":2}]}"));
        expectLedger(HttpMethod.PUT, url("al.api.inventory", "")).andExpect(jsonPath("$.consumables[0].quantity").value(3))
                .andRespond(withSuccess());
    }
}
