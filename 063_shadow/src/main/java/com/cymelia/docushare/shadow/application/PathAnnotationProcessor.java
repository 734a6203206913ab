/*
 * Reads routing annotations from resource classes and child route manager classes and attaches
 * them to an application route manager. For each resource class it gathers the Path list and
 * requires a BaseRoute. It then attaches every pattern, records it in the ResourceRegistry, and
 * types template variables from PathParameters. For child route managers it reads the single Path
 * and refuses to attach unless the child's BaseRoute equals the application route manager's.
 */
package com.cymelia.docushare.shadow.application;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.PathParameter;
import com.cymelia.docushare.shadow.annotations.PathParameters;
import com.cymelia.docushare.shadow.annotations.Paths;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.restlet.resource.ServerResource;
import org.restlet.routing.TemplateRoute;
import org.restlet.routing.Variable;

/**
 * For an application, process the 
 * @BaseRoute @Path @Paths @PathParameter and @PathParameters annotations
 */
public class PathAnnotationProcessor {
    
    /**
     * Each attachment is logged at info level under the shadow category.
     */
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

    private final ResourceRegistry resourceRegistry;
    
    @Inject
    PathAnnotationProcessor(ResourceRegistry resourceRegistry) {
        this.resourceRegistry = resourceRegistry;
    }
    
    /** Attach all the server resources to the RouteManager */
    public void attachServerResources(RouteManager applicationRouteManager, Set<Class<? extends ServerResource>> serverResources) {
        // Classes are attached in set iteration order; the first one that throws stops the loop,
        // and the classes before it stay attached.
        for (Class<? extends ServerResource> resourceClass: serverResources) {
            attachServerResource(applicationRouteManager, resourceClass);
        }
    }
    
    /**
     * Attaches one server resource to the application route manager.
     */
    public void attachServerResource(RouteManager applicationRouteManager, Class<? extends ServerResource> resourceClass) {
        // Both annotations are checked before anything is attached, so a class without Path/Paths
        // or BaseRoute throws without adding any of its routes.
        List<Path> pathAnnotations = getPathAnnotations(resourceClass);
        if (pathAnnotations.isEmpty()) {
            throw new IllegalArgumentException(String.format("Neither %s nor %s annotation specified for %s ", 
                    Path.class, Paths.class, resourceClass));
        }
        if (! resourceClass.isAnnotationPresent(BaseRoute.class)) {
            throw new IllegalArgumentException(String.format("Class %s has no %s annotation", resourceClass, BaseRoute.class));
        }
        String baseRoute = resourceClass.getAnnotation(BaseRoute.class).value();
        for (Path path : pathAnnotations) {
            String pattern = path.value();
            if (logger.isInfoEnabled()) {
                logger.info(String.format("Attaching baseRoute=%s pattern=%s resourceClass=%s", baseRoute, pattern, resourceClass));
            }
            // A class with Paths gets one route per entry; for example, two Path values produce
            // two routes and two registry entries under one base route.
            attachServerResource(applicationRouteManager, baseRoute, pattern, resourceClass);
        }
    }
    
    
    private void attachServerResource(RouteManager applicationRouteManager, String baseRoute, String pattern, 
            Class<? extends ServerResource> resourceClass) {
        // Attaching comes first because the returned route's template is needed below to register
        // variable types.
        TemplateRoute route = applicationRouteManager.attach(pattern, resourceClass);
        // With ResourceRegistryImpl bound, a Documentation value that names no resource throws
        // here, after the route has already been attached.
        resourceRegistry.addResourceClass(baseRoute, pattern, resourceClass);
        PathParameters pathParameters = resourceClass.getAnnotation(PathParameters.class);
        if (pathParameters != null) 
            for (PathParameter parameter: pathParameters.parameters()) {
                // Each name maps to a Restlet Variable built from the type constant. Because the
                // variables form a map keyed by name, a name repeated in the array overwrites the
                // earlier entry.
                route.getTemplate().getVariables().put(parameter.name(), new Variable(parameter.type()));
            }
    }
        
    

    /** Attach all the child route managers to the application route manager */
    public void attachChildRouteManagers(ApplicationRouteManager applicationRouteManager, Set<ChildRouteManager> childRootManagers) {
        // The first base-route mismatch throws and ends the loop, and the children attached before
        // it stay attached.
        for (ChildRouteManager childRootManager: childRootManagers) {
            attachChildRouteManager(applicationRouteManager, childRootManager);
        }
    }

    private String getBaseRouteAnnotationValue(Class<?> klass) {
        if (! klass.isAnnotationPresent(BaseRoute.class)) {
            throw new IllegalArgumentException(String.format("Class for %s has no %s annotation", klass, BaseRoute.class));
        } else {
            return klass.getAnnotation(BaseRoute.class).value();
        }
    }

    /**
     * Attaches one ChildRouteManager to the applicationRouteManager.
     */
    private void attachChildRouteManager(ApplicationRouteManager applicationRouteManager, ChildRouteManager childRouteManager) {
        
        // Annotations are read from the concrete runtime class of the instance, not from the
        // ChildRouteManager interface.
        Class<? extends ChildRouteManager> klass = childRouteManager.getClass();
        
        // Get the path of this child route manager from the annotation
        if (! klass.isAnnotationPresent(Path.class)) {
            throw new IllegalArgumentException(String.format("Class for %s has no %s annotation ", 
                    klass, Path.class));
        }
        // Only a single Path is read here; Paths is not consulted for child route managers.
        String path = klass.getAnnotation(Path.class).value();
        
        // Enforce that we can only attach services that have the same @BaseRoute annotation
        // as the application.
        String baseRoute = getBaseRouteAnnotationValue(klass);
        // The application route manager's class goes through the same check, so it too throws if
        // it lacks BaseRoute.
        String applicationRouteManagerBaseRoute = getBaseRouteAnnotationValue(applicationRouteManager.getClass());
        if (! applicationRouteManagerBaseRoute.equals(baseRoute)) {
            throw new IllegalArgumentException(String.format(
                    "ChildRouteManager %s annotation %s value %s does not match ApplicationRouteManager %s applicationPath %s",
                    childRouteManager, BaseRoute.class, baseRoute,
                    applicationRouteManager, applicationRouteManagerBaseRoute));
        }
        
        // Everything checks out so attach the child route manager to the application
        applicationRouteManager.attach(path, childRouteManager);
    }
    
    /** Return {@link Path}s of class or empty list if no annotations are found. */
    private List<Path> getPathAnnotations(Class<?> klass) {
        // Path is checked first, so when a class carries both annotations, Paths is ignored.
        if (klass.isAnnotationPresent(Path.class)) {
            return Collections.singletonList(klass.getAnnotation(Path.class));
        } else if (klass.isAnnotationPresent(Paths.class)) {
            return Arrays.asList(klass.getAnnotation(Paths.class).paths());
        } else {
            return Collections.emptyList();
        }
    }

    
}
