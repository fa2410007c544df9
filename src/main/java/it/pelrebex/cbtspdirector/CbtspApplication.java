/*
 * Starts the Spring application and declares its outbound HTTP clients and the shared Agreement
 * Ledger token holder. Each RestTemplate bean gets its own Apache HttpComponents request factory,
 * with connect and read timeouts in milliseconds taken from properties. The socialCar, trptrk and
 * aLAuth templates add Basic credentials, while the OTP template sends none. Only
 * aLAuthRestTemplate carries the header interceptor, which reads the aledgerToken bean and
 * refreshes it through AgreementLedgerService.
 */
package it.pelrebex.cbtspdirector;

import it.pelrebex.cbtspdirector.domain.agreementLedger.AledgerToken;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

@SpringBootApplication
public class CbtspApplication {

    @Autowired private Environment env;

	public static void main(String[] args) {
		SpringApplication.run(CbtspApplication.class, args);
	}

    @Bean(name = "socialCarRestTemplate")
    public RestTemplate scRestTemplate(RestTemplateBuilder builder) {
        HttpComponentsClientHttpRequestFactory httpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        // Integer.parseInt throws NumberFormatException when the property is missing or not a
        // number, so the context fails to start.
        httpRequestFactory.setConnectTimeout(Integer.parseInt(env.getProperty("cbtsp.connection.timeout")));
        httpRequestFactory.setReadTimeout(Integer.parseInt(env.getProperty("cbtsp.read.timeout")));        
        // The supplier returns the same factory instance each time, so the timeouts set above
        // apply to every request of this template.
        RestTemplate restTemplate = builder.requestFactory(() -> httpRequestFactory)
                .basicAuthentication(env.getProperty("socialcar.user"), env.getProperty("socialcar.pass"))
                .build();
        return restTemplate;
    }
    @Bean(name = "otpRestTemplate")
    public RestTemplate otpRestTemplate(RestTemplateBuilder builder) {
        HttpComponentsClientHttpRequestFactory httpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        httpRequestFactory.setConnectTimeout(Integer.parseInt(env.getProperty("cbtsp.connection.timeout")));
        httpRequestFactory.setReadTimeout(Integer.parseInt(env.getProperty("cbtsp.read.timeout")));        
        RestTemplate restTemplate = builder.requestFactory(() -> httpRequestFactory)
                .build();
        return restTemplate;
    }    
    @Bean(name = "trptrkRestTemplate")
    public RestTemplate trptrkRestTemplate(RestTemplateBuilder builder) {
        HttpComponentsClientHttpRequestFactory httpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        // Uses trptrk-specific timeout keys, unlike the other templates, which share the cbtsp
        // keys.
        httpRequestFactory.setConnectTimeout(Integer.parseInt(env.getProperty("trptrk.connection.timeout")));
        httpRequestFactory.setReadTimeout(Integer.parseInt(env.getProperty("trptrk.read.timeout")));        
        RestTemplate restTemplate = builder.requestFactory(() -> httpRequestFactory)
                .basicAuthentication(env.getProperty("trptrk.auth.user"), env.getProperty("trptrk.auth.pass"))
                .build();
        return restTemplate;
    }
    @Bean
    public AgreementLedgerRestTemplateHeaderModifierInterceptor AlCustomInterceptor() {
      return new AgreementLedgerRestTemplateHeaderModifierInterceptor();
    }
    @Bean(name = "aLAuthRestTemplate")
    public RestTemplate aLAuthRestTemplate(RestTemplateBuilder builder) {
        HttpComponentsClientHttpRequestFactory httpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        httpRequestFactory.setConnectTimeout(Integer.parseInt(env.getProperty("cbtsp.connection.timeout")));
        httpRequestFactory.setReadTimeout(Integer.parseInt(env.getProperty("cbtsp.read.timeout")));        
        RestTemplate restTemplate = builder.requestFactory(() -> httpRequestFactory)
                .basicAuthentication(env.getProperty("al.auth.user"), env.getProperty("al.auth.pass"))
                .build();

        // Keeps any interceptors the builder already attached and appends this one; a null or
        // empty list is replaced by a fresh ArrayList.
        List<ClientHttpRequestInterceptor> interceptors = restTemplate.getInterceptors();
        if (CollectionUtils.isEmpty(interceptors)) {
          interceptors = new ArrayList<>();
        }
        // The call goes through the configuration class proxy, so it yields the container
        // singleton with its fields injected, not a bare new object.
        interceptors.add(AlCustomInterceptor());
        restTemplate.setInterceptors(interceptors);
        return restTemplate;
    }    
    @Bean
    public AledgerToken aledgerToken() {
        return new AledgerToken();
    }
    
}
