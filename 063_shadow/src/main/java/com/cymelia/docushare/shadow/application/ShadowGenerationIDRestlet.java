package com.cymelia.docushare.shadow.application;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.error.GenerationIDInvalid;
import com.cymelia.docushare.shadow.session.ShadowSessionGeneration;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.CacheDirective;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;

/**
 * Restlet that checks the generation id of the request against the session's
 * generation id, failing with "gone" when they do not match.
 * It consumes the generation id and resource attributes and forwards the request
 * to the named resource of the application.
 */
public class ShadowGenerationIDRestlet extends Restlet {

	private static final String GENERATION = "generation";
	private static final String RESOURCE = "resource";
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

	private final Provider<ShadowSessionGeneration> shadowSessionGenerationProvider;

	@Inject
	public ShadowGenerationIDRestlet(
			final Provider<ShadowSessionGeneration> shadowSessionGenerationProvider) {
		super();
		this.shadowSessionGenerationProvider = shadowSessionGenerationProvider;
	}

	private Reference getTargetRef(final Request request, final Response response)
			throws ResourceException {
		final Map<String, Object> params = request.getAttributes();
		// A missing generation attribute leaves this null and the equals call below throws.
		final String requestGenerationID = (String) params.get(GENERATION);
		final String resource = (String) params.get(RESOURCE);
		// Both attributes are removed so the forwarded request does not carry them into the target
		// resource.
		params.remove(GENERATION);
		params.remove(RESOURCE);

		final ShadowSessionGeneration shadowSessionGeneration = shadowSessionGenerationProvider.get();
		final String generationID = shadowSessionGeneration.getGenerationID();
		// The wildcard "*" always matches, so a client can skip the generation check.
		if (!requestGenerationID.equals(generationID)
				&& !requestGenerationID.equals("*")) {
			if (logger.isDebugEnabled()){
				logger.debug(String.format("generation %s is out of date; current version is %s",requestGenerationID, generationID));
			}
			// A stale generation ends the request with 410 Gone before anything is forwarded.
			throw new ResourceException(Status.CLIENT_ERROR_GONE,
					new GenerationIDInvalid());
		} else {
			// The matched id is recorded on the session generation only when the check passes.
			shadowSessionGeneration.setGenerationIDMatch(generationID);
		}

		// Example: resource "site-navigation/menu" becomes "/site-navigation/menu", resolved from
		// the application root.
		return new Reference("/" + resource);

	}

	@Override
	public void handle(Request req, Response res) {
		Reference ref = this.getTargetRef(req, res);
		Reference orig = req.getResourceRef();
		req.setResourceRef(ref);
		// The request is sent again through the whole application, now with the rewritten
		// reference.
		this.getApplication().handle(req, res);

		// reassign the entity of the response
		res.setEntity(res.getEntity());

		// The original reference is put back so callers further out see the URL the client sent.
		req.setResourceRef(orig);

		// reassign the cache control fields
		List<CacheDirective> list = res.getCacheDirectives();
		res.setCacheDirectives(list);

	}

}
