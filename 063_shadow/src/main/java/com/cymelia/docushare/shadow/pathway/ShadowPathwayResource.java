/*
 * Server resource for one shadow pathway route that knows its base path and turns a
 * representation's expiration date into a Cache-Control max-age, inheriting the rest of its
 * behaviour from AbstractPathwayResource.
 */
package com.cymelia.docushare.shadow.pathway;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.CacheDirective;
import org.restlet.representation.Representation;

/**
 * Shadow Pathway Resource.
 * 
 */
public class ShadowPathwayResource extends AbstractPathwayResource {

	private final String applicationPath;
	private final String routePath;

	@Inject
	public ShadowPathwayResource(@Assisted PathwayManager manager, 
			@Assisted("applicationPath") String applicationPath, 
			@Assisted("routePath") String routePath) {
		super(manager);
		this.applicationPath = applicationPath;
		this.routePath = routePath;
	}

	/**
	 * A null or empty route path yields the application path alone; otherwise the two are joined
	 * without a separator, e.g. "/shadow" and "/docs" give "/shadow/docs".
	 */
	protected String getBasePath() {
		if (routePath == null || routePath.isEmpty())
			return applicationPath;
		return applicationPath + routePath;
	}
	
	@Override
	protected List<CacheDirective> getCacheDirectives(Representation out) {
		if (out.getExpirationDate() == null) {
			return null;
		}
		List<CacheDirective> directives = new ArrayList<CacheDirective>();
		// Whole seconds remaining, truncated: an expiry 1,500 ms away gives max-age 1, and one
		// already past gives a negative value.
		int maxAge = (int)((out.getExpirationDate().getTime() - System.currentTimeMillis()) / 1000);
		directives.add(CacheDirective.maxAge(maxAge));
		return directives;
	}			
}
