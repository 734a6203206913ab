package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.impl.config.common.Config;
import com.cymelia.docushare.directory.impl.config.common.DirConfigCommon;
import com.cymelia.docushare.directory.impl.config.common.DomainTable;
import com.cymelia.docushare.directory.impl.config.common.DomainTableRow;
import com.cymelia.docushare.directory.impl.config.common.ProviderComboTable;
import com.cymelia.docushare.directory.impl.config.common.ProviderComboTableRow;
import com.cymelia.docushare.directory.impl.config.common.ProviderTable;
import com.cymelia.docushare.directory.impl.config.common.ProviderTableRow;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.server.BackendCredential;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class holds the configuration parameters for all of the providers
 * in the combined Directory Service (domain, provider and provider combo tables).
 * It is kept as a single static configuration object. Provides methods to save and reload, etc.
 *
 **/
public class DirectoryConfigCommon {

    // class constants
    public static final int PROVIDER_TABLE_COLUMNS = 5;
    public static final String LABEL_PROVIDER_DIRSVC_DS = "DocuShare";
    public static final String LABEL_PROVIDER_DIRSVC_LDAP = "LDAP";
    public static final String LABEL_PROVIDER_DIRSVC_NT = "WindowsNT";
    public static final String LABEL_PROVIDER_TYPE_DIRSVC_INTERNAL = "Internal";
    public static final String LABEL_PROVIDER_TYPE_DIRSVC_EXTERNAL = "External";
    public static final int INDEX_DIRSVC_PROVIDER_TABLE_TYPE = 0;
    public static final int INDEX_DIRSVC_PROVIDER_TABLE_SERVER_CLASS = 1;
    public static final int INDEX_DIRSVC_PROVIDER_TABLE_PROVIDER_CLASS = 2;
    public static final int INDEX_DIRSVC_PROVIDER_TABLE_ENABLED = 3;
    public static final int INDEX_DIRSVC_PROVIDER_TABLE_EDITABLE = 4;
    public static final String[] KEY_PROVIDER_COLUMNS =
        new String[]
            {
                "Type",
                "ServerClass",
                "ProviderClass",
                "Enabled",
                "Editable"
            };
    public static final int PROVIDER_COMBO_TABLE_ROWS = 2;
    public static final int PROVIDER_COMBO_TABLE_COLUMNS = 4;
    public static final int INDEX_PROVIDER_COMBO_TABLE_AUTH = 0;
    public static final int INDEX_PROVIDER_COMBO_TABLE_DIR = 1;
    public static final int INDEX_PROVIDER_COMBO_TABLE_AUTH_LOC = 2;
    public static final int INDEX_PROVIDER_COMBO_TABLE_DIR_LOC = 3;
    public static final int INDEX_PROVIDER_COMBO_DS_DS = 0;
    public static final int INDEX_PROVIDER_COMBO_LDAP_LDAP = 1;
    public static final String LABEL_PROVIDER_COMBO_COLUMNS[] =
        new String[]
            {
                "AuthProvider",
                "DirProvider",
                "AuthLocatorNeeded",
                "DirLocatorNeeded"
            };

    // domain table constants
    public static final int DOMAIN_TABLE_COLUMNS = 8;
    public static final int INDEX_DOMAIN_TYPE = 0;
    public static final int INDEX_DOMAIN_AUTH_LABEL = 1;
    public static final int INDEX_DOMAIN_AUTH_LOCATOR = 2;
    public static final int INDEX_DOMAIN_DIR_LABEL = 3;
    public static final int INDEX_DOMAIN_DIR_LOCATOR = 4;
    public static final int INDEX_DOMAIN_EDITABLE = 5;
    public static final int INDEX_DOMAIN_OP = 6;
    public static final int INDEX_DOMAIN_OP_DATA = 7;
    public static final String[] LABEL_DOMAIN_COLUMNS =
        new String[]
            {
                "Type",
                "AuthLabel",
                "AuthLocator",
                "DirLabel",
                "DirLocator",
                "Editable",
                "Operation",
                "OperationData"
            };
    public static final String LABEL_DOMAIN_TYPE_SYSTEM = "System";
    public static final String LABEL_DOMAIN_TYPE_INACTIVE = "Inactive";
    public static final String LABEL_DOMAIN_TYPE_INTERNAL = "Internal";
    public static final String LABEL_DOMAIN_TYPE_EXTERNAL = "External";
    public static final String LABEL_DEFAULT_DOMAIN_INTERNAL = "DocuShare";
    public static final String LABEL_DEFAULT_DOMAIN_EXTERNAL = "DS2 External";
    public static final String OP_NO_CHANGE = "0";
    public static final String OP_ADD = "1";
    public static final String OP_EDIT = "2";
    public static final String OP_RENAME = "3";
    public static final String OP_DELETE = "4";
    public static final String OP_DATA_REMOVE = "[REMOVE]";
    public static final String OP_DATA_TRANSFER = "[TRANSFER]";
    public static final String OP_DATA_TRANSFER_DELIMITER = ":";
    public static final String INACTIVE_DOMAIN_SUFFIX = "_DSI_";

    /**
     * Retrieve the configuration data object for the Common Directory
     * Service from persistent storage.
     * @param sXMLConfigFile Name of the configuration metadata file
     * @return The configuration metadata object
     * @exception <CODE>DirectoryException</CODE> if the attempt to
     *  retrieve the configuration data fails.
     **/
    public static DirectoryConfigCommon getConfig(final String sXMLConfigFile) throws DirectoryException {
        // Always rereads the file, so each call replaces the in-memory tables with the file's
        // contents and drops unsaved changes.
        final String LOG_HEADER = "getConfig(s): ";
        reload(sXMLConfigFile);
        return _cConfig;
    }

    /**
     * Return an instance of the Directory Service Configuration object
     * from the static member.
     * @return The configuration metadata object from the member data.
     * @exception <CODE>DirectoryException</CODE> if the attempt to read
     *  the local Configuration object fails.
     **/
    public static DirectoryConfigCommon getConfig() throws DirectoryException {
        final String LOG_HEADER = "getConfig(): ";
        // Requires that a getConfig, initConfig or reload call has already created the static
        // object; otherwise code 1881.
        if (_cConfig == null)
            throw new DirectoryException (1881, "internal config object null");
        return _cConfig;
    }

    /**
     * Initializes the configuration data object for the Common Directory
     * Service to defaults and persists it to the given file.
     * @param sXMLConfigFile Name of the configuration metadata file
     * @return The configuration metadata object
     * @exception <CODE>DirectoryException</CODE> if the attempt to
     *  initialize or persist the configuration data fails.
     **/
    public static DirectoryConfigCommon initConfig(final String sXMLConfigFile) throws DirectoryException {
        final String LOG_HEADER = "initConfig(s): ";
        _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "Initializing the static configuration object from defaults and persisting to " + sXMLConfigFile);
        // An existing object is reused; only the tables are reset to defaults and written to
        // sXMLConfigFile.
        if (_cConfig == null)
            _cConfig = new DirectoryConfigCommon (sXMLConfigFile);
        // initTheConfig adds the default rows with put, so domains and providers already in the
        // tables stay and only the default keys are overwritten.
        initTheConfig(); // init in memory
        writeConfig (sXMLConfigFile); // persist to disk
        // Set after a successful write, so later save and reload calls use this file.
        _sXMLConfigFile = sXMLConfigFile;
        return _cConfig;
    }

    /**
     * Initializes the configuration data object for the Common Directory
     * Service from memory to defualts and returns it
     * @return The configuration metadata object
     * @exception <CODE>DirectoryException</CODE> if the attempt to
     *  initialize the configuration data fails.
     **/
    public static DirectoryConfigCommon initConfig() throws DirectoryException {
        final String LOG_HEADER = "initConfig(): ";
        _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "Initializing the static configuration object from defaults");
        if (_cConfig == null)
            _cConfig = new DirectoryConfigCommon();
        initTheConfig(); // initialize in memory
        // Clears the file path, so save and no-argument reload fail with 1884 until a file-based
        // call sets it again.
        _sXMLConfigFile = null;
        return _cConfig;
    }

    /**
     * Reload the configuration data object for the Common Directory
     * Service from persistent storage.
     * @param sXMLConfigFile Name of the configuration metadata file
     * @exception <CODE>DirectoryException</CODE> if the attempt to
     *  reload the configuration data fails.
     **/
    public static boolean reload(final String sXMLConfigFile) throws DirectoryException {
        final String LOG_HEADER = "reload(s): ";
        if (_dscLog.isDebugEnabled())
            _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "Reloading the static configuration object from " + sXMLConfigFile);
        // Only the first call creates the object. Every call records the path, so doXMLLoad,
        // which reads _sXMLConfigFile, loads this argument.
        if (_cConfig == null)
            _cConfig = new DirectoryConfigCommon (sXMLConfigFile);
        _sXMLConfigFile = sXMLConfigFile;
        doXMLLoad();
        return true;
    }

    /**
     * Reload the configuration data object for the Common Directory
     * Service from persistent storage.
     * @exception <CODE>DirectoryException</CODE> if the attempt to
     *  reload the configuration data fails.
     **/
    public boolean reload() throws DirectoryException {
        final String LOG_HEADER = "reload(): ";
        _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "Reloading the static configuration object");
        if (_cConfig == null) throw new DirectoryException (1881, "internal config object null");
        // A config built with initConfig() has no file, so reloading it is an error (1884) rather
        // than a silent no-op.
        if (_sXMLConfigFile == null) throw new DirectoryException (1884, "config file pointed to null");
        reload(_sXMLConfigFile);
        return true;
    }

    /**
     * Persist the configuration data object for the Common Directory
     * Service.
     * @exception <CODE>DirectoryException</CODE> if the attempt to
     *  persist the configuration data fails.
     **/
    public boolean save() throws DirectoryException {
        final String LOG_HEADER = "save: ";
        _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "Persisting the static configuration object ");
        if (_cConfig == null) throw new DirectoryException (1881, "internal config object null");
        if (_sXMLConfigFile == null) throw new DirectoryException (1884, "config file pointed to null");
        // The file is written before listeners are told. A listener that throws makes save fail
        // even though the file has already been written.
        writeConfig (_sXMLConfigFile);
        notifyListeners();
        return true;
    }

    /**
     * Add a configuration event listener to the notification list.
     * @param l The ConfigChangeListener client object in the add operation.
     **/
    public void addConfigChangeListener(ConfigChangeListener l) {
        // Duplicate registrations are ignored, so each listener is notified at most once per save.
        if (!_vConfigChangeListeners.contains(l)) _vConfigChangeListeners.addElement(l);
    }
    /**
     * Remove a configuration event listener from the notification list.
     * @param l The ConfigChangeListener client object in the remove operation.
     **/
    public void removeConfigChangeListener(ConfigChangeListener l) {
        if (_vConfigChangeListeners.contains(l)) _vConfigChangeListeners.removeElement(l);
    }

    public static String getLogfile() { return _sLogFile; }
    public String getConfigFileLocation() { return _sXMLConfigFile; }
    public static String getTempDir() { return _sTempDir; }
    public String getSpiFactory() { return _sSpiFactory; }
    public void setSpiFactory(String sSpiFactory) { _sSpiFactory = sSpiFactory; }
    /**
     * An empty or null table triggers a reload from disk and, if still empty, a rebuilt system
     * domain, so callers never get an empty domain table from here.
     */
    public static Hashtable getDomainTable() throws DirectoryException {
        // we may need to rebuild a system domain
        return (_hDomainTable != null && _hDomainTable.size() != 0)
            ? _hDomainTable
            : restoreSystemDomain();
    }
    /**
     * The submitted table is changed in place by prepareDomainTable (operations reset, renamed or
     * deleted rows). It replaces the current table only when the last directory operation
     * succeeded; on false the stored table is untouched but the caller's table may already be
     * changed.
     */
    public static void setDomainTable(Hashtable hDomainTable) throws DirectoryException
    {
        // The following function checks whether domain operations require directory maintenance
        // and performs them. It modifies the domain table in place.
        if (prepareDomainTable(hDomainTable))
            _hDomainTable = hDomainTable;
    }
    /**
     * Returns the stored table itself, not a copy; changes made by the caller reach the next
     * writeConfig.
     */
    public static Hashtable getProviderTable() {
        return (_hProviderTable != null)
            ? _hProviderTable
            : new Hashtable();
    }
    public static void setProviderTable(Hashtable hProviderTable) { _hProviderTable = hProviderTable; }
    /**
     * Returns the stored array itself, not a copy.
     */
    public static Object[] getProviderComboTable() {
        return (_oaProviderComboTable != null)
            ? _oaProviderComboTable
            : new Object[0];
    }
    public static void setProviderComboTable(Object[] oaProviderComboTable) { _oaProviderComboTable = oaProviderComboTable; }
    public DSLevel getLogLevel() { return _dslLogLevel; }
    /**
     * Takes effect on the logger at once but reaches the file only on the next save.
     */
    public void setLogLevel(DSLevel dslLogLevel) {
        _dslLogLevel = dslLogLevel;
        _dscLog.setLevel(_dslLogLevel);
    }
    public int getConfigSchemataVersion() { return _config_schemata_version; }

    /**
     * Both constructors write the static config file path and the static temp and install
     * directories, so creating an instance changes state shared by every caller.
     */
    private DirectoryConfigCommon(final String sXMLConfigFile) throws DirectoryException {
        _sXMLConfigFile = sXMLConfigFile;
        findTempDir();
        findInstallDir();
    }
    private DirectoryConfigCommon() throws DirectoryException {
        _sXMLConfigFile = null;
        findTempDir();
        findInstallDir();
    }

    private void findTempDir() throws DirectoryException {
        try {
            File veryTempFile = File.createTempFile("dirsvc_", "xxx");
            veryTempFile.getPath();
            // The temp file exists only to learn the JVM's temporary directory from its parent
            // path; it is deleted right after.
            _sTempDir = veryTempFile.getParent();
            veryTempFile.delete();
        }
        catch (Exception e) { throw new DirectoryException (
                                  31,
                                  "Exception: " + e.getClass().getName() + ", Details: " + e.getMessage(), e); }
    }
    private void findInstallDir() throws DirectoryException {
        // Falls back to the working directory when the install property is not set; the log and
        // logger property paths in initTheConfig are built from this value.
        _sInstallDir = System.getProperty("com.cymelia.docushare.install",".");
    }

    private String id() { return "DirectoryConfigCommon//"+Thread.currentThread().getName()+": "; }

    /**
     * Version 2 is the schema that stores the log level; a file without it is upgraded by
     * doXMLLoad.
     */
    private int _config_schemata_version = 2; // version 2 adds the log level

    /**
     * One configuration object per JVM. All table data lives in static fields, so every instance
     * reads and writes the same tables.
     */
    private static DirectoryConfigCommon _cConfig = null;
    private static String _sXMLConfigFile = null;
    private static String _sLogFile = null;
    private static String _sLogPropertiesFile = null;
    private static String _sDefaultLogName="DirectoryServiceCommon.log";
    private static String _sInstallDir = null;
    private static String _sTempDir = null;
    private static DSLogger _dscLog =
        (DSLogger) (DSLogger.getInstance("com.cymelia.docushare.directory"));
    private static final String LOG_CLASS_NAME = "";
    private static Hashtable _hDomainTable = new Hashtable();
    private static Hashtable _hProviderTable = new Hashtable();
    private static Object[] _oaProviderComboTable = new Object[DirectoryConfigCommon.PROVIDER_COMBO_TABLE_ROWS];
    private static String _sSpiFactory = null;
    private static Vector _vConfigChangeListeners = new Vector();
    /**
     * Stays null until initVersion2 or a load sets it; writeConfig calls toString on it, so a
     * write before either would fail.
     */
    private static com.cymelia.docushare.impl.util.DSLevel _dslLogLevel = null; // should be set by loading the config

    /**
     * Version 2 defaults: INFO is used when a config has no log level.
     */
    private static void initVersion2() {
        _dslLogLevel = com.cymelia.docushare.impl.util.DSLevel.INFO; // default when the config does not provide one
    }

    /**
     * Initialize the class from in-memory constants
     **/
    private static void initTheConfig() throws DirectoryException
    {
        final String LOG_HEADER = "initTheConfig: ";
        try {
            _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "Initializing the Configuration object ");
            // Log paths come from the install directory, e.g. install dir "." gives
            // ./log/DirectoryServiceCommon.log.
            _sLogFile = _sInstallDir + File.separator + "log" + File.separator + _sDefaultLogName;
            _sLogPropertiesFile = _sInstallDir + File.separator + "config" + File.separator + "Logger.properties";
            _sSpiFactory = "com.cymelia.docushare.directory.impl.DirectoryFactorySpiImpl";
            String[] saDomainTableRow = null;
            String[] saProviderTableRow = null;
            String[] saProviderComboTableRow = null;
            // initialize the domain table
            // system domain
            saDomainTableRow = new String[DirectoryConfigCommon.DOMAIN_TABLE_COLUMNS];
            saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_TYPE] = DirectoryConfigCommon.LABEL_DOMAIN_TYPE_SYSTEM;
            saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_AUTH_LABEL] = DirectoryConfigCommon.LABEL_PROVIDER_DIRSVC_DS;
            saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_AUTH_LOCATOR] = null;
            saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_DIR_LABEL] = DirectoryConfigCommon.LABEL_PROVIDER_DIRSVC_DS;
            saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_DIR_LOCATOR] = null;
            saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_EDITABLE] = (new Boolean(false)).toString();
            saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_OP] = DirectoryConfigCommon.OP_NO_CHANGE;
            saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_OP_DATA] = null;
            _hDomainTable.put(DirectoryConfigCommon.LABEL_DEFAULT_DOMAIN_INTERNAL, saDomainTableRow);
            // initialize the Directory Provider Table
            // Internal LDAP
            saProviderTableRow = new String[DirectoryConfigCommon.PROVIDER_TABLE_COLUMNS];
            saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_TYPE] =
                DirectoryConfigCommon.LABEL_PROVIDER_TYPE_DIRSVC_INTERNAL;
            saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_SERVER_CLASS] =
                "com.cymelia.docushare.directory.impl.DirectoryServerImpl";
            saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_PROVIDER_CLASS] =
                "com.cymelia.docushare.directory.impl.DirectoryProviderImpl";
            saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_ENABLED] = (new Boolean(true)).toString();
            saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_EDITABLE] = (new Boolean(false)).toString();
            _hProviderTable.put(DirectoryConfigCommon.LABEL_PROVIDER_DIRSVC_DS,saProviderTableRow);
            // External LDAP
            saProviderTableRow = new String[DirectoryConfigCommon.PROVIDER_TABLE_COLUMNS];
            saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_TYPE] =
                DirectoryConfigCommon.LABEL_PROVIDER_TYPE_DIRSVC_EXTERNAL;
            saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_SERVER_CLASS] =
                "com.cymelia.docushare.directory.impl.DirectoryServerLDAPImpl";
            saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_PROVIDER_CLASS] =
                "com.cymelia.docushare.directory.impl.DirectoryServiceAdminLDAPImpl";
            saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_ENABLED] = (new Boolean(false)).toString();
            saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_EDITABLE] = (new Boolean(true)).toString();
            _hProviderTable.put(DirectoryConfigCommon.LABEL_PROVIDER_DIRSVC_LDAP,saProviderTableRow);
            //      initialize the Directory Provider Combo Table
            // DS_DS
            saProviderComboTableRow = new String[DirectoryConfigCommon.PROVIDER_COMBO_TABLE_COLUMNS];
            saProviderComboTableRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_AUTH] =
                DirectoryConfigCommon.LABEL_PROVIDER_DIRSVC_DS;
            saProviderComboTableRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_DIR] =
                DirectoryConfigCommon.LABEL_PROVIDER_DIRSVC_DS;
            saProviderComboTableRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_AUTH_LOC] = (new Boolean(false)).toString();
            saProviderComboTableRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_DIR_LOC] = (new Boolean(false)).toString();
            _oaProviderComboTable[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_DS_DS] = saProviderComboTableRow;
            // LDAP_LDAP
            saProviderComboTableRow = new String[DirectoryConfigCommon.PROVIDER_COMBO_TABLE_COLUMNS];
            saProviderComboTableRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_AUTH] =
                DirectoryConfigCommon.LABEL_PROVIDER_DIRSVC_LDAP;
            saProviderComboTableRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_DIR] =
                DirectoryConfigCommon.LABEL_PROVIDER_DIRSVC_LDAP;
            saProviderComboTableRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_AUTH_LOC] = (new Boolean(true)).toString();
            saProviderComboTableRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_DIR_LOC] = (new Boolean(true)).toString();
            _oaProviderComboTable[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_LDAP_LDAP] = saProviderComboTableRow;

            // Sets the log level so writeConfig, which calls toString on it, can run right after
            // initialization.
            initVersion2();
        }
        catch (Exception e) { throw new DirectoryException (1886, e); }
    }

    /**
     * Initialize the class from persistent storage
     * @exception DirectoryException on error
     **/
    private static void doXMLLoad() throws DirectoryException
    {
        final String LOG_HEADER = "doXMLLoad: ";
        if (_dscLog.isDebugEnabled())
            _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "Loading Configuration file: " + _sXMLConfigFile);
        FileInputStream fis = null;
        try   {
            boolean bPersist = false;
            fis = new FileInputStream (_sXMLConfigFile);
            if (fis == null) {
                if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "Unable to open a file stream to file: " + _sXMLConfigFile);
                throw new DirectoryException (1887, "Unable to open a file stream to file");
            }

            // first, find BOM
            int theByte;
            int index = 0;  // this is to denote the byte position in the file
            theByte = fis.read();
            // Scans forward to the first '<' byte so that any bytes ahead of the XML declaration,
            // such as a byte order mark, can be skipped. index ends as the count of bytes before
            // that '<'; for a file starting with a three-byte mark it is 3. If the file holds no
            // '<' at all, index equals the file length and every byte is skipped before
            // unmarshalling.
            while (theByte != 60 && theByte != -1) { // i.e, not '<' and not end of file
                theByte = fis.read();  // read next byte
                index++;
            }
            // The stream cannot be rewound, so it is closed and reopened to start again from byte
            // 0; the loop below then discards exactly index bytes so the unmarshaller starts at
            // '<'.
            fis.close();  // need to close in order to rewind
            fis = new FileInputStream (_sXMLConfigFile);  // reset to beginning of file
            // throw the extra bytes if necessary
            for (int i=0; i<index; i++ ){
                int sink = fis.read();  // grab the BOM byte and sink it, and advance the filepointer
                if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "Sinking BOM marker byte [" + sink + "] from the file byte stream");
            }

            // Unmarshalling starts at the first '<'; a null result is reported as code 1887, the
            // same code used for any other load failure.
            DirConfigCommon dcConfig = DirConfigCommon.unmarshal(fis);
            if (dcConfig == null) {
                if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "config failed to unmarshal");
                throw new DirectoryException (1887, "config failed to unmarshal");
            }
            Config cConfig = dcConfig.getConfig();

            _sSpiFactory = cConfig.getSpiFactoryText();

            // A config without a log level is treated as a version 1 file: the default level is
            // filled in and bPersist forces a rewrite at the end, so the file is upgraded on its
            // first load.
            if (cConfig.getLogLevelText() != null) {
                _dslLogLevel = DSLevel.toDSLevel(cConfig.getLogLevelText());
            }
            else {
                // if it doesn't exist, set the version 2 defauts
                if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "version 2 data not present...initializing");
                initVersion2();
                bPersist = true;
            }
            // Applied before the tables are read so the trace messages below already follow the
            // loaded level.
            _dscLog.setLevel(_dslLogLevel);

            // load the domain table
            Hashtable hDomainTable = new Hashtable();
            DomainTable dt = cConfig.getDomainTable();
            if (dt != null) {
                for (int i=0; i < dt.getDomainTableRowCount(); i++) {
                    DomainTableRow dtr = dt.getDomainTableRow(i);
                    String[] saDomainTableRow = new String[DirectoryConfigCommon.DOMAIN_TABLE_COLUMNS];
                    saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_TYPE] = dtr.getDomainTypeText();
                    saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_AUTH_LABEL] = dtr.getAuthProviderText();
                    saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_AUTH_LOCATOR] = dtr.getAuthLocatorText();
                    saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_DIR_LABEL] = dtr.getDirProviderText();
                    saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_DIR_LOCATOR] = dtr.getDirLocatorText();
                    saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_EDITABLE] = dtr.getEditableText();
                    saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_OP] = dtr.getOperationText();
                    saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_OP_DATA] = dtr.getOperationDataText();
                    // Rows are keyed by domain name; a name repeated in the file keeps only its
                    // last row.
                    hDomainTable.put(dtr.getDomainNameText(),saDomainTableRow);
                }
            }
            else _dscLog.trace(LOG_CLASS_NAME+LOG_HEADER+"No Domain Table to load");
            _hDomainTable = hDomainTable;  // assign it to the member

            // load the provider table
            Hashtable hProviderTable = new Hashtable();
            ProviderTable pt = cConfig.getProviderTable();
            if (pt != null) {
                for (int i=0; i < pt.getProviderTableRowCount(); i++){
                    ProviderTableRow ptr = pt.getProviderTableRow(i);
                    String[] saProviderTableRow = new String[8];
                    saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_TYPE] = ptr.getTypeText();
                    saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_SERVER_CLASS] = ptr.getServerClassText();
                    saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_PROVIDER_CLASS] = ptr.getProviderClassText();
                    saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_ENABLED] = ptr.getEnabledText();
                    saProviderTableRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_EDITABLE] = ptr.getEditableText();
                    // Keyed by provider label; a repeated label keeps only its last row.
                    hProviderTable.put(ptr.getLabelText(),saProviderTableRow);
                }
            }
            else _dscLog.trace(LOG_CLASS_NAME+LOG_HEADER+"No Directory Provider Table to load");

            _hProviderTable = hProviderTable;

            // load the provider combo table
            Object[] oaProviderComboTable = new Object[DirectoryConfigCommon.PROVIDER_COMBO_TABLE_ROWS];
            ProviderComboTable pct = cConfig.getProviderComboTable();
            if (pct != null) {
                for (int i = 0; i < pct.getProviderComboTableRowCount(); i++){
                    ProviderComboTableRow pctr = pct.getProviderComboTableRow(i);
                    String[] saProviderComboTableRow = new String[DirectoryConfigCommon.PROVIDER_COMBO_TABLE_COLUMNS];
                    saProviderComboTableRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_AUTH] = pctr.getAuthProviderText();
                    saProviderComboTableRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_DIR] = pctr.getDirProviderText();
                    saProviderComboTableRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_AUTH_LOC] = pctr.getAuthLocatorNeededText();
                    saProviderComboTableRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_DIR_LOC] = pctr.getDirLocatorNeededText();
                    oaProviderComboTable[i] = saProviderComboTableRow;
                }
            }
            else _dscLog.trace(LOG_CLASS_NAME+LOG_HEADER+"No Provider Combo Table to load");
            _oaProviderComboTable = oaProviderComboTable;

            // have to persist here if version 2 defaults were initialized (bPersist true)
            if (bPersist) writeConfig (_sXMLConfigFile);

        }
        catch (DirectoryException de)  {
            _dscLog.error(LOG_CLASS_NAME+LOG_HEADER+"Directory Exception: "+de.getMessage());
            throw de;
        }
        catch (Exception e)  {
            _dscLog.error(LOG_CLASS_NAME+LOG_HEADER+"Exception: "+e.getMessage());
            e.printStackTrace();
            throw new DirectoryException (1887, e);
        }
        finally { try { if (fis != null) fis.close(); } catch (IOException ioe) {} }  // close the stream if it opened correctly
    }

    private void notifyListeners() throws DirectoryException
    {
        ConfigChangeEvent cceEvent = new ConfigChangeEvent (this, "common");
        Vector vListeners;
        // The listener list is copied under the lock and the callbacks run outside it, so a
        // listener may add or remove listeners, or call back in, without deadlock.
        synchronized (this)  {
            vListeners = (Vector)_vConfigChangeListeners.clone();
        }
        // do not call listeners inside synchronized block.
        // this could cause deadlock
        for (int i=0; i < vListeners.size(); i++) {
            ConfigChangeListener client = (ConfigChangeListener)vListeners.elementAt(i);
            // The first listener that throws stops the loop; later listeners are not notified.
            client.configChanged(cceEvent); // this could throw an exception, that's ok, we're throwing anyway
        }
    }

    private static void writeConfig (final String sXMLConfigFile) throws DirectoryException
    {
        final String LOG_HEADER = "writeConfig: ";
        OutputStreamWriter osw = null;
        try {
            if (_dscLog.isDebugEnabled())
                _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "Writing Configuration file to " + sXMLConfigFile);

            DirConfigCommonEncoded dcCommon = new DirConfigCommonEncoded();
            Config cConfig = new Config();

            // DOMAIN TABLE
            if (_hDomainTable == null || _hDomainTable.size() < 1) _dscLog.trace(LOG_CLASS_NAME+LOG_HEADER+"No Directory Service Provider table to persist");
            DomainTable dt = new DomainTable();
            // Rows are written in hashtable order, so row order in the file is not stable between
            // writes.
            for (Enumeration dtNames = _hDomainTable.keys(); dtNames.hasMoreElements();)
                {
                    DomainTableRow dtr = new DomainTableRow();
                    final String sName = (String)dtNames.nextElement();
                    dtr.setDomainNameText(sName);
                    String[] saRow = (String[])_hDomainTable.get(sName);
                    dtr.setDomainTypeText (saRow[DirectoryConfigCommon.INDEX_DOMAIN_TYPE]);
                    dtr.setAuthProviderText (saRow[DirectoryConfigCommon.INDEX_DOMAIN_AUTH_LABEL]);
                    dtr.setAuthLocatorText (saRow[DirectoryConfigCommon.INDEX_DOMAIN_AUTH_LOCATOR]);
                    dtr.setDirProviderText (saRow[DirectoryConfigCommon.INDEX_DOMAIN_DIR_LABEL]);
                    dtr.setDirLocatorText (saRow[DirectoryConfigCommon.INDEX_DOMAIN_DIR_LOCATOR]);
                    dtr.setEditableText (saRow[DirectoryConfigCommon.INDEX_DOMAIN_EDITABLE]);
                    dtr.setOperationText (saRow[DirectoryConfigCommon.INDEX_DOMAIN_OP]);
                    dtr.setOperationDataText (saRow[DirectoryConfigCommon.INDEX_DOMAIN_OP_DATA]);
                    dt.addDomainTableRow (dtr);

                    // fix the system domain
                    if (saRow[DirectoryConfigCommon.INDEX_DOMAIN_TYPE].equals(LABEL_DOMAIN_TYPE_SYSTEM)) {
                        // a system domain rename requires the backend server to know it as well,
                        // here we let it know
                        BackendServerImpl.renameSystemDomain(sName); // update the system domain
                        _dscLog.trace(LOG_CLASS_NAME+LOG_HEADER+"Renamed system domain to " + sName);
                    }
                }
            cConfig.setDomainTable(dt);

            // PROVIDER TABLE
            if (_hProviderTable == null || _hProviderTable.size() < 1) _dscLog.trace(LOG_CLASS_NAME+LOG_HEADER+"No Directory Service Provider table to persist");
            ProviderTable pt = new ProviderTable();
            for (Enumeration ptLabels = _hProviderTable.keys(); ptLabels.hasMoreElements();)
                {
                    ProviderTableRow ptr = new ProviderTableRow();
                    final String sLabel = (String)ptLabels.nextElement();
                    ptr.setLabelText(sLabel);
                    String[] saRow = (String[])_hProviderTable.get(sLabel);
                    ptr.setTypeText (saRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_TYPE]);
                    ptr.setServerClassText (saRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_SERVER_CLASS]);
                    ptr.setProviderClassText (saRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_PROVIDER_CLASS]);
                    ptr.setEnabledText (saRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_ENABLED]);
                    ptr.setEditableText (saRow[DirectoryConfigCommon.INDEX_DIRSVC_PROVIDER_TABLE_EDITABLE]);
                    pt.addProviderTableRow (ptr);
                }
            cConfig.setProviderTable(pt);

            // PROVIDER COMBO TABLE
            ProviderComboTable pct = new ProviderComboTable();
            // we don't assume that the combo table remains a fixed size
            for (int i = 0; i < _oaProviderComboTable.length; i++)
                {
                    ProviderComboTableRow pctr = new ProviderComboTableRow();
                    String[] pctRow = (String[])_oaProviderComboTable[i];
                    pctr.setAuthProviderText(pctRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_AUTH]);
                    pctr.setDirProviderText(pctRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_DIR]);
                    pctr.setAuthLocatorNeededText(pctRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_AUTH_LOC]);
                    pctr.setDirLocatorNeededText(pctRow[DirectoryConfigCommon.INDEX_PROVIDER_COMBO_TABLE_DIR_LOC]);
                    pct.addProviderComboTableRow (pctr);
                }
            cConfig.setProviderComboTable(pct);

            // SPI FACTORY
            cConfig.setSpiFactoryText(_sSpiFactory);

            // version two stuff
            cConfig.setLogLevelText(_dslLogLevel.toString());

            dcCommon.setConfig(cConfig);

            // Written as UTF-8 with no byte order mark; doXMLLoad can still read files that do
            // start with one.
            osw = new OutputStreamWriter(new FileOutputStream(sXMLConfigFile),"UTF-8");
            dcCommon.marshal(osw);

        }
        catch (IOException ie)
            {
                // Same message for every write, whether it is an initial write or a later save;
                // I/O errors are code 1885, anything else 1888.
                _dscLog.warn("Failed to write initial Configuration file to "+sXMLConfigFile);
                throw new DirectoryException (1885, ie);
            }
        catch (Exception e)
            {
                _dscLog.warn("Failed to write initial Configuration file to "+sXMLConfigFile);
                throw new DirectoryException (1888, e);
            }
        finally
            {
                try {  if (osw != null) osw.close(); }
                catch (IOException ioe) {} // OK
            }
    }

    /**
     *       This routine takes the the hashtable of new object values for the directory server.
     *       Before committing these values in the configuration, we have to check domain operations
     *       and make corresponding directory changes.
     *
     *       The return value is false if the last directory operation performed failed,
     *       otherwise true.
     *
     *       It is assumed by the time a new HashTable is submitted here, the domain integrity has
     *       been verified.
     *
     *       The format of domain operations are:
     *       ADD:  the row is accepted as is
     *       EDIT: not valid on the system domain
     *       DELETE:  not valid on the system domain, special care needs to be taken
     *       RENAME:  changing a domain name
     * 1) DELETE domain:  check if a domain is being deleted that has owned
     *    users in it.
     *          a) If remove is requested and it has content owners, mark the domain inactive
     *             by adding a suffix
     *          b) if remove is requested and it is contentless, delete it
     *          c) if transfer is requested, transfer it
     *
     * 2) RENAME domain: the old entry is replaced by the new one
     *    a) a target name with the inactive suffix marks the domain inactive
     *    b) renaming to an existing domain is not allowed
     *
     **/

    private static synchronized boolean prepareDomainTable(Hashtable hDomainTable)
        throws DirectoryException
    {
        final String LOG_HEADER = "prepareDomainTable: ";
        _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "Preparing the domain table for setting");
        boolean bSuccess = true;
        // One DomainTableImpl serves every operation in the loop and is closed only after it. A
        // throw part way leaves earlier rows already changed in hDomainTable.
        DomainTableImpl dti = new DomainTableImpl();

        new DirectoryUtilsLDAP();

        for (Enumeration keys = hDomainTable.keys(); keys.hasMoreElements();)
            {
                String sDomain = (String)keys.nextElement();
                String[] saRow = (String[])hDomainTable.get(sDomain);
                // Each row carries its pending command in the OP column; every handled command
                // resets it to OP_NO_CHANGE so the next submission does not repeat it. An unknown
                // command is code 1861.
                String sOperation = saRow[INDEX_DOMAIN_OP];

                // case 1: early exit on no op
                if (OP_NO_CHANGE.equals(sOperation)) continue;

                // case 2: ADD
                if (OP_ADD.equals(sOperation))  // ADD
                    {
                        _dscLog.debug(LOG_CLASS_NAME+LOG_HEADER+"Adding domain: "+sDomain);
                        // a domain added with the inactive suffix is marked inactive
                        if (sDomain.endsWith(INACTIVE_DOMAIN_SUFFIX))
                            saRow[INDEX_DOMAIN_TYPE]=LABEL_DOMAIN_TYPE_INACTIVE;
                        // reset the command parameters for future calls to the server
                        saRow[INDEX_DOMAIN_OP] = OP_NO_CHANGE;
                        saRow[INDEX_DOMAIN_OP_DATA] = null;
                        hDomainTable.put(sDomain,saRow); // update
                    }
                // case three: EDIT
                else if (OP_EDIT.equals(sOperation))
                    {
                        // editing the system domain is an error
                        if (dti.isSystem(sDomain))
                            throw new DirectoryException (1861,"Illegal Edit Operation on domain: " + sDomain);
                        _dscLog.debug(LOG_CLASS_NAME+LOG_HEADER+"Editing domain: "+sDomain);
                        saRow[INDEX_DOMAIN_OP] = OP_NO_CHANGE;
                        saRow[INDEX_DOMAIN_OP_DATA] = null;
                        hDomainTable.put(sDomain,saRow);
                    }
                // case four: RENAME
                else if (OP_RENAME.equals(sOperation))
                    {
                        // For RENAME, the op data holds the old name and the key is the new name,
                        // e.g. key "Sales2" with op data "Sales".
                        String sOldDomain = saRow[INDEX_DOMAIN_OP_DATA];  // we use op data to wrap the previous domain name
                        if (sOldDomain == null || sOldDomain.equals(""))
                            throw new DirectoryException (1862,"Invalid domain table operation data");

                        // see if the old domain is the same as the new domain
                        if (sDomain.equals(sOldDomain))
                            throw new DirectoryException (1862,"Invalid domain table operation data: Domain name must be different");

                        // if we're renaming the system domain, the renaming can only be cosmetic:
                        // use the old row and get on with it.
                        if (dti.isSystem(sOldDomain))
                            saRow =(String[]) _hDomainTable.get (sOldDomain);

                        // see if a domain with the new target domain exists already.
                        // if it does, disallow the rename, the corrective action is to cancel the rename operation
                        if (_hDomainTable.containsKey(sDomain))
                            throw new DirectoryException (1863,"Domain already exists: "+sDomain);

                        // attempt renaming
                        _dscLog.debug(LOG_CLASS_NAME+LOG_HEADER+"Renaming domain from "+sOldDomain+" to "+sDomain);
                        // The directory is changed before the table; the row moves to the new key
                        // only when that succeeds.
                        bSuccess = dti.prepareDomainForRenaming (sOldDomain,sDomain);
                        // replace the entry in configuration hashtable

                        if (bSuccess)
                            {
                                // here, on a rename, we now treat it as a add, so it is possible to mark it inactive
                                if (sDomain.endsWith(INACTIVE_DOMAIN_SUFFIX)) saRow[INDEX_DOMAIN_TYPE]=LABEL_DOMAIN_TYPE_INACTIVE;
                                // reset the command parameters for future calls to the server
                                saRow[INDEX_DOMAIN_OP] = OP_NO_CHANGE;
                                saRow[INDEX_DOMAIN_OP_DATA] = null;
                                // Removes the old key and adds the new one, so a rename to an
                                // _DSI_ name also marks the domain Inactive, just as an add does.
                                hDomainTable.remove(sOldDomain);
                                hDomainTable.put(sDomain,saRow);
                            }

                    }
                // case five: DELETE
                else if (OP_DELETE.equals(sOperation))
                    {
                        // EXIT CONDITIONS:
                        // if the domain is the system domain, it cannot be deleted.  Throw an error.
                        if (dti.isSystem(sDomain)) throw new DirectoryException (1861,"Can not delete a system domain: "+sDomain);
                        // if the domain is inactive and has content owners, it can not be deleted.  Throw an error.
                        if (dti.isInactive(sDomain) && dti.hasContentOwners(sDomain))
                            throw new DirectoryException (1861,"Can not delete an inactive domain with users that own content: "+sDomain);
                        _dscLog.debug(LOG_CLASS_NAME+LOG_HEADER+"Deleting domain: "+sDomain);
                        // operation data selects the delete operation:
                        // remove (mark inactive if contentfull, else delete) or transfer to another domain

                        String sOpData = saRow[INDEX_DOMAIN_OP_DATA];
                        // Op data picks the delete mode: exactly "[REMOVE]", or anything else
                        // taken as a transfer.
                        if (sOpData == null || sOpData.equals("")) throw new DirectoryException (1862,"Invalid domain table operation data");
                        if (sOpData.equals(OP_DATA_REMOVE)) // marked inactive and remove
                            {
                                // A domain whose users own content is not removed. It is renamed
                                // with the _DSI_ suffix, e.g. "Sales" becomes "Sales_DSI_", and
                                // marked Inactive, so the users and their content stay.
                                if (dti.hasContentOwners(sDomain))
                                    {
                                        // move to a suffixed domain
                                        String sDeletedDomain = sDomain  + INACTIVE_DOMAIN_SUFFIX;
                                        bSuccess = dti.prepareDomainForDeletion (sDomain, sDeletedDomain,OP_DATA_REMOVE);
                                        if (bSuccess) {
                                            String[] saTemp = (String[])hDomainTable.get (sDomain);
                                            saTemp[INDEX_DOMAIN_TYPE]=LABEL_DOMAIN_TYPE_INACTIVE;
                                            saTemp[INDEX_DOMAIN_OP] = OP_NO_CHANGE;
                                            saTemp[INDEX_DOMAIN_OP_DATA] = null;
                                            hDomainTable.remove(sDomain);
                                            hDomainTable.put(sDeletedDomain,saTemp);
                                        }
                                        continue;
                                    }
                                // else delete directly
                                bSuccess = dti.prepareDomainForDeletion(sDomain,null,OP_DATA_REMOVE);
                                if (bSuccess) {
                                    hDomainTable.remove (sDomain);
                                }
                                continue;
                            }
                        // transfer ownership
                        else
                            {
                                String sNewDomain = null;
                                // The target is the text after the first ':', e.g.
                                // "[TRANSFER]:Marketing" gives "Marketing". Text before the ':' is
                                // not checked, and the target must be a key in the submitted
                                // table.
                                int sIndex = sOpData.indexOf(OP_DATA_TRANSFER_DELIMITER);
                                if (sIndex != -1) sNewDomain = sOpData.substring(sIndex+1);
                                if (sNewDomain == null || sNewDomain.equals("") || !hDomainTable.containsKey(sNewDomain))
                                    throw new DirectoryException (1862,"Invalid domain table operation data");
                                // these strings *must* be the same value for a valid transfer
                                String[] sOldRow = (String[])hDomainTable.get(sDomain);
                                String[] sNewRow = (String[])hDomainTable.get(sNewDomain);
                                // Users can move only between domains backed by the same
                                // authentication and directory providers; locators are not
                                // compared.
                                if (sOldRow[INDEX_DOMAIN_AUTH_LABEL].equals(sNewRow[INDEX_DOMAIN_AUTH_LABEL])!=true ||
                                    sOldRow[INDEX_DOMAIN_DIR_LABEL].equals(sNewRow[INDEX_DOMAIN_DIR_LABEL])!=true)
                                    throw new DirectoryException (1862,"Illegal transfer domain: domain must have the same providers");
                                // must be certain user namespace does not have conflicts
                                if (dti.userExists(sDomain,sNewDomain))
                                {
                                        throw new DirectoryException (1704,"Namespace conflict in target domain: "+sNewDomain);
                                }
                                // migrate
                                bSuccess = dti.prepareDomainForDeletion(sDomain,sNewDomain,OP_DATA_TRANSFER);
                                if (bSuccess) {
                                    hDomainTable.remove(sDomain);
                                }
                            }
                    }
                else
                    throw new DirectoryException (1861,"Invalid domain table operation");
            }
        dti.close();  // close the session
        // Reflects only the last directory operation; an earlier failure is hidden when a later
        // one succeeds, and is true when no operation ran.
        return bSuccess;
    }

    /**
     *  This method will restore a system domain if it is missing from the
     *  configuration after reloading it from disk.
     */
    private static synchronized Hashtable restoreSystemDomain() throws DirectoryException
    {
        // Reloads from disk first, which discards any in-memory tables that were not saved.
        doXMLLoad();  // reload the config from disk, unmarshall, get fresh copy, etc
        // but now check for a very worst case condition:
        // did the system domain go missing?  If so restore it before returning
        if (_hDomainTable == null || _hDomainTable.size() == 0)
            {
                _hDomainTable = new Hashtable();
                // this following code is basically taken from INIT, but with some constraints

                // try to figure out a system domain.  Use the domain of the admin user
                String sDomain = null;
                try {
                    // Takes the admin user's domain as the system domain; the backend is used
                    // directly because this needs admin rights.
                    BackendServerImpl bsiServer = BackendServerImpl.getInstance();
                    // we need admin privileges here, so we call directly on the backend server
                    BackendCredential bcDsAdminCredential = bsiServer.createCredential(DSUser.admin_handle);
                    BackendSession besBackendSession = bsiServer.createSession(bcDsAdminCredential);
                    DbResultItem dsUser = besBackendSession.getObject(DSUser.admin_handle,new DSSelectSet("domain"));
                    sDomain = (String)dsUser.getProperties().get("domain");
                }
                catch (DSException dse) {}  // ignore it
                catch (RemoteException re) {}
                // Backend errors are swallowed above, so any failure to read the admin's domain
                // ends here as code 1865.
                if (sDomain == null) throw new DirectoryException (1865,"Can not restore system domain in domain table");
                // Same row as the default system domain in initTheConfig, but keyed by the admin's
                // domain name rather than the default label.
                String[] saDomainTableRow = new String[DirectoryConfigCommon.DOMAIN_TABLE_COLUMNS];
                saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_TYPE] = DirectoryConfigCommon.LABEL_DOMAIN_TYPE_SYSTEM;
                saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_AUTH_LABEL] = DirectoryConfigCommon.LABEL_PROVIDER_DIRSVC_DS;
                saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_AUTH_LOCATOR] = null;
                saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_DIR_LABEL] = DirectoryConfigCommon.LABEL_PROVIDER_DIRSVC_DS;
                saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_DIR_LOCATOR] = null;
                saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_EDITABLE] = (new Boolean(false)).toString();
                saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_OP] = DirectoryConfigCommon.OP_NO_CHANGE;
                saDomainTableRow[DirectoryConfigCommon.INDEX_DOMAIN_OP_DATA] = null;
                _hDomainTable.put(sDomain, saDomainTableRow);
                // overwrite the system configuration on disk so the restored domain table continues to be used

                if (_cConfig == null) throw new DirectoryException (1881, "internal config object null");
                if (_sXMLConfigFile == null) throw new DirectoryException (1884, "config file pointed to null");
                // Writes the restored table to the file so later loads find the system domain;
                // this needs a file path, otherwise code 1884.
                writeConfig (_sXMLConfigFile);
            }
        return _hDomainTable;
    }
}
