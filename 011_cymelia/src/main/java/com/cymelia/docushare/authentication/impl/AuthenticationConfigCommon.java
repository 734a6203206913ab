package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * The Authentication common configuration elements allow for loading, saving
 * and accessing the config file (AuthConfigCommon.xml) located in the
 * Config directory. Only common information used by and between the
 * authentication client and server libraries are configured here.
 */
public class AuthenticationConfigCommon {

    /**
    * Version of the config file schema.
    */
    private int _config_schemata_version = 2;

    /**
    * An instance pointer made the pointer for the singleton pattern utilized
    * for accessing the services configuration.
    */
    private static AuthenticationConfigCommon _cConfig = null;

    /**
    * The location of the primary config file on disk for the service.
    */
    private static String _sXMLConfigFile = null;

    /**
    * The path of the common log file.
    */
    private static String _sLogFile = null;

    /**
    * The Logger.properties file to be persisted and loaded
    */
    private static String _sLogPropertiesFile = null;

    /**
    * The default log file name. 
    */
    private static String _sDefaultLogName = "AuthenticationServiceCommon.log";

    /**
    * The DocuShare install dir.
    */
    private static String _sInstallDir = null;

    /**
    * The temporary file directory.
    */
    private static String _sTempDir = null;

    /**
    * Common log stream
    */
    private static DSLogger _dscLog =
                                  DSLogger.getInstance("com.cymelia.docushare.authentication");
    /**
     * The prefix is empty, so every LOG_HEADER below is just the method tag followed by a colon
     * and a space.
     */
    private static final String LOG_CLASS_NAME = "";

    /**
    * the available authentication providers, keyed by label;
    * each row is a String[] indexed by the INDEX_AUTH_PROVIDER_TABLE_* constants
    */
    private static Hashtable _hProviderTable = new Hashtable();

    /**
    * The SpiFactory for the authentication client api.
    */
    private static String _sSpiFactory = null;

    /**
    * A list of those object to be notified when the configuration changes.
    */
    private static Vector _vConfigChangeListeners = new Vector();

    /**
    * The level to output the logging messages.
    */
    private static DSLevel _dslLogLevel = null;

    /**
     * Label strings for the provider table
     */
    public final static String LABEL_PROVIDER_AUTH_DS = "DocuShare";
    public final static String LABEL_PROVIDER_AUTH_LDAP = "LDAP";
    public final static String LABEL_PROVIDER_AUTH_WEB = "Web";
    public final static String LABEL_PROVIDER_TYPE_AUTH_INTERNAL = "Internal";
    public final static String LABEL_PROVIDER_TYPE_AUTH_EXTERNAL = "External";
    public final static String LABEL_PROVIDER_TYPE_AUTH_CLIENT = "Client";
    public final static int INDEX_AUTH_PROVIDER_TABLE_TYPE = 0;
    public final static int INDEX_AUTH_PROVIDER_TABLE_SERVER_CLASS = 1;
    public final static int INDEX_AUTH_PROVIDER_TABLE_PROVIDER_CLASS = 2;
    public final static int INDEX_AUTH_PROVIDER_TABLE_ENABLED = 3;
    public final static int INDEX_AUTH_PROVIDER_TABLE_EDITABLE = 4;
    /**
     * Column names are in the same order as the INDEX_AUTH_PROVIDER_TABLE_* constants, so index 3
     * is "Enabled"; changing either list means changing both.
     */
    public final static String [] KEY_PROVIDER_COLUMNS =
    {"Type", "ServerClass", "ProviderClass",
                          "Enabled", "Editable"};

    /**
     * Every provider row array has this length, five with the current columns.
     */
    private final static int PROVIDER_TABLE_COLUMNS =
                          KEY_PROVIDER_COLUMNS.length;

    /**
    * Allows for access to and reloading from the primary persistent config
    * file the static configuration object.
    * <p>
    * Note: This method calls the reload method!
    *
    * @param sXMLConfigFile The fully qualified path to the service configuration
    * file.
    */
    public static AuthenticationConfigCommon getConfig(String sXMLConfigFile)
              throws AuthenticationException {
        final String LOG_HEADER = LOG_CLASS_NAME + "getConfig(s): ";

        // A missing or unreadable file surfaces from reload as AuthenticationException 687, not as
        // a null return.
        _dscLog.debug(LOG_HEADER + "Returning the static configuration object after reload");
        // The reload runs even when the singleton already exists, so each call replaces the
        // provider table, SPI factory and log level from the file.
        reload(sXMLConfigFile);
        return _cConfig;
    }

    /**
    * Returns the static configuration object.
    */
    public static AuthenticationConfigCommon getConfig()
              throws AuthenticationException {
        final String LOG_HEADER = LOG_CLASS_NAME + "getConfig(): ";

        _dscLog.debug(LOG_HEADER + "Returning the static configuration object");

        // Only initConfig or reload create the singleton; calling this first always throws 681.
        if(_cConfig == null) {
            throw new AuthenticationException(681,
                "internal config object null");
       }
        return _cConfig;
    }

    /**
    * Initialize from code (i.e. default) the common Authentication configuration. The
    * singleton pattern is assumed, a call to this method resets the values held
    * in the singleton and initializes the static settings.
    * The config file is initialized and then written to the disk.
    */
    public static AuthenticationConfigCommon initConfig(String sXMLConfigFile)
              throws AuthenticationException {

        final String LOG_HEADER = LOG_CLASS_NAME + "initConfig(s): ";

        _dscLog.debug(LOG_HEADER + "Initializing the static configuration object from defaults "+
          "and persisting to "+sXMLConfigFile);

        // An existing instance is reused, so the temp and install directories found at its first
        // construction are kept.
        if (_cConfig == null)
        {
            _cConfig = new AuthenticationConfigCommon(sXMLConfigFile);
        }

        // initTheConfig puts the default rows into the existing table, so rows under other labels
        // (for example "Web" loaded earlier) stay in place.
        initTheConfig();
        // The defaults are written before _sXMLConfigFile is updated, so a failed write leaves the
        // previous file path in place.
        writeConfig(sXMLConfigFile);
        _sXMLConfigFile = sXMLConfigFile;
        return _cConfig;
    }

    /**
    * Initialize from code (i.e. default) the common Authentication configuration. The
    * singleton pattern is assumed, a call to this method resets the values held
    * in the singleton and initializes the static settings.
    * <p>
    * The config file pointer is set to null for the static object, as it is from code.
    */
    public static AuthenticationConfigCommon initConfig()
              throws AuthenticationException {

        final String LOG_HEADER = LOG_CLASS_NAME + "initConfig(): ";

        _dscLog.debug(LOG_HEADER + "Initializing the static configuration object from defaults");

        if (_cConfig == null)
        {
            _cConfig = new AuthenticationConfigCommon();
        }

        initTheConfig();
        // With no file set, save() and reload() throw 684 until a file-based initConfig or reload
        // sets one.
        _sXMLConfigFile = null;
        return _cConfig;
    }

    /**
    * Reloading from a configuration file allows for the changing and resetting
    * at runtime of configuration values.
    *
    * @param sXMLConfigFile Allows for reloading from the supplied
    * configuration file.
    */
    public static boolean reload(String sXMLConfigFile)
           throws AuthenticationException {

       final String LOG_HEADER = LOG_CLASS_NAME + "reload(s): ";

        _dscLog.debug(LOG_HEADER + "Reloading the static configuration object from "+sXMLConfigFile);

        // A new instance is made if none exists; the recorded file path is then set to the
        // argument, and doXMLLoad reads that path.
        if (_cConfig == null)
        {
            _cConfig = new AuthenticationConfigCommon(sXMLConfigFile);
        }
        _sXMLConfigFile = sXMLConfigFile;

        // doXMLLoad may also write the file back when the log level is missing.
        doXMLLoad();
        return true;
    }

    /**
    * Reloading from the last loaded configuration file allows for the changing and resetting at runtime
    * of configuration values.
    */
    public boolean reload()
           throws AuthenticationException {

       final String LOG_HEADER = LOG_CLASS_NAME + "reload: ";

        _dscLog.debug(LOG_HEADER + "Reloading the static configuration object");

        if (_cConfig == null)
        {
            throw new AuthenticationException(681,
                "internal config object null");
        }

        if (_sXMLConfigFile == null)
        {
            throw new AuthenticationException(684,
                "config file pointed to null");
        }

        // This goes through the static reload, which reads the recorded file path.
        reload(_sXMLConfigFile);

        return true;
    }

    /**
    * Save the config object to the file system.
    */
    public boolean save()
           throws AuthenticationException {

       final String LOG_HEADER = LOG_CLASS_NAME + "save: ";

        _dscLog.debug(LOG_HEADER + "Persisting the static configuration object ");

        if (_cConfig == null)
        {
            throw new AuthenticationException(681,
                "internal config object null");
        }

        if (_sXMLConfigFile == null)
        {
            throw new AuthenticationException(684,
                "config file pointed to null");
        }

       // Listeners are notified only after a successful write; if the write throws, they are not
       // called.
       writeConfig(_sXMLConfigFile);
       notifyListeners();

       return true;
    }

    /**
    * Allows for the updating of the current Configuration
    * with the settings found in the AuthConfigCommon.xml
    * of another config directory.
    * 
    * @param sPreviousConfigDir The previous config directory.
    */
    public boolean updateConfig(String sPreviousConfigDir)
           throws AuthenticationException {

       final String LOG_HEADER = LOG_CLASS_NAME + "updateConfig: ";

        String delimiter = "";
        // A separator is added only when the directory has none at its end, using backslash if the
        // path already has one and slash otherwise; "C:\cfg" gives "C:\cfg\AuthConfigCommon.xml".
        if (!sPreviousConfigDir.endsWith("/") && !sPreviousConfigDir.endsWith("\\")) {
            if (sPreviousConfigDir.indexOf("\\") != -1) {
                delimiter = "\\";
            } else {
                delimiter = "/";
            }
        }

        String sPreviousConfigFile =
            sPreviousConfigDir+delimiter+"AuthConfigCommon.xml";
        AuthenticationConfigInfo prev = null;
        try {
            prev = AuthenticationConfigInfo.load(sPreviousConfigFile);
        } catch (AuthenticationException e) {
            _dscLog.warn(LOG_HEADER+"Unable to load previous config file at "+sPreviousConfigFile+" Current config has not been updated.");
            // A missing or bad previous file is not an error: the current config is left as it is
            // and true is returned.
            return true;
        }
        // load keeps its data in static fields shared by all instances, so the previous values
        // are copied out before the second load replaces what prev read.
        String sPrevLogLevel = prev.getLogLevelText();
        String sPrevSpiFactory = prev.getSpiFactoryText();
        HashMap prevProviderTable = new HashMap(prev.getProviderTable());
        AuthenticationConfigInfo current =
            AuthenticationConfigInfo.load(_sXMLConfigFile);

        // carry over the log level and SPI factory of the previous config
        current.setLogLevelText(sPrevLogLevel);
        current.setSpiFactoryText(sPrevSpiFactory);

        //
        // Merge the provider tables, with the items from the
        // old file preferred.
        //
        // The rows are put straight into the shared map, with no setProviderTable call.
        HashMap currentProviderTable = current.getProviderTable();
        Iterator iter = prevProviderTable.keySet().iterator();

        while(iter.hasNext()) {
            Object key = iter.next();
            currentProviderTable.put(key, prevProviderTable.get(key));
        }

        // The merged holder data is saved, then read back into this class's own static fields.
        try {
            AuthenticationConfigInfo.save(_sXMLConfigFile);
        } catch (Exception e) {
            throw new AuthenticationException(688, e);
        }
        doXMLLoad();

        return true;
    }

    /**
    * Allow for registering interest for config changes.
    * 
    * @param cListener The ConfigChangeListener to notify.
    *
    * @see ConfigChangeListener
    * @see ConfigChangeEvent
    */
    public void addConfigChangeListener(ConfigChangeListener cListener)
    {
      // The list never holds the same listener twice; contains uses equals.
      if(!_vConfigChangeListeners.contains(cListener)) {
        _vConfigChangeListeners.addElement(cListener);
      }
    }

    /**
    * Allows for removing a previously added config change listener.
    * 
    * @param cListener The ConfigChangeListener to remove.
    */
    public static void removeConfigChangeListener(ConfigChangeListener cListener)
    {
      if (_vConfigChangeListeners.contains(cListener)) {
         _vConfigChangeListeners.removeElement(cListener);
      }
    }

    /**
    * Gets the currently configured common
    * authentication logfile.
    * @return the current log file name.
    */
    public static String getLogfile() {
        return _sLogFile; }

    /**
    * Gets the currently configured XML config file.
    * @return the current config file name.
    */
    public String getConfigFileLocation() {
        return _sXMLConfigFile; }

    /**
    * Gets the Temp directory
    * @return the temp directory
    */
    public static String getTempDir() {
        return _sTempDir; }

    /**
    * Get the SpiFactory currently configured
    * @return the string for the SPI factory
    */
    public String getSpiFactory () {
        return _sSpiFactory; }

    /**
    * Set the SpiFactory for this config
    * @param sSpiFactory Spi Factory
    */
    public void setSpiFactory (String sSpiFactory) {
        _sSpiFactory = sSpiFactory; }

    /**
    * Get the provider table currently configured
    * @return the table of String[] rows keyed by label,
    * or an empty table if none is set
    */
    public static Hashtable getProviderTable () {
        // The field can become null through setProviderTable(null); in that case a new empty table
        // is returned each time and the field is not changed.
        return _hProviderTable != null ? _hProviderTable : new Hashtable(); }

    /**
    * Set the provider table for this config
    * @param hProviderTable Provider table:
    * key = label, value = String[] row
    */
    public static void setProviderTable (Hashtable hProviderTable) {
        // The table is stored as given, not copied; a later caller change to it also changes the
        // config.
        _hProviderTable = hProviderTable; }

   /**
    * Accessor for the current Log Level
    *
    * @return Log Level.
    */
    public DSLevel getLogLevel() { return _dslLogLevel; }

    /**
    * Mutator to set the Log Level
    *
    * @param dslLogLevel Log Level to set.
    */
    public void setLogLevel(DSLevel dslLogLevel) {
        _dslLogLevel = dslLogLevel;
        // The logger level changes straight away, but the file is only updated by save().
        _dscLog.setLevel(_dslLogLevel);
    }

   /**
    * Accessor to obtain the current schemata version.
    *
    * @return version number of current schema.
    */
    public int getConfigSchemataVersion() { return _config_schemata_version; }

    //-------------------------------------------------------------------------
    // Private methods
    //-------------------------------------------------------------------------

    /**
    * Constructor / private to allow the singleton pattern
    * setting a configuration file.
    */
    private AuthenticationConfigCommon(String sXMLConfigFile) throws AuthenticationException {

        // The fields are static, so building an instance also sets the class-wide file path.
        _sXMLConfigFile = sXMLConfigFile;

        findTempDir();
        findInstallDir();
    }

    /**
    * Constructor / private for singleton pattern
    */
    private AuthenticationConfigCommon() throws AuthenticationException {

        _sXMLConfigFile = null;

        findTempDir();
        findInstallDir();
    }

    /**
    * Find the TempDir from the system
    */
    private void findTempDir() throws AuthenticationException {

        try {
            // A throwaway temp file is made only to learn the platform temp directory from its
            // parent.
            File veryTempFile = File.createTempFile("authsvc_", "xxx");
            veryTempFile.getPath();
            _sTempDir = veryTempFile.getParent();
            // The file is deleted right away; a failed delete is ignored.
            veryTempFile.delete();
        }
        catch(Exception e) {
            throw new AuthenticationException(31,
                "Exception: " + e.getClass().getName() + ", Details: " + e.getMessage(), e);
        }
    }

    /**
    * Find the InstallDir from the system
    */
    private void findInstallDir() throws AuthenticationException {
         // When the system property is unset, the current working directory "." is used.
         _sInstallDir = System.getProperty("com.cymelia.docushare.install", ".");
    }

    /**
    * Spit out current ID method and thread
    */
    private String id() {
        return "AuthenticationConfigCommon//"+Thread.currentThread().getName()+": "; }

    /**
    * Initialize the configuration from code (version 2).
    * Version 2 added the LogLevel.
    */
    private static void initVersion2()
    {
        _dslLogLevel = DSLevel.INFO;
    }

    /**
    * Initialize the configuration from code defaults.
    */
    private static void initTheConfig()
    throws AuthenticationException {

        final String LOG_HEADER = LOG_CLASS_NAME + "initTheConfig: ";

        try {
            // With install dir "." this gives "./log/AuthenticationServiceCommon.log" on a
            // slash-separated system.
            _sLogFile = _sInstallDir+File.separator+"log"+File.separator+_sDefaultLogName;
            _sLogPropertiesFile = _sInstallDir+File.separator+"config"+File.separator+"Logger.properties";
            _sSpiFactory = "com.cymelia.docushare.authentication.impl.AuthenticationFactorySpiImpl";
            
            String[] saProviderTableRow = new String[PROVIDER_TABLE_COLUMNS];
            saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_TYPE] = LABEL_PROVIDER_TYPE_AUTH_INTERNAL;
            saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_SERVER_CLASS] = "com.cymelia.docushare.authentication.impl.AuthenticationServerImpl";
            // A null provider class is written as an empty string and then left out of the XML.
            saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_PROVIDER_CLASS] = null;
            // on default conditions initially set the enabled ds authentication ONLY
            saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_ENABLED] = new Boolean(true).toString();
            // The DocuShare row is enabled and cannot be edited; the LDAP row below is disabled
            // and can be edited.
            saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_EDITABLE] = new Boolean(false).toString();
            _hProviderTable.put(LABEL_PROVIDER_AUTH_DS,saProviderTableRow);
            saProviderTableRow = new String[PROVIDER_TABLE_COLUMNS];
            saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_TYPE] = LABEL_PROVIDER_TYPE_AUTH_EXTERNAL;
            saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_SERVER_CLASS] = "com.cymelia.docushare.authentication.impl.AuthenticationServerLDAPImpl";
            saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_PROVIDER_CLASS] = null;
            saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_ENABLED] = new Boolean(false).toString();
            saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_EDITABLE] = new Boolean(true).toString();
            _hProviderTable.put(LABEL_PROVIDER_AUTH_LDAP,saProviderTableRow);

            initVersion2();
        } catch (Exception e) {
            // Any failure here is wrapped as 686.
            throw new AuthenticationException(686, e);
        }
    }

    /**
    * Load the config from the XML file.
    *
    */
    private static void doXMLLoad()
    throws AuthenticationException {

        final String LOG_HEADER = LOG_CLASS_NAME + "doXMLLoad: ";

        try {
            boolean bPersist = false;

            // Read in the current configuration values
            AuthenticationConfigInfo cConfig = AuthenticationConfigInfo.load(_sXMLConfigFile);

            // Provider Table
            Hashtable hProviderTable = new Hashtable();
            HashMap pt = cConfig.getProviderTable();
            
            Iterator it = pt.keySet().iterator();
            while(it.hasNext() ) {
                // Rows are keyed by their Label property. A row with no Label is stored under a
                // null key, and the Hashtable put below then throws, making the whole load fail as
                // 687.
                Properties ptr = (Properties)pt.get((String)it.next());                
                String[] saProviderTableRow = new String[PROVIDER_TABLE_COLUMNS];
                saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_TYPE] =
                    ptr.getProperty(AuthenticationConfigInfo.TYPE);
                saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_SERVER_CLASS] =
                    ptr.getProperty(AuthenticationConfigInfo.SERVERCLASS);
                // A missing provider class becomes "" here, while a missing type, server class,
                // enabled or editable value stays null.
                saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_PROVIDER_CLASS] =
                    (ptr.getProperty(AuthenticationConfigInfo.PROVIDERCLASS) == null ?
                                     "" : ptr.getProperty(AuthenticationConfigInfo.PROVIDERCLASS));
                saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_ENABLED] =
                    ptr.getProperty(AuthenticationConfigInfo.ENABLED);
                saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_EDITABLE] =
                    ptr.getProperty(AuthenticationConfigInfo.EDITABLE);
                hProviderTable.put(ptr.getProperty(AuthenticationConfigInfo.LABEL),
                                   saProviderTableRow);
            }

            // The new table replaces the old one completely, so labels not in the file are
            // dropped.
            _hProviderTable = hProviderTable;

            // Spi Factory
            _sSpiFactory = cConfig.getSpiFactoryText();

            // Use the LogLevel if present, otherwise initialize
            // the version 2 defaults and persist them.
            if(cConfig.getLogLevelText() != null) {
                // Read as a version 2 file; an older file without LogLevel gets INFO and is
                // written back once.
                _dslLogLevel = DSLevel.toDSLevel(cConfig.getLogLevelText());
            }
            else {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER+"version 2 data not present...initializing");
                }
                initVersion2();
                bPersist = true;
            }

            // The level is applied whether it came from the file or from the defaults.
            _dscLog.setLevel(_dslLogLevel);
            if (bPersist)
            {
                writeConfig(_sXMLConfigFile);
            }
        }
        catch (Exception e)
        {
            _dscLog.error(LOG_HEADER+"Exception: " + e.getMessage());
            e.printStackTrace();
            throw new AuthenticationException(687, e);
        }

    }

    /**
    * Notify the listeners in the vector that the config values have
    * been changed.
    * 
    * @see ConfigChangeEvent
    * @see ConfigChangeListener
    */
    private void notifyListeners()
    throws AuthenticationException
    {
        ConfigChangeEvent cceEvent = new ConfigChangeEvent(this, "common");
        Vector vListeners;

        synchronized (this)
        {
            // The list is copied so listeners can add or remove listeners while being notified.
            // The lock is on this instance, though the list itself is static.
            vListeners = (Vector)_vConfigChangeListeners.clone();
        }

        for (int i = 0; i < vListeners.size(); i++)
        {
            ConfigChangeListener client = (ConfigChangeListener)vListeners.elementAt(i);
            // An exception from one listener stops the rest from being notified.
            client.configChanged(cceEvent);
        }
    }

    /**
    * Write the configuration file to disk.
    */
    private static void writeConfig(String sXMLConfigFile)
    throws AuthenticationException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "writeConfig: ";

        try {
            // Load up our holder class with the current info
            AuthenticationConfigInfo acCommon =
                new AuthenticationConfigInfo();

            // Provider Table
            HashMap pt = new HashMap();
            Properties ptr;
            Enumeration ptLabels = _hProviderTable.keys();
            String label;
            while(ptLabels.hasMoreElements()) {
                ptr = new Properties();
                // The Hashtable cannot hold null keys, so the null check never fires for labels
                // taken from it.
                label = (String)ptLabels.nextElement();
                ptr.setProperty(AuthenticationConfigInfo.LABEL,
                                (label == null ? "" : label));
                String ptRow[] = (String[])_hProviderTable.get(label);
                ptr.setProperty(AuthenticationConfigInfo.TYPE,
                                (ptRow[INDEX_AUTH_PROVIDER_TABLE_TYPE] == null ?
                                "" : ptRow[INDEX_AUTH_PROVIDER_TABLE_TYPE]));
                ptr.setProperty(AuthenticationConfigInfo.SERVERCLASS,
                                (ptRow[INDEX_AUTH_PROVIDER_TABLE_SERVER_CLASS] == null ?
                                "" : ptRow[INDEX_AUTH_PROVIDER_TABLE_SERVER_CLASS]));
                ptr.setProperty(AuthenticationConfigInfo.PROVIDERCLASS,
                                (ptRow[INDEX_AUTH_PROVIDER_TABLE_PROVIDER_CLASS] == null ?
                                "" : ptRow[INDEX_AUTH_PROVIDER_TABLE_PROVIDER_CLASS]));
                ptr.setProperty(AuthenticationConfigInfo.ENABLED,
                                (ptRow[INDEX_AUTH_PROVIDER_TABLE_ENABLED] == null ?
                                "" : ptRow[INDEX_AUTH_PROVIDER_TABLE_ENABLED]));
                ptr.setProperty(AuthenticationConfigInfo.EDITABLE,
                                (ptRow[INDEX_AUTH_PROVIDER_TABLE_EDITABLE] == null ?
                                "" : ptRow[INDEX_AUTH_PROVIDER_TABLE_EDITABLE]));
                pt.put(label,ptr);
            }
            acCommon.setProviderTable(pt);

            // Spi Factory
            acCommon.setSpiFactoryText(_sSpiFactory);

            // LogLevel
            acCommon.setLogLevelText(_dslLogLevel.toString());

            // Write the file
            AuthenticationConfigInfo.save(sXMLConfigFile);
        }
        catch (Exception e)
        {
            // The same warning text is logged for every write, not only the first.
            _dscLog.warn("Failed to write initial Configuration file to "+sXMLConfigFile);
            throw new AuthenticationException(688, e);
        }
    }
}
