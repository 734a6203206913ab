/*
 * Restlet application kept as a single instance, whose router is filled once at construction. Each
 * XCMResource implementation found through ServiceLoader is attached to the router under the
 * pattern in its Path annotation. No routes are declared by hand.
 */
package com.cymelia.docushare.xcmapi;

import com.cymelia.docushare.shadow.annotations.Path;

import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;

import org.restlet.Application;
import org.restlet.Restlet;
import org.restlet.routing.Router;

public class XcmApplication extends Application {

    private Router route;
    private static XcmApplication xcmApplication = null;
    /**
     * The router must exist before loadResources runs, because attach adds routes to it. A
     * discovered resource without Path makes construction throw IllegalArgumentException.
     */
    private XcmApplication() {
        super();
        this.route = new Router(getContext());
        this.loadResources(XCMResource.class);
    }

    /**
     * Created on the first call and then reused, so the resources are discovered only once.
     */
    public static XcmApplication getInstance() {
    		if(xcmApplication == null) {
    			xcmApplication = new XcmApplication();
    		}
        return xcmApplication;
    }
    
    /*
     * Routes are not declared here: resource classes are found as java services
     * and attached to the router by their Path annotation.
     */
    
    public Restlet createInboundRoot() {
        return this.route;
    }
    
    private void loadResources(Class<? extends XCMResource> resourceClass) {
        // ServiceLoader creates each provider instance, but only its class is attached, so the
        // router creates its own resource objects.
        for (XCMResource resource : ServiceLoader.load(resourceClass)) {
            this.attach(resource.getClass());
        }
    }
    
    private void attach(Class<? extends XCMResource> resourceClass) {
        List<Path> paths = getPathAnnotations(resourceClass);
        if (paths.isEmpty()) {
            throw new IllegalArgumentException(String.format(
                    "No %s annotation specified for %s ",
                    Path.class, resourceClass));
        }
        for (Path path : paths) {
            String pattern = path.value();
            // Patterns without a leading slash get one added, so "docs" is attached as "/docs".
            if (!pattern.startsWith("/")) {
                pattern = "/" + pattern;
            }
            this.route.attach(pattern, resourceClass);
        }
    }
    
    /**
     * Returns at most one annotation, the one declared on the class itself, or an empty list.
     */
    private List<Path> getPathAnnotations(Class<?> klass) {
        if (klass.isAnnotationPresent(Path.class))
            return Collections.singletonList(klass.getAnnotation(Path.class));
        return Collections.emptyList();
    }
    
}
