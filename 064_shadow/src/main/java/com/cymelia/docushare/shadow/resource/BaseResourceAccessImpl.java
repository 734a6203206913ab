/*
 * Issues internal REST calls against the injected Restlet Application and wraps each result in a
 * Stuple holding the representation, the status and the parsed cache-control data. GET goes
 * through getStuple, which serves from this instance's ResourceCache unless the entry is missing
 * or holds an InputRepresentation. Every call ends in handle(Method, String, Representation),
 * which follows redirects, carries cookies and response data back to the outer call, records the
 * call in CacheStatus, and clears caches after POST, PUT and DELETE. Subclasses decide how the
 * protocol is stripped from a resource string and whether one cache or all caches are cleared.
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
import org.restlet.data.CacheDirective;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

public abstract class BaseResourceAccessImpl implements ResourceAccess
{
	private final Application application;
	private final ResourceCache cache;
	/**
	 * Not kept as a field value; getCacheStatus asks the provider on every use, so each call gets
	 * the CacheStatus the provider yields at that moment.
	 */
	private final Provider<CacheStatus> cacheStatusProvider;
	@Inject
	private CacheControlHeaderParser cacheControlHeaderParser;
	@Inject
	private Set<ResourceCache> allCaches;

	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

	/**
	 * Intended to be subclassed, with a subclass-specific
	 * {@link ResourceCache}
	 */
	public BaseResourceAccessImpl(Application application, ResourceCache cache, Provider<CacheStatus> cacheStatusProvider)
	{
		this.application = application;
		this.cache = cache;
		this.cacheStatusProvider = cacheStatusProvider;
	}

	public CacheStatus getCacheStatus()
	{
		return cacheStatusProvider.get();
	}

	@Override
	public Stuple getStuple(String resource) throws ResourceException
	{
		// The cache is keyed by the stripped form of the resource.
		resource = removeResourceProtocol(resource);
		Stuple stuple = cache.get(resource);
		Representation representation = (stuple != null) ? stuple.representation : null;
		if (representation == null || representation instanceof InputRepresentation)
		{
			// a cached InputRepresentation cannot be reused, so fetch it again.
			stuple = handle(Method.GET, resource);
			// The fresh result is cached even if its status is an error; a null entity also gets
			// cached, but the next getStuple will fetch it again.
			cache.put(resource, stuple);
		}
		else
		{
			// A cache hit is still recorded as a GET; on a miss the call is recorded inside handle
			// instead.
			getCacheStatus().addRestCall(Method.GET, stuple);
		}
		return stuple;
	}

	public Stuple postStuple(String resource, Document entityDocument)
			throws ResourceException
	{
		return handle(Method.POST, resource, entityDocument);
	}

	public Stuple postStuple(String resource, Representation entity) throws ResourceException
	{
		return handle(Method.POST, resource, entity);
	}

	public Stuple putStuple(String resource, Document entityDocument)
			throws ResourceException
	{
		return handle(Method.PUT, resource, entityDocument);
	}

	public Stuple putStuple(String resource, Representation entity) throws ResourceException
	{
		return handle(Method.PUT, resource, entity);
	}

	public Stuple deleteStuple(String resource) throws ResourceException
	{
		return handle(Method.DELETE, resource);
	}

	public Stuple optionsStuple(String resource) throws ResourceException
	{
		return handle(Method.OPTIONS, resource);
	}

	private void clearCaches() {
		for (ResourceCache cache : allCaches) {
			cache.clear();
		}
	}

	public Stuple handle(Method method, String resource, Document entityDocument)
			throws ResourceException
	{
		// Only the methods that carry a body are accepted here; the Document is sent as
		// application/xml.
		if (resource == null) throw new IllegalArgumentException("resource");
		if (method == Method.GET || method == Method.DELETE || method == Method.OPTIONS) {
			throw new IllegalArgumentException("entity not allowed for method " + method);
		}
		return handle(method, resource,
				new JDomRepresentation(MediaType.APPLICATION_XML, entityDocument));
	}

	public Stuple handle(Method method, String resource) throws ResourceException
	{
		// Only GET, DELETE and OPTIONS may be sent without a body; the cast picks the
		// Representation overload instead of the Document one.
		if (method != Method.GET && method != Method.DELETE && method != Method.OPTIONS) {
			throw new IllegalArgumentException("entity required for method " + method);
		}
		return handle(method, resource, (Representation) null);
	}

	protected abstract String removeResourceProtocol(String resource);
	protected abstract boolean shouldClearAllCaches();

	public Stuple handle(Method method, String resource, Representation entity) throws ResourceException
	{
		resource = removeResourceProtocol(resource);
		Response response = null;
		Representation representation = null;
		Request oldRequest = null;
		Response oldResponse = null;
		Context oldContext = null;
		Application oldApplication = null;
		// Each redirect takes one off; after 100 redirects in a row the loop ends with gotResponse
		// still false and a ResourceException is thrown.
		int redirectCountRemaining = 100;
		boolean gotResponse = false;
		// Taken once, so the logged time covers every redirect hop.
		long startTime = System.currentTimeMillis();

		// In the case where we have a redirection then the result will need to
		// be captured from within the loop, thus the variable, response, which
		// is being defined outside the loop block and then continuously
		// overwritten until we reach our goal.
		while (redirectCountRemaining > 0)
		{
			try
			{
				// Remember the current restlet state so it can be restored
				// afterwards.
				oldResponse = Response.getCurrent();
				oldContext = Context.getCurrent();
				oldApplication = Application.getCurrent();
				oldRequest = Request.getCurrent();

				// Carry the current request's cookies over to the new request.
				Request request = new Request(method, resource, entity);
				if (oldRequest != null && request.getCookies() != null)
				{
					request.getCookies().addAll(oldRequest.getCookies());
				}
				// OPTIONS * requests need a fix where Resoucerref of this
				// request is set as current resourceref.
				if(method == Method.OPTIONS && resource.isEmpty()){
					request.setResourceRef(Request.getCurrent().getResourceRef().clone());
				}
				response = new Response(request);
				// The application runs on this thread and may change the current Response, Context
				// and Application, which is why they are saved first and restored in the finally
				// block.
				application.handle(request, response);

				// A redirect?
				if (response.getStatus().isRedirection())
				{
					// The follow-up request keeps the same method and entity and goes to the
					// Location target.
					resource = response.getLocationRef().toString();
					--redirectCountRemaining;
				}
				else
				{
					redirectCountRemaining = 0;
					gotResponse = true;
					representation = response.getEntity();
					// Only the final response that is not a redirect is recorded in CacheStatus.
					getCacheStatus().addRestCall(method, response, representation);
				}
				if (oldResponse != null)
				{
					// Runs for redirect hops too, so cookies, attributes and dimensions from every
					// hop reach the outer response.
					oldResponse.getCookieSettings().addAll(response.getCookieSettings());
					oldResponse.getAttributes().putAll(response.getAttributes());
					if (oldResponse.getDimensions() == null)
					{
						oldResponse.setDimensions(response.getDimensions());
					}
					else
					{
						oldResponse.getDimensions().addAll(response.getDimensions());
					}
				}
			}
			finally
			{
				// The logged resource is the one current at this hop, which after a redirect is
				// the Location target.
				if (response.getStatus().isError()) {
					long time = System.currentTimeMillis() - startTime;
					logger.error(String.format("BaseResourceAccessImpl %s %s %dms", method.toString(), resource, time));
				}
				try {
					// Modifying requests invalidate cached results
					if (method == Method.POST || method == Method.PUT || method == Method.DELETE) {
						if (shouldClearAllCaches()) {
							logger.debug("Clearing all caches after " + resource);
							clearCaches();
						} else {
							logger.debug("Clearing a single cache after " + resource);
							cache.clear();
						}
					}
				} finally {
					// Restores the state saved before this hop; a saved value that was null is
					// left unchanged.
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
		// The resource in the message is the last Location followed.
		if (!gotResponse)
		{
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL,
					"Redirection loop: " + resource);
		}
		// The Stuple takes its cache-control directive and max-age from the final response.
		CacheDirective cacheControl = cacheControlHeaderParser.getCacheControl(response);
		return new Stuple(representation, response.getStatus(), cacheControl,
				cacheControlHeaderParser.parseCacheControlMaxAge(cacheControl));
	}
}
