/*
 * Assisted-injection factory: Guice supplies ApplicationName itself, and the names on the two
 * String arguments must match the constructor's @Assisted names to tell them apart.
 */
package com.cymelia.docushare.spyglass.resources;

import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.pathway.PathwayManager;

public interface SpyglassResourceFactory {

	SpyglassResource create(PathwayManager pathwayManager, @Assisted("applicationPath") String applicationPath, @Assisted("routePath") String routePath);

}
