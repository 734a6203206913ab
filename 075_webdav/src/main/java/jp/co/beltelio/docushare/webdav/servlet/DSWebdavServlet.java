/*
 * Serves WebDAV requests over HTTP. Each request is authenticated against a DSServer, then the
 * handler for its HTTP method is looked up and run with a DSSession opened for that request. The
 * servlet also keeps the WebDAV titles of repository objects current by listening for server
 * events. init loads the configuration, subscribes to config changes and calls rmiSetup, which
 * binds to the monitor, exports the service and configuration remote objects, reads the RMI port
 * and starts a status thread. The static start and stop methods move the shared _sState, and
 * service answers 503 unless WebDAV is enabled and the state is Running. Settings, the admin
 * session and the listener flag are static fields shared by every instance and by both nested
 * thread classes.
 */
package jp.co.beltelio.docushare.webdav.servlet;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;
import com.cymelia.docushare.common.HTTPServletDSSessionManager;
import com.cymelia.docushare.common.ObjectRegistry;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.ext.DSAccessLog;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.routing.RoutingCookieSetter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.Method;
import jp.co.beltelio.docushare.webdav.MethodManagerFactory;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.util.Base64Decoder;
import jp.co.beltelio.docushare.webdav.util.TitleManager;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * <p>
 * Title: DSWebdavServlet
 * </p>
 * <p>
 * Description: HTTP servlet class for WebDAV support
 * </p>
 */


public class DSWebdavServlet extends HttpServlet implements ConfigChangeListener,
        DSListener
{

    /**
     * Copied from the configuration by configure; while this is false, service answers every
     * request with 503.
     */
    private static boolean _bEnableWebdav = false;
    /**
     * When true, start registers this servlet as an event listener, so doProcess keeps WebDAV
     * titles in step with object changes.
     */
    private static boolean _bEnableWebdavTitles = false;
    private static boolean _bEnableCredentialsMap;

    private static String _sName       = "webdav";
    /**
     * Lifecycle state read by service and getStatus. init sets Booting, then Initialized or Not
     * Running; start sets Starting, then Running; stop sets Stopping, then Initialized.
     */
    private static String _sState      = "Not Running";
    /**
     * Free-form mode reported by getStatus; setMode replaces it without checking the value.
     */
    private static String _sMode       = "ReadWrite"; 

    /**
     * Credential used by start and stop to open the admin session. Because that session is created
     * only while _adminSession is null, setCredential must run before the first start for the
     * value to take effect.
     */
    private static DSCredential _dsCredential = null;
    private DSCredential         _dscAdminCredential = null;

    private static DSServer _dssServer;
    /**
     * Shared admin session, created once by start or stop and reused afterwards. Event listeners
     * and TitleManager work run on it, and service checks a feature flag on it.
     */
    protected static DSSession _adminSession  = null;
    protected static DSWebdavServlet _servlet = null;
    

    /**
     * Sent in the WWW-Authenticate header to ask the client for BASIC credentials.
     */
    private static final String CHALLENGE = "BASIC realm=\"DSWebDAV\"";
    /**
     * Class name that start passes to MethodManagerFactory to build the manager mapping HTTP
     * method names to handlers.
     */
    private static final String METHOD_MANAGER_NAME = "jp.co.beltelio.docushare.webdav.method.WebdavMethodManager";

    
    
    /**
     * Taken from ObjectRegistry in init, or later on a request if it was still null. It rebuilds
     * sessions from request cookies and records sessions created from an Authorization header.
     */
    private static HTTPServletDSSessionManager _dsSessionManager = null;

    /**
     * Prevents registering the event listener twice; start and setWebdavListenersThread set it,
     * and stop clears it.
     */
    private static boolean _bListenerRegistered = false;
    private static DSWebdavConfig _dswcConfig;

    /**
     * Built by start before the state becomes Running, which is the only state in which service
     * uses it.
     */
    private static WebdavMethodManager _wmmMethodManager;
    private static DSLogger _dscLog = (DSLogger)DSLogger.
                                      getInstance("jp.co.beltelio.docushare.webdav");
    /**
     * Separate access logger that init hands to WebdavUtils; getAccessLog reads it back from
     * there.
     */
    private static DSLogger _dscAccessLog = (DSLogger)DSLogger.
                                      getInstance("WebDAV.access");
    private static final String LOG_CLASS_NAME    = "DSWebdavServlet.";

    /**
     * RMI port for DSFactory.createServer; starts at 1099 and is replaced by rmiSetup when the
     * config URL carries a numeric port.
     */
    private static int _rmiPort = 1099;
    

    /**
     * Copies the enable flags and the log level from the current _dswcConfig into the static
     * fields. It is called from init after loading and from configChanged after a reload, so
     * _dswcConfig must already be set.
     */
    private void configure()
    {

        _bEnableWebdav       = _dswcConfig.getEnableWebdav();
        _bEnableWebdavTitles = _dswcConfig.getEnableWebdavTitles();
        _bEnableCredentialsMap = _dswcConfig.getEnableCredentialsMap();
        
        _dscLog.setLevel( _dswcConfig.getLogLevel() );
       

    }

    /**
     * Initialize the servlet settings, called by the servlet container
     */
    public void init ()
    throws ServletException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "init: ";

        boolean _bInitialized = true;

        try
        {
            _sState = "Booting";
            
            // If the root log4j category has no appenders, BasicConfigurator adds a console setup
            // so later log output still goes somewhere.
            Category root = DSLogger.getRoot();
            // The log4j configuration file is to be the optimal way
            // of configuring log4j, but if for some reason it is
            // not there, the following code will configure the logger
            Enumeration appenders = root.getAllAppenders();
            if  ( !appenders.hasMoreElements() )
            {
                BasicConfigurator.configure();
            }


                if (_dscLog.isDebugEnabled())
                {
                    _dscLog.debug (LOG_HEADER
                    		+ "Initializing the WebDAV servlet");
                }

                String sXMLConfigFile = null;
              
                // First tries to load the existing configuration. A DSException falls through to
                // writing a fresh file with initConfig, and if that also fails, the error is
                // wrapped as code 3121, which the outer catch turns into a ServletException.
                try
                {
                	
                	sXMLConfigFile = DSUtil.getConfigLocation("jp.co.beltelio.docushare.webdav.config"
                            , "WebDAV.properties");
                	
                    _dswcConfig =  DSWebdavConfig.getConfig(sXMLConfigFile);
                        
                    // Applies the configured log level at once, so the info message below already
                    // obeys it.
                    _dscLog.setLevel( _dswcConfig.getLogLevel() );

                    if(_dscLog.isInfoEnabled())
                    {
                        _dscLog.info (LOG_HEADER
                        		+ "Loaded configuration from " 
                                + _dswcConfig.getConfigFileLocation());
                    }
                }
                catch (DSException dse)
                {
                    try
                    {
                    	
                    	 sXMLConfigFile = DSUtil.checkConfigLocation("jp.co.beltelio.docushare.webdav.config"
                                 , "WebDAV.properties");
                    	
                    	 _dswcConfig = DSWebdavConfig.initConfig(sXMLConfigFile);

                        if (_dscLog.isInfoEnabled())
                        {
                            _dscLog.info (LOG_HEADER
                            		+ "Wrote new configuration file to " 
                                   + _dswcConfig.getConfigFileLocation());
                        }
                    }
                    catch (DSException dse2)
                    {
                        if (_dscLog.isEnabledFor(DSLevel.ERROR))
                        {
                            _dscLog.error (LOG_HEADER
                            		+ "Unable to write an initial configuration file, unable to persist state");
                        }
                        _sState = "Not Running";
                        throw new DSWebdavException(3121, dse2);
                    }
                }
                // These steps come only after a configuration object exists, because
                // addConfigChangeListener and configure both dereference _dswcConfig.
                _servlet = this;
                WebdavUtils.setAccessLog(_dscAccessLog);
                _dswcConfig.addConfigChangeListener(this);
                
                configure();

                // rmiSetup may wait for the monitor to become reachable, so init can block here.
                // It also sets _rmiPort, which start relies on later.
                rmiSetup();

               
                // Without a registry the manager stays null here, and service repeats the lookup
                // on each request while it is still null.
                if ( ObjectRegistry.getRegistry() != null )
                {
                	_dsSessionManager = (HTTPServletDSSessionManager)ObjectRegistry.getRegistry()
                    .getObject(HTTPServletDSSessionManager.class.getName());
                	
                	_dscLog.debug("Got HTTPServletDSSessionManager from ObjectRegistry");
                }
             

        } // end first try
        catch (RemoteException re)
        {
            // Every failure path resets the state to Not Running and rethrows as ServletException,
            // so the container does not put the servlet into service.
            if (_dscLog.isEnabledFor(DSLevel.ERROR))
            {
                _dscLog.error (LOG_HEADER
                		+ "RemoteException: " + re.getMessage()); 
            }
            _sState = "Not Running";
            throw new ServletException(re);
        }
        catch (MalformedURLException murle)
        {
            if (_dscLog.isEnabledFor(DSLevel.ERROR))
            {
                _dscLog.error (LOG_HEADER
                		+ "MalformedURLException: " + murle.getMessage()); 
            }
            _sState = "Not Running";
            throw new ServletException(murle);
        }
        catch (Exception e)
        {
            if (_dscLog.isEnabledFor(DSLevel.ERROR))
            {
                _dscLog.error (LOG_HEADER
                		+ "Exception: " + e.getMessage()); 
            }
            _sState = "Not Running";
            throw new ServletException(e);
        }

        // Reached only when every step succeeded; requests are still refused until start sets the
        // state to Running.
        _sState = "Initialized";
        
        
    } // end init

    /**
     * Connects this instance to the monitoring setup. It waits for the monitor, derives an
     * instance-specific export name, exports a DSService and an IConfigurable, reads the RMI port
     * from the config URL and starts the status thread.
     */
    public void rmiSetup()
        throws RemoteException, MalformedURLException, Exception
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "rmiSetup: ";

        String sMonitorURL = DSConnect.lookup( "webdav",
                                               ServiceLocator.DSSERVICE );
        String sRMIMonitorName = DSConnect.lookup( "monitor",
                                               ServiceLocator.OPS );
        _dscLog.info( LOG_HEADER + "*** look up name for monitor *** " + sRMIMonitorName );

        //
        // Try to bind to the Monitor first...
        _dscLog.info( LOG_HEADER + "*** bind to monitor *** " + sRMIMonitorName );

        MonitorServiceControl mscMonitor = null;
        boolean bTryToBind = true;
        // Retries once a second for as long as connecting throws RemoteException or
        // NotBoundException; any other exception leaves rmiSetup and makes init fail.
        while( bTryToBind )
        {
            bTryToBind = false;
            try
            {
                mscMonitor =
                    (MonitorServiceControl) DSConnect.connect( "monitor",
                        ServiceLocator.OPS );
                    
                _dscLog.info( LOG_HEADER + "*** bound to monitor *** " );
            }
            catch(RemoteException re)
            {
                _dscLog.info( LOG_HEADER + "*** failed to bind - retry" );
                bTryToBind = true;
            }
            catch(NotBoundException re)
            {
                _dscLog.info( LOG_HEADER + "*** failed to bind - retry" );
                bTryToBind = true;
            }
            //
            // Nap for a second between retries
            if( bTryToBind )
            {
                try
                {
                    Thread.sleep( 1000 );
                }
                catch( Exception Sleepexception )
                {
                }
            }
        }
            
        _dscLog.info( LOG_HEADER + "*** completed monitor bind *** " );

        _dscLog.info( LOG_HEADER + "*** lets get the instance count *** " );    
        // The count of webdav services that the monitor returns becomes this instance's name
        // suffix.
        int iInstance =
            mscMonitor.requestServiceTypeCount( "123", "webdav" );
    
        _dscLog.info( LOG_HEADER + "*** This is the " + Integer.toString( iInstance ) + " instance *** " );

        // Now append to the export name
        String sInstance = Integer.toString( iInstance );
        _dscLog.info( LOG_HEADER + "*** This is the " + sInstance + " instance *** " );
        // The first instance keeps the plain name. A count of 2, for example, exports under
        // sMonitorURL plus ".2", so each instance gets its own name.
        if ((null != sInstance) && !sInstance.equals("1"))
        {
            sMonitorURL += ".".intern() + sInstance;
        }

        _dscLog.info( LOG_HEADER + "*** Exporting interface " + sMonitorURL + " *** " );
        // Exported under the instance-specific name computed above.
        DSService dssService = new DSServiceImpl(this);
        if(dssService != null)
        {
            DSConnect.export(sMonitorURL, (Remote) dssService); 

            if(_dscLog.isInfoEnabled())
            {
                _dscLog.info(LOG_HEADER + "Bound the WebDAV DSService under the name: "
                			 + sMonitorURL);
            }
            
        }
        
        String sConfigURL = DSConnect.lookup( "webdav",
                                              ServiceLocator.CONFIG );
        
        // The port is the text between the first ':' and the next '/', so a URL such as x:1234/y
        // gives 1234. A non-numeric value keeps the current _rmiPort and only logs an error.
        int portIndex = sConfigURL.indexOf(":");
        if (portIndex > -1)
        {
            try
            {
                String port = sConfigURL.substring(portIndex+1, sConfigURL.indexOf("/", portIndex));
                _rmiPort = new Integer(port).intValue();
            } catch(NumberFormatException nex)
            {
                if(_dscLog.isEnabledFor(DSLevel.ERROR))
                {
                    _dscLog.error(LOG_HEADER + "Unable to retrieve rmi port number for DSFactory" +
                                  ", will use port: " + _rmiPort); 
                }
            }
        }

        // The configuration endpoint is exported under the looked-up config URL as it is, without
        // the instance suffix.
        IConfigurable ic = new IConfigurableImpl();
        
        if(ic != null)
        {
            DSConnect.export(sConfigURL, (Remote) ic); 
            if(_dscLog.isInfoEnabled())
            {
                _dscLog.info(LOG_HEADER + "Bound the WebDAV IConfigurable under the name: "
                		+ sConfigURL);
            }
        }
        
        System.out.println( "*** set up the WebDAV status thread ***" );
        // The status thread receives the monitor handle and this servlet and runs on its own
        // thread, apart from request handling.
        DSWebdavMonitorStatus dswms = new DSWebdavMonitorStatus(mscMonitor, this);
        Thread tDSMS = new Thread(dswms);
        tDSMS.start();
        System.out.println( "*** WebDAV status thread set up ***" );
    }
    

    
    
    /**
     * Default configuration change listener for DSWebdavConfig
     */
    public void configChanged(ConfigChangeEvent cceEvent)
    throws DSWebdavException
    {

         // Reconfigure the context if it has been changed and try again
         String sConfigType = cceEvent.getConfigType();

         // Events for other config types are ignored. For webdav the config is reloaded and
         // re-applied through configure, and a reload failure is rethrown as code 3130.
         if (sConfigType.equals("webdav"))
         {

             try
             {
                 _dswcConfig = DSWebdavConfig.getConfig();
             }
             catch (DSWebdavException dswe)
             {
                 throw new DSWebdavException(3130, dswe);
             }

             configure();

         }

    }

     /**
          * Returns a reference to the DSLogger
          */
     protected DSLogger getLogger()
     {
         return _dscLog;
     }

     /**
	  * returns the handle on the access log
	  */
     protected DSLogger getAccessLog()
     {
       // Reads the logger back from WebdavUtils, where init stored _dscAccessLog.
       return  WebdavUtils.getAccessLog();
     }


     /**
          * Starts up the DSWebdavServlet service.
          * <p>
          * @param  servlet Instance of DSWebdavServlet registered as event listener
          * @return true if the service started
          */
         protected synchronized static boolean start (DSWebdavServlet servlet)
         throws DSWebdavException
         {
             final String LOG_HEADER = LOG_CLASS_NAME + "start: ";

             // Kept so that a failed start can restore the earlier state instead of leaving it at
             // Starting.
             String sPreviousState = _sState;

             boolean _bIsStartSuccessful = true;
             
             if(_dscLog.isDebugEnabled() 
               && _sState.equals("Running"))
             {
                 _dscLog.debug(LOG_HEADER + "start called while service is already running");
             }
             
             _sState = "Starting";
             
             try
             {
	         	// A new method manager and server are created on every start, but the admin
	         	// session only while none exists, so a restart reuses the first session.
	         	_wmmMethodManager = (WebdavMethodManager)MethodManagerFactory.create(METHOD_MANAGER_NAME);
	
	            // Connects to the server on this host at the port found by rmiSetup, or at 1099 if
	            // none was found.
	            _dssServer        =  DSFactory.createServer("localhost", _rmiPort);
	
                 if ( (_adminSession == null) && (_dssServer != null) )
                 {
                	 if (_dscLog.isDebugEnabled())
                       {
                         _dscLog.debug(LOG_HEADER + "Creating NEW admin session" );
                       }
                    _adminSession = _dssServer.createSession(_dsCredential, "webdav");
                    
                 }

			    // Title upkeep is switched on only here; with titles disabled, no listener is
			    // added and no encoding is fetched.
			    if ( _bEnableWebdavTitles )
			    {
			        if (_adminSession != null)
			        {
			            // The flag stops a second start from adding the same listener again; stop
			            // clears it.
			            if (!_bListenerRegistered)
			            {
							if (_dscLog.isDebugEnabled())
							{
							    _dscLog.debug (LOG_HEADER + "Registering new event listener");
							}
			                // object created, property changed and link changed events
			                _adminSession.addEventListener( servlet, new int[]{DSEventObj.OBJECT_CREATED,
                                                                               DSEventObj.OBJECT_PROP_CHANGED,
                                                                               DSEventObj.LINK_CHANGED }, "WebDAV");
			                _bListenerRegistered = true;

			            }
			        }
			        
					//Update the URL->Server encoding from DSWebServlet
					try {
						// Copies an encoding value from the DSWebServlet remote object into the
						// WebDAV config and saves it. Any failure here is ignored, so start still
						// succeeds.
						DSURLInfo urlInfo = (DSURLInfo) DSConnect
								.connect("DSWebServlet", 0);
						String encoding = urlInfo.getEncoding(3);
						_dswcConfig.setEncodingWebdav(encoding);
						_dswcConfig.save();
					} catch (RemoteException e) {
					} catch (NotBoundException e) {
					} catch (Exception e) {
					}

			    }

             } // end try
             catch (DSInvalidLicenseException dsile)
             {
                 // License and other server errors restore the earlier state and are rethrown with
                 // codes 1713 and 3100; the method manager and server assigned above stay as they
                 // are.
                 if (_dscLog.isEnabledFor(DSLevel.ERROR))
                 {
                 _dscLog.error(LOG_HEADER + "Invalid license during webdav start");
                 }
      
                 _sState   = sPreviousState;
                 throw new DSWebdavException( 1713, "Invalid license during webdav start" );
             }

             catch (DSException dse)
             {
                 if (_dscLog.isEnabledFor(DSLevel.ERROR))
                 {
              _dscLog.error(LOG_HEADER + "Unknown error during webdav start");
                 }
                 
                 _sState   = sPreviousState;

                 throw new DSWebdavException( 3100, "Unknown error during webdav start" );
         
             }
             
             if(_dscLog.isInfoEnabled())
             {
                 _dscLog.info(LOG_HEADER + "Service started");
             }

             // Only this line puts the service into the Running state that service requires.
             _sState = "Running";

             return _bIsStartSuccessful;
         }

     /**
     * Stops the DSWebdavServlet service.
     * <p>
     * @param  servlet Instance of DSWebdavServlet to remove as event listener
     * @return true if the service stopped
     */
    protected synchronized static boolean stop (DSWebdavServlet servlet)
    throws DSWebdavException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "stop: ";
        boolean _bIsStopSuccessful = true;

        _sState = "Stopping";
        
  
       try
            {
               
               
                // Removing the listener needs an admin session, so one is created on demand,
                // together with a server if start never made one.
                if ( _adminSession == null)
                {
                
                    if ( _dssServer == null)
                    {
                	    _dssServer        =  DSFactory.createServer("localhost", _rmiPort);

                    }
                    _adminSession = _dssServer.createSession(_dsCredential, "webdav");
                }
            	
            	// The flag is cleared only if removal succeeds. A DSException skips the clearing
            	// and is ignored, yet the state still ends as Initialized and true is returned.
            	_adminSession.removeEventListener(servlet);
            	_bListenerRegistered = false;
                
            } 
            catch (DSException dse)
             {
                
             }
       
       if(_dscLog.isInfoEnabled())
       {
           _dscLog.info(LOG_HEADER + "Service stopped");
       }

       // The state goes back to Initialized rather than Not Running, so start can be called again.
       _sState = "Initialized";

       return _bIsStopSuccessful;
    }

     

     protected static String getName()
     {
         return _sName;
     }


     protected static String getState()
     {
         return _sState;
     }
    
     protected static DSCredential getCredential()
     {
         return _dsCredential;
     }
     
     /**
      * Always returns true; the new credential is used only when start or stop next has to create
      * the admin session.
      */
     protected synchronized static boolean setCredential( DSCredential dsCredential )
     {
         _dsCredential = dsCredential;
         return true;
     }

     /**
      * Gets the service mode
      */
     public static String getMode()
     {
     	return _sMode;
     }
     
     /**
      * Sets the service mode.
      */
     public static synchronized boolean setMode( String sMode )
     {
     	final String LOG_HEADER = LOG_CLASS_NAME + "setMode: ";
     	
     	if(_dscLog.isInfoEnabled())
         {
             _dscLog.info(LOG_HEADER + "Service mode set to" + sMode);
         }
         
     	// Any string is accepted and reported by getStatus as it is.
     	_sMode = sMode;
         return true;
     	
     }
     
     public static com.cymelia.docushare.monitor.ServiceStatus getStatus(){

         // Builds a new snapshot from the three static fields on each call.
         return new ServiceStatus (_sName, _sState, _sMode);
	 }
     
     
     /**
      * Handles every HTTP method. It applies the gate checks in order, authenticates the caller,
      * dispatches to a Method and maps the Method's failures to HTTP status codes. The DSSession
      * obtained for the request is closed in the finally block.
      */
     protected void service(HttpServletRequest hsrRequest, HttpServletResponse hsrResponse)
     throws ServletException, IOException
     {
    	 
    	long startTime = System.currentTimeMillis();
   	    String LOG_HEADER = LOG_CLASS_NAME + "service: ";
   	    DSSession dssSession = null;
   	    String sMethodName = null;
   	 
        // 41 is the hosted services feature flag
        if(_adminSession != null && _adminSession.isEnabled(41L)) {
            // Such requests are refused with 401 before any other check; this gate has no effect
            // until start has created the admin session.
            _dscLog.warn("DSWebServlet.runXml: Hosted Services is enabled therefore HTTPXML requests are disabled");
            hsrResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
   	    
   	    if(_dscLog.isDebugEnabled())
   	    {
        	   // Header dump for debugging; the Authorization value is masked, so this loop never
        	   // logs credentials.
        	   Enumeration e = hsrRequest.getHeaderNames();
               while( e.hasMoreElements() )
               {
                   String header = (String) e.nextElement();
                   String value = "Authorization".equalsIgnoreCase(header) ? "****" : hsrRequest.getHeader(header);
                   _dscLog.debug( LOG_HEADER + "Header " + header + " = " + value);
               }
   	    }
   	    
   	    // A disabled service and a non-running state both answer 503; the state check also tells
   	    // the client the current state.
   	    if (!_bEnableWebdav)
        {
            if(_dscLog.isTraceEnabled())
            {
                _dscLog.trace(LOG_HEADER + "Webdav called but not enabled");
            }
          
            hsrResponse.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "WebDAV service is unavailable");
          
            return;
        }
        
        if ( !_sState.equals( "Running" ) )
        {
            if(_dscLog.isTraceEnabled())
            {
                _dscLog.trace(LOG_HEADER + "Webdav service is not running");
            }
            
            hsrResponse.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "DocuShare WebDAV service state: " + _sState);
            
            return;
        }
        
        // Creates the container HTTP session if the request has none.
        hsrRequest.getSession(true);
        
        
        if(_dscLog.isDebugEnabled())
        {
        	String pathInfo  = hsrRequest.getPathInfo();
        	
        	hsrRequest.getServletPath();
        	
        	_dscLog.debug(LOG_HEADER + "pathInfo=" + pathInfo);
        }
        
    	// In case it was not initialized, try again at first request
    	if (_dsSessionManager == null)
    	{
    		if ( ObjectRegistry.getRegistry() != null )
            {
    			_dsSessionManager = (HTTPServletDSSessionManager)ObjectRegistry.getRegistry()
                .getObject(HTTPServletDSSessionManager.class.getName());
            	
                _dscLog.debug("Got HTTPServletDSSessionManager from ObjectRegistry");
            }
            else
            {
            	_dscLog.error(LOG_HEADER + "Failed getting HTTPServletDSSessionManager because of ObjectRegistry failure.");
            }
    	}
   	    
    	try
    	{
    		
        	 /*----------------------------------------------------------
        	 * The order for answering WWW-Authenticate challenges is
        	 * 1) Authorization header
        	 * 2) Credentials from the cookie
        	 * 3) send a 401 response with the WWW-Authenticate header
        	*-----------------------------------------------------------*/
        	try {

               	// A header takes priority: login decodes it and opens a new DSSession, which the
               	// session manager then records in its maps and cookie.
               	String sCredentials = hsrRequest.getHeader("Authorization");
               	if (sCredentials != null)
               	{
               		_dscLog.debug(LOG_HEADER + "credentials login () Authorization credentials received");
               		dssSession = this.login (sCredentials, hsrRequest);
             
               		// make sure the session is sent back to the client
               		if (dssSession != null)
               		{
               			_dscLog.debug(LOG_HEADER + "Authorization login return dsSession updateMapsAndCookies");
               			_dsSessionManager.updateMapsAndCookie(new RoutingCookieSetter(hsrRequest, hsrResponse), dssSession, dssSession.getCredential(), false);
               		}
               	}
               	else 
               	{
               		if ( _dsSessionManager != null ) {
               			try
               			{
               				// Without a header, the manager tries to rebuild a session from the
               				// request. Its failures are only debug-logged and lead to the
               				// challenge below.
               				HTTPServletDSSessionAuthData data = _dsSessionManager.createSessionFromRequest(new RoutingCookieSetter(hsrRequest, hsrResponse));
        		      
               				if(_dscLog.isDebugEnabled())
               				{
               					_dscLog.debug( LOG_HEADER + "cookie Authorization try to authenticate user with cookie data: " + data );
               				}

               				if ( data != null )
               				{
               					dssSession = data.getSession();

               				}
        			      
                		}
               			catch ( DSException dse )
               			{
               				_dscLog.debug( LOG_HEADER + "_dsSessionManager.createSessionFromRequest() failed");
               			}
               		}
        		      
               		// When neither source yields a session, a 401 with the BASIC challenge asks
               		// the client to send credentials.
               		if (dssSession == null)
               		{
               			_dscLog.debug( LOG_HEADER + "No authorization credentials, sending challenge response" );
               			hsrResponse.setHeader( "WWW-Authenticate", CHALLENGE );
               			hsrResponse.sendError( HttpServletResponse.SC_UNAUTHORIZED );
               			return;
               		} 
               	}
        	}
        	catch (DSInvalidLicenseException e)
        	{
    	    	_dscLog.debug(LOG_HEADER + "License Exception on login");
               	hsrResponse.sendError( HttpServletResponse.SC_FORBIDDEN);
               	return;
        	}
              
        	catch (DSWebdavException e)
        	{
               	_dscLog.debug(LOG_HEADER + "Webdav Exception on login (Error code) " + e.getErrorCode());
               	int errCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
               	// The codes come from login. Code 5 (rejected user or password) and 3103
               	// (undecodable token) give 401, 8 (missing or non-BASIC header) gives 403, and
               	// anything else, 3100 included, gives 500.
               	switch(e.getErrorCode())
               	{
               	
               		// failed authentication or undecodable credentials
               		case 5:
               		case 3103:
               			errCode = HttpServletResponse.SC_UNAUTHORIZED; 

               			break;

               		// credentials that are not BASIC
               		case 8:
               			errCode = HttpServletResponse.SC_FORBIDDEN;
               			break;
      
               		default:
               			errCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
               			break;
      
               	}
               	
               	_dscLog.debug(LOG_HEADER + "Webdav Exception on login (sendError) " + errCode );
               	hsrResponse.sendError(errCode);
               	return;
        	}

        	catch (DSException e)
        	{
               	_dscLog.debug(LOG_HEADER + "DSException on login");
               	hsrResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
               	return;
        	}
        	catch (Exception e)
        	{
        	}
        	
        	// The name is upper-cased before lookup, so a lowercase verb resolves to the same
        	// handler.
        	sMethodName = hsrRequest.getMethod().toUpperCase();
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Webdav method: " + sMethodName);
            }

            // TRACE is answered by the HttpServlet default, which echoes the request back; it does
            // not go through the method manager.
            if (sMethodName.equals("TRACE"))
            {
                doTrace(hsrRequest, hsrResponse);
                return;
            }
            else
            {

                Method mMethod = _wmmMethodManager.getMethod(sMethodName);
                // An unknown verb gets 501 without an access log entry.
                if (mMethod == null)
                {
                    if(_dscLog.isTraceEnabled())
                    {
                        _dscLog.trace(LOG_HEADER + "Method not implemented: " + sMethodName);
                    }
                    
                   hsrResponse.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
                    
                    return;
                }
                try
                {
                    String sPathInfo = WebdavUtils.getPathInfo(hsrRequest);
                    if (_dscLog.isDebugEnabled())
                    {
                    _dscLog.debug(LOG_HEADER + "pathInfo from request: " + sPathInfo);
                    }
                    // The path is split into the argument array that both the access log entry and
                    // the Method receive.
                    String[] saArgs = WebdavUtils.parsePathInfo(sPathInfo);
                    getAccessLog().info( new DSAccessLog(dssSession.getLoginPrincipalHandle(),
                                                             hsrRequest.getHeader("user-agent"),
                                                             hsrRequest.getRemoteAddr(),
                                                             sMethodName,
                                                             saArgs));
                    if(_dscLog.isDebugEnabled())
                    {
                        _dscLog.debug(LOG_HEADER + "Running the Webdav method");
                    }
                    
                    mMethod.run(hsrRequest, hsrResponse, dssSession, saArgs);
                    if(_dscLog.isTraceEnabled())
                    {
                        _dscLog.trace(LOG_HEADER + "Method has executed, returning response");
                    }
                }
                // On an authorization failure ask the client to authenticate again
                catch (DSAuthorizationException e)
                {
                    if(_dscLog.isDebugEnabled())
                    {
                        _dscLog.debug(LOG_HEADER + "Authentication Exception while running method");
                    }

                    // An authorization failure inside the method answers 401 with the BASIC
                    // challenge again.
                    hsrResponse.setHeader( "WWW-Authenticate", CHALLENGE );
                    hsrResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    hsrResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                }
                catch (DSWebdavException e)
                {
                    if(_dscLog.isDebugEnabled())
                    {
                        _dscLog.debug(LOG_HEADER + 
                                      "Webdav Exception while running method. Error:" + 
                                      e.getErrorCode());
                    }

                    // Codes 8 and 9 become 400; any other code is sent unchanged as the HTTP
                    // status.
                    switch(e.getErrorCode())
                    {
                        case 8: 
                        case 9:
                            hsrResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
                             break;
                        default:
                            hsrResponse.sendError(e.getErrorCode());
                    }

                }
                catch (DSException e)
                {
                    if (_dscLog.isEnabledFor(DSLevel.WARN))
                    {
                    _dscLog.warn(LOG_HEADER + 
                                  "DSException while running method. Error:" + 
                                  e.getFullStackTraceString());
                    }                                      

                    // For other server errors only 8, 9 and 400 map to 400; everything else is
                    // reported as 500, and the full stack trace is logged at warn level.
                    switch(e.getErrorCode())
                    {
                        case 8: 
                        case 9:
                        case 400:
                            hsrResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
                             break;
                        default:
                            hsrResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }                    
                }
            }
        }
        finally
        {
            if(_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "DSSession close");
            }
            
            // Runs on every exit from the try, early returns included, so a session opened for
            // this request is always closed; errors from close are ignored.
            if(dssSession != null)
                try
                {
                dssSession.close();
                } catch (DSException dsex)
                {
                    
                };
        }
        // Every return above skips this, so the timing is logged only for requests that reached a
        // Method or failed inside it.
        if(_dscLog.isTraceEnabled())
        {
            _dscLog.trace(LOG_HEADER + "Total time to do the  " + sMethodName + " command is " + 
                                 (System.currentTimeMillis() - startTime));          
        }
    }
    
    /**
     * Turns a BASIC Authorization header into a new DSSession and writes a LOGIN access entry. It
     * throws DSWebdavException with code 8 for a null or non-BASIC header, 3103 when the token
     * cannot be decoded or has no ':', 5 when the server rejects the credentials and 3100 for
     * other server errors.
     */
    protected DSSession login(String sWebdavCredentials, HttpServletRequest hsrRequest)
    throws DSWebdavException
    {
    	DSSession dssSession = null;
        final String LOG_HEADER = LOG_CLASS_NAME + "login: ";

        
        //-----------------------------------------------
        // If Authorization parameter is null thrown error
        // If Authorization parameter is not BASIC thrown error
        // If Authorization parameter is BASIC do work
        //-----------------------------------------------

        //-----------------------------------------------
        // If null throw an authroization exception
        //-----------------------------------------------
        if( sWebdavCredentials == null )
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Credentials are null");
            }

            throw new DSWebdavException( 8, "Credentials can not be null" );
        }
    
        //-----------------------------------------------
        // If BASIC authorized decode user name and password
        //-----------------------------------------------
        String sRealm = "";
        String sUserCredentials;
        
        // The scheme check ignores case and surrounding blanks, so "basic abc" passes, while a
        // header with another scheme gets code 8.
        if (!sWebdavCredentials.trim().toUpperCase().startsWith("BASIC "))
        {
            //------------------------------------------------------
            // If the http authentiation level is not set to basic
            // throw an authorization exception
            //------------------------------------------------------

            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Not using BASIC authorization");
            }

            throw new DSWebdavException(8, "Not the BASIC credentials.");
            
        }
        
        //--------------------------------------------------------
        // Get the USER:PASSWORD string from the Auhtorization parameter
        //--------------------------------------------------------
        sRealm = sWebdavCredentials
                    .substring(sWebdavCredentials.lastIndexOf(' ') +1);
        
        // The token is the text after the last space, so extra spaces between the scheme and the
        // token do no harm.
        if (_dscLog.isDebugEnabled())
        {
         _dscLog.debug(LOG_HEADER + "Realm received");
        }
        
        // Create a decoder to decode the authorization string
        if (dssSession == null)
        {
	        Base64Decoder b64dDecoder = new Base64Decoder( sRealm );
	    
	        // If it is base64 encoded decode the string and set the user and password to local vars.
	        sUserCredentials = b64dDecoder.execute();
	    
	        // A null result from the decoder is treated as an undecodable token and reported as
	        // code 3103.
	        if ( sUserCredentials == null )
	        {
	            // The string could not be decoded, sent back an unauthorized
	            if (_dscLog.isDebugEnabled())
	            {
	                _dscLog.debug(LOG_HEADER + "ERROR: Unable to decode user credentials from realm");
	            }
	
	            // Username:password could not be decoded
	            throw new DSWebdavException( 3103, "login failed." );
	            
	        }
	        
	        // Get locate of ':' on the decoded Authorization string
	        int iSeparatorIndex = sUserCredentials.indexOf(':');
	        
	        // Check for a substring
	        if ( iSeparatorIndex == -1 )
	        {
	            // Decoded text without a ':' has no password part, so it is rejected the same way.
	            throw new DSWebdavException( 3103, "login failed." );
	        }

	        try
	        {
	           // Splits at the first ':', so the password may itself contain colons; for example,
	           // "dom/bob:a:b" gives the user ID dom/bob and the password a:b.
	           String sUserID   = sUserCredentials.substring( 0, iSeparatorIndex);
	           String sPassword = sUserCredentials.substring( iSeparatorIndex + 1 );
	           String sUsername = null;
	           String sDomain   = null;
	           
	           // The user ID is split on '/' or '\'. A single token is the user name; with two or
	           // more, the first is the domain and the second the user name, and further tokens
	           // are dropped. An empty user ID leaves sUsername null.
	           StringTokenizer tokens = new StringTokenizer (sUserID, "/\\");
	           
	           if (tokens.hasMoreTokens()) 
	           {
	        	   sUsername = tokens.nextToken();
	           } 

	           if (tokens.hasMoreTokens()) 
	           {
	        	   sDomain   = sUsername;
	        	   sUsername = tokens.nextToken();
	           } 
	           
	           // If the user ID names no domain, the server's default login domain is used.
	           if(sDomain == null)
	        	   sDomain = _dssServer.getDefaultLoginDomain();
	           
	           dssSession = _dssServer.createSession(sDomain, sUsername, sPassword, "webdav");
	           _dscLog.debug ( LOG_HEADER + "Created a session for " + sUsername + " - " + sDomain);

	           if(dssSession != null)
	           {
	        	    // A non-empty space name found in the request attribute is passed to setSpace
	        	    // on the new session; null or empty leaves the session as created.
	        	    String spaceName = (String)hsrRequest.getAttribute("com.cymelia.docushare.SPACE");
	        	    if(spaceName != null)
	        	    {
	        	    	if(spaceName.length() > 0) {
		        	    	dssSession.setSpace(spaceName);
		        	   		_dscLog.debug ( LOG_HEADER + "get space name = " + spaceName);
	        	    	}
	        	    }	           
	           }          
	      
	        } // end try
	      
	        
	        //---------------------------------------------------------
	        // Authentication with the decoded credentials failed.
	        //---------------------------------------------------------
	        catch ( DSAuthenticationException dse )
	        {
                // Rejected credentials become code 5, which service answers with 401; other server
                // errors become 3100, which service answers with 500.
                if (_dscLog.isDebugEnabled())
                {
	                _dscLog.debug(LOG_HEADER + "Failed to create a session using domain, username and password");
	            }
                throw new DSWebdavException(5,dse);
	        }
	        
	        catch ( DSException dse )
	        {
                if (_dscLog.isDebugEnabled())
                {
	                _dscLog.debug(LOG_HEADER + "Unknown error while creating a session");
	            }
                throw new DSWebdavException(3100,dse);
	        }
        }
        
        try
		{
          // A failure to write the LOGIN access entry is only debug-logged and does not fail the
          // login.
          getAccessLog().info( new DSAccessLog(dssSession.getLoginPrincipalHandle(),
                                                   hsrRequest.getHeader("user-agent"), 
                                                   hsrRequest.getRemoteAddr(),
                                                   "LOGIN",
                                                   new String[]{"BASIC"}
                                                   ));
		} 
        catch (DSException dex)
        {
                _dscLog.debug("Unable to log LOGIN message");
        }    
  
        return dssSession;
        
    }
    
  
    /**
     * Event callback for the listener registered on the admin session. Object creation, relevant
     * property changes and link changes each recompute WebDAV titles through a TitleManager on
     * that session. Title errors are logged and swallowed, and the method returns true for every
     * event type.
     */
    public boolean doProcess(DSEventObj event)
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "doProcess: "; 
       
        int type = event.getType();
        
        switch(type)
        {
            // object created
            case DSEventObj.OBJECT_CREATED:
            {
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug(LOG_HEADER + "OBJECT CREATED EVENT");
				}

                DSObjectEvent evt = (DSObjectEvent)event;
                // Each event builds a new TitleManager on the shared admin session.
                TitleManager manager = new TitleManager(_adminSession);
                try
                {
                    manager.setWebdavTitle(evt.getObjectHandle(), null);

                }
                catch (DSException e)
                {
                    // A title failure is logged at error level with its code and does not stop
                    // event handling.
                    if (_dscLog.isEnabledFor(DSLevel.ERROR))
                    {
                        _dscLog.error(LOG_HEADER + "ERROR: Exception [" + e
                        .getErrorCode() + "] thrown when attempting to create the webdav title. Reason: " +
                        e.getMessage());
                    }

                }
                break;
            }
            // property changed
            case DSEventObj.OBJECT_PROP_CHANGED:
            {
            if (_dscLog.isDebugEnabled())
                {
                    _dscLog.debug(LOG_HEADER + "PROP CHANGED EVENT");
                }

                DSObjectEvent evt = (DSObjectEvent)event;
                String[] propertyNames = evt.getPropertyNames();
                // Only a title change, or a content_type change while auto-extensions are enabled,
                // triggers an update. The loop stops at the first such property, and a null name
                // list means no update.
                boolean updateTitle = false;
                
                if(propertyNames != null)
                {
                    for(int i = 0; i < propertyNames.length; i++)
                    {
	                    // If the title has changed, we need to update the webdav_title
                        if(propertyNames[i].equals("title"))
                        {
                            updateTitle = true;
                            
                            if (_dscLog.isDebugEnabled())
                            {
                                _dscLog.debug(LOG_HEADER + "Title has changed");
                            }
                            break;
                        }

                        // If the content type has changed and autoextensions is enabled, we
                        // need to update the webdavtitle with the new extension
                        else if(propertyNames[i].equals("content_type")
                           && _dswcConfig.getEnableAutoExtensions())
                        {
                            updateTitle = true;
                            
                            if (_dscLog.isDebugEnabled())
                            {
                                _dscLog.debug(LOG_HEADER + "Content type has changed");
                            }
                            break;
                        }

                    }
                }

                if(updateTitle)
                {
                    TitleManager manager = new TitleManager(_adminSession);
                    try
                    {
                        manager.setWebdavTitle(evt.getObjectHandle(), null);

                    }
                    catch (DSException e)
                    {
                        if (_dscLog.isEnabledFor(DSLevel.ERROR))
                        {
                            _dscLog.error(LOG_HEADER + "ERROR: Exception [" + e
                            .getErrorCode() + "] thrown when attempting to update the webdav title [" + evt.getObjectHandle().toExternalForm() + "]. Reason: " +
                             e.getMessage());
                        }

                    }
                }
                break;
            }
            
            // link changed
            case DSEventObj.LINK_CHANGED:
            {
                if (_dscLog.isDebugEnabled())
                {
                    _dscLog.debug(LOG_HEADER + "LINK CHANGED EVENT");
                }
                // Each destination handle of the link gets its title recomputed; a null array is
                // treated as a removed link and nothing is done.
                DSHandle[] handles = ((DSLinkEvent)event).getDestinationHandles();
                if (handles == null)
                {
                    // link removed
                }
                else                
                {


                    for (int i=0; i<handles.length; i++) 
                    {                            
                    // One TitleManager per handle; a failing handle is logged and the loop moves
                    // on to the next.
                    TitleManager manager = new TitleManager(_adminSession);
                    try
                    {
                            manager.setWebdavTitle(handles[i], null);
                    }
                    catch (DSException e)
                    {
                        if (_dscLog.isEnabledFor(DSLevel.ERROR))
                        {
                                _dscLog.error(LOG_HEADER + "ERROR: Exception [" + e
                                .getErrorCode() + "] thrown when attempting to update the webdav title [" + handles[i].toExternalForm() + "]. Reason: " +
                                 e.getMessage());
                        }

                    }
                        
                    } 
                }
                break;
            }
            
            default:
            {
                break;
            }
        }
        return true;
    }
    
    
    /**
     * Registers the servlet's event listener on a given admin session from a separate thread,
     * using its own configuration object to decide whether titles are enabled.
     */
    protected static class setWebdavListenersThread extends Thread 
    {
        private DSSession _tAdminSession;
        private DSWebdavServlet _tServlet;
        private DSWebdavConfig _tConfig;

        public setWebdavListenersThread(DSSession adminSession, DSWebdavServlet servlet) 
        {
            _tAdminSession = adminSession;
            _tServlet = servlet;
            
            // A DSWebdavException with code 3121 is not retried; any other code retries with the
            // explicit WebDAV.properties location, and remaining failures are ignored, leaving
            // _tConfig unset.
            try
            {
                _tConfig = DSWebdavConfig.getConfig();
            }
            catch (DSWebdavException we)
            {
            	if(we.getErrorCode() != 3121)
            	{
            		try {
    					String sXMLConfigFile = DSUtil.getConfigLocation("jp.co.beltelio.docushare.webdav.config"
            	                , "WebDAV.properties");
            	
    					_tConfig =  DSWebdavConfig.getConfig(sXMLConfigFile);
    				} catch (DSException de) {
    				
    				    // nothing to do
    				}
            	}
            }
    		catch (Exception de2)
    		{
    			// nothing to do
    		}
        }


    	
        public void run() 
        {

        	_dscLog.debug( "setWebdavListeners (getEnableWebdavTitles): " + _tConfig.getEnableWebdavTitles() );
            try
            {
              
                // Does nothing when either argument is null or a listener is already registered,
                // which is the same shared flag that start checks.
                if ( (_tAdminSession != null) && (_tServlet != null) && !_bListenerRegistered ) 
                {
                    if(_tConfig.getEnableWebdavTitles())
                    {
                        if (_dscLog.isDebugEnabled())
                        {
                            _dscLog.debug( "setWebdavListeners Registering new event listener");
                        }
                        // object created, property changed and link changed events
                        _tAdminSession.addEventListener( _tServlet, new int[]{DSEventObj.OBJECT_CREATED,
                                                                           DSEventObj.OBJECT_PROP_CHANGED,
                                                                           DSEventObj.LINK_CHANGED }, "WebDAV");
                        // Setting the shared flag keeps start from adding a second listener.
                        _bListenerRegistered = true;
                    }
				}
            }
            catch (DSException e)
            {
               
            }

        }
       
    }
    
    /**
     * Recomputes the titles of all objects on a separate thread and records success in the
     * configuration.
     */
    protected static class setAllWebdavTitlesThread extends Thread 
    {
        private DSSession _tAdminSession;
        private DSWebdavConfig _tConfig;

        public setAllWebdavTitlesThread(DSSession adminSession) 
        {
            _tAdminSession = adminSession;
            
            // Loads the configuration the same way as setWebdavListenersThread, including the 3121
            // case.
            try
            {
                _tConfig = DSWebdavConfig.getConfig();
            }
            catch (DSWebdavException we)
            {
            	if(we.getErrorCode() != 3121)
            	{
            		try {
    					String sXMLConfigFile = DSUtil.getConfigLocation("jp.co.beltelio.docushare.webdav.config"
            	                , "WebDAV.properties");
            	
    					_tConfig =  DSWebdavConfig.getConfig(sXMLConfigFile);
    				} catch (DSException de) {
    				
    				    // nothing to do
    				}
            	}
            }
    		catch (Exception de2)
    		{
    			// nothing to do
    		}
        }


    	
        public void run() 
        {
            TitleManager manager = new TitleManager(_tAdminSession);
            try
            {
                // Only a true result marks the titles as initialized and saves the config; a false
                // result or a DSException leaves that setting unchanged.
                boolean titlesSet = manager.setAllWebdavTitles();
                if (titlesSet)
                {
                   _tConfig.setTitlesInitialized(true);
                   _tConfig.save();
                }

             }
             catch (DSException e)
             {
                 
            }
        }
    }
}
