/*
 * Issues GET, POST, PUT, DELETE and OPTIONS requests internally to a Restlet Application and
 * packages each final response as a Stuple of entity, status, Cache-Control header and parsed max
 * age. GET goes through this instance's cache first. Writes always reach the application and then
 * clear either this cache or every injected cache, as the subclass chooses. handle follows
 * redirects up to 100 times, copies client cookies into each inner request, and merges cookies,
 * attributes and dimensions back into the outer response. It then restores the saved current
 * Response, Context and Application.
 */
package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.restlet.CacheControlHeaderParser;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;

import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.restlet.Application;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

public abstract class BaseResourceAccessImpl implements ResourceAccess {

    private final Application application;

    private final ResourceCache cache;

    private final Provider<CacheStatus> cacheStatusProvider;

    @Inject
    private CacheControlHeaderParser cacheControlHeaderParser;

    /**
     * Holds every ResourceCache bound in the injector as a set; they are cleared together after
     * writes when shouldClearAllCaches returns true.
     */
    @Inject
    private Set<ResourceCache> allCaches;

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

    public BaseResourceAccessImpl(Application application,
        ResourceCache cache,
        Provider<CacheStatus> cacheStatusProvider
    ) {
        super();
        this.application = application;
        this.cache = cache;
        this.cacheStatusProvider = cacheStatusProvider;
    }

    public CacheStatus getCacheStatus() {
        return cacheStatusProvider.get();
    }

    /**
     * The cache is consulted with the protocol already stripped, so prefixed and bare forms of a
     * resource share one entry.
     */
    public Stuple getStuple(String resource) throws ResourceException {
        resource = removeResourceProtocol(resource);
        Stuple stuple = cache.get(resource);
        Representation representation = null;
        if (stuple != null) {
            representation = stuple.representation;
        }
        // A cached entity is reused only if it is not an InputRepresentation, because that type
        // wraps a stream. A miss, a reclaimed soft reference or a stream entity forces a fresh
        // GET, whose result overwrites the cache entry.
        if ((representation != null) && !(representation instanceof InputRepresentation)) {
            getCacheStatus().addRestCall(Method.GET, stuple);
        } else {
            // handle records this call in the cache status itself, so only the cache-hit branch
            // adds it above.
            stuple = handle(Method.GET, resource);
            cache.put(resource, stuple);
        }
        return stuple;
    }

    public Stuple postStuple(String resource, Document entityDocument) throws ResourceException {
        return handle(Method.POST, resource, entityDocument);
    }

    public Stuple postStuple(String resource, Representation entity) throws ResourceException {
        return handle(Method.POST, resource, entity);
    }

    public Stuple putStuple(String resource, Document entityDocument) throws ResourceException {
        return handle(Method.PUT, resource, entityDocument);
    }

    public Stuple putStuple(String resource, Representation entity) throws ResourceException {
        return handle(Method.PUT, resource, entity);
    }

    public Stuple deleteStuple(String resource) throws ResourceException {
        return handle(Method.DELETE, resource);
    }

    public Stuple optionsStuple(String resource) throws ResourceException {
        return handle(Method.OPTIONS, resource);
    }

    private void clearCaches() {
        for (ResourceCache cache : allCaches) {
            cache.clear();
        }
    }

    /**
     * Wraps the JDOM document as an application/xml entity. GET, DELETE and OPTIONS are refused
     * because they carry no entity, and a null resource is refused outright.
     */
    public Stuple handle(final Method method, String resource, final Document entityDocument)
        throws ResourceException {
            if (resource == null) {
                throw new IllegalArgumentException("resource");
            }
            if (
                (method == Method.GET) ||
                (method == Method.DELETE) ||
                (method == Method.OPTIONS)
            ) {
                throw new IllegalArgumentException("entity not allowed for method " + method);
            }
            return handle(method, resource, new JDomRepresentation(MediaType.APPLICATION_XML, entityDocument));
    }

    /**
     * Applies the converse check: only GET, DELETE and OPTIONS may be sent without an entity, and
     * any other method throws before a request is made.
     */
    public Stuple handle(Method method, String resource) throws ResourceException {
        if (method == Method.GET) {
            // no entity needed
        } else if (method == Method.DELETE) {
            // no entity needed
        } else if (method == Method.OPTIONS) {
            // no entity needed
        } else {
            throw new IllegalArgumentException("entity required for method " + method);
        }
        return handle(method, resource, (Representation) null);
    }

    protected abstract String removeResourceProtocol(String resource);

    protected abstract boolean shouldClearAllCaches();

    public Stuple handle(Method method, String resource, Representation entity) throws ResourceException {
        resource = removeResourceProtocol(resource);
        Response response = null;
        Representation representation = null;
        Request oldRequest = null;
        Response oldResponse = null;
        Context oldContext = null;
        Application oldApplication = null;
        // Caps redirect following: each redirect decrements the count and a final response sets it
        // to 0. Leaving the loop with gotResponse still false therefore means 100 redirects in a
        // row.
        int redirectCountRemaining = 100;
        boolean gotResponse = false;

        long startTime = System.currentTimeMillis();
        while (redirectCountRemaining > 0) {
            try {
                // remember current attributes
                oldResponse = Response.getCurrent();
                oldContext = Context.getCurrent();
                oldApplication = Application.getCurrent();
                oldRequest = Request.getCurrent();

                // initialize response and process the request
                Request request = new Request(method, resource, entity);

                // client cookies
                if ((oldRequest != null) && (request.getCookies() != null)) {
                    request.getCookies().addAll(oldRequest.getCookies());
                }

                // OPTIONS on an empty resource targets the current request's resource
                if (
                    method == Method.OPTIONS &&
                    resource.isEmpty()
                ) {
                    // The reference is cloned so that changes to the inner request's reference do
                    // not alter the outer request.
                    request.setResourceRef(Request.getCurrent().getResourceRef().clone());
                }

                response = new Response(request);
                application.handle(request, response);
                if (response.getStatus().isRedirection()) {
                    // The Location header becomes the next target, and the loop reissues the same
                    // method and entity to it.
                    resource = response.getLocationRef().toString();
                    redirectCountRemaining -= 1;
                } else {
                    redirectCountRemaining = 0;
                    gotResponse = true;
                    representation = response.getEntity();
                    getCacheStatus().addRestCall(method, response, representation);
                }
                // Runs on every pass, so cookies and attributes from intermediate redirects also
                // reach the outer response. Dimensions are copied when the outer set is null and
                // merged otherwise.
                if (oldResponse != null) {
                    // propagate new responses headers
                    oldResponse.getCookieSettings().addAll(response.getCookieSettings());
                    oldResponse.getAttributes().putAll(response.getAttributes());
                    if (oldResponse.getDimensions() == null) {
                        oldResponse.setDimensions(response.getDimensions());
                    } else {
                        oldResponse.getDimensions().addAll(response.getDimensions());
                    }
                }
            } finally {
                // Failed responses are logged with the time elapsed since the first attempt,
                // including any redirects.
                if (response.getStatus().isError()) {
                    long time = System.currentTimeMillis() - startTime;
                    logger.error(String.format("BaseResourceAccessImpl %s %s %dms", method.toString(), resource, time));
                }
                try {
                    // Runs even when the request failed or threw, so any attempted write
                    // invalidates cached GET results.
                    if ((method == Method.POST) || (method == Method.PUT) || (method == Method.DELETE)) {
                        if (shouldClearAllCaches()) {
                            logger.debug("Clearing all caches after " + resource);
                            clearCaches();
                        } else {
                            logger.debug("Clearing a single cache after " + resource);
                            cache.clear();
                        }
                    }
                } finally {
                    // Saved values are restored only when non-null, so a thread that had no
                    // current Response before the call is not reset afterwards.
                    if (oldResponse != null) {
                        Response.setCurrent(oldResponse);
                    }
                    if (oldContext != null) {
                        Context.setCurrent(oldContext);
                    }
                    if (oldApplication != null) {
                        Application.setCurrent(oldApplication);
                    }
                }
            }
        }

        if (!gotResponse) {
            throw new ResourceException(Status.SERVER_ERROR_INTERNAL, "Redirection loop: " + resource);
        }

        // Reads Cache-Control from the final response and stores the parser's max age with the
        // entity and status in the returned Stuple.
        String cacheControlHeader = cacheControlHeaderParser.getCacheControl(response);
        return new Stuple(
            representation,
            response.getStatus(),
            cacheControlHeader,
            cacheControlHeaderParser.parseCacheControlMaxAge(cacheControlHeader));
    }
}
