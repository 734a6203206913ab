/*
 * Runs an ingestion service that builds plugin sockets from an XML configuration and exports
 * itself through DSConnect under three service roles. It turns the protos those plugins hand in
 * into documents, versions and renditions. Startup goes getIngester, then startService, which
 * opens an admin session, calls loadConfig to build plugins, property maps and ACL templates, and
 * starts each enabled plugin. createDocument throttles work with a FIFO of waiting callers and a
 * count of DocCreatorThread workers capped by the configured thread count; each worker resolves
 * its container, permissions and properties, creates the document and reports to the lister.
 * Socket edits rewrite both the in-memory configDoc and IngesterService.xml, and the
 * batch-recovery methods pass bookkeeping straight to backend database connections.
 */
package com.cymelia.docushare.ingester.impl;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.ingester.DSIngesterBatchRecovery;
import com.cymelia.docushare.ingester.IngesterPlugin;
import com.cymelia.docushare.ingester.IngesterPluginServices;
import com.cymelia.docushare.ingester.IngesterService;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropertyFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;
import com.cymelia.docushare.DSException;

/**
 * Ingester service: loads the configured socket plugins and creates documents
 * and versions from the protos they hand in.
 */
public class IngesterServiceImpl extends UnicastRemoteObject implements IngesterService, com.cymelia.docushare.monitor.DSService, IConfigurable, IngesterPluginServices, DSIngesterBatchRecovery {

    /**
     * Shared instance created lazily by getIngester; once it is set, it is returned for every
     * later call whatever server is passed.
     */
    private static IngesterServiceImpl theInstance = null;

    /**
     * Reported by statusService; becomes Booting during export, Initialized at the end of a
     * constructor that did not fail, and Running once startOrRestart has loaded the configuration.
     */
    private String state = "Unknown";
    /**
     * System state copied from the monitor's ServiceStatus in startService and changeState, and
     * echoed back by statusService.
     */
    private String mode = "ReadWrite";

    private BackendServerImpl bserver = null;
    private DSServer dsserver = null;
    /**
     * Credential supplied by the monitor when it starts the service; kept so serviceRestarted can
     * open a fresh admin session without being given one again.
     */
    private DSCredential adminCredential = null;
    /**
     * Opened in startOrRestart and passed to every plugin's init. It also yields per-user
     * credentials in createSession and runs the synchronous create calls, so it must exist before
     * loadConfig runs.
     */
    private DSAdminSession adminSession = null;

    /**
     * Static, so the same bean is seen through getConfig(); holds log settings, thread count,
     * thread wait time and the registry of plugin names with their class and enabled flag.
     */
    private static IngesterConfigBean configBean = new IngesterConfigBean();
    /**
     * Set only at the very end of a loadConfig that did not throw, and cleared by stopEveryThing,
     * so a start after a stop rebuilds plugins from configDoc.
     */
    private boolean configLoaded = false;
    /**
     * Live plugin instances keyed by socket name; filled by loadAndInitPlugin and emptied on stop.
     */
    private HashMap myPlugins = new HashMap();
    /**
     * Socket names grouped by their implementation attribute; getCategories uses it to list the
     * sockets configured for each implementation type.
     */
    private HashMap<String, ArrayList<String>> pluginInstanceNames = new HashMap<String, ArrayList<String>>();

    /**
     * Parsed IngesterService.xml. It is the source for loadConfig and socket lookups, and it is
     * the tree that putSocket, removeSocket and setConfig edit and then write back to disk.
     */
    private Document configDoc = null;
    private Document templateDoc = null;
    private Document ingesterBindingsDoc = null;
    /**
     * Parsed localized UI files keyed by the locale part of their file name, for example fr_CA for
     * IngesterLocalized_fr_CA.xml.
     */
    private HashMap<String,Document> ingesterLocalizedMap = new HashMap<String,Document>();
    /**
     * Named property maps from property_map elements, each mapping a proto property name to a
     * target property name; applied by mapPropertyNames.
     */
    HashMap<String, HashMap<String, String>> propertyMaps = new HashMap<String, HashMap<String, String>>();
    /**
     * Named ACL templates from ACLTemplate_map elements, each mapping a doctype to its ACLChanges;
     * read by resolvePermissionEntry.
     */
    HashMap<String, HashMap<String, ACLChanges>> namedPermissionTemplates = new HashMap<String, HashMap<String, ACLChanges>>();
    /**
     * Counters for getIngesterStats: attempts rise on entry to each create or add-version call,
     * successes only after the lister is acknowledged or the admin-session call returns.
     */
    private int attemptedDocumentCreations = 0;
    private int successfulDocumentCreations = 0;
    private int blockedThreadCount = 0;
    /**
     * Milliseconds that queued callers of createDocument waited before a worker was started for
     * them.
     */
    private long totalTimeSpentBlocked = 0;
    /**
     * Milliseconds spent creating documents, added by each worker thread and by the synchronous
     * admin-session create calls; queue waits are not included.
     */
    private long totalTimeInCreateDocNotCountingBlocking = 0;


    private static DSLogger ilogger = DSLogger.getInstance("com.cymelia.docushare.ingester.impl");

    /** maximum possible log file size */
    private static String maxLogFileSizeStr = "10MB";
    /** maximum possible log file index */
    private static int maxLogBackupIndex = 10;

    static DSLogger logger = DSLogger.getInstance(IngesterServiceImpl.class);

    /**
     * Returns the shared instance, creating it on the first call; a RemoteException from the
     * remote-object constructor is rethrown as a DSException with the network-problem code.
     */
    public static com.cymelia.docushare.ingester.impl.IngesterServiceImpl getIngester(BackendServerImpl bserver) throws com.cymelia.docushare.DSException {

	if (theInstance != null) {
	    return theInstance; 
	}

	try {
	    theInstance = new com.cymelia.docushare.ingester.impl.IngesterServiceImpl(bserver);
	}

	catch (RemoteException e) {
	    throw new com.cymelia.docushare.DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
	}

	return theInstance;

    }

    /**
     * Parses IngesterService.xml into configDoc, copies log level, thread count, wait time and log
     * rotation limits into the static bean, then exports this object under the CONFIG, DSSERVICE
     * and OPS roles in that order. One catch-all wraps everything, so a parse error, missing
     * attribute or failed export is logged and swallowed: the object is still built, but state
     * keeps its last value instead of Initialized.
     */
    private IngesterServiceImpl(BackendServerImpl bserver) throws com.cymelia.docushare.DSException, RemoteException {
        this.bserver = bserver;

	try {

            Document jdomDoc = com.cymelia.docushare.util.JDOMUtil.jdomParse(new File(com.cymelia.docushare.impl.util.DSUtil.getConfigLocation("IngesterService.xml")));
            this.configDoc = jdomDoc;

            configBean.setLogLevel(configDoc.getRootElement().getAttribute("logLevel").getValue());
            configBean.setThreadCount(
                Integer.parseInt(configDoc.getRootElement().getAttribute("threadCount").getValue()));
            configBean.setThreadWaitTime(
                Long.parseLong(configDoc.getRootElement().getAttribute("threadWaitTime").getValue()));
            // An empty maxLogFileSize keeps the current static value, which starts as 10MB and can
            // be changed by an earlier load.
            String mlogsz = configDoc.getRootElement().getAttribute("maxLogFileSize").getValue();
            if(mlogsz !=null && mlogsz.length() !=0)
                maxLogFileSizeStr = mlogsz;
            configBean.setmaxLogFileSize(maxLogFileSizeStr);
            String maxLogBackupIndexStr = configDoc.getRootElement().getAttribute("maxLogBackupIndex").getValue();
            // A blank or non-numeric maxLogBackupIndex keeps the current static value, for example
            // 10 when nothing has overridden it.
            if(maxLogBackupIndexStr != null && maxLogBackupIndexStr.length() != 0) {
                try {
                    maxLogBackupIndex = Integer.parseInt(maxLogBackupIndexStr);
                }
                catch(Exception ie) {
                    // just use default
                }
            }
            configBean.setmaxLogBackupIndex(maxLogBackupIndex);
            // Applies the configured level to the class logger; a level name outside the known set
            // leaves the logger as it was.
            this.setLogLevel(logger, configBean.getLogLevel());

            logger.info("IngesterServiceImpl: maxLogFileSize = " + maxLogFileSizeStr +
                        ", maxLogBackupIndex = " + maxLogBackupIndex);
        
        logger.info("Binding the Ingester Service's IConfigurable under this name: IngesterService2");
	    // Each export has its own catch so the fatal log names the role that failed; the
	    // DSException thrown from it still lands in the outer catch below.
	    try {
                com.cymelia.docushare.connect.DSConnect.export("IngesterService", ServiceLocator.CONFIG, this);
	    } catch (RemoteException e1) {
		logger.fatal("Ingester Service already bound.");
		throw new com.cymelia.docushare.DSException(DSException.INIT_FAILED, "Ingester Service already bound.", e1);
	    }
            state = "Booting";

        logger.info("Binding the Ingester Service's DSService impl under this name: IngesterService1");
	    try {
                com.cymelia.docushare.connect.DSConnect.export("IngesterService", ServiceLocator.DSSERVICE, this);
	    } catch (RemoteException e) {
		logger.fatal("Ingester Service's DSService is already bound.");
		throw new com.cymelia.docushare.DSException(DSException.INIT_FAILED, "Ingester Service's DSService is already bound.", e);
	    }
            state = "Booting";

        logger.info("Binding the Ingester Service's Operational impl under this name: IngesterService0");
	    try {
                com.cymelia.docushare.connect.DSConnect.export("IngesterService", ServiceLocator.OPS, this);
	    } catch (RemoteException e) {
		logger.fatal("Ingester Service's DSService is already bound.");
		throw new com.cymelia.docushare.DSException(DSException.INIT_FAILED, "Ingester Service's DSService is already bound.", e);
	    }

	} catch (Exception e) {
	    logger.fatal("Exception in ingester constructor.");
	    e.printStackTrace();
	    return;
	}
	// Reached only when every step above succeeded, because the catch returns early.
	this.state = "Initialized";
    }

    /**
     * Builds plugins, property maps and ACL templates from the children of configDoc's root, then
     * parses the template and binding files and every localized UI file. Each socket is loaded on
     * its own, so a bad plugin is logged and skipped while the others load. Any other exception is
     * logged and swallowed without setting configLoaded, so the next start reruns the whole load.
     */
    private void loadConfig() throws com.cymelia.docushare.DSException {

	if (configLoaded) {
	    return;
	}

	try {

            Iterator iter = configDoc.getRootElement().getChildren().iterator();
            while (iter.hasNext()) {

               Element nextElement = (Element)iter.next();
               // Element names are matched exactly; root children other than socket, property_map
               // and ACLTemplate_map are ignored here.
               if (nextElement.getName().equals("socket")) {

		   try {
		       loadAndInitPlugin(nextElement);
		   } catch (Exception e) {
		       logger.error("IngesterServiceImpl: got this exception loading the next plugin.  Continuing without it: " + e.getClass().getName() + " with this message: " + e.getMessage());
		       e.printStackTrace();
		   }

               }
	       if (nextElement.getName().equals("property_map")) {
		   String propertyMapName = nextElement.getAttribute("name").getValue();
		   // An existing map of the same name is reused, so repeated property_map elements with
		   // one name merge, and a later pair overwrites an earlier one for the same proto name.
		   HashMap<String,String> propertyMap = propertyMaps.get(propertyMapName);
		   if (propertyMap == null) {
		       propertyMap = new HashMap<String,String>();
		       propertyMaps.put(propertyMapName, propertyMap);
		   }
		   Iterator nameMapIter = nextElement.getChildren().iterator();
		   while (nameMapIter.hasNext()) {
		       Element nextPair = (Element)nameMapIter.next();
		       // Each child's tag is the proto property name and its trimmed text the target name;
		       // for example an element auth with text author maps proto property auth to author.
		       String protoName = nextPair.getName();
		       String docushareName = nextPair.getTextTrim();
		       propertyMap.put(protoName,docushareName);
		   }
	       }

	       if (nextElement.getName().equals("ACLTemplate_map")) {
		   String aclTemplateName = nextElement.getAttribute("name").getValue();
		   Iterator aclMapIter = nextElement.getChildren().iterator();
		   while (aclMapIter.hasNext()) {
		       Element nextMapping = (Element)aclMapIter.next();
		       // Each mapping child carries a doctype attribute and holds add, remove_permission
		       // and remove_principal entries; entries with any other name are skipped.
		       String docType = nextMapping.getAttribute("doctype").getValue();
		       ACLChanges changes = new ACLChanges(docType);
		       Iterator mappingEntriesIter = nextMapping.getChildren().iterator();
		       while (mappingEntriesIter.hasNext()) {
			   Element nextEntry = (Element)mappingEntriesIter.next();
			   if (nextEntry.getName().equals("add")) { 
			       // The permission attribute is parsed as a decimal integer; non-numeric text
			       // throws NumberFormatException, which reaches the outer catch and stops the
			       // rest of loadConfig.
			       changes.addAclToAdd(new com.cymelia.docushare.DSAclEntry(new com.cymelia.docushare.DSHandle(nextEntry.getAttribute("principal").getValue()), new Integer(nextEntry.getAttribute("permission").getValue())));
			   }

			   else if (nextEntry.getName().equals("remove_permission")) { 
			       changes.addAclToRemove(new com.cymelia.docushare.DSAclEntry(new com.cymelia.docushare.DSHandle(nextEntry.getAttribute("principal").getValue()), new Integer(nextEntry.getAttribute("permission").getValue())));
			   }

			   else if (nextEntry.getName().equals("remove_principal")) { 
			       changes.addPrincipalToRemove(new com.cymelia.docushare.DSHandle(nextEntry.getAttribute("principal").getValue()));
			   }

		       }
		       // A second mapping for the same doctype inside one template replaces the first.
		       HashMap<String, ACLChanges> docTypeToACLChangesMap = namedPermissionTemplates.get(aclTemplateName);
		       if (docTypeToACLChangesMap == null) {
			   docTypeToACLChangesMap = new HashMap<String, ACLChanges>();
			   namedPermissionTemplates.put(aclTemplateName,docTypeToACLChangesMap);
		       }
		       docTypeToACLChangesMap.put(docType, changes);
		   }
	       }

	    }

            Document jdomDoc = com.cymelia.docushare.util.JDOMUtil.jdomParse(new File(com.cymelia.docushare.impl.util.DSUtil.getConfigLocation("IngesterTemplates.xml")));
            this.templateDoc = jdomDoc;

            jdomDoc = com.cymelia.docushare.util.JDOMUtil.jdomParse(new File(com.cymelia.docushare.impl.util.DSUtil.getConfigLocation("IngesterBindings.xml")));
            this.ingesterBindingsDoc = jdomDoc;

            // Load all the localized UI pieces
	    File configDir = new File(System.getProperty("com.cymelia.docushare.install") + File.separator + "messages" + File.separator + "imagestore");
	    String filePrefix = "IngesterLocalized";

	    // The filter keeps files whose names start with IngesterLocalized in any letter case and
	    // end in .xml.
	    File[] fileList = configDir.listFiles(new LocalizedFilenameFilter(filePrefix));
	    for (int i = 0; i < fileList.length; i++) {
		String fileName = fileList[i].getName();
		// The locale is the text between the prefix plus underscore and the last dot: for
		// IngesterLocalized_fr_CA.xml the start is 0 + 18 = 18 and the last dot is at 23, giving
		// fr_CA.
		int indexOfLocale = fileName.toLowerCase().indexOf((filePrefix.toLowerCase() + "_")) + (filePrefix.toLowerCase() + "_").length();
		int indexOfDoc = fileName.lastIndexOf(".");
		String localeString = fileName.substring(indexOfLocale,indexOfDoc);
		jdomDoc = com.cymelia.docushare.util.JDOMUtil.jdomParse(fileList[i]);
		this.ingesterLocalizedMap.put(localeString, jdomDoc);
	    }
	    
	    this.configLoaded = true;

	} catch (Exception e) {
	    logger.fatal("Caught this exception loading the plugins:" + e.getClass().getName() + " with message: " + e.getMessage());
	    e.printStackTrace();
	}

    }

    /**
     * Registers one socket element: records its name under its implementation, registers name and
     * class in the config bean, instantiates the class, stores it in myPlugins and calls init with
     * this service, the element and the admin session. The enabled flag is held false during init
     * and set from the element only afterwards, so a plugin whose init throws stays registered but
     * disabled. The duplicate check runs after the put and init, so on a duplicate name the new
     * instance has already replaced the old one in myPlugins when the exception is thrown.
     */
    private IngesterPlugin loadAndInitPlugin(Element nextPluginElement) throws Exception {
	String nextPluginName = nextPluginElement.getAttribute("name").getValue();
	String nextPluginImplementation = nextPluginElement.getAttribute("implementation").getValue();

	ArrayList pluginNames = this.pluginInstanceNames.get(nextPluginImplementation);
	if (pluginNames == null) {
	    pluginNames = new ArrayList();
	    this.pluginInstanceNames.put(nextPluginImplementation, pluginNames);
	}
	pluginNames.add(nextPluginName);

	String nextPluginClassName = nextPluginElement.getAttribute("className").getValue();
	// Parsed case-insensitively: only true yields an enabled plugin, any other text disables it.
	boolean isEnabled = (new Boolean(nextPluginElement.getAttribute("enabled").getValue())).booleanValue();
	configBean.addPlugin(nextPluginName);
	configBean.setPluginPackage(nextPluginName,nextPluginClassName);
	configBean.setPluginEnabled(nextPluginName, false);
	IngesterPlugin nextPlugin = instantiatePlugin(nextPluginClassName);
	Object previous = this.myPlugins.put(nextPluginName, nextPlugin);
	nextPlugin.init(this, nextPluginElement, this.adminSession); 
	configBean.setPluginEnabled(nextPluginName, isEnabled);
	if (previous != null) {
	    throw new com.cymelia.docushare.DSException("Error in IngesterService configuration:  Two ingester plugins have the same name: " + nextPluginName);
	}
	return nextPlugin;
    }

    /**
     * Loads the class through this class's loader with static initialisation deferred until
     * newInstance, checks that it implements IngesterPlugin, and calls its no-argument
     * constructor; a class of the wrong type fails with ClassCastException from asSubclass.
     */
    private static IngesterPlugin instantiatePlugin(String className) throws Exception {
	Class<? extends IngesterPlugin> pluginClass = Class.forName(className, false, IngesterServiceImpl.class.getClassLoader()).asSubclass(IngesterPlugin.class);
	return pluginClass.newInstance();
    }

    // begin com.cymelia.docushare.monitor interface

    public boolean startService(String sPassword, ServiceStatus ssStartState) throws 
                                                                             com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException {
	// This overload without a credential never starts the service.
	return false;
    }

    /**
     * The password must equal a fixed literal, else false is returned with nothing changed. The
     * credential and the requested system state are stored before startOrRestart opens the admin
     * session and loads plugins.
     */
    public boolean startService(String sPassword, ServiceStatus ssStartState, 
				com.cymelia.docushare.DSCredential dsCredential) throws RemoteException,
											      com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException {

        if (sPassword.equals("123") == false) {
            return false;
        }
	this.adminCredential = dsCredential;
	this.mode = ssStartState.getServiceSystemState();

	return startOrRestart();
    }

    /**
     * Opens the admin session before loadConfig because loadAndInitPlugin hands it to each
     * plugin's init. When the configuration is already loaded, loadConfig returns at once and only
     * the session and the plugin starts are redone. A plugin that fails to start is logged and
     * skipped, and the method returns true regardless.
     */
    private boolean startOrRestart() throws com.cymelia.docushare.DSException {

	this.dsserver = com.cymelia.docushare.impl.client.DSServerImpl.getDSServer(this.bserver);
	this.adminSession = (this.dsserver.createSession(this.adminCredential)).getAdminSession();

	this.loadConfig();
	// State becomes Running even if loadConfig logged and swallowed an error.
	this.state = "Running";

	String[] pluginNames = this.configBean.getPluginNames();
	for (int i = 0; i < pluginNames.length; i++) {
	    if (this.configBean.isPluginEnabled(pluginNames[i])) {
		try {
		    ((IngesterPlugin)this.myPlugins.get(pluginNames[i])).start();
		} catch (Exception e) {
		    logger.error("Got this exception starting plugin " + pluginNames[i] + ": " + e.getClass().getName() + " with this message: " + e.getMessage());
		    e.printStackTrace();
		}
	    }
	}

        return true;
    }


    /**
     * Reuses the credential kept from startService to rebuild the session and restart enabled
     * plugins; a wrong password returns false at once, and a DSException is logged and reported as
     * false.
     */
    public boolean serviceRestarted(String sPassword, String sServiceName) {
        
        if (sPassword.equals("123") == false) {
            return false;
        }
	if (logger.isInfoEnabled()) {
	    logger.info("IngesterServiceImpl.serviceRestarted:  This service is trying to restart: " + sServiceName);
	}

	try {
	    return startOrRestart();
	} catch (com.cymelia.docushare.DSException e) {
	    logger.error("IngesterServiceImpl.serviceRestarted:  got this exception trying to restart: " + e.getClass().getName() + " with this message: " + e.getMessage());
	    e.printStackTrace();
	    return false;
	}
    }

    /**
     * Merges an earlier installation's IngesterService.xml into this one. The old file is kept
     * whole; a FileCabinet-category socket is copied in from the new default file only when the
     * old file has none. The result overwrites the new file, becomes configDoc, and its log
     * settings are copied into the config bean. Every exception is logged and printed, and true is
     * returned in all cases.
     */
    public boolean updateConfig(String sPassword,
                                        ServiceStatus ssServiceState,
                                        String sPreviousConfigDir)
	                          throws RemoteException, 
				         com.cymelia.docushare.monitor.MonitorException,
				         com.cymelia.docushare.DSException {

	logger.info("IngesterServiceImpl.updateConfig: about to merge the old config, " + sPreviousConfigDir + ".");
	System.out.println("IngesterServiceImpl.updateConfig: about to merge the old config, " + sPreviousConfigDir + ".");
 
        try {
	    logger.info("IngesterServiceImpl.updateConfig: init about to merge the old config, " + sPreviousConfigDir + ".");
	    System.out.println("IngesterServiceImpl.updateConfig: init about to merge the old config, " + sPreviousConfigDir + ".");
	    // Get pathnames of the config file in the old config directory and the new config directory
	    String oldConfigFileName = sPreviousConfigDir + File.separator + "IngesterService.xml";
	    String newConfigFileName = com.cymelia.docushare.impl.util.DSUtil.getConfigLocation("IngesterService.xml");

	    logger.info("IngesterServiceImpl.updateConfig: about to merge the old config, " + oldConfigFileName + ", with the new config, " + newConfigFileName + ".");
	    System.out.println("IngesterServiceImpl.updateConfig: about to merge the old config, " + oldConfigFileName + ", with the new config, " + newConfigFileName + ".");
	  
	    // Parse the two files
	    Document oldConfigDoc = com.cymelia.docushare.util.JDOMUtil.jdomParse(new File(oldConfigFileName));

	    // copy the file cabinet socket from the new config if the old config doesn't have one
	    Document newConfigDoc = com.cymelia.docushare.util.JDOMUtil.jdomParse(new File(newConfigFileName));

	    boolean haveFCREntry = false;
	    Element oldRootElement = oldConfigDoc.getRootElement();
	    Iterator iter = oldRootElement.getChildren("socket").iterator();
	    while (iter.hasNext()) {
		Element nextSocketElement = (Element)iter.next();
		// The search stops at the first socket whose category is FileCabinet.
		if (nextSocketElement.getAttribute("category").getValue().equals("FileCabinet")) {
		    haveFCREntry = true;
		    logger.info("IngesterServiceImpl.updateConfig: found a file cabinet replacement socket in the old config");
		    System.out.println("IngesterServiceImpl.updateConfig: found a file cabinet replacement socket in the old config");
		    break;
		}
	    }
 
	    if (!haveFCREntry) {
		logger.info("IngesterServiceImpl.updateConfig: looking for the default file cabinet replacement socket definition in the new config");
		System.out.println("IngesterServiceImpl.updateConfig: looking for the default file cabinet replacement socket definition in the new config");
		Element newRootElement = newConfigDoc.getRootElement();
		iter = newRootElement.getChildren("socket").iterator();
		while (iter.hasNext()) {
		    Element nextSocketElement = (Element)iter.next();
		    if (nextSocketElement.getAttribute("category").getValue().equals("FileCabinet")) {
			// A clone is appended because a JDOM element can belong to only one parent, and the
			// source element still sits in the new document.
			oldRootElement.addContent((Element)nextSocketElement.clone());
			break;
		    }
		}

	    }

	    logger.info("IngesterServiceImpl.updateConfig: complete.  Streaming out the final config to " + newConfigFileName);
	    System.out.println("IngesterServiceImpl.updateConfig: complete.  Streaming out the final config to " + newConfigFileName);

	    // Write out the updated configuration file to the new installation.
	    XMLOutputter outputter = new XMLOutputter();
	    // The whole document is rendered to a string first and then written as UTF-8 over the new
	    // file.
	    StringWriter stringWriter = new StringWriter();
	    outputter.output(oldConfigDoc,stringWriter);
	    OutputStreamWriter writer = new OutputStreamWriter(new java.io.FileOutputStream(newConfigFileName),"UTF-8");
	    String wholeDocument = stringWriter.getBuffer().toString();
	    writer.write(wholeDocument,0,wholeDocument.length());
	    writer.close();
	    
	    // The merged tree replaces configDoc, but plugins already built from the earlier tree are
	    // not reloaded by this method.
	    this.configDoc = oldConfigDoc;
            configBean.setLogLevel(this.configDoc.getRootElement().getAttribute("logLevel").getValue());
            configBean.setThreadCount(
                Integer.parseInt(configDoc.getRootElement().getAttribute("threadCount").getValue()));
            configBean.setThreadWaitTime(
                Long.parseLong(configDoc.getRootElement().getAttribute("threadWaitTime").getValue()));
            String mlogsz = configDoc.getRootElement().getAttribute("maxLogFileSize").getValue();
            if(mlogsz !=null && mlogsz.length() !=0)
                maxLogFileSizeStr = mlogsz;
            configBean.setmaxLogFileSize(maxLogFileSizeStr);
            String maxLogBackupIndexStr = configDoc.getRootElement().getAttribute("maxLogBackupIndex").getValue();
            if(maxLogBackupIndexStr != null && maxLogBackupIndexStr.length() != 0) {
                try {
                    maxLogBackupIndex = Integer.parseInt(maxLogBackupIndexStr);
                }
                catch(Exception ie) {
                    // just use default
                }
            }
            configBean.setmaxLogBackupIndex(maxLogBackupIndex);
            this.setLogLevel(logger, configBean.getLogLevel());

        }
	catch (Exception e) {
	    logger.info("Got this exception trying to upgrade the config: " + e.getClass().getName() + " with this message: " + e.getMessage());
	    System.out.println("Got this exception trying to upgrade the config: " + e.getClass().getName() + " with this message: " + e.getMessage());
	    e.printStackTrace();
	}
	

        return true;
    }

    /**
     * stopService
     *
     * @param sPassword String
     * @return boolean
     * @throws RemoteException
     * @throws com.cymelia.docushare.DSException
     * @throws com.cymelia.docushare.monitor.MonitorException
     */
    public boolean stopService(String sPassword) throws RemoteException,
        com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException {
        if (sPassword.equals("123") == false) {
            return false;
	}
        
        stopEveryThing();
 
        return true;
    }

    /**
     * Same shutdown as stopService, but a wrong password is signalled by an INVALID_CREDENTIALS
     * exception instead of a false result.
     */
    public void killService(String sPassword) throws RemoteException,
        com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException {

        if (sPassword.equals("123") == false) {
            throw new com.cymelia.docushare.DSException(DSException.INVALID_CREDENTIALS);
	}

        stopEveryThing();
    }

    /**
     * Stops every plugin the config bean marks enabled, logging and skipping failures. It then
     * drops all plugin instances, clears configLoaded, replaces the config bean with an empty one
     * and empties the container cache, so the next start rebuilds them. The stop loop reads plugin
     * names from the bean before it is replaced; swapping the bean first would leave no names to
     * stop.
     */
    private void stopEveryThing() throws com.cymelia.docushare.DSException {

        String[] pluginNames = this.configBean.getPluginNames();
        for (int i = 0; i < pluginNames.length; i++) {
            if (this.configBean.isPluginEnabled(pluginNames[i])) {
                try {
                    ((IngesterPlugin)this.myPlugins.get(pluginNames[i])).stop();
                } catch (Exception e) {
                    logger.error("Got this exception stopping plugin " + pluginNames[i] + ": " + e.getClass().getName() + " with this message: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
 
        myPlugins.clear();
 	this.configLoaded = false;
	this.configBean = new IngesterConfigBean();
 	this.containerMap.clear();
    }
 
    public boolean pauseService(String sPassword) throws RemoteException,
	com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException {
	// Pausing is not supported; canPause reports the same.
	return false;
    }


    /**
     * A wrong password throws INVALID_CREDENTIALS. The status carries the current state and mode,
     * plus host name and address when the local host resolves; otherwise those fields are left
     * unset.
     */
    public com.cymelia.docushare.monitor.ServiceStatus statusService(String sPassword) throws
	RemoteException, com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException {
        
	if (sPassword.equals("123") == false) {
            throw new com.cymelia.docushare.DSException(DSException.INVALID_CREDENTIALS);
	}
        
        ServiceStatus ssReturn = new ServiceStatus("IngesterService", this.state, this.mode);
        try
        {
            java.net.InetAddress ia = java.net.InetAddress.getLocalHost();
            ssReturn.setServiceHostName( ia.getHostName() );
            ssReturn.setServiceHostAddress( ia.getHostAddress() );
        }
        catch (java.net.UnknownHostException uhe )
        {
        }
	return ssReturn;
    }

    public boolean canPause(String sPassword) throws RemoteException,
	com.cymelia.docushare.DSException,
	com.cymelia.docushare.monitor.MonitorException {
        return false;
    }


    /**
     * Only the mode is replaced; state and plugins are left as they are.
     */
    public boolean changeState(String sPassword,
			       com.cymelia.docushare.monitor.ServiceStatus ssNewState) throws RemoteException,
												com.cymelia.docushare.DSException,
												com.cymelia.docushare.monitor.MonitorException {
    	if (!sPassword.equals("123")) {
    		return false;
		}
    	
    	String oldMode = this.mode;
    	this.mode = ssNewState.getServiceSystemState();

    	return true;
    }

    public com.cymelia.docushare.DSCredential getCredential(String sPassword) throws RemoteException,
            com.cymelia.docushare.DSException,
            com.cymelia.docushare.monitor.MonitorException{
		return null;
    }


    // end com.cymelia.docushare.monitor interface

    // begin IConfigurable interface

    public Object getConfig(Object credential) throws Exception {
        return (Object)this.configBean;
    }

    /**
     * Only the log level is taken from the supplied bean: it is applied to the logger, written
     * into the logLevel attribute of configDoc's root, and the whole configDoc is rewritten to
     * IngesterService.xml as UTF-8. Other fields of the supplied bean are ignored, and an object
     * of another type fails the cast.
     */
    public void setConfig(Object configData, Object credential) throws Exception {
        IngesterConfigBean ob = (IngesterConfigBean)configData;
        this.configBean.setLogLevel(ob.getLogLevel());
        this.setLogLevel(logger, this.configBean.getLogLevel());
        this.configDoc.getRootElement().setAttribute("logLevel", this.configBean.getLogLevel());
        XMLOutputter outputter = new XMLOutputter();
        StringWriter stringWriter = new StringWriter();
        outputter.output(configDoc,stringWriter);
        OutputStreamWriter writer = new OutputStreamWriter(new java.io.FileOutputStream(com.cymelia.docushare.impl.util.DSUtil.getConfigLocation("IngesterService.xml")),"UTF-8");
        String wholeDocument = stringWriter.getBuffer().toString();
        writer.write(wholeDocument,0,wholeDocument.length());
        writer.close();
    }

    /**
     * Returns the configuration file as it is on disk, which can differ from configDoc if the file
     * changed after parsing; bytes are decoded with the platform default charset, and the stream
     * is closed in finally.
     */
    public String getConfigDocument() throws Exception {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(com.cymelia.docushare.impl.util.DSUtil.getConfigLocation("IngesterService.xml")));
            StringBuffer theConfig = new StringBuffer();
            byte[] buf = new byte[1024];
            int numRead = -1;
            while ((numRead = fis.read(buf, 0, buf.length)) != -1) {
                theConfig.append(new String(buf,0,numRead));
            }
            return theConfig.toString();
        }
        finally {
            if (fis != null) {
                fis.close(); // to prevent loss of file desc.
            }
        }
    }

    public boolean testConfig(Object configData, Object credential) throws Exception {
        return false;
    }

    public boolean canTestConfig(Object credential) throws Exception {
        return false;
    }

    // end IConfigurable interface

    // begin com.cymelia.docushare.ingester.IngesterPluginServices interface

    public DSLogger getLogger() {
        return this.logger;
    } 

    /**
     * Per-user sessions keyed by user handle and shared by all worker threads; every access is
     * synchronized on the map itself.
     */
    private HashMap sessionCache = new HashMap();

    /**
     * Returns the cached session for the user if there is one; otherwise asks the admin session
     * for that user's credential, opens a session and caches it. One session per user is therefore
     * reused across documents until releaseSession finds it closed.
     */
    public com.cymelia.docushare.DSSession createSession(com.cymelia.docushare.DSHandle userHandle) throws com.cymelia.docushare.DSException {
        synchronized (this.sessionCache) {
            com.cymelia.docushare.DSSession session = (com.cymelia.docushare.DSSession)this.sessionCache.get(userHandle);
            if (session == null) {
                session = this.dsserver.createSession(this.adminSession.getCredential(userHandle));
                this.sessionCache.put(userHandle, session);
            }
            return session;
        }
    }

    /**
     * Evicts a session only once it is closed; open sessions stay cached, so the finally blocks
     * that call this after each document do not end the user's session.
     */
    public void releaseSession(com.cymelia.docushare.DSSession session) throws com.cymelia.docushare.DSException {
        if (session.isClosed()) {
            synchronized (this.sessionCache) {
                this.sessionCache.remove(session.getLoginPrincipalHandle());
            }
        }
    }

    /**
     * Opens a session from explicit login details; it is not placed in sessionCache.
     */
    public com.cymelia.docushare.DSSession createSession(String domain, String username, String password) throws com.cymelia.docushare.DSException {
	return dsserver.createSession(domain, username, password);
    }

    /**
     * Renames proto properties in place using the named property map and returns the same proto; a
     * null or unknown map name leaves it untouched. For each pair, a value under the proto name
     * moves to the target name, and a date format under the proto name moves on its own. For
     * example auth=v with the pair auth to author ends as author=v with auth removed.
     */
    public com.cymelia.docushare.ingester.DSIngesterProto mapPropertyNames(com.cymelia.docushare.ingester.DSIngesterProto proto,
									  String propertyMapName) throws com.cymelia.docushare.DSException {

	if (propertyMapName == null) {
	    return proto;
	}

	HashMap<String,String> propertyMap = propertyMaps.get(propertyMapName);
	if (propertyMap == null) {
	    return proto;
	}

	Iterator iter = propertyMap.keySet().iterator();
 	while (iter.hasNext()) {
	    String nextProtoName = (String)iter.next();
	    String nextDocuShareName = propertyMap.get(nextProtoName);
	    String value = proto.getPropValue(nextProtoName);
	    if (value != null && nextDocuShareName != null) {
		proto.addPropertyValue(nextDocuShareName,value);
		proto.removePropertyValue(nextProtoName);
	    }
	    String formatString = proto.getDateFormat(nextProtoName);
	    if (formatString != null && nextDocuShareName != null) {
		proto.setDateFormat(nextDocuShareName,formatString);
		proto.removeDateFormat(nextProtoName);
	    }
	}

	return proto;

    }

    /**
     * FIFO of caller threads waiting for a free creator slot; it is also the lock for
     * numberOfCreatorThreads, timeOfFirstCreateDoc and the document count in createThreadDone.
     */
    private ArrayList sleeperList = new ArrayList();
    /**
     * Workers currently running; raised when one starts, lowered in createThreadDone, and compared
     * with the configured thread count before each start.
     */
    private int numberOfCreatorThreads = 0;
    /**
     * Time of the first createDocument call, the base for the rate logged by createThreadDone;
     * zero means it has not been set yet.
     */
    private long timeOfFirstCreateDoc = 0;

    /**
     * Hands one proto to a background DocCreatorThread and returns without waiting for the
     * document. If nobody is queued and fewer workers than the configured thread count are
     * running, a worker starts at once; otherwise the caller joins sleeperList and blocks until it
     * is at the head and a slot is free. Results and failures reach the caller only through the
     * lister.
     */
    public void createDocument(com.cymelia.docushare.ingester.DSIngesterProto proto, com.cymelia.docushare.ingester.DSIngesterProtoLister listerToNotify,
		       com.cymelia.docushare.DSHandle defaultFallbackTargetCollection, com.cymelia.docushare.DSHandle defaultUser) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, com.cymelia.docushare.DSInvalidLicenseException {

	this.attemptedDocumentCreations++;

	synchronized (this.sleeperList) {
	    if (this.timeOfFirstCreateDoc == 0) {
		this.timeOfFirstCreateDoc = System.currentTimeMillis();
	    }
	    // Requiring an empty queue keeps new arrivals from overtaking threads that are already
	    // waiting.
	    if (this.sleeperList.size() == 0 && this.numberOfCreatorThreads < configBean.getThreadCount()) {
	    	this.numberOfCreatorThreads++;
		DocCreatorThread docThread = new DocCreatorThread(this, proto, listerToNotify, defaultFallbackTargetCollection, defaultUser, this.adminSession, this.logger);
		docThread.start();
		return;
	    }
	    else {
		// The caller's own Thread object is its queue token and is matched below by equals on that
		// object.
		this.sleeperList.add(Thread.currentThread());
	    }
	}

	// Counted once per caller that had to queue.
	this.blockedThreadCount++;
	long startSleepTime = System.currentTimeMillis();
	logger.debug("IngesterServiceImpl.createDocument: A thread will have to sleep, to wait for a Document Creator to be freed up");

	// Polling loop in which only the head of the queue may take a free slot. With thread count 2:
	// two workers run and caller C waits at the head; a worker finishes, createThreadDone lowers
	// the count to 1 and interrupts C, C sees 1 < 2, raises the count to 2, starts its worker and
	// leaves the queue, and the next caller becomes head.
	for (;;) {
	    synchronized (this.sleeperList) {
		if (sleeperList.size() > 0 
		    && ((Thread)sleeperList.get(0)).equals(Thread.currentThread())
		    && numberOfCreatorThreads < configBean.getThreadCount()) {
		    numberOfCreatorThreads++;
		    // The wait is recorded only when the caller finally gets a slot.
		    this.totalTimeSpentBlocked = this.totalTimeSpentBlocked + (System.currentTimeMillis() - startSleepTime);
		    DocCreatorThread docThread = new DocCreatorThread(this, proto, listerToNotify, defaultFallbackTargetCollection, defaultUser, this.adminSession, this.logger);
		    docThread.start();
		    logger.debug("IngesterServiceImpl.createDocument:  started a thread for this winner: " + (Thread)sleeperList.get(0));
		    sleeperList.remove(0);
		    break;
		}
	    }

	    // Sleeps the configured wait time between checks; an interrupt from createThreadDone ends
	    // the sleep early and is swallowed so the loop rechecks at once.
	    try {
		Thread.currentThread().sleep(configBean.getThreadWaitTime());
	    }
	    catch (InterruptedException e) {
	    }
	}

	logger.debug("createDocumentsBackground: A thread has been woken up, because a Document Creator has been freed up");
    }
    private int totalNumberOfDocCreates = 0;

    /**
     * Called by each worker when it ends, whether creation succeeded or failed: frees a slot,
     * wakes the head waiter, counts the document and logs the running rate. The rate is documents
     * times 1000 divided by milliseconds since the first call, so 50 documents in 10,000 ms gives
     * 5.0 per second.
     */
    public void createThreadDone() {

	float dps = 0.0F;
	int sleeperCount = 0;
	synchronized (this.sleeperList) {
	    this.numberOfCreatorThreads--;
	    // Only the head is interrupted, since only the head can take the freed slot.
	    if (sleeperList.size() > 0) {
		((Thread)sleeperList.get(0)).interrupt();
	    }
	    this.totalNumberOfDocCreates++;
	    dps = new Float(this.totalNumberOfDocCreates) * 1000 / new Float(System.currentTimeMillis() - this.timeOfFirstCreateDoc);
	    sleeperCount = sleeperList.size();
	}
	logger.info("IngesterServiceImpl.createThreadDone:  did another document, totalling " + this.totalNumberOfDocCreates + " docs so far.  Running at a rate of " + dps + " DPS.  (sleeper count= " + sleeperCount + ", out of " + this.numberOfCreatorThreads + " threads total.  Configured for + " + configBean.getThreadCount() + " concurrent threads. )");
    }

    /**
     * Adds a version to an existing document on the caller's thread, looping while the lister
     * hands back a proto to retry. The owner comes from the proto, else the default user. Normally
     * a version and rendition are built from the proto and added, as a draft with resolved
     * permissions when the link type is draftVersion. With promotePlaceholders set on a
     * placeholder document, the preferred version's preferred rendition is replaced by the new
     * content and the flag is cleared. Only DSException is caught and reported to the lister.
     */
    public void addVersion(com.cymelia.docushare.ingester.DSIngesterProto proto, 
                           com.cymelia.docushare.ingester.DSIngesterProtoLister listerToNotify,
                           com.cymelia.docushare.DSHandle defaultUser) throws 
               com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, com.cymelia.docushare.DSInvalidLicenseException {
        this.attemptedDocumentCreations++;
        com.cymelia.docushare.DSSession dssession = null;
        while (proto != null) {
            try {
                com.cymelia.docushare.DSHandle userHandle = defaultUser;
                if (proto.getOwner() != null) {
                    userHandle = proto.getOwner();
                }

                if (userHandle == null) {
                    // reportFailure returns the proto to try again, or null to stop; continue
                    // re-enters the loop with that value.
                    proto = listerToNotify.reportFailure(proto,
                                                         new com.cymelia.docushare.DSException(
                        DSException.INVALID_HANDLE,
                        "null user handle in Ingester 'create document' method"));
                    logger.error("IngesterServiceImpl.addVersion: null user handle in Ingester 'addVersion' method");
                    continue;
                }
                dssession = this.createSession(userHandle);

                listerToNotify.preProcess(dssession, proto);

              // Create new version to DSDocument and fill in info for it
                com.cymelia.docushare.DSHandle h = null;
		if (!proto.getPromotePlaceholders()) {
		    DSProperties versionProto = dssession.getDSClass("Version").createPrototype();
		    DSProperties renditionProto = dssession.getDSClass("Rendition").createPrototype();
		    versionProto.setPropValue("title", "<no title provided>");
		    renditionProto.setPropValue("title", "<no title provided>");

		    String space = proto.getPropValue("space");
		    if (space != null) {
			versionProto.setPropValue("space", space);
			renditionProto.setPropValue("space", space);
		    }

		    String[] propertyNames = proto.getPropertyNames();
		    for (int i = 0; i < propertyNames.length; i++) {
			// Multi-valued properties pass the String array from getPropValues and single ones a
			// String, which is the shape parsePropValue expects.
			Object valueToPass = proto.isMultiValued(propertyNames[i]) ? proto.getPropValues(propertyNames[i]) : proto.getPropValue(propertyNames[i]);
			// Parsed against the Version class, so property types come from Version's definitions
			// and not from the document's class.
			Object propValue = parsePropValue(dssession, "Version", propertyNames[i], versionProto.getPropDesc(propertyNames[i]), valueToPass, proto.getDateFormat(propertyNames[i]), proto.getCreateInstanceProperties(), proto.isMultiValued(propertyNames[i]), proto.getNumericDecimalCharacter());
			// A null result, such as from an empty string or a date without a format, leaves the
			// property unset.
			if (propValue != null) {
			    // if the property's not defined in the class, we'll try to create an instance property of the same name.  The worst that could happen is that this will cause an exception
			    if (dssession.getDSClass("Version").getPropDesc(propertyNames[i]) == null) {
				versionProto.addInstanceProperty(makeTextInstancePropDesc("Version", propertyNames[i]), propValue);
			    }
			    else {
				versionProto.setPropValue(propertyNames[i], propValue);
			    }
			}
		    }

		    // Create an empty object for it
		    DSDocument parentDocument = (DSDocument)dssession.makeEmptyObject(proto.getContainerHandle());

		    // a draft version gets the resolved initial permissions
		    if (proto.getContainerLinkType().equals("draftVersion")) {
			// Draft versions carry an explicit ACL resolved from the proto's initial-permission
			// mode against the parent document.
			com.cymelia.docushare.DSAclEntry[] entries = resolvePermission(proto,parentDocument,userHandle);
			h = parentDocument.addDraftVersion(versionProto, renditionProto, proto.getContentElements(), entries);
		    }
		    else {
			h = parentDocument.addVersion(versionProto,renditionProto, proto.getContentElements());
		    }
		    
		}
		
		else {

		    // updating a placeholder's single version and rendition 
		    DSDocument theDocument = (DSDocument)dssession.getObject(proto.getContainerHandle(),new com.cymelia.docushare.DSSelectSet(new String[] {"isPlaceholder"}));
		    // A document that is no longer a placeholder falls back to the normal add-version
		    // path: the flag is cleared and the loop repeats with the same proto.
		    if (!theDocument.getIsPlaceholder()) {
			proto.setPromotePlaceholders(false);
			continue;
		    }
		    DSVersion theVersion = theDocument.getPreferredVersion(com.cymelia.docushare.DSSelectSet.NO_PROPERTIES);
		    DSRendition theOldRendition = theVersion.getPreferredRendition(com.cymelia.docushare.DSSelectSet.NO_PROPERTIES);

		    DSProperties renditionProto = dssession.getDSClass("Rendition").createPrototype();
		    renditionProto.setPropValue("title", "<no title provided>");

		    String space = proto.getPropValue("space");
		    if (space != null) {
			renditionProto.setPropValue("space", space);
		    }
		    // The new rendition becomes both preferred and original before the old one is
		    // expunged, so the version's links move to it before the old rendition goes.
		    h = theVersion.addRendition(renditionProto, proto.getContentElements());
		    DSRendition theRendition = (DSRendition)dssession.makeEmptyObject(h);
		    theVersion.replaceDestinations("preferredRendition",new com.cymelia.docushare.DSObject[] {theRendition});
		    theVersion.replaceDestinations("originalRendition",new com.cymelia.docushare.DSObject[] {theRendition});
		    dssession.expungeObject(theOldRendition.getHandle(),com.cymelia.docushare.DSSelectSet.NO_PROPERTIES);

		    // The placeholder flag is cleared only after the content swap has completed.
		    theDocument.setIsPlaceholder(false);
		    theDocument.save();

		}

                this.addRenditionsFromDetail(dssession, h, proto); // renditions in the detail section
                this.addRenditionsFromContent(dssession, h, proto); // content in the rendition section (normally, 1 doc, 1 rendition)
                // postProcess runs before acknowledgeSuccess, and proto is cleared only after
                // both, so an exception from either is reported to the lister as a failure.
                listerToNotify.postProcess(dssession, h, proto);
                listerToNotify.acknowledgeSuccess(proto, h);
                logger.debug("IngesterServiceImpl.addVersion:  success. Just created this version: "+h+" to this document: "+proto.getContainerHandle());
                proto = null;
                this.successfulDocumentCreations++;
            } catch (com.cymelia.docushare.DSException e) {
                logger.error("IngesterServiceImpl.addVersion: failure: " + e.getClass().getName() + " with message: " + e.getMessage());
                e.printStackTrace();
                proto = listerToNotify.reportFailure(proto, e);
            } finally {
                if (dssession != null) {
                    this.releaseSession(dssession);
                }
	    }
	}
    }

    /**
     * Creates a document directly through the admin session, bypassing the worker queue, and adds
     * the elapsed time to the creation total. Source and owner handles become empty objects first;
     * the owner object must be a login principal for the cast to succeed.
     */
    public com.cymelia.docushare.DSHandle createDocument(DSProperties docPrototype,DSProperties versionPrototype,DSProperties renditionPrototype,com.cymelia.docushare.DSContentElement[] contentElements,String contentType,String linkType,com.cymelia.docushare.DSHandle source,com.cymelia.docushare.DSHandle owner,com.cymelia.docushare.DSAclEntry[] entries ) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, com.cymelia.docushare.DSInvalidLicenseException {
	this.attemptedDocumentCreations++;
	long t1 = System.currentTimeMillis();
	com.cymelia.docushare.DSHandle h = this.adminSession.createDocument(docPrototype,versionPrototype,renditionPrototype,contentElements,contentType,linkType,adminSession.makeEmptyObject(source),(com.cymelia.docushare.DSLoginPrincipal)adminSession.makeEmptyObject(owner), entries);
	this.successfulDocumentCreations++;
	this.totalTimeInCreateDocNotCountingBlocking = this.totalTimeInCreateDocNotCountingBlocking + (System.currentTimeMillis() - t1);
	return h;
    }

    /**
     * Runs a compound create through the admin session on the caller's thread; it counts as one
     * attempt and one success whatever the list holds.
     */
    public com.cymelia.docushare.DSCompoundCreateReport compoundCreateObject(com.cymelia.docushare.DSCompoundCreateList createList ) throws com.cymelia.docushare.DSException  {
	this.attemptedDocumentCreations++;
	long t1 = System.currentTimeMillis();
 	com.cymelia.docushare.DSCompoundCreateReport r = this.adminSession.compoundCreateObject(createList);
	this.successfulDocumentCreations++;
	this.totalTimeInCreateDocNotCountingBlocking = this.totalTimeInCreateDocNotCountingBlocking + (System.currentTimeMillis() - t1);
	return r;
    }

    // end com.cymelia.docushare.ingester.IngesterPluginServices interface

    // Begin com.cymelia.docushare.ingester.DSIngesterBatchRecovery interface

    public com.cymelia.docushare.ingester.DSIngesterBatchRecovery getBatchRecovery() {
	// The service itself implements the recovery interface.
	return this;
    }

    /**
     * Records the start of a batch for a lister with the unique IDs it contains in one database
     * call. Like every recovery method below, it borrows a backend connection tagged with the
     * operation name and releases it in finally even when the call throws.
     */
    public void beginBatch(String listerName, String batchID, String[] uniqueIDs) throws com.cymelia.docushare.DSException {
	com.cymelia.docushare.db.DbConnection connection = null;
	try {
	    logger.debug("IngesterServiceImpl.beginBatch.  Beginning this: lister: " + listerName + " with this batchID " + batchID);
	    connection = this.bserver.getConnection("beginIngesterBatch");
	    connection.beginIngesterBatch(listerName, batchID, uniqueIDs);
	    logger.debug("IngesterServiceImpl.beginBatch.  Finished this: lister: " + listerName + " with this batchID " + batchID);
	}
	finally {
	    if (connection != null) {
		this.bserver.releaseConnection(connection);
	    }
	}
    }

    /**
     * uniqueID must be a String at runtime; another type fails the cast after the connection is
     * taken, and finally still returns the connection.
     */
    public void commitUniqueID(String listerName, String batchID, Object uniqueID) throws com.cymelia.docushare.DSException {
	com.cymelia.docushare.db.DbConnection connection = null;
	try {
	    logger.debug("IngesterServiceImpl.commitUniqueID.  Committing this: lister: " + listerName + " with this batchID " + batchID + " with this uniqueID: " + uniqueID);
	    connection = this.bserver.getConnection("commitUniqueID");
	    connection.commitIngesterUniqueID(listerName, batchID, (String)uniqueID);
	    logger.debug("IngesterServiceImpl.commitUniqueID.  Committed this: lister: " + listerName + " with this batchID " + batchID + " with this uniqueID: " + uniqueID);
	}
	finally {
	    if (connection != null) {
		this.bserver.releaseConnection(connection);
	    }
	}
    }

    /**
     * Marks the batch committed for that lister in the database.
     */
    public void commitBatch(String listerName, String batchID) throws com.cymelia.docushare.DSException {
	com.cymelia.docushare.db.DbConnection connection = null;
	try {
	    logger.debug("IngesterServiceImpl.commitBatch.  Committing this batchID " + batchID);
	    connection = this.bserver.getConnection("commitBatch");
	    connection.commitIngesterBatch(listerName, batchID);
	    logger.debug("IngesterServiceImpl.commitBatch.  Committed this batchID " + batchID);
	}
	finally {
	    if (connection != null) {
		this.bserver.releaseConnection(connection);
	    }
	}
    }

    /**
     * Lists the batch IDs the database still holds as uncommitted for the lister.
     */
    public String[] getUncommitedBatchIDs(String listerName) throws com.cymelia.docushare.DSException {
	com.cymelia.docushare.db.DbConnection connection = null;
	try {
	    connection = this.bserver.getConnection("getUncommitedBatchIDs");
	    return connection.getUncommitedIngesterBatchIDs(listerName);
	}
	finally {
	    if (connection != null) {
		this.bserver.releaseConnection(connection);
	    }
	}
    }


    public String[] getUncommitedUniqueIDs(String listerName, String batchID) throws com.cymelia.docushare.DSException {
	com.cymelia.docushare.db.DbConnection connection = null;
	try {
	    connection = this.bserver.getConnection("getUncommitedIngesterUniqueIDs");
	    return connection.getUncommitedIngesterUniqueIDs(listerName, batchID);
	}
	finally {
	    if (connection != null) {
		this.bserver.releaseConnection(connection);
	    }
	}
    }

    /**
     * Returns the database's reference count for this lister and batch.
     */
    public int getListerBatchReferenceCount(String listerName, String batchID) throws com.cymelia.docushare.DSException {
	com.cymelia.docushare.db.DbConnection connection = null;
	try {
	    connection = this.bserver.getConnection("getListerBatchReferenceCount");
	    return connection.getIngesterListerBatchReferenceCount(listerName, batchID);
	}
	finally {
	    if (connection != null) {
		this.bserver.releaseConnection(connection);
	    }
	}
    }

    // end com.cymelia.docushare.ingester.DSIngesterBatchRecovery interface

    // begin com.cymelia.docushare.ingester.IngesterService interface

    public String getCategories(String locale) throws com.cymelia.docushare.DSException, RemoteException {

	// Clones the categories element of the locale's UI file and, under every type element, adds
	// one socket child with name and key for each configured socket of the type's implementation,
	// or one socket with blank name and key when there are none. An unknown locale has no
	// document, ends in the catch and is rethrown as DSException.
	try {
	    Document localeDoc = this.ingesterLocalizedMap.get(locale);
	    Element categories = localeDoc.getRootElement().getChild("categories");
	    Document catDoc = new Document((Element)categories.clone());
	    Element catRootElement = catDoc.getRootElement();
	    Iterator iter = catRootElement.getChildren("category").iterator();
	    while (iter.hasNext()) {
		Element categoryElement = (Element)iter.next();
		ArrayList<Element> typeChildren = new ArrayList<Element>();
		Iterator typeIter = categoryElement.getChildren("type").iterator();
		while (typeIter.hasNext()) {
		    Element typeElement = (Element)typeIter.next();
		    typeChildren.add(typeElement);
		}
		for (int i = 0; i < typeChildren.size(); i++) {
		    Element typeElement = typeChildren.get(i);
		    String implementation = typeElement.getChildText("implementation");
		    ArrayList<String> socketNames = this.pluginInstanceNames.get(implementation);
		    if (socketNames != null && socketNames.size() > 0) {
			// Output follows the order in which sockets were registered; each listed name is
			// matched against the configDoc socket with the same implementation and name.
			for (int j = 0; j < socketNames.size(); j++) {
			    Iterator socketIter = this.configDoc.getRootElement().getChildren("socket").iterator();
			    while (socketIter.hasNext()) {
				Element nextElement = (Element)socketIter.next();
				String nextSocketName = nextElement.getAttribute("name").getValue();
				if (nextElement.getAttribute("implementation").getValue().equals(implementation) && socketNames.get(j).equals(nextSocketName)) {
				    Element newSocketElement = new Element("socket");
				    newSocketElement.setAttribute("name", nextElement.getAttribute("name").getValue());
				    newSocketElement.setAttribute("key", nextElement.getAttribute("key").getValue());
				    typeElement.addContent(newSocketElement);
				}
			    }
			}
		    }
		    else {
			Element newSocketElement = new Element("socket");
			newSocketElement.setAttribute("name", "");
			newSocketElement.setAttribute("key", "");
			typeElement.addContent(newSocketElement);
		    }
		}
	    }
 
	    if (catDoc == null) {
		return null;
	    }
            
	    XMLOutputter outputter = new XMLOutputter();
	    StringWriter stringWriter = new StringWriter();
	    outputter.output(catDoc,stringWriter);
	    return stringWriter.getBuffer().toString();

        } catch (Exception e) {
	    logger.error("IngesterServiceImpl.getCategories: caught this exception building a document for locale '" + locale + "': "  + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new com.cymelia.docushare.DSException("IngesterServiceImpl.getCategories: caught this exception building a document for locale '" + locale + "'", e);
        }

    }

    /**
     * Returns the first template socket whose implementation matches, serialized as its own
     * document, or null when templates are not loaded or none matches.
     */
    public String getTemplate(String implementationName) throws com.cymelia.docushare.DSException, RemoteException {

	try {
	    if (this.templateDoc == null) {
		return null;
	    }

	    Element templateRootElement = this.templateDoc.getRootElement();
	    Document templateDocForReturn = null;
	    Iterator iter = templateRootElement.getChildren("socket").iterator();
	    while (iter.hasNext()) {
		Element nextSocketElement = (Element)iter.next();
		if (nextSocketElement.getAttribute("implementation").getValue().equals(implementationName)) {
		    templateDocForReturn = new Document((Element)nextSocketElement.clone());
		    break;
		}
	    }

	    if (templateDocForReturn == null) {
		return null;
	    }
            
	    XMLOutputter outputter = new XMLOutputter();
	    StringWriter stringWriter = new StringWriter();
	    outputter.output(templateDocForReturn,stringWriter);
	    return stringWriter.getBuffer().toString();

        } catch (Exception e) {
	    logger.error("IngesterServiceImpl.getTemplate: caught this exception: "  + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new com.cymelia.docushare.DSException("IngesterServiceImpl.getTemplate: caught this exception", e);
        }
    }

    /**
     * Finds a configured socket by its key attribute, not its name, and returns a serialized copy,
     * or null if no socket has that key.
     */
    public String getSocket(String socketKey) throws com.cymelia.docushare.DSException, RemoteException {

	try {
	    Element configRootElement = this.configDoc.getRootElement();
	    Document socketDoc = null;
	    Iterator iter = configRootElement.getChildren("socket").iterator();
	    while (iter.hasNext()) {
		Element nextSocketElement = (Element)iter.next();
		if (nextSocketElement.getAttribute("key").getValue().equals(socketKey)) {
		    socketDoc = new Document((Element)nextSocketElement.clone());
		    break;
		}
	    }

	    if (socketDoc == null) {
		return null;
	    }
            
	    XMLOutputter outputter = new XMLOutputter();
	    StringWriter stringWriter = new StringWriter();
	    outputter.output(socketDoc, stringWriter);
	    return stringWriter.getBuffer().toString();

        } catch (Exception e) {
	    logger.error("IngesterServiceImpl.getSocket: caught this exception: " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new com.cymelia.docushare.DSException("IngesterServiceImpl.getSocket: caught this exception", e);
        }
    }

    /**
     * Adds or replaces a socket from an XML string; the method is synchronized on the service, so
     * putSocket calls run one after another. With a socket of the same name already loaded,
     * replaceIfAlreadyThere false throws; true stops the old plugin if enabled and removes it from
     * myPlugins, the config bean, the implementation name list and configDoc. The new element is
     * then appended, loaded, written to IngesterService.xml, started if enabled and announced
     * through configChanged.
     */
    public synchronized void putSocket(String socket, boolean replaceIfAlreadyThere) throws com.cymelia.docushare.DSException, RemoteException {

	try {

	    Element configRootElement = this.configDoc.getRootElement();

	    // make a socket instance to see if it instantiates okay.  Don't add it unless it initializes okay.
	    // stop the instance which was just to check validity
	    Document newDoc = com.cymelia.docushare.util.JDOMUtil.jdomParse(socket);
	    Element newDocSocketElement = newDoc.getRootElement();
	    String nextSocketClassName = newDocSocketElement.getAttribute("className").getValue();
	    // The trial instance is never stored; the plugin that goes live is a second instance
	    // created by loadAndInitPlugin further down, after all removals.
	    IngesterPlugin testInstance = instantiatePlugin(nextSocketClassName);
	    testInstance.init(this, newDocSocketElement, this.adminSession);
	    testInstance.stop();

	    // Get the stats we'll need
	    String socketName = newDocSocketElement.getAttribute("name").getValue();
	    String implementation = newDocSocketElement.getAttribute("implementation").getValue();
	    boolean isEnabled = (new Boolean(newDocSocketElement.getAttribute("enabled").getValue())).booleanValue();

	    IngesterPlugin existingPlugin = (IngesterPlugin)this.myPlugins.get(socketName);
	    if (existingPlugin != null) {
		if (!replaceIfAlreadyThere) {
		    throw new com.cymelia.docushare.DSException("Error in IngesterService configuration:  Two ingester plugins have the same name: " + socketName);
		}
		String[] pluginNames = this.configBean.getPluginNames();
		for (int i = 0; i < pluginNames.length; i++) {
		    if (pluginNames[i].equals(socketName) && this.configBean.isPluginEnabled(pluginNames[i])) {
			existingPlugin.stop();
			break;
		    }
		}
		myPlugins.remove(socketName);
		configBean.removePlugin(socketName);
		if (implementation != null) {
		    ArrayList socketNames = pluginInstanceNames.get(implementation);
		    // Removes every occurrence of the name without skipping neighbours: the inner while
		    // keeps removing at i until a different name slides in, so a, s, s, b with name s
		    // becomes a, b.
		    for (int i = 0; i < socketNames.size(); i++) {
			while (i < socketNames.size() && socketNames.get(i).equals(socketName)) {
			    socketNames.remove(i);
			}
		    }
		}



	    }

	    if (existingPlugin != null) {
	    	Iterator iter = this.configDoc.getRootElement().getChildren().iterator();
	    	while (iter.hasNext()) {
	    	    Element nextElement = (Element)iter.next();
	    	    // Removes only the first socket element with that name; iter.remove takes it out
	    	    // of the JDOM child list during the scan.
	    	    if (nextElement.getName().equals("socket") && nextElement.getAttribute("name").getValue().equals(socketName)) {
	    	    	iter.remove();
	    	    	break;
	    	    }
	    	}
	    }

	    // Add the new plugin.
	    configRootElement.addContent((Element)newDocSocketElement.clone());
	    IngesterPlugin newPlugin = loadAndInitPlugin(newDocSocketElement);

            // Persist the change
            XMLOutputter outputter = new XMLOutputter();
            StringWriter stringWriter = new StringWriter();
            outputter.output(this.configDoc,stringWriter);
            OutputStreamWriter writer = new OutputStreamWriter(new java.io.FileOutputStream(com.cymelia.docushare.impl.util.DSUtil.getConfigLocation("IngesterService.xml")),"UTF-8");
            String wholeDocument = stringWriter.getBuffer().toString();
            writer.write(wholeDocument,0,wholeDocument.length());
            writer.close();

	    // The new plugin starts only after the configuration file has been written.
	    if (isEnabled) {
		newPlugin.start();
	    }

	    this.adminSession.configChanged("IngesterService");

        } catch (Exception e) {
	    logger.error("IngesterServiceImpl.putSocket: caught this exception: " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new com.cymelia.docushare.DSException("IngesterServiceImpl.putSocket: caught this exception", e);
        }
    }

    /**
     * Deletes the socket named in an XML fragment, reading only its name attribute. The plugin is
     * stopped if the config bean marks it enabled and dropped from myPlugins; its name is taken
     * out of the implementation list, its config element is removed and the file rewritten, then
     * it leaves the config bean and the server is notified. A name with no loaded plugin still
     * loses its config element.
     */
    public void removeSocket(String socketDocument) throws com.cymelia.docushare.DSException, RemoteException {
	try {

	    // remove the plugin if it's already there
	    Document newDoc = com.cymelia.docushare.util.JDOMUtil.jdomParse(socketDocument);
	    Element newDocSocketElement = newDoc.getRootElement();
	    String socketName = newDocSocketElement.getAttribute("name").getValue();
	    IngesterPlugin existingPlugin = (IngesterPlugin)this.myPlugins.get(socketName);
	    if (existingPlugin != null) {
		String[] pluginNames = this.configBean.getPluginNames();
		for (int i = 0; i < pluginNames.length; i++) {
		    if (pluginNames[i].equals(socketName) && this.configBean.isPluginEnabled(pluginNames[i])) {
			existingPlugin.stop();
			break;
		    }
		}
		myPlugins.remove(socketName);
	    }

	    Element configRootElement = this.configDoc.getRootElement();
	    String implementation = null;
	    // The implementation is read from configDoc before the element is removed below, since it
	    // is needed to find the right name list.
	    Iterator iter = configRootElement.getChildren("socket").iterator();
	    while (iter.hasNext()) {
		Element nextSocketElement = (Element)iter.next();
		if (nextSocketElement.getAttribute("name").getValue().equals(socketName)) {
		    implementation = nextSocketElement.getAttribute("implementation").getValue();
		    break;
		}
	    }
	    if (implementation != null) {
		ArrayList socketNames = pluginInstanceNames.get(implementation);
		for (int i = 0; i < socketNames.size(); i++) {
		    while (i < socketNames.size() && socketNames.get(i).equals(socketName)) {
			socketNames.remove(i);
		    }
		}
	    }

	    // remove it from the config
	    iter = this.configDoc.getRootElement().getChildren().iterator();
	    while (iter.hasNext()) {


                Element nextElement = (Element)iter.next();
	         if (nextElement.getName().equals("socket") && nextElement.getAttribute("name").getValue().equals(socketName)) {
                    iter.remove();
		    break;
                 }
           }

            // Persist the change
            XMLOutputter outputter = new XMLOutputter();
            StringWriter stringWriter = new StringWriter();
            outputter.output(this.configDoc,stringWriter);
            OutputStreamWriter writer = new OutputStreamWriter(new java.io.FileOutputStream(com.cymelia.docushare.impl.util.DSUtil.getConfigLocation("IngesterService.xml")),"UTF-8");
            String wholeDocument = stringWriter.getBuffer().toString();
            writer.write(wholeDocument,0,wholeDocument.length());
            writer.close();

	    // The bean entry, which isPluginEnabled and getEnabledSockets consult, is removed only
	    // after the file has been written.
	    this.configBean.removePlugin(socketName);

	    this.adminSession.configChanged("IngesterService");

        } catch (Exception e) {
	    logger.error("IngesterServiceImpl.removeSocket: caught this exception: " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new com.cymelia.docushare.DSException("IngesterServiceImpl.removeSocket: caught this exception", e);
        }
    }

    /**
     * Returns the XForms bind child of the first add_binding for the implementation as a
     * standalone document string, or null if none matches; a match without that child fails into
     * the catch and is rethrown as DSException.
     */
    public String getAddBindings(String implementationName) throws com.cymelia.docushare.DSException, RemoteException {
	try {
	    Namespace xf = Namespace.getNamespace("xf", "http://www.w3.org/2002/xforms");
	    Element bindingsRootElement = this.ingesterBindingsDoc.getRootElement();
	    Document bindingDoc = null;
	    Iterator iter = bindingsRootElement.getChildren("add_binding").iterator();
	    while (iter.hasNext()) {
		Element nextBindingElement = (Element)iter.next();
		if (nextBindingElement.getAttribute("implementation").getValue().equals(implementationName)) {
		    bindingDoc = new Document((Element)(nextBindingElement.getChild("bind",xf).clone()));
		    break;
		}
	    }

	    if (bindingDoc == null) {
		return null;
	    }
            
	    XMLOutputter outputter = new XMLOutputter();
	    StringWriter stringWriter = new StringWriter();
	    outputter.output(bindingDoc, stringWriter);
	    return stringWriter.getBuffer().toString();

        } catch (Exception e) {
	    logger.error("IngesterServiceImpl.getAddBindings: caught this exception: " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new com.cymelia.docushare.DSException("IngesterServiceImpl.getAddBindings: caught this exception", e);
        }
    }

    /**
     * Same lookup as getAddBindings, over edit_binding elements.
     */
    public String getEditBindings(String implementationName) throws com.cymelia.docushare.DSException, RemoteException {

	try {
	    Namespace xf = Namespace.getNamespace("xf", "http://www.w3.org/2002/xforms");
	    Element bindingsRootElement = this.ingesterBindingsDoc.getRootElement();
	    Document bindingDoc = null;
	    Iterator iter = bindingsRootElement.getChildren("edit_binding").iterator();
	    while (iter.hasNext()) {
		Element nextBindingElement = (Element)iter.next();
		if (nextBindingElement.getAttribute("implementation").getValue().equals(implementationName)) {
		    bindingDoc = new Document((Element)(nextBindingElement.getChild("bind",xf).clone()));
		    break;
		}
	    }

	    if (bindingDoc == null) {
		return null;
	    }
            
	    XMLOutputter outputter = new XMLOutputter();
	    StringWriter stringWriter = new StringWriter();
	    outputter.output(bindingDoc,stringWriter);
	    return stringWriter.getBuffer().toString();

        } catch (Exception e) {
	    logger.error("IngesterServiceImpl.getEditBindings: caught this exception: " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new com.cymelia.docushare.DSException("IngesterServiceImpl.getEditBindings: caught this exception", e);
        }
    }

    /**
     * Finds, in the locale's UI document, the first presentation for the implementation with usage
     * add and returns its XForms group child as a document string; null when none matches,
     * DSException for an unknown locale.
     */
    public String getAddUI(String implementationName, String locale) throws com.cymelia.docushare.DSException, RemoteException {

	try {
	    Namespace xf = Namespace.getNamespace("xf","http://www.w3.org/2002/xforms");
	    Document ingesterLocalizedDoc = this.ingesterLocalizedMap.get(locale);
	    Document groupDoc = null;
	    Iterator iter = ingesterLocalizedDoc.getRootElement().getChild("presentations").getChildren("presentation").iterator();
	    while (iter.hasNext()) {
		Element presentationElement = (Element)iter.next();
		if (presentationElement.getAttribute("implementation").getValue().equals(implementationName) && presentationElement.getAttribute("usage").getValue().equals("add")) {
		    groupDoc = new Document((Element)(presentationElement.getChild("group",xf).clone()));
		    break;
		}
	    }

	    if (groupDoc == null) {
		return null;
	    }
            
	    XMLOutputter outputter = new XMLOutputter();
	    StringWriter stringWriter = new StringWriter();
	    outputter.output(groupDoc,stringWriter);
	    return stringWriter.getBuffer().toString();

        } catch (Exception e) {
	    logger.error("IngesterServiceImpl.getAddUI: caught this exception: " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new com.cymelia.docushare.DSException("IngesterServiceImpl.getAddUI: caught this exception", e);
        }
    }

    /**
     * Mirror of getAddUI for presentations with usage edit.
     */
    public String getEditUI(String implementationName, String locale) throws com.cymelia.docushare.DSException, RemoteException {

	try {
	    Namespace xf = Namespace.getNamespace("xf","http://www.w3.org/2002/xforms");
	    Document ingesterLocalizedDoc = this.ingesterLocalizedMap.get(locale);
	    Document groupDoc = null;
	    Iterator iter = ingesterLocalizedDoc.getRootElement().getChild("presentations").getChildren("presentation").iterator();
	    while (iter.hasNext()) {
		Element presentationElement = (Element)iter.next();
		if (presentationElement.getAttribute("implementation").getValue().equals(implementationName) && presentationElement.getAttribute("usage").getValue().equals("edit")) {
		    groupDoc = new Document((Element)(presentationElement.getChild("group",xf).clone()));
		    break;
		}
	    }

	    if (groupDoc == null) {
		return null;
	    }
            
	    XMLOutputter outputter = new XMLOutputter();
	    StringWriter stringWriter = new StringWriter();
	    outputter.output(groupDoc,stringWriter);
	    return stringWriter.getBuffer().toString();

        } catch (Exception e) {
	    logger.error("IngesterServiceImpl.getEditUI: caught this exception: " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new com.cymelia.docushare.DSException("IngesterServiceImpl.getEditUI: caught this exception", e);
        }
    }

    /**
     * Returns the names the config bean marks enabled, in the bean's order; the list comes from
     * the bean, not from myPlugins.
     */
    public String[] getEnabledSockets() throws com.cymelia.docushare.DSException, RemoteException {

	String[] pluginNames = this.configBean.getPluginNames();
	ArrayList<String> enabledPluginNames = new ArrayList<String>();
	for (int i = 0; i < pluginNames.length; i++) {
	    if (this.configBean.isPluginEnabled(pluginNames[i])) {
		enabledPluginNames.add(pluginNames[i]);
	    }
	}

	Iterator iter = this.myPlugins.keySet().iterator();
	while (iter.hasNext()) {
	    String pluginName = (String)iter.next();
	    IngesterPlugin existingPlugin = (IngesterPlugin)this.myPlugins.get(pluginName);
	}

	return enabledPluginNames.toArray(new String[enabledPluginNames.size()]);
    }

    // end com.cymelia.docushare.ingester.IngesterService interface

    public java.util.List<com.cymelia.docushare.DSHandle> getIngesterRootHandles(String category) throws com.cymelia.docushare.DSException {
	// Collects each loaded plugin's root handle for the category, skipping plugins that return
	// null; the order follows HashMap iteration and is not fixed.
	java.util.List<DSHandle> handles = new ArrayList<DSHandle>();
	Iterator iter = this.myPlugins.values().iterator();
	while (iter.hasNext()) {
	    IngesterPlugin existingPlugin = (IngesterPlugin)iter.next();
	    com.cymelia.docushare.DSHandle h = existingPlugin.getRootHandle(category);
	    if (h != null) {
		handles.add(h);
	    }

	}
	return handles;
    }

    /**
     * Gathers each loaded plugin's socket statistics by name together with the service-wide
     * counters.
     */
    public com.cymelia.docushare.ingester.DSIngesterStats getIngesterStats() throws com.cymelia.docushare.DSException {
	java.util.Map<String, com.cymelia.docushare.ingester.DSSocketStats> socketStats = new java.util.HashMap<String, com.cymelia.docushare.ingester.DSSocketStats>();
	Iterator iter = this.myPlugins.keySet().iterator();
	while (iter.hasNext()) {
	    String pluginName = (String)iter.next();
	    IngesterPlugin existingPlugin = (IngesterPlugin)this.myPlugins.get(pluginName);
	    socketStats.put(pluginName, existingPlugin.getSocketStats());
	}
	return new com.cymelia.docushare.ingester.DSIngesterStats(socketStats, this.attemptedDocumentCreations, this.successfulDocumentCreations, this.totalTimeInCreateDocNotCountingBlocking, this.blockedThreadCount, this.totalTimeSpentBlocked);
    }

    /**
     * Static access to the shared config bean for code that has no instance.
     */
    public static IngesterConfigBean getConfig() {
		return configBean;
    }
    
    public static String getMaxLogFileSizeStr() {
        return maxLogFileSizeStr;
    }
        
    public static int getMaxLogBackupIndex() {
        return maxLogBackupIndex;
    }
 
    /**
     * Converts one raw proto value to the type the class declares for the property; null stays
     * null. An unknown class throws NO_SUCH_CLASS; an undefined property is returned raw when
     * okayIfNoPropdesc is set, else NO_SUCH_PROPNAME is thrown. Values already of the target type
     * pass through; otherwise single values must be a String and multi-valued ones a String array.
     * A single empty string gives null, so callers leave the property unset.
     */
    private Object parsePropValue(com.cymelia.docushare.DSSession dssession, String targetClass, String propertyName, DSPropDesc propDesc, Object propertyValue, String dateFormat, boolean okayIfNoPropdesc, boolean isMultiValued, String numericDecimalCharacter) throws com.cymelia.docushare.DSException {

	if (propertyValue == null) {
	    return null;
	}

	if (dssession.getDSClass(targetClass) == null) {
	    throw new com.cymelia.docushare.DSException(DSException.NO_SUCH_CLASS, targetClass);
	}

	if (dssession.getDSClass(targetClass).getPropDesc(propertyName) == null) {
	    if (okayIfNoPropdesc) {
		return propertyValue;
	    }
	    throw new com.cymelia.docushare.DSException(DSException.NO_SUCH_PROPNAME, dssession.getServer().getErrorCodeString(1106, dssession.getLocale()) + "  classname = " + targetClass + "; property name = " + propertyName);
	}
   
	// The type comes from the class's own property definition; the propDesc argument is used only
	// for the BigDecimal scale.
	switch (dssession.getDSClass(targetClass).getPropDesc(propertyName).getType()) {
	case 1:
	    {
		if (propertyValue instanceof Integer) {
		    return propertyValue;
		}

		if (propertyValue == null || (!isMultiValued && ((String)propertyValue).equals(""))) {
		    return (Integer) null;
		}

		// Integer path: the fraction is cut off before grouping separators are removed. With
		// decimal character '.', 1,234.56 becomes 1,234 and then 1234; with ',', 1.234,56 becomes
		// 1.234 and then 1234. Unparseable text throws NumberFormatException, which is not wrapped
		// here.
		if (!isMultiValued) {
		    return new Integer(nukeCommasInNumbers(numericDecimalCharacter, nukeDecimalPoint(numericDecimalCharacter, (String)propertyValue)));
		}
		else {
		    String[] actualPropertyValue = (String[])propertyValue;
		    Integer[] returnThis = new Integer[actualPropertyValue.length];
		    for (int i = 0; i < actualPropertyValue.length; i++) {
			returnThis[i] = new Integer(nukeCommasInNumbers(numericDecimalCharacter, nukeDecimalPoint(numericDecimalCharacter, actualPropertyValue[i])));
		    }
		    return returnThis;
		}
	    }
	case 2:
	    {
		if (propertyValue instanceof Float) {
		    return propertyValue;
		}

		if (propertyValue == null || (!isMultiValued && ((String)propertyValue).equals(""))) {
		    return (Float) null;
		}

		// Float path: grouping separators go first, then a comma decimal becomes a dot, so with
		// ',' the text 1.234,5 becomes 1234,5 and then 1234.5.
		if (!isMultiValued) {
		    return new Float(replaceDecimalPoint(numericDecimalCharacter, nukeCommasInNumbers(numericDecimalCharacter, (String)propertyValue)));
		}
		else {
		    String[] actualPropertyValue = (String[])propertyValue;
		    Float[] returnThis = new Float[actualPropertyValue.length];
		    for (int i = 0; i < actualPropertyValue.length; i++) {
			returnThis[i] = new Float(replaceDecimalPoint(numericDecimalCharacter, nukeCommasInNumbers(numericDecimalCharacter, actualPropertyValue[i])));
		    }
		    return returnThis;
		}
	    }
	case 3:
	    {
		if (propertyValue instanceof Boolean) {
		    return propertyValue;
		}

		if (propertyValue == null || (!isMultiValued && ((String)propertyValue).equals(""))) {
		    return (Boolean) null;
		}

		// Only true, in any letter case, yields TRUE; every other string yields FALSE.
		if (!isMultiValued) {
		    return new Boolean((String)propertyValue);
		}
		else {
		    String[] actualPropertyValue = (String[])propertyValue;
		    Boolean[] returnThis = new Boolean[actualPropertyValue.length];
		    for (int i = 0; i < actualPropertyValue.length; i++) {
			returnThis[i] = new Boolean(actualPropertyValue[i]);
		    }
		    return returnThis;

		}
	    }
	case 4:
	    {
		if (propertyValue instanceof java.util.Date) {
		    return propertyValue;
		}

		try {
		    // A date needs a format; without one the value is dropped as null rather than
		    // rejected.
		    if (dateFormat == null || propertyValue == null || (!isMultiValued && ((String)propertyValue).equals(""))) {
			return (java.util.Date) null;
		    }

		    // One SimpleDateFormat serves every element of a multi-valued input; any parse failure
		    // becomes a DSException with the message bad date or format.
		    SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		    if (!isMultiValued) {
			return format.parse((String)propertyValue);
		    }
		    else {
			String[] actualPropertyValue = (String[])propertyValue;
			java.util.Date[] returnThis = new java.util.Date[actualPropertyValue.length];
			for (int i = 0; i < actualPropertyValue.length; i++) {
			    returnThis[i] = format.parse(actualPropertyValue[i]);
			}
			return returnThis;
		    }
		} catch (Exception e) {
		    throw new com.cymelia.docushare.DSException("bad date or format", e);
		}
	    }
	// These type codes are passed through unchanged.
	case 10:
	case 11:
	case 12:
	case 13:
	case 14:
	case 15:
	case 16:
	case 20:
	case 21:
	    return propertyValue;
	case 22:
	    {
		if (propertyValue instanceof java.math.BigDecimal) {
		    return propertyValue;
		}

		if (propertyValue == null || (!isMultiValued && ((String)propertyValue).equals(""))) {
		    return (java.math.BigDecimal) null;
		}

		// BigDecimal path: grouping separators are removed and a comma decimal becomes a dot
		// before parsing, so with ',' the text 1.234,50 becomes 1234.50.
		if (!isMultiValued) {
		    java.math.BigDecimal scalarValue = new java.math.BigDecimal(replaceDecimalPoint(numericDecimalCharacter, nukeCommasInNumbers(numericDecimalCharacter, nukeCommasInNumbers(numericDecimalCharacter, (String)propertyValue))));
		    scalarValue.setScale(((DSBigDecimalPropDesc)propDesc).getScale());
		    return scalarValue;
		}
		else {
		    String[] actualPropertyValue = (String[])propertyValue;
		    java.math.BigDecimal[] returnThis = new java.math.BigDecimal[actualPropertyValue.length];
		    for (int i = 0; i < actualPropertyValue.length; i++) {
			returnThis[i] = new java.math.BigDecimal(replaceDecimalPoint(numericDecimalCharacter, nukeCommasInNumbers(numericDecimalCharacter, actualPropertyValue[i])));
			returnThis[i].setScale(((DSBigDecimalPropDesc)propDesc).getScale());
		    }
		    return returnThis;
		}
	    }
	case 23:
	    {
		if (propertyValue instanceof Long) {
		    return propertyValue;
		}

		if (propertyValue == null || (!isMultiValued && ((String)propertyValue).equals(""))) {
		    return (Long) null;
		}

		// Long path follows the Integer path: truncate at the decimal character, then drop
		// grouping separators.
		if (!isMultiValued) {
		    return new Long(nukeCommasInNumbers(numericDecimalCharacter, nukeDecimalPoint(numericDecimalCharacter,(String)propertyValue)));
		}
		else {
		    String[] actualPropertyValue = (String[])propertyValue;
		    Long[] returnThis = new Long[actualPropertyValue.length];
		    for (int i = 0; i < actualPropertyValue.length; i++) {
			returnThis[i] = new Long(nukeCommasInNumbers(numericDecimalCharacter, nukeDecimalPoint(numericDecimalCharacter, actualPropertyValue[i])));
		    }
		    return returnThis;
		}
	    }
	// Other type codes yield null, so the property is left unset.
	default:
	    return null;
	}
    }

    /**
     * Removes every grouping separator, which is '.' when the decimal character is ',' and ','
     * otherwise; each pass deletes the first one found until none is left. With '.', 1,234,567
     * becomes 1234567; with ',', 1.234.567 becomes 1234567.
     */
    private String nukeCommasInNumbers(String numericDecimalCharacter, String num) {
        // get rid of all thousands separators (commas in U.S. english)
        int commaIndex = 0;
        String commaInUS = ",";
        if (numericDecimalCharacter.equals(","))
            commaInUS = ".";
        String useThisString = num;
        while (true) {
            commaIndex = useThisString.indexOf(commaInUS);
            if (commaIndex == -1)
                break;
            else
                useThisString = useThisString.substring(0,commaIndex) + useThisString.substring(commaIndex+1);;
            if (commaIndex == -1)
                break;
        }
        return useThisString;
    }
 
    /**
     * Truncates at the first decimal character, dropping the fraction without rounding: with '.',
     * 12.9 becomes 12. Text without that character is returned as it is.
     */
    private String nukeDecimalPoint(String numericDecimalCharacter, String num) {
        // get rid of decimal points
        int dotIndex = num.indexOf(numericDecimalCharacter);
        String useThisString = num;
        if (dotIndex != -1)
            useThisString = num.substring(0,dotIndex);
        return useThisString;
    }
 
    /**
     * Returns the text unchanged when the decimal character is '.'; for any other decimal
     * character every comma becomes a dot, so 3,75 becomes 3.75.
     */
    private String replaceDecimalPoint(String numericDecimalCharacter, String num) {
        // turn a comma decimal separator into a dot
        if (numericDecimalCharacter.equals("."))
            return num;
        else
		return num.replace(',','.');
    }

    /**
     * Builds an instance-only property definition with the given name and type code 11 for the
     * class; used when a proto carries a property the class does not define.
     */
    private DSPropDesc makeTextInstancePropDesc(String targetClass, String propertyName) throws com.cymelia.docushare.DSException {
	DSPropertyFactory f = new DSPropertyFactory(propertyName, targetClass, 11);
	f.setIsInstanceProperty(true);
	return f.getPropDesc();
    }

    /**
     * Maps base-collection handle text plus collection description to the resolved collection
     * handle; a key mapped to null records a path that could not be resolved. Cleared on stop and
     * when a worker fails on a proto that has a container description.
     */
    private Map<String, com.cymelia.docushare.DSHandle> containerMap = Collections.synchronizedMap(new HashMap<String, com.cymelia.docushare.DSHandle>());

    private void resetContainerMap() {
	this.containerMap.clear();
    }


    /**
     * Resolves a slash-separated collection path to a container, creating missing collections with
     * the per-level ACLs. An empty description gives the base collection, or null without one.
     * Otherwise the cache is checked; on a miss, with no base the first title names a root
     * collection, and each later title is found or created under the previous one. A failure at
     * any level caches null for the key.
     */
    private com.cymelia.docushare.DSObject resolveContainer(com.cymelia.docushare.DSSession dssession, String collectionDescription, com.cymelia.docushare.DSHandle baseCollection, HashMap<Integer, com.cymelia.docushare.DSAclEntry[]> collectionLevelToACL) throws com.cymelia.docushare.DSException {

	if (collectionDescription == null || collectionDescription.length() == 0) {
	    if (baseCollection == null) {
		return null;
	    }
	    return dssession.makeEmptyObject(baseCollection);
	}

	// check the cache to see if we already resolved this
	String containerMapKey = ((baseCollection == null) ? "" : baseCollection.toString()) + collectionDescription;

	boolean cached = false;
	com.cymelia.docushare.DSHandle handleCandidate = null;
	synchronized (this.containerMap) {
	    cached = this.containerMap.containsKey(containerMapKey);
	    handleCandidate = this.containerMap.get(containerMapKey);
	}
	// A cached null returns null without walking; a cached handle is used only if this session
	// contains it, otherwise the path is walked again.
	if (cached) {
	    if (handleCandidate == null) {
		return null;
	    }
	    if (dssession.containsObject(handleCandidate)) {
		return dssession.getObject(handleCandidate);
	    }
	}

	String[] collectionTitles = this.splitCollectionDescription(collectionDescription);

	// Without a base, the first title is resolved among root collections and dropped from the
	// list, so for Top/Sub the root Top is found or created and only Sub is walked beneath it.
	if (baseCollection == null) {
	    baseCollection = resolveRootByName(dssession,collectionTitles[0], collectionLevelToACL);
	    if (baseCollection == null) {
		this.containerMap.put(containerMapKey, null);
		return null;
	    }
	    else {
		String[] collectionTitles2 = new String[collectionTitles.length-1];
		for (int i = 0; i < collectionTitles.length-1; i++) {
		    collectionTitles2[i] = collectionTitles[i+1];
		}
		collectionTitles = collectionTitles2;
	    }
	}

	String entirePathSoFar = "";
	// Levels passed down start at 1 for the first title walked here and select each created
	// collection's ACL from collectionLevelToACL.
	for (int i = 0; i < collectionTitles.length; i++) {
	    entirePathSoFar = entirePathSoFar + collectionTitles[i];
	    baseCollection = resolvePathByChild(dssession, baseCollection, collectionTitles[i], collectionLevelToACL, i+1, entirePathSoFar);
	    if (baseCollection == null) {
		this.containerMap.put(containerMapKey, null);
		return null;
	    }
	    entirePathSoFar = entirePathSoFar + "/";
	}
	this.containerMap.put(containerMapKey, baseCollection);
	return dssession.makeEmptyObject(baseCollection);
    }

    /**
     * Splits a path on '/' after dropping one leading slash; text between a pair of backslashes is
     * taken literally, so Top/\a/b\/Leaf gives Top, a/b and Leaf. A slash right after the dropped
     * leading one is kept as a character, so //X gives the single title /X, and a trailing slash
     * adds an empty last title.
     */
    private String[] splitCollectionDescription(String collectionDescription) {

	if (collectionDescription.startsWith("/")) {
	    collectionDescription = collectionDescription.substring(1);
	}

	ArrayList<String> splitDescription = new ArrayList<String>();
	int next = 0;
	StringBuffer nextCandidate = new StringBuffer();

	while (next != collectionDescription.length()) {
	    String n = collectionDescription.substring(next,next+1);
	    next++;

	    if (n.equals("\\")) {
		while (next < collectionDescription.length()) {
		    n = collectionDescription.substring(next,next+1);
		    next++;
		    if (n.equals("\\")) {
			break;
		    }
		    nextCandidate.append(n);
		}
	    }
	    else if (n.equals("/") && next != 1) {
		splitDescription.add(nextCandidate.toString());
		nextCandidate = new StringBuffer();
	    }
	    else {
		nextCandidate.append(n);
	    }

	    if (next == collectionDescription.length()) {
		splitDescription.add(nextCandidate.toString());
	    }
	}

	for (String nextString : splitDescription) {
	    System.out.println("Next collection: " + nextString);
	}

	return splitDescription.toArray(new String[splitDescription.size()]);
    }

    // Synchronized so concurrent document creators don't create the same root-level collection twice.
    private synchronized com.cymelia.docushare.DSHandle resolveRootByName(com.cymelia.docushare.DSSession dssession, String collectionTitle, HashMap<Integer,com.cymelia.docushare.DSAclEntry[]> collectionLevelToACL) throws com.cymelia.docushare.DSException {
	// Returns the first root object whose title matches exactly; a new collection is created only
	// if none does.
	com.cymelia.docushare.DSObjectIterator iter = dssession.rootObjects(new com.cymelia.docushare.DSSelectSet("title"));
	while (iter.hasNext()) {
	    com.cymelia.docushare.DSObject nextObject = iter.nextObject();
	    String nextRootTitle = nextObject.getTitle();
	    if (nextRootTitle.equals(collectionTitle)) {
		return nextObject.getHandle();
	    }
	}

	// A new root gets the level-1 ACL, no parent and the session's own user as owner, and is then
	// registered as a root through the admin session.
	DSProperties proto = dssession.getDSClass("Collection").createPrototype();
	proto.setPropValue("title", collectionTitle);
	com.cymelia.docushare.DSAclEntry[] aclEntries = collectionLevelToACL.get(new Integer(1));
	com.cymelia.docushare.DSHandle newCollectionHandle = dssession.createObject(proto, "containment", null, (com.cymelia.docushare.DSLoginPrincipal)dssession.makeEmptyObject(dssession.getLoginPrincipalHandle()), aclEntries);

	// add it as a root
	(dssession.getAdminSession()).addRoot(dssession.makeEmptyObject(newCollectionHandle));

        return newCollectionHandle;
    }

    // Synchronized so concurrent document creators don't create the same child collection twice.
    private synchronized com.cymelia.docushare.DSHandle resolvePathByChild(com.cymelia.docushare.DSSession dssession, com.cymelia.docushare.DSHandle parentHandle, String collectionTitle, HashMap<Integer,com.cymelia.docushare.DSAclEntry[]> collectionLevelToACL, int level, String entirePathSoFar) throws com.cymelia.docushare.DSException {

	// A missing parent handle, or one with an empty class name, ends the walk with null.
	if (parentHandle == null || parentHandle.getClassName().length() == 0) {
	    return null;
	}

	// Only direct containment children, depth 1, are searched, comparing titles exactly.
	com.cymelia.docushare.DSObjectIterator iter = dssession.makeEmptyObject(parentHandle).getDestinations("containment", 1, new com.cymelia.docushare.DSSelectSet("title"));

	while (iter.hasNext()) {
	    com.cymelia.docushare.DSObject nextObject = iter.nextObject();
	    String nextChildTitle = nextObject.getTitle();
	    if (nextChildTitle.equals(collectionTitle)) {
		return nextObject.getHandle();
	    }
	}

	DSProperties proto = dssession.getDSClass("Collection").createPrototype();
	proto.setPropValue("title", collectionTitle);

	// The parent is fetched with its space so the new collection can copy it.
	com.cymelia.docushare.DSObject parentObject = dssession.getObject(parentHandle, new com.cymelia.docushare.DSSelectSet("space"));

	// copy the parent's space
	proto.setPropValue("space", parentObject.get("space"));

	com.cymelia.docushare.DSAclEntry[] aclEntries = collectionLevelToACL.get(new Integer(level));
	com.cymelia.docushare.DSHandle newCollectionHandle = dssession.createObject(proto, "containment", parentObject, (com.cymelia.docushare.DSLoginPrincipal)dssession.makeEmptyObject(dssession.getLoginPrincipalHandle()), aclEntries);

	return newCollectionHandle;
    }

    /**
     * Chooses the ACL for a new object from the proto's initial-permission mode: the proto's own
     * entries, a single entry for the user with permission value 127, or the named template
     * applied to an empty list (replace) or to the parent's entries (merge). Any other mode yields
     * null. Being synchronized on the service, it runs one at a time with the collection-resolving
     * methods.
     */
    private synchronized com.cymelia.docushare.DSAclEntry[] resolvePermission(com.cymelia.docushare.ingester.DSIngesterProto proto, com.cymelia.docushare.DSObject parent, com.cymelia.docushare.DSHandle userHandle) throws com.cymelia.docushare.DSException {

	com.cymelia.docushare.DSAclEntry[] entries = null;

	if (proto.getInitialPermissions() == com.cymelia.docushare.ingester.DSIngesterProto.INITIAL_PERMISSION_DEFAULT) {
	    entries = proto.getAclEntries();
	}

	else if (proto.getInitialPermissions() == com.cymelia.docushare.ingester.DSIngesterProto.INITIAL_PERMISSION_OWNER) {
	    entries = new com.cymelia.docushare.DSAclEntry[] {new com.cymelia.docushare.DSAclEntry(userHandle, 127)};
	}

	else if (proto.getInitialPermissions() == com.cymelia.docushare.ingester.DSIngesterProto.INITIAL_PERMISSION_REPLACE_NAMED_PERMISSION) {
	   entries = resolvePermissionEntry(proto, parent, false);
	}

	else if (proto.getInitialPermissions() == com.cymelia.docushare.ingester.DSIngesterProto.INITIAL_PERMISSION_MERGE_NAMED_PERMISSION) {
	   entries = resolvePermissionEntry(proto, parent, true);
	}

	return entries;
    }

    /**
     * Applies the named template's changes for the proto's target class. The proto must name an
     * existing template and a target class that has changes in it, else ILLEGAL_VALUE is thrown.
     * Adds are applied first, then permission removals, then whole-principal removals.
     */
    private com.cymelia.docushare.DSAclEntry[] resolvePermissionEntry(com.cymelia.docushare.ingester.DSIngesterProto proto, com.cymelia.docushare.DSObject parent, boolean merge) throws com.cymelia.docushare.DSException {

	if (proto.getPermissionName() == null) {
	    throw new com.cymelia.docushare.DSException(DSException.ILLEGAL_VALUE, "Error in ingestion ACL data:  the proto calls for INITIAL_PERMISSION_REPLACE_NAMED_PERMISSION, but there's no entry in the proto for the acl change mapping name");
	}

	HashMap<String, ACLChanges> docTypeToACLChangesMap = namedPermissionTemplates.get(proto.getPermissionName());

	if (docTypeToACLChangesMap == null) {
	    throw new com.cymelia.docushare.DSException(DSException.ILLEGAL_VALUE, "Error in config ACL data:  the proto calls for INITIAL_PERMISSION_REPLACE_NAMED_PERMISSION, but there's no entry from the config for the acl change mapping named '" + proto.getPermissionName() + "'");
	}

	if (proto.getTargetClass() == null) {
	    throw new com.cymelia.docushare.DSException(DSException.ILLEGAL_VALUE, "Error in ingestion target class data:  the proto calls for INITIAL_PERMISSION_REPLACE_NAMED_PERMISSION, but there's no entry in the proto for target class");
	}

	ACLChanges changes = docTypeToACLChangesMap.get(proto.getTargetClass());
	if (changes == null) {
	    throw new com.cymelia.docushare.DSException(DSException.ILLEGAL_VALUE, "Error in ingestion target class data:  the proto calls for INITIAL_PERMISSION_REPLACE_NAMED_PERMISSION, but there's no entry in the config for the ACL changes keyed by the target class '" + proto.getTargetClass() + "'");
	}

	ArrayList<com.cymelia.docushare.DSAclEntry> entries = new ArrayList<com.cymelia.docushare.DSAclEntry>();

	if (merge) {
	    com.cymelia.docushare.DSAclEntry[] aclEntries = parent.getAclEntries();
	    for (int i = 0; i < aclEntries.length; i++) {
		entries.add(aclEntries[i]);
	    }
	}

	// An add for a principal already listed ORs its bits into that entry, otherwise it is
	// appended; an existing entry with 7 plus an add of 8 gives 15.
	ArrayList<com.cymelia.docushare.DSAclEntry> adds = changes.getAclToAdd();
	for (int i = 0; i < adds.size(); i++) {
	    boolean foundIt = false;
	    for (int j = 0; j < entries.size(); j++) {
		if (entries.get(j).principal.equals(adds.get(i).principal)) {
		    foundIt = true;
		    entries.get(j).permissions = (entries.get(j).permissions | adds.get(i).permissions);
		}
	    }
	    if (!foundIt) {
		entries.add(adds.get(i));
	    }
	}

	// A permission removal clears its bits with AND NOT on every entry for that principal, so 15
	// with 2 removed leaves 13; absent principals are unaffected.
	ArrayList<com.cymelia.docushare.DSAclEntry> removes = changes.getAclToRemove();
	for (int i = 0; i < removes.size(); i++) {
	    for (int j = 0; j < entries.size(); j++) {
		if (entries.get(j).principal.equals(removes.get(i).principal)) {
		    entries.get(j).permissions = (entries.get(j).permissions & (~ removes.get(i).permissions));
		}
	    }
	}

	// Drops every entry for each listed principal, including entries just added above.
	ArrayList<com.cymelia.docushare.DSHandle> principalsToRemove = changes.getPrincipalsToRemove();
	for (int i = 0; i < principalsToRemove.size(); i++) {
	    java.util.Iterator iter = entries.iterator();
	    while (iter.hasNext()) {
		com.cymelia.docushare.DSAclEntry nextEntry = (com.cymelia.docushare.DSAclEntry)iter.next();
		if (nextEntry.principal.equals(principalsToRemove.get(i))) {
		    iter.remove();
		}
	    }
	}

	return entries.toArray(new com.cymelia.docushare.DSAclEntry[entries.size()]);

    }

    /**
     * Adds one rendition per MIME detail to the version h refers to, or to the document's
     * preferred version when h is a document. A detail without content asks the version for a
     * rendition of its MIME type and detail through the named converter; a detail with content is
     * added directly. Returns the handles, or null when there are no details.
     */
    private com.cymelia.docushare.DSHandle[] addRenditionsFromDetail(com.cymelia.docushare.DSSession dssession, com.cymelia.docushare.DSHandle h, com.cymelia.docushare.ingester.DSIngesterProto proto) throws
	                                                                                                                                                                                 com.cymelia.docushare.DSException {

	com.cymelia.docushare.DSMimeDetail[] details = proto.getRenditionDetails();

	if (details == null || details.length == 0) {
	    return null;
	}

	com.cymelia.docushare.DSHandle versionHandle = null;
        ArrayList<com.cymelia.docushare.DSHandle> addedRenditions = new ArrayList<com.cymelia.docushare.DSHandle>();

	if (dssession.isTypeOf(h.getClassName(),"Document")) {
	    DSDocument doc = (DSDocument)dssession.makeEmptyObject(h);
	    versionHandle = doc.getPreferredVersion(com.cymelia.docushare.DSSelectSet.NO_PROPERTIES).getHandle();
	}
	else {
	    versionHandle = h;
	}
	DSVersion versionObject = (DSVersion)dssession.makeEmptyObject(versionHandle);
	for (int i = 0; i < details.length; i++) {
	    com.cymelia.docushare.DSContentElement[] ces = proto.getRenditionDetailContent(details[i]);
	    DSProperties renditionPrototype = dssession.getDSClass("Rendition").createPrototype();
	    renditionPrototype.setPropValue("title", "<no title provided>");
	    renditionPrototype.setPropValue("rendition_type", details[i].getMimeType());
	    String space = proto.getPropValue("space");
	    if (space != null) {
		renditionPrototype.setPropValue("space", space);
	    }

	    DSRendition renditionObject = null;
	    if (ces == null) {
		renditionObject = versionObject.getRendition(details[i].getMimeType(), details[i].getMimeTypeDetail(), com.cymelia.docushare.DSSelectSet.NO_PROPERTIES, true, renditionPrototype, details[i].getConverterName());
        	addedRenditions.add(renditionObject.getHandle());
	    }
	    else {
		com.cymelia.docushare.DSHandle renditionHandle = versionObject.addRendition(renditionPrototype, ces);
        	addedRenditions.add(renditionHandle);
		renditionObject = (DSRendition)dssession.makeEmptyObject(renditionHandle);
	    }
	    // Replacing all renditions also makes the new one preferred and original and expunges
	    // every other rendition, so with several such details only the last detail's rendition
	    // remains.
	    if (proto.getIsPreferredRendition() || proto.getReplaceAllRenditions()) {
		versionObject.setPreferredRendition(renditionObject);
	    }
	    if (proto.getReplaceAllRenditions()) {
		versionObject.replaceDestinations("originalRendition",new com.cymelia.docushare.DSObject[] {renditionObject});
		com.cymelia.docushare.DSObjectIterator iter = versionObject.getRenditions(com.cymelia.docushare.DSSelectSet.NO_PROPERTIES);
		while (iter.hasNext()) {
		    com.cymelia.docushare.DSObject nextVictim = iter.nextObject();
		    if (!nextVictim.getHandle().equals(renditionObject.getHandle())) {
			dssession.expungeObject(nextVictim.getHandle(), com.cymelia.docushare.DSSelectSet.NO_PROPERTIES);
		    }
		}
	    }
	}
        return addedRenditions.toArray(new com.cymelia.docushare.DSHandle[addedRenditions.size()]);
    }

    /**
     * Adds one rendition from the proto's rendition content, titled after the target version and
     * typed with the given MIME type, and makes it preferred when the proto asks. Returns null and
     * does nothing when the content is missing or empty or the MIME type is missing or empty.
     */
    private com.cymelia.docushare.DSHandle addRenditionsFromContent(com.cymelia.docushare.DSSession dssession, com.cymelia.docushare.DSHandle h, com.cymelia.docushare.ingester.DSIngesterProto proto) throws 
	com.cymelia.docushare.DSException {
        
	com.cymelia.docushare.DSContentElement[] ces = proto.getRenditionContent();
        String mimeType = proto.getRenditionContentMimeType();

	if (ces == null || ces.length == 0 || mimeType == null || mimeType.length() == 0) {
	    return null;
	}


	com.cymelia.docushare.DSHandle versionHandle = null;
	if (dssession.isTypeOf(h.getClassName(),"Document")) {
	    DSDocument doc = (DSDocument)dssession.makeEmptyObject(h);
	    versionHandle = doc.getPreferredVersion(com.cymelia.docushare.DSSelectSet.NO_PROPERTIES).getHandle();
	}
	else {
	    versionHandle = h;
	}
	DSVersion versionObject = (DSVersion)dssession.getObject(versionHandle,new com.cymelia.docushare.DSSelectSet("title"));
	DSProperties realProto = dssession.getDSClass("Rendition").createPrototype();
	realProto.setPropValue("title",versionObject.getTitle());
	realProto.setPropValue("rendition_type",mimeType);
	
	com.cymelia.docushare.DSHandle newRendition = versionObject.addRendition(realProto, ces);
	if (proto.getRenditionContentPreferred()) {
	    versionObject.setPreferredRendition((DSRendition)dssession.makeEmptyObject(newRendition));
	}
        return newRendition;
    }

    // log level names are matched case-insensitively
    private void setLogLevel (DSLogger logger, String theLogLevel)
    {
        // Names outside the seven listed here leave the logger's level unchanged.
        String logLevel = theLogLevel.toUpperCase();
        if (logLevel.equals("DEBUG"))
            logger.setLevel(DSPriority.DEBUG);
        else if (logLevel.equals("TRACE"))
            logger.setLevel(DSPriority.TRACE);
        else if (logLevel.equals("INFO"))
            logger.setLevel(DSPriority.INFO);
        else if (logLevel.equals("WARN"))
            logger.setLevel(DSPriority.WARN);
        else if (logLevel.equals("ERROR"))
            logger.setLevel(DSPriority.ERROR);
        else if (logLevel.equals("FATAL"))
            logger.setLevel(DSPriority.FATAL);
        else if (logLevel.equals("LETHAL"))
            logger.setLevel(DSPriority.LETHAL);
    }

    /**
     * Installed by each DocCreatorThread on itself; logs a throwable that escaped run and frees
     * the creator slot through done. The cast assumes the failing thread is a DocCreatorThread.
     */
    class DocCreatorUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	DSLogger logger = null;
	public DocCreatorUncaughtExceptionHandler(DSLogger logger) {
	    this.logger = logger;
	}

	public void uncaughtException(Thread theThread, Throwable t) {
	    this.logger.error("DocCreatorUncaughtExceptionHandler: Ending the thread because I got this exception: " + t.getMessage());
	    t.printStackTrace();
	    ((DocCreatorThread)theThread).done();
	}
    }

    /**
     * One background worker per proto: keeps the request arguments and runs the create-and-report
     * loop on its own thread.
     */
    class DocCreatorThread extends Thread {

	private IngesterServiceImpl parent;
	private com.cymelia.docushare.ingester.DSIngesterProto proto;
	private com.cymelia.docushare.ingester.DSIngesterProtoLister listerToNotify;
	private com.cymelia.docushare.DSHandle defaultFallbackTargetCollection;
	private com.cymelia.docushare.DSHandle defaultUser;
	private com.cymelia.docushare.DSSession adminSession;
	private DSLogger logger;

	public DocCreatorThread(IngesterServiceImpl parent,
		  com.cymelia.docushare.ingester.DSIngesterProto proto, 
		  com.cymelia.docushare.ingester.DSIngesterProtoLister listerToNotify,
		  com.cymelia.docushare.DSHandle defaultFallbackTargetCollection, 
		  com.cymelia.docushare.DSHandle defaultUser,
		  com.cymelia.docushare.DSSession adminSession,
		  DSLogger logger) {

	    this.parent = parent;
	    this.proto = proto;
	    this.listerToNotify = listerToNotify;
	    this.defaultFallbackTargetCollection = defaultFallbackTargetCollection;
	    this.defaultUser = defaultUser;
	    this.adminSession = adminSession;
	    this.logger = logger;
	}

	public void done() {
	    this.parent.createThreadDone();
	}

	/**
	 * Times the creation, adds it to the service total and frees the slot through createThreadDone
	 * on both normal and exceptional exit; the handler installed first covers throwables the
	 * Exception catch does not.
	 */
	public void run() {
	    Thread.currentThread().setUncaughtExceptionHandler(new DocCreatorUncaughtExceptionHandler(this.logger));
	    try {
		logger.debug("IngesterServiceImpl.DocCreatorThread.run: " + this +
				    " is starting ");
		long t1 = System.currentTimeMillis();
		this.createDocument(this.proto, this.listerToNotify,
			this.defaultFallbackTargetCollection, this.defaultUser);
		this.parent.totalTimeInCreateDocNotCountingBlocking += 
			(System.currentTimeMillis() - t1);
		this.parent.createThreadDone();
		return;
	    } catch (Exception e) {
		logger.debug("IngesterServiceImpl.DocCreatorThread.run: " +
				    "Document creator thread got this exception: " +
				    e.getClass().getName() +
				    " with this message: " + e.getMessage());
		e.printStackTrace();
		this.parent.createThreadDone();
		return;
	    }

	}

	/**
	 * Creates a document from the proto, looping while the lister returns a proto to retry. It
	 * picks the owner, takes that user's cached session and refuses inactive users, runs
	 * preProcess, builds prototypes from the proto's properties, chooses the container, resolves
	 * the ACL, corrects the link type, creates the document, adds extra renditions, then runs
	 * postProcess and acknowledges. DSException failures go to the lister as they are; others are
	 * wrapped with CAUGHT_EXCEPTION.
	 */
	private void createDocument(
	    com.cymelia.docushare.ingester.DSIngesterProto proto, 
	    com.cymelia.docushare.ingester.DSIngesterProtoLister listerToNotify,
	    com.cymelia.docushare.DSHandle defaultFallbackTargetCollection, 
	    com.cymelia.docushare.DSHandle defaultUser) throws
	    com.cymelia.docushare.DSException, 
	    com.cymelia.docushare.DSAuthorizationException, 
	    com.cymelia.docushare.DSInvalidLicenseException {


	    com.cymelia.docushare.DSSession dssession = null;
	    while (proto != null) {
		try {
		    com.cymelia.docushare.DSHandle userHandle = defaultUser;
		    if (proto.getOwner() != null) {
			userHandle = proto.getOwner();
		    }

		    if (userHandle == null) {
			proto = listerToNotify.reportFailure(proto, new com.cymelia.docushare.DSException(DSException.INVALID_HANDLE,"null user handle in Ingester 'create document' method"));
			logger.error("IngesterServiceImpl.DocCreatorThread.createDocument: null user handle in Ingester 'create document' method");
			continue;
		    }
		    dssession = this.parent.createSession(userHandle);
		    // The login principal is read as a user and must be active; otherwise an authorization
		    // failure is thrown and reported to the lister by the handlers below.
		    if(!((com.cymelia.docushare.object.DSUser)dssession.getObject(dssession.getLoginPrincipalHandle())).getIsActive()) {
			logger.info("IngesterServiceImpl.DocCreatorThread.createDocument: catched dssession is inactived.");
			throw new com.cymelia.docushare.DSAuthorizationException(505,"User " + dssession.getLoginPrincipalHandle() + "in coversheet is inactive, createDocument failed.");
		    }
		    
		    listerToNotify.preProcess(dssession, proto);

		    // The class named in the proto must exist in this session; the document prototype
		    // comes from it, while version and rendition use the fixed Version and Rendition
		    // classes.
		    com.cymelia.docushare.DSClass targetClass = dssession.getDSClass(proto.getTargetClass());
		    if (targetClass == null) {
			throw new com.cymelia.docushare.DSException(DSException.NO_SUCH_CLASS, dssession.getServer().getErrorCodeString(1105, dssession.getLocale()) + "  bad class name = " + proto.getTargetClass());
		    }
		    DSProperties docProto = targetClass.createPrototype();
		    DSProperties versionProto = dssession.getDSClass("Version").createPrototype();
		    DSProperties renditionProto = dssession.getDSClass("Rendition").createPrototype();
		    docProto.setPropValue("title", "<no title provided>");
		    versionProto.setPropValue("title", "<no title provided>");
		    renditionProto.setPropValue("title", "<no title provided>");

		    // Copied explicitly onto the version and rendition prototypes; the document receives
		    // properties only through the loop below.
		    String space = proto.getPropValue("space");
		    if (space != null) {
			versionProto.setPropValue("space", space);
			renditionProto.setPropValue("space", space);
		    }

		    String[] propertyNames = proto.getPropertyNames();
		    for (int i = 0; i < propertyNames.length; i++) {
			Object valueToPass = proto.isMultiValued(propertyNames[i]) ? proto.getPropValues(propertyNames[i]) : proto.getPropValue(propertyNames[i]);
			// Properties are parsed against the proto's target class; undefined ones are kept raw
			// when instance properties are allowed and then added as instance properties,
			// otherwise parsePropValue throws.
			Object propValue = this.parent.parsePropValue(dssession, proto.getTargetClass(), propertyNames[i], docProto.getPropDesc(propertyNames[i]), valueToPass, proto.getDateFormat(propertyNames[i]), proto.getCreateInstanceProperties(), proto.isMultiValued(propertyNames[i]), proto.getNumericDecimalCharacter());
			if (propValue != null) {
			    // if the property's not defined in the class, we'll try to create an instance property of the same name.  The worst that could happen is that this will cause an exception
			    if (dssession.getDSClass(proto.getTargetClass()).getPropDesc(propertyNames[i]) == null) {
				docProto.addInstanceProperty(this.parent.makeTextInstancePropDesc(proto.getTargetClass(), propertyNames[i]), propValue);
			    }
			    else {
				docProto.setPropValue(propertyNames[i], propValue);
			    }
			}
		    }

		    long t1 = System.currentTimeMillis();
		    // use the container handle, the container description, or the default fallback collection; having both a handle and a description is an error
		    if (proto.getContainerHandle() != null && proto.getContainerDescription() != null) {
			logger.debug("IngesterServiceImpl.DocCreatorThread.createDocument: " +
					    "the proto can't have BOTH a container description and a container handle");
			throw new com.cymelia.docushare.DSException(DSException.INVALID_DATA, "The proto can't have BOTH a container description and a container handle");
		    }

		    com.cymelia.docushare.DSObject useThisContainer = null;
		    // A description is resolved with the fallback collection as its base, so a relative
		    // path lands beneath it; resolveContainer can return null for a path it could not
		    // resolve.
		    if (proto.getContainerHandle() != null) {
			useThisContainer = dssession.makeEmptyObject(proto.getContainerHandle());
		    }
		    else if (proto.getContainerDescription() != null) {
			useThisContainer = this.parent.resolveContainer(dssession, proto.getContainerDescription(), defaultFallbackTargetCollection, proto.getContainerLevelsACLs());
		    }
		    else {
			useThisContainer = dssession.makeEmptyObject(defaultFallbackTargetCollection);
		    }

		    com.cymelia.docushare.DSAclEntry[] entries = IngesterServiceImpl.this.resolvePermission(proto, useThisContainer, userHandle);

		    //  Verify that the linkType is a valid container source; if not, use default.

		    String linkType = proto.getContainerLinkType();
		    // If the class accepts sources a and b and the proto asks for c, a is used; an empty
		    // list keeps the proto's link type.
		    String[] validSources = useThisContainer.getDSClass().getContainerSourceFor();
		    boolean linkTypeIsValidSource = false;
		    for(int i = 0; i < validSources.length; i++){
		   	if(validSources[i].equals(linkType)){
		   		linkTypeIsValidSource = true;
		   		break;
		   	}
		    }
		    if(!linkTypeIsValidSource && validSources.length > 0){
		   	linkType = validSources[0];
		    }

		    // Created in the user's session, with the resolved user handle, as an empty
		    // login-principal object, as owner.
		    com.cymelia.docushare.DSHandle h = dssession.createDocument(docProto, versionProto, renditionProto, proto.getContentElements(), proto.getMimeType(), linkType, useThisContainer, (com.cymelia.docushare.DSLoginPrincipal)dssession.makeEmptyObject(userHandle), entries);
		    this.parent.addRenditionsFromDetail(dssession, h, proto); // renditions in the detail section
		    this.parent.addRenditionsFromContent(dssession, h, proto); // content in the rendition section (normally, 1 doc, 1 rendition)
		    listerToNotify.postProcess(dssession, h, proto);
		    listerToNotify.acknowledgeSuccess(proto, h);
		    proto = null;
		    parent.successfulDocumentCreations++;
		    logger.debug("IngesterServiceImpl.DocCreatorThread.createDocument:  success. Just created this document: "+h+" in "+ (System.currentTimeMillis()-t1)+" ms.");
		} catch (com.cymelia.docushare.DSException de) {
		    // After a failure on a proto with a container description the whole container cache is
		    // cleared, so later protos walk their paths again instead of reusing cached handles.
		    if (proto.getContainerDescription() != null) {
			this.parent.resetContainerMap();
		    }
		    logger.error("IngesterServiceImpl.DocCreatorThread.createDocument: failure: " + de.getClass().getName() + " with message: " + de.getMessage());
		    de.printStackTrace();
		    proto = listerToNotify.reportFailure(proto, de);
		} catch (Exception e) {
		    if (proto.getContainerDescription() != null) {
			this.parent.resetContainerMap();
		    }
		    logger.error("IngesterServiceImpl.DocCreatorThread.createDocument: failure: " + e.getClass().getName() + " with message: " + e.getMessage());
		    e.printStackTrace();
		    proto = listerToNotify.reportFailure(proto, new com.cymelia.docushare.DSException(DSException.CAUGHT_EXCEPTION, e));
		} finally {
		    if (dssession != null) {
			this.parent.releaseSession(dssession);
		    }
		}
	    }
	}
    }


    /**
     * Accepts names that start with the prefix, compared in lower case, and whose text after the
     * last dot is XML in any case; a name without a dot is rejected. IngesterLocalized_de.XML
     * passes, IngesterLocalized_de.xml.bak does not.
     */
    class LocalizedFilenameFilter implements FilenameFilter {

	private String filePrefix = null;

	public LocalizedFilenameFilter(String filePrefix) {
	    this.filePrefix = filePrefix.toLowerCase();
	}

	public boolean accept(File dir, String name) {
	    int lastIndexOfDot = name.lastIndexOf(".");
	    if (lastIndexOfDot == -1) {
		return false;
	    }
	    String theExtension = name.substring(lastIndexOfDot + 1);
	    return (name.toLowerCase().startsWith(this.filePrefix) && theExtension.equalsIgnoreCase("XML"));
	}
    }

    /**
     * Edit list for one doctype inside a named ACL template, filled in document order by
     * loadConfig and applied by resolvePermissionEntry: entries whose bits are ORed in, entries
     * whose bits are cleared, and principals dropped entirely. The getters return the lists
     * themselves.
     */
    class ACLChanges {

	String docType;
	ArrayList<com.cymelia.docushare.DSAclEntry> aclToAdd = new ArrayList<com.cymelia.docushare.DSAclEntry>();
	ArrayList<com.cymelia.docushare.DSAclEntry> aclToRemove = new ArrayList<com.cymelia.docushare.DSAclEntry>();
	ArrayList<com.cymelia.docushare.DSHandle> principalsToRemove = new ArrayList<com.cymelia.docushare.DSHandle>();

	public ACLChanges(String docType) {
	    this.docType = docType;
	}

	public void addAclToAdd(com.cymelia.docushare.DSAclEntry entry) {
	    this.aclToAdd.add(entry);
	}

	public void addAclToRemove(com.cymelia.docushare.DSAclEntry entry) {
	    this.aclToRemove.add(entry);
	}

	public void addPrincipalToRemove(com.cymelia.docushare.DSHandle principal) {
	    this.principalsToRemove.add(principal);
	}

	public ArrayList<com.cymelia.docushare.DSAclEntry> getAclToAdd() {
	    return this.aclToAdd;
	}

	public ArrayList<com.cymelia.docushare.DSAclEntry> getAclToRemove() {
	    return this.aclToRemove;
	}

	public ArrayList<com.cymelia.docushare.DSHandle> getPrincipalsToRemove() {
	    return this.principalsToRemove;
	}
    }
}
