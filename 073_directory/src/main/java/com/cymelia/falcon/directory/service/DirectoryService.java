/*
 * Starts and stops the background directory services for the configured LDAP servers.
 * startServices walks every enabled server bean and gives each one with a listener its own push
 * service. It only records whether some other server has a nonzero sync schedule, and if so it
 * creates a single shared pull service. shutdownServices closes the push listeners through a
 * static call and closes the pull service if one exists. restart runs shutdown and then start in
 * that order.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.falcon.directory.bean.ServerBean;
import com.cymelia.falcon.directory.util.LDAPSignal;

import org.apache.log4j.Logger;

public class DirectoryService
{
    private static DirectoryService service;
    private static Logger cat = Logger.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");

    private String token;
    private DirectoryServiceConfig ldapConfig;
    private final LDAPSignal ldapSignal;
    private final DirectoryPushServiceFactory pushServiceFactory;
    private final DirectoryPullServiceFactory pullServiceFactory;
    
    /**
     * Stays null until startServices finds a server in pull mode, so shutdownServices must check
     * for null before closing it.
     */
    private DirectoryPullService dps = null; // used for pulling AD
    
    @Inject
    public DirectoryService(@Assisted final String token, final DirectoryServiceConfig ldapConfig, 
    		final DirectoryPushServiceFactory pushServiceFactory, final DirectoryPullServiceFactory pullServiceFactory, final LDAPSignal ldapSignal)
    {
    	this.token = token;
    	this.ldapConfig = ldapConfig;
		this.pushServiceFactory = pushServiceFactory;
		this.pullServiceFactory = pullServiceFactory;
		this.ldapSignal = ldapSignal;
    }
    
    /**
     * Always returns true; failures while closing the services are not reported through this
     * value.
     */
    public boolean shutdown()
    {
        this.shutdownServices();
        DirectoryService.cat.info("DirectoryService.shutdown()...");
        return true;
    }
    
    private void shutdownServices() {
        // The close is called on the class, not on the dpush instances created in startServices,
        // because those instances are not kept in this object.
        DirectoryPushService.close(); // close only DirectoryPushService instances which are listening Active Directories.
        if (this.dps != null) {
            this.dps.close(); // for PULL service 
        }
    }

    public void restart() {
        DirectoryService.cat.info("DirectoryService.restart()...");
        // The old services are closed first because startServices overwrites dps, and the previous
        // pull service would otherwise never be closed.
        this.shutdownServices();
        this.startServices();
    }
    
    private void startServices() {
    	// add listener start
		boolean hasPullMode = false;
		// Requires ldapConfig.setConfig to have run first, since getAllServerBeans returns null
		// before the server map exists.
		for (ServerBean server : this.ldapConfig.getAllServerBeans()) {
			if (!server.is_bEnabled()) {
				DirectoryService.cat
						.info("DirectoryService.start: skip disabled server: "
								+ server.get_sServerName());
				continue;
			}

			// A server with a listener never counts toward pull mode, even if its sync schedule
			// mode is nonzero.
			if (server.is_bEnableListener()) {
				DirectoryPushService dpush = this.pushServiceFactory.create(
						this.token, server);
				dpush.start();
				DirectoryService.cat
						.info("DirectoryService.start: start listen server: "
								+ server.get_sServerName());
			} else {
				// schedule mode 0 means no periodical pull
				if (!hasPullMode
						&& server.get_iSyncScheduleMode() != 0) {
					// For example, with server A having a listener and server B having no listener
					// and schedule mode 2, A gets a push service, hasPullMode becomes true, and
					// one pull service is started.
					hasPullMode = true;
				}
			}
		}

		if (hasPullMode) {
			// The pull service is created with the token only, not a server, so one instance
			// serves every server in pull mode.
			this.dps = this.pullServiceFactory.create(this.token);
			this.dps.startService();
			DirectoryService.cat
					.info("DirectoryService.start: start pull server.");
		}
    }
    
    public void start()
    {
        DirectoryService.cat.info("DirectoryService.start()...");
        this.startServices();
    }
    
}
