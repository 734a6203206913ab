/*
 * Resources built through SpyglassResourceFactory receive the pathway manager and both path parts
 * per request, and every subclass inherits the fixed TEXT_HTML variant, disabled validation hook,
 * no-cache directive and 401 denials.
 */
package com.cymelia.docushare.spyglass.resources;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.pathway.PathwayManager;
import com.cymelia.docushare.spyglass.page.PageManager;
import com.cymelia.docushare.spyglass.platform.ApplicationName;

import java.util.Collections;
import java.util.List;

import org.restlet.data.CacheDirective;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.ResourceException;

/**
 * ServerResource that serves HTML without content-negotiation.
 * Before handling a request it sets the application name from the page manager.
 */
public class SpyglassResource extends ResourceWithHistory {

	private final String applicationPath;
	private final String routePath;
	private final ApplicationName applicationName;

	@Inject
	public SpyglassResource (ApplicationName applicationName, @Assisted PathwayManager pathwayManager, @Assisted("applicationPath") String applicationPath, @Assisted("routePath") String routePath) {
		super(pathwayManager);
		// Negotiation is off, so the variant list is not matched against the client's preferences.
		setNegotiated(false);
		getVariants().add(new Variant(MediaType.TEXT_HTML));
		this.applicationPath = applicationPath;
		this.routePath = routePath;
		this.applicationName = applicationName;
	}

	@Override
	protected boolean shouldPerformValidatation () {
		return false;
	}

	/**
	 * The application name is pushed into the injected ApplicationName before the superclass
	 * handles the method, so handling code reads the current page's application; a null page
	 * manager or a null name leaves the previous value in place.
	 */
	@Override
	protected Representation doMethod (Method method) throws ResourceException {
		PageManager pageManager = this.getPageManager();
		if (pageManager != null) {
			String thisApplication = pageManager.getApplicationName();
			if (thisApplication != null) {
				applicationName.set(thisApplication);
			}
		}
		return super.doMethod(method);
	}

	@Override
	protected void adminAccessDenial () {
		getResponse().setStatus(
			Status.CLIENT_ERROR_UNAUTHORIZED,
			new RuntimeException("Only admins are allowed access")
		);
	}

	@Override
	protected void userAccessDenial () {
		getResponse().setStatus(
			Status.CLIENT_ERROR_UNAUTHORIZED,
			new RuntimeException("Only logged in users are allowed access")
		);
	}

	/**
	 * Joins the two injected parts: applicationPath "/app" with routePath "/docs" gives
	 * "/app/docs", while a null or empty routePath gives just "/app".
	 */
	protected String getBasePath () {
		return (routePath == null || routePath.isEmpty()) ? applicationPath : applicationPath + routePath;
	}

	/**
	 * Every response carries only no-cache, whatever representation is returned.
	 */
	@Override
	protected List<CacheDirective> getCacheDirectives(Representation out) {
		return Collections.singletonList(CacheDirective.noCache());
	}

}
