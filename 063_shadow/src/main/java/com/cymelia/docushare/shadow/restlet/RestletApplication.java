package com.cymelia.docushare.shadow.restlet;

import org.restlet.Application;
import org.restlet.Component;
import org.restlet.Restlet;
import org.restlet.data.MediaType;
import org.restlet.routing.Router;

/**
 * a restlet Application that somehow fits into the Guice world
 *
 *
 */
public abstract class RestletApplication extends Application {
    private final Component component;

    /**
     * Injectable constructor
     * @param component the Component to be used to construct this Application
     */
    public RestletApplication(Component component) {
        // Each application gets a child of the component context instead of sharing it.
        super(component.getContext().createChildContext());
        this.component = component;
        getMetadataService().addExtension("*/*", MediaType.ALL, false);
    }

    public Component getComponent() {
        return component;
    }

    public Router getInboundRouter() {
        // The cast holds only while createInboundRoot returns a Router.
        return (Router) getInboundRoot();
    }

    @Override
    public Restlet createInboundRoot() {
        return new Router(getContext());
    }

    /**
     * Subclasses set routes here; ShadowRestletApplication also reports to ApplicationRendezvous
     * from it.
     */
    abstract public void prestart() throws Exception;
}
