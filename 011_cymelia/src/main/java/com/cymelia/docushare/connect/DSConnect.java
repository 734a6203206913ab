/*
 * Hands out and registers RMI service handles, with one monitor service per machine acting as the
 * broker. Every connect overload ends in connect(sMachine, sName, iType), which gets a monitor
 * handle through findCorrectMonitor and its per-machine cache, then asks that monitor for the
 * named service or returns the monitor itself. Every export overload ends in export(sName, iType,
 * Remote). That method either queues the service for a background DSConnectEngine thread or blocks
 * until the local monitor accepts it, then binds chosen name and type pairs into the RMI registry
 * at the URL built by getURL. Debug tracing is re-read from a system property at the start of each
 * lookup, connect and export call.
 */
package com.cymelia.docushare.connect;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Use DSConnect for connecting services to each other.
 * Use DSConnect for letting the monitor know about new services.
 */

public class DSConnect
{
  /**
   * Created lazily by startEngine, together with _tEngine, the thread that runs it. The URL-based
   * export overloads start it on every path; export(sName, iType, Remote) starts it only when
   * delayed export is on.
   */
  private static DSConnectEngine _dsceEngine = null;
  private static Thread _tEngine = null;
  /**
   * Set again by checkDebug at the start of each lookup, connect and export call, so a change to
   * the trackrmi property takes effect on the next call.
   */
  private static boolean _bDebug = false;
  // cache of monitor handles per machine
  private static Hashtable<String, MonitorServiceControl> _htMonitors = null;
  /**
   * Filled by export(sName, iType, Remote) with every exported handle. The key is the name
   * followed by the decimal type number, so "DSServer" with type 3 gives "DSServer3". A second
   * export under the same key replaces the earlier handle.
   */
  private static Hashtable<String, Remote> _htHandles = new Hashtable<String, Remote>();


  /**
   * Only builds the registry URL through getURL and never contacts the registry or a monitor. Any
   * failure is rethrown as a DSException with REMOTE_INTERFACE_PROBLEM.
   */
  public static String lookup(String sName, int iType)
    throws RemoteException,
           DSException
  {
    checkDebug();
    if(_bDebug)
      System.out.println("DSConnect.lookup: start");
    if(_bDebug)
      System.out.println("DSConnect.lookup: >" + sName +
        "< >" + ServiceLocator.type(iType) + "<");

    try
    {
      String bind = getURL(sName, iType);
      return bind;
    }
    catch( Exception e )
    {
      throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,e.getMessage());
    }
  }


    /**
     * Joins the machine and port into one string, so "host" and "1099" become "host:1099". That
     * string is the monitor cache key, and because it contains ':' monitorConnect does not add a
     * default port to it.
     */
    public static Remote connect(String sMachine, String sPort, String sName, int iType)
        throws RemoteException, NotBoundException, DSException
    {
	checkDebug();
    	if(_bDebug)
    	    System.out.println("DSConnect.connect: start");
    	if(_bDebug)
    	    System.out.println("DSConnect.connect: >" + sMachine +
    		"< >" + sPort + "< >" + sName + "< >" + ServiceLocator.type(iType) + "<");
    		
    	// the port is concatenated onto the machine name
    	String sFullMachine = sMachine + ":" + sPort;
    	if(_bDebug)
    	    System.out.println("DSConnect.connect: call DSConnect.connect(" + sFullMachine + ", " + sName + ", " + ServiceLocator.type(iType) + ")");
    		Remote r = connect(sFullMachine, sName, iType);
    		if(_bDebug)
    			System.out.println("DSConnect.connect: end of line");
    		return r;
    }


    /**
     * Static and synchronized, so it shares the class lock with export(sName, iType, Remote), and
     * the monitor cache is never touched by two of these calls at once. A RemoteException passes
     * out unchanged; any other exception becomes a DSException.
     */
    public static synchronized Remote connect(String sMachine, String sName, int iType)
        throws RemoteException, NotBoundException, DSException
    {
	checkDebug();
        if(_bDebug)
            System.out.println("DSConnect.connect: start");
        if(_bDebug)
            System.out.println("DSConnect.connect: >" + sMachine + "< >" + sName + "< >" + ServiceLocator.type(iType) + "<");

      try
      {
        // lets find out what monitor to use!
        MonitorServiceControl mscMonitor = findCorrectMonitor(sMachine);
        if(mscMonitor == null)
        {
          if(_bDebug)
            System.out.println("DSConnect.connect: try to connect to the monitor");
          // no - lets try to find the monitor on the correct system
          try
          {
	    // findCorrectMonitor handles its own failures and returns null instead of throwing. This
	    // is one immediate retry with no delay, and a second null leaves mscMonitor null for the
	    // checks below.
	    mscMonitor = findCorrectMonitor(sMachine);
            if(_bDebug)
              System.out.println("DSConnectEngine.connect: connected to the monitor");
          }
          catch(Exception dse)
          {
            if(_bDebug)
              System.out.println("DSConnectEngine.connect: caught Exception trying to connect to the monitor >" + dse.getMessage() + "<");
            mscMonitor = null;
          }
        }

        /* a request for the monitor itself returns the monitor
           handle directly instead of asking the monitor */
        if(sName.equals("monitor") && iType == ServiceLocator.OPS)
        {
          if(_bDebug)
            System.out.println("DSConnect.connect: this is an attempt to connect to the monitor ops interface");

          // For the monitor's own OPS interface, the cached handle is returned only if pingMonitor
          // returns true. A false result, or no monitor at all, is reported as a RemoteException.
          if(mscMonitor != null)
          {
            if(_bDebug)
              System.out.println("DSConnect.connect: we had a connection to the monitor so lets test and use it!");

            // test the handle
            boolean bTest=mscMonitor.pingMonitor("123");
            // we had a connection so lets try it!
            if(bTest == true)
            {
              if(_bDebug)
                System.out.println("DSConnect.connect: we had a connection to monitor works so use it");
              return mscMonitor;
            }
            else
              throw new RemoteException("DSConnect.connect: handle to monitor not null but does not work");
          }
          else
            throw new RemoteException("DSConnect.connect: not connect to the monitor yet");
          
        }
        else
        // this is an attempt to connect to non monitor
        {
          if (mscMonitor != null)
          {
            // A null handle from connectService is treated as a failure. Both RemoteException and
            // MonitorException are replaced by a new RemoteException that keeps only the name and
            // type, so the original message appears only in debug output.
            try
            {
              if(_bDebug)
                System.out.println("DSConnect.connect: we had a connection to the monitor so lets try it!");

              
              // we had a connection so lets try it!
              Remote r=mscMonitor.connectService(sName, iType);
              if(_bDebug)
                System.out.println("DSConnect.connect: got handle >" + r + "< >" + sName + "< >" + ServiceLocator.type(iType) + "<");

              if(r != null)
              {
                  if(_bDebug)
                    System.out.println("DSConnect.connect: got handle >" + r + "< >" + sName + "< >" + ServiceLocator.type(iType) + "<");
                return r;
              }
              else
                throw new RemoteException("DSConnect.connect: unable to connect to >" + sName + "< >" + ServiceLocator.type(iType) + "< in a timely mannor");

            }
            catch(RemoteException re)
            {
              if(_bDebug)
                System.out.println("DSConnect.connect: caught RemoteException " + re.getMessage());
              throw new RemoteException("DSConnect.connect: (RemoteException)unable to connect to >" + sName + "< >" + ServiceLocator.type(iType) + "< in a timely mannor");
            }
            catch(MonitorException me)
            {
              if(_bDebug)
                System.out.println("DSConnect.connect: caught MonitorException " + me.getMessage());
              throw new RemoteException("DSConnect.connect: (MonitorException) unable to connect to >" + sName + "< >" + ServiceLocator.type(iType) + "< in a timely mannor");
            }
          }
          else
          {
            throw new RemoteException("DSConnect.connect: not connect to the monitor yet so unable to resolve handles");
          }
        }

      }
      catch(RemoteException re)
      {
        // This catch must come before the general Exception catch, or remote failures would be
        // rewrapped as DSException.
        throw re;
      }
      catch( Exception e )
      {
        throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,e.getMessage());
      }
    }



  public static Remote connect(String sName, int iType)
        throws RemoteException, NotBoundException, DSException
  {
    checkDebug();
    if(_bDebug)
      System.out.println("DSConnect.connect: start");
    if(_bDebug)
      System.out.println("DSConnect.connect: >" + sName + "< >" + ServiceLocator.type(iType) + "<");

    if(_bDebug)
      System.out.println("DSConnect.connect: calling DSConnect(localhost, " + sName + ", " + ServiceLocator.type(iType) + ")");

      return connect("localhost", sName, iType);
  }


  /**
   * Splits the URL into its parts. For "//host:1099/DSServer.T.2", the machine is "host:1099", the
   * server part is "DSServer.T.2", the name is "DSServer.2" because the instance 2 is numeric, and
   * the type is the one ServiceLocator maps "T" to. The parsing runs outside any try, so a
   * NoSuchElementException from a short URL leaves this method unwrapped.
   */
  public static Remote connect(String sUrl)
      throws RemoteException, NotBoundException, DSException
  {
    checkDebug();
    if(_bDebug)
      System.out.println("DSConnect.connect(sUrl): start");
    if(_bDebug)
      System.out.println("DSConnect.connect(sUrl): >" + sUrl + "<");

    // parse the sUrl
    String sMachine = parseMachineFromUrl(sUrl);
    if(_bDebug)
      System.out.println("DSConnect.connect(sUrl): machine from url >" + sMachine + "<");

    String sServer = parseServerFromUrl(sUrl);
    if(_bDebug)
      System.out.println("DSConnect.connect(sUrl): server from url >" + sServer + "<");

    String sName = parseNameFromServer(sServer);
    if(_bDebug)
      System.out.println("DSConnect.connect(sUrl): name from server >" + sName + "<");

    int iType = parseTypeFromServer(sServer);
    if(_bDebug)
      System.out.println("DSConnect.connect(sUrl): type from server >" + ServiceLocator.type(iType) + "<");

    if(_bDebug)
      System.out.println("DSConnect.connect(sUrl): lets call DSConnect.connect to handle this connection request");

    return connect(sMachine, sName, iType);
  }


  /**
   * Only widens the object to Remote and passes it to export(sName, iType, Remote).
   */
  public static void export(String sName, int iType, UnicastRemoteObject uroRemote)
    throws RemoteException,
           DSException
  {
    checkDebug();
    if(_bDebug)
      System.out.println("DSConnect.export(UnicastRemoteObject): start");
    if(_bDebug)
      System.out.println("DSConnect.export(UnicastRemoteObject): >" + sName + "< >" + ServiceLocator.type(iType) + "<");

    Remote r = uroRemote;
    if(_bDebug)
      System.out.println("DSConnect.export(UnicastRemoteObject): move call to export(Remote)");

    export(sName, iType, r);
    if(_bDebug)
      System.out.println("DSConnect.export(UnicastRemoteObject): moved call to export(Remote)");
  }



  /**
   * Naming.rebind replaces any binding already held under that URL. The registry host and port
   * come from the system properties read in getURL, not from the caller.
   */
  private static void exportToRMI(String sName, int iType, Remote rRemote, boolean bDebug)
          throws RemoteException, MalformedURLException, Exception
  {

    if(_bDebug)
      System.out.println("DSConnect.exportToRMI: add to rmiregistry for >" + sName + "< >" + ServiceLocator.type(iType) + "<");
    String bind = getURL(sName, iType);
    Naming.rebind(bind, rRemote);
    if(_bDebug)
      System.out.println("DSConnect.exportToRMI: add to rmiregistry for >" + sName + "< >" + ServiceLocator.type(iType) + "< as >" + bind + "<");

  }



  /**
   * Binds under the service name and type a remote object that offers only the methods of the
   * interface, each forwarded to the given object; so an object that implements several remote
   * interfaces can be reached under each type through the one that belongs to it.
   */
  public static void exportWrapped(Class iface, String sName, int iType, Remote rRemote)
    throws RemoteException,
           DSException
  {
    // Held in a final local so the anonymous handler can capture it; every proxy call is forwarded
    // to this object.
    final Remote target = rRemote;
    Remote wrapper = (Remote) java.lang.reflect.Proxy.newProxyInstance(iface.getClassLoader(),
        new Class[] { iface },
        new java.lang.reflect.InvocationHandler() {
          // The reflective call wraps any exception the target throws. Rethrowing the target
          // exception lets callers see the original exception, for example a RemoteException,
          // instead of a reflection wrapper.
          public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
            try {
              return method.invoke(target, args);
            } catch (java.lang.reflect.InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        });
    // Uses the same name-plus-type-number key as _htHandles. A second wrap under the same name and
    // type replaces the earlier entry.
    _htWrappers.put(sName + Integer.toString(iType), wrapper);
    // Exporting with port 0 lets RMI choose the port. The stub that exportObject returns, not the
    // proxy itself, is what goes through the normal export path.
    export(sName, iType, UnicastRemoteObject.exportObject(wrapper, 0));
  }

  /** The wrappers made by exportWrapped, held so that they stay exported. */
  private static Hashtable _htWrappers = new Hashtable();

  /**
   * Records the handle, registers it with the monitor either directly or through the engine
   * thread, then does the registry bindings. The registry bindings run on both paths, so with
   * delayed export the registry is updated before the monitor has been told.
   */
  public static synchronized void export(String sName, int iType, Remote rRemote)
    throws RemoteException,
           DSException
  {
    checkDebug();
    if(_bDebug)
      System.out.println("DSConnect.export(Remote): start");
    if(_bDebug)
      System.out.println("DSConnect.export(Remote): >" + sName + "< >" + ServiceLocator.type(iType) + "<");

    boolean bDelayExport = false;
    // Read on every call, so a change to the delay.export property affects the next export.
    String sDelayExport = System.getProperty("com.cymelia.docushare.delay.export");
    String sCacheName = sName + Integer.toString(iType);
    // The handle is cached before any monitor contact, so it stays recorded even when registration
    // with the monitor fails.
    _htHandles.put(sCacheName, rRemote);
    if(sDelayExport != null && sDelayExport.equalsIgnoreCase("true"))
      bDelayExport = true;

    // The delayed path queues a DSConnectRW for the engine thread and does not wait for the
    // monitor.
    if(bDelayExport == true)
    {
      if(_bDebug)
      System.out.println("DSConnect.export(Remote): DelayExport == true - export via the delay thread");

      if(_dsceEngine == null)
        startEngine();

      if(_bDebug)
        System.out.println("DSConnect.export(Remote): informing engine for >" + sName + "< >" + ServiceLocator.type(iType) + "<");

      DSConnectRW service = new DSConnectRW(sName, iType, rRemote);
      _dsceEngine.addService(service);
    }
    else
    {
      if(_bDebug)
        System.out.println("DSConnect.export(Remote): DelayExport != true - export via direct to monitor with blocking");

      // lets find out what monitor to use!
      MonitorServiceControl mscMonitor = findCorrectMonitor("localhost");
      // Loops until the local monitor answers. The loop has no upper bound and holds the class
      // lock, so other connect and export calls wait. A null result waits one second; an exception
      // reaching the catch waits two seconds in total.
      if(mscMonitor == null)
      {
        if(_bDebug)
          System.out.println("DSConnect.export(Remote): try to connect to the monitor");
        // no - keep trying until the local monitor answers
        while(mscMonitor == null)
        {
          try
          {
	    mscMonitor = findCorrectMonitor("localhost");
            if(_bDebug)
              System.out.println("DSConnect.export(Remote): connected to the monitor");
          }
          catch(Exception dse)
          {
            if(_bDebug)
              System.out.println("DSConnect.export(Remote): caught Exception trying to connect to the monitor >" + dse.getMessage() + "<");
            mscMonitor = null;
            mySleep(1 * 1000);
          }
          // wait before the next attempt
          if(mscMonitor == null)
            mySleep(1 * 1000);
        }
      }
      try
      {
        // A MonitorException is rewrapped as a DSException, while a RemoteException from the
        // monitor propagates as it is.
        mscMonitor.exportService(sName, iType, rRemote);
        if(_bDebug)
          System.out.println("DSConnect.export(Remote): informed the monitor for >" + sName + "< >" + ServiceLocator.type(iType) + "<");
      }
      catch(MonitorException me)
      {
        throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,me.getMessage());
      }
    }

    // lets locally export selected services to the RMI registry
    try
    {
      // Only these name and type pairs are bound in the registry. DSServer with OPS is bound
      // twice, under its own name and under "DocuShare", so both registry names reach the same
      // object.
      if(sName.equals("DSServer") && iType == ServiceLocator.OPS)
        exportToRMI(sName, iType, rRemote, _bDebug);

      // the server is also bound under the name DocuShare
      if(sName.equals("DSServer") && iType == ServiceLocator.OPS)
        exportToRMI("DocuShare", iType, rRemote, _bDebug);

      if(sName.equals("DSServer") && iType == ServiceLocator.DSSERVICE)
        exportToRMI(sName, iType, rRemote, _bDebug);

      if(sName.equals("DSServer") && iType == ServiceLocator.CONFIG)
        exportToRMI(sName, iType, rRemote, _bDebug);

      if(sName.equals("DocuShare") && iType == ServiceLocator.OPS)
        exportToRMI(sName, iType, rRemote, _bDebug);

      if(sName.equals("DSWebServlet") && iType == ServiceLocator.OPS_ENABLER)
        exportToRMI(sName, iType, rRemote, _bDebug);

    }
    catch(RemoteException re)
    {
      // on error we just die
      throw re;
    }
    catch(MalformedURLException me)
    {
      // on error we just die
      throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,me.getMessage());
    }
    catch(Exception e)
    {
      // on error we just die
      throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,e.getMessage());
    }

  }


  /**
   * Only the server part of the URL is used, so the machine part is ignored and registration
   * always goes to the local monitor. Every failure, including a RemoteException, comes out as a
   * DSException. For example, "//host/Name.T" exports under the name "Name" with the type for "T".
   */
  public static void export(String sUrl, UnicastRemoteObject uroRemote)
    throws RemoteException,
           DSException
  {
    checkDebug();
    if(_bDebug)
      System.out.println("DSConnect.export(UnicastRemoteObject): start");
    if(_bDebug)
      System.out.println("DSConnect.export(UnicastRemoteObject): >" + sUrl + "<");

    if(_dsceEngine == null)
      startEngine();

    try
    {
      // lets parse the sUrl into what we need
      if(_bDebug)
        System.out.println("DSConnect.export(UnicastRemoteObject): need to parse >" + sUrl + "<");
  
      String sServer = parseServerFromUrl(sUrl);
      if(_bDebug)
        System.out.println("DSConnect.export(UnicastRemoteObject): server from url >" + sServer + "<");
  
      String sName = parseNameFromServer(sServer);
      if(_bDebug)
        System.out.println("DSConnect.export(UnicastRemoteObject): name from server >" + sName + "<");
  
      int iType = parseTypeFromServer(sServer);
      if(_bDebug)
        System.out.println("DSConnect.export(UnicastRemoteObject): type from server >" + ServiceLocator.type(iType) + "<");
  
      if(_bDebug)
        System.out.println("DSConnect.export(UnicastRemoteObject): informing engine for >" + sName + "< >" + ServiceLocator.type(iType) + "<");
  
      export(sName, iType, uroRemote);
    }
    catch( Exception e )
    {
      throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,e.getMessage());
    }
  }


  /**
   * Works like the UnicastRemoteObject overload above: parses the server part, exports through
   * export(sName, iType, Remote), and turns every exception into a DSException.
   */
  public static void export(String sUrl, Remote rRemote)
    throws RemoteException,
           DSException
  {
    checkDebug();
    if(_bDebug)
      System.out.println("DSConnect.export(Remote): start");
    if(_bDebug)
      System.out.println("DSConnect.export(Remote): >" + sUrl + "<");

    if(_dsceEngine == null)
      startEngine();

    try
    {
      // lets parse the sUrl into what we need
      if(_bDebug)
        System.out.println("DSConnect.export(Remote): need to parse >" + sUrl + "<");
  
      String sServer = parseServerFromUrl(sUrl);
      if(_bDebug)
        System.out.println("DSConnect.export(Remote): server from url >" + sServer + "<");
  
      String sName = parseNameFromServer(sServer);
      if(_bDebug)
        System.out.println("DSConnect.export(Remote): name from server >" + sName + "<");
  
      int iType = parseTypeFromServer(sServer);
      if(_bDebug)
        System.out.println("DSConnect.export(Remote): type from server >" + ServiceLocator.type(iType) + "<");
  
      if(_bDebug)
        System.out.println("DSConnect.export(Remote): informing engine for >" + sName + "< >" + ServiceLocator.type(iType) + "<");
  
      export(sName, iType, rRemote);
    }
    catch( Exception e )
    {
      throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,e.getMessage());
    }
  }


  /**
   * With neither property set, a service "DSServer" gives "//localhost:1099/DSServer." followed by
   * the type name. A service of type INTERFACE gives "//localhost:1099/DSServer".
   */
  private static String getURL(String sName, int iType) throws Exception
  {
    String bind = null;
    String sPort = System.getProperty("com.cymelia.docushare.rmi.port");
    if(sPort == null)
      sPort = "1099";

    String sHost = System.getProperty("com.cymelia.docushare.rmi.host");
    if(sHost == null)
      sHost = "localhost";

    // type INTERFACE is bound without a type suffix
    if( iType == ServiceLocator.INTERFACE )
      bind = "//" + sHost + ":" + sPort + "/" + sName;
    else
      bind = "//" + sHost + ":" + sPort + "/" + sName + "." + ServiceLocator.type(iType);

    if(_bDebug)
      System.out.println("DSConnect.getURL: bind >" + bind + "<");

    return bind;
  }


  /**
   * Returns the second '/'-separated token. StringTokenizer skips empty tokens, so the leading
   * "//" is ignored. A URL with only one token, such as "host", makes the second nextToken throw
   * NoSuchElementException, and an empty string makes the first one throw.
   */
  private static String parseServerFromUrl(String sUrl)
  {
    if(_bDebug)
      System.out.println("DSConnect.parseServerFromUrl: start");
    if(_bDebug)
      System.out.println("DSConnect.parseServerFromUrl: sUrl >" + sUrl + "<");

    if(sUrl == null)
      return null;

    StringTokenizer st = new StringTokenizer(sUrl, "/");
    if(_bDebug)
      System.out.println("DSConnect.parseServerFromUrl: created the string tokenizer");

    String sFirst = st.nextToken();
    if(_bDebug)
      System.out.println("DSConnect.parseServerFromUrl: sFirst >" + sFirst + "<");

    if(sFirst == null)
      return null;

    String sServer = st.nextToken();

    if(_bDebug)
      System.out.println("DSConnect.parseServerFromUrl: sServer >" + sServer + "<");

    return sServer;
  }




  /**
   * Takes a full URL despite the parameter name and returns its first non-empty '/'-separated
   * token, which is the host with any port, so "//host:1099/X" gives "host:1099".
   */
  private static String parseMachineFromUrl(String sServer)
  {
    if(_bDebug)
      System.out.println("DSConnect.parseNameFromServer: start");
    if(_bDebug)
      System.out.println("DSConnect.parseNameFromServer: sServer >" + sServer + "<");

    if(sServer == null)
      return null;

    StringTokenizer st = new StringTokenizer(sServer, "/");
    if(_bDebug)
      System.out.println("DSConnect.parseNameFromServer: created the string tokenizer");

    String sMachine = st.nextToken();

    if(_bDebug)
      System.out.println("DSConnect.parseServerFromUrl: sMachine >" + sMachine + "<");

    return sMachine;
  }




  /**
   * Takes up to three '.'-separated parts and ignores any after the third. "DSServer.T.2" gives
   * "DSServer.2", "DSServer.T.X" gives "DSServer", and "DSServer" gives "DSServer". A string with
   * no tokens, such as "" or ".", returns null.
   */
  private static String parseNameFromServer(String sServer)
  {
    String sName = null;
    String sType = null;
    String sInstance = null;

    if(_bDebug)
      System.out.println("DSConnect.parseNameFromServer: start");
    if(_bDebug)
      System.out.println("DSConnect.parseNameFromServer: sServer >" + sServer + "<");

    if(sServer == null)
      return null;

    StringTokenizer st = new StringTokenizer(sServer, ".");
    int iTokenCount = st.countTokens();
    if(_bDebug)
      System.out.println("DSConnect.parseNameFromServer: token count >" + iTokenCount + "<");
    if(_bDebug)
      System.out.println("DSConnect.parseNameFromServer: created the string tokenizer");

    if(iTokenCount >= 1)
      sName = st.nextToken();
    if(_bDebug)
      System.out.println("DSConnect.parseNameFromServer: sName >" + sName + "<");

    if(iTokenCount >= 2)
      sType = st.nextToken();
    if(_bDebug)
      System.out.println("DSConnect.parseNameFromServer: sType >" + sType + "<");

    if(iTokenCount >= 3)
      sInstance = st.nextToken();
    if(_bDebug)
      System.out.println("DSConnect.parseNameFromServer: sInstance >" + sInstance + "<");

    // Only a third part that parses as an int is appended to the name, which matches
    // parseTypeFromServer leaving that part out of the type.
    if(sInstance != null && isNumber(sInstance) == true)
    {
      if(_bDebug)
        System.out.println("DSConnect.parseServerFromUrl: sInstance is a number so add to name");
      sName = sName + "." + sInstance;
    }

    if(_bDebug)
      System.out.println("DSConnect.parseServerFromUrl: sName >" + sName + "<");

    return sName;
  }



  /**
   * Returns UNKNOWN for a null input and INTERFACE when there is no '.'. A non-numeric third part is added to
   * the type. For example, "a.b.c" looks up the type "b.c", but "a.b.7" looks up "b". A trailing
   * '.' such as "a." leaves no second token, so nextToken throws.
   */
  private static int parseTypeFromServer(String sServer)
  {
    if(_bDebug)
      System.out.println("DSConnect.parseTypeFromServer: start");
    if(_bDebug)
      System.out.println("DSConnect.parseTypeFromServer: sServer >" + sServer + "<");

    if(sServer == null)
      return ServiceLocator.UNKNOWN;

    if(sServer.indexOf(".") <= -1)
    {
      if(_bDebug)
        System.out.println("DSConnect.parseTypeFromServer: interface?");
      return ServiceLocator.INTERFACE;
    }

    // Empty tokens are skipped, so ".T" passes the '.' test above but has only one token, and the
    // second nextToken throws.
    StringTokenizer st = new StringTokenizer(sServer, ".");
    if(_bDebug)
      System.out.println("DSConnect.parseTypeFromServer: created the string tokenizer");

    String sName = st.nextToken();
    if(_bDebug)
      System.out.println("DSConnect.parseServerFromUrl: sName >" + sName + "<");

    if(sName == null)
      return ServiceLocator.UNKNOWN;

    String sType = st.nextToken();
    if(_bDebug)
      System.out.println("DSConnect.parseServerFromUrl: sType >" + sType + "<");

    if(sType == null)
      return ServiceLocator.UNKNOWN;

    // Only the third part is considered. In "a.b.c.d", the "d" is dropped from the type.
    String sType2 = null;
    // nextToken throws an exception if there is no further token
    try
    {
      sType2 = st.nextToken();
    }
    catch(NoSuchElementException ne)
    {
      sType2 = null;
    }

    if(_bDebug)
      System.out.println("DSConnect.parseServerFromUrl: sType2 >" + sType2 + "<");

    if(sType2 == null)
    {
      if(_bDebug)
        System.out.println("DSConnect.parseServerFromUrl: sType2 is null so no need to check");
    }
    else
    if(isNumber(sType2) == true)
    {
      if(_bDebug)
        System.out.println("DSConnect.parseServerFromUrl: sType2 is a number so do not add to sType");
    }
    else
    {
      if(_bDebug)
        System.out.println("DSConnect.parseServerFromUrl: sType2 is not a number so add it to sType");
      if(sType2 != null)
        sType = sType + "." + sType2;
    }

    if(_bDebug)
      System.out.println("DSConnect.parseServerFromUrl: sType >" + sType + "<");

    // The assembled type string is mapped to its int code by ServiceLocator.type.
    return ServiceLocator.type(sType);
  }


  /**
   * Makes a new engine and thread on every call. Callers first check that _dsceEngine is null, so
   * normally only one engine is started.
   */
  private static void startEngine()
  {
    if(_bDebug)
      System.out.println("DSConnect.startEngine: start");
    _dsceEngine = new DSConnectEngine();
    if(_bDebug)
      System.out.println("DSConnect.startEngine: made DSConnectEngine object");
    _tEngine = new Thread(_dsceEngine);
    if(_bDebug)
      System.out.println("DSConnect.startEngine: made Thread object");
    _tEngine.start();
    if(_bDebug)
      System.out.println("DSConnect.startEngine: started thread");
    if(_bDebug)
      System.out.println("DSConnect.startEngine: end of line");
  }


  
  /**
   * Builds "//machine:port/monitor." followed by the name ServiceLocator gives type 0, adding the
   * rmi.port property or 1099 only when the machine has no ':'. Lookup failures, and a
   * ClassCastException if the bound object is not a MonitorServiceControl, are passed to the
   * caller.
   */
  private static MonitorServiceControl monitorConnect(String sMachine)
   throws Exception
  {
    if(_bDebug)
      System.out.println("DSConnect.monitorConnect(String): start");
    if(_bDebug)
      System.out.println("DSConnect.monitorConnect(String): connect to >" + sMachine + 
        "< >" + "monitor" + "< >" + ServiceLocator.type(0) + "<");


    String sMonitorURL = "//" + sMachine;
    // add in default port number
    if( sMachine.indexOf( ":" ) == -1 )
    {
      String sPort = System.getProperty("com.cymelia.docushare.rmi.port");
      if(_bDebug)
        System.out.println("DSConnect.monitorConnect(String): sPort >" + sPort + "<");
      if( sPort == null )
        sMonitorURL += ":1099";
      else
        sMonitorURL += ":" + sPort;
    }

    sMonitorURL += "/monitor." + ServiceLocator.type(0);
    if(_bDebug)
      System.out.println("DSConnect.monitorConnect(String): sMonitorURL >" + sMonitorURL + "<");
    MonitorServiceControl mscMonitor = (MonitorServiceControl) Naming.lookup(sMonitorURL);
    if(_bDebug)
      System.out.println("DSConnect.monitorConnect(String): mscMonitor >" + mscMonitor + "<");
    if(_bDebug)
      System.out.println("DSConnect.monitorConnect(String): end of line");
    return mscMonitor;
  }



  /**
   * Any value other than "true", ignoring case, including a missing property, turns tracing off.
   */
  private static void checkDebug()
  {
    String sDebug = System.getProperty("com.cymelia.docushare.trackrmi");
    if(sDebug != null && sDebug.equalsIgnoreCase("true"))
      _bDebug = true;
    else
      _bDebug = false;
    
  }



  /**
   * A machine seen for the first time is connected and cached; if that fails, the bottom catch
   * returns null and nothing is cached. A cached monitor is kept when pingMonitor returns without
   * throwing, whatever its boolean result, and is reconnected otherwise. If the reconnect also
   * fails, the entry is removed so the next call tries a fresh connection.
   */
  private static MonitorServiceControl findCorrectMonitor(String sMachine)
  {
    try
    {
      if(_htMonitors == null)
        _htMonitors = new Hashtable<String, MonitorServiceControl>();

      if(sMachine == null)
        sMachine = "localhost";

      // is the monitor to a system we have already been talking to
      if(!_htMonitors.containsKey(sMachine))
      {
        // no
        MonitorServiceControl mscMonitor = monitorConnect(sMachine);
        _htMonitors.put(sMachine, mscMonitor);
        return mscMonitor;
      }
      else
      {
        // we have made this connection before and hopefully it still works!
        MonitorServiceControl mscMonitor = _htMonitors.get(sMachine);

        // test it
        try
        {
          mscMonitor.pingMonitor("123");
          return mscMonitor;
        }
        catch(Exception e1)
        {
          // it failed so connect to it again
          try
          {
            mscMonitor = monitorConnect(sMachine);
            _htMonitors.put(sMachine, mscMonitor);
            // was successful - return it
            return mscMonitor;
          }
          catch(Exception e2)
          {
            // unable to reconnect - forget this monitor
            _htMonitors.remove(sMachine);
            return null;
          }
        }
      }
    }
    catch(Exception e)
    {
      if(_bDebug)
        System.out.println("DSConnect.findCorrectMonitor: caught exception trying to connect to >" + sMachine + "<");
      if(_bDebug)
        System.out.println("DSConnect.findCorrectMonitor: >" + e.getMessage() + "<");

    }

    return null;

  }


  /**
   * Thread.sleep clears the interrupt status when it throws, and the exception is swallowed here,
   * so an interrupt only shortens one wait and the export retry loop carries on.
   */
  private static void mySleep(int iTime)
  {
    try
    {
      Thread.sleep(iTime);
    }
    catch(Exception e)
    {
      // ignore it
    }
  }



  /**
   * Integer.parseInt accepts a leading sign, so "-3" counts as a number. Digit strings outside the
   * int range, such as "99999999999", and null do not count, so such a part is added to the type
   * instead of the name.
   */
  private static boolean isNumber(String sTest)
  {
    try
    {
      Integer.parseInt(sTest);
      return true;
    }
    catch(NumberFormatException nfe)
    {
      return false;
    }
  }


}
