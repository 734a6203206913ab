/*
 * Restlet Finder that, for each request, has SpyglassResourceFactory build a fresh
 * SpyglassResource for the pathway manager and paths this finder was created with, while its URI
 * pattern is made current on URIPatternProvider.
 */
package com.cymelia.docushare.spyglass.resources;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.pathway.PathwayManager;
import com.cymelia.docushare.shadow.restlet.URIPatternProvider;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.resource.Finder;
import org.restlet.resource.ServerResource;

public class SpyglassResourceFinder extends Finder {

	private final PathwayManager pathwayManager;
	private final SpyglassResourceFactory spyglassResourceFactory;
	private final URIPatternProvider uriPatternProvider;
	private final String applicationPath;
	private final String routePath;
	/**
	 * Pattern handed to URIPatternProvider while the resource is being constructed.
	 */
	private final String uriPattern;

	@Inject
	SpyglassResourceFinder (
		@Assisted PathwayManager pathwayManager,
		@Assisted("applicationPath") String applicationPath,
		@Assisted("routePath") String routePath,
		@Assisted("uriPattern") String uriPattern,
		SpyglassResourceFactory spyglassResourceFactory,
		URIPatternProvider uriPatternProvider
	) {
		this.pathwayManager = pathwayManager;
		this.spyglassResourceFactory = spyglassResourceFactory;
		this.applicationPath = applicationPath;
		this.routePath = routePath;
		this.uriPattern = uriPattern;
		this.uriPatternProvider = uriPatternProvider;
	}

	/**
	 * enter returns the previously active pattern and exit restores it, so this finder's pattern
	 * is current only while create runs and any outer pattern comes back afterwards; request and
	 * response are not used.
	 */
	@Override
	public ServerResource  find (Request request, Response response) {
		final String old = uriPatternProvider.enter(uriPattern);
		ServerResource result = spyglassResourceFactory.create(pathwayManager, applicationPath, routePath);
		uriPatternProvider.exit(old);
		return result;
	}

}
