/*
 * Assisted-inject factory for the Finder serving one URI pattern of a pathway.
 */
package com.cymelia.docushare.shadow.pathway;

import com.google.inject.assistedinject.Assisted;

import org.restlet.Context;
import org.restlet.resource.Finder;

public interface PathwayResourceFinderFactory {

	Finder create(
			Context context, 
			PathwayManager pathwayManager,
			@Assisted("applicationPath") String applicationPath,
			@Assisted("routePath") String routePath,
			@Assisted("uriPattern") String uriPattern);
	
}
