/*
 * Configures a document-creating ingester plugin from an XML element, checks that the configured
 * user and root collection exist, then builds a proto lister by reflection and initializes it.
 * start runs the lister and hands it, with the shared config bean, to a watch thread that turns
 * protos into documents or versions. stop signals that thread, stops the lister and polls until
 * the thread reports it has finished. Init failures are kept and later reported through
 * getSocketStats, so init must succeed with the plugin enabled before start, which uses myLister
 * directly.
 */
package com.cymelia.docushare.ingester.impl.plugin;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.ingester.DSIngesterProtoLister;
import com.cymelia.docushare.ingester.DSSocketStats;
import com.cymelia.docushare.ingester.IngesterPlugin;
import com.cymelia.docushare.ingester.IngesterPluginServices;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.jdom.Element;

/**
 *  A plugin that does just one thing, create documents.
 *
 *  It reads its settings in init, creates a lister, and on start hands the
 *  lister to a watch thread that turns each proto into a document or a new version.
 */
public class DocumentCreatorPlugin extends UnicastRemoteObject implements IngesterPlugin {

    /**
     * Set in init and passed on in start; it supplies batch recovery to the lister and the logger
     * to the watch thread.
     */
    IngesterPluginServices ingesterServices = null;
    /**
     * The same bean instance is filled in init and read by the watch thread for the root
     * collection of every created document.
     */
    DocumentCreatorPluginConfigBean configBean = new DocumentCreatorPluginConfigBean();
    /**
     * Stays null when the attribute is absent; it is passed unchanged to mapPropertyNames for each
     * proto.
     */
    String propertyMapName = null;
    
    /**
     * Null until start, so stop skips the thread steps when start never ran.
     */
    DocumentCreatorWatchThread myWatchThread = null;
    DSIngesterProtoLister myLister = null;
    /**
     * Stays null when the category attribute is absent.
     */
    String myCategory = null;
    /**
     * Outlives init so that getSocketStats can report why init failed.
     */
    Exception lastInitException = null;
    
    static DSLogger logger = DSLogger.getInstance(DocumentCreatorPlugin.class);
    
    
    
    /**
     * Constructs an instance and exports it.
     */
    public DocumentCreatorPlugin() throws DSException, RemoteException { };


    /**
     * Expects configData to carry a name attribute and a lister child with a className attribute;
     * the code reads both without null checks.
     */
    public void init(IngesterPluginServices ingesterServices, Element configData, DSSession dssession) throws DSException {
        
        this.ingesterServices = ingesterServices;
        
        //  extract config data
        if (configData.getAttribute("userHandle") != null) {
            configBean.setUserHandle(configData.getAttribute("userHandle").getValue());
        }
        if (configData.getAttribute("defaultCollection") != null) {
            // An empty attribute value becomes a null handle inside the bean, not a handle on an
            // empty string.
            configBean.setRootCollectionHandle(configData.getAttribute("defaultCollection").getValue());
        }
        // may be null
        if (configData.getAttribute("property_map") != null)
            propertyMapName = configData.getAttribute("property_map").getValue();
        
        if (configData.getAttribute("category") != null)
            myCategory = configData.getAttribute("category").getValue();

        // Only a non-empty value that Boolean parses as true, case-insensitively, enables the
        // plugin: "TRUE" enables it, "yes" or "1" do not.
        boolean enabled = (configData.getAttribute("enabled") != null && configData.getAttribute("enabled").getValue().length() > 0 && new Boolean(configData.getAttribute("enabled").getValue()).booleanValue());
    
        // a plugin named GlyphScan_Socket is handled specially below
        String pluginName = configData.getAttribute("name").getValue();
    
        
        //  init the lister
        Element listerElement = configData.getChild("lister");
        
        // check that the configured user and root collection exist
        try {
            // A disabled plugin skips both the existence check and lister creation, so myLister
            // stays null.
            if (enabled) {
                if (!pluginName.equals("GlyphScan_Socket")) {
                    // the socket plugin skips this existence check
                    try {
                        // Both objects are fetched with no properties only to test existence; any
                        // exception counts as a missing object.
                        dssession.getObject(configBean.getUserHandle(), DSSelectSet.NO_PROPERTIES);
                        dssession.getObject(configBean.getRootCollectionHandle(), DSSelectSet.NO_PROPERTIES);
                    } catch (Exception e) {
                        
                        // happens if object doesn't exist ...
                        
                        logger.fatal(  "DocumentCreatorPlugin.init: Couldn't init this lister: "
                                     + listerElement.getAttribute("className").getValue()
                                     + " because one of these objects doesn't exist: " + configBean.getUserHandle()
                                     + " or " + configBean.getRootCollectionHandle()
                                     );
                        
                        e.printStackTrace();
                        
                        // kept for reporting through getSocketStats
                        lastInitException = new DSException("DocumentCreatorPlugin.init: Couldn't init this lister: "
                                     + listerElement.getAttribute("className").getValue()
                                     + " because one of these objects doesn't exist: " + configBean.getUserHandle()
                                     + " or " + configBean.getRootCollectionHandle()
                                                           , e);
                        
                        // This DSException is caught by the outer catch below, which replaces
                        // lastInitException with a wrapper around it and throws that instead.
                        throw (DSException) lastInitException;
                    }
                }
                // The named class needs a public no-argument constructor and must implement
                // DSIngesterProtoLister; otherwise the exception lands in the outer catch.
                myLister = (DSIngesterProtoLister)Class.forName(listerElement.getAttribute("className").getValue()).newInstance();
                // myLister is already assigned here, so if this init throws, getSocketStats still
                // queries this half-initialized lister.
                myLister.init(listerElement, ingesterServices.getBatchRecovery(), logger, dssession);
            }
        } catch (Exception e) {
            logger.fatal("DocumentCreatorPlugin.init: Couldn't find this class or couldn't init this lister: "
                         + listerElement.getAttribute("className").getValue());
            e.printStackTrace();
            
            // kept for reporting through getSocketStats
            lastInitException = new DSException("DocumentCreatorPlugin.init: Couldn't find this class or couldn't init this lister: "
                        + listerElement.getAttribute("className").getValue(), e);

            // The cast holds because lastInitException was just assigned a DSException.
            throw (DSException) lastInitException;
        }
        logger.trace("DocumentCreatorPlugin: successfully did the initialization, initializing to lister " + listerElement.getAttribute("className").getValue());
    }



    public void start() throws DSException {
        logger.trace("DocumentCreatorPlugin.start: starting...");
        // The lister is started before the thread that will ask it for iterators.
        myLister.start();
        myWatchThread = new DocumentCreatorWatchThread(ingesterServices, myLister, configBean, propertyMapName);
        myWatchThread.start();
        
    }
    
    
    public void stop() throws DSException {

        //  force the thread to close in an orderly fashion.
        if (myWatchThread != null) {
            myWatchThread.shutdown();
            // The interrupt wakes the thread from any blocking wait so that it rechecks the
            // cleared keepGoing flag.
            myWatchThread.interrupt();
        }
        if (myLister != null) {
            myLister.stop();
        }

        // wait here for it to end!
        if (myWatchThread != null) {
            // Polls every 100 ms with no timeout; stop returns only after run finishes the proto
            // in hand and sets the completion flag.
            while (!myWatchThread.shutdownComplete()) {
                try {
                    Thread.currentThread().sleep(100);
                } catch (InterruptedException ie) {
                }
            }
        }
        
    }
    
    
    public DSHandle getRootHandle(String category) throws DSException {
        // Any other category, including a null myCategory, yields null; a match may still return
        // null when no root collection was configured.
        if (!category.equals(myCategory)) {
            return null;
        } else {
            return configBean.getRootCollectionHandle();
         }
      }


    /**
     * Returns the lister's socket stats, carrying the last init exception if there was one.
     */
    public DSSocketStats getSocketStats() throws DSException {
        // basically, only the lister knows this ...
        if (myLister == null)
            return new DSSocketStats(0, 0, 0, 0, 0, 0, 0, null, lastInitException);
        else
            if (lastInitException == null)
                return myLister.getSocketStats();
            else {
                // pass on the exception AND the socket stats it returned ...
                DSSocketStats stats = myLister.getSocketStats();
                
                // This is reached when the lister was created but its own init threw; the
                // exception is attached to the stats object the lister returned.
                stats.lastOverheadException = lastInitException;
                return stats;
            }
    }
    
    protected void finalize() throws Throwable {
        
        try {
            
            System.out.println("DocumentCreatorPlugin.finalize: it's me, " + this + ", and I'm gone");
            
        } finally {
            
            // The finally block makes sure the superclass finalizer runs even if printing throws.
            super.finalize();
            
        }
        
    }
    
}
