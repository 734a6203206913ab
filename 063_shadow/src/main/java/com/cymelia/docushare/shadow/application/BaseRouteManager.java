/*
 * Abstract RouteManager that owns one Restlet Router, created lazily on first use and shared by
 * getRouter, getNext, attach and detach. The router takes the application's context, so the
 * Application passed in must be usable when the router is built. The injected FinderFactory must
 * be present before a resource class is attached. Subclasses supply getRoutePath.
 */
package com.cymelia.docushare.shadow.application;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.restlet.FinderFactory;

import org.restlet.Application;
import org.restlet.Component;
import org.restlet.Context;
import org.restlet.Restlet;
import org.restlet.resource.ServerResource;
import org.restlet.routing.Router;
import org.restlet.routing.TemplateRoute;

/** 
 * Has the responsibility for managing one root of a Tree of Restlet
 * 
 * The current implementation has the simple characteristic of
 * having a root Router, so this means it has the responsibility
 * for getRouter().
 * 
 * Subclasses call super() with their application and component.
 * 
 */
public abstract class BaseRouteManager implements RouteManager {
    @Inject
    private FinderFactory finderFactory;
    /**
     * Built on first access; prestart forces that early so that later callers share one instance.
     */
    private volatile Router inboundRouter;

    private final Application application;
    private final Component component;
    private final String name;

    /**
     * The name is fixed at construction from application.getName(), so renaming the application
     * later does not change it.
     */
    protected BaseRouteManager(Application application, Component component) {
        name = "RouteManager for " + application.getName();
        this.application = application;
        this.component = component;
    }

    protected Router createInboundRouter() {
        Router router = new Router(getContext());

        // Routes match without the query part by default
        router.setDefaultMatchingQuery(false);
        // Best-match mode scores every route and picks the highest score, rather than taking the
        // first route that matches.
        router.setRoutingMode(Router.MODE_BEST_MATCH);
        return router;
    }

    @Override
    public Router getRouter() {
        return getInboundRouter();
    }

    public void start() {

    }

    protected Router getInboundRouter() {
        if (inboundRouter == null) {
            inboundRouter = createInboundRouter();
        }
        return inboundRouter;
    }

    /**
     * Called before start so the router exists before routes are attached or requests arrive.
     */
    public void prestart() {
        getInboundRouter();
    }

    @Override
    public Router getNext() {
        return getInboundRouter();
    }

    @Override
    public Application getApplication() {
        return application;
    }

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    public Context getContext() {
        return getApplication().getContext();
    }

    @Override
    abstract public String getRoutePath();

    @Override
    public TemplateRoute attach(String uriPattern, Class<? extends ServerResource> targetClass) {
        // Wraps the class in a Finder from the injected factory, passing the pattern as well, and
        // attaches that Finder to the shared router.
        return getNext().attach(uriPattern, getFinderFactory().finderFor(targetClass, uriPattern));
    }

    @Override
    public void detach(Restlet restlet) {
        getNext().detach(restlet);
    }

    @Override
    public TemplateRoute attach(String uriPattern, Restlet restlet) {
        return getNext().attach(uriPattern, restlet);
    }

    protected FinderFactory getFinderFactory() {
        return finderFactory;
    }

    @Override
    public String toString() {
        return super.toString() + ";name=" + getName();
    }

    @Override
    public String getName() {
        return name;
    }
}
