package com.cymelia.docushare.authentication;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.authentication.impl.AuthenticationConfigCommon;
import com.cymelia.docushare.authentication.impl.DSServiceImpl;
import com.cymelia.docushare.authentication.impl.IConfigurableImpl;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.RemoteException;

/*
 * Implementation of the Authentication service
 *
 *   Name  : "auth"
 *   State : One of: "Not Running", "Booting", "Initialized", "Starting",
 *           "Running", "Stopping"
 *
 */

public class AuthenticationService {

  private static String _sName  = "auth";
  private static String _sState = "Not Running";
  private static String _sMode  = "ReadWrite";
  private static boolean _bRegistered = false;
  private static DSCredential _dsCredential = null;

  // Logger category
  private static DSLogger _dscLog = DSLogger.getInstance( "com.cymelia.docushare.authentication" );

  private static final String LOG_CLASS_NAME = "";

  /**
   * Loads or creates the common configuration and exports the service
   * interfaces.
   *
   * @return true if the service is initialized
   * @exception AuthenticationException
   */
  public synchronized static boolean initialize() throws AuthenticationException {

    String LOG_HEADER = "initialize: ";

    // Stays true unless the export step below fails.
    boolean _bInitialized = true;

    // Calling this again after a successful initialization does nothing.
    if ( _sState.equals( "Initialized" ) )
      return _bInitialized; // nothing to do

    if ( !_sState.equals( "Not Running" ) )
      throw new AuthenticationException( 501, "Initialize called from an illegal service state" );

    // While the config and the export are handled, the state is Booting, so a call made during
    // this time fails the Not Running check above.
    _sState = "Booting";

    // first make sure a configuration file exists
    // fetch the default location for the configuration file
    // then load or create the file as appropriate:

    String sXMLConfigFile = null;

    AuthenticationConfigCommon acCommon = null;


    // Try to retrieve existing config file first
    try {
      // Loads the existing common config; if that fails, a default file is written at the location
      // checked below.
      sXMLConfigFile = DSUtil.getConfigLocation( "com.cymelia.docushare.auth.impl.config.common", "AuthConfigCommon.xml" );
      acCommon = AuthenticationConfigCommon.getConfig( sXMLConfigFile );

      _dscLog.trace(  LOG_HEADER + "Loaded configuration from " + acCommon.getConfigFileLocation() );
    }

    // Oops, there was no config file, so create a default one now
    catch ( DSException dse ) {

      try {
        sXMLConfigFile = DSUtil.checkConfigLocation( "com.cymelia.docushare.auth.impl.config.common", "AuthConfigCommon.xml" );
        acCommon = AuthenticationConfigCommon.initConfig( sXMLConfigFile );
        _dscLog.trace(  LOG_HEADER + "Wrote new configuration file to " + acCommon.getConfigFileLocation() );
      }

      // the configuration file couldn't be written, so state can't be persisted
      catch ( DSException dse2 ) {
        _dscLog.error( LOG_HEADER + "Unable to write an initial configuration file, unable to persist state" );
        // The state goes back to Not Running, so initialize() can be called again.
        _sState = "Not Running";
        throw new AuthenticationException( 681, dse2 );
      }
    }

    // The interfaces are exported only once per process, even across a stop and a later
    // initialize.
    if ( _bRegistered == false ) {

      // export the interfaces
      String sExportURL = new String( "//localhost/" );
      String sServiceType = null;

      try {

        DSService dsService = new DSServiceImpl();
        if ( dsService != null ) {
          // The service types DSSERVICE and CONFIG keep the two interfaces apart under the same "auth" name.
          DSConnect.export( "auth", ServiceLocator.DSSERVICE, dsService );
          _dscLog.trace( LOG_HEADER + "Bound the authentication DSService under the name: >" + "auth" + "< >" + ServiceLocator.DSSERVICE + "<" );
        }

        IConfigurable ic = new IConfigurableImpl();
        if ( ic != null ) {
          DSConnect.export( "auth", ServiceLocator.CONFIG, ic );
          _dscLog.trace( LOG_HEADER + "Bound the authentication IConfigurable under the name: >" + "auth" + "< >" + ServiceLocator.CONFIG + "<" );
        }

      }
      catch ( RemoteException re ) {
        _dscLog.error( LOG_HEADER + "RemoteException: " + re.getMessage() );
        _bInitialized = false;
        // The state goes back to Not Running, so initialize() can be called again.
        _sState = "Not Running";
        throw new AuthenticationException( 2, re );
      }
      catch ( Exception e ) {
        _dscLog.error( LOG_HEADER + "Exception: " + e.getMessage() );
        _bInitialized = false;
        _sState = "Not Running";
        throw new AuthenticationException( 2, e );
      }
      _bRegistered = true;
    }

    if ( _bInitialized )
      _sState = "Initialized";
    else
      _sState = "Not Running";

    return _bInitialized;

  } // initialize

  /**
   * starts the server.
   *
   * @return true
   * @exception AuthenticationException
   */
  public synchronized static boolean start() throws AuthenticationException {

    String LOG_HEADER = "start: ";


    // The state moves on with no check of the current state, so start() also works from Not
    // Running.
    _sState = "Starting";
    _dscLog.info( LOG_HEADER + "Service started" );
    _sState = "Running";
    return true;

  } // start

  /**
   * stops the server.
   *
   * @return true
   * @exception AuthenticationException
   */
  public synchronized static boolean stop() throws AuthenticationException {

    String LOG_HEADER = "stop: ";


    // Stopping leaves the exports in place and returns to Initialized.
    _sState = "Stopping";
    _dscLog.info( LOG_HEADER + "Service stopped" );
    _sState = "Initialized";
    return true;

  } // stop

  /**
   * returns the name of the Service. Note that the name is not the unique id of
   * the service.
   *
   * @return the Name of the Service
   */
  public static String getName() {

    return _sName;
  }

  /**
   * returns the state of the service.
   *
   * @return service state
   */
  public static String getState() {

    return _sState;
  }

  /**
   * returns the login credentials
   *
   * @return the login credential
   */
  public static DSCredential getCredential() {
    return _dsCredential;
  }

  /**
   * sets the login credentials
   *
   * @param dsCredential the login credential
   * @return true
   */
  public static synchronized boolean setCredential( DSCredential dsCredential ) {
    _dsCredential = dsCredential;

    return true;
  }

  public static String getMode() {

    return _sMode;
  }

  /**
   * sets the mode of the service
   *
   * @param sMode
   * @return true
   */
  public static synchronized boolean setMode( String sMode ) {

    String LOG_HEADER = "setMode: ";


    _dscLog.info( LOG_HEADER + "Service mode set to" + sMode );
    _sMode = sMode;

    return true;
  }

  public static ServiceStatus getStatus() {

    // A new snapshot is made on each call, so it does not follow later changes to the state.
    return new ServiceStatus( _sName, _sState, _sMode );
  }

}
