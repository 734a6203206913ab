/*
 * Mounts the /objects routes under /shadow, with no filter and the inbound router of its base
 * class. Its resource classes come from the set bound under the name "/shadow/objects" and are
 * attached when start runs.
 */
package com.cymelia.docushare.shadow.objects;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.BaseRouteManager;
import com.cymelia.docushare.shadow.application.ChildRouteManager;
import com.cymelia.docushare.shadow.application.PathAnnotationProcessor;
import com.cymelia.docushare.shadow.restlet.ShadowRestletApplication;
import com.cymelia.docushare.shadow.restlet.ShadowRestletComponent;

import java.util.Set;

import org.restlet.resource.ServerResource;

@Singleton
@BaseRoute("/shadow")
@Path("/objects")
public class ShadowObjectsManager extends BaseRouteManager implements ChildRouteManager {

    private final PathAnnotationProcessor pathAnnotationProcessor;
    private final Set<Class<? extends ServerResource>> resourceClasses;

    @Inject
    public ShadowObjectsManager(ShadowRestletApplication application, ShadowRestletComponent component,
            PathAnnotationProcessor pathAnnotationProcessor, @Named("/shadow/objects") Set<Class<? extends ServerResource>> resourceClasses) {
        super(application, component);
        this.pathAnnotationProcessor = pathAnnotationProcessor;
        this.resourceClasses = resourceClasses;
    }

    @Override
    public void start() {
        // The base class start runs before the resources are attached, the same order the /object
        // manager keeps.
        super.start();
        pathAnnotationProcessor.attachServerResources(this, resourceClasses);
    }

    @Override
    public String getRoutePath() {
        // The pathway controller prefers the longest matching route path, so "/objects" wins over
        // "/object" for a pattern like "/objects/{id}".
        return "/objects";
    }
}
