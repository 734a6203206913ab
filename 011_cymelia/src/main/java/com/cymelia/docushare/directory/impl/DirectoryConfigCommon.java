/*
 * Holds the directory service configuration in static tables (domains, provider classes and
 * auth/dir provider pairs), together with the SPI factory class name and the log level, and moves
 * them to and from an XML file through DirectoryConfigCommonInfo. A caller first creates the
 * single shared instance with initConfig (built-in defaults) or getConfig(path)/reload(path) (read
 * from file); after that, getConfig() returns it. Because the tables are static, every caller
 * reads and changes the same state. doXMLLoad turns the file's Properties maps into String[] rows
 * addressed by the INDEX_ constants, and writeConfig turns them back. setDomainTable first carries
 * out each row's pending add, edit, rename or delete against the backend through DomainTableImpl,
 * and save then persists the tables and notifies registered listeners.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.authentication.impl.ConfigChangeEvent;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.server.BackendCredential;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 *
 * DirectoryConfigCommon contains configuration state for any directory provider/server
 * proxies and SPI impls (e.g. tables of providers and domains, logger settings, etc).
 */
public class DirectoryConfigCommon   {


    // Common
    //
    public static final int PROVIDER_TABLE_COLUMNS = 5;

    /**
     * Last-sync value placed in default system-domain rows by initTheConfig and
     * restoreSystemDomain, and used as the fallback when a domain's lastSync cannot be read in
     * doXMLLoad.
     */
    public static final String DEFAULT_LAST_SYNC="20040101010101";
    // Keys

    public static final String LABEL_PROVIDER_DIRSVC_DS = "DocuShare";
    public static final String LABEL_PROVIDER_DIRSVC_LDAP = "LDAP";
    public static final String LABEL_PROVIDER_DIRSVC_NT = "WindowsNT";

    /**
     * Values for the Type column of provider rows: the built-in provider is Internal, the LDAP
     * provider External.
     */
    public static final String LABEL_PROVIDER_TYPE_DIRSVC_INTERNAL = "Internal";
    public static final String LABEL_PROVIDER_TYPE_DIRSVC_EXTERNAL = "External";

    /**
     * Column positions in a provider row. The five indexes 0 to 4 match PROVIDER_TABLE_COLUMNS,
     * and doXMLLoad and writeConfig both use them to map each cell to its XML key.
     */
    public static final int INDEX_DIRSVC_PROVIDER_TABLE_TYPE = 0;
    public static final int INDEX_DIRSVC_PROVIDER_TABLE_SERVER_CLASS = 1;
    public static final int INDEX_DIRSVC_PROVIDER_TABLE_PROVIDER_CLASS = 2;
    public static final int INDEX_DIRSVC_PROVIDER_TABLE_ENABLED = 3;
    public static final int INDEX_DIRSVC_PROVIDER_TABLE_EDITABLE = 4;
    /**
     * Column names in the same order as the INDEX_DIRSVC_PROVIDER_TABLE_ constants, so position n
     * names column n.
     */
    public static final String[] KEY_PROVIDER_COLUMNS = {"Type", "ServerClass", "ProviderClass", "Enabled", "Editable"};


    /**
     * The combo table is a fixed array of two rows, one per allowed auth/dir provider pairing.
     * doXMLLoad stores each row at its integer key, so a key other than 0 or 1 overruns the array
     * and the load fails with 1887.
     */
    public static final int PROVIDER_COMBO_TABLE_ROWS = 2;
    public static final int PROVIDER_COMBO_TABLE_COLUMNS = 4;
    /**
     * Columns of a combo row: the auth and dir provider labels, then two "true"/"false" strings
     * that say whether each provider needs a locator.
     */
    public static final int INDEX_PROVIDER_COMBO_TABLE_AUTH = 0;
    public static final int INDEX_PROVIDER_COMBO_TABLE_DIR = 1;
    public static final int INDEX_PROVIDER_COMBO_TABLE_AUTH_LOC = 2;
    public static final int INDEX_PROVIDER_COMBO_TABLE_DIR_LOC = 3;

    /**
     * Slot positions in the combo array: slot 0 pairs the internal provider with itself, slot 1
     * pairs LDAP with itself, as initTheConfig fills them.
     */
    public static final int INDEX_PROVIDER_COMBO_DS_DS = 0;
    public static final int INDEX_PROVIDER_COMBO_LDAP_LDAP = 1;

    /**
     * Column names aligned with the INDEX_PROVIDER_COMBO_TABLE_ constants.
     */
    public static final String[] LABEL_PROVIDER_COMBO_COLUMNS = {"AuthProvider", "DirProvider", "AuthLocatorNeeded", "DirLocatorNeeded"};


    /**
     * A domain row has twelve cells, indexes 0 to 11. writeConfig checks the row length before it
     * reads indexes 8 to 11, so a shorter row from a caller is written with empty strings in those
     * columns.
     */
    public static final int DOMAIN_TABLE_COLUMNS = 12;
    public static final int INDEX_DOMAIN_TYPE = 0;
    public static final int INDEX_DOMAIN_AUTH_LABEL = 1;
    public static final int INDEX_DOMAIN_AUTH_LOCATOR = 2;
    public static final int INDEX_DOMAIN_DIR_LABEL = 3;
    public static final int INDEX_DOMAIN_DIR_LOCATOR = 4;
    public static final int INDEX_DOMAIN_EDITABLE = 5;
    public static final int INDEX_DOMAIN_OP = 6;
    public static final int INDEX_DOMAIN_OP_DATA = 7;
    public static final int INDEX_ENABLE_SUBTREE_SEARCH = 8;
    // add enableListener option
    public static final int INDEX_ENABLE_LISTENER = 9;
    // add lastSync check
    public static final int INDEX_LAST_SYNC = 10;
    //add ldapServer for promoting ldap user to ds user
    public static final int INDEX_LDAP_SERVER = 11;
    /**
     * Column names aligned with the domain indexes. The last three reuse the
     * DirectoryConfigCommonInfo key constants, the same keys that doXMLLoad and writeConfig use in
     * the XML.
     */
    public static final String[] LABEL_DOMAIN_COLUMNS = {"Type", "AuthLabel", "AuthLocator", "DirLabel", "DirLocator", "Editable", "Operation", "OperationData", "EnableSubtreeSearch", DirectoryConfigCommonInfo.ENABLELISTENER, DirectoryConfigCommonInfo.LASTSYNC, DirectoryConfigCommonInfo.LDAPSERVER};

    /**
     * Values for the Type column of a domain row. writeConfig looks for the System row to sync its
     * name with the backend, and prepareDomainTable sets Inactive for names that end in
     * INACTIVE_DOMAIN_SUFFIX.
     */
    public static final String LABEL_DOMAIN_TYPE_SYSTEM = "System";
    public static final String LABEL_DOMAIN_TYPE_INACTIVE = "Inactive";
    public static final String LABEL_DOMAIN_TYPE_INTERNAL = "Internal";
    public static final String LABEL_DOMAIN_TYPE_EXTERNAL = "External";

    /**
     * LABEL_DEFAULT_DOMAIN_INTERNAL is the key under which initTheConfig stores the default System
     * domain row.
     */
    public static final String LABEL_DEFAULT_DOMAIN_INTERNAL = "DocuShare";
    public static final String LABEL_DEFAULT_DOMAIN_EXTERNAL = "DS2 External";

    /**
     * Codes stored in a domain row's Operation column. prepareDomainTable acts on each one and
     * resets it to OP_NO_CHANGE once handled. Any other value, null included, makes it throw 1861.
     */
    public static final String OP_NO_CHANGE = "0";
    public static final String OP_ADD = "1";
    public static final String OP_EDIT = "2";
    public static final String OP_RENAME = "3";
    public static final String OP_DELETE = "4";

    /**
     * Operation data for a delete: REMOVE, REMOVE_ALL, or a transfer string whose text after the
     * first ':' names the target domain. For example, "[TRANSFER]:Sales" moves users into Sales.
     */
    public static final String OP_DATA_REMOVE = "[REMOVE]";
    public static final String OP_DATA_REMOVE_ALL = "[REMOVEALL]";
    public static final String OP_DATA_TRANSFER = "[TRANSFER]";
    public static final String OP_DATA_TRANSFER_DELIMITER = ":";

    /**
     * prepareDomainTable marks a domain Inactive when it is added or renamed with a name that ends
     * in this suffix.
     */
    public static final String INACTIVE_DOMAIN_SUFFIX = "_DSI_";



    /**
     * Get persistent properties config
     *
     * @return DirectoryConfigCommon instance
     * @exception DirectoryException
    */
    public static DirectoryConfigCommon getConfig(String sXMLConfigFile)
        throws DirectoryException {

            String LOG_HEADER = "getConfig(s): "; 
            // Each call re-reads the file and replaces the static tables, so repeated calls cost a
            // disk read. The object returned is the same shared instance every time.
            reload(sXMLConfigFile);
            return _cConfig;
    }


    /**
     * Get persistent properties config
     *
     * @return DirectoryConfigCommon instance
     * @exception DirectoryException
     */
    public static DirectoryConfigCommon getConfig()
    throws DirectoryException {

            String LOG_HEADER = "getConfig(): "; 

        // This overload never creates the instance. It throws 1881 until initConfig or a
        // path-taking getConfig/reload has run once.
        if (_cConfig == null) {
            throw new DirectoryException(1881,
                                         "internal config object null");
        }
        return _cConfig;
    }



    /**
     * Init persistent properties config from defaults
     *
     * @return DirectoryConfigCommon instance
     * @exception DirectoryException
     */
    public static DirectoryConfigCommon initConfig(String sXMLConfigFile)
        throws DirectoryException {

            String LOG_HEADER = "initConfig(s): "; 
            _dscLog.debug(LOG_HEADER + "Initializing the static configuration object" 
                                    + " from defaults and persisting to " + sXMLConfigFile);

            // The constructor runs only for the first instance. It records the path and resolves
            // the temp and install directories, and initTheConfig needs the install directory to
            // build the log file paths.
            if (_cConfig == null) {
                _cConfig = new DirectoryConfigCommon(sXMLConfigFile);
            }
            // initTheConfig puts default rows into the existing static tables without clearing
            // them, so rows already loaded under other keys stay in place next to the defaults.
            initTheConfig();
            writeConfig(sXMLConfigFile);
            // The path is recorded so that later save(), reload() and updateConfig calls use this
            // file.
            _sXMLConfigFile = sXMLConfigFile;
            return _cConfig;
    }

    /**
     * Init persistent properties config from defaults but don't persist
     *
     * @return DirectoryConfigCommon instance
     * @exception DirectoryException
     */
    public static DirectoryConfigCommon initConfig() throws DirectoryException {

        String LOG_HEADER = "initConfig(): ";
        _dscLog.debug(
                LOG_HEADER +
                "Initializing the static configuration object from defaults");

        if (_cConfig == null) {
            // Configless mode: the instance is built without a file path.
            _cConfig = new DirectoryConfigCommon();
        }
        initTheConfig();
        // With no path recorded, save() and reload() throw 1884 until a path-taking call sets one.
        _sXMLConfigFile = null;
        return _cConfig;
    }

    /**
     * Reload the static configuration object
     *
     * @return boolean success
     * @exception DirectoryException
     */
    public static boolean reload(String sXMLConfigFile)
    throws DirectoryException {

            String LOG_HEADER = "reload(s): "; 
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Reloading the static configuration object" 
                                     + " from " + sXMLConfigFile);
        }

        // The constructor runs only for the first instance; the path is recorded on every call,
        // so doXMLLoad reads this argument.
        if (_cConfig == null) {
            _cConfig = new DirectoryConfigCommon(sXMLConfigFile);
        }
        _sXMLConfigFile = sXMLConfigFile;
        // doXMLLoad replaces the domain, provider and combo tables as a whole with the file's
        // content, and overwrites the SPI factory and log level.
        doXMLLoad();


        return true;
    }

    /**
     * Re-reads the file recorded by the last path-taking call. It fails with 1881 when no instance
     * exists and with 1884 in configless mode.
     */
    public boolean reload()
        throws DirectoryException
     {
            String LOG_HEADER = "reload(): "; 

        _dscLog.debug(LOG_HEADER + "Reloading the static configuration object");

        if (_cConfig == null) {
            throw new DirectoryException(1881,
                                         "internal config object null");
        }

        if (_sXMLConfigFile == null) {
            throw new DirectoryException(1884,
                                         "config file pointed to null");
        }
        reload(_sXMLConfigFile);
        return true;
    }

    /**
     * Store persistent config object
     *
     * @return boolean success
     * @exception DirectoryException
     */
    public boolean save()
    throws DirectoryException {

            String LOG_HEADER = "save: "; 

        // The file is written first. Listeners are notified only when writeConfig did not throw
        // 1888, so they never hear about a change that was not persisted.
        _dscLog.debug(LOG_HEADER + "Persisting the static configuration object ");


        if (_cConfig == null) {
            throw new DirectoryException(1881,
                                         "internal config object null");
        }

        if (_sXMLConfigFile == null) {
            throw new DirectoryException(1884,
                                         "config file pointed to null");
        }

        writeConfig(_sXMLConfigFile);

        // A runtime exception from a listener propagates out of save after the file has already
        // been written.
        notifyListeners(); 

        return true;
    }

    /**
     * Merges the config file from a previous install directory into the current file. The previous
     * values win for log level, SPI factory and every table key present in both files; keys found
     * only in the current file are kept.
     */
    public boolean updateConfig(String sPreviousConfigDir)
        throws DirectoryException
    {
            String LOG_HEADER = "updateConfig: "; 
        // A separator is added only when the directory lacks one. A backslash is used if the path
        // contains any backslash, otherwise a slash. For example, "C:\old\config" gives
        // "C:\old\config\DirectoryConfigCommon.xml" and "/opt/old" gives
        // "/opt/old/DirectoryConfigCommon.xml".
        String delimiter = "";
        if (!(sPreviousConfigDir.endsWith("/") || 
              sPreviousConfigDir.endsWith("\\"))) {
            if (sPreviousConfigDir.indexOf("\\") != -1)
                delimiter = "\\";
            else
                delimiter = "/";
        }
        String sPreviousConfigFile = sPreviousConfigDir 
            + delimiter + "DirectoryConfigCommon.xml";
        DirectoryConfigCommonInfo prev = null;
        try {
            prev = DirectoryConfigCommonInfo.load(sPreviousConfigFile);
        } catch (DirectoryException e) {
            try
            {
                _dscLog.warn(LOG_HEADER + "Unable to load previous config file at " 
                    + sPreviousConfigFile+ " Now, we try bak file again.");

                // Falls back to the .bak copy. If both loads fail, the method still returns true
                // and the current file is left untouched, which the caller cannot tell apart from
                // a merge.
                sPreviousConfigFile = sPreviousConfigFile + ".bak";
                prev = DirectoryConfigCommonInfo.load(sPreviousConfigFile);
            } 
            catch (DirectoryException e2)
            {
                _dscLog.warn(LOG_HEADER + "Unable to load previous config file at " 
                    + sPreviousConfigFile + " Current config has not been updated.");
            
                return true;
            }
        }
        // Every load refills the same static tables, so prev's values are copied before current
        // is loaded.
        String prevLogLevel = prev.getLogLevelText(), prevSpiFactory = prev.getSpiFactoryText();
        java.util.HashMap prevProviderTable = new java.util.HashMap(prev.getProviderTable());
        java.util.HashMap prevDomainTable = new java.util.HashMap(prev.getDomainTable());
        java.util.HashMap prevComboTable = new java.util.HashMap(prev.getProviderComboTable());
        //load current
        DirectoryConfigCommonInfo current = DirectoryConfigCommonInfo.load(_sXMLConfigFile);

        // The previous scalar settings replace the current ones, even when the previous value is
        // null.
        current.setLogLevelText(prevLogLevel);
        current.setSpiFactoryText(prevSpiFactory);
        //prev's provtable => current's provtable
        java.util.HashMap currentProviderTable = current.getProviderTable();
        // Each previous entry overwrites the current entry with the same key. Current keys absent
        // from the previous file are left as they are.
        java.util.Iterator iter = prevProviderTable.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            currentProviderTable.put(key, prevProviderTable.get(key));
        }
        //prev's domain => current's domain
        java.util.HashMap currentDomainTable = current.getDomainTable();
        iter = prevDomainTable.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            currentDomainTable.put(key, prevDomainTable.get(key));
        }
        //prev's combo => current's combo
        java.util.HashMap currentComboTable = current.getProviderComboTable();
        iter = prevComboTable.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            currentComboTable.put(key, prevComboTable.get(key));
        }
        // The merged object is saved, then loaded back so the static tables match the file.
        DirectoryConfigCommonInfo.save(_sXMLConfigFile);
        doXMLLoad();
        return true;
    }

    /**
     * Add <code>l</code> as a ConfigChangeListener.
     *
     * @param <code>l<code> - ConfigChangeListener that will be notified of
     *                        changes to this data store.
     */
    public void addConfigChangeListener(ConfigChangeListener l) {

        // Vector.contains uses equals, so registering the same listener twice keeps one entry. The
        // check and the add are two separate calls.
        if (!_vConfigChangeListeners.contains(l)) {
            _vConfigChangeListeners.addElement(l);
        }
        // Above 5000 listeners the method only logs, at debug level, the count, memory figures and
        // every listener. Nothing is removed.
        if (_vConfigChangeListeners.size() > 5000)   
        {
            _dscLog.debug("DocuShare may need to be re-start to free memory! DirectoryConfigCommon.addConfigChangeListener ADD total listenersDCC.size=" + _vConfigChangeListeners.size() +
                    " current new l="+l+ " totalMem=" + Runtime.getRuntime().totalMemory() + " freeMem="+Runtime.getRuntime().freeMemory());
            java.util.Iterator it = _vConfigChangeListeners.iterator();

            while (it.hasNext())
            {
                _dscLog.debug("DirectoryConfigCommon.addConfigChangeListener ADD listeners="+it.next());
            }
        }
    }

    /**
     * Remove <code>l<code> from this datastore as a ConfigChangeListener
     *
     * @param <code>l<code> - ConfigChangeListener to remove from
     *                        notification list.
     */
    public static void removeConfigChangeListener(ConfigChangeListener l) {

        // removeElement drops the first matching entry. Because addConfigChangeListener keeps out
        // duplicates, that is the only one.
        if (_vConfigChangeListeners.contains(l)) {
            _vConfigChangeListeners.removeElement(l);
        }
        // The same diagnostic threshold as in addConfigChangeListener; nothing else happens here.
        if (_vConfigChangeListeners.size() > 5000)   
        {
            _dscLog.debug("DocuShare may need to be re-start to free memory! DirectoryConfigCommon.removeConfigChangeListener REMOVE total listenersDCC.size=" + _vConfigChangeListeners.size() +
                    " current new l="+l+ " totalMem=" + Runtime.getRuntime().totalMemory() + " freeMem="+Runtime.getRuntime().freeMemory());

        }
    }

    /**
     * Get currently configured log file.
     */
    public static String getLogfile() {
        // Set only by initTheConfig. It stays null when the configuration came from a file alone,
        // because doXMLLoad does not set it.
        return _sLogFile;
    }

    /**
     * Get configured config location. May be null if configless.
     */
    public String getConfigFileLocation() {
        return _sXMLConfigFile;
    }

    /**
     * Get temp directory
     */
    public static String getTempDir() {
        // Set by the constructor to the parent directory of a probe temp file.
        return _sTempDir;
    }

    public String getSpiFactory() {
        // Holds the fully qualified factory class name read from the file or set by initTheConfig.
        // It may be null if the file has none.
        return _sSpiFactory;
    }

    public void setSpiFactory(String sSpiFactory) {
        _sSpiFactory = sSpiFactory;
    }

    public static Hashtable getDomainTable() throws DirectoryException {
        // A null or empty table triggers restoreSystemDomain, which reloads the file and, if the
        // table is still empty, rebuilds the System row from the backend. The live static table is
        // returned, not a copy, so a caller that changes it changes the shared state.
        return (_hDomainTable != null && _hDomainTable.size() != 0) ? _hDomainTable : restoreSystemDomain();
    }

    //do not use to set system domain...
    public static void setDomainTable(Hashtable hDomainTable) throws DirectoryException {
        // prepareDomainTable carries out each row's pending operation and edits the passed table
        // in place. The table becomes current only if that returns true, and backend steps already
        // done for earlier rows are not undone. Nothing is written to disk; save() does that.
        if (prepareDomainTable(hDomainTable))
            _hDomainTable = hDomainTable;
    }

    public static Hashtable getProviderTable() {
        // A null table yields a new empty Hashtable that is not stored, so changes to it are lost.
        return (_hProviderTable != null) ? _hProviderTable : new Hashtable();
    }

    public static void setProviderTable(Hashtable hProviderTable) {
        _hProviderTable = hProviderTable;
    }

    public static Object[] getProviderComboTable() {
        // When the array is null, an empty array is returned and not stored.
        return (_oaProviderComboTable != null) ? _oaProviderComboTable : new Object[0];
    }

    public static void setProviderComboTable(Object[] oaProviderComboTable) {
        _oaProviderComboTable = oaProviderComboTable;
    }



    public DSLevel getLogLevel() {

        return _dslLogLevel;
    }

    public void setLogLevel(DSLevel dslLogLevel) {
        // The new level takes effect on the logger at once and reaches the file on the next
        // writeConfig.
        _dslLogLevel = dslLogLevel;
        _dscLog.setLevel(_dslLogLevel);
    }

    /**
     * Get config schemata version
     */
    public int getConfigSchemataVersion() {
        // The instance field starts at 2 and no code here changes it.
        return _config_schemata_version;
    }

    /**
     * Instance field, separate from the static configuration state below.
     */
    private int _config_schemata_version = 2;


    // Statics
    //
    private static DirectoryConfigCommon _cConfig = null;

    /**
     * Path used by doXMLLoad, reload(), save(), updateConfig and restoreSystemDomain. It is null
     * in configless mode.
     */
    private static String _sXMLConfigFile = null;
    private static String _sLogFile = null;
    /**
     * Filled by initTheConfig from the install directory; nothing in this class reads it back.
     */
    private static String _sLogPropertiesFile = null;
    private static String _sDefaultLogName = "DirectoryServiceCommon.log";
    private static String _sInstallDir = null;
    private static String _sTempDir = null;
    private static DSLogger _dscLog = DSLogger.getInstance("com.cymelia.docushare.directory");
    private static final String LOG_CLASS_NAME = "";

    /**
     * The tables are static and start empty, so initTheConfig can put defaults into them before
     * any file is read. doXMLLoad replaces them with new objects.
     */
    private static Hashtable _hDomainTable = new Hashtable();
    private static Hashtable _hProviderTable = new Hashtable();
    /**
     * Two slots, matching PROVIDER_COMBO_TABLE_ROWS, filled by initTheConfig or by doXMLLoad.
     */
    private static Object[] _oaProviderComboTable = new Object[PROVIDER_COMBO_TABLE_ROWS];
    private static String _sSpiFactory = null;
    /**
     * Vector methods are synchronized, which lets add, remove and notifyListeners' clone run from
     * different threads.
     */
    private static Vector _vConfigChangeListeners = new Vector();

    /**
     * Stays null until initVersion2 or doXMLLoad sets it, and writeConfig calls toString on it, so
     * one of them must run before any write.
     */
    private static DSLevel _dslLogLevel = null;


    private DirectoryConfigCommon(String sXMLConfigFile)
    throws DirectoryException {

        // Both constructors fill the static temp and install directories, which initTheConfig
        // later uses.
        _sXMLConfigFile = sXMLConfigFile;
        findTempDir();
        findInstallDir();
    }

    private DirectoryConfigCommon()
    throws DirectoryException {

        _sXMLConfigFile = null;
        findTempDir();
        findInstallDir();
    }

    private void findTempDir()
    throws DirectoryException {

        try {
            // Creates an empty file in the JVM's default temp directory only to learn that
            // directory's path, then deletes the file. Any failure, such as a directory that
            // cannot be written, becomes DirectoryException 31 with the cause attached.
            File veryTempFile = File.createTempFile("dirsvc_", "xxx"); 
            veryTempFile.getPath(); 
            _sTempDir = veryTempFile.getParent(); 
            veryTempFile.delete(); 
        } catch (Exception e) { 
            throw new DirectoryException(31,
                                         "Exception: " + e.getClass().getName() 
                                         + ", Details: " + e.getMessage(), e); 
        } 
    }
    private void findInstallDir()
        throws DirectoryException {

        // Read from a JVM system property; "." falls back to the process working directory.
        _sInstallDir =  System.getProperty("com.cymelia.docushare.install", ".");
    }

    private String id() {
        // Builds a prefix such as "DirectoryConfigCommon//main: " from the calling thread's name.
        return "DirectoryConfigCommon//" 
            + Thread.currentThread().getName() + ": ";
    }

    /**
     * Initialize Version 2 data items
     */
    private static void initVersion2() {

        // The only version 2 setting is the log level, with INFO as its default. doXMLLoad also
        // calls this when a file has no logLevel.
        _dslLogLevel = DSLevel.INFO;

        return;
    }


    private static void initTheConfig()
        throws DirectoryException {

        String LOG_HEADER = "initTheConfig: ";

        try {

            _dscLog.debug(LOG_HEADER + "Initializing the Configuration object ");

            // Paths are built from the install directory. With install dir "/opt/ds" on a '/'
            // platform they are "/opt/ds/log/DirectoryServiceCommon.log" and
            // "/opt/ds/config/Logger.properties".
            _sLogFile = _sInstallDir + File.separator + "log" + File.separator
            + _sDefaultLogName;
            _sLogPropertiesFile = _sInstallDir + File.separator + "config"
            + File.separator + "Logger.properties";


            // Default SPI factory, written to the file as the factory text.
            _sSpiFactory = "com.cymelia.docushare.directory.impl.DirectoryFactorySpiImpl";

            //Set defaults only for System domain
            String[] saDomainTableRow = new String[DOMAIN_TABLE_COLUMNS];
            // Default System domain: the internal provider for both authentication and directory,
            // no locators, not editable and no pending operation.
            saDomainTableRow[INDEX_DOMAIN_TYPE] = LABEL_DOMAIN_TYPE_SYSTEM;
            saDomainTableRow[INDEX_DOMAIN_AUTH_LABEL] = LABEL_PROVIDER_DIRSVC_DS;
            saDomainTableRow[INDEX_DOMAIN_AUTH_LOCATOR] = null;
            saDomainTableRow[INDEX_DOMAIN_DIR_LABEL] = LABEL_PROVIDER_DIRSVC_DS;
            saDomainTableRow[INDEX_DOMAIN_DIR_LOCATOR] = null;
            saDomainTableRow[INDEX_DOMAIN_EDITABLE] = new Boolean(false).toString();
            saDomainTableRow[INDEX_DOMAIN_OP] = OP_NO_CHANGE;
            saDomainTableRow[INDEX_DOMAIN_OP_DATA] = null;
            saDomainTableRow[INDEX_ENABLE_SUBTREE_SEARCH] = "false";
            saDomainTableRow[INDEX_ENABLE_LISTENER] = "false";
            saDomainTableRow[INDEX_LAST_SYNC] = DEFAULT_LAST_SYNC;
            saDomainTableRow[INDEX_LDAP_SERVER] = "";
            _hDomainTable.put(LABEL_DEFAULT_DOMAIN_INTERNAL , saDomainTableRow);
            // row for internal DocuShare directory
            String[] saProviderTableRow = new String[PROVIDER_TABLE_COLUMNS];
            saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_TYPE] = LABEL_PROVIDER_TYPE_DIRSVC_INTERNAL;
            saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_SERVER_CLASS] = "com.cymelia.docushare.directory.impl.DirectoryServerImpl";
            saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_PROVIDER_CLASS] = "com.cymelia.docushare.directory.impl.DirectoryProviderImpl";
            saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_ENABLED] = new Boolean(true).toString();
            saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_EDITABLE] = new Boolean(false).toString();
            _hProviderTable.put(LABEL_PROVIDER_DIRSVC_DS, saProviderTableRow); 
            // row for LDAP directory
            saProviderTableRow = new String[PROVIDER_TABLE_COLUMNS];
            saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_TYPE] = LABEL_PROVIDER_TYPE_DIRSVC_EXTERNAL;
            saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_SERVER_CLASS] = "com.cymelia.docushare.directory.impl.DirectoryServerLDAPImpl";
            saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_PROVIDER_CLASS] = "com.cymelia.docushare.directory.impl.DirectoryServiceAdminLDAPImpl";
            saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_ENABLED] = new Boolean(false).toString();
            saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_EDITABLE] = new Boolean(true).toString();
            _hProviderTable.put(LABEL_PROVIDER_DIRSVC_LDAP, saProviderTableRow);

            // Combo slot 0 (internal/internal) needs no locators. Slot 1 (LDAP/LDAP) needs both an
            // auth and a dir locator.
            String[] saProviderComboTableRow = new String[PROVIDER_COMBO_TABLE_COLUMNS];
            saProviderComboTableRow[INDEX_PROVIDER_COMBO_TABLE_AUTH] = LABEL_PROVIDER_DIRSVC_DS;
            saProviderComboTableRow[INDEX_PROVIDER_COMBO_TABLE_DIR] = LABEL_PROVIDER_DIRSVC_DS;
            saProviderComboTableRow[INDEX_PROVIDER_COMBO_TABLE_AUTH_LOC] = new Boolean(false).toString();
            saProviderComboTableRow[INDEX_PROVIDER_COMBO_TABLE_DIR_LOC] = new Boolean(false).toString();
            _oaProviderComboTable[INDEX_PROVIDER_COMBO_DS_DS] = saProviderComboTableRow;
            saProviderComboTableRow = new String[PROVIDER_COMBO_TABLE_COLUMNS];
            saProviderComboTableRow[INDEX_PROVIDER_COMBO_TABLE_AUTH] = LABEL_PROVIDER_DIRSVC_LDAP;
            saProviderComboTableRow[INDEX_PROVIDER_COMBO_TABLE_DIR] = LABEL_PROVIDER_DIRSVC_LDAP;
            saProviderComboTableRow[INDEX_PROVIDER_COMBO_TABLE_AUTH_LOC] = new Boolean(true).toString();
            saProviderComboTableRow[INDEX_PROVIDER_COMBO_TABLE_DIR_LOC] = new Boolean(true).toString();
            _oaProviderComboTable[INDEX_PROVIDER_COMBO_LDAP_LDAP] = saProviderComboTableRow;

            // Sets the log level, so a config built here can be passed straight to writeConfig.
            initVersion2();

        } catch (Exception e) {
            // Any failure while building the defaults is wrapped as 1886.
            throw new DirectoryException(1886, e);
        }

        return;
    }



    /**
     * Load the XML config file
     */
    private static void doXMLLoad()
        throws DirectoryException {

        String LOG_HEADER = "doXMLLoad: ";

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Loading Configuration file: " + _sXMLConfigFile);
        }


        try {

            boolean bPersist = false;

            // Reads the recorded path. Whatever path the caller passed must already be in
            // _sXMLConfigFile.
            DirectoryConfigCommonInfo cConfig = DirectoryConfigCommonInfo.load(
                                                    _sXMLConfigFile);

            // An unmarshal failure that returns null becomes 1887. The DirectoryException catch
            // below logs it and rethrows it unchanged.
            if (cConfig == null) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "config failed to unmarshal");
                }
                throw new DirectoryException(1887,
                                             "config failed to unmarshal");
            } 

            // Read in Version 0 configuration properties
            //
            _sSpiFactory = cConfig.getSpiFactoryText();

            // Read in Version 2 configuration properties
            //

            // logLevel
            if (cConfig.getLogLevelText() != null) {
                // DSLevel.toDSLevel maps the stored text back to a level.
                _dslLogLevel = DSLevel.toDSLevel(cConfig.getLogLevelText());
            } else {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "version 2 data not present...initializing");
                }
                // A file without logLevel is taken as pre-version 2. The defaults are applied and
                // bPersist is set, so the file is rewritten at the end with the log level added.
                initVersion2();
                bPersist = true;
            }

            _dscLog.setLevel(_dslLogLevel);


            // domainTable
            String domainName;
            Properties dtr;
            String[] saDomainTableRow;

            // The domain table is built locally and assigned only after every row is read, so an
            // exception partway leaves the previous domain table in place.
            Hashtable hDomainTable = new Hashtable();
            java.util.HashMap dt = cConfig.getDomainTable();

            if (dt != null) {
                Iterator it = dt.keySet().iterator();

                while (it.hasNext()) {

                    // Keys are cast to String and values to Properties. Any other type throws
                    // ClassCastException, which the outer catch wraps as 1887.
                    domainName = (String)it.next();
                    dtr = (Properties)dt.get(domainName);

                    saDomainTableRow = new String[DOMAIN_TABLE_COLUMNS];
                saDomainTableRow[INDEX_DOMAIN_TYPE] = dtr.getProperty(DirectoryConfigCommonInfo.DOMAINTYPE);
                saDomainTableRow[INDEX_DOMAIN_AUTH_LABEL] = dtr.getProperty(DirectoryConfigCommonInfo.AUTHPROVIDER);
                // Null locators and operation data become ""; other absent keys stay null in the
                // row.
                saDomainTableRow[INDEX_DOMAIN_AUTH_LOCATOR] = (dtr.getProperty(DirectoryConfigCommonInfo.AUTHLOCATOR) == null) ? "" : dtr.getProperty(DirectoryConfigCommonInfo.AUTHLOCATOR);
                saDomainTableRow[INDEX_DOMAIN_DIR_LABEL] = dtr.getProperty(DirectoryConfigCommonInfo.DIRPROVIDER);
                saDomainTableRow[INDEX_DOMAIN_DIR_LOCATOR] = (dtr.getProperty(DirectoryConfigCommonInfo.DIRLOCATOR) == null) ? "" : dtr.getProperty(DirectoryConfigCommonInfo.DIRLOCATOR);
                saDomainTableRow[INDEX_DOMAIN_EDITABLE] = dtr.getProperty(DirectoryConfigCommonInfo.EDITABLE);
                saDomainTableRow[INDEX_DOMAIN_OP] = dtr.getProperty(DirectoryConfigCommonInfo.OPERATION);
                saDomainTableRow[INDEX_DOMAIN_OP_DATA] = (dtr.getProperty(DirectoryConfigCommonInfo.OPERATIONDATA) == null) ? "" : dtr.getProperty(DirectoryConfigCommonInfo.OPERATIONDATA);
                //add enablesubtree property
                try
                {
                     // Columns 8 to 11 come from keys added in later file formats, and each read
                     // has its own fallback value.
                     saDomainTableRow[INDEX_ENABLE_SUBTREE_SEARCH] = dtr.getProperty(DirectoryConfigCommonInfo.ENABLESUBTREESEARCH);
                } catch (Exception eTree)
                {
                    saDomainTableRow[INDEX_ENABLE_SUBTREE_SEARCH] = "false";
                }
                //add enableListener property
                try
                {
                    saDomainTableRow[INDEX_ENABLE_LISTENER] = dtr.getProperty(DirectoryConfigCommonInfo.ENABLELISTENER);
                } catch (Exception eTree)
                {
                    saDomainTableRow[INDEX_ENABLE_LISTENER] = "false";
                }
                //add lastSync property
                try
                {
                     saDomainTableRow[INDEX_LAST_SYNC] = dtr.getProperty(DirectoryConfigCommonInfo.LASTSYNC);
                } catch (Exception eTree)
                {
                    saDomainTableRow[INDEX_LAST_SYNC] = DEFAULT_LAST_SYNC;
                }
                //adds ldap server property for promoting ldap user to ds
                try
                {
                     saDomainTableRow[INDEX_LDAP_SERVER] = dtr.getProperty(DirectoryConfigCommonInfo.LDAPSERVER);
                } catch (Exception eTree)
                {
                    saDomainTableRow[INDEX_LDAP_SERVER] = "";
                }
                hDomainTable.put(domainName, saDomainTableRow);
                }
            } else {
                _dscLog.trace(LOG_HEADER + "No Domain Table to load");
            }
            // From here on the new domain table is live, even if reading the provider or combo
            // table later throws.
            _hDomainTable = hDomainTable;


            // providerTable
            String label;
            Properties ptr;
            String[] saProviderTableRow;

            Hashtable hProviderTable = new Hashtable();
            java.util.HashMap pt = cConfig.getProviderTable();

            if (pt != null) { 
                Iterator it = pt.keySet().iterator();

                while (it.hasNext()) {

                    label = (String)it.next();
                    ptr = (Properties)pt.get(label);

                    saProviderTableRow = new String[DOMAIN_TABLE_COLUMNS];
                // Each provider row is filled cell by cell from the provider Properties, using the
                // same keys that writeConfig uses.
                saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_TYPE] = ptr.getProperty(DirectoryConfigCommonInfo.TYPE);
                saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_SERVER_CLASS] = ptr.getProperty(DirectoryConfigCommonInfo.SERVERCLASS);
                saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_PROVIDER_CLASS] = ptr.getProperty(DirectoryConfigCommonInfo.PROVIDERCLASS);
                saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_ENABLED] = ptr.getProperty(DirectoryConfigCommonInfo.ENABLED);
                saProviderTableRow[INDEX_DIRSVC_PROVIDER_TABLE_EDITABLE] = ptr.getProperty(DirectoryConfigCommonInfo.EDITABLE);
                hProviderTable.put(label, saProviderTableRow);
                }
            } else {
                _dscLog.trace(LOG_HEADER + "No Directory Provider Table to load");
            }
            _hProviderTable = hProviderTable;


            // providerComboTable
            Object[] oaProviderComboTable = new Object[PROVIDER_COMBO_TABLE_ROWS];

            Properties pctr;
            Integer sequenceNo;
            String[] saProviderComboTableRow;

            HashMap pct = cConfig.getProviderComboTable();

            if (pct != null) {
                Iterator it = pct.keySet().iterator();
                while (it.hasNext()) {

                    sequenceNo = (Integer)it.next();
                    pctr = (Properties)pct.get(sequenceNo);

                    saProviderComboTableRow = new String[PROVIDER_COMBO_TABLE_COLUMNS];
                   saProviderComboTableRow[INDEX_PROVIDER_COMBO_TABLE_AUTH] = pctr.getProperty(DirectoryConfigCommonInfo.AUTHPROVIDER);
                   saProviderComboTableRow[INDEX_PROVIDER_COMBO_TABLE_DIR] = pctr.getProperty(DirectoryConfigCommonInfo.DIRPROVIDER);
                   saProviderComboTableRow[INDEX_PROVIDER_COMBO_TABLE_AUTH_LOC] = pctr.getProperty(DirectoryConfigCommonInfo.AUTHLOCATORNEEDED);
                   saProviderComboTableRow[INDEX_PROVIDER_COMBO_TABLE_DIR_LOC] = pctr.getProperty(DirectoryConfigCommonInfo.DIRLOCATORNEEDED);
                   oaProviderComboTable[sequenceNo.intValue()] = saProviderComboTableRow;
                }
            } else {
                _dscLog.trace(LOG_HEADER + "No Provider Combo Table to load");
            }
            _oaProviderComboTable = oaProviderComboTable;


            // Rewrites the file only when version 2 data had to be filled in, so a normal load
            // does not touch the disk.
            if (bPersist) {
                writeConfig(_sXMLConfigFile);
            }

            return;
        } catch (DirectoryException de) {
            _dscLog.error(LOG_HEADER + "Directory ConfigCommon Exception: " + de.getMessage());
            throw de;
        } catch (Exception e) {
            _dscLog.error(LOG_HEADER + "ConfigCommon Exception: " + e.getMessage());
            e.printStackTrace();
            throw new DirectoryException(1887, e);
        }
    }


    /**
     * notify changed listeners of changes
     */
    private void notifyListeners()
    throws DirectoryException {

        // The event names this instance as its source and "common" as the part of the
        // configuration that changed.
        ConfigChangeEvent cceEvent = new ConfigChangeEvent(this, "common");

        Vector vListeners;

        // Listeners are iterated from a clone, so registrations or removals made during a callback
        // do not change the current round.
        synchronized (this) {
        vListeners = (Vector)_vConfigChangeListeners.clone();
        }

        for (int i = 0; i < vListeners.size(); i++) {
            ConfigChangeListener client = (ConfigChangeListener)vListeners.elementAt(i);
            client.configChanged(cceEvent);
        }

        return;
    }


    /**
     * Write the XML config file
     */
    private static void writeConfig(String sXMLConfigFile)
        throws DirectoryException {

        String LOG_HEADER = "writeConfig: ";

        try {

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Writing Configuration file to " + sXMLConfigFile);
            }

            // A new DirectoryConfigCommonInfo is filled from the static tables, converting each
            // String[] row back into a Properties map keyed by the XML names.
            DirectoryConfigCommonInfo cConfig = new DirectoryConfigCommonInfo();

            // domainTable
            String sName = null;
            Properties dtr;
            String[] saRow;

            // An empty table is only logged at trace level. Writing continues and produces an
            // empty domain map.
            if ((_hDomainTable == null) || (_hDomainTable.size() < 1)) {
                _dscLog.trace(LOG_HEADER + "No Directory Service Provider table to persist");
            }

            HashMap dt = new HashMap();
            Enumeration dtNames = _hDomainTable.keys();
            while (dtNames.hasMoreElements()) {
                dtr = new Properties();
                sName = (String)dtNames.nextElement();

                // Every null cell is written as "", because Properties, as a Hashtable, rejects
                // null values.
                dtr.setProperty(DirectoryConfigCommonInfo.DOMAINNAME, sName == null ? "" : sName);

                saRow = (String[])_hDomainTable.get(sName);
                int saRowLen = saRow.length;

                dtr.setProperty(DirectoryConfigCommonInfo.DOMAINTYPE, saRow[INDEX_DOMAIN_TYPE] == null ? "" : saRow[INDEX_DOMAIN_TYPE]);
                dtr.setProperty(DirectoryConfigCommonInfo.AUTHPROVIDER, saRow[INDEX_DOMAIN_AUTH_LABEL] == null ? "" : saRow[INDEX_DOMAIN_AUTH_LABEL]);
                dtr.setProperty(DirectoryConfigCommonInfo.AUTHLOCATOR, saRow[INDEX_DOMAIN_AUTH_LOCATOR] == null ? "" : saRow[INDEX_DOMAIN_AUTH_LOCATOR]);
                dtr.setProperty(DirectoryConfigCommonInfo.DIRPROVIDER, saRow[INDEX_DOMAIN_DIR_LABEL] == null ? "" : saRow[INDEX_DOMAIN_DIR_LABEL]);
                dtr.setProperty(DirectoryConfigCommonInfo.DIRLOCATOR, saRow[INDEX_DOMAIN_DIR_LOCATOR] == null ? "" : saRow[INDEX_DOMAIN_DIR_LOCATOR]);
                dtr.setProperty(DirectoryConfigCommonInfo.EDITABLE, saRow[INDEX_DOMAIN_EDITABLE] == null ? "" : saRow[INDEX_DOMAIN_EDITABLE]);
                dtr.setProperty(DirectoryConfigCommonInfo.OPERATION, saRow[INDEX_DOMAIN_OP] == null ? "" : saRow[INDEX_DOMAIN_OP]);
                String opdata = saRow[INDEX_DOMAIN_OP_DATA] == null ? "" : saRow[INDEX_DOMAIN_OP_DATA];
                // always write null operation data as empty string
                dtr.setProperty(DirectoryConfigCommonInfo.OPERATIONDATA, opdata != null? opdata : "");

                // Columns 8 to 11 are read only when the row is long enough. For example, a row of
                // length 8 writes "" for all four.
                dtr.setProperty(DirectoryConfigCommonInfo.ENABLESUBTREESEARCH,
                 (saRowLen <= INDEX_ENABLE_SUBTREE_SEARCH) ? "" : (saRow[INDEX_ENABLE_SUBTREE_SEARCH] == null ? "" : saRow[INDEX_ENABLE_SUBTREE_SEARCH]));

                dtr.setProperty(DirectoryConfigCommonInfo.ENABLELISTENER,
                 (saRowLen <= INDEX_ENABLE_LISTENER) ? "" : (saRow[INDEX_ENABLE_LISTENER] == null ? "" : saRow[INDEX_ENABLE_LISTENER]));

                dtr.setProperty(DirectoryConfigCommonInfo.LASTSYNC,
                 (saRowLen <= INDEX_LAST_SYNC) ? "" : (saRow[INDEX_LAST_SYNC] == null ? "" : saRow[INDEX_LAST_SYNC]));

                dtr.setProperty(DirectoryConfigCommonInfo.LDAPSERVER,
                 (saRowLen <= INDEX_LDAP_SERVER) ? "" : (saRow[INDEX_LDAP_SERVER] == null ? "" : saRow[INDEX_LDAP_SERVER]));

                dt.put(sName, dtr); 
                // allow changing of system domain name
                try
                {
                     // for system domain
                    if (saRow[INDEX_DOMAIN_TYPE].equals(LABEL_DOMAIN_TYPE_SYSTEM))
                    {
                        String commConfigFile = DSUtil.getConfigLocation("DSCommon.properties");
                        FileInputStream is = new FileInputStream(new File(commConfigFile));
                        Properties valueMap = new Properties();
                        try {
                            valueMap.load(is);
                        } finally {
                            // The stream is closed in finally, so a failed properties load does
                            // not leave the file handle open.
                            is.close();
                        }
                        String currentSystemDomain = valueMap.getProperty("systemDomainName");
                        //current system domain name is already the same, no rename needed
                        if (currentSystemDomain != null && (currentSystemDomain==null || currentSystemDomain.equalsIgnoreCase(sName)))
                        {
                            _dscLog.info(LOG_HEADER + "Current system domain name is samed as backend server, don't rename System domain " + sName);
                        }
                        else
                        {
                            // make rename call
                            BackendServerImpl.renameSystemDomain(sName);
                            _dscLog.info(LOG_HEADER + "Renamed system domain to " + sName + " because it is different with system domain in dscommon.prop [" + currentSystemDomain + "]");
                        }

                    }
                     // end system domain
                } catch (Exception rde) {
                    _dscLog.info(LOG_HEADER + "Renamed system domain to " + sName  + " failed with exception:" + rde.getMessage());
                }
            }
            // The domain map is keyed by domain name, the same key doXMLLoad reads back.
            cConfig.setDomainTable(dt);


            // providerTable
            Properties ptr;
            String sLabel = null;

            if ((_hProviderTable == null) || (_hProviderTable.size() < 1)) {
                _dscLog.trace(LOG_HEADER + "No Directory Service Provider table to persist");
            }

            HashMap pt = new HashMap();
            Enumeration ptLabels = _hProviderTable.keys();
            while (ptLabels.hasMoreElements()) {

                ptr = new Properties();
                sLabel = (String)ptLabels.nextElement();
                // The label is both the map key and a stored property, so the row keeps its name
                // inside the XML.
                ptr.setProperty(DirectoryConfigCommonInfo.LABEL, sLabel);

                saRow = (String[])_hProviderTable.get(sLabel);
                ptr.setProperty(DirectoryConfigCommonInfo.TYPE, saRow[INDEX_DIRSVC_PROVIDER_TABLE_TYPE] == null ? "" : saRow[INDEX_DIRSVC_PROVIDER_TABLE_TYPE]);
                ptr.setProperty(DirectoryConfigCommonInfo.SERVERCLASS, saRow[INDEX_DIRSVC_PROVIDER_TABLE_SERVER_CLASS] == null ? "" : saRow[INDEX_DIRSVC_PROVIDER_TABLE_SERVER_CLASS]);
                ptr.setProperty(DirectoryConfigCommonInfo.PROVIDERCLASS, saRow[INDEX_DIRSVC_PROVIDER_TABLE_PROVIDER_CLASS] == null ? "" : saRow[INDEX_DIRSVC_PROVIDER_TABLE_PROVIDER_CLASS]);
                ptr.setProperty(DirectoryConfigCommonInfo.ENABLED, saRow[INDEX_DIRSVC_PROVIDER_TABLE_ENABLED] == null ? "" : saRow[INDEX_DIRSVC_PROVIDER_TABLE_ENABLED]);
                ptr.setProperty(DirectoryConfigCommonInfo.EDITABLE, saRow[INDEX_DIRSVC_PROVIDER_TABLE_EDITABLE] == null ? "" : saRow[INDEX_DIRSVC_PROVIDER_TABLE_EDITABLE]);
                pt.put(sLabel, ptr);

            }
            cConfig.setProviderTable(pt);


            // providerComboTable
            Properties pctr;
            String[] pctRow;

            HashMap pct = new HashMap();
            // Every slot must hold a row when this loop runs, since each one is cast and indexed.
            // Rows are keyed by Integer i, which doXMLLoad uses as the slot position.
            for (int i = 0; i < _oaProviderComboTable.length; i++) {
                pctr = new Properties();
                pctRow = (String[])_oaProviderComboTable[i];
                pctr.setProperty(DirectoryConfigCommonInfo.AUTHPROVIDER, pctRow[INDEX_PROVIDER_COMBO_TABLE_AUTH] == null ? "" : pctRow[INDEX_PROVIDER_COMBO_TABLE_AUTH]);
                pctr.setProperty(DirectoryConfigCommonInfo.DIRPROVIDER, pctRow[INDEX_PROVIDER_COMBO_TABLE_DIR] == null ? "" : pctRow[INDEX_PROVIDER_COMBO_TABLE_DIR]);
                pctr.setProperty(DirectoryConfigCommonInfo.AUTHLOCATORNEEDED, pctRow[INDEX_PROVIDER_COMBO_TABLE_AUTH_LOC] == null ? "" : pctRow[INDEX_PROVIDER_COMBO_TABLE_AUTH_LOC]);
                pctr.setProperty(DirectoryConfigCommonInfo.DIRLOCATORNEEDED, pctRow[INDEX_PROVIDER_COMBO_TABLE_DIR_LOC] == null ? "" : pctRow[INDEX_PROVIDER_COMBO_TABLE_DIR_LOC]);
                pct.put(new Integer(i), pctr); 

            }
            cConfig.setProviderComboTable(pct);


            // Write out Version 0 configuration properties
            //
            cConfig.setSpiFactoryText(_sSpiFactory);

            // Write out Version 2 configuration properties

            // logLevel
            cConfig.setLogLevelText(_dslLogLevel.toString());


            DirectoryConfigCommonInfo.save(_sXMLConfigFile);

        } catch (Exception e) {
            // Any failure above, whether converting the tables or saving, is logged as a warning
            // and wrapped as 1888.
            _dscLog.warn("Failed to write initial Configuration file to " + sXMLConfigFile + " exception:" + e.getMessage());
            throw new DirectoryException(1888, e);
        }

        return;
    }


     /**
     * prepare for setting domain table. not write back to xml here
     *
     * @param Hashtable hDomainTable
     * @return boolean
     * @exception DirectoryException
     */
    private static synchronized boolean prepareDomainTable(Hashtable hDomainTable)
        throws DirectoryException {

        // Rows are handled in the Hashtable's own key order. The passed table is changed in place:
        // rows are reset, renamed keys replace old keys and deleted keys are removed.
        String LOG_HEADER = "prepareDomainTable: ";
            _dscLog.debug(LOG_HEADER + "Preparing the domain table for setting");

        boolean bSuccess = true;

        // One DomainTableImpl serves all rows and is closed once after the loop.
        DomainTableImpl dti = new DomainTableImpl();

        Enumeration keys = hDomainTable.keys();
        while (keys.hasMoreElements()) {
            String sDomain = (String)keys.nextElement();
            String[] saRow = (String[])hDomainTable.get(sDomain);
            // A null operation matches no code and reaches the final else, which throws 1861.
            String sOperation = saRow[INDEX_DOMAIN_OP];
            if (OP_NO_CHANGE.equals(sOperation)) {
                continue;
            }
            if (OP_ADD.equals(sOperation)) {
                // An add makes no backend call here. It only clears the pending operation and sets
                // the type for inactive names.
                _dscLog.debug(LOG_HEADER + "Adding domain: " + sDomain);
                // domains with the inactive suffix are marked inactive
                if (sDomain.endsWith(INACTIVE_DOMAIN_SUFFIX))
                    saRow[INDEX_DOMAIN_TYPE] = LABEL_DOMAIN_TYPE_INACTIVE;

                saRow[INDEX_DOMAIN_OP] = OP_NO_CHANGE;
                saRow[INDEX_DOMAIN_OP_DATA] = null;
                hDomainTable.put(sDomain, saRow);
            } else if (OP_EDIT.equals(sOperation)) {
                // Edits to the System domain are refused with 1861. Other edits are accepted as
                // given and only have their operation reset.
                if (dti.isSystem(sDomain))
                    throw new DirectoryException(1861, "Illegal Edit Operation on domain: " + sDomain);
                _dscLog.debug(LOG_HEADER + "Editing domain: " + sDomain);
                saRow[INDEX_DOMAIN_OP] = OP_NO_CHANGE;
                saRow[INDEX_DOMAIN_OP_DATA] = null;
                hDomainTable.put(sDomain, saRow);
            } else if (OP_RENAME.equals(sOperation)) {
                // For a rename, the row's key is the new name and the operation data holds the old
                // name. For example, a row under "Sales2" with operation "3" and data "Sales"
                // renames Sales to Sales2.
                String sOldDomain = saRow[INDEX_DOMAIN_OP_DATA];
                if (sOldDomain == null || sOldDomain.equals(""))
                    throw new DirectoryException(1862, "Invalid domain table operation data");
                if (sDomain.equals(sOldDomain)) //case-sensitive
                    throw new DirectoryException(1862, "Invalid domain table operation data: Domain name must be different");
                // When the old name is the System domain, the caller's row is replaced by the
                // stored row, so only the name changes and edits to its other columns are dropped.
                if (dti.isSystem(sOldDomain))
                {
                    saRow = (String[])_hDomainTable.get(sOldDomain);
                }
                // Existence is checked against the current static table, not the caller's table. A
                // clash gives 1863.
                if (_hDomainTable.containsKey(sDomain))
                    throw new DirectoryException(1863, "Domain already exists: " + sDomain);
                _dscLog.debug(LOG_HEADER + "Renaming domain from " + sOldDomain + " to " + sDomain);
                // If the backend step fails, the row keeps its rename operation under the new key
                // and the method returns false, so setDomainTable does not install the table.
                bSuccess = dti.prepareDomainForRenaming(sOldDomain, sDomain);
                if (bSuccess) {
                    // domains with the inactive suffix are marked inactive
                    if (sDomain.endsWith(INACTIVE_DOMAIN_SUFFIX))
                        saRow[INDEX_DOMAIN_TYPE] = LABEL_DOMAIN_TYPE_INACTIVE;
                    saRow[INDEX_DOMAIN_OP] = OP_NO_CHANGE;
                    saRow[INDEX_DOMAIN_OP_DATA] = null;
                    hDomainTable.remove(sOldDomain);
                    hDomainTable.put(sDomain, saRow);
                }
            } else if (OP_DELETE.equals(sOperation)) {
                // The System domain cannot be deleted. An inactive domain cannot be deleted while
                // any of its users owns content.
                if (dti.isSystem(sDomain))
                    throw new DirectoryException(1861, "Can not delete a system domain: " + sDomain);
                    // active domains are OK to have object owners
                if (dti.isInactive(sDomain) && dti.hasContentOwners(sDomain))
                    throw new DirectoryException(1861, "Can not delete an inactive domain with users that own content: " + sDomain);
                _dscLog.debug(LOG_HEADER + "Deleting domain: " + sDomain);
                // Empty or missing operation data is rejected with 1862 before any backend call.
                String sOpData = saRow[INDEX_DOMAIN_OP_DATA];
                if (sOpData == null || sOpData.equals(""))
                    throw new DirectoryException(1862, "Invalid domain table operation data");             
                else if (sOpData.equals(OP_DATA_REMOVE)) {
                    // REMOVE also refuses an active domain whose users own content. REMOVE_ALL
                    // below skips that check.
                    if (dti.hasContentOwners(sDomain))
                        throw new DirectoryException(1862, "Illegal deleting domain: user in domain own objects");
                    bSuccess = dti.prepareDomainForDeletion(sDomain, null, OP_DATA_REMOVE);
                    if (bSuccess) {
                        // If the deleted domain was the default login domain, the default is moved
                        // to the System domain first, and then the row is dropped.
                        resetDefaultLoginDomain(sDomain);
                        hDomainTable.remove(sDomain);
                    }
                } else if (sOpData.equals(OP_DATA_REMOVE_ALL)) {
                    bSuccess = dti.prepareDomainForDeletion(sDomain, null, OP_DATA_REMOVE_ALL);
                    if (bSuccess) { 
                        resetDefaultLoginDomain(sDomain);
                        hDomainTable.remove(sDomain);
                    }
                } else {
                    String sNewDomain = null;
                    // Only the text after the first ':' is the target, and it must be a key in the
                    // caller's table. For example, "[TRANSFER]:Sales" targets Sales. Data with no
                    // ':' gives 1862.
                    int sIndex = sOpData.indexOf(OP_DATA_TRANSFER_DELIMITER);
                    if (sIndex != -1)
                        sNewDomain = sOpData.substring(sIndex + 1);
                    if (sNewDomain == null || sNewDomain.equals("") || !hDomainTable.containsKey(sNewDomain))
                        throw new DirectoryException(1862, "Invalid domain table operation data");

                    String[] sOldRow = (String[]) hDomainTable.get(sDomain);
                    String[] sNewRow = (String[]) hDomainTable.get(sNewDomain);
                    // Transfer requires both domains to use the same auth and dir provider labels,
                    // compared with case-sensitive equals.
                    if (!sOldRow[INDEX_DOMAIN_AUTH_LABEL].equals(sNewRow[INDEX_DOMAIN_AUTH_LABEL]) ||
                    !sOldRow[INDEX_DOMAIN_DIR_LABEL].equals(sNewRow[INDEX_DOMAIN_DIR_LABEL]))
                        throw new DirectoryException(1862, "Illegal transfer domain: domain must have the same providers");

                    // A user name in the source domain that already exists in the target gives
                    // 1704 before anything is transferred.
                    if (dti.userExists(sDomain, sNewDomain))
                        throw new DirectoryException(1704, "Namespace conflict in target domain: " + sNewDomain);
            
                    // A successful transfer only removes the row; this branch does not reset the
                    // default login domain.
                    bSuccess = dti.prepareDomainForDeletion(sDomain, sNewDomain, OP_DATA_TRANSFER);
                    if (bSuccess)
                    hDomainTable.remove(sDomain);
                }
            } else {
               // Reached for any code other than the five operation codes, null included.
               throw new DirectoryException(1861, "Invalid domain table operation");
            }
        }

        dti.close();

        // Holds the result of the last backend step that ran, or true if no row needed one.
        return bSuccess;
    }

    //Resets default login domain to system domain
    // to prevent docuShare from rejecting login attempts in case of deletion of
    // default login domain
    private static synchronized void resetDefaultLoginDomain(String deletedDomain) {
        // The comparison with the deleted name is case-sensitive. A DSException is logged and not
        // rethrown, so the deletion goes ahead even if the default could not be reset.
        final String LOG_HEADER = "resetDefaultLoginDomain:  ";

        try {
            BackendServerImpl bsiServer = BackendServerImpl.getInstance();
            DSServerImpl siServer = DSServerImpl.getDSServer(bsiServer);
            
            if (siServer.getDefaultLoginDomain().equals(deletedDomain)) {
                DSCommonPropsBean commonBean = siServer.getCommonConfig();
                commonBean.setDefaultLoginDomain(siServer.getSystemDomain());
                siServer.saveCommonConfig(commonBean);
            }

        } catch (DSException dse) {
            _dscLog.error(LOG_HEADER
                  + " met exception:" + dse.getMessage() 
                  + ". deleted domain is: " + deletedDomain); 
        } 
    }

    private static synchronized Hashtable restoreSystemDomain()
            throws DirectoryException 
    {
        // The file is reloaded first. A System row is rebuilt only if the table is still empty
        // after that.
        doXMLLoad();
        if ((_hDomainTable == null) || (_hDomainTable.size() == 0))
        {
            _hDomainTable = new Hashtable();
            //Set defaults only for System domain
            String sDomain = null;
            // The System domain name is read from the admin user's "domain" property through a
            // backend session. DSException and RemoteException are swallowed, which leaves sDomain
            // null and leads to 1865.
            try{    
                BackendServerImpl bsiServer = BackendServerImpl.getInstance();
                BackendCredential bcDsAdminCredential =
                    bsiServer.createCredential(bsiServer.admin_handle);
                BackendSession besBackendSession =
                    (bsiServer.createSession(bcDsAdminCredential, "DSServer-Long-Lived")).getBSession();
                DbResultItem dsUser = besBackendSession.getObject(
                          bsiServer.admin_handle,
                          new DSSelectSet("domain"));
                sDomain = (String)dsUser.getProperties().get("domain");
            } catch (DSException dse){}
            catch (RemoteException re) {}
            if (sDomain == null) 
                throw new  DirectoryException(1865, "Can not restore system domain in domain table");
            // Same defaults as in initTheConfig, except the key is the name the backend reports
            // instead of LABEL_DEFAULT_DOMAIN_INTERNAL.
            String[] saDomainTableRow = new String[DOMAIN_TABLE_COLUMNS];
            saDomainTableRow[INDEX_DOMAIN_TYPE] = LABEL_DOMAIN_TYPE_SYSTEM;
            saDomainTableRow[INDEX_DOMAIN_AUTH_LABEL] = LABEL_PROVIDER_DIRSVC_DS;
            saDomainTableRow[INDEX_DOMAIN_AUTH_LOCATOR] = null;
            saDomainTableRow[INDEX_DOMAIN_DIR_LABEL] = LABEL_PROVIDER_DIRSVC_DS;
            saDomainTableRow[INDEX_DOMAIN_DIR_LOCATOR] = null;
            saDomainTableRow[INDEX_DOMAIN_EDITABLE] = new Boolean(false).toString();
            saDomainTableRow[INDEX_DOMAIN_OP] = OP_NO_CHANGE;
            saDomainTableRow[INDEX_ENABLE_SUBTREE_SEARCH] = "false";
            saDomainTableRow[INDEX_ENABLE_LISTENER] = "false";
            saDomainTableRow[INDEX_LAST_SYNC] = DEFAULT_LAST_SYNC;
            saDomainTableRow[INDEX_LDAP_SERVER] = "";
            saDomainTableRow[INDEX_DOMAIN_OP_DATA] = null;
            _hDomainTable.put(sDomain , saDomainTableRow);
     
            // The instance and the path are checked only after the row has been put in, so on 1881
            // or 1884 the in-memory table already holds the rebuilt row.
            if (_cConfig == null) {
                throw new DirectoryException(1881,
                                         "internal config object null");
            }   

            if (_sXMLConfigFile == null) {
                throw new DirectoryException(1884,
                                         "config file pointed to null");
            }   
            // Persists the rebuilt System row. The same writeConfig pass also syncs the System
            // domain name with DSCommon.properties.
            writeConfig(_sXMLConfigFile);
        }   
        return _hDomainTable;
    } 

}
