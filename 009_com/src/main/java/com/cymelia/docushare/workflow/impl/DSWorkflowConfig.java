package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Level;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Holds workflow event settings in static fields behind one shared instance; every instance method
 * reads the same statics, so a reload is seen by all holders of the object.
 */
public class DSWorkflowConfig {

    // the configuration
    private static Hashtable<String, DSWorkflowEventWrapper> _htEvents = null;
    private static boolean _bEventsEnabled = false;
    private static boolean _bDebugLog = false;

    // initialized values
    private static String _sXMLConfigFile = null;

    // values found at first run
    private static String _sTempDir = null;
    private static String _sJavaHome = null;
    private static String _sJavaExe = null;
    private static String _sJavawExe = null;
    private static String _sInstallDir = null;

    // the configuration logging values
    private static Level _dslLoggingLevel = Level.DEBUG;
    private static String _dslLoggingMaxFileSize = "1MB";
    private static int _dslLoggingMaxBackupIndex = 0;

    // singleton instance
    private static DSWorkflowConfig _dswcConfig = null;

    // workflow version
    private static int _iWorkflowVersion = 3;
    
    // workflow config version
    private static int _iWorkflowConfigVersion = 1;

    /**
     * Private so the object is only built by reload(); it fills the values found once (temp,
     * install and java locations), while the XML values are loaded separately by doXMLLoad().
     */
    private DSWorkflowConfig(String sXMLConfigFile) throws DSException {

        // debug
        String sDebugLog = System.getProperty("com.cymelia.docushare.workflow.log");
        // Debug output goes to System.out, because it is needed before any log4j settings have
        // been read from the XML.
        if ((sDebugLog != null) && (sDebugLog.equalsIgnoreCase("true"))) {
            System.out.println("DSWorkflowConfig.construtor(sXMLConfigFile): turned on debug log");
            _bDebugLog = true;
        }

        // Must be set before reload() calls doXMLLoad(), which reads this static field rather than
        // a parameter.
        _sXMLConfigFile = sXMLConfigFile;

        // get temp dir
        findTempDir();

        // get install dir
        findInstallDir();

        // get java exe locations
        findJavaExe();

        if (_bDebugLog) {
            System.out.println("DSWorkflowConfig.constructor(sXMLConfigFile): end");
        }
    }

    /**
     * get events enabled
     *
     * @return true if events enabled, false on not
     */
    public boolean getEventsEnabled() {
        return _bEventsEnabled;
    }

    /**
     * get events
     *
     * @return Hashtable of events
     */
    public Hashtable<String,DSWorkflowEventWrapper> getEvents() {
        return _htEvents;
    }

    /**
     * is a particular event enabled (from event int)
     *
     * @param int event
     * @return true if enabled, false if not
     */
    public boolean eventEnabled(int iEvent) {
        // The int is turned into its event name because _htEvents is keyed by name; a type with no
        // entry counts as disabled.
        String sEvent = DSEventObj.parseType(iEvent);
        return eventEnabled(sEvent);
    }

    /**
     * is a particular event enabled (from event string)
     *
     * @param String event
     * @return true if enabled, false if not
     */
    public boolean eventEnabled(String sEvent) {
        // Throws NullPointerException if called before any load, since _htEvents is only created
        // in doXMLLoad().
        DSWorkflowEventWrapper dswew = _htEvents.get(sEvent);
        if (dswew == null) {
            return false;
        }
        return dswew.getEnabled();
    }

    /**
     * upgrade from older version, given the older version
     *
     * @param int current version
     * @return true if successful else false
     */
    public boolean upgrade(int iCurrentVersion) {
        // TODO - do any necessary upgrades
        return true;
    }

    /**
     * set temp dir, by creating and throwing away a temp file
     */
    private void findTempDir() throws DSException {
        try {
            // The temp directory is taken from the parent of a real temp file, so it is the one
            // the JVM actually writes to; any failure becomes a DSException and stops
            // construction.
            File veryTempFile = File.createTempFile("conv_", "xxx");
            _sTempDir = veryTempFile.getParent();
            veryTempFile.delete();
        } catch (Exception e) {
            throw new DSException(DSException.WORKFLOW_RUNTIME_EXCEPTION,
                    "CANT_CREATE_TEMP_FILE" + " Exception: " + e.getClass().getName() + ", Details: " + e.getMessage());
        }
    }

    /**
     * find java executable
     */
    private void findJavaExe() {

        // java home
        _sJavaHome = System.getProperty("java.home");
        String sJavaExe = null;
        File fJavaExe = null;

        // java.exe
        if (_sJavaHome != null) {
            // The bare name is tried first and ".exe" second, so the same code finds the launcher
            // on Unix and on Windows; if neither exists the field stays null.
            sJavaExe = _sJavaHome + File.separator + "bin" + File.separator + "java";
            fJavaExe = new File(sJavaExe);
            if (fJavaExe.exists()) {
                _sJavaExe = sJavaExe;
            } else {
                sJavaExe = sJavaExe + ".exe";
                fJavaExe = new File(sJavaExe);
                if (fJavaExe.exists()) {
                    _sJavaExe = sJavaExe;
                }
            }

            // Same two-step lookup for javaw; a JRE without javaw leaves _sJavawExe null while
            // _sJavaExe may be set.
            sJavaExe = _sJavaHome + File.separator + "bin" + File.separator + "javaw";
            fJavaExe = new File(sJavaExe);
            if (fJavaExe.exists()) {
                _sJavawExe = sJavaExe;
            } else {
                sJavaExe = sJavaExe + ".exe";
                fJavaExe = new File(sJavaExe);
                if (fJavaExe.exists()) {
                    _sJavawExe = sJavaExe;
                }
            }
        }
    }

    /**
     * get java home
     *
     * @return String java home
     */
    public String getJavaHome() {
        return _sJavaHome;
    }

    /**
     * get java exe
     *
     * @return String java exe
     */
    public String getJavaExe() {
        return _sJavaExe;
    }

    /**
     * get java w exe, without console
     *
     * @return String java w exe
     */
    public String getJavawExe() {
        return _sJavawExe;
    }

    /**
     * find docushare install dir
     */
    private void findInstallDir() throws DSException {
        // Without the system property the install dir is ".", the process working directory.
        _sInstallDir = System.getProperty("com.cymelia.docushare.install", ".");
    }

    /**
     * get config file location
     *
     * @return String config file location
     */
    public String getConfigFileLocation() {
        return _sXMLConfigFile;
    }

    /**
     * get temp dir
     *
     * @return String temp dir
     */
    public String getTempDir() {
        return _sTempDir;
    }

    /**
     * get install dir
     *
     * @return String install dir
     */
    public String getInstallDir() {
        return _sInstallDir;
    }

    /**
     * get logging level
     *
     * @return Level logging level
     */
    public Level getLoggingLevel() {
        return _dslLoggingLevel;
    }

    /**
     * get logging max file size
     *
     * @return String logging max file size
     */
    public String getLoggingMaxFileSize() {
        return _dslLoggingMaxFileSize;
    }

    /**
     * get logging max backup index
     *
     * @return int logging max backup index
     */
    public int getLoggingMaxBackupIndex() {
        return _dslLoggingMaxBackupIndex;
    }

    /**
     * set logging level
     *
     * @param Level logging level
     */
    public void setLoggingLevel(Level dslLoggingLevel) {
        _dslLoggingLevel = dslLoggingLevel;
    }

    /**
     * set logging max file size
     *
     * @param String logging max file size
     */
    public void setLoggingMaxFileSize(String dslLoggingMaxFileSize) {
        _dslLoggingMaxFileSize = dslLoggingMaxFileSize;
    }

    /**
     * set logging max backup index
     *
     * @param int logging max backup index
     */
    public void setLoggingMaxBackupIndex(int dslLoggingMaxBackupIndex) {
        _dslLoggingMaxBackupIndex = dslLoggingMaxBackupIndex;
    }

    /**
     * get config object, set reinitialized
     */
    public static DSWorkflowConfig getConfig(String sXMLConfigFile) throws DSException {

        // Set here as well as in the constructor, because the constructor runs only once; later
        // calls would otherwise keep loading the first file.
        _sXMLConfigFile = sXMLConfigFile;

        // force reload
        reload(sXMLConfigFile);

        return _dswcConfig;
    }

    /**
     * get config object
     */
    public static DSWorkflowConfig getConfig() throws DSException {

        // Only succeeds after getConfig(String) or reload(String) has run at least once.
        if (_dswcConfig == null) {
            throw new DSException(DSException.WORKFLOW_RUNTIME_EXCEPTION, "internal config object null");
        }

        return _dswcConfig;
    }

    /**
     * reload DSWorkflowConfig
     */
    public static boolean reload(String sXMLConfigFile) throws DSException {

        // create the singleton on first use
        if (_dswcConfig == null) {
            // Built only on the first call; later calls keep the instance and just re-read the
            // XML.
            _dswcConfig = new DSWorkflowConfig(sXMLConfigFile);
        }

        // load from XML
        doXMLLoad();

        return true;
    }

    /**
     * get child text value
     *
     * @param Element element
     * @param String child
     * @return String text value
     */
    private static String getChildTextValue(Element eElement, String sChild) {
    	// Check for null child element
        if (eElement.getChild(sChild) == null) {
        	// A missing child gives null, which callers treat as "keep the default"; a null
        	// eElement itself throws NullPointerException.
        	return null;
        }
        return eElement.getChild(sChild).getTextTrim();
    }

    /**
     * loads from the XML config file
     */
    private static void doXMLLoad() throws DSException {

        if (_bDebugLog) {
            System.out.println("DSWorkflowConfig.doXMLLoad: start");
        }

        if (_bDebugLog) {
            System.out.println("DSWorkflowConfig.doXMLLoad: _sXMLConfigFile = >" + _sXMLConfigFile + "<");
        }

        //
        // setup
        //
        if (_htEvents == null) {
            // Events are cleared on every load, so an event removed from the file stops being
            // enabled after a reload.
            _htEvents = new Hashtable<String,DSWorkflowEventWrapper>();
        } else {
            _htEvents.clear();
        }

        // A null or missing file is not an error: events are turned off and the logging and
        // version values keep what they had.
        if (_sXMLConfigFile == null) {
            if (_bDebugLog) {
                System.out.println("DSWorkflowConfig.doXMLLoad: no config file is null - running without events");
            }
            _bEventsEnabled = false;
            return;
        }

        File fXML = new File(_sXMLConfigFile);

        if (fXML.exists() == false) {
            if (_bDebugLog) {
                System.out.println("DSWorkflowConfig.doXMLLoad: no config file - running without events");
            }
            _bEventsEnabled = false;
            return;
        }

        //
        // parse
        //
        try {
            Document document = JDOMUtil.jdomParse(new File(_sXMLConfigFile));
            Element root = document.getRootElement();

            // A file without <Config> or <Events> makes getChildTextValue throw
            // NullPointerException, which the catch blocks below do not handle.
            Element eConfig = root.getChild("Config");

            String sLoggingLevel = getChildTextValue(eConfig, "LoggingLevel");
            String sLoggingMaxFileSize = getChildTextValue(eConfig, "LoggingMaxFileSize");
            String sLoggingMaxBackupIndex = getChildTextValue(eConfig, "LoggingMaxBackupIndex");
            String sWorkflowVersion = getChildTextValue(eConfig, "WorkflowVersion");
            String sWorkflowConfigVersion = getChildTextValue(eConfig, "WorkflowConfigVersion");

            if (sLoggingLevel == null) {
                // A missing level resets to DEBUG on every reload, unlike the other values, which
                // keep their previous value.
                _dslLoggingLevel = Level.DEBUG;
            } else {
                // Level.toLevel falls back to DEBUG for a name it does not recognise.
                _dslLoggingLevel = Level.toLevel(sLoggingLevel);
            }

            if (sLoggingMaxFileSize != null) {
                _dslLoggingMaxFileSize = sLoggingMaxFileSize;
            }

            if (sLoggingMaxBackupIndex != null) {
                // A non-numeric value throws NumberFormatException, which is not caught here and
                // leaves the load half done.
                _dslLoggingMaxBackupIndex = Integer.parseInt(sLoggingMaxBackupIndex);
            }

            if (sWorkflowVersion != null) {
                _iWorkflowVersion = Integer.parseInt(sWorkflowVersion);
            }
            
            if (sWorkflowConfigVersion != null) {
            	_iWorkflowConfigVersion = Integer.parseInt(sWorkflowConfigVersion);
            }

            Element eEvents = root.getChild("Events");

            String sEnabled = getChildTextValue(eEvents, "Enabled");
            if (sEnabled != null) {
                // Anything other than "true" (any case) reads as false.
                _bEventsEnabled = new Boolean(sEnabled).booleanValue();
            }

            List<Element> lEvents = eEvents.getChildren("Event");

            Iterator<Element> iEvents = lEvents.iterator();
            while (iEvents.hasNext()) {
                Element eEvent = iEvents.next();
                String sEventName = getChildTextValue(eEvent, "Name");
                String sEventEnabled = getChildTextValue(eEvent, "Enabled");

                int iEvent = 0;
                boolean bEventEnabled = false;

                if (sEventName != null) {
                    iEvent = DSEventObj.convertType(sEventName);
                }

                if (sEventEnabled != null) {
                    bEventEnabled = new Boolean(sEventEnabled).booleanValue();
                }

                // An event without <Name> is stored under a null key, and Hashtable.put throws
                // NullPointerException for that.
                DSWorkflowEventWrapper dswew = new DSWorkflowEventWrapper(sEventName, iEvent, bEventEnabled);

                // A repeated name replaces the earlier entry, so the last one in the file wins.
                _htEvents.put(sEventName, dswew);
            }
        } catch (FileNotFoundException fnfe) {
            throw new DSException(DSException.WORKFLOW_RUNTIME_EXCEPTION,
                    "DSWorkflowConfig.doXMLLoad: FileNotFoundException - " + fnfe.getMessage());
        } catch (JDOMException je) {
            throw new DSException(DSException.WORKFLOW_RUNTIME_EXCEPTION,
                    "DSWorkflowConfig.doXMLLoad: JDOMException - " + je.getMessage());
        } catch (IOException ioe) {
            throw new DSException(DSException.WORKFLOW_RUNTIME_EXCEPTION,
                    "DSWorkflowConfig.doXMLLoad: IOException - " + ioe.getMessage());
        }

        if (_bDebugLog) {
            System.out.println("DSWorkflowConfig.doXMLLoad: end of line");
        }

        return;
    }

    /**
     * reload using the original XML file
     */
    public boolean reload() throws DSException {

        // check
        if (_dswcConfig == null) {
            // Reloads from the file given by the last getConfig(String) call; it fails rather than
            // loading with no file.
            throw new DSException(DSException.WORKFLOW_RUNTIME_EXCEPTION, "internal config object null");
        }

        if (_sXMLConfigFile == null) {
            throw new DSException(DSException.WORKFLOW_RUNTIME_EXCEPTION, "config file pointed to null");
        }

        // reload
        reload(_sXMLConfigFile);

        return true;
    }

    /**
     * get workflow version
     *
     * @return workflow version
     */
    public int getWorkflowVersion() {
    	return _iWorkflowVersion;
    }
    
    /**
     * get workflow config version
     *
     * @return workflow config version
     */
    public int getWorkflowConfigVersion() {
    	return _iWorkflowConfigVersion;
    }
    
}
