/*
 * Watches one remote backend server from its own thread and keeps the parent's record of it
 * current. Between sleeps it pings the held server object and stores true or false for the
 * server's ID in the parent's remoteSiteStatus map. After a failed ping it looks the server up
 * again through RMI naming. A matching server is put back into the parent's bservers map under the
 * shared lock.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.BackendServer;

import java.rmi.Naming;

class RemoteServerThread extends Thread {
	private BackendServerImpl parent = null;
	private boolean keepGoing = true;
	private DSServerID serverID;
	/**
	 * Server object being pinged; each successful lookup replaces it, and a lookup that answers
	 * with another ID sets it to null.
	 */
	BackendServer monitee = null;
	private Thread runThread = null;


	public RemoteServerThread(BackendServer monitee, DSServerID serverID, BackendServerImpl parent) {
		this.serverID = serverID;
		this.parent = parent;
		this.monitee = monitee;	
		System.out.println("RemoteServerThread: I was born to monitor " + serverID);

		// The site starts out marked up before any ping has been tried.
		parent.remoteSiteStatus.put(serverID, new Boolean(true));
	}


	public void shutdown() {
		this.keepGoing = false;
		this.parent.logger.trace("Starting shutdown for RemoteServerThread on " + this.serverID.toString() + ".  This may take some time if there is work to finish.");

		// Wake the thread from its sleep so the loop ends promptly.
		this.runThread.interrupt();
	}


	public void run() {
		// Recorded so that shutdown interrupts this thread rather than the caller's.
		this.runThread = Thread.currentThread();
	
		while (this.keepGoing) {
			try {
				// The configured time is in minutes, so a setting of 5 sleeps 5 * 1000 * 60 =
				// 300000 milliseconds.
				Thread.sleep(this.parent.b.getRemoteServerPingSleepTime() * 1000 * 60);
			} catch (InterruptedException e) {
				this.parent.logger.debug("BackendServerImpl.RemoteServerThread: got interrupted sleeping.  I'm out of here.");
				break;
			}

			try {
				// Marked down first, so the site reads as up again only once the ping below
				// returns without throwing.
				this.parent.remoteSiteStatus.put(serverID, new Boolean(false));
				if (this.monitee == null) {
					throw new Exception("it's null");
				}
				this.monitee.ping(this.parent.serverID + " in RemoteServerThread");
			
				this.parent.remoteSiteStatus.put(serverID, new Boolean(true));
			} catch (Exception e) {
				this.parent.logger.debug("BackendServerImpl.RemoteServerThread: my monitored site, " + serverID.toString() + ", is down.  I'll try to re-establish the connection now.  The exception that triggered this is: " + e.getClass().getName() + " with this message: " + e.getMessage());
					
				try {
                    String serverIDString = this.serverID.toString();

                    // check whether port number is supplied in the serverID string. 
                    if (serverIDString.indexOf(":") == -1) {
                        // if no port, add default port number.
                        serverIDString = serverIDString + ":1099";
                    }
                    // With a serverID of host, the name becomes //host:1099/DocuShare. followed by
                    // the first entry of ServiceLocator.TYPES.
                    String bindName = "//" + serverIDString + "/DocuShare." + ServiceLocator.TYPES[0];
                    monitee = (BackendServer)Naming.lookup(bindName);
						
					// A server found under the name that reports a different ID counts as
					// unavailable, so its stub is dropped and never stored.
					if (!this.monitee.getID().equals(this.serverID)) {
						if (parent.logger.isDebugEnabled()) {
							this.parent.logger.debug("BackendServerImpl.getRemoteServer: got this from the lookup: " + this.monitee.getID().toString() + ", against id: " + this.serverID.toString());
						}
						this.monitee = null;
						throw new DSException(DSException.SITE_NOT_AVAILABLE, "This site is not available: " + bindName);
					}
					
					// the site is back: re-instate the heartbeat
					synchronized(BackendServerImpl.bserversSynchronizer) {
						this.parent.bservers.put(this.serverID, this.monitee);
					}
					this.parent.remoteSiteStatus.put(this.serverID, new Boolean(true));
					this.parent.logger.debug("BackendServerImpl.RemoteServerThread: this site is back: " + this.serverID.toString());
				} catch (Exception e2) {
					this.parent.logger.debug("BackendServerImpl.RemoteServerThread: this site will not be touched for " + this.parent.b.getRemoteServerPingSleepTime() + " minutes, because of this exception: " + e2.getClass().getName() + " with this message: " + e2.getMessage());
				}
			}
		}
	}

}
