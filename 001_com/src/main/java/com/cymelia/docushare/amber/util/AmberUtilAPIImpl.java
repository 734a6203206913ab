/*
 * Serves a set of remote calls over Java RMI. On construction it exports itself under an RMI URL
 * built from the server ID. It then answers requests for messages and locales, user and group
 * display names, registry access checks, a scan job counter and starting a routing job. The four
 * name lookups all go through getUserGroupName, which opens a session with the caller's credential
 * and falls back to the handle's text. The scan job counter is a static int guarded by a static
 * lock object, so every instance in the JVM shares it.
 */
package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.AmberUtilAPI;
import com.cymelia.docushare.common.impl.LocaleDB;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.routing.DSRouting;
import com.cymelia.docushare.routing.RemoteDSRouting;

import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSSessionManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;

public class AmberUtilAPIImpl
	extends UnicastRemoteObject
	implements AmberUtilAPI, RemoteDSRouting
{
  private final static long serialVersionUID = -1;

  /**
   * Shared by all instances and only read or written while holding scanJobSequenceMutex. It starts
   * at 0, so the first getScanJobSequence call returns 1.
   */
  private static int scanJobSequence = 0;
  private static Boolean scanJobSequenceMutex = new Boolean(false);

  private DSLogger mLogger = AmberUtil.loggerInstance();

  public AmberUtilAPIImpl(DSServerID serverID)
    throws Exception
  {
    // UnicastRemoteObject's constructor exports this object to the RMI runtime before the URL
    // binding below.
    super();
    try {
      String serverIDString = serverID.toString();

      // A server ID with no port gets the default registry port: "host" becomes
      // "//host:1099/AmberUtilAPI", while "host:2000" keeps its own port.
      if (serverIDString.indexOf(":") == -1)
        serverIDString += ":" + Integer.toString(Registry.REGISTRY_PORT);

      String rmiURL = "//" + serverIDString + "/" + "AmberUtilAPI";

      DSConnect.export(rmiURL, this);
      if (mLogger.isInfoEnabled())
        mLogger.info("AmberUtilAPIImpl RMI rebind " + rmiURL);
    } catch(Exception e) {
      // If the export throws, the error is only logged and the constructor still returns the
      // object.
      mLogger.error("AmberUtilAPIImpl RMI rebind " +
		     "AmberUtilAPI" + ": ", e);
    }
  }

  /**
   * Increments before returning, so after setScanJobSequence(10) the next call returns 11. Past
   * Integer.MAX_VALUE the int wraps to a negative value.
   */
  public int getScanJobSequence() throws RemoteException {
    synchronized (scanJobSequenceMutex) {
      scanJobSequence++;
      return scanJobSequence;
    }
  }

  /**
   * Takes the same lock as getScanJobSequence, so a reset cannot interleave with an increment.
   */
  public void setScanJobSequence(int val) throws RemoteException {
    synchronized (scanJobSequenceMutex) {
      scanJobSequence = val;
    }
  }

  public String getMessage(String key, Locale theLocale)
    throws RemoteException, DSException
  {
    return MessageDB.get(key, theLocale);
  }

  public String getMessage(String key, Object[] args, Locale theLocale)
    throws RemoteException, DSException
  {
    return MessageDB.get(key, args, theLocale);
  }


  public Locale getDefaultLocale() throws RemoteException, DSException {
    return MessageDB.getDefaultLocale();
  }


  /**
   * Builds the label locales from the comma-separated installed-languages setting, keeping the
   * order of the list. For example, "en,ja" yields two locales, en first.
   */
  public Locale[] getLabelLocales() throws RemoteException, DSException {
    DSConfig config = ConfigManager.getInstance().getDSConfig();
    String languages = config.getInstalledLanguages();

    if (mLogger.isInfoEnabled())
      mLogger.info("AmberUtilAPIImpl.getLabelLocales(): "+
		   "config.getInstalledLanguages() = " + languages);

    List locales = new ArrayList();
    // Tokens are passed to LocaleDB untrimmed. A token whose lookup throws is logged and left out,
    // so the array can be shorter than the list or empty.
    StringTokenizer st = new StringTokenizer(languages, ",");
    while (st.hasMoreTokens()) {
      try {
	Locale locale = LocaleDB.getLocale(st.nextToken());

	if (mLogger.isInfoEnabled())
	  mLogger.info("AmberUtilAPIImpl.getLabelLocales(): "+
		       "added " + locale +
		       ", displayName = " + locale.getDisplayName());
	locales.add(locale);
      } catch (Exception e) {
        mLogger.error("AmberUtilAPIImpl.getLabelLocales(): ", e);
      }
    }

    return (Locale[]) locales.toArray(new Locale[locales.size()]);
  }

  /**
   * Shared body of the four name lookups; methodName selects which GenericUtil call runs. It
   * returns handle.toString() in four cases: there is no server, the session is null, methodName
   * matches none of the four, or a getFullName target is neither a DSUser nor a DSGroup.
   */
  private String getUserGroupName(
    DSHandle handle, String methodName, DSCredential dscredential
  )
    throws DSException
  {
    DSServer server = DSSessionManager.getInstance().getDSServer();

    if (server != null) {
      // Each call opens a new session with the caller's credential rather than reusing a shared
      // one.
      DSSession dsSession = server.createSession(dscredential,
				      "Amber-Long-Lived");
      if(dsSession != null) {
        DSObject dsObj = dsSession.getObject(handle);
	if (methodName.equals("getShortName")) {
	  return GenericUtil.getShortName((DSUser)dsObj, dsSession);
	}
	else if (methodName.equals("getLongName")) {
	  return GenericUtil.getLongName((DSUser)dsObj, dsSession);
	}
	else if (methodName.equals("getPersonalName")) {
	  return GenericUtil.getPersonalName((DSUser)dsObj, dsSession);
	}
	else if (methodName.equals("getFullName")) {
          // Only the full-name lookup checks the object's type and accepts groups; the other three
          // cast straight to DSUser.
          if (dsObj instanceof DSUser)
	    return GenericUtil.getFullName((DSUser)dsObj, dsSession);
          else if (dsObj instanceof DSGroup)
	    return GenericUtil.getFullName((DSGroup)dsObj, dsSession);
        }
      }
    }

    return handle.toString();
  }

  public String getShortName(DSHandle userHandle, DSCredential dscredential)
    throws RemoteException, DSException
  {
    return getUserGroupName(userHandle, "getShortName", dscredential);
  }

  public String getLongName(DSHandle userHandle, DSCredential dscredential)
    throws RemoteException, DSException
  {
    return getUserGroupName(userHandle, "getLongName", dscredential);
  }

  public String getPersonalName(DSHandle userHandle, DSCredential dscredential)
    throws RemoteException, DSException
  {
    return getUserGroupName(userHandle, "getPersonalName", dscredential);
  }

  public String getFullName(DSHandle userOrGroupHandle, DSCredential dscredential)
    throws RemoteException, DSException
  {
    return getUserGroupName(userOrGroupHandle, "getFullName", dscredential);
  }

  /**
   * Maps the configured registry access level to a check on the caller. "guest" allows anyone
   * whose session opens, "user" requires a registered user and "admin" requires isAdmin(63). Any
   * other setting, or any exception on the way, returns false.
   */
  public boolean hasRegistryAccess(DSCredential dscredential)
    throws RemoteException, DSException
  {
    try {
      DSSession dsSession = DSSessionManager.getInstance().getDSServer().
                      createSession(dscredential,
				    "Amber-Long-Lived");
      DSLoginPrincipal loginPrincipal = (DSLoginPrincipal)
                      dsSession.makeEmptyObject(dsSession.getLoginPrincipalHandle());

      DSConfig config = ConfigManager.getInstance().getDSConfig();
      String registryAccess = config.registry_access(dsSession);

      if (registryAccess.equals("guest"))
        return true;
      else if (registryAccess.equals("user"))
        return loginPrincipal.isRegisteredUser();
      else if (registryAccess.equals("admin"))
        return loginPrincipal.isAdmin(63);

    } catch (Exception e) {
      mLogger.error("AmberUtilAPIImpl.hasRegistryAccess(" +
         dscredential.getLoginPrincipalHandle() + "): ", e);
      return false;
    }
    return false;
  }

  /**
   * Logs the workflow ID, hands it to DSRouting.startJob and returns that result unchanged.
   */
  public boolean startJobServer(int workflowID)
    throws RemoteException, DSException
  {
    mLogger.info("AmberUtilAPIImpl.startJobServer("+workflowID+") startjob in AmberUtilAPIImpl.");
    return DSRouting.startJob(workflowID);
  }
}
