package com.cymelia.docushare.ingester.impl.plugin;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.DSIngesterProtoIterator;
import com.cymelia.docushare.ingester.DSIngesterProtoLister;
import com.cymelia.docushare.ingester.IngesterPluginServices;

class DocumentCreatorWatchThread extends Thread {

    private IngesterPluginServices ingesterServices;
    private DSIngesterProtoLister myLister;
    private DocumentCreatorPluginConfigBean configBean;
    private String propertyMapName = null;
               
    private DSHandle userHandle;
    
    private DSLogger logger = null;
    private volatile boolean keepGoing = true;
    private volatile boolean shutdownIsComplete = false;
    
    
    DocumentCreatorWatchThread(
        IngesterPluginServices ingesterServices,
        DSIngesterProtoLister myLister,
        DocumentCreatorPluginConfigBean configBean,
        String propertyMapName) throws DSException
    {
        
        this.ingesterServices = ingesterServices;
        this.myLister = myLister;
        this.configBean = configBean;
        this.propertyMapName = propertyMapName;
        logger = ingesterServices.getLogger();
        // Read once at construction; a later setConfig changes the root collection used but not
        // the user.
        userHandle = configBean.getUserHandle();
        logger.trace("DocumentCreatorWatchThread.<init> got me a userHandle: " +
                                        userHandle + ".  I am " + this);
    }
    
    
    public void setConfig(DocumentCreatorPluginConfigBean configBean){
        this.configBean = configBean;
    }
    
    
    public void shutdown() {
        // Takes effect only when run next checks the flag, after the proto in hand has been
        // handled; the field is volatile, so the worker sees the change.
        keepGoing = false;
    }
    
    
    public boolean shutdownComplete() {
        return shutdownIsComplete;
    }
    
    
    public void run() {
        
        // The outer loop asks the lister for a fresh iterator each pass, so running out of protos
        // or a DSException restarts listing instead of ending the thread.
        while (keepGoing) {
            try {

                logger.debug("DocumentCreatorPlugin.run: " + this +
                    " about to get an iterator" + ".  I am " + this);

                DSIngesterProtoIterator iter = myLister.iterator();
                try {
                
                logger.debug("DocumentCreatorPlugin.run: got an iterator: " + 
                    iter + ".  I am " + this);
                
                // keepGoing is checked per proto, so shutdown leaves the remaining protos of this
                // iterator unprocessed.
                while (iter.hasNext() && keepGoing) {
                    DSIngesterProto proto = iter.nextProto();
                    
                    //  retry loop: on failure the lister's reportFailure returns
                    //  the proto to try again, or null to give up on it.
               
                    while( proto != null)
                    {
                        try 
                        {
                            // map properties should the user have chosen to
                            proto = ingesterServices.mapPropertyNames (proto, propertyMapName);
                            
                            if (proto.getDoingAddVersion()) 
                            {
                                ingesterServices.addVersion(proto, myLister, userHandle);
                            }
                      
                            else
                            {
                                ingesterServices.createDocument(proto, myLister, configBean.
                                                                   getRootCollectionHandle(), userHandle);
                            }
                            proto = null;  // success, so ensure exit
                        }
                        
                        catch (DSException e) 
                        {
                            logger.error("DocumentCreatorWatchThread got this exception creating a document: " + e.getClass().getName() +
                                            " with this message: " + e.getMessage());
                            e.printStackTrace();
                            
                            // If reportFailure itself throws, the exception escapes to the outer
                            // catch after iter.close runs for this iterator.
                            proto = myLister.reportFailure(proto, e);   // expect either exception, or returned next go 'round
                        }
                    }
                }
                // Runs whether the inner loop ends normally or by an exception.
                } finally {
                    iter.close();
                }
                              
            } catch (DSException e) {
                // Despite the message, the thread does not quit: the loop goes straight back for
                // another iterator while keepGoing is true.
                logger.fatal("DocumentCreatorWatchThread got this exception " +
                             "trying to get an iterator or handling the iterator.  Quitting.  : " +
                             e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
                
            }
        }
        
        
        // Set only after the loop ends; an unchecked exception from run would leave it false and
        // make stop wait forever.
        shutdownIsComplete = true;
        
    }
    
}
