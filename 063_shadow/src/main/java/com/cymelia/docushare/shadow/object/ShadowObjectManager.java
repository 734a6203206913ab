/*
 * Mounts the /object routes under /shadow and puts a user filter in front of some of them. When
 * started, it attaches the resource classes bound under the name "/shadow/object" through the path
 * annotation processor. Its inbound router sends requests whose remaining path starts with /user
 * through a filter made by the user filter factory. Every other request falls to the shared next
 * router that getNext exposes.
 */
package com.cymelia.docushare.shadow.object;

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
import com.cymelia.docushare.shadow.restlet.UserFilterFactory;

import java.util.Set;

import org.restlet.Restlet;
import org.restlet.resource.ServerResource;
import org.restlet.routing.Router;

@Singleton
@BaseRoute("/shadow")
@Path("/object")
public class ShadowObjectManager extends BaseRouteManager implements ChildRouteManager {

    /**
     * Built once in the constructor, so the inbound router's default route and getNext hand out
     * this same router instance.
     */
    private final Router nextRouter;
    private final PathAnnotationProcessor pathAnnotationProcessor;
    private final Set<Class<? extends ServerResource>> resourceClasses;
    private final UserFilterFactory userFilterFactory;

    @Inject
    public ShadowObjectManager(ShadowRestletApplication application, ShadowRestletComponent component,
            PathAnnotationProcessor pathAnnotationProcessor, @Named("/shadow/object") Set<Class<? extends ServerResource>> resourceClasses,
            UserFilterFactory userFilterFactory) {
        super(application, component);
        this.nextRouter = new Router(getContext().createChildContext());

        this.pathAnnotationProcessor = pathAnnotationProcessor;
        this.resourceClasses = resourceClasses;
        this.userFilterFactory = userFilterFactory;
    }

    @Override
    public void start() {
        super.start();
        // The base class start runs before the annotation processor attaches the named resource
        // classes to this manager.
        pathAnnotationProcessor.attachServerResources(this, resourceClasses);
    }

    @Override
    public String getRoutePath() {
        // This is the prefix the pathway controller tests URI patterns against when it picks a
        // child route manager.
        return "/object";
    }

    @Override
    public Router getNext() {
        return nextRouter;
    }

    @Override
    protected Router createInboundRouter() {
        Restlet filter = userFilterFactory.create("/object/", getContext().createChildContext());
        Router filterNormalRouter = new Router(getContext().createChildContext());
        filterNormalRouter.setDefaultMatchingMode(1);
        // Both the slash-terminated and the bare form are attached, so /user and /user/... each
        // reach the filter; anything else goes to the default nextRouter.
        filterNormalRouter.attach("/user/", filter);
        filterNormalRouter.attach("/user", filter);
        filterNormalRouter.attachDefault(nextRouter);

        return filterNormalRouter;
    }

}
