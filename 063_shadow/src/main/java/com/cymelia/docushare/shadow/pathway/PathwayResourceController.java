/*
 * Contract for a controller that holds pathway managers of one kind, looks one up by base path,
 * can be started, and acts as a ConfigReset.
 */
package com.cymelia.docushare.shadow.pathway;

import com.cymelia.docushare.shadow.application.config.ConfigReset;

import java.util.Collection;

public interface PathwayResourceController<T extends PathwayManager> extends ConfigReset {
	Collection<T> getPathwayManagers();
	T getPathwayManager(String basePath);
	void start();
}
