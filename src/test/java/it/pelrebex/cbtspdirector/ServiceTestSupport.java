package it.pelrebex.cbtspdirector;

import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerToken;
import it.pelrebex.cbtspdirector.repositories.SocialcarRepository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.Environment;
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

    private static final MongoServer MONGO = new MongoServer(new MemoryBackend());
    private static final ServerSocket REACHABLE_HOST = openSocket();

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        registry.add("spring.data.mongodb.uri", () -> "mongodb://localhost:" + MONGO.bind().getPort() + "/cbtsp");
        registry.add("socialcar.port", REACHABLE_HOST::getLocalPort);
        registry.add("otp.port", REACHABLE_HOST::getLocalPort);
    }

    private static ServerSocket openSocket() {
        try {
            return new ServerSocket(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Autowired protected MockMvc mvc;
    @Autowired protected Environment env;
    @Autowired protected SocialcarRepository planRepository;
    @Autowired private AledgerToken bearerToken;
    @Autowired @Qualifier("socialCarRestTemplate") private RestTemplate socialCarRestTemplate;
    @Autowired @Qualifier("otpRestTemplate") private RestTemplate otpRestTemplate;
    @Autowired @Qualifier("trptrkRestTemplate") private RestTemplate trptrkRestTemplate;
    @Autowired @Qualifier("aLAuthRestTemplate") private RestTemplate aLAuthRestTemplate;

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
        planRepository.deleteAll();
        bearerToken.reload(new AledgerToken());
    }

    @AfterEach
    void verifyHosts() {
        socialCar.verify();
        otp.verify();
        trptrk.verify();
        ledger.verify();
    }

    /** The URL of a setting, with the given suffix. */
    protected String url(String key, String suffix) {
        return env.getProperty(key) + suffix;
    }

    protected static ResponseActions expect(MockRestServiceServer host, HttpMethod httpMethod, String url) {
        return host.expect(requestTo(url)).andExpect(method(httpMethod));
    }

    /** Expects a call whose URL starts with the given one, its query left to the caller. */
    protected static ResponseActions expectQuery(MockRestServiceServer host, HttpMethod httpMethod, String url) {
        return host.expect(requestTo(Matchers.startsWith(url + "?"))).andExpect(method(httpMethod));
    }

    protected static DefaultResponseCreator json(String body) {
        return withSuccess(body, MediaType.APPLICATION_JSON);
    }
}
