/*
 * Builds a RestTemplate bean whose requests go through three HeaderRequestInterceptor instances,
 * each given an X-AIDA-Link header name and this process's hostname, version or pid. Those values
 * are resolved once in init, after Spring has injected the version property, and are read when
 * restTemplate() builds the interceptors.
 */
package it.rennotec.aida.spring;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

@Configuration
public class Beans {
	private static final Logger logger = LoggerFactory.getLogger(Beans.class);
	
	/**
	 * Each of these stays "NA" until resolved, so a header still gets a value when lookup or
	 * injection yields nothing better.
	 */
	private String hostname = "NA";
	@Value("${application.version:NA}")
	private String version = "NA";
	private String pid = "NA";

	@PostConstruct
	public void init() {
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			// A failed hostname lookup is only logged, so startup goes on with "NA".
			logger.error("Cannot get hostname: {}", e.getMessage());
		}
		// Concatenating onto an empty string turns the numeric pid, e.g. 4321, into "4321".
		pid = ""+ProcessHandle.current().pid();
		logger.debug("Hostname is {}, version is {}, pid is {}", hostname, version, pid);
	}

	@Bean
	public RestTemplate restTemplate() {
		List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
		// The interceptors take the field values at this moment, so later changes to the fields do
		// not reach them.
		interceptors.add(new HeaderRequestInterceptor("X-AIDA-Link-hostname", hostname));
		interceptors.add(new HeaderRequestInterceptor("X-AIDA-Link-version", version));
		interceptors.add(new HeaderRequestInterceptor("X-AIDA-Link-pid", pid));

		return new RestTemplateBuilder().interceptors(interceptors).build();
	}
}
