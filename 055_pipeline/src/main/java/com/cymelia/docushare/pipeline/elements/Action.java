/*
 * Runs an action element. It reads the method attribute and fills the resource template with
 * pipeline variables. It then calls the matching REST operation through the resource access. The
 * returned Stuple is recorded with the cache status and becomes the pipeline's current Stuple.
 * POST and PUT send the current Stuple's representation, so an earlier step must have set one. An
 * error status is raised as a ResourceException unless throwException is false.
 */
package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineCacheStatus;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.SessionGeneration;
import com.cymelia.docushare.pipeline.resource.PipelineResourceAccess;
import com.cymelia.docushare.pipeline.restlet.BaseJDomRepresentation;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import org.jdom.Element;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;
import org.restlet.routing.Template;
import org.restlet.util.Resolver;

/**
 * Implements action element (used in send element)
 */
@PipelineScoped
public class Action implements PipelineElement {

	private final PipelineResourceAccess resourceAccess;
	private final MutableProvider<Stuple> stupleProvider;
	private final CacheStatus cacheStatus;
	private final SessionGeneration sessionGeneration;

	private static final String SHADOW_PROTOCOL = "shadow:";

	@Inject protected Action(
			PipelineResourceAccess resourceAccess,
			MutableProvider<Stuple> stupleProvider, PipelineCacheStatus cacheStatus, SessionGeneration sessionGeneration
			) {
		this.resourceAccess = resourceAccess;
		this.stupleProvider = stupleProvider;
		this.cacheStatus = cacheStatus;
		this.sessionGeneration = sessionGeneration;
	}

	@Override
	public void handle(Element actionElement, PipelineOps pipeline) throws ResourceException {
		String method = getActionMethod(actionElement);
		String resource = getActionResource(actionElement, pipeline.getVariableResolver());

		// With no resource reference the element does nothing and the current Stuple stays as it
		// was.
		if (resource != null) {
			Stuple stuple = handle(method, resource);
			cacheStatus.addRestCall(Method.valueOf(method), stuple);
			// The response replaces the current Stuple even when its status is an error, so later
			// steps see the error response when no exception is thrown.
			stupleProvider.set(stuple);
			Status status = stuple.status;
			// A null status never throws.
			if (status != null && status.isError() && getThrowException(actionElement)) {
				throw new ResourceException(status, status.getThrowable());
			}
		}
	}

	/**
	 * serialize an XML representation for debugging - empty string if there is no XML document
	 */

	@SuppressWarnings("unused")
	private String serializeXMLRepresentationForDebug(Representation representation) {
		if (representation == null) {
			return "";
		}
		if (representation instanceof BaseJDomRepresentation && ((BaseJDomRepresentation) representation).getDocument() != null) {
			return JDOMUtil.jdomToString(((BaseJDomRepresentation) representation).getDocument());
		}
		return "";
	}

	private Stuple handle(String method, String resource) throws ResourceException {
		Stuple stuple;
		// Method names match case-insensitively; any other value raises IllegalArgumentException
		// before a request is made.
		if (PipelineConstants.POST.equalsIgnoreCase(method)) {
			// Requires a current Stuple; its representation, possibly null, is sent as the request
			// body.
			stuple = resourceAccess.postStuple(resource, stupleProvider.get().representation);
		} else if (PipelineConstants.PUT.equalsIgnoreCase(method)) {
			stuple = resourceAccess.putStuple(resource, stupleProvider.get().representation);
		} else if (PipelineConstants.DELETE.equalsIgnoreCase(method)) {
			stuple = resourceAccess.deleteStuple(resource);
		} else if (PipelineConstants.GET.equalsIgnoreCase(method)) {
			stuple = resourceAccess.getStuple(resource);
		} else if (PipelineConstants.OPTIONS.equalsIgnoreCase(method)) {
			stuple = resourceAccess.optionsStuple(resource);
		} else {
			throw new IllegalArgumentException("Unknown action method: " + method);
		}
		return stuple;
	}

	private String getActionMethod(Element actionElement) {
		return actionElement.getAttributeValue(PipelineConstants.METHOD);
	}

	private String getActionResource(Element actionElement, Resolver<String> variableResolver) {
		String actionResource = null;
		String resource = JDOMUtil.ref(actionElement, PipelineConstants.RESOURCE_ATTRIBUTE_OR_ELEMENT, null);
		if (resource != null) {
			// Template placeholders are resolved through the pipeline's variable resolver.
			Template template = new Template(resource);
			actionResource = template.format(variableResolver);
			// Need to handle shadow: protocol here
			if (actionResource.startsWith(SHADOW_PROTOCOL)) {
				// The prefix is removed, so shadow:/docs/1 becomes /docs/1 and then gets the
				// generation prefix below.
				actionResource = actionResource.substring(SHADOW_PROTOCOL.length());
			}
			// Paths not already under /generation are put under the session's current generation:
			// with ID g7, /docs/1 becomes /generation/g7/docs/1.
			if (!actionResource.startsWith("/generation")) {
				actionResource = "/generation/" + sessionGeneration.getGenerationID() + actionResource;
			}
		}
		return actionResource;
	}

	private boolean getThrowException(Element actionElement) {
		String value = actionElement.getAttributeValue(PipelineConstants.THROW_EXCEPTION);
		// A missing or empty attribute means true. Otherwise parseBoolean gives true only for a
		// case-insensitive "true", so "yes" counts as false.
		return (value == null || value.isEmpty()) ? true : Boolean.parseBoolean(value);
	}
}
