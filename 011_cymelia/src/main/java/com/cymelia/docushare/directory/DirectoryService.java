package com.cymelia.docushare.directory;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.directory.impl.DSServiceImpl;
import com.cymelia.docushare.directory.impl.DirectoryConfigCommon;
import com.cymelia.docushare.directory.impl.DirectoryConfigLDAP;
import com.cymelia.docushare.directory.impl.DirectoryServiceAdminFactoryImpl;
import com.cymelia.docushare.directory.impl.IConfigurableImpl;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.RemoteException;
import java.util.Map;

import org.apache.log4j.Logger;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * This class provides methods to allow for service mode management.
 */
public class DirectoryService
{
    /**
     * The service runs through these states as strings: "Not Running" -> "Booting" ->
     * "Initialized" -> "Starting" -> "Running" -> "Stopping" -> "Initialized". The factory and
     * getStatus compare against these exact literals.
     */
    private static String _sName = "directory";
    private static String _sState = "Not Running";
    private static String _sMode = "ReadWrite";
    private static boolean _bModifySchemaNeeded = false;
    /**
     * This flag stays true after the first successful export, so later initialize() calls never
     * export the remote objects a second time.
     */
    private static boolean _bRegistered = false;

    // The per application credential
    private static DSCredential _dsCredential =  null;

    private static Logger _dscLog = com.cymelia.docushare.impl.util.DSLogger.getInstance("com.cymelia.docushare.directory");

    private static final String LOG_CLASS_NAME =
        "" ;

   /**
    * initializes this service.
    * @return boolean
    * @throws com.cymelia.docushare.directory.DirectoryException Thrown if unable to boot
    */
    public static synchronized boolean initialize()
        throws DirectoryException
    {

        final String LOG_HEADER = LOG_CLASS_NAME + "initialize: ";

        // The method is idempotent. A second call while "Initialized" returns true without
        // reloading config.
        boolean _bInitialized = true;

        if( _sState.equals("Initialized") )
            return _bInitialized;
        // Any other state (booting, running, stopping) is an illegal re-entry and is rejected with
        // code 1701.
        if( !_sState.equals("Not Running") )
            throw new DirectoryException(1701,
                                         "Initialize called from an illegal service state");

        _sState = "Booting";

        // There is an initial bootstrap to load the configuration information
        // just to get the URLs to access the config files.

        String sXMLConfigFile = null;
        DirectoryConfigCommon dcCommon = null;
        DirectoryConfigLDAP dcLdap = null;



        // For each config file: if present, get the config object,
        // otherwise initialize a new one with defaults.

        try
        {
            sXMLConfigFile = DSUtil.getConfigLocation("com.cymelia.docushare.directory.impl.config.common",
                                                      "DirectoryConfigCommon.xml");
            // If the common config cannot be loaded, a new file with default values is created at
            // the checked location. Only a failure to write that file aborts initialisation.
            dcCommon = DirectoryConfigCommon.getConfig(sXMLConfigFile);
        } catch (DSException dse) {
            try
            {
                if( _dscLog.isDebugEnabled() )
                    _dscLog.debug(LOG_HEADER + "WARNING: Unable to load config [" + sXMLConfigFile +
                                  "]. Initializing new config with defaults.");
                sXMLConfigFile = DSUtil.checkConfigLocation("com.cymelia.docushare.directory.impl.config.common",
                                                            "DirectoryConfigCommon.xml");
                dcCommon = DirectoryConfigCommon.initConfig(sXMLConfigFile);
            } catch (DSException dse2) {
                if( _dscLog.isDebugEnabled() )
                    _dscLog.error(LOG_HEADER + "ERROR: Unable to write an initial config file.");
                // Return the server to its initial state
                _sState = "Not Running";
                // The state is reset to "Not Running" before throwing, so initialize() can be
                // retried.
                throw new DirectoryException(1881, dse2);
            }
        }

        // The location is reset so that the LDAP fallback message never reports the common config
        // path.
        sXMLConfigFile = null;
        try
        {
            sXMLConfigFile = DSUtil.getConfigLocation("com.cymelia.docushare.directory.impl.config.ldap",
                                                      "DirectoryConfigLDAP.xml");
            // The LDAP config follows the same load-or-create-defaults rule as the common config
            // above.
            dcLdap = DirectoryConfigLDAP.getConfig(sXMLConfigFile);
        } catch (DSException dse) {
            try
            {
                if( _dscLog.isDebugEnabled() )
                    _dscLog.debug(LOG_HEADER + "WARNING: Unable to load config [" + sXMLConfigFile +
                                  "]. Initializing new config with defaults.");
                sXMLConfigFile = DSUtil.checkConfigLocation("com.cymelia.docushare.directory.impl.config.ldap",
                                                            "DirectoryConfigLDAP.xml");
                dcLdap = DirectoryConfigLDAP.initConfig(sXMLConfigFile);
            } catch (DSException dse2) {
                if( _dscLog.isDebugEnabled() )
                    _dscLog.error(LOG_HEADER + "ERROR: Unable to write an initial config file.");
                // Return the server to its initial state
                _sState = "Not Running";
                throw new DirectoryException(1881, dse2);
            }
        }

        // The exports are done once per JVM. The config reload above still happens on each
        // initialize from "Not Running".
        if( !_bRegistered )
        {

            String sExportURL = "//localhost/";
            String sServiceType = null;

            /* DSConnect export is used within a try-catch block to make sure
                the exports are successful */

            try {

                /*Bind DirectoryServiceAdminFactory*/
                DirectoryServiceAdminFactory dsaf =
                        new DirectoryServiceAdminFactoryImpl();
                if(dsaf != null)
                {
                    /* Export the admin factory first */
                    DSConnect.export("directoryServiceAdminFactory",
                                     ServiceLocator.INTERFACE,
                                     dsaf);
                    // The logged binding names join the export name with the number passed, for
                    // example "directory" with 1 gives "directory1".
                    _dscLog.trace(LOG_HEADER + "Bound the directory admin factory under the name: directoryServiceAdminFactory0");
                }

                /*Bind DSService*/
                DSService ds = new DSServiceImpl();
                if(ds != null)
                {
                    // The names "directory" 1 and 2 share a name and differ only by number, so
                    // both exports must keep distinct numbers.
                    DSConnect.export("directory",
                                     ServiceLocator.DSSERVICE,
                                     ds);
                    _dscLog.trace(LOG_HEADER + "Bound the directory DSService under the name: directory1");
                }

                /* Bind IConfigurable*/
                IConfigurable ic = new IConfigurableImpl();
                if( ic != null)
                {
                    DSConnect.export("directory",
                                     ServiceLocator.CONFIG,
                                     ic);

                    _dscLog.trace(LOG_HEADER + "Bound the directory IConfigurable under the name: directory2");

                }
            } catch (RemoteException re) {
                // When an export fails, _sState is reset to "Not Running" before throwing, so
                // a later initialize() can be retried.
                _dscLog.error(LOG_HEADER + "RemoteException: " + re.getMessage());
                _bInitialized = false;
                _sState = "Not Running";
                throw new DirectoryException(2, re);
            } catch (Exception e) {
                _dscLog.error(LOG_HEADER + "Exception: " + e.getMessage());
                _bInitialized = false;
                _sState = "Not Running";
                throw new DirectoryException(2, e);
            }
            // This is only reached once all three exports have succeeded.
            _bRegistered = true;
        }

        // On normal flow _bInitialized is still true at this point, because every failure path
        // above throws.
        if( _bInitialized )
            _sState = "Initialized";
        else
            // Return the server to its initial state
            _sState = "Not Running";
        return _bInitialized;
    }

   /**
    * starts this service.
    * @return boolean
    * @throws com.cymelia.docushare.directory.DirectoryException Thrown if unable to start
    */
    public static synchronized boolean start()
        throws DirectoryException
    {

        final String LOG_HEADER = LOG_CLASS_NAME + "start: ";

        // start() does not check the current state, so it can be called from any state.
        _sState = "Starting";

        /*
            If we have been asked previously to do so then
            modify the schema of the user directory based
            on the configuration file.
        */
        if( _bModifySchemaNeeded )
        {
            DirectoryConfigLDAP dcLdap = DirectoryConfigLDAP.getConfig();
            Map<String,String[]> gpmu = dcLdap.getGlobalPropertyMapUsers();
            try
            {
                _dscLog.debug(LOG_HEADER + "Setting GPMU, hence modifying schema");
                dcLdap.setGlobalPropertyMapUsers(gpmu);
            } catch (DSException dse) {
                // On failure the service drops to "Not Running", not "Initialized", and the flag
                // stays set so the change is tried again on the next start.
                _sState = "Not Running";
                _dscLog.debug(LOG_HEADER + "Unable to update database schema, exception class: " + dse.getClass().getName() +
                              " reason: " + dse.getMessage());
                throw new DirectoryException(1714, "Unable to update database schema",
                                             dse);
            }
            // The flag is cleared only after the write succeeds.
            _bModifySchemaNeeded = false;
        }

        _dscLog.info( LOG_HEADER + "Service started" );
        _sState = "Running";

        return true;
    }

    /**
     * stops this service.
     * @return boolean
     * @throws com.cymelia.docushare.directory.DirectoryException Thrown if unable to stop
    */
    public static synchronized boolean stop()
        throws DirectoryException
    {

        final String LOG_HEADER = LOG_CLASS_NAME + "stop: ";

        // Stopping only changes the state; nothing is released. The service returns to
        // "Initialized" and can be started again without re-initialising.
        _sState = "Stopping";

        _dscLog.info(LOG_HEADER + "Service stopped" );
        _sState = "Initialized";

        return true;
    }


    /**
     * finds the directory service Name
     * @return String
    */
    public static String getName()
    {
        return _sName;
    }

    /**
     * finds the directory service state
     * @return String
    */
    public static String getState()
    {
        return _sState;
    }

    /*-------------------------------------------------------------------
    | Service credential
    -------------------------------------------------------------------*/

    /**
     * finds the Directory service credential
     * @return DSCredential
    */

    public static DSCredential getCredential()
    {
        return _dsCredential;
    }

   /**
    * sets the Directory service Credential
    * @param dsCredential
    * @return boolean - always true
    */

    public static synchronized boolean setCredential(DSCredential dsCredential)
    {
        _dsCredential = dsCredential;
        return true;
    }

    /*-------------------------------------------------------------------
    | Service mode
    -------------------------------------------------------------------*/

    /**
     * Finds the current service mode
     * @return String
    */
    public static String getMode()
    {
        return _sMode;
    }

    /**
     * sets the current service mode
     * @param sMode
     * @return boolean
    */

    public static synchronized boolean setMode(String sMode)
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "setMode: ";

        _dscLog.info(LOG_HEADER + "Service mode set to " + sMode);
        // Any string is accepted and stored as the mode, not just known values.
        _sMode = sMode;

        // If modifying schema is allowed then do checking on schema
        if( sMode.equalsIgnoreCase("ReadWrite") )
        {
            DirectoryConfigLDAP theDCLdap = null;

            // Get the config object
            try {
                theDCLdap = DirectoryConfigLDAP.getConfig();
                // Check and upgrade the schema if needed
                theDCLdap.schemaUpdateChecking();
            } catch ( DirectoryException ex ) {
                _dscLog.info(LOG_HEADER + "Service setMode met exception " + ex.getMessage());
            }
        }

        return true;
    }

   /**
    * Gets the service status
    * @return ServiceStatus
    */

    public static ServiceStatus getStatus()
    {
        // A new snapshot is built on each call. The read is not synchronized, so a caller may see
        // a state that changes right after.
        return new ServiceStatus(_sName, _sState, _sMode);
    }

    public static void setModifySchemaNeeded(boolean bModifySchemaNeeded)
    {
        // This is not synchronized. The flag is only acted on during the next start().
        _bModifySchemaNeeded = bModifySchemaNeeded;
    }
}
