package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.Nullable;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Options;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

/**
 * Base class for all Restlet HTTP resources.
 */
public abstract class ShadowWadlResource extends ServerResource {

    /**
     * May be null when no pattern was bound; it is passed on to noLeadingSlash and then encoded.
     */
    @Inject
    @Named("com.cymelia.docushare.shadow.restlet.requestUriPattern")
    @Nullable
    private String requestUriPattern;

    /**
     * Default implementation. Returns an empty representation.
     * This method should be overridden if another behavior is desired.
     *
     */
    @Options
    public Representation describe() throws ResourceException {
        // Returning an EmptyRepresentation in order to preserve the
        // existing getAllowedMethods() approach.

        return new EmptyRepresentation();
    }

    /**
     * Check if this object contains an
     * com.cymelia.docushare.shadow.annotations.BaseRoute annotation and return
     * the value.
     *
     * @return the <code>@BaseRoute</code> value associated with this object. If
     *         there is no BaseRoute then "" will be returned.
     */
    protected String getBaseRoute() {
        // Only an annotation on the concrete class counts; without one the route is empty.
        BaseRoute r = getClass().getAnnotation(BaseRoute.class);
        if (r == null) {
            return "";
        } else {
            return r.value();
        }
    }

    /**
     * Returns the location of the RNC validation file for this
     * resource's request schema.
     *
     * Location is /resource/schema/rnc/<method>/request/
     * <base route>/<uripattern>
     *
     */
    protected URI getMethodRequestSchemaURI() {
        try {
            final URI schemaURI =
                    new URI("shadow", null, String.format("/resource/schema/rnc/%s/request/%s/%s", getRequest().getMethod()
                            .toString(), noLeadingSlash(getBaseRoute()), encodedUriPattern(noLeadingSlash(requestUriPattern))),
                            null);
            return schemaURI;
        } catch (final URISyntaxException e) {
            throw new WebSystemException(e);
        }
    }

    /**
     * Returns the location of the RNC validation file for this
     * resource's response schema.
     *
     * Location is /resource/schema/rnc/<method>/response/
     * <base route>/<uripattern>
     *
     */
    protected URI getMethodResponseSchemaURI() {
        try {
            final URI schemaURI =
                    new URI("shadow", String.format("/resource/schema/rnc/%s/response/%s/%s", getRequest().getMethod()
                            .toString(), noLeadingSlash(getBaseRoute()), encodedUriPattern(noLeadingSlash(requestUriPattern))),
                            null);
            return schemaURI;
        } catch (final URISyntaxException e) {
            throw new WebSystemException(e);
        }
    }

    protected URI getSchemaURI(Element e) {
        if (e == null) {
            return null;
        }
        try {
            // Returns null when the element is missing; a malformed src becomes
            // WebSystemException.
            return new URI(e.getAttributeValue("src"));
        } catch (URISyntaxException ex) {
            throw new WebSystemException(ex);
        }
    }

    protected String getSchemaStart(Element e) {
        return e.getAttributeValue("start");
    }

    protected List<URI> getSchemaIncludes(Element e) {
        List<URI> results = new ArrayList<URI>();
        try {
            // Any malformed href aborts the whole list.
            for (Element el : JDOMUtil.selectElements(e, "include")) {
                results.add(new URI(el.getAttributeValue("href")));
            }
            return results;
        } catch (URISyntaxException ex) {
            throw new WebSystemException(ex);
        }
    }
    
    /**
     * Removes a single leading slash only; null and empty pass through.
     */
    protected String noLeadingSlash(final String uri) {

        if (uri == null || uri.isEmpty()) {
            return uri;
        }

        if (uri.startsWith("/")) {
            return uri.substring(1);
        } else {
            return uri;
        }

    }

    protected String encodedUriPattern(final String uriPattern) {
        try {
            // Form encoding, so "/" becomes %2F and a space becomes "+"; the pattern becomes a
            // single path segment.
            if (uriPattern == null) {
                return "";
            }
            return URLEncoder.encode(uriPattern, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new WebSystemException(e);
        }
    }

    protected String getUriPattern() {
        return requestUriPattern;
    }
}
