package com.cymelia.docushare.shadow.application;

import com.cymelia.docushare.shadow.Manager;

import org.restlet.Application;
import org.restlet.Component;
import org.restlet.Context;
import org.restlet.Restlet;
import org.restlet.resource.ServerResource;
import org.restlet.routing.Router;
import org.restlet.routing.TemplateRoute;

/** 
 * Object managing routes, which are essentially trees of Restlet objects.  
 * 
 * Most of this is pass through to the underlying router.  
 */
public interface RouteManager extends Manager {

    /**
     * The Restlet application this manager serves.
     */
    Application getApplication();

    Component getComponent();
    
    /**
     * Root router of the tree.
     */
    Router getRouter();

    /**
     * Target that attach and detach delegate to.
     */
    Router getNext();

    Context getContext();

    /**
     * Path under which this manager is mounted.
     */
    String getRoutePath();

    /**
     * Attach the given server resource class to this RouteManager.
     * Then the RouteManager may transform it how it likes.
     */
    TemplateRoute attach(String uriPattern, Class<? extends ServerResource> targetClass);

    /**
     * Attach the given Restlet
     * Then the RouteManager may transform it how it likes.
     */
    TemplateRoute attach(String uriPattern, Restlet finder);

    /**
     * Removes routes whose target is the given restlet.
     */
    void detach(Restlet restlet);

}
