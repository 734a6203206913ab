package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.restlet.Request;
import org.restlet.Response;

/***
 * DocumentViewerHandler is an abstract class, the parent class for all
 * document viewer handler classes. This class has a common method, 
 * getHttpClient(), which will instantiate an HttpClient object with a 
 * custom RequestConfig. 
 *
 */
public abstract class DocumentViewerHandler {
	
	/***
	 * This is an abstract method which can be used to instantiate a handler class specific to the request
	 * @param request: the request object
	 * @param response: the response object
	 * @param pasResponseObj: the object corresponding to the response from PAS
	 * @return the handler result
	 */
	abstract Object handle(Request request, Response response, Object pasResponseObj);

	/***
	 * This is a common method used to instantiate an HttpClient object with a 
     * custom RequestConfig. The RequestConfig will have a socket 
     * timeout and a connection timeout of 20 seconds when setTimeout is set to true
     *
	 * @param setTimeout : helps indicate whether to set the timeout and connection timeout to 20s or not. 
     * @return the configured HttpClient
	 */
	public HttpClient getHttpClient(boolean setTimeout) {
		// A fresh client is built on every call; callers own it and any connections it opens.
		HttpClientBuilder httpClientBuilder = HttpClients.custom();
		RequestConfig.Builder reqBuilder = RequestConfig.custom();
		// Without setTimeout, the request config carries no timeouts of its own, so the client
		// library defaults apply.
		if(setTimeout) {
			reqBuilder
				.setSocketTimeout(20000)
				.setConnectTimeout(20000)
				.build();
		}
		// The config passed here is rebuilt from the builder, so it carries the 20000 ms timeouts
		// when they were set above.
		CloseableHttpClient httpclient = httpClientBuilder
				.setDefaultRequestConfig(reqBuilder.build())
				.build();
		return httpclient;
	}
}
