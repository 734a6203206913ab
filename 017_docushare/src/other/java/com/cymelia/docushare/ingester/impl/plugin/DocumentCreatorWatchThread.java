package com.cymelia.docushare.ingester.impl.plugin;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.DSIngesterProtoIterator;
import com.cymelia.docushare.ingester.DSIngesterProtoLister;
import com.cymelia.docushare.ingester.IngesterPluginServices;

/**
 * Polls the lister for protos until shutdown() is called, then turns each one into a new version,
 * a property update or a new document.
 */
class DocumentCreatorWatchThread extends Thread {

	private IngesterPluginServices	ingesterServices;
	private DSIngesterProtoLister  	myLister;
	private DocumentCreatorPluginConfigBean b;
	private String          		propertyMapName    = null;
	private DSHandle        		userHandle;
	private DSLogger				logger             = null;
	private volatile boolean 		keepGoing          = true;
	private volatile boolean 		shutdownIsComplete = false;


	/**
	 *  Constructor
	 *
	 *
	 *@param  ingesterServices  object with services in it
	 *@param  myLister          our lister
	 *@param  b                 our config bean
	 *@param  propertyMapName   name of our xml property map, might be null
	 *@exception  DSException
	 */
	DocumentCreatorWatchThread(
			IngesterPluginServices ingesterServices,
			DSIngesterProtoLister myLister,
			DocumentCreatorPluginConfigBean b,
			String propertyMapName) throws DSException {

		this.ingesterServices = ingesterServices;
		this.myLister        = myLister;
		this.b               = b;
		this.propertyMapName = propertyMapName;
	
		this.logger = ingesterServices.getLogger();
		this.userHandle = b.getUserHandle();
	
		logger.trace( "DocumentCreatorWatchThread.<init> got me a userHandle: "+userHandle+".  I am "+this );
	}


	/**
	 * This methodical allows the config bean for this thread to be changed
	 * if your thread has subsequent need for such changes.
	 */
	public void setConfig( DocumentCreatorPluginConfigBean b ) {
		this.b = b;
	}


	/**
	 * Shut down this thread, if not already shut down.
	 */
	public void shutdown() {
		this.keepGoing = false;
	}



	/**
	 * Check on whether this thread has successfully shut down.
	 * This methodical is provided for the infrastructure that requests shutdown the thread
	 * to be able to wait for successful shutdown.
	 *
	 * @return  true if this thread has successfully shut down.
	 */
	public boolean shutdownComplete() {
		return shutdownIsComplete;
	}



	/**
	 *  main method that does the work of a thread.
	 */
	public void run() {

		while ( keepGoing ) {
			try {
	
				logger.debug( "DocumentCreatorPlugin.run: "+this+" about to get an iterator"+".  I am "+this );
	
				DSIngesterProtoIterator iter = myLister.iterator();
				try {
				logger.debug( "DocumentCreatorPlugin.run: got an iterator: "+iter+".  I am "+this );
	
				// keepGoing is checked before each new proto, so shutdown() takes effect between
				// items; the proto already in progress still finishes, including any retries.
				while ( iter.hasNext() && keepGoing ) {
					
					DSIngesterProto proto = iter.nextProto();
					
					// reportFailure may hand back a proto to retry, and the loop repeats until it
					// returns null. The iterator only advances after one proto has either
					// succeeded or been given up on.
					while (proto != null) {
						try {
							
				            // Property names are mapped again on each retry, because a retried
				            // proto comes from reportFailure rather than from the earlier mapping.
				            proto = ingesterServices.mapPropertyNames(proto, this.propertyMapName);
				            
				            if (proto.getDoingAddVersion())
				                ingesterServices.addVersion(proto, myLister, userHandle);
				            else if (proto.getDoingUpdateProperties())
				                ingesterServices.updateProperties(proto, myLister, userHandle);
				            else
							    ingesterServices.createDocument(proto, myLister, b.getRootCollectionHandle(), userHandle);
				          
		                    // intentionally set proto to null to end this loop so
		                    // the iterator supplies the next one
							proto = null;
		                    
						} 
						
						catch (DSException e) {
							logger.error("DocumentCreatorWatchThread got this exception creating a document: " +
										 e.getClass().getName() + " with this message: "+ e.getMessage());
							e.printStackTrace();
							
							proto = myLister.reportFailure(proto, e);
						}
					}
				}
	
				// If an exception escapes, close still runs and the outer loop asks for a new
				// iterator straight away, with no pause.
				} finally {
				iter.close();
				}
			}
			
			catch (DSException e) {
				logger.fatal("DocumentCreatorWatchThread got this exception trying to get an iterator or handling the iterator.  Quitting.  : " +
						     e.getClass().getName() + " with this message: "+ e.getMessage());
				e.printStackTrace();
			}
	
		}
		
		// This is set only after the outer loop exits, so a caller waiting on shutdownComplete()
		// sees true once no further documents will be handled.
		this.shutdownIsComplete = true;
	}
}
