/*
 * Shadow-service client that sends requests to the ShadowRestletApplication, caches through
 * ShadowCache, and is scoped to one shadow session.
 */
package com.cymelia.docushare.shadow.resource.localclient;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowCache;
import com.cymelia.docushare.shadow.restlet.ShadowRestletApplication;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

@ShadowSessionScoped
public class ShadowAccessImpl extends BaseRestletAccess implements ShadowAccess {
	private final static String PROTOCOL = "shadow:";
	
	@Inject
	public ShadowAccessImpl(
			ShadowRestletApplication restletApplication,
			ShadowCache cache,
			@Named("ShadowSessionScoped") Provider<CacheStatus> javaxCacheStatusProvider) {
		super(restletApplication, cache, javaxCacheStatusProvider);
	}

	@Override
	protected String removeResourceProtocol(String resource) {
		if (resource.startsWith(PROTOCOL)) {
			return resource.substring(PROTOCOL.length());
		} else {
			return resource;
		}
	}
	
	@Override
	protected boolean shouldClearAllCaches() {
		return true;
	}

}
