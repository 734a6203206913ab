/*
 * A client-side front for one remote BackendServer: getDSServer keeps at most one instance per
 * backend in a static map, and close removes it again. Most methods forward a call to the backend
 * and turn RemoteException into DSException. Others lazily cache what they fetch over RMI: the
 * server ID, the class and link-description maps, the common and MIME configs, the license bean,
 * link and operation labels per locale, and spaces data. Construction checks API compatibility,
 * builds the well-known user and group handles, loads the classes and then subscribes to server
 * events. The event callbacks clear or rebuild those caches so that later reads fetch fresh data.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSChangePasswordSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbLinkLabels;
import com.cymelia.docushare.db.DbOpLabels;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbSimpleDocClassHelper;
import com.cymelia.docushare.event.DSSpacesChangedEvent;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.server.DSLicenseBean;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.server.MimeTypesBean;
import com.cymelia.docushare.impl.server.encodeUtility;
import com.cymelia.docushare.impl.server.governorDiagnosticReport;
import com.cymelia.docushare.ingester.DSIngesterStats;
import com.cymelia.docushare.property.DSLinkDesc;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Identity follows the wrapped backend: hashCode and equals both delegate to bserver, which
 * matches how serverMap is keyed.
 */
public class DSServerImpl implements DSServer {
  /** Cache of created DSServerImpls keyed on the underlying BackendServer. */
  private static final Map<BackendServer, DSServerImpl> serverMap =
    new HashMap<BackendServer, DSServerImpl>();

  /**
   * Retrieves the unique local DSServerImpl that corresponds to the given
   * BackendServer.
   *
   * @param bserver the underlying BackendServer.
   * @return the local DSServer client implementation.
   * @throws DSException on error.
   */
  public static DSServerImpl getDSServer(BackendServer bserver)
    throws DSException {
    // Holding the map lock over both the lookup and the insert means concurrent callers for the
    // same backend always get the same instance. The constructor, with its remote calls, runs
    // inside this lock, so other lookups wait for it. If the constructor throws, nothing is put in
    // the map and the next call tries again.
    synchronized(serverMap) {
      DSServerImpl server = serverMap.get(bserver);
      if (server == null) {
        server = new DSServerImpl(bserver);
        serverMap.put(bserver, server);
      }
      return server;
    }
  }

  /**
   * Fetched lazily from the backend. Every classMap lookup first passes the class name through its
   * getRealClassName, so lookups go through the key under which classes are stored. The
   * class-change callbacks reset it to null and fetch it again.
   */
  private DbSimpleDocClassHelper simpleDocClassHelper = null;

  private static boolean logEnabled = false;
  static {
  	// The property is read once, when the class loads. Any value, even an empty one, turns on the
  	// console logging in the event callbacks.
  	String jmsPrintString = System.getProperty("com.cymelia.docushare.jmslogprint");
    if (jmsPrintString != null) {
      logEnabled = true;
    }
  }

  private Random rand = new Random();

  /**
   * Filled on the first getID call and then reused. The constructor's handle building is the first
   * caller.
   */
  private DSServerID myID = null;

  public DSHandle admin_handle = new DSHandle("User", 2l);

  private static Map _fedQMap = new HashMap();

  /**
   * The remote server every call goes through. It is final because it is the key in serverMap and
   * the basis of equals and hashCode.
   */
  final BackendServer bserver;
  /**
   * Maps class name (DbClass.name) to DSClassImpl, and linkMap maps link type to DSLinkDescImpl.
   * updateDSClasses replaces both whole rather than editing them in place.
   */
  private Map classMap;
  private Map linkMap;
  /**
   * Both label caches map Locale to the backend's per-locale label map. They are null until the
   * first label read for any locale.
   */
  private Map linkLabelMap;
  private Map opLabelMap;


  private DSServerImpl(BackendServer bserver) throws DSException {
    this.bserver = bserver;
    classMap = new HashMap();
    linkMap = new HashMap();
    linkLabelMap = null;
    opLabelMap = null;

    String s;
    try {
      // This check runs first. A network failure here aborts construction, so no instance is
      // cached in serverMap.
      bserver.assureAPICompatibility(BackendServer.APIVersionNumber);
      s = null;
    } catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }

    try {
      // Any failure of this call is wrapped, not only RemoteException, so an unreachable host also
      // aborts construction.
      s = bserver.getHost();
    } catch (Exception e) {
      throw new DSException(e);
    }

    // Each handle takes the server ID from getID, so the first line here also fetches and caches
    // myID. The user handles use id 2 for admin and 1 for guest. The group handles use ids 1 to 7
    // in the order of their accessors below.
    _admin_handle  = new DSHandle("User", 2L, getID());
    _guest_handle  = new DSHandle("User", 1L, getID());
    _site_admin_handle = new DSHandle("Group", 1L, getID());
    _content_admin_handle = new DSHandle("Group", 2L, getID());
    _account_admin_handle = new DSHandle("Group", 3L, getID());
    _all_users_handle = new DSHandle("Group", 4L, getID());
    _registered_users_handle = new DSHandle("Group", 5L, getID());
    _minimum_users_handle = new DSHandle("Group", 6L, getID());
    _all_but_readonly_users_handle = new DSHandle("Group", 7L, getID());

    // Loads the class and link maps and the name helper at construction, so the first lookups work
    // without waiting on the event path.
    updateDSClasses();
    getSimpleDocClassHelper();

    /*
     * When the firewall or unnamed queue receiver property is set, an
     * event receiver is used; otherwise a remote listener is registered
     * with the backend server.
     */
    if (System.getProperty("com.cymelia.docushare.rmi.firewall") != null ||
        System.getProperty("com.cymelia.docushare.unnamed_queue_receivers") != null) {
      // go look for the event receiver and try to start it.
      initReceiver();
    } else {
      // Unlike initReceiver, a network failure here throws and aborts construction.
      initListeners();
    }
  }



  /**************** admin handle counterparts *****************/
  /** The default handle for the admin user. */
  public DSHandle admin_handle() throws DSException { return _admin_handle; }
  /** The default handle for the guest user. */
  public DSHandle guest_handle() throws DSException { return _guest_handle; }
  /** The default handle for the site admins group. */
  public DSHandle site_admin_handle() throws DSException { return _site_admin_handle; }
  /** The default handle for the content admins group. */
  public DSHandle content_admin_handle() throws DSException { return _content_admin_handle; }
  /** The default handle for the acccount admins group. */
  public DSHandle account_admin_handle() throws DSException { return _account_admin_handle; }
  /** The default handle for the all users group. */
  public DSHandle all_users_handle() throws DSException { return _all_users_handle; }
  /** The default handle for the registered users group. */
  public DSHandle registered_users_handle() throws DSException {
    return _registered_users_handle;
  }
  /** The default handle for the minimum users group. */
  public DSHandle minimum_users_handle() throws DSException {
    return _minimum_users_handle;
  }
  /** The default handle for the all-but-readonly users group. */
  public DSHandle all_but_readonly_users_handle() throws DSException {
    return _all_but_readonly_users_handle;
  }

  // admin handles
  private DSHandle _admin_handle = null;
  /**
   * Instance field initialisers run before the constructor body, so these null initialisers do not
   * overwrite the handles the constructor assigns, even though they appear after it.
   */
  private DSHandle _guest_handle = null;
  private DSHandle _site_admin_handle = null;
  private DSHandle _content_admin_handle = null;
  private DSHandle _account_admin_handle = null;
  private DSHandle _all_users_handle = null;
  private DSHandle _registered_users_handle = null;
  private DSHandle _minimum_users_handle = null;
  private DSHandle _all_but_readonly_users_handle = null;



  /**
   * The exported proxy registered in initListeners. close uses this reference to deregister and
   * unexport it.
   */
  private DSClientEventListenerProxyImpl myListener = null;
  /**
   * Wraps a DSServerEventListener that calls back into this instance in a proxy and registers it
   * with the backend under the name "DSServer". The proxy is what the backend calls across RMI.
   */
  private void initListeners() throws DSException {
    try {
      myListener = new DSClientEventListenerProxyImpl(
        new DSServerEventListener(this), 0);
      // event mask for config, class string and class changes
      bserver.addEventListener(
        myListener,
        268480512,
        "DSServer");
    } catch(RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  private DSServerEventReceiver myReceiver = null;
  /**
   * Any failure to create or start the receiver is printed and swallowed. Construction then still
   * succeeds, but no events arrive. The caches then refresh only through the NoCache and
   * invalidate methods.
   */
  protected void initReceiver() throws DSException {
    try {
      myReceiver = new DSServerEventReceiver(this);
      myReceiver.start();
    } catch (Exception e) {
      System.out.println(
          "DSServerImpl.initReceiver: Couldn't init receiver!");
      e.printStackTrace();
    }
  }

	// Event callbacks
  public void onConfigChanged(String configThatChanged) {
  	// Only three names are acted on: "Common", "mimetypes" and "license". Each clears its cached
  	// bean so the next getter refetches it. Other names are ignored. A null name throws
  	// NullPointerException at the equals call.
  	if (logEnabled){System.out.println("DSServerImpl.onConfigChanged called with "+configThatChanged);}
  	if (configThatChanged.equals("Common")) {
      // Only the common config is cleared under its lock, matching getCommonConfig. The MIME and
      // license caches are plain assignments with no lock.
      synchronized(commonConfigSynchronizer) {
        commonConfig = null;
        if (logEnabled){
        	System.out.println(
          		"dumped commonConfig, grpId="+Thread.currentThread().getThreadGroup().activeGroupCount());
        }
      }
	  } else if (configThatChanged.equals("mimetypes")) {
      mimeConfig = null;
      if (logEnabled){System.out.println("dumped mimeConfig");}
	  } else if (configThatChanged.equals("license")) {
      if (logEnabled){System.out.println("Dumping the cached license");}
      licenseBean = null;
    }
  }
  /**
   * Label caches are invalidated on the existing DSClassImpl objects before the maps are rebuilt,
   * because callers may still hold those objects after the map is replaced. A DSException is
   * swallowed. If updateDSClasses fails, the old maps and the old helper stay in place.
   */
  public void onClassesChanged() {
  	if (logEnabled){System.out.println("DSServerImpl.onClassesChanged called");}
  	try {
      DSClass[] classes = getDSClasses();
      for (int i = 0; i < classes.length; i++) {
        ((DSClassImpl)classes[i]).invalidateClassLabels();
      }
  	  updateDSClasses();
      simpleDocClassHelper = null; getSimpleDocClassHelper();
  	} catch(DSException e) {
  	  // ignored
  	}
  }
  /**
   * Same steps as onClassesChanged, and it also clears every cached link-label locale, since class
   * strings include link labels.
   */
  public void onClassStringsChanged() {
    if (logEnabled)System.out.println("DSServerImpl.onClassStringsChanged called ");
    try {
      DSClass[] classes = getDSClasses();
      for (int i = 0; i < classes.length; i++) {
        ((DSClassImpl)classes[i]).invalidateClassLabels();
      }
  	  updateDSClasses();
      invalidateLinkLabels();
      simpleDocClassHelper = null; getSimpleDocClassHelper();
  	} catch(DSException e) {
  	  // ignored
  	}
  }
  /**
   * Refetches the space to class-name sets and clears the hasSpaces flag, so the next hasSpaces
   * call asks the backend again. If the refetch fails, the flag is left as it was.
   */
  public void onSpacesChanged(DSSpacesChangedEvent event) {
    try {
      updateSpacesClassNames();
      knowAboutHasSpaces = false;
    } catch (DSException e) {}
  }




  /**
   * Forwards the key to the backend. Network failures come back as NETWORK_COMMUNICATION_PROBLEM,
   * like every other forwarding method here.
   */
  public String getRMIAddress(String key) throws DSException
  {
    try {
      return bserver.getRMIAddress(key);
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }
 
  public BackendServer getBServer() {
    return bserver;
  }
  //----------------------------------------------
  //Configuration beans

  private DSCommonPropsBean commonConfig = null;

  private IConfigurable commonIConfigurableImpl = null;
  /**
   * A per-instance object used only as the lock for commonConfig and commonIConfigurableImpl.
   */
  private Boolean commonConfigSynchronizer = new Boolean(true);
  /**
   * Returns the cached bean when there is one. Otherwise it asks the backend for the config's RMI
   * location, connects to it, fetches the bean and caches it. The IConfigurable is kept for
   * saveCommonConfig. Any failure, remote or cast, is reported as CONFIG_NOT_ACCESSIBLE and leaves
   * the cache empty.
   */
  public DSCommonPropsBean getCommonConfig() throws DSException
  {
    synchronized(commonConfigSynchronizer) {
      if (commonConfig!=null) {
        return commonConfig;
      }
      try {
				String commonConfigRMIName = bserver.getConfigLocation("Common");
				commonIConfigurableImpl = (IConfigurable) DSConnect.connect(commonConfigRMIName);
				commonConfig 
					= (DSCommonPropsBean)commonIConfigurableImpl.getConfig("123");
				return commonConfig;
			} catch (Exception e) {
				throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, "Can't find common config", e);
			}
    }
  }
  // Drops the cached common config and fetches it again
  public DSCommonPropsBean getCommonConfigNoCache() throws DSException
  {
    // The lock is released between clearing and refetching, so a concurrent caller may do the
    // fetch instead. Either way the bean returned was fetched after the clear.
    synchronized(commonConfigSynchronizer) {
      commonConfig = null;
    }
    return getCommonConfig();
  }
  public void saveCommonConfig(DSCommonPropsBean b) throws DSException
  {
    // Writes through the IConfigurable saved by getCommonConfig and updates the cache only after
    // setConfig succeeds. If getCommonConfig never succeeded, the null reference fails inside the
    // try and surfaces as CONFIG_CANNOT_BE_SET.
    synchronized(commonConfigSynchronizer) {
      try
      {
        commonIConfigurableImpl.setConfig(
          b, "123");
        commonConfig = b;
      }
      catch (Exception e)
      {
        throw new DSException(DSException.CONFIG_CANNOT_BE_SET, "Can't set common config", e);
      }
    }
  }

  /**
   * Connects by service name through ServiceLocator.CONFIG and does not cache. Each call makes a
   * fresh remote fetch, and any failure is raised as CONFIG_CANNOT_BE_SET.
   */
  public DSServerPropertyBean getServerProperties() throws DSException {
    try {
    bserver.getConfigLocation("DSServer");
    IConfigurable iconfig 
        = (IConfigurable) DSConnect.connect("DSServer", ServiceLocator.CONFIG);
    return (DSServerPropertyBean)iconfig.getConfig("123");
    } catch (Exception e) {
      throw new DSException(DSException.CONFIG_CANNOT_BE_SET, "Can't set common config", e);
    }
  }


	private MimeTypesBean mimeConfig = null;
  private IConfigurable mimeIConfigurableImpl = null;
  /**
   * Follows the same lazy pattern as getCommonConfig but with no lock. Concurrent first callers
   * may each fetch, and the last assignment wins.
   */
  public MimeTypesBean getMimeTypesConfig() throws DSException
  {
    
    if (mimeConfig!=null) {
      return mimeConfig;
    }
    try {
			String mimeConfigRMIName = bserver.getConfigLocation("mimetypes");
			mimeIConfigurableImpl = (IConfigurable) DSConnect.connect(mimeConfigRMIName);
			mimeConfig 
				= (MimeTypesBean)mimeIConfigurableImpl.getConfig("123");
			return mimeConfig;
		} catch (Exception e) {
			throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, "Can't find mime config", e);
		}
  }
  /**
   * Needs the IConfigurable set by an earlier successful getMimeTypesConfig; without it the save
   * fails as CONFIG_CANNOT_BE_SET. mimeConfig is not updated here, so reads keep returning the
   * cached bean until a "mimetypes" event clears it.
   */
  public void saveMimeTypesConfig(MimeTypesBean b) throws DSException
  {
    try
    {
      mimeIConfigurableImpl.setConfig(b, "123");
    }
    catch (Exception e)
    {
      throw new DSException(DSException.CONFIG_CANNOT_BE_SET, "Can't set mime config", e);
    }
  }


  //----------------------------------------------
  private DSLicenseBean licenseBean = null;
  /**
   * Fetches the license bean once and answers later module checks from it. Network failures use
   * numeric code 28, as the other license methods do.
   */
  public boolean isLicensed(long moduleCode) throws DSException {
    try {
      if (licenseBean==null) {licenseBean=bserver.getLicenseBean();}
      return licenseBean.isLicensed(moduleCode);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }
  //----------------------------------------------
  public boolean isLicensedNoCache(long moduleCode) throws DSException {
    // Clearing first forces isLicensed to fetch a new bean. The new bean then serves later cached
    // calls too.
    licenseBean=null;
    return isLicensed(moduleCode);
  }
  /**
   * Always asks the backend; this value is not taken from the cached license bean.
   */
  public int getLimit(long moduleCode) throws DSException {
    try {
      return bserver.getLimit(moduleCode);
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }
  /**
   * Shares the lazily fetched license bean with isLicensed. A "license" config event or
   * invalidateLicenseBean makes the next call refetch it.
   */
  public Date[] getEffectiveDate() throws DSException {
    try {
      if (licenseBean==null) {licenseBean=bserver.getLicenseBean();}
      return licenseBean.getEffectiveDate();
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }
  public String getEffectiveVersion() throws DSException {
    try {
      return bserver.getEffectiveVersion();
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }
  public boolean isLicenseValid() throws DSException {
    try {
      return bserver.isLicenseValid();
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }
  /**
   * Has the same effect as the "license" branch of onConfigChanged.
   */
  public void invalidateLicenseBean() {licenseBean = null;}
  //----------------------------------------------


  public String getHost() throws DSException {
    try {
      return bserver.getHost();
    } catch(RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }
  /**
   * Caches the ID after the first successful fetch. There is no lock, so concurrent first callers
   * may each fetch it.
   */
  public DSServerID getID() throws DSException {
    try {
      if (myID == null) {
        myID = bserver.getID();
      }

      return myID;
    } catch(RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  /**
   * The backend returns a session bean. The locale is read from its backend session and stored on
   * the bean before DSSessionImpl wraps it, and every createSession overload follows this pattern.
   */
  public DSSession createSession()
    throws DSException
    , DSInvalidLicenseException
  {
    try {
      SessionInfoBean sessionInfo = bserver.createSession();
      BackendSession bs = sessionInfo.getBSession();
      Locale l = bs.getLocale();
      sessionInfo.setLocale(l);
      return new DSSessionImpl(this, sessionInfo);
    } catch(RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }
  public DSSession createSession(String applicationName)
    throws DSException
    , DSInvalidLicenseException
  {
    try {
      SessionInfoBean sessionInfo = bserver.createSession(applicationName);
      BackendSession bs = sessionInfo.getBSession();
      Locale l = bs.getLocale();
      sessionInfo.setLocale(l);
      return new DSSessionImpl(this, sessionInfo);
    } catch(RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }
  public DSSession createSession(String domain, String username,
      String password)
    throws DSException
    , DSAuthenticationException
    , DSInvalidLicenseException
  {
	  // The password is encoded locally before it crosses the wire, and an encoding failure
	  // becomes AUTH_CRYPTO_KEY_ERROR. The other password overloads report the same failure with
	  // numeric code 668.
	  try { encodeUtility encoder= new encodeUtility(); password = encoder.encodeThis(password);}
	  catch (com.cymelia.docushare.DSException dse) {
		  throw new com.cymelia.docushare.DSException(DSException.AUTH_CRYPTO_KEY_ERROR,dse);
	  }
    try {
      SessionInfoBean sessionInfo = bserver.createSession(domain, username,
          password);
      sessionInfo.setLocale(sessionInfo.getBSession().getLocale());
      return new DSSessionImpl(this, sessionInfo);
    } catch(RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }
  public DSSession createSession(String domain, String username,
      String password, String applicationName)
    throws DSException
    , DSAuthenticationException
    , DSInvalidLicenseException
  {
	  try { encodeUtility encoder= new encodeUtility(); password = encoder.encodeThis(password);}
	  catch (com.cymelia.docushare.DSException dse) {
		  throw new com.cymelia.docushare.DSException(668,dse);
	  }
    try {
      SessionInfoBean sessionInfo
          = bserver.createSession(domain, username, password, applicationName);
      sessionInfo.setLocale(sessionInfo.getBSession().getLocale());
      return new DSSessionImpl(this, sessionInfo);
    }
    catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }
  /**
   * Credential-based overloads pass the credential to the backend unchanged, with no local
   * encoding step.
   */
  public DSSession createSession(DSCredential cred)
    throws DSException
    , DSAuthenticationException
    , DSInvalidLicenseException
  {
    try {
      SessionInfoBean sessionInfo = bserver.createSession(cred);
      sessionInfo.setLocale(sessionInfo.getBSession().getLocale());
      return new DSSessionImpl(this, sessionInfo);
    } catch(RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }
  public DSSession createSession(DSCredential cred, String applicationName)
    throws DSException
    , DSAuthenticationException
    , DSInvalidLicenseException
  {
    try {
      SessionInfoBean sessionInfo = bserver.createSession(cred, 
          applicationName);
      sessionInfo.setLocale(sessionInfo.getBSession().getLocale());
      return new DSSessionImpl(this, sessionInfo);
    } catch(RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }
    /**
     * Encodes the password like createSession, but wraps the result in
     * DSChangePasswordSessionImpl.
     */
    public DSChangePasswordSession createChangePasswordSession(String domain,
            String username, String password)
    throws DSException, DSAuthenticationException, DSInvalidLicenseException {
	  try { encodeUtility encoder= new encodeUtility(); password = encoder.encodeThis(password);}
	  catch (com.cymelia.docushare.DSException dse) {
      throw new com.cymelia.docushare.DSException(668,dse);
	  }
    try {
      SessionInfoBean sessionInfo = bserver.createChangePasswordSession(domain,
              username, password);
      sessionInfo.setLocale(sessionInfo.getBSession().getLocale());
      return new DSChangePasswordSessionImpl(this, sessionInfo);
    } catch(RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
    }


  public String getSystemDomain() throws DSException
  {
    try {
      return bserver.getSystemDomain();
    } catch(RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }
  /**
   * Read from the cached common config, so this may cause a remote fetch and reflects server
   * changes only after the cache is cleared.
   */
  public String getDefaultLoginDomain() throws DSException
  {
  	return getCommonConfig().getDefaultLoginDomain();
  }
  public String[] getDomainNames(boolean bEnabled) throws DSException
  {
    try {
      return bserver.getDomainNames(bEnabled);
    } catch(RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }
  public String[] getInternalDomainNames() throws DSException
  {
    try {
      return bserver.getInternalDomainNames();
    } catch(RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  /**
   * Both arrays are fetched before any map is built. A network failure therefore leaves the
   * current maps untouched. A null array yields an empty map. If names repeat, the later entry
   * overwrites the earlier one.
   */
  public void updateDSClasses() throws DSException
  {
    DbClass[] dbclasses;
    DbLinkDesc[] dblinks;
    try {
      dbclasses = bserver.getDSClasses();
      dblinks = bserver.getLinkDescs();
    } catch(RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }

    // The new maps are built completely before they replace the old ones.
    Map newClassMap = new HashMap();
    if (dbclasses != null) {
      for (int i = 0; i < dbclasses.length; i++) {
        newClassMap.put(dbclasses[i].name, new DSClassImpl(this, dbclasses[i]));
      }
    }

    Map newLinkMap = new HashMap();
    if (dblinks != null) {
      for (int i = 0; i < dblinks.length; i++) {
        newLinkMap.put(
            dblinks[i].linkType,
            new DSLinkDescImpl(this, dblinks[i]));
      }
    }

    // The new maps are swapped in only after they are complete and are never changed afterwards.
    // Readers that lock classMap lock whichever map instance was current when they started.
    classMap = newClassMap;
    linkMap = newLinkMap;
  }

  /**
   * The name is first translated by the helper, so callers may pass any name the helper maps to a
   * stored key.
   */
  boolean containsDSClass(String className) throws DSException {
    synchronized(classMap) {
      return classMap.containsKey(getSimpleDocClassHelper().getRealClassName(className));
    }
  }

  DSClass getDSClass(String className) throws DSException {
    synchronized(classMap) {
      return (DSClass)classMap.get(getSimpleDocClassHelper().getRealClassName(className));
    }
  }

  /**
   * Returns a snapshot array. Later updates replace the map, not this array.
   */
  DSClass[] getDSClasses() throws DSException {
    synchronized(classMap) {
      return (DSClass[])classMap.values().toArray(new DSClass[0]);
    }
  }

  /**
   * Cached until a class or class-string event resets it to null.
   */
  public DbSimpleDocClassHelper getSimpleDocClassHelper() throws DSException {
    try {
      if (simpleDocClassHelper == null) {
        simpleDocClassHelper = bserver.getSimpleDocClassHelper();
      }
      return simpleDocClassHelper;
    } catch(RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  /**
   * Not cached here. Each call goes to the backend with the translated class name.
   */
  public DbClassLabels getLabels(String className, Locale locale)
                                                    throws DSException{
	  try {
		  return bserver.getLabels(getSimpleDocClassHelper().getRealClassName(className), locale);
	  } catch (RemoteException e) {
	  	throw new DSException(28, e);
 	 }
  }

  public String[] getLicensedUserLevels() throws DSException {
    try {
      return bserver.getLicensedUserLevels();
    } catch (RemoteException e) { throw new DSException(28, e); }

  }

  /**
   * Maps space name to the set of class names in it. It stays null until first asked for and is
   * refreshed by onSpacesChanged.
   */
  private HashMap<String,HashSet<String>> spacesClassNames = null;

  /**
   * Loads the whole map on first use. An unknown space name returns null.
   */
  public HashSet<String> getSpacesClassNames(String spaceName) throws DSException {
    if (spacesClassNames == null) {
      updateSpacesClassNames();
    }

    return spacesClassNames.get(spaceName);
  }

  private void updateSpacesClassNames() throws DSException{
    try {
      spacesClassNames = bserver.getSpacesClassNames();
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }





  /**
   * Looks up the class of the result item's handle through the helper, without locking classMap.
   * An unknown class gives NO_SUCH_CLASS, and the message carries the handle's untranslated name.
   */
  DSObject createJavaObject(DSSessionImpl session, DbResultItem dbobj)
    throws DSException
  {
    DSClass dsclass = (DSClass)classMap.get(
        getSimpleDocClassHelper().getRealClassName(dbobj.getHandle().getClassName()));
    if (dsclass==null)
      throw new DSException(DSException.NO_SUCH_CLASS, "No such class: "+dbobj.getHandle().getClassName());

    return DSClassImpl.createJavaObject(
        dsclass.getOriginalClassName(), // the object is created under the class's original name
        session, dbobj);
  }


  /**
   * Link types are used as stored, with no helper translation and no locking.
   */
  public boolean containsLinkDesc(String linkType) throws DSException {
    return linkMap.containsKey(linkType);
  }

  public DSLinkDesc getLinkDesc(String linkType) throws DSException {
    return (DSLinkDesc)linkMap.get(linkType);
  }

  public DSLinkDesc[] getLinkDescs() throws DSException  {
    return (DSLinkDesc[])linkMap.values().toArray(new DSLinkDesc[linkMap.size()]);
  }

  /**
   * Loads the locale's labels on first use; after that the entry is reused. For example, a first
   * call for Locale.FRENCH creates linkLabelMap and stores the backend's map under FRENCH, and
   * later calls read it directly. It returns null if the backend gave no map for that locale or
   * the cache was cleared between load and read. A link type missing from a loaded map gives
   * LABEL_NOT_DEFINED.
   */
  public String getLinkTypeLabel(String linkType, Locale locale)
  throws DSException {
    Map labels = null;

    if (linkLabelMap == null || !linkLabelMap.containsKey(locale)){
      getLinkLabels(locale);
    }

    if (linkLabelMap != null) labels = (Map)linkLabelMap.get(locale);

    if (labels != null) {
      DbLinkLabels l = (DbLinkLabels)labels.get(linkType);
      if (l == null)
        throw new DSException(DSException.LABEL_NOT_DEFINED, "No label for "+linkType+" in "+locale);
      return l.getLinkName();
    }

    return null;
  }

  /**
   * Same loading as getLinkTypeLabel. The source flag picks the source-side label when true and
   * the destination-side label when false.
   */
  public String getLinkLabel(String linkType, boolean source, Locale locale)
  throws DSException {
    Map labels = null;

    if (linkLabelMap == null || !linkLabelMap.containsKey(locale)){
      getLinkLabels(locale);
    }

    if (linkLabelMap != null) labels = (Map)linkLabelMap.get(locale);

    if (labels != null) {
      DbLinkLabels l = (DbLinkLabels)labels.get(linkType);
      if (l == null)
        throw new DSException(DSException.LABEL_NOT_DEFINED, "No label for "+linkType+" in "+locale);
      if (source)
        return l.getLinkSourceLabel();
      else
        return l.getLinkDestinationLabel();
    }

    return null;
  }


  /**
   * Same loading and flag as getLinkLabel, but returns help text instead of labels.
   */
  public String getLinkHelp(String linkType, boolean source, Locale locale)
  throws DSException {
    Map labels = null;

    if (linkLabelMap == null || !linkLabelMap.containsKey(locale)){
      getLinkLabels(locale);
    }

    if (linkLabelMap != null) labels = (Map)linkLabelMap.get(locale);

    if (labels != null) {
      DbLinkLabels l = (DbLinkLabels)labels.get(linkType);
      if (l == null)
        throw new DSException(DSException.LABEL_NOT_DEFINED, "No help text for "+linkType+" in "+locale);
      if (source)
        return l.getLinkSourceHelp();
      else
        return l.getLinkDestinationHelp();
    }

    return null;
  }

  /**
   * Static, so all server instances share one lock for link labels, even though each instance has
   * its own linkLabelMap.
   */
  private static Boolean labelMapGuard = new Boolean(true);
  /**
   * Always fetches from the backend and overwrites the entry for this locale. It creates the outer
   * map first if it was cleared or never built.
   */
  private void getLinkLabels(Locale locale) throws DSException {
    synchronized(labelMapGuard) {
      try {
        if (linkLabelMap == null)
          linkLabelMap = new HashMap();

        linkLabelMap.put(locale, bserver.getLinkLabels(locale));
      } catch(RemoteException e) {
        throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
      }
    }
  }

  /**
   * Drops every locale at once, so each locale reloads on its next read.
   */
  public void invalidateLinkLabels() {
    synchronized(labelMapGuard) {
      linkLabelMap = null;
    }
  }

  /**
   * Drops one locale only; other locales stay cached.
   */
  public void invalidateLinkLabels(Locale locale) {
    synchronized(labelMapGuard) { // Lock on labelMap
      if((linkLabelMap != null) && linkLabelMap.containsKey(locale)) {
        linkLabelMap.remove(locale);
      }
    }
  }

  /**
   * Operation labels are keyed by the operation number boxed as Integer. If the entry is missing,
   * operation 31 gets a fixed English label instead of an exception, while any other missing
   * number gives LABEL_NOT_DEFINED. It returns null when no map is available for the locale.
   */
  public String getAccessOpLabel(int accessOp, Locale locale)
  throws DSException {
    Map labels = null;

    if (opLabelMap == null || !opLabelMap.containsKey(locale)){
      getOpLabels(locale);
    }

    if (opLabelMap != null) labels = (Map)opLabelMap.get(locale);

    if (labels != null) {
      DbOpLabels l = (DbOpLabels)labels.get(new Integer(accessOp));
      if (l == null){
        if (accessOp == 31){
          return "Container Had Object Deleted or Expunged";
        }
        throw new DSException(DSException.LABEL_NOT_DEFINED, "No label for "+accessOp+" in "+locale);
      }
      return l.getOpLabel();
    }

    return null;
  }

  /**
   * Same lookup as getAccessOpLabel, but returns help text. Operation 31 falls back to a fixed
   * English sentence when the backend has none.
   */
  public String getAccessOpHelp(int accessOp, Locale locale)
  throws DSException {
    Map labels = null;

    if (opLabelMap == null || !opLabelMap.containsKey(locale)){
      getOpLabels(locale);
    }

    if (opLabelMap != null) labels = (Map)opLabelMap.get(locale);

    if (labels != null) {
      DbOpLabels l = (DbOpLabels)labels.get(new Integer(accessOp));
      if (l == null){
        if (accessOp == 31) {
          return "The tracking operation performed when a container has an object deleted or expunged from it.";
        }
        throw new DSException(DSException.LABEL_NOT_DEFINED, "No help text for "+accessOp+" in "+locale);
      }
      return l.getOpHelp();
    }

    return null;
  }
  /**
   * Static like labelMapGuard, so one lock covers opLabelMap across all instances.
   */
  private static Boolean opLabelMapGuard = new Boolean(true);
  /**
   * Fetches and stores the locale's operation labels, replacing any earlier entry for that locale.
   */
  private void getOpLabels(Locale locale) throws DSException {
    synchronized(opLabelMapGuard) {
      try {
        if (opLabelMap == null)
          opLabelMap = new HashMap();

        opLabelMap.put(locale, bserver.getOpLabels(locale));
      } catch(RemoteException e) {
        throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
      }
    }
  }


  /**
   * A null locale is rejected locally, before any remote call.
   */
  public String getErrorCodeString(int errorCode,Locale locale) throws DSException {
    if (locale == null) throw new IllegalArgumentException();
    try {
      return bserver.getErrorCodeString(errorCode,locale);
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }
  /**
   * The guest and connection counters are always read from the backend and never cached.
   */
  public int getActiveGuestCount() throws DSException {
    try {
      return bserver.getActiveGuestCount();
    }
    catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);  }
  }

  public int getGuestLimitExceededCount() throws DSException {
    try {
      return bserver.getGuestLimitExceededCount();
    }
    catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }
  }

  public long getConnectionRequestCount() throws DSException {
    try {
      return bserver.getConnectionRequestCount();
    }
    catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }
  }

  /**
   * These site and federation getters read through the cached common config. They show server-side
   * changes only after a "Common" event or getCommonConfigNoCache.
   */
  public String getSiteName() throws DSException {
    return getCommonConfig().getSiteName();
  }

  public String getSiteDescription() throws DSException  {
    return getCommonConfig().getSiteDescription();
  }

  public String getSiteAccess() throws DSException  {
    return getCommonConfig().getSiteAccess();
  }

  public String getAccountAuthority() throws DSException  {
    return getCommonConfig().getAccountAuthority();
  }

  public String getFederationName() throws DSException  {
    return getCommonConfig().getFederationName();
  }

  public String getFederationDescription() throws DSException  {
    return getCommonConfig().getFederationDescription();
  }

  public String getFederatedRegistryAccess() throws DSException {
    return getCommonConfig().getFederatedRegistryAccess();
  }
  /**
   * Passes the message to the backend. Only network failures are wrapped here.
   */
  public void ping(String msg) throws DSException {
    try {
      bserver.ping(msg);
    }
    catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }
  }
  public DSServerID getModeratorID() throws DSException {
    try {
      return bserver.getModeratorID();
    }
    catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }
  }

  public boolean isModerator() throws DSException {
    try {
      return bserver.isModerator();
    } catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }
  }

  /**
   * The federation calls below are passed to the backend unchanged. Privilege checks, if any,
   * happen on the backend side.
   */
  public void joinFederation(DSServerID moderatorID, String passcode)
      throws DSException{
    try {
      bserver.joinFederation(moderatorID, passcode);
    }
    catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }
  }

  public void addForeignMemberSite(DSSiteInfo siteInfo)
      throws DSException, DSAdminPrivilegeException {
    try {
      bserver.addForeignMemberSite(siteInfo);
    }
    catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }
  }

  public void removeForeignMemberSite(String serverIDString)
      throws DSException, DSAdminPrivilegeException {
    try {
      bserver.removeForeignMemberSite(serverIDString);
    }
    catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }
  }

  /**
   * The application-event calls below go straight to the backend, with no local caching.
   */
  public String[] getEventApplicationNames() throws DSException {
    try {
      return bserver.getEventApplicationNames();
    } catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }
  }

  public String[] getEventTypes(String applicationName) throws DSException {
    try {
      return bserver.getEventTypes(applicationName);
    } catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }
  }

  public String getEventApplicationLabel(String applicationName, Locale locale)
      throws DSException {
    try {
      return bserver.getEventApplicationLabel(applicationName, locale);
    } catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }
  }

  public DSApplicationEventDataDescription getApplicationEventDataDescription
      (String eventType) throws DSException {
    try {
      return bserver.getApplicationEventDataDescription(eventType);
    } catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }
  }

  public void registerApplicationEvent(DSApplicationEventDataDescription desc)
      throws DSException {
    try {
      bserver.registerApplicationEvent(desc);
    } catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }
  }

  public void unregisterApplicationEvent(String applicationName, String eventType)
      throws DSException {
    try {
      bserver.unregisterApplicationEvent(applicationName, eventType);
    } catch (RemoteException re) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
    }
  }

  /**
   * These two fields cache the hasSpaces answer. The first says whether haveSpaces holds a fetched
   * value; onSpacesChanged clears it.
   */
  private boolean knowAboutHasSpaces = false;
  private boolean haveSpaces = false;
  /**
   * The first call asks the backend and remembers the answer. Later calls return it until
   * onSpacesChanged resets the flag. A failed fetch leaves the flag false, so the next call tries
   * again.
   */
  public boolean hasSpaces() throws DSException{
    try {
      if (knowAboutHasSpaces) return haveSpaces;
      haveSpaces = bserver.careAboutSpaces();
      knowAboutHasSpaces = true;
      return haveSpaces;
    } catch (RemoteException r) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM,r);
    }
  }
  public java.util.Date getLastSchemaChangeTime()  throws DSException{
    try {
      return bserver.getLastSchemaChangeTime();
    } catch (RemoteException r) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM,r);
    }
  }
  public java.util.Date getMachineTime() throws DSException {
    try {
      return bserver.getMachineTime();
    } catch (RemoteException r) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM,r);
    }
  }

  public java.util.Date getLastLabelChangeTime() throws DSException{
    try {
      return bserver.getLastLabelChangeTime();
    } catch (RemoteException r) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM,r);
    }
  }

  /**
   * Deregisters and unexports the listener, then shuts the receiver down. A RemoteException thrown
   * while removing the listener skips the remaining steps, so the instance stays in serverMap. A
   * second call skips whatever was already cleared.
   */
  public void close() throws DSException {
    if (myListener != null) {
      try {
        bserver.removeEventListener(myListener);
        myListener.unexportObject();
        myListener = null;
      } catch(RemoteException r) {
        throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM,r);
      }
    }
    if (myReceiver != null) {
      myReceiver.shutdown();
      myReceiver = null;
    }
    synchronized(serverMap) {
      // Removes the entry only if it still points to this instance, so closing an older object
      // does not evict a newer one for the same backend.
      if (serverMap.get(bserver) == this) {
        serverMap.remove(bserver);
      }
    }
  }

  /**
   * While the instance is in serverMap, the static map keeps it reachable. Finalization therefore
   * runs only after the entry has been removed or replaced.
   */
  protected void finalize() throws Throwable {
    try {
      close();
    }
    finally {
      super.finalize();
    }
  }
  
  /**
   * Delegating to bserver keeps hashCode consistent with equals below.
   */
  public int hashCode() {
    return bserver.hashCode();
  }
  public boolean equals(Object obj) {
    if(obj instanceof DSServerImpl) {
      return bserver.equals(((DSServerImpl)obj).bserver);
    }
    return false;
  }
/**
 * Passes the request to the backend and returns its diagnostic report object.
 */
public governorDiagnosticReport getGovernorDiagnosticReport()
throws com.cymelia.docushare.DSException
{
  try {
	return bserver.getGovernorDiagnosticReport();
  } catch (java.rmi.RemoteException r) {
	throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM,r);
  }
}

/**
 * Passes the request to the backend and returns its ingester statistics object.
 */
public DSIngesterStats getIngesterStats()
throws com.cymelia.docushare.DSException
{
  try {
	return bserver.getIngesterStats();
  } catch (java.rmi.RemoteException r) {
	throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM,r);
  }
}

}
