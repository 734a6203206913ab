package com.cymelia.docushare.scan;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;

import java.util.Date;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * This class contains a thread for automatic checking of document expiration
 */
public class ScanDeleteExpired extends Thread {

	/** theInstance is a Singleton pattern.	 */
	private static ScanDeleteExpired theInstance;
	
	/** Amount of time in milliseconds between checks for expiration*/
	private static long interval = 0;
	
	/**
	 * constructor
	 */
	private ScanDeleteExpired() {
	}
	
	/**
	 * This method instantiates this object and starts the process
	 */
	public static synchronized void createInstance() {
		// Synchronization keeps two callers from each starting a checking thread.
		if ( theInstance == null) {
			theInstance = new ScanDeleteExpired();
			System.out.println("ScanDeleteExpired-Instantiated");
			theInstance.start();
		}
	}
	
	/**
	 * This method contains the actual process to be run
	 */
	@Override
	public void run() {
		System.out.println("ScanDeleteExpired-Instance started");
		checkInterval();
		// An interval of 0 means stop: no connection, no scan collection, or expiry turned off.
		while ( interval > 0 ) {
			try {
				/*
				 * Rather than waiting a fixed time between checks, wait
				 * until just after the next expected expiration so that
				 * the delay between the expiration time and the next
				 * check stays small.
				 */
				sleep( interval );
				// The next wait is worked out again after each sleep, since documents may have
				// been added or removed in the meantime.
				checkInterval(); 
			} catch (InterruptedException e) {
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
		}
		// Clearing the instance lets createInstance start a new thread later.
		theInstance = null;
		System.out.println("ScanDeleteExpired-Instance removed");
	}
	
	
	/**
	 * This method determines how long to wait between new document expiration checks.
	 */
	private static void checkInterval() {
		DSSession session = null;
		try {	
			DSCredential credential = null;
			DSServer myServer = null;

			try {
				// First try looking up the already running server;
				// fall back to creating it by name.
				DSFactory.DSFactorySpi factorySPI = new DSFactorySpiImpl();
				String serverUrl = DSConnect.lookup("DSServer", ServiceLocator.OPS);
				myServer = factorySPI.createServer(serverUrl);

				DSService svc = (DSService)DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
				// The credential is fetched from the running service; if this fails the fallback
				// connects by name with a null credential.
				credential = svc.getCredential("123");
			} catch (Exception e) {
	            String serverName = ScanUtil.getDSServerName();
				myServer = DSFactory.createServer(serverName);
			}
			
			session = myServer.createSession(credential);
		} catch (DSException e) {
			System.err.println("DSException while connecting to Server: " + e.getMessage());
			e.printStackTrace();
			// serious connection error so don't do any checking
		    interval = 0;
		}

		DSCollection scanCollection = ScanUtil.getScanRepository(session, false);
        if ( scanCollection == null ) {
           interval =  0;  // makes sure we don't come back
        } else {
        
			try {
				DSSelectSet null_set = new DSSelectSet (new String[]{"create_date","modified_date"});
				
				// units are in 1 hour increments
				final long HOURS_TO_MILLIS         = 3600000L;
				ScanPropsBean spb = ScanPropsBean.getInstance();
				// Hours are turned into milliseconds in long arithmetic.
				long expire_time = spb.getFileExpire() * HOURS_TO_MILLIS;
				
				// A setting of 0 turns expiry checking off for good, since the loop in run stops.
				if ( expire_time == 0 ) { /* no time so document expire will never be removed */
					interval =  0;
				} else {
					// find the document in the collection that expires next
					DSObjectIterator dsiter =  scanCollection.children(null_set);
					DSDocument myObj = null;
					final int MINUTES_TO_MILLIES = 60000;
					long newTimeDifferent;
				    long timeDifferent=expire_time;
					
					interval = expire_time;
					
				    while( dsiter.hasNext() ) {						
						DSObject dsObj = dsiter.nextObject();
						// deal with documents only 
						if( dsObj.getDSClass().toString().equals("Document") ) {
							myObj = (DSDocument) dsObj; 
							// Time left before this document expires, counted from its last
							// change; it is negative when expiry has already passed.
							newTimeDifferent = expire_time + myObj.getModifiedDate().getTime() - (new Date()).getTime();
							if ((timeDifferent > newTimeDifferent) || (timeDifferent == 0)) 
								// if the document is more closer to be expired, use that's
								// modified date instead.
								timeDifferent = newTimeDifferent + 1000;
						}						
					}
					// set interval if it is greater then calculated one, but at least one minute.
					if ((interval > timeDifferent) || (interval==0))
						if (timeDifferent < MINUTES_TO_MILLIES) { // less then 1 minutes
							interval = MINUTES_TO_MILLIES; 
						}else {
							interval = timeDifferent;
						}
				    dsiter.close();
				}
				
			} catch (DSException e) {
				System.err.println("Exception while inspecting scan files: " + e.getMessage());
				e.printStackTrace();
				// Normally one might want to do something different if
				// this exception occurs.
				// In this case going to just continue to run the expiration.
			}
		}
		if (session != null) {
			try {
				session.close();
			} catch (Exception e) {
				System.err.println("Exception while closing session: " + e.getMessage());
			}
		}
	}
}
