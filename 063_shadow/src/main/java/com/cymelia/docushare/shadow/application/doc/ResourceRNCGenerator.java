package com.cymelia.docushare.shadow.application.doc;

import org.restlet.data.Method;
import org.restlet.resource.ResourceException;

public interface ResourceRNCGenerator {

    /**
     * Get the compact RELAX NG schema for the request or response in the form of a String
     * @param method the Method for which to find the schema in documentation
     * @param requestOrResponse "request" or "response"
     * @param uriPattern the URI pattern that matches the resource
     * @return the compact RELAX NG, inclusive of the "start" declaration and all "include" declarations
     * @throws ResourceException if resource not found
     * @throws WebSystemException if resource could not be retrieved
     */
    String getRnc(Method method, String requestOrResponse, String uriPattern) throws ResourceException;
}
