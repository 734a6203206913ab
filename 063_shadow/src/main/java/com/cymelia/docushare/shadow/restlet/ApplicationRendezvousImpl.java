/*
 * Waits until every application in the injected map has reported its start, then verifies the
 * server license, starts the expiration check and starts the key-value services, in that order.
 * Application names collect in one set that all callers share, because the class is a singleton.
 */
package com.cymelia.docushare.shadow.restlet;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.shadow.servlet.LicenseImpl;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

@Singleton
public class ApplicationRendezvousImpl implements ApplicationRendezvous {


    //
    //  Field data
    //

    private final Map<String, RestletApplication> applications;
    private final KVServiceProcessor kvServiceProcessor;
    private final LicenseImpl licenseImpl;
    private Set<String> startedApplications = new HashSet<String>();
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

    
    //
    // Constructor
    // 
    
    @Inject
    public ApplicationRendezvousImpl(Map<String, RestletApplication> applications,
                                     KVServiceProcessor kvServiceProcessor,
                                     LicenseImpl licenseImpl) {
        this.applications = applications;
        this.kvServiceProcessor = kvServiceProcessor;
        this.licenseImpl = licenseImpl;
    }


    //
    // ApplicationRendezvous interface methods
    // 
    
    @Override
    public synchronized void started(String applicationName) {
        logger.info("ApplicationRendezvous has started: " + applicationName);
        // The method is synchronized because a HashSet is not thread-safe. A report that arrives
        // after all applications have started runs the three startup steps again.
        startedApplications.add(applicationName);
        if (allApplicationsStarted()) {
            licenseImpl.verifyServerLicense();
            licenseImpl.startExpirationCheck();
            kvServiceProcessor.startServices();
        }
    }


    //
    // Private helper methods
    //
    
    private boolean allApplicationsStarted() {
        // Matching uses each application's getName(), not its map key. With an empty map the loop
        // never runs, so the first report already triggers the startup steps.
        for (RestletApplication currApp : this.applications.values()) {
            if (!startedApplications.contains(currApp.getName())) {
                return false;
            }
        }
        return true;
    }

    
}
