/*
 * Shared base for the schema endpoints: getRNC reads the method, requestOrResponse and uriPattern
 * path variables, URL-decodes the pattern, and asks ResourceRNCGenerator for compact RELAX NG
 * text. Subclasses wrap that text in their own representation and treat a null result as 404.
 */
package com.cymelia.docushare.shadow.application.doc;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.PathParameter;
import com.cymelia.docushare.shadow.annotations.PathParameters;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowGenerationCacheableResource;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Variant;
import org.restlet.resource.ResourceException;
import org.restlet.routing.Variable;

@PathParameters(parameters = {
        @PathParameter(name = "uriPattern", type = Variable.TYPE_URI_PATH)
})
public abstract class AbstractShadowResourceSchemaResource extends ShadowGenerationCacheableResource {

    @Inject
    private ResourceRNCGenerator resourceRNCGenerator;

    /**
     * The variants are not used; content negotiation is turned off.
     */
    public AbstractShadowResourceSchemaResource(List<Variant> variants) {
        setNegotiated(false);
    }

    protected String getRNC() throws ResourceException {

        Map<String, Object> params = getRequest().getAttributes();
        String methodName = (String) params.get("method");
        String requestOrResponse = (String) params.get("requestOrResponse");
        String uriPattern = (String) params.get("uriPattern");

        try {
            uriPattern = URLDecoder.decode(uriPattern, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new WebSystemException(e);
        }

        // Any value other than request or response fails with IllegalArgumentException before the
        // generator is called.
        if (requestOrResponse != null && (requestOrResponse.equals("request") || requestOrResponse.equals("response"))) {

            if (uriPattern == null) {
                throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, "resource not specified");
            }

            // The route's literal slash before {uriPattern} is not part of the captured value, so
            // it is put back; a captured shadow/dependencies/{id} becomes
            // /shadow/dependencies/{id}, which the documentation map then splits into base route
            // and suffix.
            uriPattern = "/" + uriPattern;

            String rnc = resourceRNCGenerator.getRnc(Method.valueOf(methodName), requestOrResponse, uriPattern);
            if (rnc == null) {
                // When there is no schema, the query parameter missing=empty (in any case) turns
                // the null into an empty string, so the caller returns empty text instead of 404;
                // any other value, or none, keeps null.
                if (!"empty".equalsIgnoreCase(getQueryParameter("missing"))) {
                    return null;
                }
                rnc = "";
            }
            return rnc;

        } else {
            throw new IllegalArgumentException(String.format("request %s must be request or response", requestOrResponse));
        }
    }
}
