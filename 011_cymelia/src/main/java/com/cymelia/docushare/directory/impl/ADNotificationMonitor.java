/*
 * Keeps an Active Directory change listener alive for one domain by running a loop on its own
 * thread. Each pass creates an ADNotification, starts it, lets it run for a fixed period, waits
 * until it is not processing, then closes and stops it and begins a fresh one. Creation failures
 * are retried after a pause. close() ends the loop and shuts down the current notifier, and the
 * status and restart queries delegate to that notifier once one exists.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryListener;

public class ADNotificationMonitor extends Thread implements DirectoryListener {
	/**
	 * Passed to sleep as milliseconds: 14*60*1000 = 840000 ms, so each listener cycle lasts 14
	 * minutes.
	 */
	long waitSeconds = 14*60*1000; 
	long graceInterval = 1 * 1000;	
	long connRetryInterval = 10 * 1000;
	String sCurrentDomain = "";
	private int _iListenerStatus = 0;
	ADNotification myLdapNotify = null;
	/**
	 * Volatile so a close() call on another thread is seen by run(), which checks the flag once
	 * per cycle.
	 */
	private volatile boolean bStopRequested = false;
	
	public ADNotificationMonitor(String sDomain) throws DirectoryException {
			sCurrentDomain = sDomain;
	}

	@Override
	public void run() {
		while (!bStopRequested) {
		    try {
		    	myLdapNotify = new ADNotification(sCurrentDomain);
		      } catch (Exception e1) {
		        // If the notifier cannot be created, wait 10 s (10000 ms) and retry without
		        // starting anything.
		        try {
		          sleep(connRetryInterval);
		        } catch (Exception e4) {}
		        continue;
		      }
		      myLdapNotify.start();
		      _iListenerStatus = 2;
		      try {
		        sleep(waitSeconds);
		      } catch (Exception e2) {}
		      
		      // let a running notification finish before closing the listener
		      boolean listenerIsProcessing = myLdapNotify.getIsProcessing();
		      while (listenerIsProcessing) {
		        try {
		          sleep(graceInterval);
		        } catch (Exception e3) {}
		        listenerIsProcessing = myLdapNotify.getIsProcessing();
		      }
		      
		      // The next pass replaces this notifier with a new one.
		      myLdapNotify.close();
		      myLdapNotify.stop();
		    }
	}

	@Override
	public String getDomainName() {
		return sCurrentDomain;
	}

	@Override
	public int getStatus() {
		// Once any notifier exists, its status is reported instead of _iListenerStatus.
		if (myLdapNotify != null) 
			return  myLdapNotify.getStatus();
		else
			return _iListenerStatus;
	}
	
	@Override
	public void close() {
		// The flag is set first so run() exits at its next check rather than opening another
		// notifier.
		bStopRequested = true;
		if (myLdapNotify != null) {
			myLdapNotify.close();
			myLdapNotify.stop();
		}
		_iListenerStatus = 0;
	}
	
	@Override
	protected void finalize() {
		close();
	}

	@Override
	public boolean shoudIRestart() throws DirectoryException {
		// Returns false until the first notifier has been created.
		if (myLdapNotify != null)
			return myLdapNotify.shoudIRestart();
		else
			return false;
	}
}
