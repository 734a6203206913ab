package com.cymelia.docushare.directory;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.directory.impl.DSServiceImpl;
import com.cymelia.docushare.directory.impl.DirectoryConfigCommon;
import com.cymelia.docushare.directory.impl.DirectoryConfigLDAP;
import com.cymelia.docushare.directory.impl.DirectoryServiceAdminFactoryImpl;
import com.cymelia.docushare.directory.impl.IConfigurableImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The DirectoryService static object handles basic service functions initialize, start
 * and stop.  It also handles the mode and state of the object.
 *
 * Initialization of the Directory service will result in the DirectoryConfigCommon and
 * DirectoryConfigLDAP objects being loaded (along with the DirectoryServiceAdminFactory,
 * DSService and IConfigurable objects being bound).
 */

public class DirectoryService
{
	/**
	 * The service state moves "Not Running" -> "Booting" -> "Initialized" -> "Starting" ->
	 * "Running", and stop() returns it to "Initialized". DirectoryFactory compares these exact
	 * strings.
	 */
	private static String _sName                = "directory";
	private static String _sState               = "Not Running";
	private static String _sMode                = "ReadWrite";
	private static boolean _bModifySchemaNeeded = false;
	private static boolean _bRegistered         = false;
	private static DSCredential _dsCredential   = null;

	private static DSLogger _dscLog = (DSLogger)DSLogger.getInstance("com.cymelia.docushare.directory");
	private static final String LOG_CLASS_NAME = "";

	public static synchronized boolean initialize()
    throws DirectoryException
  {
  	// Calling initialize again while "Initialized" returns at once. Any state other than "Not
  	// Running" throws error 1701.
  	String LOG_HEADER = LOG_CLASS_NAME + "initialize: ";
    // We are initialized if the return value is TRUE
    boolean _bInitialized = true;

    // If we are already initialized...
    if (_sState.equals("Initialized"))
      return _bInitialized;

    // Initialization is only allowed from the not-running state
    if (!_sState.equals("Not Running"))
      throw new DirectoryException(1701,
                                   "Initialize called from an illegal service state");

    _sState = "Booting";

    // Get the data Directory configuration information
    String sXMLConfigFile = null;
    DirectoryConfigCommon dcCommon = null;
    DirectoryConfigLDAP dcLdap = null;
    try
    {
      // If the common config cannot be loaded, a new config file with default values is written.
      // Only when that write also fails does the state go back to "Not Running", with error 1881.
      sXMLConfigFile = DSUtil.getConfigLocation("com.cymelia.docushare.directory.impl.config.common",
                                                "DirectoryConfigCommon.xml");
      dcCommon = DirectoryConfigCommon.getConfig(sXMLConfigFile);
    }
    catch (DSException dse)
    {
      // Initialize config file if it does not exist
      try
      {
        if (_dscLog.isDebugEnabled())
          _dscLog.debug(LOG_HEADER + "WARNING: Unable to load config [" + sXMLConfigFile + "]. Initializing new config with defaults.");
        sXMLConfigFile = DSUtil.checkConfigLocation("com.cymelia.docushare.directory.impl.config.common",
                                                    "DirectoryConfigCommon.xml");
        dcCommon = DirectoryConfigCommon.initConfig(sXMLConfigFile);
      }
      catch (DSException dse2)
      {
        if (_dscLog.isDebugEnabled())
          _dscLog.error(LOG_HEADER + "ERROR: Unable to write an initial config file.");
        _sState = "Not Running";
        throw new DirectoryException(1881, dse2);
      }
    }

    // Reset so that the debug message below names the LDAP file and not the common config path.
    sXMLConfigFile = null;
    try
    {
      sXMLConfigFile = DSUtil.getConfigLocation("com.cymelia.docushare.directory.impl.config.ldap",
                                                "DirectoryConfigLDAP.xml");
      dcLdap = DirectoryConfigLDAP.getConfig(sXMLConfigFile);
    }
    catch (DSException dse)
    {
      // Initialize config file if it does not exist
      try
      {
        if (_dscLog.isDebugEnabled())
          _dscLog.debug(LOG_HEADER + "WARNING: Unable to load config [" + sXMLConfigFile + "]. Initializing new config with defaults.");
        sXMLConfigFile = DSUtil.checkConfigLocation("com.cymelia.docushare.directory.impl.config.ldap",
                                                    "DirectoryConfigLDAP.xml");
        dcLdap = DirectoryConfigLDAP.initConfig(sXMLConfigFile);
      }
      catch (DSException dse2)
      {
        if (_dscLog.isDebugEnabled())
          _dscLog.error(LOG_HEADER + "ERROR: Unable to write an initial config file.");
        _sState = "Not Running";
        throw new DirectoryException(1881, dse2);
      }
    }

    // Register RMI services for the DirectoryService and
    // configurable objects.
    if (!_bRegistered)
    {
      // Both of these are unused; the bind addresses come from the service locator instead.
      String sExportURL = "//localhost/";
      String sServiceType = null;

      // Rebinding replaces any object already bound under the same name, so a repeated
      // registration does not fail on an existing binding.
      try
      {
        // Create a java.util.Properties obj to pass to the service locator
        ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(new Properties());

        // Create the directoryServiceAdminFactory

        // Bind the object under its remote name
        String sAdminURL = serviceLocator.getAddress("directoryServiceAdminFactory");
        DirectoryServiceAdminFactory dsaf = new DirectoryServiceAdminFactoryImpl();
        if (dsaf != null)
        {
          Naming.rebind(sAdminURL, dsaf);
          _dscLog.trace(LOG_HEADER + "Bound the directory admin factory under the name: " + sAdminURL);
        }


        // Create the directory DSService

        // Bind the DSService under its remote name
        String sMonitorURL = serviceLocator.getAddress("directory", 1);
        DSService dss = new DSServiceImpl();
        if (dss != null)
        {
          Naming.rebind(sMonitorURL, dss);
          _dscLog.trace(LOG_HEADER + "Bound the directory DSService under the name: " + sMonitorURL);
        }

        // Create the directory IConfigurable

        // Bind the IConfigurable under its remote name
        String sConfigURL = serviceLocator.getAddress("directory", 2);
        IConfigurable ic = new IConfigurableImpl();
        if (ic != null)
        {
          Naming.rebind(sConfigURL, ic);
          _dscLog.trace(LOG_HEADER + "Bound the directory IConfigurable under the name: " + sConfigURL);

        }
      }
      catch (RemoteException re)
      {
				// Any exception thrown while binding resets the state to "Not Running", so a later
				// initialize call can try again.
				_dscLog.error(LOG_HEADER + "RemoteException: " + re.getMessage());
        _bInitialized = false;
        _sState = "Not Running";
        throw new DirectoryException(2, re);
      }
      catch (MalformedURLException murle)
      {
				_dscLog.error(LOG_HEADER + "MalformedURLException: " + murle.getMessage());
        _bInitialized = false;
        _sState = "Not Running";
        throw new DirectoryException(2, murle);
      }
      catch (Exception e)
      {
				_dscLog.error(LOG_HEADER + "Exception: " + e.getMessage());
        _bInitialized = false;
        _sState = "Not Running";
        throw new DirectoryException(2, e);
      }
      // Set only after all three objects are bound, so a failed attempt binds everything again on
      // the next call.
      _bRegistered = true;
    }
    if (_bInitialized)
      _sState = "Initialized";
    else
      _sState = "Not Running";
    return _bInitialized;
  }


  public static synchronized boolean start()
    throws DirectoryException
  {
  	String LOG_HEADER = LOG_CLASS_NAME + "start: ";
    _sState = "Starting";

    /**
     * If a schema update was requested, re-set the global user
     * property map, which modifies the schema.
     */
    if (_bModifySchemaNeeded)
    {
      // Writing the current global user property map back is what brings about the schema change;
      // the map's values themselves are not changed.
      DirectoryConfigLDAP dcLdap = DirectoryConfigLDAP.getConfig();
      Hashtable gpmu = dcLdap.getGlobalPropertyMapUsers();

      try
      {
        _dscLog.debug(LOG_HEADER + "Setting GPMU, hence modifying schema");
        dcLdap.setGlobalPropertyMapUsers(gpmu);
      }
      catch (DSException dse)
      {
        // On failure the service goes back to "Not Running", skipping "Initialized", so initialize
        // must be called again before another start.
        _sState = "Not Running";
        _dscLog.debug(LOG_HEADER + "Unable to update database schema, exception class: " + 
        					dse.getClass().getName() + " reason: " + dse.getMessage());
        throw new DirectoryException(1714,
                                     "Unable to update database schema", dse);
      }
      // The flag is cleared only after a successful update, so a failed start tries the update
      // again.
      _bModifySchemaNeeded = false;
    }

    _dscLog.info(LOG_HEADER + "Service started");
    _sState = "Running";
    return true;
  }

  public static synchronized boolean stop()
    throws DirectoryException
  {
  	String LOG_HEADER = LOG_CLASS_NAME + "stop: ";
    // Stopping keeps the RMI bindings and the configs in place, so a later start() needs no new
    // initialize.
    _sState = "Stopping";
    _dscLog.info(LOG_HEADER + "Service stopped");
    _sState = "Initialized";
    return true;
  }

  /**
   * Returns the service name (the name it would be called in by a client of the server)
   *
   * @return name of service
   */
  public static String getName()
  {
    return _sName;
  }

  /**
   * Returns the service state
   *
   * @return state
   */
  public static String getState()
  {
    return _sState;
  }

  /**
   * Returns the service credential
   *
   * @return credential
   */
  public static DSCredential getCredential()
  {
    return _dsCredential;
  }

  /**
   * Sets the service credential
   *
   * @param dsCredential    credential
   * @return                true upon success
   */
  public static synchronized boolean setCredential(DSCredential dsCredential)
  {
    _dsCredential = dsCredential;
    return true;
  }

  /**
   * Returns the service mode
   *
   * @return mode of the service
   */
  public static String getMode()
  {
    return _sMode;
  }

  /**
   * Sets the service mode
   *
   * @param sMode  mode
   * @return       true upon success
   */
  public static synchronized boolean setMode(String sMode)
  {
  	String LOG_HEADER = LOG_CLASS_NAME + "setMode: ";
    _dscLog.info(LOG_HEADER + "Service mode set to " + sMode);
    _sMode = sMode;
    return true;
  }

  /**
   * Gets the service status
   *
   * @return the status of the service
   */
  public static ServiceStatus getStatus()
  {
    // Returns a new snapshot each time; a state change made later does not show up in a status
    // already returned.
    return new ServiceStatus(_sName, _sState, _sMode);
  }

  /**
   * Sets a flag to update the schema when the service is next started.
   */
  public static void setModifySchemaNeeded(boolean bModifySchemaNeeded)
  {
    // Not synchronized; the value is read by the next call to start().
    _bModifySchemaNeeded = bModifySchemaNeeded;
  }
}
