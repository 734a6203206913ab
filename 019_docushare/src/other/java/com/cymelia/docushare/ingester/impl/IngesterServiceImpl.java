package com.cymelia.docushare.ingester.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundCreateList;
import com.cymelia.docushare.DSCompoundCreateReport;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSMimeDetail;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.ingester.DSIngesterBatchRecovery;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.DSIngesterProtoLister;
import com.cymelia.docushare.ingester.IngesterPlugin;
import com.cymelia.docushare.ingester.IngesterPluginServices;
import com.cymelia.docushare.ingester.IngesterService;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

/**
 * The single ingester service. It is exported over RMI under three names and holds the plugin
 * sockets, property maps and ACL templates read from IngesterService.xml. It also limits how many
 * document-creation threads run at once.
 */
public class IngesterServiceImpl extends java.rmi.server.UnicastRemoteObject 
    implements IngesterService, DSService, IConfigurable, IngesterPluginServices, DSIngesterBatchRecovery {

    /**
     * Built on the first getIngester call and returned on every later call, whatever bserver is
     * passed then.
     */
    private static IngesterServiceImpl theInstance = null;

    private String state = "Unknown";
    /**
     * The mode in which the service is running, Read or ReadWrite
     */
    private String mode = "ReadWrite";
    private BackendServerImpl bserver = null;
    private DSServer dsserver = null;
    /**
     * The Credential to be used to create admin sessions
     */
    private DSCredential adminCredential = null;
    /**
     * The admin session to be used by this class
     */
    private DSAdminSession adminSession = null;
    /**
     * Static and shared: IngesterLogger reads it through getConfig. stopEveryThing replaces it
     * with a new bean, so code that kept the old reference keeps seeing the old values.
     */
    private static IngesterConfigBean b = new IngesterConfigBean();
    private boolean configLoaded = false;
    /**
     * Plugin (socket) name mapped to its initialised IngesterPlugin instance.
     */
    private HashMap myPlugins = new HashMap();
    /**
     * Implementation name mapped to the socket names using it, in config order. getCategories
     * reads it.
     */
    private HashMap<String, ArrayList<String>> pluginInstanceNames = new HashMap<String, ArrayList<String>>();
    private Document configDoc = null;
    private Document templateDoc = null;
    private Document ingesterBindingsDoc = null;
    private HashMap<String, Document> ingesterLocalizedMap = new HashMap<String, Document>();

    /**
     * Property map name, then proto property name, mapped to the DocuShare property name.
     */
    HashMap<String, HashMap<String, String>> propertyMaps = new HashMap<String, HashMap<String, String>>();
    /**
     * ACL template name, then doctype (target class name), mapped to the ACL edits to apply.
     */
    HashMap<String, HashMap<String, ACLChanges>> namedPermissionTemplates = new HashMap<String, HashMap<String, ACLChanges>>();

    private static DSLogger ilogger = (DSLogger) DSLogger.getInstance("com.cymelia.docushare.ingester.impl");
    /**
     * Defaults kept when IngesterService.xml gives an empty value. They are static so that
     * IngesterLogger can read them.
     */
    static private String maxLogFileSizeStr = "10MB";
    static private int maxLogBackupIndex = 10;

    /**
    * Logger hierarchically named after this package.  Write trace, info, warn, and error messages to this logger.
    */
    static DSLogger logger = (DSLogger) DSLogger.getInstance(IngesterServiceImpl.class);

    public static IngesterServiceImpl getIngester(BackendServerImpl bserver)
    throws DSException {
        if (theInstance != null) {
            return theInstance;
        }

        try {
            theInstance = new IngesterServiceImpl(bserver);
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
        return theInstance;
    }

    private IngesterServiceImpl(BackendServerImpl bserver)
    throws DSException, java.rmi.RemoteException {
        this.bserver = bserver;
        try {
            // A missing root attribute makes getAttribute return null, and getValue then throws
            // NullPointerException. So logLevel, threadCount, threadWaitTime, maxLogFileSize and
            // maxLogBackupIndex must all be present. The failure reaches the outer catch as a
            // DSException.
            configDoc = JDOMUtil.jdomParse(new File(DSUtil.getConfigLocation("IngesterService.xml")));
            b.setLogLevel(configDoc.getRootElement().getAttribute("logLevel").getValue());
            b.setThreadCount(Integer.parseInt(configDoc.getRootElement().getAttribute("threadCount").getValue()));
            b.setThreadWaitTime(Long.parseLong(configDoc.getRootElement().getAttribute("threadWaitTime").getValue()));

            // Backup Log File
            String mlogsz = configDoc.getRootElement().getAttribute("maxLogFileSize").getValue();
            if (mlogsz != null && mlogsz.length() != 0) {
                maxLogFileSizeStr = mlogsz;
            }
            b.setmaxLogFileSize(maxLogFileSizeStr);

            // Log backup index.
            String maxLogBackupIndexStr = configDoc.getRootElement().getAttribute("maxLogBackupIndex").getValue();
            if (maxLogBackupIndexStr != null && maxLogBackupIndexStr.length() != 0) {
                try {
                    // A backup index that does not parse is ignored, and the previous value, 10 by
                    // default, is kept.
                    maxLogBackupIndex = Integer.parseInt(maxLogBackupIndexStr);
                } catch (Exception ie) {
                }
            }
            b.setmaxLogBackupIndex(maxLogBackupIndex);

            // The level is set before binding, so the binding messages below are filtered by the
            // configured level.
            setLogLevel(logger, b.getLogLevel()); //This is the logger in THIS class

            ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(new Properties());

            // Get the URL for this service's IConfigurable interface
            String configURL = serviceLocator.getAddress("IngesterService", 2);

            logger.info("IngesterServiceImpl: maxLogFileSize = " + maxLogFileSizeStr + ", maxLogBackupIndex = " + maxLogBackupIndex);
            // Bind the IConfigurable interface for this service to
            // that URL.
            logger.info("Binding the Ingester Service's IConfigurable under this name: " + configURL);
            try {
                // Naming.bind signals a name that is already bound with AlreadyBoundException,
                // which is not a RemoteException, so it reaches the outer catch instead of this
                // one. If a later bind fails, the names bound before it stay bound. theInstance
                // also stays null, so the next getIngester attempt finds those names taken.
                java.rmi.Naming.bind(configURL, this);
            } catch (java.rmi.RemoteException configBindException) {
                // This is most likely "already bound" error.
                logger.fatal("Ingester Service already bound.");
                throw new DSException(21, "Ingester Service already bound.", configBindException);
            }

            state = "Booting";

            // Get the URL for the DSService interface of
            // this service
            String dsserviceURL = serviceLocator.getAddress("IngesterService", 1);

            // Bind the DSService interface for this service to
            // that URL.
            logger.info("Binding the Ingester Service's DSService impl under this name: " + dsserviceURL);
            try {
                java.rmi.Naming.bind(dsserviceURL, this);
            } catch (java.rmi.RemoteException dsServiceBindException) {
                // This is most likely "already bound" error.
                logger.fatal("Ingester Service's DSService is already bound.");
                throw new DSException(21, "Ingester Service's DSService is already bound.", dsServiceBindException);
            }

            state = "Booting";

            // Get the URL for the Operational interface of
            // this service's Ingester
            String opURL = serviceLocator.getAddress("IngesterService", 0);

            // Bind the Operational interface for this service to
            // that URL.
            logger.info("Binding the Ingester Service's Operational impl under this name: " + opURL);
            try {
                java.rmi.Naming.bind(opURL, this);
            } catch (java.rmi.RemoteException opBindException) {
                // This is most likely "already bound" error.
                logger.fatal("Ingester Service's DSService is already bound.");
                throw new DSException(21, "Ingester Service's DSService is already bound.", opBindException);
            }
        } catch (Exception e) {
            logger.fatal("Exception in ingester constructor.");
            e.printStackTrace();
            // DSExceptions are rethrown unchanged. Every other exception is wrapped, so callers
            // only ever see DSException.
            throw e instanceof DSException ? (DSException) e : new DSException("Exception in ingester constructor.", e);
        }
        state = "Initialized";
    }

    /**
     * Runs once until stopEveryThing clears configLoaded. A failing socket is logged and skipped.
     * Any other failure leaves configLoaded false, so the next start retries everything. The maps
     * filled by the failed attempt are kept, and its sockets are already in myPlugins, so on the
     * retry they are reported as duplicate names.
     */
    private void loadConfig() throws DSException {
        if (configLoaded) {
            return;
        }

        try {
            // Create the child plugin records, and init the configs of those plugins.
            Iterator iter = configDoc.getRootElement().getChildren().iterator();
            while (iter.hasNext()) {
                Element nextElement = (Element) iter.next();
                // Look for socket entries.
                if (nextElement.getName().equals("socket")) {
                    try {
                        loadAndInitPlugin(nextElement);
                    } catch (Exception e) {
                        // This is not a disaster.  Keep going with the next one.
                        logger.error("IngesterServiceImpl: got this exception loading the next plugin.  Continuing without it: " + e.getClass().getName() + " with this message: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Look for property_map entries.
                if (nextElement.getName().equals("property_map")) {
                    String propertyMapName = nextElement.getAttribute("name").getValue();
                    // property_map elements with the same name merge into one map. A later pair
                    // for the same proto name overrides an earlier one.
                    HashMap<String, String> propertyMap = propertyMaps.get(propertyMapName);
                    if (propertyMap == null) {
                        propertyMap = new HashMap<String, String>();
                        propertyMaps.put(propertyMapName, propertyMap);
                    }
                    Iterator nameMapIter = nextElement.getChildren().iterator();
                    while (nameMapIter.hasNext()) {
                        Element nextPair = (Element) nameMapIter.next();
                        String protoName = nextPair.getName();
                        // The child element's name is the proto property name and its trimmed text
                        // is the DocuShare name. For example, <Title>title</Title> maps proto
                        // "Title" to "title".
                        String docushareName = nextPair.getTextTrim();
                        propertyMap.put(protoName, docushareName);
                    }
                }

                // Look for ACLTemplate_map entries.
                // Example file contents:
                /*

                <ACLTemplate_map name="template1">
                    <mapping doctype="Document">
                        <add principal="admin" permission="15" />
                        <add principal="webdav" permission="15" />
                        <add principal="manager" permission="3" />

                        <remove_permission principal="owner" permission="15" />
                        <remove_permission principal="current" permission="15" />

                        <remove_principal principal="last_user" />
                    </mapping>
                    <mapping doctype="Image">
                        <add principal="admin" permission="7" />
                        <add principal="webdav" permission="7" />

                        <remove_permission principal="owner" permission="7" />
                        <remove_principal principal="last_user" />
                    </mapping>
                </ACLTemplate_map>
                 */
                if (nextElement.getName().equals("ACLTemplate_map")) {
                    String aclTemplateName = nextElement.getAttribute("name").getValue();
                    Iterator aclMapIter = nextElement.getChildren().iterator();
                    while (aclMapIter.hasNext()) {
                        Element nextMapping = (Element) aclMapIter.next();
                        String docType = nextMapping.getAttribute("doctype").getValue();

                        ACLChanges changes = new ACLChanges(docType);

                        Iterator mappingEntriesIter = nextMapping.getChildren().iterator();
                        while (mappingEntriesIter.hasNext()) {
                            Element nextEntry = (Element) mappingEntriesIter.next();
                            if (nextEntry.getName().equals("add")) {
                                // A non-numeric permission throws NumberFormatException. That is
                                // not inside the per-socket catch, so it ends this whole
                                // loadConfig attempt.
                                changes.addAclToAdd(new DSAclEntry(new DSHandle(nextEntry.getAttribute("principal").getValue()), new Integer(nextEntry.getAttribute("permission").getValue()).intValue()));
                                continue;
                            }
                            if (nextEntry.getName().equals("remove_permission")) {
                                changes.addAclToRemove(new DSAclEntry(new DSHandle(nextEntry.getAttribute("principal").getValue()), new Integer(nextEntry.getAttribute("permission").getValue()).intValue()));
                                continue;
                            }
                            if (nextEntry.getName().equals("remove_principal")) {
                                changes.addPrincipalToRemove(new DSHandle(nextEntry.getAttribute("principal").getValue()));
                                continue;
                            }
                        }

                        HashMap<String, ACLChanges> docTypeToACLChangesMap = namedPermissionTemplates.get(aclTemplateName);
                        if (docTypeToACLChangesMap == null) {
                            docTypeToACLChangesMap = new HashMap<String, ACLChanges>();
                            namedPermissionTemplates.put(aclTemplateName, docTypeToACLChangesMap);
                        }
                        // A second mapping for the same doctype in the same template replaces the
                        // first one.
                        docTypeToACLChangesMap.put(docType, changes);
                    }
                }
            }

            // Also get the templates.
            templateDoc = JDOMUtil.jdomParse(new File(DSUtil.getConfigLocation("IngesterTemplates.xml")));

            ingesterBindingsDoc = JDOMUtil.jdomParse(new File(DSUtil.getConfigLocation("IngesterBindings.xml")));

            // If this directory is missing, listFiles returns null and the loop below throws. The
            // catch then leaves configLoaded false.
            File configDir = new File(System.getProperty("com.cymelia.docushare.install") + File.separator + "messages" + File.separator + "imagestore");

            String filePrefix = "IngesterLocalized";
            File[] fileList = configDir.listFiles(new LocalizedFilenameFilter(filePrefix));
            for (int i = 0; i < fileList.length; i++) {
                String fileName = fileList[i].getName();

                // Example: for "IngesterLocalized_en_US.xml", indexOfLocale is 0 + 18 = 18 and the
                // last dot is at 23, so the locale key is "en_US". Lookups by locale must match
                // this key exactly.
                int indexOfLocale = fileName.toLowerCase().indexOf(filePrefix.toLowerCase() + "_") + (filePrefix.toLowerCase() + "_").length();
                int indexOfDoc = fileName.lastIndexOf(".");
                String localeString = fileName.substring(indexOfLocale, indexOfDoc);
                Document localizedDoc = JDOMUtil.jdomParse(fileList[i]);

                ingesterLocalizedMap.put(localeString, localizedDoc);
            }

            configLoaded = true;
            return;
        } catch (Exception e) {
            logger.fatal("Caught this exception loading the plugins:" + e.getClass().getName() + " with message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Steps: record the socket under its implementation, register it in b as disabled, create it
     * with a no-arg constructor, call init, then mark it enabled as configured. A failure at any
     * step leaves the earlier records in place.
     */
    private IngesterPlugin loadAndInitPlugin(Element nextPluginElement) throws Exception {
        // Initialize the record for this plugin instance.
        String nextPluginName = nextPluginElement.getAttribute("name").getValue();

        String nextPluginImplementation = nextPluginElement.getAttribute("implementation").getValue();
        ArrayList pluginNames = pluginInstanceNames.get(nextPluginImplementation);
        if (pluginNames == null) {
            pluginNames = new ArrayList();
            pluginInstanceNames.put(nextPluginImplementation, pluginNames);
        }
        pluginNames.add(nextPluginName);

        String nextPluginClassName = nextPluginElement.getAttribute("className").getValue();
        boolean isEnabled = new Boolean(nextPluginElement.getAttribute("enabled").getValue()).booleanValue();
        b.addPlugin(nextPluginName);
        b.setPluginPackage(nextPluginName, nextPluginClassName);
        // The plugin stays disabled in b while init runs. If init throws, the socket remains
        // registered but is never started or stopped.
        b.setPluginEnabled(nextPluginName, false);


        // Initialize the child plugin.
        IngesterPlugin nextPlugin = (IngesterPlugin) Class.forName(nextPluginClassName).newInstance();
        Object previous = myPlugins.put(nextPluginName, nextPlugin);

        // Call INIT but don't call START -- the Ingester Service can always be configured, even if START is not possible.
        nextPlugin.init(this, nextPluginElement, adminSession);
        b.setPluginEnabled(nextPluginName, isEnabled);
        // A duplicate name is detected only after the new instance has replaced the old one in
        // myPlugins and has been initialised and enabled.
        if (previous != null) {
            throw new DSException("Error in IngesterService configuration:  Two ingester plugins have the same name: " + nextPluginName);
        }
        return nextPlugin;
    }

    @Override
    public boolean startService(String sPassword, ServiceStatus ssStartState) throws DSException, MonitorException {
        // We should not get into this method.
        return false;
    }

    @Override
    public boolean startService(String sPassword,
                                ServiceStatus ssStartState,
                                DSCredential dsCredential)
    throws java.rmi.RemoteException, DSException, MonitorException {

        if (!sPassword.equals("123")) {
            return false;
        }

        // save credentials for creating admin sessions later
        adminCredential = dsCredential;

        // Set the mode this service is running in
        mode = ssStartState.getServiceSystemState();

        return startOrRestart();
    }

    /**
     * Each start or restart opens a new admin session from the saved credential. Because
     * loadConfig skips the plugins that are already loaded, those plugins keep the session they
     * were given at init.
     */
    private boolean startOrRestart() throws DSException {
        dsserver = DSServerImpl.getDSServer(bserver);
        adminSession = ((DSAdminSession) dsserver.createSession(adminCredential).getAdminSession());

        // Load and init the plugins if necessary.  And all those other properties.
        loadConfig();

        // Now that we've initted the children, we're actually really running them.
        state = "Running";

        // All right, the ingester service itself is now running.  Now run all the enabled plugins.
        String[] pluginNames = b.getPluginNames();
        for (int i = 0; i < pluginNames.length; i++) {
            // Disabled plugins are initialised but never started. A failure to start one plugin is
            // logged and does not affect the other plugins or the return value.
            if (b.isPluginEnabled(pluginNames[i])) {
                try {
                    ((IngesterPlugin) myPlugins.get(pluginNames[i])).start();
                } catch (Exception e) {
                    logger.error("Got this exception starting plugin " + pluginNames[i] + ": " + e.getClass().getName() + " with this message: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    public boolean serviceRestarted(String sPassword, String sServiceName) {
        if (!sPassword.equals("123")) {
            // We don't get to believe you.
            return false;
        }

        if (logger.isInfoEnabled()) {
            logger.info("IngesterServiceImpl.serviceRestarted:  This service is trying to restart: " + sServiceName);
        }

        try {
            // start() is called again on every enabled plugin, including plugins already running.
            return startOrRestart();
        } catch (DSException e) {
            logger.error("IngesterServiceImpl.serviceRestarted:  got this exception trying to restart: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean updateConfig(String sPassword,
                                ServiceStatus ssServiceState,
                                String sPreviousConfigDir)
    throws java.rmi.RemoteException,
        MonitorException, DSException {

        return true;
    }

    @Override
    public boolean stopService(String sPassword) throws java.rmi.RemoteException,
        DSException, MonitorException {

        if (!sPassword.equals("123")) {
            return false;
        }

        stopEveryThing();
        return true;

    }

    @Override
    public void killService(String sPassword) throws java.rmi.RemoteException,
        DSException, MonitorException {
        if (!sPassword.equals("123")) {
            throw new DSException(16);
        }

        stopEveryThing();
    }

    /**
     * All right, both the ingester service and the plugins should be running.  Stop them all.
     */
    private void stopEveryThing() throws DSException {
        // Only enabled plugins are stopped. Afterwards the plugins and b are reset, but loadConfig
        // refills only the socket entries. The values the constructor read into b are not read
        // again. propertyMaps, namedPermissionTemplates, pluginInstanceNames and
        // ingesterLocalizedMap are kept, and the next loadConfig adds to them.
        String[] pluginNames = b.getPluginNames();
        for (int i = 0; i < pluginNames.length; i++) {
            if (b.isPluginEnabled(pluginNames[i])) {
                try {
                    ((IngesterPlugin) myPlugins.get(pluginNames[i])).stop();
                } catch (Exception e) {
                    logger.error("Got this exception stopping plugin " + pluginNames[i] + ": " + e.getClass().getName() + " with this message: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        myPlugins.clear();
        configLoaded = false;
        b = new IngesterConfigBean();
        // The cached container paths are dropped, so after a restart paths are resolved against
        // the server again.
        containerMap.clear();
    }

    @Override
    public boolean pauseService(String sPassword) throws java.rmi.RemoteException,
        DSException, MonitorException {
        return false;
    }

    @Override
    public ServiceStatus statusService(String sPassword) throws java.rmi.RemoteException,
        DSException, MonitorException {
        if (!sPassword.equals("123")) {
            throw new DSException(16);
        }
        return new ServiceStatus("IngesterService", state, mode);
    }

    @Override
    public boolean canPause(String sPassword) throws java.rmi.RemoteException,
        DSException, MonitorException {
        return false;
    }

    @Override
    public boolean changeState(String sPassword, ServiceStatus ssNewState) throws java.rmi.RemoteException,
        DSException, MonitorException {
        if (!sPassword.equals("123")) {
            return false;
        }

        String oldMode = mode;
        mode = ssNewState.getServiceSystemState();
        return true;

    }

    @Override
    public com.cymelia.docushare.DSCredential getCredential(String sPassword)
    throws java.rmi.RemoteException, DSException, MonitorException {
        return null;
    }

    @Override
    public Object getConfig(Object credential) throws Exception {
        // Returns the live static bean, not a copy.
        return b;
    }

    @Override
    public void setConfig(Object configData, Object credential) throws Exception {
        // Only logLevel is taken from configData; every other field in it is ignored.
        IngesterConfigBean ob = (IngesterConfigBean) configData;
        b.setLogLevel(ob.getLogLevel());

        // Set log levels from b for this instance.
        setLogLevel(logger, b.getLogLevel()); //This is the logger in THIS class

        // Update the rest of the ingester config file, but don't update the plugin config file.  That's another method.
        configDoc.getRootElement().setAttribute("logLevel", b.getLogLevel());

        XMLOutputter outputter = new XMLOutputter();

        StringWriter stringWriter = new StringWriter();
        outputter.output(configDoc, stringWriter);
        // This rewrites the whole file from the in-memory configDoc, so socket changes made by
        // putSocket and removeSocket are written along with it. FileWriter uses the platform
        // default charset.
        FileWriter writer = new FileWriter(new File(DSUtil.getConfigLocation("IngesterService.xml")));
        String wholeDocument = stringWriter.getBuffer().toString();
        writer.write(wholeDocument, 0, wholeDocument.length());
        writer.close();


    }

    @Override
    public String getConfigDocument() throws Exception {
        FileInputStream fis = null;
        try {
            // This returns the file as it is on disk, not the in-memory configDoc.
            fis = new FileInputStream(new File(DSUtil.getConfigLocation("IngesterService.xml")));
            StringBuffer theConfig = new StringBuffer();
            byte[] buf = new byte[1024];
            int numRead = -1;
            while((numRead = fis.read(buf, 0, buf.length)) != -1) {
                theConfig.append(new String(buf, 0, numRead));
            }
            return theConfig.toString();
        } finally {
            if (fis != null) {
                fis.close();
            }
        }


    }

    @Override
    public boolean testConfig(Object configData, Object credential) throws Exception {
        return false;
    }

    @Override
    public boolean canTestConfig(Object credential) throws Exception {
        return false;
    }

        // ------------------------ "IngesterPluginServices" interface methods
        // These methods are provided for plugins to live in.

    /**
     * Returns the logger for the Ingester Service.
     */
    @Override
    public DSLogger getLogger() {
        return logger;
    }

    /**
     * Sessions cached by user handle
     */
    private HashMap sessionCache = new HashMap();

    @Override
    public com.cymelia.docushare.DSSession createSession(com.cymelia.docushare.DSHandle userHandle)
    throws com.cymelia.docushare.DSException {

        // Keeps one session per user handle, shared by all callers, including concurrent creator
        // threads.
        synchronized (sessionCache) {
            DSSession session = (DSSession) sessionCache.get(userHandle);

            if (session == null) {
                session = dsserver.createSession(((DSAdminSession) adminSession).getCredential(userHandle));
                sessionCache.put(userHandle, session);
            }

            return session;
        }
    }

    @Override
    public void releaseSession(com.cymelia.docushare.DSSession session) throws DSException {
        // Open sessions stay cached for reuse; only closed ones are dropped. The removal key is
        // the login principal handle, so it must equal the handle the session was cached under.
        if (session.isClosed()) {
            synchronized (sessionCache) {
                sessionCache.remove((com.cymelia.docushare.DSHandle) session.getLoginPrincipalHandle());
            }
        }
    }

    @Override
    public com.cymelia.docushare.DSSession createSession(
        String domain, String username, String password)
    throws com.cymelia.docushare.DSException {
        // Sessions made this way are not cached.
        return dsserver.createSession(domain, username, password);
    }

    /**
     * Maps the property names inside an instance of the proto object.
     */
    @Override
    public DSIngesterProto mapPropertyNames(DSIngesterProto proto, String propertyMapName) throws DSException {
        // Edits the proto in place and returns the same object. A null name or an unknown map
        // returns the proto unchanged.
        if (propertyMapName == null) {
            return proto;
        }

        // First, get the name mapping from DSIngesterProto-speak to DocuShare-speak.
        HashMap<String, String> propertyMap = propertyMaps.get(propertyMapName);
        if (propertyMap == null) {
            return proto;
        }

        // Now that we've got a mapping, iterate through every name in the map, and if the proto has a value for that name, add the new name/value and expunge the old name/value.
        Iterator iter = propertyMap.keySet().iterator();
        // Pairs are applied one at a time in HashMap order. In a map where one pair's target is
        // another pair's source, such as a to b and b to c, the result depends on that order.
        while (iter.hasNext()) {
            String nextProtoName = (String) iter.next();
            String nextDocuShareName = propertyMap.get(nextProtoName);

            String value = proto.getPropValue(nextProtoName);
            // Only bother to edit the proto if there is a value for the name.
            if (value != null && nextDocuShareName != null) {
                proto.addPropertyValue(nextDocuShareName, value);
                proto.removePropertyValue(nextProtoName);
            }

            // Also edit that date data
            String formatString = proto.getDateFormat(nextProtoName);
            if (formatString != null && nextDocuShareName != null) {
                proto.setDateFormat(nextDocuShareName, formatString);
                proto.removeDateFormat(nextProtoName);
            }
        }

        return proto;
    }

    /**
     * Document creation runs on at most b.getThreadCount() creator threads, one per created document.  When a thread is done, it dies.
     * A caller that finds all creators busy adds itself to sleeperList and polls every b.getThreadWaitTime() ms
     * until it is first in the list and a creator slot is free.  A finished creator interrupts the first sleeper.
     */
    private ArrayList sleeperList = new ArrayList();
    /**
     * numberOfCreatorThreads is read and changed only while holding sleeperList.
     */
    private int numberOfCreatorThreads = 0;
    /**
     * Set by the first createDocument call and never reset. It is the start time for the rate
     * logged in createThreadDone.
     */
    private long timeOfFirstCreateDoc = 0;

    /**
    * Create a docushare document.  This is an ASYNCHRONOUS method.  No error information is returned, neither in the return value, nor in an exception.  Instead, the success-
    * or-failure status is passed to the lister process.
    *
    * @param proto                                          The data to be used to create the new document.  The ingester service can assume that this object contains
    *                                                              the NAME OF THE TARGET CLASS.  All other properties are optional.
    * @param listerToNotify         The lister to be notified of success or failure.
    * @param defaultFallbackTargetCollection
    *                                                              If the proto gives no location for the new object, it will be placed here.
    * @param defaultUser        If the proto gives no owner for the new object, this owner will be used.  If both are null, the failure is reported to the lister.
    */
    @Override
    public void createDocument(DSIngesterProto proto,
                               DSIngesterProtoLister listerToNotify, DSHandle defaultFallbackTargetCollection, DSHandle defaultUser)
    throws DSException, DSAuthorizationException, DSInvalidLicenseException {

        // This returns as soon as a creator thread is started, not when the document exists. A
        // caller that has to wait blocks here until its own thread starts.
        synchronized (sleeperList) {
            if (timeOfFirstCreateDoc == 0) {
                timeOfFirstCreateDoc = System.currentTimeMillis();
            }

            // The fast path is taken only when nobody is queued, so a new caller cannot overtake
            // callers already sleeping.
            if (sleeperList.size() == 0 && numberOfCreatorThreads < b.getThreadCount()) {
                numberOfCreatorThreads++;

                // Start a thread of execution
                DocCreatorThread docThread = new DocCreatorThread(this, proto, listerToNotify, defaultFallbackTargetCollection, defaultUser, adminSession, logger);
                docThread.start();
                return;
            }
            // Okay, we're not starting a thread -- not just yet.  Get on the list of sleeping threads.
            sleeperList.add(Thread.currentThread());
        }
        logger.debug("IngesterServiceImpl.createDocument: A thread will have to sleep, to wait for a Document Creator to be freed up");

        while (true) {
            synchronized (sleeperList) {
                // Only the head of the queue may take a free slot. Example: with 4 threads
                // configured and 4 running, A queues and then B queues. When one creator finishes
                // and interrupts A, A starts its thread and leaves the queue, and B becomes the
                // head for the next slot.
                if (sleeperList.size() > 0 && ((Thread) sleeperList.get(0)).equals(Thread.currentThread())) {
                    if (numberOfCreatorThreads < b.getThreadCount()) {
                        numberOfCreatorThreads++;

                        // Start a thread of execution
                        DocCreatorThread docThread = new DocCreatorThread(this, proto, listerToNotify, defaultFallbackTargetCollection, defaultUser, adminSession, logger);
                        docThread.start();
                        logger.debug("IngesterServiceImpl.createDocument:  started a thread for this winner: " + (Thread) sleeperList.get(0));
                        sleeperList.remove(0);
                        break;
                    }
                }
            }
            try {
                // An interrupt from createThreadDone cuts the sleep short. Otherwise the head
                // checks again after threadWaitTime ms. An interrupt is consumed by the catch and
                // the loop continues.
                Thread.currentThread().sleep(b.getThreadWaitTime());
            } catch (InterruptedException e) {}
        }
        logger.debug("createDocumentsBackground: A thread has been woken up, because a Document Creator has been freed up");
    }

    private int totalNumberOfDocCreates = 0;

    /**
     * Must run exactly once for each started creator thread. A missed or extra call makes the slot
     * count drift from the number of threads actually running.
     */
    public void createThreadDone() {
        float dps = 0;
        int sleeperCount = 0;

        synchronized (sleeperList) {
            numberOfCreatorThreads--;

            if (sleeperList.size() > 0) {
                ((Thread) sleeperList.get(0)).interrupt();
            }

            totalNumberOfDocCreates++;
            // Example: 120 documents 60000 ms after the first createDocument gives 120 * 1000 /
            // 60000 = 2.0 DPS. Idle time is included in the elapsed time.
            dps = ((new Float(totalNumberOfDocCreates)) * 1000) / (new Float(System.currentTimeMillis() - timeOfFirstCreateDoc));

            sleeperCount = sleeperList.size();
        }

        logger.info("IngesterServiceImpl.createThreadDone:  did another document, totalling " + totalNumberOfDocCreates + " docs so far.  Running at a rate of " + dps + " DPS.  (sleeper count= " + sleeperCount + ", out of " + numberOfCreatorThreads + " threads total.  Configured for + " + b.getThreadCount() + " concurrent threads. )");

    }

    @Override
    public void addVersion(DSIngesterProto proto,
                           DSIngesterProtoLister listerToNotify,
                           DSHandle defaultUser)
    throws DSException, DSAuthorizationException, DSInvalidLicenseException {

        DSSession dssession = null;
        // Runs on the caller's thread and retries for as long as reportFailure hands back a proto.
        // In promote mode, a document that is not a placeholder switches the proto to a plain add
        // and goes round the loop again.
        while (proto != null) {

            try {
                DSHandle userHandle = defaultUser;
                if (proto.getOwner() != null) {
                    userHandle = proto.getOwner();
                }
                if (userHandle == null) {
                    proto = listerToNotify.reportFailure(proto, new DSException(14, "null user handle in Ingester 'create document' method"));
                    logger.error("IngesterServiceImpl.addVersion: null user handle in Ingester 'addVersion' method");
                    continue;
                }
                dssession = this.createSession(userHandle);

                // First things first.  Give the plugin/lister a moment to say something about the proto in general and this document in particular.
                listerToNotify.preProcess(dssession, proto);

                // Add the new version, or promote the placeholder
                DSHandle h = null;
                if (!proto.getPromotePlaceholders()) {
                    DSProperties versionProto = dssession.getDSClass("Version").createPrototype();
                    DSProperties renditionProto = dssession.getDSClass("Rendition").createPrototype();

                    // Make sure the mandatory properties are set.
                    versionProto.setPropValue("title", "<no title provided>");
                    renditionProto.setPropValue("title", "<no title provided>");
                    versionProto.setPropValue("revision_comments", "");

                    // Okay, now we know all the simple parameters.  Get down to the properties.
                    String[] propertyNames = proto.getPropertyNames();
                    for (int i = 0; i < propertyNames.length; i++) {
                        // Properties are checked against the Version class. Unknown names are
                        // accepted only when the proto allows creating instance properties;
                        // otherwise code 1106 is reported to the lister.
                        Object propValue = parsePropValue(dssession, "Version", propertyNames[i], proto.getPropValue(propertyNames[i]), proto.getDateFormat(propertyNames[i]), proto.getCreateInstanceProperties());

                        if (propValue != null) {
                            // Properties unknown to the class are added as Text instance properties.
                            if (dssession.getDSClass("Version").getPropDesc(propertyNames[i]) == null) {
                                versionProto.addInstanceProperty(makeTextInstancePropDesc("Version", propertyNames[i]), propValue);
                            } else {
                                versionProto.setPropValue(propertyNames[i], propValue);
                            }
                        }
                    }

                    DSDocument parentDocument = ((DSDocument) dssession.makeEmptyObject(proto.getContainerHandle()));
                    // Only the draftVersion link gets the resolved ACL entries; a plain addVersion
                    // passes none.
                    if (proto.getContainerLinkType().equals("draftVersion")) {
                        DSAclEntry[] entries = resolvePermission(proto, parentDocument, userHandle);
                        h = parentDocument.addDraftVersion(versionProto, renditionProto, proto.getContentElements(), entries);
                    } else {
                        h = parentDocument.addVersion(versionProto, renditionProto, proto.getContentElements());
                    }

                } else {
                    DSDocument theDocument = (DSDocument) dssession.getObject(proto.getContainerHandle(), new DSSelectSet(new String[]{"isPlaceholder"}));
                    if (!theDocument.getIsPlaceholder()) {
                        proto.setPromotePlaceholders(false);
                        continue;
                    }

                    DSVersion theVersion = theDocument.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
                    // This throws code 3 when the placeholder version has no preferred rendition,
                    // and that failure goes to the lister.
                    DSRendition theOldRendition = theVersion.getPreferredRendition(DSSelectSet.NO_PROPERTIES);

                    DSProperties renditionProto = dssession.getDSClass("Rendition").createPrototype();
                    renditionProto.setPropValue("title", "<no title provided>");

                    h = theVersion.addRendition(renditionProto, proto.getContentElements());

                    DSRendition theRendition = (DSRendition) dssession.makeEmptyObject(h);
                    // Both pointers are moved to the new rendition before the old one is expunged.
                    theVersion.replaceDestinations("preferredRendition", new DSObject[]{theRendition});
                    theVersion.replaceDestinations("originalRendition", new DSObject[]{theRendition});

                    dssession.expungeObject(theOldRendition.getHandle(), DSSelectSet.NO_PROPERTIES);
                    theDocument.setIsPlaceholder(false);

                    theDocument.save();
                }

                // Create the renditions to promote.
                addRenditions(dssession, h, proto);

                // All right, we're all done.  Tell the lister.
                listerToNotify.postProcess(dssession, h, proto);
                listerToNotify.acknowledgeSuccess(proto, h);

                logger.debug("IngesterServiceImpl.addVersion:  success. Just created this version: " + h + " to this document: " + proto.getContainerHandle());

                proto = null;

            } catch (DSException e) {
                // Only DSException is reported to the lister here. Runtime exceptions, such as a
                // failed number parse in parsePropValue, propagate to the caller.
                logger.error("IngesterServiceImpl.addVersion: failure: " + e.getClass().getName() + " with message: " + e.getMessage());
                e.printStackTrace();

                proto = listerToNotify.reportFailure(proto, e);
            } finally {
                // The session is released after each attempt, but it stays cached unless it has
                // been closed.
                if (dssession != null) {
                    this.releaseSession(dssession);
                }
            }
        }//end while
    }

    /**
     *  Create a new document through the admin session.
     *
     *      @param docPrototype        properties of the document
     *      @param versionPrototype    properties of the first version
     *      @param renditionPrototype  properties of the first rendition
     *      @param contentElements     content for the rendition.
     *      @param contentType         content type of the document
     *      @param linkType            link type to the container
     *      @param source              container for document
     *      @param owner               owner for document.
     *      @param entries             initial permissions for document
     */
    @Override
    public DSHandle createDocument(DSProperties docPrototype,
                                   DSProperties versionPrototype, DSProperties renditionPrototype,
                                   DSContentElement[] contentElements, String contentType, String linkType,
                                   DSHandle source, DSHandle owner,
                                   DSAclEntry[] entries)
    throws DSException, DSAuthorizationException, DSInvalidLicenseException {

        // Runs in the admin session. The owner is set from the argument, not from the caller's
        // identity.
        return adminSession.createDocument(docPrototype, versionPrototype, renditionPrototype, contentElements, contentType, linkType, adminSession.makeEmptyObject(source), (DSLoginPrincipal) adminSession.makeEmptyObject(owner), entries);
    }

    /**
     * Create many objects.
     *
     * @param createList  list of create-object param. blocks (type block + property prototype)
     * @return results of the creates
     */
    @Override
    public DSCompoundCreateReport compoundCreateObject(DSCompoundCreateList createList) throws DSException {
        return adminSession.compoundCreateObject(createList);
    }

        // ------------------------ DSIngesterBatchRecovery method implementations
    @Override
    public DSIngesterBatchRecovery getBatchRecovery() {
        return (DSIngesterBatchRecovery) this;
    }

    @Override
    public void beginBatch(String listerName, String batchID, String[] uniqueIDs) throws DSException {
        DbConnection connection = null;
        // Each batch method takes one database connection and always returns it in finally,
        // including when the call throws.
        try {
            logger.debug("IngesterServiceImpl.beginBatch.  Beginning this: lister: " + listerName + " with this batchID " + batchID);
            connection = bserver.getConnection("beginIngesterBatch");
            connection.beginIngesterBatch(listerName, batchID, uniqueIDs);
            logger.debug("IngesterServiceImpl.beginBatch.  Finished this: lister: " + listerName + " with this batchID " + batchID);
        } finally {
            if (connection != null) bserver.releaseConnection(connection);
        }
    }

    @Override
    public void commitUniqueID(String listerName, String batchID, Object uniqueID) throws DSException {
        DbConnection connection = null;
        try {
            logger.debug("IngesterServiceImpl.commitUniqueID.  Committing this: lister: " + listerName + " with this batchID " + batchID + " with this uniqueID: " + uniqueID);
            connection = bserver.getConnection("commitUniqueID");
            // The unique ID is cast to String, so any other type throws ClassCastException.
            connection.commitIngesterUniqueID(listerName, batchID, (String) uniqueID);
            logger.debug("IngesterServiceImpl.commitUniqueID.  Committed this: lister: " + listerName + " with this batchID " + batchID + " with this uniqueID: " + uniqueID);
        } finally {
            if (connection != null) bserver.releaseConnection(connection);
        }
    }

    @Override
    public void commitBatch(String listerName, String batchID) throws DSException {
        DbConnection connection = null;
        try {
            logger.debug("IngesterServiceImpl.commitBatch.  Committing this batchID " + batchID);
            connection = bserver.getConnection("commitBatch");
            connection.commitIngesterBatch(listerName, batchID);
            logger.debug("IngesterServiceImpl.commitBatch.  Committed this batchID " + batchID);
        } finally {
            if (connection != null) bserver.releaseConnection(connection);
        }
    }

    @Override
    public String[] getUncommitedBatchIDs(String listerName) throws DSException {
        DbConnection connection = null;
        try {
            connection = bserver.getConnection("getUncommitedBatchIDs");
            return connection.getUncommitedIngesterBatchIDs(listerName);
        } finally {
            if (connection != null) bserver.releaseConnection(connection);
        }
    }

    @Override
    public String[] getUncommitedUniqueIDs(String listerName, String batchID) throws DSException {
        DbConnection connection = null;
        try {
            connection = bserver.getConnection("getUncommitedIngesterUniqueIDs");
            return connection.getUncommitedIngesterUniqueIDs(listerName, batchID);
        } finally {
            if (connection != null) bserver.releaseConnection(connection);
        }
    }

    @Override
    public int getListerBatchReferenceCount(String listerName, String batchID) throws DSException {
        DbConnection connection = null;
        try {
            connection = bserver.getConnection("getListerBatchReferenceCount");
            return connection.getIngesterListerBatchReferenceCount(listerName, batchID);
        } finally {
            if (connection != null) bserver.releaseConnection(connection);
        }
    }

        // ------------------------ methods not in a specific interface
    /**
     * Combines the config doc and the localized doc for the locale into an XML structure of categories, their types, and the sockets configured for each type.
     */
    @Override
    public String getCategories(String locale)
    throws DSException, RemoteException {

        try {
            // An unknown locale gives null here. The next line then throws, and the failure
            // reaches the caller as a DSException.
            Document localeDoc = ingesterLocalizedMap.get(locale);
            Element categories = localeDoc.getRootElement().getChild("categories");
            // The categories are cloned so that adding socket elements does not change the cached
            // localized document.
            Document catDoc = new Document((Element) categories.clone());

            // The sockets in the config doc are a flat list, linked to a "type" only through "implementation".
            // Express that relationship explicitly in the returned doc by adding the sockets under each type.
            Element catRootElement = catDoc.getRootElement();
            Iterator iter = catRootElement.getChildren("category").iterator();
            while (iter.hasNext()) {
                Element categoryElement = (Element) iter.next();

                // Need to explicitly iterate here to avoid concurrent modification exceptions.
                ArrayList<Element> typeChildren = new ArrayList<Element>();
                Iterator typeIter = categoryElement.getChildren("type").iterator();
                while (typeIter.hasNext()) {
                    Element typeElement = (Element) typeIter.next();
                    typeChildren.add(typeElement);
                }

                for (int i = 0; i < typeChildren.size(); i++) {
                    Element typeElement = (Element) typeChildren.get(i);
                    String implementation = typeElement.getChildText("implementation");

                    // Example: implementation X with sockets s1 and s2 gets <socket name="s1"
                    // key=".."/> and <socket name="s2" key=".."/> under its type. A name listed
                    // twice produces two elements.
                    ArrayList<String> socketNames = (ArrayList<String>) pluginInstanceNames.get(implementation);
                    if (socketNames != null && socketNames.size() > 0) {
                        for (int j = 0; j < socketNames.size(); j++) {
                            // Look up the key and the name of each socket instance of this implementation.
                            Iterator socketIter = configDoc.getRootElement().getChildren("socket").iterator();
                            while (socketIter.hasNext()) {
                                Element nextElement = (Element) socketIter.next();
                                String nextSocketName = nextElement.getAttribute("name").getValue();

                                if (nextElement.getAttribute("implementation").getValue().equals(implementation) &&
                                        ((String) socketNames.get(j)).equals(nextSocketName)) {
                                    Element newSocketElement = new Element("socket");
                                    // Add as an attribute, the name and key.
                                    newSocketElement.setAttribute("name", nextElement.getAttribute("name").getValue());
                                    // Every matching socket element needs a key attribute; without
                                    // one, the whole call fails.
                                    newSocketElement.setAttribute("key",  nextElement.getAttribute("key").getValue());
                                    typeElement.addContent(newSocketElement);
                                }
                            }
                        }
                    } else {
                        // No socket is based on that implementation; always add an "empty socket" so the type still carries a socket element.
                        Element newSocketElement = new Element("socket");
                        // The key and name can be empty.
                        newSocketElement.setAttribute("name", "");
                        newSocketElement.setAttribute("key",  "");
                        typeElement.addContent(newSocketElement);
                    }
                }
            }

            if (catDoc == null) {
                return null;
            }

            XMLOutputter outputter = new XMLOutputter();

            StringWriter stringWriter = new StringWriter();
            outputter.output(catDoc, stringWriter);
            return stringWriter.getBuffer().toString();
        } catch (Exception e) {
            logger.error("IngesterServiceImpl.getCategories: caught this exception building a document for locale '" + locale + "': " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new DSException("IngesterServiceImpl.getCategories: caught this exception building a document for locale '" + locale + "'", e);
        }
    }

    @Override
    public String getTemplate(String implementationName)
    throws DSException, RemoteException {
        try {
            Element templateRootElement = (Element) templateDoc.getRootElement();
            Document templateDocForReturn = null;

            // The first socket template whose implementation matches wins; null is returned if
            // none matches.
            Iterator iter = templateRootElement.getChildren("socket").iterator();
            while (iter.hasNext()) {
                Element nextSocketElement = (Element) iter.next();
                if (nextSocketElement.getAttribute("implementation").getValue().equals(implementationName)) {
                    // Created the new document from a clone of the element inside the old doc.   The old doc retains that old element.
                    templateDocForReturn = new Document((Element) nextSocketElement.clone());
                    break;
                }
            }

            if (templateDocForReturn == null) {
                return null;
            }

            XMLOutputter outputter = new XMLOutputter();

            StringWriter stringWriter = new StringWriter();
            outputter.output(templateDocForReturn, stringWriter);
            return stringWriter.getBuffer().toString();
        } catch (Exception e) {
            logger.error("IngesterServiceImpl.getTemplate: caught this exception: " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new DSException("IngesterServiceImpl.getTemplate: caught this exception", e);
        }
    }

    @Override
    public String getSocket(String socketKey)
    throws DSException, RemoteException {
        try {
            Element configRootElement = configDoc.getRootElement();
            Document socketDoc = null;
            // Sockets are matched by key here, not by name as in putSocket and removeSocket.
            Iterator iter = configRootElement.getChildren("socket").iterator();
            while (iter.hasNext()) {
                Element nextSocketElement = (Element) iter.next();
                if (nextSocketElement.getAttribute("key").getValue().equals(socketKey)) {
                    // Created the new document from a clone of the element inside the old doc.   The old doc retains that old element.
                    socketDoc = new Document((Element) nextSocketElement.clone());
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
            throw new DSException("IngesterServiceImpl.getSocket: caught this exception", e);
        }
    }

    /**
     * Steps: trial init of a throwaway instance, removal of any old plugin and its config element,
     * appending the new element, loading the real instance, persisting the file, starting the
     * plugin if enabled, and announcing the change. Synchronized, so concurrent putSocket calls
     * run one at a time.
     */
    @Override
    public synchronized void putSocket(String socket, boolean replaceIfAlreadyThere)
    throws DSException, RemoteException {
        try {
            Element configRootElement = (Element) configDoc.getRootElement();
            Document newDoc = JDOMUtil.jdomParse(socket);
            Element newDocSocketElement = (Element) newDoc.getRootElement();

            // First, test initting the plugin.  If this blows up, nothing else should happen.
            String nextSocketClassName = newDocSocketElement.getAttribute("className").getValue();
            IngesterPlugin testInstance = (IngesterPlugin) Class.forName(nextSocketClassName).newInstance();
            testInstance.init(this, newDocSocketElement, adminSession);
            // The trial instance is stopped without being started and is then discarded. A socket
            // whose init fails changes nothing.
            testInstance.stop();

            String socketName = newDocSocketElement.getAttribute("name").getValue();
            String implementation = newDocSocketElement.getAttribute("implementation").getValue();
            boolean isEnabled = new Boolean(newDocSocketElement.getAttribute("enabled").getValue()).booleanValue();

            // Test removing it if it's existing.  It's okay if it's not there.
            IngesterPlugin existingPlugin = (IngesterPlugin) myPlugins.get(socketName);
            if (existingPlugin != null) {
                // Without the replace flag, an existing name fails before anything has been
                // changed.
                if (replaceIfAlreadyThere == false) {
                    throw new DSException("Error in IngesterService configuration:  Two ingester plugins have the same name: " + socketName);
                }

                // Stop the existing plugin, if it's running.
                String[] pluginNames = b.getPluginNames();
                for (int i = 0; i < pluginNames.length; i++) {
                    if (pluginNames[i].equals(socketName) && b.isPluginEnabled(pluginNames[i])) {
                        existingPlugin.stop();
                        break;
                    }
                }

                myPlugins.remove(socketName);
                if (implementation != null) {
                    ArrayList socketNames = (ArrayList) pluginInstanceNames.get(implementation);
                    for (int i = 0; i < socketNames.size(); i++) {
                        // The while loop removes repeated names at the same index without
                        // advancing. Example: [a, s, s, b] without s becomes [a, b]. Only the list
                        // for the new element's implementation is cleaned.
                        while (i < socketNames.size() && ((String) socketNames.get(i)).equals(socketName)) {
                            socketNames.remove(i);
                        }
                    }
                }
            }

            // If this socket already exists, then get rid of the old one.
            if (existingPlugin != null) {
                // The old element is removed before the new one is appended, so the name appears
                // only once in configDoc.
                Iterator iter = configDoc.getRootElement().getChildren().iterator();
                while (iter.hasNext()) {
                    Element nextElement = (Element) iter.next();
                    // Look for socket entries.
                    if (nextElement.getName().equals("socket") && nextElement.getAttribute("name").getValue().equals(socketName)) {
                        iter.remove();
                        break;
                    }
                }
            }

            // Create the new plugin and add it to the list of records of plugins (so that later it is recognized as an "enabled" plugin and
            // then turned on.
            configRootElement.addContent((Element) newDocSocketElement.clone());
            // Don't call loadConfig() -- re-loads the whole config.  Call a method that just
            // deals with one plugin.
            IngesterPlugin newPlugin = loadAndInitPlugin(newDocSocketElement);

            XMLOutputter outputter = new XMLOutputter();
            StringWriter stringWriter = new StringWriter();
            outputter.output(configDoc, stringWriter);

            // The file is written before the plugin starts, so a start failure still leaves the
            // socket saved, although the call throws.
            FileWriter writer = new FileWriter(new File(DSUtil.getConfigLocation("IngesterService.xml")));
            String wholeDocument = stringWriter.getBuffer().toString();
            writer.write(wholeDocument, 0, wholeDocument.length());
            writer.close();

            if (isEnabled) {
                newPlugin.start();
            }

            adminSession.configChanged("IngesterService");

            return;
        } catch (Exception e) {
            logger.error("IngesterServiceImpl.putSocket: caught this exception: " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new DSException("IngesterServiceImpl.putSocket: caught this exception", e);
        }
    }

    @Override
    public void removeSocket(String socketDocument)
    throws DSException, RemoteException {
        try {
            // Only the name attribute of the given document is used. A name that is not installed
            // still rewrites the file and announces a configuration change.
            Document newDoc = JDOMUtil.jdomParse(socketDocument);
            Element newDocSocketElement = (Element) newDoc.getRootElement();
            String socketName = newDocSocketElement.getAttribute("name").getValue();

            // Stop and remove the plugin, if it's even installed.
            IngesterPlugin existingPlugin = (IngesterPlugin) myPlugins.get(socketName);
            if (existingPlugin != null) {
                // Stop the existing plugin, if it's running.
                String[] pluginNames = b.getPluginNames();
                for (int i = 0; i < pluginNames.length; i++) {
                    if (pluginNames[i].equals(socketName) && b.isPluginEnabled(pluginNames[i])) {
                        existingPlugin.stop();
                        break;
                    }
                }

                myPlugins.remove(socketName);
            }

            Element configRootElement = (Element) configDoc.getRootElement();
            String implementation = null;
            Iterator iter = configRootElement.getChildren("socket").iterator();
            while (iter.hasNext()) {
                Element nextSocketElement = (Element) iter.next();
                if (nextSocketElement.getAttribute("name").getValue().equals(socketName)) {
                    implementation = nextSocketElement.getAttribute("implementation").getValue();
                    break;
                }
            }

            if (implementation != null) {
                ArrayList socketNames = (ArrayList) pluginInstanceNames.get(implementation);
                for (int i = 0; i < socketNames.size(); i++) {
                    while (i < socketNames.size() && ((String) socketNames.get(i)).equals(socketName)) {
                        socketNames.remove(i);
                    }
                }
            }

            Iterator elementIter = configDoc.getRootElement().getChildren().iterator();
            while (elementIter.hasNext()) {
                Element nextElement = (Element) elementIter.next();
                // Look for socket entries.
                if (nextElement.getName().equals("socket") && nextElement.getAttribute("name").getValue().equals(socketName)) {
                    elementIter.remove();
                    break;
                }
            }

            // The file is written before b drops the plugin, so an I/O failure leaves the socket
            // listed in b.
            XMLOutputter outputter = new XMLOutputter();
            StringWriter stringWriter = new StringWriter();
            outputter.output(configDoc, stringWriter);

            FileWriter writer = new FileWriter(new File(DSUtil.getConfigLocation("IngesterService.xml")));
            String wholeDocument = stringWriter.getBuffer().toString();
            writer.write(wholeDocument, 0, wholeDocument.length());
            writer.close();

            b.removePlugin(socketName);

            adminSession.configChanged("IngesterService");

            return;
        } catch (Exception e) {
            logger.error("IngesterServiceImpl.removeSocket: caught this exception: " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new DSException("IngesterServiceImpl.removeSocket: caught this exception", e);
        }
    }

    @Override
    public String getAddBindings(String implementationName)
    throws DSException, RemoteException {
        try {
            Namespace xf = Namespace.getNamespace("xf", "http://www.w3.org/2002/xforms");

            Element bindingsRootElement = (Element) ingesterBindingsDoc.getRootElement();
            Document bindingDoc = null;

            Iterator iter = bindingsRootElement.getChildren("add_binding").iterator();
            while (iter.hasNext()) {
                Element nextBindingElement = (Element) iter.next();
                if (nextBindingElement.getAttribute("implementation").getValue().equals(implementationName)) {
                    // Created the new document from a clone of the element inside the old doc.   The old doc retains that old element.
                    bindingDoc = new Document((Element) nextBindingElement.getChild("bind", xf).clone());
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
            throw new DSException("IngesterServiceImpl.getAddBindings: caught this exception", e);
        }
    }

    @Override
    public String getEditBindings(String implementationName)
    throws DSException, RemoteException {
        try {
            Namespace xf = Namespace.getNamespace("xf", "http://www.w3.org/2002/xforms");
            Element bindingsRootElement = (Element) ingesterBindingsDoc.getRootElement();
            Document bindingDoc = null;

            Iterator iter = bindingsRootElement.getChildren("edit_binding").iterator();
            while (iter.hasNext()) {
                Element nextBindingElement = (Element) iter.next();
                if (nextBindingElement.getAttribute("implementation").getValue().equals(implementationName)) {
                    // Created the new document from a clone of the element inside the old doc.   The old doc retains that old element.
                    bindingDoc = new Document((Element) nextBindingElement.getChild("bind", xf).clone());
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
            logger.error("IngesterServiceImpl.getEditBindings: caught this exception: " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new DSException("IngesterServiceImpl.getEditBindings: caught this exception", e);
        }
    }

    @Override
    public String getAddUI(String implementationName, String locale)
    throws DSException, RemoteException {
        try {
            Namespace xf = Namespace.getNamespace("xf", "http://www.w3.org/2002/xforms");
            Document ingesterLocalizedDoc = ingesterLocalizedMap.get(locale);

            Document groupDoc = null;

            // First, move down a level, into the "presentations".
            Iterator iter = ingesterLocalizedDoc.getRootElement().getChild("presentations").getChildren("presentation").iterator();
            while (iter.hasNext()) {
                Element presentationElement = (Element) iter.next();
                if (presentationElement.getAttribute("implementation").getValue().equals(implementationName) && presentationElement.getAttribute("usage").getValue().equals("add")) {
                    groupDoc = new Document((Element) presentationElement.getChild("group", xf).clone());
                    break;
                }
            }
            if (groupDoc == null) {
                return null;
            }

            XMLOutputter outputter = new XMLOutputter();

            StringWriter stringWriter = new StringWriter();
            outputter.output(groupDoc, stringWriter);
            return stringWriter.getBuffer().toString();
        } catch (Exception e) {
            logger.error("IngesterServiceImpl.getAddUI: caught this exception: " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new DSException("IngesterServiceImpl.getAddUI: caught this exception", e);
        }
    }

    @Override
    public String getEditUI(String implementationName, String locale)
    throws DSException, RemoteException {
        try {
            Namespace xf = Namespace.getNamespace("xf", "http://www.w3.org/2002/xforms");
            Document ingesterLocalizedDoc = ingesterLocalizedMap.get(locale);
            Document groupDoc = null;

            // First, move down a level, into the "presentations".
            Iterator iter = ingesterLocalizedDoc.getRootElement().getChild("presentations").getChildren("presentation").iterator();
            while (iter.hasNext()) {
                Element presentationElement = (Element) iter.next();
                if (presentationElement.getAttribute("implementation").getValue().equals(implementationName) && presentationElement.getAttribute("usage").getValue().equals("edit")) {
                    groupDoc = new Document((Element) presentationElement.getChild("group", xf).clone());
                    break;
                }
            }
            if (groupDoc == null) {
                return null;
            }

            XMLOutputter outputter = new XMLOutputter();

            StringWriter stringWriter = new StringWriter();
            outputter.output(groupDoc, stringWriter);
            return stringWriter.getBuffer().toString();
        } catch (Exception e) {
            logger.error("IngesterServiceImpl.getEditUI: caught this exception: " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new DSException("IngesterServiceImpl.getEditUI: caught this exception", e);
        }
    }

    @Override
    public String[] getEnabledSockets()
    throws DSException, RemoteException {
        // Names come back in the order b lists them, filtered to enabled ones.
        String[] pluginNames = b.getPluginNames();
        ArrayList<String> enabledPluginNames = new ArrayList<String>();
        for (int i = 0; i < pluginNames.length; i++) {
            if (b.isPluginEnabled(pluginNames[i])) {
                enabledPluginNames.add(pluginNames[i]);
            }
        }
        return (String[]) enabledPluginNames.toArray(new String[enabledPluginNames.size()]);
    }

    public static IngesterConfigBean getConfig() {
        // Returns whichever bean is current. After stopEveryThing this is a different object.
        return b;
    }

    public static String getMaxLogFileSizeStr() {
        return maxLogFileSizeStr;
    }

    public static int getMaxLogBackupIndex() {
        return maxLogBackupIndex;
    }

    //========================================================================
    // Private helper methods
    //========================================================================
    /**
     *      targetClass        name of class that type of doc belongs
     *      propertyName       name of property on doc
     *      propertyValue      value for property on doc
     *      dateFormat         date-format if this is a date property
     *      okayIfNoPropdesc   if true, don't throw an exception is no propdesc for this property.  Instead, return the value unchanged.
     */
    private Object parsePropValue(DSSession dssession, String targetClass, String propertyName, Object propertyValue, String dateFormat, boolean okayIfNoPropdesc)
    throws DSException {
        // Returns null for a null value. Code 1105 means the class is unknown. Code 1106 means the
        // property is unknown, unless okayIfNoPropdesc, in which case the value is returned raw. A
        // property type not listed below also yields null, and callers then skip the property.
        if (propertyValue == null) {
            return null;
        }

        if (dssession.getDSClass(targetClass) == null) {
            throw new DSException(1105, targetClass);
        }
        if (dssession.getDSClass(targetClass).getPropDesc(propertyName) == null) {
            if (okayIfNoPropdesc) {
                return propertyValue;
            } else {
                throw new DSException(1106,
                                      dssession.getServer().getErrorCodeString(1106, dssession.getLocale())
                                      + "  classname = " + targetClass +
                                      "; property name = " + propertyName);
            }
        }

        switch (dssession.getDSClass(targetClass).getPropDesc(propertyName).getType()) {
            // Number cases -- incoming values are either Integer or Float or String.
            case 1:
                if (propertyValue instanceof Integer) {
                    return propertyValue;
                } else {
                    // A non-String value throws ClassCastException here, and a non-numeric string
                    // throws NumberFormatException. Neither of these is a DSException.
                    return new Integer((String) propertyValue);
                }

            case 2:
                if (propertyValue instanceof Float) {
                    return propertyValue;
                } else {
                    return new Float((String) propertyValue);
                }

            // Boolean case
            case 3:
                if (propertyValue instanceof Boolean) {
                    return propertyValue;
                } else {
                    // new Boolean(String) is true only for "true", ignoring case; any other string
                    // gives false.
                    return new Boolean((String) propertyValue);
                }

            // Date case -- incoming values are either Date  or String.   If they are Date, return that.  If they are String, parse it out according to the proto's date format.
            case 4:
                if (propertyValue instanceof Date) {
                    return propertyValue;
                }
                try {
                    // A null format makes the SimpleDateFormat constructor throw, and that is
                    // reported as "bad date or format".
                    SimpleDateFormat format = new SimpleDateFormat(dateFormat);
                    // parse reads from the start of the string and ignores any trailing text after
                    // a complete date.
                    return format.parse((String) propertyValue);
                } catch (Exception e) {
                    throw new DSException("bad date or format", e);
                }

            // Values passed through unchanged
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

        }
        return null;
    }

    /**
     * Since DSIngesterProto only stores simple values, and not propdescs, the class has no idea how to describe a property.  To create this property, we must fill out a propdesc object
     * describing the new attribute.
     */
    private DSPropDesc makeTextInstancePropDesc(String targetClass, String propertyName)
    throws DSException {
        DSPropertyFactory f = new DSPropertyFactory(propertyName, targetClass, 11);
        f.setIsInstanceProperty(true);
        return f.getPropDesc();
    }

    /**
     * Cache of container paths to their resolved handles (null when unresolved).  Cleared by resetContainerMap().
     */
    private Map<String, DSHandle> containerMap = Collections.synchronizedMap(new HashMap<String, DSHandle>());

    private void resetContainerMap() {
        containerMap.clear();
    }

    /**
     * Resolves a slash path, creating any missing collections along the way. Without a base
     * collection, the first title names a root collection. Results are cached per base and path,
     * including failed lookups, which are cached as null.
     */
    private DSObject resolveContainer(DSSession dssession, String collectionDescription, DSHandle baseCollection)
    throws DSException {
        // Without a description, the base collection is the container.
        if (collectionDescription == null || collectionDescription.length() == 0) {
            if (baseCollection == null) {
                return null;
            } else {
                return dssession.makeEmptyObject(baseCollection);
            }
        }

        // Example: with no base, "Projects/Reports" is cached under "Projects/Reports"; with base
        // H, it is cached under H.toString() + "Projects/Reports".
        String containerMapKey = (baseCollection == null ? "" : baseCollection.toString()) + collectionDescription;
        boolean cached;
        DSHandle cachedHandle;
        synchronized (containerMap) {
            cached = containerMap.containsKey(containerMapKey);
            cachedHandle = containerMap.get(containerMapKey);
        }
        if (cached) {
            if (cachedHandle == null) {
                return null;
            } else {
                return dssession.makeEmptyObject(cachedHandle);
            }
        }

        // split drops trailing empty titles, so "A/B/" is [A, B]. A leading or doubled slash
        // yields an empty title, which is looked up or created like any other.
        String[] collectionTitles = collectionDescription.split("/");

        // If there's no base collecton, then the first token names a root collection.
        if (baseCollection == null) {
            // Example: ["Projects", "Reports"] resolves or creates root "Projects", then looks for
            // the child "Reports" inside it.
            baseCollection = resolveRootByName(dssession, collectionTitles[0]);
            if (baseCollection == null) {
                // A cached null makes later calls return null at once, until resetContainerMap
                // runs.
                containerMap.put(containerMapKey, null);
                return null;
            }
            String[] collectionTitles2 = new String[collectionTitles.length - 1];
            for (int i = 0; i < collectionTitles.length - 1; i++) {
                collectionTitles2[i] = collectionTitles[i + 1];
            }
            collectionTitles = collectionTitles2;
        }

        for (int i = 0; i < collectionTitles.length; i++) {
            baseCollection = resolvePathByChild(dssession, baseCollection, collectionTitles[i]);
            if (baseCollection == null) {
                containerMap.put(containerMapKey, null);
                return null;
            }
        }
        containerMap.put(containerMapKey, baseCollection);
        return dssession.makeEmptyObject(baseCollection);
    }

    /**
    * Finds the root collection with this title, creating it if there is none.
    */
    private synchronized DSHandle resolveRootByName(DSSession dssession, String collectionTitle)
    throws DSException {
        // Synchronized on the service instance, so two creator threads in this process cannot both
        // create the same missing root. A root with a null title throws NullPointerException at
        // the comparison.
        DSObjectIterator iter = (dssession.rootObjects(new DSSelectSet("title")));
        while (iter.hasNext()) {
            DSObject nextObject = iter.nextObject();
            String nextRootTitle = nextObject.getTitle();
            if (nextRootTitle.equals(collectionTitle)) {
                return nextObject.getHandle();
            }
        }

        // The new collection is owned by the session's login principal and is then added to the
        // roots through that session's admin session.
        DSProperties proto = dssession.getDSClass("Collection").createPrototype();
        proto.setPropValue("title", collectionTitle);
        DSHandle newCollectionHandle = dssession.createObject(proto, "containment", null,
                                            (DSLoginPrincipal) dssession.makeEmptyObject(dssession.getLoginPrincipalHandle()), null);
        dssession.getAdminSession().addRoot(dssession.makeEmptyObject(newCollectionHandle));
        return newCollectionHandle;

    }

    /**
    * Finds the child collection of the parent with this title, creating it if there is none.
    */
    private synchronized DSHandle resolvePathByChild(DSSession dssession, DSHandle parentHandle, String collectionTitle) throws DSException {
        // A handle with an empty class name gives null, which resolveContainer caches as
        // unresolved.
        if (parentHandle != null && parentHandle.getClassName().length() != 0) {
            DSObjectIterator iter = dssession.makeEmptyObject(parentHandle).getDestinations("containment", 1, new DSSelectSet("title"));
            while (iter.hasNext()) {
                DSObject nextObject = iter.nextObject();
                String nextChildTitle = nextObject.getTitle();
                if (nextChildTitle.equals(collectionTitle)) {
                    return nextObject.getHandle();
                }
            }

            DSProperties proto = dssession.getDSClass("Collection").createPrototype();
            proto.setPropValue("title", collectionTitle);
            DSHandle newCollectionHandle = dssession.createObject(proto, "containment", dssession.makeEmptyObject(parentHandle),
                                                (DSLoginPrincipal) dssession.makeEmptyObject(dssession.getLoginPrincipalHandle()), null);
            return newCollectionHandle;

        } else {
            return null;
        }
    }

    private synchronized DSAclEntry[] resolvePermission(DSIngesterProto proto, DSObject parent, DSHandle userHandle) throws DSException {
        DSAclEntry[] entries = null;

        // Default uses the proto's own entries. Owner gives the user a single entry with 15. The
        // two named modes apply a template. Any other mode returns null entries.
        if (proto.getInitialPermissions() == DSIngesterProto.INITIAL_PERMISSION_DEFAULT) {
            entries = proto.getAclEntries();
        } else if (proto.getInitialPermissions() == DSIngesterProto.INITIAL_PERMISSION_OWNER) {
            entries = new DSAclEntry[]{new DSAclEntry(userHandle, 15)};
        } else if (proto.getInitialPermissions() == DSIngesterProto.INITIAL_PERMISSION_REPLACE_NAMED_PERMISSION) {
            entries = resolvePermissionEntry(proto, parent, false);
        } else if (proto.getInitialPermissions() == DSIngesterProto.INITIAL_PERMISSION_MERGE_NAMED_PERMISSION) {
            entries = resolvePermissionEntry(proto, parent, true);
        }

        return entries;
    }

    private DSAclEntry[] resolvePermissionEntry(DSIngesterProto proto, DSObject parent, boolean merge) throws DSException {
        // Error condition -- the proto flag tells us to use a named permission entry, but there's no name in the proto.
        if (proto.getPermissionName() == null) {
            throw new DSException(9, "Error in ingestion ACL data:  the proto calls for INITIAL_PERMISSION_REPLACE_NAMED_PERMISSION, but there's no entry in the proto for the acl change mapping name");
        }

        HashMap<String, ACLChanges> docTypeToACLChangesMap = namedPermissionTemplates.get(proto.getPermissionName());

        // Error condition -- there's no mapping for the name in the proto.
        if (docTypeToACLChangesMap == null) {
            throw new DSException(9, "Error in config ACL data:  the proto calls for INITIAL_PERMISSION_REPLACE_NAMED_PERMISSION, but there's no entry from the config for the acl change mapping named '" + proto.getPermissionName() + "'");
        }

        if (proto.getTargetClass() == null) {
            throw new DSException(9, "Error in ingestion target class data:  the proto calls for INITIAL_PERMISSION_REPLACE_NAMED_PERMISSION, but there's no entry in the proto for target class");
        }

        ACLChanges changes = (ACLChanges) docTypeToACLChangesMap.get(proto.getTargetClass());

        // Error condition -- the target class in the proto is not described in the config, and so there's no instruction on how to edit the ACLs.
        if (changes == null) {
            throw new DSException(9, "Error in ingestion target class data:  the proto calls for INITIAL_PERMISSION_REPLACE_NAMED_PERMISSION, but there's no entry in the config for the ACL changes keyed by the target class '" + proto.getTargetClass() + "'");
        }

        // Get the existing ACL set (if we're in merge mode), then apply the adds, the permission removals and the principal removals.
        ArrayList<DSAclEntry> entries = new ArrayList<DSAclEntry>();
        // Merge starts from the parent's current ACL; replace starts from an empty list.
        if (merge) {
            DSAclEntry[] aclEntries = parent.getAclEntries();
            for (int i = 0; i < aclEntries.length; i++) {
                entries.add(aclEntries[i]);
            }
        }
        ArrayList<DSAclEntry> adds = changes.getAclToAdd();
        for (int i = 0; i < adds.size(); i++) {
            boolean foundIt = false;
            for (int j = 0; j < entries.size(); j++) {
                // Hey, if there's a "1" from the config ACL info, and then a "2" from the actual in-progress ACL info, then the result should be "3", right?  Yes.  Think "additive"
                if (entries.get(j).principal.equals(((DSAclEntry) adds.get(i)).principal)) {
                    foundIt = true;
                    entries.get(j).permissions = (entries.get(j)).permissions | ((DSAclEntry) adds.get(i)).permissions;
                }
            }
            if (!foundIt) {
                entries.add(adds.get(i));
            }
        }

        ArrayList<DSAclEntry> removes = changes.getAclToRemove();
        for (int i = 0; i < removes.size(); i++) {
            for (int j = 0; j < entries.size(); j++) {
                // Hey, if there's a "7" from the in-progress ACL info, and then a "1" from the config ACL info, then the result should be "6", right?  Yes.  Think "subtractive"
                if ((entries.get(j)).principal.equals(((DSAclEntry) removes.get(i)).principal)) {
                    entries.get(j).permissions = (entries.get(j)).permissions & (~(removes.get(i)).permissions);
                }
            }
        }

        // Principals are removed last, so a principal that is both added and removed by the same
        // template ends up absent. Example: parent owner=15, template adds 1 and removes
        // permission 7 from owner: 15|1 = 15, then 15 & ~7 = 8.
        ArrayList<DSHandle> principalsToRemove = changes.getPrincipalsToRemove();
        for (int i = 0; i < principalsToRemove.size(); i++) {
            Iterator iter = entries.iterator();
            while (iter.hasNext()) {
                DSAclEntry nextEntry = (DSAclEntry) iter.next();
                if (nextEntry.principal.equals(principalsToRemove.get(i))) {
                    iter.remove();
                }
            }
        }

        return (DSAclEntry[]) entries.toArray(new DSAclEntry[entries.size()]);
    }

        /**
         * Blindly add all renditions listed in proto.  No sanity (not mimetype double-entry) check is done, so one listed twice is added twice.
         *
         *      @param dssession      session to do the work
         *      @param h              handle of the Document or Version
         *      @param proto          the block of metadata holding the information about other renditions to add
         *
         *      @return array of handles added, or null if none added
         */
    private DSHandle[] addRenditions(DSSession dssession, DSHandle h, DSIngesterProto proto) throws DSException {
        // A Document handle is resolved to its preferred version; any other handle is used as the
        // version handle. A null content list means a converted rendition; a non-null one means an
        // upload.
        DSMimeDetail[] details = proto.getRenditionDetails();
        if (details == null || details.length == 0) {
            return null;
        }

        // First, we need to swing back around and get the Version for addRendition.
        DSHandle versionHandle = null;
        ArrayList<DSHandle> addedRenditions = new ArrayList<DSHandle>();
        if (dssession.isTypeOf(h.getClassName(), "Document")) {
            DSDocument doc = (DSDocument) dssession.makeEmptyObject(h);
            versionHandle = doc.getPreferredVersion(DSSelectSet.NO_PROPERTIES).getHandle();
        } else {
            // The handle was a version handle.
            versionHandle = h;
        }
        DSVersion versionObject = (DSVersion) dssession.makeEmptyObject(versionHandle);

        for (int i = 0; i < details.length; i++) {
            DSContentElement[] ces = proto.getRenditionDetailContent(details[i]);
            DSProperties renditionPrototype = dssession.getDSClass("Rendition").createPrototype();
            renditionPrototype.setPropValue("title", "<no title provided>");
            renditionPrototype.setPropValue("rendition_type", details[i].getMimeType());

            DSRendition renditionObject = null;
            // When getRenditionDetailContent returns a null, that means "make a converted rendition", not "no content".
            if (ces == null) {
                renditionObject = versionObject.getRendition(details[i].getMimeType(),
                                                             details[i].getMimeTypeDetail(),
                                                             DSSelectSet.NO_PROPERTIES, true,
                                                             renditionPrototype,
                                                             details[i].getConverterName());
                addedRenditions.add(renditionObject.getHandle());
            } else {
                DSHandle renditionHandle = versionObject.addRendition(renditionPrototype, ces);
                addedRenditions.add(renditionHandle);
                renditionObject = (DSRendition) dssession.makeEmptyObject(renditionHandle);
            }

            // Each new rendition in turn becomes preferred, so with several details the last one
            // added ends up preferred.
            if (proto.getIsPreferredRendition() || proto.getReplaceAllRenditions()) {
                versionObject.setPreferredRendition(renditionObject);
            }

            // If we're replacing all the renditions with this promoted one, then something must be done about the existing renditions.
            if (proto.getReplaceAllRenditions()) {
                // Set the original pointer
                versionObject.replaceDestinations("originalRendition", new DSObject[]{renditionObject});

                // Expunge the previously existing renditions.
                DSObjectIterator iter = versionObject.getRenditions(DSSelectSet.NO_PROPERTIES);
                // With replace-all, each pass expunges every other rendition, including ones added
                // earlier in this loop. Only the last one survives, yet the returned array still
                // lists every added handle.
                while (iter.hasNext()) {
                    DSObject nextVictim = iter.nextObject();
                    if (!nextVictim.getHandle().equals(renditionObject.getHandle())) {
                        dssession.expungeObject(nextVictim.getHandle(), DSSelectSet.NO_PROPERTIES);
                    }
                }
            }
        }

        return (DSHandle[]) addedRenditions.toArray(new DSHandle[addedRenditions.size()]);
    }

    private void setLogLevel(DSLogger logger, String theLogLevel) {
        // Matching ignores case. An unrecognised name leaves the level unchanged, and a null name
        // throws NullPointerException.
        String logLevel = theLogLevel.toUpperCase();
        if (logLevel.equals("DEBUG")) {
            logger.setLevel(DSPriority.DEBUG);
        }
        else if (logLevel.equals("TRACE")) {
            logger.setLevel(DSPriority.TRACE);
        }
        else if (logLevel.equals("INFO")) {
            logger.setLevel(DSPriority.INFO);
        }
        else if (logLevel.equals("WARN")) {
            logger.setLevel(DSPriority.WARN);
        }
        else if (logLevel.equals("ERROR")) {
            logger.setLevel(DSPriority.ERROR);
        }
        else if (logLevel.equals("FATAL")) {
            logger.setLevel(DSPriority.FATAL);
        }
        else if (logLevel.equals("LETHAL")) {
            logger.setLevel(DSPriority.LETHAL);
        }
    }

    // --------------------------------------
    // Inner classes
    // --------------------------------------
    class DocCreatorUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        DSLogger logger = null;
        /**
         * Calls done() so that a creator ending on an uncaught exception still gives back its
         * slot.
         */
        public DocCreatorUncaughtExceptionHandler(DSLogger logger) {
            this.logger = logger;
        }
        @Override
        public void uncaughtException(Thread theThread,
                                      Throwable t) {
            logger.error("DocCreatorUncaughtExceptionHandler: Ending the thread because I got this exception: " + t.getMessage());
            t.printStackTrace();
            ((DocCreatorThread) theThread).done();
        }

    }

    /**
     * Creates one document and then ends. Inner class, so it calls the outer service's helpers
     * directly.
     */
    class DocCreatorThread extends Thread {

        private IngesterServiceImpl parent = null;
        private DSIngesterProto proto = null;
        private DSIngesterProtoLister listerToNotify = null;
        private DSHandle defaultFallbackTargetCollection = null;
        private DSHandle defaultUser = null;
        private DSSession adminSession = null;
        private DSLogger logger = null;

        public DocCreatorThread(IngesterServiceImpl parent,
                                DSIngesterProto proto,
                                DSIngesterProtoLister listerToNotify, DSHandle defaultFallbackTargetCollection, DSHandle defaultUser, DSSession adminSession, DSLogger logger) {
            Thread.currentThread().setUncaughtExceptionHandler(new DocCreatorUncaughtExceptionHandler(logger));
            this.parent = parent;
            this.proto = proto;
            this.listerToNotify = listerToNotify;
            this.defaultFallbackTargetCollection = defaultFallbackTargetCollection;
            this.defaultUser = defaultUser;
            this.adminSession = adminSession;
            this.logger = logger;
        }

        public void done() {
            parent.createThreadDone();
        }
        @Override
        public void run() {
            try {
                logger.debug("IngesterServiceImpl.DocCreatorThread.run: " + this + " is starting ");
                createDocument(proto, listerToNotify, defaultFallbackTargetCollection, defaultUser);
                // Called on both the success and the failure path, so every finished run gives
                // back its slot and wakes the head sleeper.
                parent.createThreadDone();
            } catch (Exception e) {
                logger.debug("IngesterServiceImpl.DocCreatorThread.run: Document creator thread got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
                parent.createThreadDone();
            }
        }
        // Retries as long as the lister hands back a proto after a failure.
        private void createDocument(DSIngesterProto proto,
                                    DSIngesterProtoLister listerToNotify, DSHandle defaultFallbackTargetCollection, DSHandle defaultUser)
        throws DSException, DSAuthorizationException, DSInvalidLicenseException {

            DSSession dssession = null;
            while (proto != null) {
                try {
                    DSHandle userHandle = defaultUser;
                    if (proto.getOwner() != null) {
                        userHandle = proto.getOwner();
                    }
                    if (userHandle == null) {
                        proto = listerToNotify.reportFailure(proto, new DSException(14, "null user handle in Ingester 'create document' method"));
                        logger.error("IngesterServiceImpl.DocCreatorThread.createDocument: null user handle in Ingester 'create document' method");
                        continue;
                    }
                    dssession = parent.createSession(userHandle);

                    // First things first.  Give the plugin/lister a moment to say something about the proto in general and this document in particular.
                    listerToNotify.preProcess(dssession, proto);

                    // Create the new document and the first version
                    DSClass targetClass = dssession.getDSClass(proto.getTargetClass());
                    if (targetClass == null) {
                        throw new DSException(1105,
                                              dssession.getServer().getErrorCodeString(1105, dssession.getLocale())
                                              + "  bad class name = " + proto.getTargetClass());
                    }
                    DSProperties docProto = targetClass.createPrototype();
                    DSProperties versionProto = dssession.getDSClass("Version").createPrototype();
                    DSProperties renditionProto = dssession.getDSClass("Rendition").createPrototype();

                    // Make sure the mandatory properties are set.
                    docProto.setPropValue("title", "<no title provided>");
                    versionProto.setPropValue("title", "<no title provided>");
                    renditionProto.setPropValue("title", "<no title provided>");
                    versionProto.setPropValue("revision_comments", "");

                    // Okay, now we know all the simple parameters.  Get down to the properties.
                    String[] propertyNames = proto.getPropertyNames();
                    for (int i = 0; i < propertyNames.length; i++) {
                        Object propValue = parent.parsePropValue(dssession, proto.getTargetClass(), propertyNames[i], proto.getPropValue(propertyNames[i]), proto.getDateFormat(propertyNames[i]), proto.getCreateInstanceProperties());

                        if (propValue != null) {
                            // Properties unknown to the class are added as Text instance properties.
                            if (dssession.getDSClass(proto.getTargetClass()).getPropDesc(propertyNames[i]) == null) {
                                docProto.addInstanceProperty(parent.makeTextInstancePropDesc(proto.getTargetClass(), propertyNames[i]), propValue);
                            } else {
                                docProto.setPropValue(propertyNames[i], propValue);
                            }
                        }
                    }

                    long t1 = System.currentTimeMillis();
                    // Here's a sanity check -- can't have both containerHandle and ContainerDescription.
                    if (proto.getContainerHandle() != null && proto.getContainerDescription() != null) {
                        logger.debug("IngesterServiceImpl.DocCreatorThread.createDocument: the proto can't have BOTH a container description and a container handle");
                        throw new DSException(8, "The proto can't have BOTH a container description and a container handle");
                    }

                    // Pick the container: the handle, else the description, else the fallback collection.
                    DSObject useThisContainer = null;
                    if (proto.getContainerHandle() != null) {
                        useThisContainer = dssession.makeEmptyObject(proto.getContainerHandle());
                    } else if (proto.getContainerDescription() != null) {
                        useThisContainer = parent.resolveContainer(dssession, proto.getContainerDescription(), defaultFallbackTargetCollection);
                    } else {
                        // If a container path cannot be resolved, the container is null. That
                        // fails below and is reported with code 26.
                        useThisContainer = dssession.makeEmptyObject(defaultFallbackTargetCollection);
                    }

                    // This calls the service's synchronized resolvePermission, so creator threads
                    // compute ACLs one at a time.
                    DSAclEntry[] entries = resolvePermission(proto, (DSObject) useThisContainer, userHandle);

                    // Figure out if the proto linkType is a source of containment for the container.
                    String linkType = proto.getContainerLinkType();
                    String[] validSources = useThisContainer.getDSClass().getContainerSourceFor();
                    boolean linkTypeIsValidSource = false;
                    for (int i = 0; i < validSources.length; i++) {
                        if (validSources[i].equals(linkType)) {
                            linkTypeIsValidSource = true;
                            break;
                        }
                    }
                    // If not, use the first available.
                    if (linkTypeIsValidSource == false && validSources.length > 0) {
                        linkType = validSources[0];
                    }

                    DSHandle h =
                        dssession.createDocument(docProto, versionProto, renditionProto,
                                                 proto.getContentElements(), proto.getMimeType(),
                                                 linkType, useThisContainer, (DSLoginPrincipal) dssession.makeEmptyObject(userHandle),
                                                 entries);

                    // Create the renditions to promote.
                    parent.addRenditions(dssession, h, proto);

                    // All right, we're all done.  Tell the lister.
                    listerToNotify.postProcess(dssession, h, proto);
                    listerToNotify.acknowledgeSuccess(proto, h);
                    proto = null;

                    logger.debug("IngesterServiceImpl.DocCreatorThread.createDocument:  success. Just created this document: " + h + " in " + (System.currentTimeMillis() - t1) + " ms.");
                } catch (DSException de) {
                    // Any failure with a path clears the whole container cache, so paths cached as
                    // null or created partway are looked up again on the retry.
                    if (proto.getContainerDescription() != null) {
                        parent.resetContainerMap();
                    }

                    logger.error("IngesterServiceImpl.DocCreatorThread.createDocument: failure: " + de.getClass().getName() + " with message: " + de.getMessage());
                    de.printStackTrace();

                    proto = listerToNotify.reportFailure(proto, de);
                } catch (Exception e) {
                    // Other exceptions are reported to the lister wrapped in a DSException.
                    if (proto.getContainerDescription() != null) {
                        parent.resetContainerMap();
                    }

                    logger.error("IngesterServiceImpl.DocCreatorThread.createDocument: failure: " + e.getClass().getName() + " with message: " + e.getMessage());
                    e.printStackTrace();

                    // Exceptions other than DSException reach the lister wrapped with code 26.
                    proto = listerToNotify.reportFailure(proto, new DSException(26, e));
                } finally {
                    if (dssession != null) {
                        parent.releaseSession(dssession);
                    }
                }
            }
        }
    }

    class LocalizedFilenameFilter implements FilenameFilter {

        private String filePrefix = null;

        public LocalizedFilenameFilter(String filePrefix) {
            this.filePrefix = filePrefix.toLowerCase();
        }
        @Override
        public boolean accept(File dir, String name) {
            // Accepts names that start with the prefix in any case and end in .xml in any case,
            // for example "ingesterlocalized_fr.XML".
            int lastIndexOfDot = name.lastIndexOf(".");
            if (lastIndexOfDot == -1) {
                return false;
            }
            String theExtension = name.substring(lastIndexOfDot + 1);
            return name.toLowerCase().startsWith(filePrefix) && theExtension.equalsIgnoreCase("XML");
        }
    }

    /**
     * Utility class for holding the three sets of permission adds/removes, and allowing easy piecemeal building.
     */
    class ACLChanges {

        /**
         * The getters return these live lists, so callers see every entry added while the template
         * was being built.
         */
        String docType = null;
        ArrayList<DSAclEntry> aclToAdd = new ArrayList<DSAclEntry>();
        ArrayList<DSAclEntry> aclToRemove = new ArrayList<DSAclEntry>();
        ArrayList<DSHandle> principalsToRemove = new ArrayList<DSHandle>();

        public ACLChanges(String docType) {
            this.docType = docType;
        }

        public void addAclToAdd(DSAclEntry entry) {
            aclToAdd.add(entry);
        }

        public void addAclToRemove(DSAclEntry entry) {
            aclToRemove.add(entry);
        }

        public void addPrincipalToRemove(DSHandle p) {
            principalsToRemove.add(p);
        }

        public ArrayList<DSAclEntry> getAclToAdd() {
            return aclToAdd;
        }

        public ArrayList<DSAclEntry> getAclToRemove() {
            return aclToRemove;
        }

        public ArrayList<DSHandle> getPrincipalsToRemove() {
            return principalsToRemove;
        }
    }
}
