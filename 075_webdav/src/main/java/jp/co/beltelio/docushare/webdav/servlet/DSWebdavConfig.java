package jp.co.beltelio.docushare.webdav.servlet;

import com.cymelia.docushare.authentication.impl.Crypto;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import jp.co.beltelio.docushare.webdav.DSWebdavException;

/**
 * DSWebdavConfig.java
 * 
 * This is a singleton class that provides the configuration mechanism
 * for the DocuShare WebDAV Servlet.
 */
public class DSWebdavConfig
{
    

    // Singleton
    private static DSWebdavConfig _cConfig = null;

    // Main configuration data
    private static Properties     _pConfigData = new Properties();
    
    private static String _schemaVersion = "43";

    private static Crypto crypto = null;

    // Logging
    private static DSLogger       _dscLog = (DSLogger)DSLogger.getInstance
                                                ("jp.co.beltelio.docushare.webdav");
    private static final String   LOG_CLASS_NAME = "";

    // Config Property names
    private static String         LOG_FILE = "logFile";
    private static String         LOG_PROPERTIES_FILE = "logPropertiesFile";
    private static String         PROPERTIES_CONFIG_FILE = "propertiesConfigFile";
    private static String         ENABLE_WEBDAV = "enableWebdav";
    private static String         ENABLE_CREDENTIALS_MAP = "enableCredentialsMap";
    private static String         DEFAULT_DOMAIN = "defaultDomain";
    private static String         TEMP_DIR = "tempDir";
    private static String         DEFAULT_LOG_NAME = "defaultLogName";
    private static String         HOME_DIR = "homeDir";
    private static String         LOG_LEVEL = "logLevel";
    private static String         ENABLE_WEBDAV_TITLES = "enableWebdavTitles";
    private static String         TITLES_INITIALIZED = "titlesInitialized";
    private static String         ENABLE_SANITIZED_TITLES = "enableSanitizedTitles";
    private static String         ENABLE_UNIQUE_FILENAMES = "enableUniqueFilenames";
    private static String         ENABLE_AUTO_EXTENSIONS = "enableAutoExtensions";
    private static String         SUBSTITUTION_CHAR = "substitutionChar";
    private static String         ALLOWED_CHARS = "allowedChars";
    private static String         DISALLOWED_CHARS = "disallowedChars";
    private static String         ENABLE_STRIP_HTML = "enableStripHtml";
    private static String         ENABLE_INSTANCE_PROPERTIES = 
                                        "enableInstanceProperties";
    private static String         IP_ENABLE_AUTO_CREATE = "ipEnableAutoCreate";
    private static String         IP_DEFAULT_TYPE = "ipDefaultType";
    private static String         ENCODING_TYPE = "encodingType";
    private static String         URL_WEBDAV_BASE = "urlWebdavBase";
    private static String         ENABLE_BULK_DATA = "enableBulkData";
    private static String         ENABLE_SCHEMA_VERSIONING = "enableSchemaVersioning";
    private static String         ENABLE_VALID_REQ_SCHEMA = 
                                        "enableValidateRequestSchema";
    private static String         SCHEMA_VERSION = "schemaVersion";

    // Listener List   
    private static Vector         _vConfigChangeListeners = new Vector();
    
    // v. 4.3 Properties
    private static String         ENABLE_RECORDS_MGMT = "enableRecordsManagement";
    private static String         ENABLE_AUTO_COLL_PRESET = "enableAutoCollectionPresets";

    
    /**
     * This method returns the newly re-loaded static instance
     * of this class.
     * 
     * @param sPropertiesConfigFile the location of the properties
     *                              configuration file
     * 
     * @return the ConfigData object
     */
    public static DSWebdavConfig getConfig(String sPropertiesConfigFile) throws DSWebdavException
    {
        final String LOG_HEADER = "getConfig(s): ";

        _dscLog.debug(LOG_HEADER + "Returning the static configuration " +
                      "object after reload");
        reload(sPropertiesConfigFile);
        return _cConfig;
    }
    
    
    /**
     * This method returns the static instance of this class.
     * 
     * Client must invoke getConfig(s) or initConfig(s) 
     *    before invoking this method.
     * 
     * @return the ConfigData object
     */
    public static DSWebdavConfig getConfig() throws DSWebdavException
    {
        final String LOG_HEADER = "getConfig(): ";

        _dscLog.debug(LOG_HEADER + "Returning the static configuration " +
                      "object");
        if (_cConfig == null) {
            throw new DSWebdavException(3121, 
                                        "internal config object null");
        }
        return _cConfig;
    }
    
    
    /** 
     * This method returns the initialized instance of this class.
     * 
     * The default configuration is persisted to the given
     *   properties configuration file.
     * 
     * It is recommended that this would only be invoked during
     *   an install, upgrade or testing.
     * 
     * @param sPropertiesConfigFile the location of the properties
     *                              configuration file
     * 
     * @return the ConfigData object
     */
    public static DSWebdavConfig initConfig(String sPropertiesConfigFile) throws DSWebdavException
    {
        final String LOG_HEADER = "initConfig(s): ";

        _dscLog.debug(LOG_HEADER + "Initializing the static " +
                      "configuration object from defaults and " +
                      "persisting to " + sPropertiesConfigFile);
        if (_cConfig == null) {
            _cConfig = new DSWebdavConfig(sPropertiesConfigFile);
        }
        initTheConfig();
        writeConfig(sPropertiesConfigFile);
        _pConfigData.setProperty(PROPERTIES_CONFIG_FILE, sPropertiesConfigFile);
        return _cConfig;
    }
    
    
    /** 
     * This method returns the initialized instance of this class.
     * 
     * It is recommended that this would only be invoked during
     *   an install, upgrade or testing.
     * 
     * @return the ConfigData object
     */
    public static DSWebdavConfig initConfig() throws DSWebdavException
    {
        final String LOG_HEADER = "initConfig(): ";

        _dscLog.debug(LOG_HEADER + "Initializing the static " +
                      "configuration object from defaults");
        if (_cConfig == null) {
            _cConfig = new DSWebdavConfig();
        }
        initTheConfig();
        if (_pConfigData.containsKey(PROPERTIES_CONFIG_FILE)) {
            _pConfigData.remove(PROPERTIES_CONFIG_FILE);
        }
        return _cConfig;
    }

    
    /**
     * This method reloads the static instance of this class.
     * 
     * @param sPropertiesConfigFile the location of the properties
     *                              configuration file 
     */
    public static boolean reload(String sPropertiesConfigFile) throws DSWebdavException
    {
        final String LOG_HEADER = "reload(s): ";

        _dscLog.debug(LOG_HEADER + "Reloading the static configuration " +
                      "object from " + sPropertiesConfigFile);
        if (_cConfig == null) {
            _cConfig = new DSWebdavConfig(sPropertiesConfigFile);
        }
        _pConfigData.setProperty(PROPERTIES_CONFIG_FILE, sPropertiesConfigFile);
        doPropertyLoad();
        return true;
    }

    
    /**
     * This method reloads the static instance of this 
     *   object from the currently loaded properties configuration
     *   file (if one has been loaded).
     * 
     * Client must have *previously* invoked getConfig(s) or initConfig(s) 
     *    before invoking this method.
     */
    public boolean reload() throws DSWebdavException
    {
        final String LOG_HEADER = "reload: ";

        _dscLog.debug(LOG_HEADER + "Reloading the static configuration " +
                      "object");

        String sPropertiesConfigFile = (String)_pConfigData.get(PROPERTIES_CONFIG_FILE);

        if (_cConfig == null) {
            throw new DSWebdavException(3121, 
                                        "internal config object null");
        }
        if (sPropertiesConfigFile == null) {
            throw new DSWebdavException(3124, 
                                        "config file pointed to null");
        }
        reload(sPropertiesConfigFile);
        return true;
    }


    /**
     * This method persists the static instance of this 
     *   object to the last pointed to properties configuration file
     *   (if one has been loaded).
     * 
     * Client must invoke getConfig(s) or initConfig(s) 
     *    before invoking this method.
     */
    public boolean save() throws DSWebdavException
    {
        final String LOG_HEADER = "save: ";

        _dscLog.debug(LOG_HEADER + "Persisting the static configuration " +
                      "object ");

        String sPropertiesConfigFile = (String)_pConfigData.get(PROPERTIES_CONFIG_FILE);

        if (_cConfig == null) {
            throw new DSWebdavException(3121, 
                                        "internal config object null");
        }
        if (sPropertiesConfigFile == null) {
            throw new DSWebdavException(3124, 
                                        "config file pointed to null");
        }

        writeConfig(sPropertiesConfigFile);
        
        return true;
    }

    
    /**
     * This method adds a ConfigChangeListener to this object
     * 
     * @param l the client ConfigChangeListener 
     */
    public void addConfigChangeListener(ConfigChangeListener l) 
    {
        if (!_vConfigChangeListeners.contains(l)) {
            _vConfigChangeListeners.addElement(l);
        }
    }


    /**
     * Method to update new properties file with old properties file
     * @param sPreviousConfigDir the location of previous WebDAV.properties
     * @return true unless an exception is thrown
     */
    public boolean updateConfig(String sPreviousConfigDir) throws DSWebdavException
    {
        final String LOG_HEADER = "updateConfig: ";
        String sPreviousConfigFile = "";
        String delimiter = "";
        
        // if doesn't end with a slash, there should be one between
        if ((!sPreviousConfigDir.endsWith("/")) &&
            (!sPreviousConfigDir.endsWith("\\")))
        {
            if (sPreviousConfigDir.indexOf("\\") != -1) {
                delimiter = "\\";
            } else {
                delimiter = "/";
            }
        }
        sPreviousConfigFile = sPreviousConfigDir + delimiter + "WebDAV.properties";

        Properties previousProps = new Properties();
        Enumeration previousKeys = null;
        String key = null;
        
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // load the previous config into the previousProps
            fis = new FileInputStream(new File(sPreviousConfigFile));
            if (fis != null) {
                previousProps.load(fis);
            } else {
                _dscLog.warn(LOG_HEADER + "No previous config file found at " + sPreviousConfigFile + 
                    " Current config has not been updated.");
            }

            // Replace the current configuration properties by the previous ones
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Updating " + _pConfigData.getProperty(PROPERTIES_CONFIG_FILE) + 
                    " with values from " + sPreviousConfigFile);
            }

            previousKeys = previousProps.keys();
            while (previousKeys.hasMoreElements()) {
                key = (String)previousKeys.nextElement();
                if (key.equals(PROPERTIES_CONFIG_FILE) || key.equals(HOME_DIR)) {
                    continue;
                }

                if (_pConfigData.containsKey(key)) {
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER + "Updating current value for " + 
                            key + " with previous value: " + previousProps.getProperty(key));
                    }
                } else {
                    _dscLog.warn(LOG_HEADER + "Current config does not contain a key that the previous config had: " 
                        + key + ". Adding previous key and value to current config.");
                }

                _pConfigData.put(key, previousProps.getProperty(key));

            } // while

            // write out the newly formed properties file
            writeConfig(_pConfigData.getProperty(PROPERTIES_CONFIG_FILE));
        } catch (FileNotFoundException fnfe) {
            _dscLog.warn(LOG_HEADER + "No previous config file found at " + sPreviousConfigFile + 
                " Current config has not been updated.");
        } catch (IOException ie) {
            _dscLog.error(LOG_HEADER + "Failed to update configuration file due to an IOException.");
            throw new DSWebdavException(3125, ie);
        } catch (Exception e) {
            _dscLog.error(LOG_HEADER + "Failed to update configuration file due to a general exception.");
            throw new DSWebdavException(3128, e);
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (Exception e) { }
            try {
                if (fos != null) fos.close();
            } catch (Exception e) { }
        }

        return true;
    }


    /**
     * This method removes a ConfigChangeListener from this object
     * 
     * @param l the client ConfigChangeListener 
     */
    public void removeConfigChangeListener(ConfigChangeListener l) 
    {
        if (_vConfigChangeListeners.contains(l)) {
            _vConfigChangeListeners.removeElement(l);
        }
    }


    /**
     * DSWebdav Config constructor.
     * 
     * @param sPropertiesConfigFile the location of the properties
     *                              configuration file
     */
    private DSWebdavConfig(String sPropertiesConfigFile) throws DSWebdavException
    {
        _pConfigData.setProperty(PROPERTIES_CONFIG_FILE, sPropertiesConfigFile);
        findTempDir();
        findInstallDir();
    }


    /**
     * DSWebdav Config constructor without a properties configuration file.
     */
    private DSWebdavConfig() throws DSWebdavException
    {
        if (_pConfigData.containsKey(PROPERTIES_CONFIG_FILE)) {
            _pConfigData.remove(PROPERTIES_CONFIG_FILE);
        }
        findTempDir();
        findInstallDir();
    }


    /**
     * This method determines the temp directory
     *   used by the application.
     */
    private void findTempDir() throws DSWebdavException
    {
        try {
            File veryTempFile = File.createTempFile("webdavsvc_",
                                                    "xxx");
            String sTempFile = veryTempFile.getPath();
            _pConfigData.setProperty(TEMP_DIR, veryTempFile.getParent());
            veryTempFile.delete();
        } catch (Exception e) {
            throw new DSWebdavException(31, 
                                        "Exception: " + 
                                            e.getClass().getName() + 
                                            ", " + "Details: " + 
                                            e.getMessage());
        }
    }


    /**
     * This method determines the install directory
     *   used by the application.
     */
    private void findInstallDir() throws DSWebdavException
    {
        String sHomeDir = 
            System.getProperty("com.cymelia.docushare.install", ".");
        if (sHomeDir != null) {
            _pConfigData.setProperty(HOME_DIR, sHomeDir);
        }
    }


    /**
     * This method gets the id string for logging and synch. rights
     * 
     * @return the id for this object
     */
    private String id() 
    {
        return ("DSWebdavConfig" 
                + ("//" + Thread.currentThread().getName()) 
                + ": ");
    }


    /**
     * This static method inits the static/singleton
     *   instance of this class to default values.
     */ 
    private static void initTheConfig() throws DSWebdavException
    {
        final String LOG_HEADER = "initTheConfig: ";

        try {
            if (_dscLog.isInfoEnabled()) {
                _dscLog.info(LOG_HEADER + "Initializing the WebDAV config " +
                             "properties" );
            }
            // Init base default properties                 
            String sHomeDir = (String)_pConfigData.getProperty(HOME_DIR);
            if (sHomeDir != null) {
                _pConfigData.setProperty(LOG_FILE, 
                                         sHomeDir + File.separator + 
                                         "logs" + File.separator + 
                                         "WebDAV.log");
                _pConfigData.setProperty(LOG_PROPERTIES_FILE, 
                                         sHomeDir + File.separator + 
                                         "config" + File.separator + 
                                         "Logger.properties");
                _pConfigData.setProperty(TEMP_DIR, 
                                         sHomeDir + File.separator + 
                                         "tmp");
            }
            _pConfigData.setProperty(DEFAULT_LOG_NAME, "WebDAV.log");
            _pConfigData.setProperty(DEFAULT_DOMAIN, "DocuShare");
            _pConfigData.setProperty(ENABLE_WEBDAV, new Boolean(true).toString());
            _pConfigData.setProperty(ENABLE_CREDENTIALS_MAP, new Boolean(true).toString());
            _pConfigData.setProperty(ENCODING_TYPE, "UTF-8");
            _pConfigData.setProperty(URL_WEBDAV_BASE, "/docushare/webdav/");
            _pConfigData.setProperty(LOG_LEVEL, DSLevel.INFO.toString());
            _pConfigData.setProperty(ENABLE_BULK_DATA, new Boolean(true).toString());
            
            // Init 3.1 new properties and new defaults
            initTheConfig_version31();

            // Init 4.0 new properties and new defaults
            initTheConfig_version40();
        } catch (Exception e) {
            throw new DSWebdavException(3126, e);
        }
    }


    /**
     * This static method inits the DS 3.1-specific properties
     */ 
    private static void initTheConfig_version31() throws DSWebdavException
    {
        final String LOG_HEADER = "initTheConfig_version31: ";

        if (_dscLog.isInfoEnabled()) {
            _dscLog.info(LOG_HEADER + "Initializing the DS 3.1 WebDAV config " +
                         "properties" );
        }
        _pConfigData.setProperty(ENABLE_WEBDAV_TITLES, new Boolean(false).toString());
        _pConfigData.setProperty(TITLES_INITIALIZED, new Boolean(false).toString());
        _pConfigData.setProperty(ENABLE_SANITIZED_TITLES, new Boolean(false).toString());
        _pConfigData.setProperty(ENABLE_UNIQUE_FILENAMES, new Boolean(false).toString());
        _pConfigData.setProperty(ENABLE_AUTO_EXTENSIONS, new Boolean(true).toString());
        _pConfigData.setProperty(ENABLE_STRIP_HTML, new Boolean(false).toString());
        _pConfigData.setProperty(SUBSTITUTION_CHAR, new Character('_').toString());
        _pConfigData.setProperty(DISALLOWED_CHARS, new String(
                                 new char[] {'<','>','&','#',
                                    '\\','/',':','*','?','|'}));
    }

    
    /**
     * This static method inits the DS 4.0-specific properties
     */ 
    private static void initTheConfig_version40() throws DSWebdavException
    {
        final String LOG_HEADER = "initTheConfig_version31: ";

        if (_dscLog.isInfoEnabled()) {
            _dscLog.info(LOG_HEADER + "Initializing the DS 4.0 WebDAV config " +
                         "properties" );
        }
        _pConfigData.setProperty(ENABLE_INSTANCE_PROPERTIES, new Boolean(true).toString());
        _pConfigData.setProperty(IP_ENABLE_AUTO_CREATE, new Boolean(true).toString());
        _pConfigData.setProperty(IP_DEFAULT_TYPE, new Integer(11).toString());
        _pConfigData.setProperty(ENABLE_SCHEMA_VERSIONING, new Boolean(true).toString());
    }


    /**
     * This static method inits the DS 4.3-specific properties
     */ 
    private static void initTheConfig_version43() throws DSWebdavException
    {
        final String LOG_HEADER = "initTheConfig_version31: ";

        if (_dscLog.isInfoEnabled()) {
            _dscLog.info(LOG_HEADER + "Initializing the DS 4.0 WebDAV config " +
                         "properties" );
        }
        _pConfigData.setProperty(ENABLE_RECORDS_MGMT, new Boolean(true).toString());
        _pConfigData.setProperty(ENABLE_AUTO_COLL_PRESET, new Boolean(true).toString());
    }


    /**
     * This method loads the main WebDAV Servlet 
     * configuration params from the properties file,
     * adding and persisting any properties missing from older files.
     */
    private static void doPropertyLoad() throws DSWebdavException
    {
        final String LOG_HEADER = "doPropertyLoad: ";
        
        String sPropertiesConfigFile = (String)_pConfigData.get(PROPERTIES_CONFIG_FILE);

        if (sPropertiesConfigFile == null) {
            _dscLog.error("Properties config file location not in config data");
            throw new DSWebdavException(3124, 
                                        "Properties config file location not in config data");
        }
        
        FileInputStream fis = null;
        FileOutputStream fos = null;
        
        try {
            fis = new FileInputStream(new File(sPropertiesConfigFile));
            _pConfigData.load(fis);

            String schemaVersion = null;  // better be null

            // if enableWebdavTitles isn't present, file predates 3.1
            if (_pConfigData.getProperty(ENABLE_WEBDAV_TITLES) == null) {
                fos = new FileOutputStream(new File(sPropertiesConfigFile));
                initTheConfig_version31();
                schemaVersion = "31";
            }

            // if enableInstanceProperties isn't present, file predates 4.0
            if (_pConfigData.getProperty(ENABLE_INSTANCE_PROPERTIES) == null) {
                if (fos == null)
                    fos = new FileOutputStream(new File(sPropertiesConfigFile));
                initTheConfig_version40();
                schemaVersion = "40";
            }

            // if enableRecordsManagement isn't present, file predates 4.3
            if (_pConfigData.getProperty(ENABLE_RECORDS_MGMT) == null) {
                if (fos == null)
                    fos = new FileOutputStream(new File(sPropertiesConfigFile));
                initTheConfig_version43();
                schemaVersion = "43";
            }

            if (schemaVersion != null) {
                _pConfigData.store(fos, "WebDav Properties: version " + schemaVersion + " - DO NOT EDIT");
            }
            _dscLog.setLevel(DSLevel.toDSLevel((String)_pConfigData.getProperty(LOG_LEVEL)));
        } catch (FileNotFoundException fnfe) {
            _dscLog.error("Failed to write configuration file to " + 
                          sPropertiesConfigFile);
            throw new DSWebdavException(3124, 
                                        fnfe);
        } catch (IOException ie) {
            _dscLog.error("Failed to write configuration file to " + 
                          sPropertiesConfigFile);
            throw new DSWebdavException(3125, 
                                        ie);
        } catch (Exception e) {
            _dscLog.error("Failed to write configuration file to " + 
                          sPropertiesConfigFile);
            throw new DSWebdavException(3128, 
                                        e);
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (Exception e) { }
            try {
                if (fos != null) fos.close();
            } catch (Exception e) { }
        }
    }

    
    /**
     * This method notifies listeners that data has been reloaded
     *   or changed.
     */
    private void notifyListeners() throws DSWebdavException 
    {
        ConfigChangeEvent cceEvent = 
            new ConfigChangeEvent(this, "webdav");
        ConfigChangeListener cclClient = null;
        Vector vListeners = null;
        synchronized (this) {
            vListeners = (Vector)_vConfigChangeListeners.clone();
        }
        for (int i = 0; i < vListeners.size(); i++) {
            cclClient = (ConfigChangeListener)vListeners.elementAt(i);
            cclClient.configChanged(cceEvent);
        }
    }

    
    /**
     * This method write out the persisted properties file
     *   given the specified properties configuration filename.
     * 
     * @param sPropertiesConfigFile the location of the properties file
     */
    private static void writeConfig(String sPropertiesConfigFile) throws DSWebdavException
    {
        final String LOG_HEADER = "writeConfig: ";
        
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(sPropertiesConfigFile));
            _pConfigData.store(fos, "WebDav Properties: version " + _schemaVersion + " - DO NOT EDIT");
        } catch (FileNotFoundException fnfe) {
            _dscLog.warn("Failed to write configuration file to " + 
                          sPropertiesConfigFile);
            throw new DSWebdavException(3124, 
                                        fnfe);
        } catch (IOException ie) {
            _dscLog.warn("Failed to write configuration file to " + 
                          sPropertiesConfigFile);
            throw new DSWebdavException(3125, 
                                        ie);
        } catch (Exception e) {
            _dscLog.warn("Failed to write configuration file to " + 
                          sPropertiesConfigFile);
            throw new DSWebdavException(3128, 
                                        e);
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (Exception e) { }
        }        
    }
    

    /**
     * Gets the logfile property from the config
     * 
     * @return the logfile location
     */
    public String getLogfile()
    {
        return (_pConfigData.getProperty(LOG_FILE));
    }


    /**
     * Gets the config file location
     * 
     * @return the config file location
     */
    public String getConfigFileLocation()
    {
        return (_pConfigData.getProperty(PROPERTIES_CONFIG_FILE));
    }


    /**
     * Gets the temp dir property from the config
     * 
     * @return the temp dir location
     */
    public String getTempDir()
    {
        return (_pConfigData.getProperty(TEMP_DIR));
    }


    /**
     * Gets the users' default domain property from the config
     * 
     * @return the users' default domain
     */
    public String getDefaultDomain()
    {
        return (_pConfigData.getProperty(DEFAULT_DOMAIN));
    }


    /**
     * Sets the users' default domain property in the config
     *
     * @param sDefaultDomain the default domain 
     */
    public void setDefaultDomain(String sDefaultDomain) 
    {
        _pConfigData.setProperty(DEFAULT_DOMAIN, sDefaultDomain);
    }


    /**
     * Gets the url webdav base property from the config
     * 
     * @return the url webdav base
     */
    public String getUrlWebdavBase()
    {
        return (_pConfigData.getProperty(URL_WEBDAV_BASE));
    }


    /**
     * Sets the url webdav base property in the config
     *
     * @param sUrlWebdavBase the url webdav base
     */
    public void setUrlWebdavBase(String sUrlWebdavBase) 
    {
        _pConfigData.setProperty(URL_WEBDAV_BASE, sUrlWebdavBase);
    }


    /**
     * Gets the encoding webdav property from the config
     * 
     * @return the encoding webdav
     */
    public String getEncodingWebdav()
    {
        return (_pConfigData.getProperty(ENCODING_TYPE));
    }


    /**
     * Sets the encoding webdav property in the config
     *
     * @param sEncodingWebdav the encoding webdav
     */
    public void setEncodingWebdav(String sEncodingWebdav)
    {
        _pConfigData.setProperty(ENCODING_TYPE, sEncodingWebdav);
    }

    
    /**
     * Gets the enable webdav property from the config
     * 
     * @return the enable webdav boolean
     */
    public boolean getEnableWebdav()
    {
        boolean bEnableWebdav = true;
        String lookup = _pConfigData.getProperty(ENABLE_WEBDAV);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bEnableWebdav);
    }


    /**
     * Sets the enable webdav property in the config
     *
     * @param bEnableWebdav the boolean enable webdav
     */
     public void setEnableWebdav(boolean bEnableWebdav)
     {
        _pConfigData.setProperty(ENABLE_WEBDAV, 
                                 new Boolean(bEnableWebdav).toString());
     }

    
    /**
     * Gets the enable credentials map property from the config
     * 
     * @return the enable credentials map boolean
     */
    public boolean getEnableCredentialsMap()
    {
        boolean bEnableCredentialsMap = true;
        String lookup = _pConfigData.getProperty(ENABLE_CREDENTIALS_MAP);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bEnableCredentialsMap);
    }


    /**
     * Sets the enable credentials map property in the config
     *
     * @param bEnableCredentialsMap the boolean enable credentials map
     */
     public void setEnableCredentialsMap(boolean bEnableCredentialsMap)
     {
        _pConfigData.setProperty(ENABLE_CREDENTIALS_MAP, 
                new Boolean(bEnableCredentialsMap).toString());
     }


    /**
     * Gets the log level property from the config
     * 
     * @return the log level
     */
    public DSLevel getLogLevel()
    {
        return (DSLevel.toDSLevel((String)_pConfigData.getProperty(LOG_LEVEL)));
    }


    /**
     * Sets the log level property in the config
     *
     * @param dslLevel the log level
     */
     public void setLogLevel(DSLevel dslLevel)
     {
        _pConfigData.setProperty(LOG_LEVEL, dslLevel.toString());
        _dscLog.setLevel(dslLevel);
     }

    
    /**
     * Gets the enable bulk data transfer property from the config
     * 
     * @return the enable bulk data transfer boolean
     */
    public boolean getEnableBulkData()
    {
        boolean bEnableBulkData = true;
        String lookup = _pConfigData.getProperty(ENABLE_BULK_DATA);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bEnableBulkData);
    }


    /**
     * Sets the enable bulk data transfer property in the config
     *
     * @param bEnableBulkData the boolean enable bulk data transfer
     */
    public void setEnableBulkData(boolean bEnableBulkData)
    {
        _pConfigData.setProperty(ENABLE_BULK_DATA, 
                new Boolean(bEnableBulkData).toString());
    }


    /**
     * Gets the enable webdav titles property from the config
     * 
     * @return the enable webdav titles boolean
     */
    public boolean getEnableWebdavTitles()
    {
        boolean bEnableWebdavTitles = true;
        String lookup = _pConfigData.getProperty(ENABLE_WEBDAV_TITLES);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bEnableWebdavTitles);
    }


    /**
     * Sets the enable webdav titles property in the config
     *
     * @param bEnableWebdavTitles the boolean enable webdav titles
     */
     public void setEnableWebdavTitles(boolean bEnableWebdavTitles)
     {
         if (_dscLog.isInfoEnabled()) {
            _dscLog.info("setEnableWebdavTitles - bEnableWebdavTitles : " + 
                new Boolean(bEnableWebdavTitles).toString());
         }
         
        _pConfigData.setProperty(ENABLE_WEBDAV_TITLES, 
                                 new Boolean(bEnableWebdavTitles).toString());

        // if webdav titles is turned on and webdav is enabled, invoke the thread
        //   to set the listeners.
        if (getEnableWebdavTitles() && getEnableWebdav()) {
            DSWebdavServlet.setWebdavListenersThread t = 
                new DSWebdavServlet.setWebdavListenersThread
                    (DSWebdavServlet._adminSession, DSWebdavServlet._servlet);
            t.start();
        }
     }


    /**
     * Gets the titles initialized property from the config
     * 
     * @return the titles initialized boolean
     */
    public boolean getTitlesInitialized()
    {
        boolean bTitlesInitialized = false;
        String lookup = _pConfigData.getProperty(TITLES_INITIALIZED);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bTitlesInitialized);
    }


    /**
     * Sets the titles initialized property in the config.
     * 
     * NOTE: This should be for read-only purposes only
     *    and should not be modified by user.
     *
     * @param bTitlesInitialized the boolean titles initialized
     */
     public void setTitlesInitialized(boolean bTitlesInitialized)
     {
         boolean bOldTitlesInitialized = getTitlesInitialized();
         
        _pConfigData.setProperty(TITLES_INITIALIZED, 
                                 new Boolean(bTitlesInitialized).toString());

        // if titles isn't initialized and webdav titles is turned on and 
        //   webdav is enabled, invoke the thread to set titles
        if ((!bTitlesInitialized) && getEnableWebdavTitles() && getEnableWebdav()) 
        {
            if (_dscLog.isInfoEnabled()) {
                _dscLog.info("Initializing webdav titles on all " +
                             "DocuShare objects");
            }
            DSWebdavServlet.setAllWebdavTitlesThread t = 
                new DSWebdavServlet.setAllWebdavTitlesThread
                    (DSWebdavServlet._adminSession);
            t.start();
        }
     }


    /**
     * Gets the enable sanitized titles property from the config
     * 
     * @return the enable sanitized titles boolean
     */
    public boolean getEnableSanitizedTitles()
    {
        boolean bEnableSanitizedTitles = false;
        String lookup = _pConfigData.getProperty(ENABLE_SANITIZED_TITLES);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bEnableSanitizedTitles);
    }


    /**
     * Sets the enable sanitized titles property in the config
     *
     * @param bEnableSanitizedTitles the boolean enable sanitized titles
     */
     public void setEnableSanitizedTitles(boolean bEnableSanitizedTitles)
     {
        _pConfigData.setProperty(ENABLE_SANITIZED_TITLES, 
                                 new Boolean(bEnableSanitizedTitles).toString());
     }


    /**
     * Gets the enable strip html property from the config
     * 
     * @return the enable strip html boolean
     */
    public boolean getEnableStripHtml()
    {
        boolean bEnableStripHtml = false;
        String lookup = _pConfigData.getProperty(ENABLE_STRIP_HTML);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bEnableStripHtml);
    }


    /**
     * Sets the enable strip html property in the config
     *
     * @param bEnableStripHtml the boolean enable strip html
     */
     public void setEnableStripHtml(boolean bEnableStripHtml)
     {
        _pConfigData.setProperty(ENABLE_STRIP_HTML, 
                                 new Boolean(bEnableStripHtml).toString());
     }


    /**
     * Gets the enable unique filenames property from the config
     * 
     * @return the enable unique filenames boolean
     */
    public boolean getEnableUniqueFilenames()
    {
        boolean bEnableUniqueFilenames = false;
        String lookup = _pConfigData.getProperty(ENABLE_UNIQUE_FILENAMES);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bEnableUniqueFilenames);
    }


    /**
     * Sets the enable unique filenames property in the config
     *
     * @param bEnableUniqueFilenames the boolean enable unique filenames
     */
     public void setEnableUniqueFilenames(boolean bEnableUniqueFilenames)
     {
        _pConfigData.setProperty(ENABLE_UNIQUE_FILENAMES, 
                                 new Boolean(bEnableUniqueFilenames).toString());
     }


    /**
     * Gets the enable auto extensions property from the config
     * 
     * @return the enable auto extensions boolean
     */
    public boolean getEnableAutoExtensions()
    {
        boolean bEnableAutoExtensions = true;
        String lookup = _pConfigData.getProperty(ENABLE_AUTO_EXTENSIONS);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bEnableAutoExtensions);
    }


    /**
     * Sets the enable auto extensions property in the config
     *
     * @param bEnableAutoExtensions the boolean enable auto extensions
     */
     public void setEnableAutoExtensions(boolean bEnableAutoExtensions)
     {
        _pConfigData.setProperty(ENABLE_AUTO_EXTENSIONS, 
                                 new Boolean(bEnableAutoExtensions).toString());
     }


    /**
     * Gets the substitution char property from the config
     * 
     * @return the substitution char
     */
    public char getSubstitutionChar()
    {
        char cReturn = '_';
        String lookup = (String)_pConfigData.getProperty(SUBSTITUTION_CHAR);
        return ((lookup != null) ? lookup.charAt(0) : cReturn);
    }


    /**
     * Sets the substitution char property in the config
     *
     * @param cSubstitutionChar the substitution char
     */
     public void setSubstitutionChar(char cSubstitutionChar)
     {
        _pConfigData.setProperty(SUBSTITUTION_CHAR, 
                                 new Character(cSubstitutionChar).toString());
     }


    /**
     * Gets the allowed chars property from the config
     * 
     * @return the allowed chars char[]
     */
    public char[] getAllowedChars()
    {
        char[] caReturn = null;
        String lookup = (String)_pConfigData.getProperty(ALLOWED_CHARS);
        return ((lookup != null) ? lookup.toCharArray() : caReturn);
    }


    /**
     * Sets the allowed chars property in the config
     *
     * @param caAllowedChars the allowed chars char[]
     */
    public void setAllowedChars(char[] caAllowedChars)
    {
        _pConfigData.setProperty(ALLOWED_CHARS, 
                                 new String(caAllowedChars));
    }


    /**
     * Gets the disallowed chars property from the config
     * 
     * @return the disallowed chars char[]
     */
    public char[] getDisallowedChars()
    {
        char[] caReturn = null;
        String lookup = (String)_pConfigData.getProperty(DISALLOWED_CHARS);
        return ((lookup != null) ? lookup.toCharArray() : caReturn);
    }


    /**
     * Sets the disallowed chars property in the config
     *
     * @param caDisallowedChars the disallowed chars char[]
     */
    public void setDisallowedChars(char[] caDisallowedChars)
    {
        _pConfigData.setProperty(DISALLOWED_CHARS, 
                                 new String(caDisallowedChars));
    }


    /**
     * Gets the enable instance properties property from the config
     * 
     * @return the enable instance properties boolean
     */
    public boolean getEnableInstanceProperties()
    {
        boolean bEnableInstancePropertes = true;
        String lookup = _pConfigData.getProperty(ENABLE_INSTANCE_PROPERTIES);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bEnableInstancePropertes);
    }


    /**
     * Sets the enable instance properties property in the config
     *
     * @param bEnableInstanceProperties the boolean enable instance properties
     */
     public void setEnableInstanceProperties(boolean bEnableInstanceProperties)
     {
        _pConfigData.setProperty(ENABLE_INSTANCE_PROPERTIES, 
                                 new Boolean(bEnableInstanceProperties).toString());
     }


    /**
     * Gets the instance property enable autocreate property from the config
     * 
     * @return the enable autocreate boolean
     */
    public boolean getEnableAutoCreateIP()
    {
        boolean bEnableAutoCreate = true;
        String lookup = _pConfigData.getProperty(IP_ENABLE_AUTO_CREATE);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bEnableAutoCreate);
    }


    /**
     * Sets the instance property enable autocreate property in the config
     *
     * @param bEnableAutoCreate the boolean enable autocreate
     */
     public void setEnableAutoCreateIP(boolean bEnableAutoCreate)
     {
        _pConfigData.setProperty(IP_ENABLE_AUTO_CREATE, 
                                 new Boolean(bEnableAutoCreate).toString());
     }


    /**
     * Gets the instance property default autocreate type property from the config
     * 
     * @return the default autocreate type int
     */
    public int getDefaultTypeIP()
    {
        int iDefaultType = 11;
        String lookup = _pConfigData.getProperty(IP_DEFAULT_TYPE);
        return ((lookup != null) ? new Integer(lookup).intValue() : iDefaultType);
    }


    /**
     * Sets the instance property default autocreate type property in the config
     *
     * @param iDefaultType the default autocreate type int
     */
     public void setDefaultTypeIP(int iDefaultType)
     {
        _pConfigData.setProperty(IP_DEFAULT_TYPE, 
                                 new Integer(iDefaultType).toString());
     }


    /**
     * Gets the enable schema versioning property from the config
     * 
     * @return the enable schema versioning boolean
     */
    public boolean getEnableSchemaVersioning()
    {
        boolean bEnableSchemaVersioning = true;
        String lookup = _pConfigData.getProperty(ENABLE_SCHEMA_VERSIONING);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bEnableSchemaVersioning);
    }


    /**
     * Sets the enable schema versioning property in the config
     *
     * @param bEnableSchemaVersioning the boolean enable schema versioning
     */
     public void setEnableSchemaVersioning(boolean bEnableSchemaVersioning)
     {
        _pConfigData.setProperty(ENABLE_SCHEMA_VERSIONING, 
                                 new Boolean(bEnableSchemaVersioning).toString());
     }


    /**
     * Gets the enable validate request schema property from the config
     * 
     * @return the enable validate request schema boolean
     */
    public boolean getEnableValidateRequestSchemaVersion()
    {
        boolean bEnableValidateRequestSchema = false;
        String lookup = _pConfigData.getProperty(ENABLE_VALID_REQ_SCHEMA);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bEnableValidateRequestSchema);
    }


    /**
     * Sets the enable validate request schema property in the config
     *
     * @param bEnableValidateRequestSchema the boolean enable validate request schema
     */
     public void setEnableValidateRequestSchemaVersion(boolean bEnableValidateRequestSchema)
     {
        _pConfigData.setProperty(ENABLE_VALID_REQ_SCHEMA, 
                                 new Boolean(bEnableValidateRequestSchema).toString());
     }


    /**
     * Gets the current schema version
     * 
     * @return the schema version
     */
    public long getSchemaVersion()
    {
        long lSchemaVersion = 0;
        String lookup = _pConfigData.getProperty(SCHEMA_VERSION);
        return ((lookup != null) ? new Long(lookup).longValue() : lSchemaVersion);
    }


    /**
     * Sets the current schema version in the config
     *
     * @param lSchemaVersion the schema version (default is 0)
     */
     public void setSchemaVersion(long lSchemaVersion)
     {
        _pConfigData.setProperty(SCHEMA_VERSION, 
                                 new Long(lSchemaVersion).toString());
     }


    /**
     * Gets the enable records management property from the config
     * 
     * @return the enable records management boolean
     */
    public boolean getEnableRecordsManagement()
    {
        boolean bEnableRecordsManagement = false;
        String lookup = _pConfigData.getProperty(ENABLE_RECORDS_MGMT);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bEnableRecordsManagement);
    }


    /**
     * Sets the enable records management property in the config
     *
     * @param bEnableRecordsManagement the boolean enable records management
     */
     public void setEnableRecordsManagement(boolean bEnableRecordsManagement)
     {
        _pConfigData.setProperty(ENABLE_RECORDS_MGMT, 
                                 new Boolean(bEnableRecordsManagement).toString());
     }


    /**
     * Gets the enable auto collection presets property from the config
     * 
     * @return the enable auto collection presets boolean
     */
    public boolean getEnableAutoCollectionPreset()
    {
        boolean bEnableAutoCollectionPreset = false;
        String lookup = _pConfigData.getProperty(ENABLE_AUTO_COLL_PRESET);
        return ((lookup != null) ? new Boolean(lookup).booleanValue() : bEnableAutoCollectionPreset);
    }


    /**
     * Sets the enable auto collection presets property in the config
     *
     * @param bEnableAutoCollectionPreset the boolean enable auto collections preset
     */
     public void setEnableAutoCollectionPreset(boolean bEnableAutoCollectionPreset)
     {
        _pConfigData.setProperty(ENABLE_AUTO_COLL_PRESET, 
                                 new Boolean(bEnableAutoCollectionPreset).toString());
     }
 
}  // end of DSWebdavConfig class
