package com.cymelia.docushare.shadow.application.doc;

import java.net.URI;
import java.net.URL;
import java.util.Map;

import org.restlet.data.Method;

/**
 * Maps base route to a map of pattern suffix to documentation tuple.
 */
public interface ResourceDocumentationMap extends Map<String,Map<String,ResourceDocumentationMapTuple>> {
	
	/**
	 * Add a resource documentation URL
	 * @param baseRouteName the root of the URL
	 * @param pattern the suffix that varies with the resource
	 * @param url the URL that points to the documentation
	 * @param hint the resource Java class simple name.  May be null.
	 */
	public void addResourceDocumentationURL(String baseRouteName, String pattern, URL url, String hint);
	
	/**
	 * Get the URI that points to the documentation for the given request or response
	 * @param method the method for which to find documentation
	 * @param requestOrResponse "request" or "response"
	 * @param uriPattern the URI pattern that matches
	 * @return the URI, or null if no documentation.
	 */
	public URI getResourceDocumentationURI(Method method, String requestOrResponse, String uriPattern);
}
