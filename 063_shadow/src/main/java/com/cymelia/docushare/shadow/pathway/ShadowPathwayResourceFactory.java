/*
 * Assisted-inject factory that builds a ShadowPathwayResource from a manager and two named path
 * strings, whose names must match the resource constructor's @Assisted names.
 */
package com.cymelia.docushare.shadow.pathway;

import com.google.inject.assistedinject.Assisted;

public interface ShadowPathwayResourceFactory {
	ShadowPathwayResource create(
			PathwayManager manager, 
			@Assisted("applicationPath") String applicationPath, 
			@Assisted("routePath") String routePath);
}
