/*
 * Singleton route manager for the Spyglass application, mounted at "/spyglass". Guice supplies the
 * Restlet application and component, a path-annotation processor and a set of resource classes
 * named "/spyglass". start() runs the base start first, then sets DefaultResource as the router's
 * fallback and has the processor attach each resource class by its path annotation. Child route
 * managers are refused.
 */
package com.cymelia.docushare.spyglass;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.application.ApplicationRouteManager;
import com.cymelia.docushare.shadow.application.BaseRouteManager;
import com.cymelia.docushare.shadow.application.ChildRouteManager;
import com.cymelia.docushare.shadow.application.PathAnnotationProcessor;
import com.cymelia.docushare.spyglass.resources.DefaultResource;
import com.cymelia.docushare.spyglass.restlet.SpyglassRestletApplication;
import com.cymelia.docushare.spyglass.restlet.SpyglassRestletComponent;

import java.util.Set;

import org.restlet.resource.ServerResource;

@Singleton
@BaseRoute("/spyglass")
public class SpyglassApplicationManager extends BaseRouteManager implements ApplicationRouteManager {

    private final PathAnnotationProcessor pathAnnotationProcessor;

    private Set<Class<? extends ServerResource>> resourceClasses;

    @Inject
    public SpyglassApplicationManager(SpyglassRestletApplication application, SpyglassRestletComponent component,
            PathAnnotationProcessor pathAnnotationProcessor,
            @Named("/spyglass") Set<Class<? extends ServerResource>> resourceClasses) {
        super(application, component);
        this.pathAnnotationProcessor = pathAnnotationProcessor;
        this.resourceClasses = resourceClasses;

    }

    @Override
    public void start() {
        super.start();
        // Requests that match no attached path fall through to DefaultResource.
        getRouter().attachDefault(getFinderFactory().finderFor(DefaultResource.class));
        // Do the Restlet @Path annotation attachments
        pathAnnotationProcessor.attachServerResources(this, resourceClasses);
    }

    /**
     * Always throws, so no ChildRouteManager can be registered under this manager.
     */
    public void attach(String path, ChildRouteManager cm) {
        throw new UnsupportedOperationException("SpyglassApplicationManager does not support ChildRouteManager");
    }

    public String getApplicationPath() {
        return "/spyglass";
    }

    public String getRoutePath() {
        // The default Spyglass application (itself) does not contribute to
        // route.
        return "";
    }

}
