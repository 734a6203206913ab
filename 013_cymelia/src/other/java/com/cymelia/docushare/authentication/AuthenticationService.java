package com.cymelia.docushare.authentication;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.authentication.impl.AuthenticationConfigCommon;
import com.cymelia.docushare.authentication.impl.DSServiceImpl;
import com.cymelia.docushare.authentication.impl.IConfigurableImpl;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 *
 * This classes defines the relationship of the DocuShare service to the
 * hosting framework service.
 */
public class AuthenticationService
{

    /**
     *@return true if successfully initialized, false if initialization failed
     */
    public static synchronized boolean initialize()
       throws AuthenticationException
    {
        String LOG_HEADER = "initialize: ";
        // This is intentionally set to true
        boolean _bInitialized = true;

        if (_sState.equals(
                 "Initialized") == true)
        {
            return _bInitialized;
        }

        if (_sState.equals(
                 "Not Running") != true)
        {
            throw
               new AuthenticationException(
                   501,
                       "Initialize called from an illegal service state");
        }

        _sState = "Booting";

        String sXMLConfigFile = null;
        AuthenticationConfigCommon acCommon = null;
        try
        { // first try to load the existing configuration

            sXMLConfigFile  = DSUtil.getConfigLocation(
                           "com.cymelia.docushare.auth.impl.config.common",
                               "AuthConfigCommon.xml");
            acCommon = AuthenticationConfigCommon.getConfig(sXMLConfigFile);

	_dscLog.trace(LOG_HEADER + "Loaded configuration from " +
            acCommon.getConfigFileLocation());
        }
        catch (DSException dse)
        {
            // no existing configuration, write a new one
           try
           {
               sXMLConfigFile =
               DSUtil.checkConfigLocation(
                  "com.cymelia.docushare.auth.impl.config.common",
                      "AuthConfigCommon.xml");
               acCommon =
            		   AuthenticationConfigCommon.initConfig(sXMLConfigFile);
	_dscLog.trace(LOG_HEADER +
            "Wrote new configuration file to " +
            acCommon.getConfigFileLocation());
           }
           catch (DSException dse2)
           {
               String sError = "";
               sError += LOG_HEADER +
                  "Unable to write an initial configuration file, ";
               sError += "unable to persist state";
      _dscLog.error(sError);
               _sState = "Not Running";
            throw
               new AuthenticationException(
            		   681,
                   dse2);
           }
        }
        if (!_bRegistered)
        {
           String sExportURL = "//localhost/";

           String sServiceType = null;

           try
           {

               ServiceLocator serviceLocator =
                  ConfigLocatorFactory.createServiceLocator(new Properties());

               // Bind the DSService correctly
               String sMonitorURL =
                   serviceLocator.getAddress(
                      "auth",
                      1);
               DSService dsService = new DSServiceImpl();
               if (dsService != null)
               {
                   Naming.rebind(
                      sMonitorURL, dsService);

                    _dscLog.trace(
                  LOG_HEADER +
                      "Bound the authentication DSService under the name: "
                          + sMonitorURL);
               }
               // Bind the IConfigurable correctly
               String sConfigURL =
                   serviceLocator.getAddress(
                      "auth",
                      2);

               IConfigurable ic = new IConfigurableImpl();
               if (ic != null)
               {
                   Naming.rebind(
                        sConfigURL, ic);
                    _dscLog.trace(
                  LOG_HEADER +
                        "Bound the authentication IConfigurable under the name: "
                            + sConfigURL);
               }

           }
           catch (RemoteException re)
           {
        	   _dscLog.error(
                  LOG_HEADER +
                      "RemoteException: " + re.getMessage());
               _bInitialized = false;
               _sState = "Not Running";
               throw new AuthenticationException(
            		   2, re);
           }
           catch (MalformedURLException murle)
           {
        	   _dscLog.error(
                  LOG_HEADER +
                      "MalformedURLException: " + murle.getMessage());
               _bInitialized = false;
               _sState = "Not Running";
               throw new AuthenticationException(
            		   2, murle);
               }
           catch (Exception e)
           {
        	   _dscLog.error(
                   LOG_HEADER +
                   "Exception: " +
                   e.getMessage());
               _bInitialized = false;
               _sState = "Not Running";
               throw new AuthenticationException(
            		   2, e);
           } // end: try-catch

           _bRegistered = true;
        } // end: if

        if (_bInitialized)
        {
            _sState = "Initialized";
        }
        else
        {
            _sState = "Not Running";
        } // end: if

        return _bInitialized; // end: return _bInitialized
    }

    /**
     *@return true if successfully started, false if unable to start DS
     */
    public static synchronized boolean start()
       throws AuthenticationException
    {
        String LOG_HEADER = "start: ";
        boolean _bStarted = true;
        // Start the application
        _sState = "Starting";
        _dscLog.info("start: Service started");
        _sState = "Running";

        return _bStarted; // end: return _bStarted
    }

    /**
     * @return        true if successfully stopped, false if unable to stop DS
     */
    public static synchronized boolean stop()
       throws AuthenticationException
    {
        String LOG_HEADER = "stop: ";
        boolean _bStopped = true;
        // Stop the application
        _sState = "Stopping";
        _dscLog.info("stop: Service stopped");
        _sState = "Initialized";

        return _bStopped; // end: return _bStopped
    }

    /**
     *@return    the name of the service
     */
    public static String getName()
    {
        return _sName;
    }

    /**
     * @return     the state of the service
     */
    public static String getState()
    {
        return _sState;
    }

    /**
     * @return        the DSCredential under which the DS is running
     */
    public static DSCredential getCredential()
    {
        return _dsCredential;
    }

    /**
     * @param     dsCredential the DSCredential under which to run the DS
     * @return    true if successfully set the DSCredential, false if unable to
     *            set the Credential
     */
    public static synchronized boolean setCredential(
       DSCredential dsCredential)
    {
        _dsCredential = dsCredential;
        return true;
    }

    /**
     * @return    the mode of the service
     */
    public static String getMode()
    {
        return _sMode;
    }

    /**
     *@param      sMode
     *@return     true if the service mode was successfully set, false if unable
                  to set the service mode
       */
     public static synchronized boolean setMode(
       String sMode)
    {
    	String LOG_HEADER = "setMode: ";
             boolean _bSetMode = true;
             // Change the mode
             _sMode = sMode;  
             _dscLog.info( "setMode: Service mode set to" +  _sMode);             
             return _bSetMode;
    }

    /**
     * @return        a status object representing the status of the service
     * @see           com.cymelia.docushare.monitor.ServiceStatus
     */
    public static ServiceStatus getStatus()
    {
        ServiceStatus ssStatus =
           new ServiceStatus(_sName, _sState, _sMode);

        return ssStatus;
    }



    private static String  _sName = "auth";
    private static String  _sState = "Not Running";
    private static String  _sMode = "ReadWrite";
    private static boolean _bRegistered = false;
    private static DSCredential _dsCredential = null;

    private static DSLogger _dscLog =
    (DSLogger)DSLogger.getInstance("com.cymelia.docushare.authentication");

    private final static String LOG_CLASS_NAME = "";

}
