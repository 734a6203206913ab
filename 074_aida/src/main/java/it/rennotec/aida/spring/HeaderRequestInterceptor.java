/*
 * Adds a fixed header name and value, both given at construction and never changed, to each
 * outgoing request, then passes the request on down the RestTemplate's interceptor chain.
 */
package it.rennotec.aida.spring;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Sets one header on every request made through the RestTemplate it is added to.
 */
public class HeaderRequestInterceptor implements ClientHttpRequestInterceptor {

	private final String headerName;
	private final String headerValue;

	public HeaderRequestInterceptor(String headerName, String headerValue) {
		this.headerName = headerName;
		this.headerValue = headerValue;
	}

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {
		// HttpHeaders.set replaces any values already present under that name, so the request ends
		// up with exactly this one value.
		request.getHeaders().set(headerName, headerValue);
		// Handing the request to the execution runs the next interceptor or sends the request. The
		// response is returned unchanged.
		return execution.execute(request, body);
	}
}
