/*
 * Singleton Restlet application whose prestart names it, installs the shadow status service,
 * prepares and attaches the application manager's router, starts the manager and the pathway
 * controller, and finally reports to the rendezvous. The manager and the rendezvous come through
 * providers, so they are fetched only when prestart runs.
 */
package com.cymelia.docushare.shadow.restlet;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.application.ShadowApplicationManager;
import com.cymelia.docushare.shadow.pathway.PathwayResourceController;
import com.cymelia.docushare.shadow.pathway.ShadowPathwayManager;

import org.restlet.service.StatusService;

/**
 * a restlet Application that somehow fits into the Guice world
 *
 *
 */
@Singleton
public class ShadowRestletApplication extends RestletApplication {

    private final Provider<ShadowApplicationManager> shadowApplicationManagerProvider;
    private final StatusService statusService;
    private final PathwayResourceController<ShadowPathwayManager> pathwayResourceController;
    private final Provider<ApplicationRendezvous> applicationRendezvousProvider;

    
    /**
     * Injectable constructor
     * @param component the Component to be used to construct this Application
     */
    @Inject
    public ShadowRestletApplication(ShadowRestletComponent component,
                                    ShadowStatusService statusService,
                                    Provider<ShadowApplicationManager> shadowApplicationManagerProvider,
                                    PathwayResourceController<ShadowPathwayManager> pathwayResourceController,
                                    Provider<ApplicationRendezvous> applicationRendezvousProvider) {
        super(component);
        this.shadowApplicationManagerProvider = shadowApplicationManagerProvider;
        this.statusService = statusService;
        this.pathwayResourceController = pathwayResourceController;
        this.applicationRendezvousProvider = applicationRendezvousProvider;
    }
    @Override
    public void prestart() throws Exception {

        // The name has to be set before the rendezvous call, because ApplicationRendezvousImpl
        // matches reports against each application's getName().
        setName("/shadow");

        setStatusService(statusService);

        ShadowApplicationManager shadowApplicationManager = shadowApplicationManagerProvider.get();
        shadowApplicationManager.prestart();
        // getInboundRouter casts the inbound root, which createInboundRoot makes a Router. The
        // manager's router is attached only after the manager's own prestart.
        getInboundRouter().attach(shadowApplicationManager.getRouter());

        shadowApplicationManager.start();

        // The report to the rendezvous comes after both starts, so the license check and service
        // startup run only after the routes are set up.
        pathwayResourceController.start();
        
        // Tell the ApplicationRendezvousImpl that this application has started
        applicationRendezvousProvider.get().started(getName());
        
    }

    @Override
    public void start() throws Exception {
        super.start();
    }
}
