package com.cymelia.docushare.shadow.application;

import java.net.URI;

import org.restlet.data.Method;
import org.restlet.resource.ServerResource;

/**
 * Links route patterns to documentation resources.
 */
public interface ResourceRegistry {
    
    /** Add the mapping between base route, pattern and the resource class. */
    void addResourceClass(String baseRoute, String pattern, Class<? extends ServerResource> klass);

    /** Documentation URI for the given method, request or response, and URI pattern. */
    URI getDocumentationURI(Method method, String requestOrResponse, String uriPattern);

}
