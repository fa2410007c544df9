/*
 * Checks that the three RestTemplate beans of CbtspApplication give up on a host that never
 * answers: each calls a socket that listens but never replies, and must throw
 * ResourceAccessException within five seconds.
 */
package it.pelrebex.cbtspdirector;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

class CbtspApplicationTest {

    @Test
    void theTemplatesGiveUpOnAHostThatNeverAnswersAfterTheirReadTimeout() throws Exception {
        // The 300 ms read timeouts sit in the mock source, which outranks application.properties
        // added last, so only keys the mock leaves unset fall back to the file.
        MockEnvironment env = new MockEnvironment().withProperty("cbtsp.read.timeout", "300").withProperty("trptrk.read.timeout", "300");
        env.getPropertySources().addLast(new ResourcePropertySource("classpath:application.properties"));
        CbtspApplication application = new CbtspApplication();
        ReflectionTestUtils.setField(application, "env", env);
        // Port 0 takes a free port; the kernel completes the connection but nothing reads or
        // writes, so each request stalls on its read until the timeout.
        try (ServerSocket silentHost = new ServerSocket(0)) {
            String url = "http://localhost:" + silentHost.getLocalPort() + "/";
            for (RestTemplate template : List.of(application.scRestTemplate(new RestTemplateBuilder()),
                    application.otpRestTemplate(new RestTemplateBuilder()), application.trptrkRestTemplate(new RestTemplateBuilder()))) {
                assertTimeoutPreemptively(Duration.ofSeconds(5),
                        () -> assertThrows(ResourceAccessException.class, () -> template.getForObject(url, String.class)));
            }
        }
    }
}
