/*
 * Holds one caching switch, on by default; as a Guice singleton, every DebugTransforms injected
 * from one injector shares this flag.
 */
package com.cymelia.docushare.pipeline.transforms;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class DebugTransformsImpl implements DebugTransforms {
	private boolean enableCaching = true;

	@Inject
	DebugTransformsImpl() {
	}

	@Override
	public boolean getCacheEnabled() {
		return enableCaching;
	}

	@Override
	public void setCacheEnabled(boolean caching) {
		enableCaching = caching;
	}

}
