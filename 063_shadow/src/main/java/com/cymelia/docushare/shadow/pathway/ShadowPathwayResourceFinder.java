/*
 * Restlet Finder for one URI pattern of a pathway that builds a new ShadowPathwayResource for each
 * request through the assisted factory. While the resource is constructed, the finder's URI
 * pattern is entered into URIPatternProvider, and the value returned by enter is passed back to
 * exit afterwards, so construction sees the pattern of the route that matched.
 */
package com.cymelia.docushare.shadow.pathway;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.restlet.URIPatternProvider;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.resource.Finder;
import org.restlet.resource.ServerResource;

/**
 * Finder that creates a ShadowPathwayResource for a pathway.
 * 
 */
public class ShadowPathwayResourceFinder extends Finder {

	private final PathwayManager pathwayManager;
	private final ShadowPathwayResourceFactory shadowPathwayResourceFactory;
	private final URIPatternProvider uriPatternProvider;
	private final String applicationPath;
	private final String routePath;
	private final String uriPattern;

	@Inject
	public ShadowPathwayResourceFinder(
			ShadowPathwayResourceFactory shadowPathwayResourceFactory, 
			URIPatternProvider uriPatternProvider,
			@Assisted Context context, 
			@Assisted PathwayManager pathwayManager, 
			@Assisted("applicationPath") String applicationPath, 
			@Assisted("routePath") String routePath,
			@Assisted("uriPattern") String uriPattern) {
		super(context);
		this.shadowPathwayResourceFactory = shadowPathwayResourceFactory;
		this.pathwayManager = pathwayManager;
		this.applicationPath = applicationPath;
		this.routePath = routePath;
		this.uriPattern = uriPattern;
		this.uriPatternProvider = uriPatternProvider;
	}
	
	/**
	 * targetClass is not consulted; every creation path delegates to the same factory and yields
	 * the same resource type.
	 */
	public ServerResource create(Class<? extends ServerResource> targetClass, Request request, Response response) {
		return create(request, response);
	}

	public ServerResource create(Request request, Response response) {
		// Request and response are not passed on; the resource receives only the manager and the
		// two path strings.
		return shadowPathwayResourceFactory.create(pathwayManager, applicationPath, routePath);
	}
	
	public ServerResource find(Request request, Response response) {
		// The pattern is entered before create so the resource's construction sees it, and exit
		// runs only once the resource exists.
		String old = uriPatternProvider.enter(uriPattern);
		ServerResource result = create(request, response);
		uriPatternProvider.exit(old);
		return result;
	}

	@Override
	public Class<? extends ServerResource> getTargetClass() {
		return ShadowPathwayResource.class;
	}

}
