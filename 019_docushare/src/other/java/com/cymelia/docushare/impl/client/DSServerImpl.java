/*
 * Wraps a remote BackendServer and presents it as a DSServer, keeping one instance per backend in
 * a static map that getDSServer fills. The constructor checks API compatibility and builds fixed
 * handles for built-in users and groups. It then loads class and link descriptions into maps and
 * registers an event listener, so the server can push class, label and configuration changes. The
 * callbacks onConfigChanged, onClassesChanged and onClassStringsChanged clear or rebuild the
 * cached config beans, license bean, class and link maps and per-locale link labels, which the
 * getters refill lazily on next use. Most other methods forward to the backend and turn a
 * RemoteException into a DSException with code 28.
 */
package com.cymelia.docushare.impl.client;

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
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbLinkLabels;
import com.cymelia.docushare.db.DbOpLabels;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.impl.server.BackendFederationListener;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.server.DSLicenseBean;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.server.MimeTypesBean;
import com.cymelia.docushare.impl.server.encodeUtility;
import com.cymelia.docushare.notification.NotifServiceListener;
import com.cymelia.docushare.property.DSLinkDesc;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Instances come only from getDSServer, because the constructor is private.
 */
public class DSServerImpl implements DSServer {
    /**
     * Maps each BackendServer to its DSServerImpl, so lookups depend on BackendServer's equals and
     * hashCode. It is only read and written inside getDSServer, under a lock on the map itself,
     * and entries are only ever added.
     */
    private static final Map serverMap = new HashMap();

    /**
     * Read once when the class loads. Only the presence of the system property matters: any value,
     * even an empty one, turns on the console tracing used throughout this class.
     */
    private static boolean logEnabled = System.getProperty("com.cymelia.docushare.jmslogprint") != null;
    /**
     * Used only to draw the random listener ID in _ListenerID. It is declared above that field, so
     * it is already set when _ListenerID's initializer runs.
     */
    private Random rand = new Random();
    /**
     * Filled by the first successful getID call and reused after that.
     */
    private DSServerID myID = null;
    /**
     * Built from a class name and number only, without a server ID, unlike _admin_handle, which
     * the constructor builds and admin_handle() returns.
     */
    public DSHandle admin_handle = new DSHandle("User", 2L);
    private static Map _fedQMap = new HashMap();

    /**
     * The lock is held while the constructor runs, so two threads asking for the same backend get
     * the same instance. If the constructor throws, nothing is stored and the next call tries
     * again. Remote calls made during construction also block lookups for every other backend
     * until they finish.
     */
    public static DSServerImpl getDSServer(BackendServer bserver) throws DSException {
        synchronized (serverMap) {
            DSServerImpl server = (DSServerImpl) serverMap.get(bserver);
            if (server == null) {
                server = new DSServerImpl(bserver);
                serverMap.put(bserver, server);
            }
            return server;
        }
    }

    /**
     * The identity of this wrapper: hashCode and equals delegate to it.
     */
    final BackendServer bserver;
    /**
     * Class name to DSClassImpl. updateDSClasses replaces the whole map rather than changing it,
     * and readers synchronize on whichever map object is current.
     */
    private Map classMap;
    /**
     * Link type to DSLinkDescImpl. Like classMap, it is replaced as a whole by updateDSClasses.
     */
    private Map linkMap;
    /**
     * Locale to the backend's per-locale map of link type to DbLinkLabels. A null here means
     * nothing is cached; getLinkLabels creates it and invalidateLinkLabels resets it.
     */
    private Map linkLabelMap;
    /**
     * Locale to a map keyed by Integer access operation holding DbOpLabels. It is filled lazily by
     * getOpLabels.
     */
    private Map opLabelMap;

    /**
     * These handles are null until the constructor sets them, each stamped with this server's ID.
     */
    private DSHandle _admin_handle = null;
    private DSHandle _guest_handle = null;
    private DSHandle _site_admin_handle = null;
    private DSHandle _content_admin_handle = null;
    private DSHandle _account_admin_handle = null;
    private DSHandle _all_users_handle = null;
    private DSHandle _registered_users_handle = null;
    private DSHandle _minimum_users_handle = null;
    private DSHandle _all_but_readonly_users_handle = null;

    /**
     * The order matters. bserver must be set before getID can reach the backend. The class and
     * link maps are loaded before initListeners registers for change events, so a callback always
     * finds maps already in place.
     */
    private DSServerImpl(BackendServer bserver) throws DSException {
        this.bserver = bserver;
        classMap = new HashMap();
        linkMap = new HashMap();
        linkLabelMap = null;
        opLabelMap = null;
        String s = null;
        try {
            // A RemoteException from the compatibility check becomes a DSException with code 28,
            // so construction stops before any handles are built.
            bserver.assureAPICompatibility("04.00.01");
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
        try {
            // Any failure here, not only a RemoteException, is wrapped in a DSException without a
            // code.
            s = bserver.getHost();
        } catch (Exception e) {
            throw new DSException(e);
        }

        // Built-in principals: users 1 and 2, and groups 1 to 7. Each gets the server ID from
        // getID, which asks the backend on the first call and then returns the cached myID.
        _admin_handle = new DSHandle("User", 2L, getID());
        _guest_handle = new DSHandle("User", 1L, getID());
        _site_admin_handle = new DSHandle("Group", 1L, getID());
        _content_admin_handle = new DSHandle("Group", 2L, getID());
        _account_admin_handle = new DSHandle("Group", 3L, getID());
        _all_users_handle = new DSHandle("Group", 4L, getID());
        _registered_users_handle = new DSHandle("Group", 5L, getID());
        _minimum_users_handle = new DSHandle("Group", 6L, getID());
        _all_but_readonly_users_handle = new DSHandle("Group", 7L, getID());

        // Classes are loaded before listeners are registered, so an early classes-changed event
        // rebuilds maps that already exist.
        updateDSClasses();
        initListeners();
    }

    /**
     * This handle getter and the eight below it return fields set in the constructor, with no
     * remote call.
     */
    public DSHandle admin_handle()
            throws DSException {
        return _admin_handle;
    }

    public DSHandle guest_handle()
            throws DSException {
        return _guest_handle;
    }

    public DSHandle site_admin_handle()
            throws DSException {
        return _site_admin_handle;
    }

    public DSHandle content_admin_handle()
            throws DSException {
        return _content_admin_handle;
    }

    public DSHandle account_admin_handle()
            throws DSException {
        return _account_admin_handle;
    }

    public DSHandle all_users_handle()
            throws DSException {
        return _all_users_handle;
    }

    public DSHandle registered_users_handle()
            throws DSException {
        return _registered_users_handle;
    }

    public DSHandle minimum_users_handle()
            throws DSException {
        return _minimum_users_handle;
    }

    public DSHandle all_but_readonly_users_handle()
            throws DSException {
        return _all_but_readonly_users_handle;
    }

    /**
     * Set by initListeners. close uses it to deregister from the backend.
     */
    private NotifServiceListener serviceListener = null;
    private DSClientEventListenerProxyImpl myListener = null;
    /**
     * Drawn once per instance. Field initializers run before the constructor body, so this value
     * exists by the time initListeners stores it as "appId".
     */
    private Integer _ListenerID = new Integer(rand.nextInt());

    /**
     * Builds a NotifServiceListener from the admin handle, the event-type mask, the hash of
     * "session" and a DSServerEventListener bound to this server. It then creates a client proxy
     * around a second DSServerEventListener and stores the app ID, mask and proxy as listener
     * properties. Last, it registers the listener with the backend for the same mask.
     */
    private void initListeners() throws DSException {
        // Set up for classes/labels/config changed callback
        final int types = 45056;

        // On the first call serviceListener is still null at this point, so the trace prints
        // "null_ID".
        if (logEnabled)
            System.out.println("dsr.initListeners() add jms subscriber for CLASSES/Label/Config changes, svcID="
                    + (serviceListener == null ? "null_ID" : String.valueOf(serviceListener.getID())));
        // create listener
        DSServerEventListener listener = new DSServerEventListener(this);

        // register myself with the server to listen for classes changed events

        serviceListener = new NotifServiceListener(admin_handle(),
                types,
                "session".hashCode(),
                listener);

        try {
            if (logEnabled)
                System.out.println("dsr.initListeners() instantiate ClientListenerProxy-doProcess.");
            // A RemoteException while creating the proxy becomes code 28. serviceListener has been
            // built by then but is not yet registered.
            myListener = new DSClientEventListenerProxyImpl(
                    new DSServerEventListener(this),
                    0);
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }

        // The three properties are read back for the trace just below, and they travel with the
        // listener when it is registered.
        serviceListener.set("appId", _ListenerID);
        serviceListener.set("types", new Integer(types));
        serviceListener.set("listener_proxy", myListener);
        if (logEnabled)
            System.out.println("dsr.initListeners() appid=" + ((Integer) serviceListener.get("appId")).intValue() +
                    ",type=0x" + Integer.toHexString(((Integer) serviceListener.get("types")).intValue()));
        try {
            // Registration comes last, so the listener is fully set up before the backend can
            // deliver any event to it.
            bserver.addEventListener(serviceListener, types);
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }
    }

    /**
     * Casts bserver to BackendServerImpl, so this works only when the backend is that
     * implementation. Any other backend throws a ClassCastException, which the catch below wraps
     * as code 28.
     */
    public Object[] addPersistentListener(DSListener l) throws DSException {

        try {
            // Success requires a non-null array whose first two elements are both non-null. The
            // caller receives that same array.
            Object[] qobjs = ((BackendServerImpl) bserver).addPersistentListener(l);
            // The code-5 DSException thrown in this block is itself caught by the catch
            // (Exception) below. Callers therefore see code 28 with the code-5 exception as its
            // cause. A result shorter than two elements fails the same way.
            if (qobjs == null || qobjs[0] == null || qobjs[1] == null) {
                // For federation listeners the message names the member server ID and the app ID
                // instead of the listener's toString.
                if (l instanceof BackendFederationListener) {
                    int aid = ((BackendFederationListener) l).getID();
                    DSServerID sId = ((BackendFederationListener) l).getServerID();
                    throw new DSException(5, "fail to add persistent listener,mbrId=" + sId.toExternalForm() + ",appId=" + aid);
                } else {
                    System.out.println("failed to add persistent listener,l=" + l.toString());
                    throw new DSException(5, "fail to add persistent listener,l=" + l.toString());
                }
            }
            return qobjs;
        } catch (Exception e) {
            throw new DSException(28, e);
        }
    }

    /**
     * This method is called whenever the server configuration changes, notifying us
     * that we should dump cached fields ready to read them fresh from the server
     */
    public void onConfigChanged(String configThatChanged) {
        // Only clears the matching cached bean, and the next getter call fetches it fresh. The
        // remote IConfigurable stubs are kept. A null argument throws NullPointerException at the
        // first equals, and unrecognised names are ignored.
        if (logEnabled)
            System.out.println("DSServerImpl.onConfigChanged called with " + configThatChanged);

        // "Common" and "mimetypes" are the same names getCommonConfig and getMimeTypesConfig pass
        // to getConfigLocation.
        if (configThatChanged.equals("Common")) {
            commonConfig = null;
            if (logEnabled)
                System.out.println("dumped commonConfig, grpId=" + Thread.currentThread().getThreadGroup().activeGroupCount());
        } else if (configThatChanged.equals("mimetypes")) {
            mimeConfig = null;
            if (logEnabled)
                System.out.println("dumped mimeConfig");
        } else if (configThatChanged.equals("license")) {
            if (logEnabled)
                System.out.println("Dumping the cached license");
            // isLicensed and getEffectiveDate reload the bean from the backend on their next call.
            licenseBean = null;

        }

    }

    /**
     * First invalidates the label caches on the current class objects, which callers may still
     * hold, and then builds new maps from the server. A DSException is swallowed, so the event
     * source is never interrupted. If updateDSClasses fails, the old maps stay in use.
     */
    public void onClassesChanged() {
        if (logEnabled)
            System.out.println("DSServerImpl.onClassesChanged called");

        try {
            // needed for below label stuff
            DSClass[] classes = getDSClasses();
            // Goes through a snapshot array taken under the map's lock, not the live map.
            for (int i = 0; i < classes.length; i++) {
                ((DSClassImpl) classes[i]).invalidateClassLabels();
            }

            // bring us up to speed
            updateDSClasses();
        } catch (DSException e) {
            // swallow exception
        }
    }

    /**
     * Does the same as onClassesChanged, then drops the link labels for every locale. opLabelMap
     * is left as it is.
     */
    public void onClassStringsChanged() {
        if (logEnabled)
            System.out.println("DSServerImpl.onClassStringsChanged called ");

        try {
            // Invalidates the class labels cache in all classes
            DSClass[] classes = getDSClasses();
            for (int i = 0; i < classes.length; i++) {
                ((DSClassImpl) classes[i]).invalidateClassLabels();
            }

            //  bring us up to speed
            updateDSClasses();

            //  Invalidate link labels
            invalidateLinkLabels();
        } catch (DSException e) {
            // swallow exception
        }
    }

    public String getRMIAddress(String key) throws DSException {
        try {
            // Forwards the key to the backend unchanged, with no caching.
            return (bserver.getRMIAddress(key));
        } catch (RemoteException e) {
            throw new DSException(28, e);
        } // catch
    } // getRMIAddress

    public BackendServer getBServer() {
        return bserver;
    }

    /**
     * The cached Common config bean. A null makes the next getCommonConfig look it up again.
     */
    private DSCommonPropsBean commonConfig = null;
    /**
     * The remote stub found by the last getCommonConfig lookup. saveCommonConfig writes through
     * it, so before any successful getCommonConfig it is null, and the resulting
     * NullPointerException surfaces as code 20.
     */
    private IConfigurable commonIConfigurableImpl = null;

    /**
     * Provides access to the server's Common Config
     *
     * @return the server's DSCommonPropsBean object
     */
    public synchronized DSCommonPropsBean getCommonConfig() throws DSException {
        // We cache the config remote interface, and then cache the config itself,
        // *only* flushing it when an event indicates the config has changed.

        if (commonConfig != null) {
            // Cache hit: no remote call. It is synchronized, so concurrent first calls do one
            // lookup rather than several.
            return commonConfig;
        }

        try {
            // A three-step fetch: ask the backend for the RMI name of the "Common" config, resolve
            // it through the RMI registry, and read the bean with the fixed argument that
            // saveCommonConfig also passes.
            String commonConfigRMIName = bserver.getConfigLocation("Common");

            commonIConfigurableImpl = (IConfigurable) java.rmi.Naming.lookup(commonConfigRMIName);
            commonConfig = (DSCommonPropsBean) commonIConfigurableImpl.getConfig("123");

        } catch (Exception e) {
            // Any failure (naming, cast or remote) becomes code 19, and commonConfig stays null so
            // the next call retries.
            throw new DSException(19, "Can't find common config", e);
        }
        return commonConfig;
    } // getCommonConfig

    /**
     * Saves changes made to the Common Configuration back to the server
     *
     * @param b the edited DSCommonPropsBean object
     */
    public synchronized void saveCommonConfig(DSCommonPropsBean b) throws DSException {
        // After a successful write, the caller's own object becomes the cached bean, so later
        // getters return exactly what was saved. If setConfig throws, the cache is left unchanged.
        try {
            commonIConfigurableImpl.setConfig(b, "123");
            commonConfig = b;
        } catch (Exception e) {
            throw new DSException(20, "Can't set common config", e);
        } // catch
    } // saveCommonConfig

    /**
     * Not cached: each call resolves the "DSServer" config location and fetches a fresh bean. Any
     * failure becomes code 20.
     */
    public DSServerPropertyBean getServerProperties() throws DSException {
        try {
            String configName = bserver.getConfigLocation("DSServer");
            IConfigurable iconfig = (IConfigurable) java.rmi.Naming.lookup(configName);

            return (DSServerPropertyBean) iconfig.getConfig("123");
        } catch (Exception e) {
            throw new DSException(20, "Can't set common config", e);
        } // catch
    }

    /**
     * The cached MIME bean, cleared by onConfigChanged("mimetypes").
     */
    private MimeTypesBean mimeConfig = null;
    private IConfigurable mimeIConfigurableImpl = null;

    /**
     * Provides access to the server's MIME config
     *
     * @return the server's MimeTypesBean object
     */
    public MimeTypesBean getMimeTypesConfig() throws DSException {
        // See caching notes in getCommonConfig()

        if (mimeConfig != null) {
            return mimeConfig;
        }

        // Unlike getCommonConfig, this is not synchronized, so concurrent first calls may each
        // look the bean up; the last assignment wins. Any failure becomes code 19 and leaves the
        // cache null.
        try {
            String mimeConfigRMIName = bserver.getConfigLocation("mimetypes");

            mimeIConfigurableImpl = (IConfigurable) java.rmi.Naming.lookup(mimeConfigRMIName);
            mimeConfig = (MimeTypesBean) mimeIConfigurableImpl.getConfig("123");

        } catch (Exception e) {
            throw new DSException(19, "Can't find mime config", e);
        }
        return mimeConfig;
    }

    /**
     * Saves changes made to the MIME Configuration back to the server
     *
     * @param b the edited MimeTypesBean object
     */
    public void saveMimeTypesConfig(MimeTypesBean b) throws DSException {
        try {
            // Needs a stub from an earlier getMimeTypesConfig. Unlike saveCommonConfig, it does
            // not replace mimeConfig, so the cached bean changes only after
            // onConfigChanged("mimetypes").
            mimeIConfigurableImpl.setConfig(b, "123");
        } catch (Exception e) {
            throw new DSException(20, "Can't set mime config", e);
        } // catch
    }

    /**
     * Shared by isLicensed and getEffectiveDate. It is cleared by onConfigChanged("license") and
     * by invalidateLicenseBean.
     */
    private DSLicenseBean licenseBean = null;

    /**
     * Determines whether the given module is licensed.
     */
    public boolean isLicensed(long moduleCode) throws DSException {
        try {
            // See comments in getCommonConfig() for caching notes
            if (licenseBean == null) {
                // Fetched lazily. Only a RemoteException is mapped to code 28.
                licenseBean = bserver.getLicenseBean();
            }

            return licenseBean.isLicensed(moduleCode);
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Get the limit associated with the module
     *
     * @param moduleCode id of the module
     * @return int the limit
     */
    public int getLimit(long moduleCode) throws DSException {
        try {
            // Not cached: asks the backend each time rather than using licenseBean.
            return bserver.getLimit(moduleCode);
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Returns the license's effective date range.
     */
    public Date[] getEffectiveDate() throws DSException {
        try {
            // See comments in getCommonConfig() for caching notes
            if (licenseBean == null) {
                licenseBean = bserver.getLicenseBean();
            }

            return licenseBean.getEffectiveDate();
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Gets the product's effective version.
     */
    public String getEffectiveVersion() throws DSException {
        try {
            return bserver.getEffectiveVersion();
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Checks whether the license is valid
     */
    public boolean isLicenseValid() throws DSException {
        try {
            // Asks the backend directly, bypassing the cached license bean.
            return bserver.isLicenseValid();
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Invalidate the cached license bean
     */
    public void invalidateLicenseBean() {
        // Forces the next isLicensed or getEffectiveDate to fetch a new bean.
        licenseBean = null;
    }

    public String getHost() throws DSException {
        try {
            return bserver.getHost();
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public DSServerID getID() throws DSException {
        try {
            // A failed fetch leaves myID null, so a later call tries again.
            if (myID == null)
                myID = bserver.getID();

            return myID;
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public DSSession createSession()
            throws DSException,
            DSInvalidLicenseException {
        try {
            // The backend session's locale is copied into the info bean before the client-side
            // DSSessionImpl is built around it.
            SessionInfoBean sessionInfo = bserver.createSession();
            BackendSession bs = sessionInfo.getBSession();
            Locale l = bs.getLocale();
            sessionInfo.setLocale(l);
            return new DSSessionImpl (this, sessionInfo);
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public DSSession createSession(String domain,
                                   String username,
                                   String password)
            throws DSException,
            DSAuthenticationException,
            DSInvalidLicenseException {
        try {
            // The password is encoded here before it is sent to the backend. A failure while
            // encoding becomes code 668 with the original exception as its cause, and no remote
            // call is made.
            encodeUtility encoder = new encodeUtility();
            password = encoder.encodeThis(password);
        } catch (DSException dse) {
            throw new DSException(668, dse);
        }

        try {
            SessionInfoBean sessionInfo = bserver.createSession(domain, username, password);
            sessionInfo.setLocale(sessionInfo.getBSession().getLocale());
            return new DSSessionImpl (this, sessionInfo);
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public DSSession createSession(DSCredential credentials)
            throws DSException,
            DSAuthenticationException,
            DSInvalidLicenseException {
        try {
            // The credential object is passed to the backend unchanged, with no encoding step.
            SessionInfoBean sessionInfo = bserver.createSession(credentials);
            sessionInfo.setLocale(sessionInfo.getBSession().getLocale());
            return new DSSessionImpl (this, sessionInfo);
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Create a session and return the session as a DSChangePasswordSession.
     */
    public DSChangePasswordSession createChangePasswordSession(String domain,
                                                               String username,
                                                               String password)
            throws DSException,
            DSAuthenticationException,
            DSInvalidLicenseException {
        try {
            // The same steps as the password overload of createSession, except for the backend
            // call. The DSSessionImpl built here is returned as a DSChangePasswordSession.
            encodeUtility encoder = new encodeUtility();
            password = encoder.encodeThis(password);
        } catch (DSException dse) {
            throw new DSException(668, dse);
        }

        try {
            SessionInfoBean sessionInfo = bserver.createChangePasswordSession(domain, username, password);
            sessionInfo.setLocale(sessionInfo.getBSession().getLocale());
            return new DSSessionImpl (this, sessionInfo);
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public String getSystemDomain()
            throws DSException {
        try {
            return bserver.getSystemDomain();
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public String getDefaultLoginDomain()
            throws DSException {
        // Served from the cached Common config, so this may trigger a full config lookup.
        return getCommonConfig().getDefaultLoginDomain();
    }

    public String[] getDomainNames(boolean bEnabled)
            throws DSException {
        try {
            return bserver.getDomainNames(bEnabled);
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public String[] getInternalDomainNames()
            throws DSException {
        try {
            return bserver.getInternalDomainNames();
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public void updateDSClasses()
            throws DSException {
        // get class definitions
        DbClass[] dbclasses;
        DbLinkDesc[] dblinks;

        try {
            // Both arrays are fetched before any state changes, so if either remote call fails the
            // current maps stay untouched.
            dbclasses = bserver.getDSClasses();
            dblinks = bserver.getLinkDescs();
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }

        Map newClassMap = new HashMap();
        // A null array from the backend gives an empty map. If a name or link type appears twice,
        // the later entry replaces the earlier one.
        if (dbclasses != null) {
            for (int i = 0; i < dbclasses.length; i++) {
                newClassMap.put(dbclasses[i].name, new DSClassImpl(this, dbclasses[i]));
            }
        }
        Map newLinkMap = new HashMap();
        if (dblinks != null) {
            for (int i = 0; i < dblinks.length; i++) {
                newLinkMap.put(dblinks[i].linkType, new DSLinkDescImpl(this, dblinks[i]));
            }
        }

        // The references are swapped only after both maps are complete, so readers never see a
        // half-built map. A thread that locked the old classMap finishes its work on the old map.
        this.classMap = newClassMap;
        this.linkMap = newLinkMap;
    }

    boolean containsDSClass(String className)
            throws DSException {
        boolean containsKey;

        // class list from the server is just a map, no need to query server again
        synchronized (classMap) {
            // Answered from the local map, with no remote call. The lock is taken on whichever map
            // object is current.
            containsKey = classMap.containsKey(className);
        }

        return containsKey;
    }

    DSClass getDSClass(String className)
            throws DSException {
        DSClass dsc;

        // since we have a map, no need to bug the server
        synchronized (classMap) {
            dsc = (DSClass) classMap.get(className);
        }

        return dsc;
    }

    DSClass[] getDSClasses()
            throws DSException {
        DSClass[] dscs;

        synchronized (classMap) {
            // Returns a snapshot, whose order follows the HashMap rather than the server's order.
            dscs = (DSClass[]) classMap.values().toArray(new DSClass[0]);
        }

        return dscs;
    }

    public DbClassLabels getLabels(String className, Locale locale)
            throws DSException {
        try {
            // Not cached here: each call goes to the backend.
            return bserver.getLabels(className, locale);
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public String[] getLicensedUserLevels()
            throws DSException {
        try {
            return bserver.getLicensedUserLevels();
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    DSObject createJavaObject(DSSessionImpl session, DbResultItem dbobj)
            throws DSException {
        // Reads classMap without its lock. A class name unknown to the current map gives
        // DSException 1105. Otherwise the class's original class name picks the Java object
        // factory in DSClassImpl.
        DSClass dsclass = (DSClass) classMap.get(dbobj.getHandle().getClassName());
        if (dsclass == null)
            throw new DSException(1105,
                    "No such class: " + dbobj.getHandle().getClassName());
        else
            return DSClassImpl.createJavaObject(dsclass.getOriginalClassName(), session, dbobj);
    }

    public boolean containsLinkDesc(String linkType)
            throws DSException {
        // The link lookups read linkMap directly, without any lock.
        return linkMap.containsKey(linkType);
    }

    public DSLinkDesc getLinkDesc(String linkType)
            throws DSException {
        return (DSLinkDesc) linkMap.get(linkType);
    }

    public DSLinkDesc[] getLinkDescs()
            throws DSException {
        // The array is sized to the map, so the result is a full snapshot of the current
        // descriptors.
        return (DSLinkDesc[]) linkMap.values().toArray(new DSLinkDesc[linkMap.size()]);
    }

    public String getLinkTypeLabel(String linkType, Locale locale)
            throws DSException {
        Map labels = null;
        // Uses containsKey, so a locale the backend mapped to null stays cached, and later calls
        // keep returning null without fetching again until the labels are invalidated.
        if (linkLabelMap == null || !linkLabelMap.containsKey(locale))
            getLinkLabels(locale);
        DbLinkLabels l;
        // Three outcomes. If the locale's map has the type, the link name is returned. If the map
        // exists but lacks the type, DSException 27 is thrown; for example, a type "x" missing
        // from the French map after a fresh fetch throws. If the locale's map is null, or the
        // cache was invalidated by another thread just after the fetch, the result is null.
        if (linkLabelMap != null) {
            labels = (Map) linkLabelMap.get(locale);
            if (labels != null) {
                l = (DbLinkLabels) labels.get(linkType);
                if (l == null) {
                    throw new DSException(27,
                            "No label for " + linkType + " in " + locale);
                }
                return l.getLinkName();
            }
        }
        return null;
    }

    /**
     * Same lookup and outcomes as getLinkTypeLabel. source = true returns the source-side label,
     * and false returns the destination-side label.
     */
    public String getLinkLabel(String linkType, boolean source, Locale locale)
            throws DSException {
        Map labels = null;
        if (linkLabelMap == null || !linkLabelMap.containsKey(locale))
            getLinkLabels(locale);
        DbLinkLabels l;
        if (linkLabelMap != null) {
            labels = (Map) linkLabelMap.get(locale);
            if (labels != null) {
                l = (DbLinkLabels) labels.get(linkType);
                if (l == null) {
                    throw new DSException(27,
                            "No label for " + linkType + " in " + locale);
                }
                if (source)
                    return l.getLinkSourceLabel();
                else
                    return l.getLinkDestinationLabel();
            }
        }
        return null;
    }

    /**
     * Same lookup and outcomes again, returning help text for the source or destination side. The
     * message for a missing entry mentions help text.
     */
    public String getLinkHelp(String linkType, boolean source, Locale locale)
            throws DSException {
        Map labels = null;
        if (linkLabelMap == null || !linkLabelMap.containsKey(locale))
            getLinkLabels(locale);
        DbLinkLabels l;
        if (linkLabelMap != null) {
            labels = (Map) linkLabelMap.get(locale);
            if (labels != null) {
                l = (DbLinkLabels) labels.get(linkType);
                if (l == null) {
                    throw new DSException(27,
                            "No help text for " + linkType + " in " + locale);
                }
                if (source)
                    return l.getLinkSourceHelp();
                else
                    return l.getLinkDestinationHelp();
            }
        }
        return null;
    }

    /**
     * A static lock, so label loads and invalidations for every DSServerImpl instance serialize on
     * this one object. The label getters read linkLabelMap without taking it.
     */
    static private Boolean labelMapGuard = new Boolean(true);

    /**
     * Creates the outer map when needed, then stores, or overwrites, the backend's labels for this
     * locale with one remote call. A RemoteException leaves the outer map in place but adds no
     * entry for the locale.
     */
    private void getLinkLabels(Locale locale)
            throws DSException {
        synchronized (labelMapGuard) {
            try {
                if (linkLabelMap == null)
                    linkLabelMap = new HashMap();
                linkLabelMap.put(locale, bserver.getLinkLabels(locale));
            } catch (java.rmi.RemoteException e) {
                throw new DSException(28, e);
            }
        }
    }

    /**
     * Drops the labels for every locale; each getter then fetches again per locale on demand.
     */
    public void invalidateLinkLabels() {
        synchronized (labelMapGuard) {
            linkLabelMap = null;
        }
    }

    public void invalidateLinkLabels(Locale locale) {
        synchronized (labelMapGuard) {
            // Removes just this locale, so the next label request for it goes back to the server.
            if (linkLabelMap != null && linkLabelMap.containsKey(locale))
                linkLabelMap.remove(locale);
        }
    }

    public String getAccessOpLabel(int accessOp, Locale locale)
            throws DSException {
        Map labels = null;
        // Same caching rule as the link labels: a locale is fetched once, even when the backend
        // returned null for it.
        if (opLabelMap == null || !opLabelMap.containsKey(locale))
            getOpLabels(locale);
        DbOpLabels l;
        if (opLabelMap != null) {
            labels = (Map) opLabelMap.get(locale);
            if (labels != null) {
                // Keys are boxed Integers, so the int operation code is wrapped before the lookup.
                l = (DbOpLabels) labels.get(new Integer(accessOp));
                if (l == null) {
                    throw new DSException(27,
                            "No label for " + accessOp + " in " + locale);
                }
                return l.getOpLabel();
            }
        }
        return null;
    }

    public String getAccessOpHelp(int accessOp, Locale locale)
            throws DSException {
        Map labels = null;
        // Same lookup as getAccessOpLabel; a missing operation throws DSException 27 with a
        // help-text message.
        if (opLabelMap == null || !opLabelMap.containsKey(locale))
            getOpLabels(locale);
        DbOpLabels l;
        if (opLabelMap != null) {
            labels = (Map) opLabelMap.get(locale);
            if (labels != null) {
                l = (DbOpLabels) labels.get(new Integer(accessOp));
                if (l == null) {
                    throw new DSException(27,
                            "No help text for " + accessOp + " in " + locale);
                }
                return l.getOpHelp();
            }
        }
        return null;
    }

    /**
     * A lock separate from labelMapGuard. No method in this class clears opLabelMap, so op labels
     * are fetched once per locale for the life of the object.
     */
    static private Boolean opLabelMapGuard = new Boolean(true);

    private void getOpLabels(Locale locale)
            throws DSException {
        synchronized (opLabelMapGuard) {
            try {
                if (opLabelMap == null)
                    opLabelMap = new HashMap();
                // Overwrites any entry already stored for the locale with a fresh copy from the
                // server.
                opLabelMap.put(locale, bserver.getOpLabels(locale));
            } catch (java.rmi.RemoteException e) {
                throw new DSException(28, e);
            }
        }
    }

    public String getErrorCodeString(int errorCode,
                                     java.util.Locale locale)
            throws DSException {
        // A null locale is rejected before any remote call is made.
        if (locale == null) throw new IllegalArgumentException();
        try {
            return bserver.getErrorCodeString(errorCode, locale);
        } catch (java.rmi.RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Convenience method, returns the count of guest accounts currently logged on
     */
    public int getActiveGuestCount()
            throws DSException {
        try {
            // This and the two counters below are read live from the backend on each call.
            return bserver.getActiveGuestCount();
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }
    }

    /**
     * Convenience method, returns the count of guest account connections which were refused because of limit
     */
    public int getGuestLimitExceededCount()
            throws DSException {
        try {
            return bserver.getGuestLimitExceededCount();
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }
    }

    /**
     * Convenience method, returns the total count of logins
     */
    public long getConnectionRequestCount()
            throws DSException {
        try {
            return bserver.getConnectionRequestCount();
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }
    }

    // New Common Config functions

    /**
     * Convenience method to get the site name
     */
    public String getSiteName()
            throws DSException {
        // The site and federation getters below all read from the cached Common config, so they
        // see changes only after onConfigChanged("Common") clears it.
        return getCommonConfig().getSiteName();
    }

    /**
     * Convenience method to get the site description
     */
    public String getSiteDescription()
            throws DSException {
        return getCommonConfig().getSiteDescription();
    }

    /**
     * Convenience method to get the site access string
     */
    public String getSiteAccess()
            throws DSException {
        return getCommonConfig().getSiteAccess();
    }

    /**
     * Convenience method to get the account authority string
     */
    public String getAccountAuthority()
            throws DSException {
        return getCommonConfig().getAccountAuthority();
    }

    /**
     * Convenience method to get the federation name
     */
    public String getFederationName()
            throws DSException {
        return getCommonConfig().getFederationName();
    }

    /**
     * Convenience method to get the federation description
     */
    public String getFederationDescription()
            throws DSException {
        return getCommonConfig().getFederationDescription();
    }

    /**
     * Convenience method to get the access string for the federated registry
     */
    public String getFederatedRegistryAccess()
            throws DSException {
        return getCommonConfig().getFederatedRegistryAccess();
    }

    /**
     * Ping the server with the given message
     */
    public void ping(String msg) throws DSException {
        try {
            // Sends the message to the backend; only a RemoteException is mapped, to code 28.
            bserver.ping(msg);
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }
    }

    /**
     * Convenience method to get the server ID of the moderator
     */
    public DSServerID getModeratorID()
            throws DSException {
        try {
            return bserver.getModeratorID();
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }

    }

    /**
     * Convenience method to determine if we are the moderator
     */
    public boolean isModerator() throws DSException {
        try {
            // Asked of the backend on every call, with no caching.
            return bserver.isModerator();
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }
    }

    /**
     * Convenience method to join a federation
     */
    public void joinFederation(DSServerID moderatorID, String passcode) throws DSException {
        try {
            // The passcode is forwarded as given, unlike passwords in createSession, which are
            // encoded first.
            bserver.joinFederation(moderatorID, passcode);
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }
    }


    // Events stuff

    /**
     * Returns an array of string representing all the application names
     * currently registered in the system.
     */
    public String[] getEventApplicationNames()
            throws DSException {
        try {
            // The event-registry methods below forward directly to the backend with no local
            // caching.
            return bserver.getEventApplicationNames();
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }
    }

    /**
     * Returns an array of string representing all the event types
     * currently registered for the given application name.
     */
    public String[] getEventTypes(String applicationName)
            throws DSException {
        try {
            return bserver.getEventTypes(applicationName);
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }
    }

    /**
     * Returns a string representing application name localized for the
     * given locale.
     */
    public String getEventApplicationLabel(String applicationName, Locale locale)
            throws DSException {
        try {
            return bserver.getEventApplicationLabel(applicationName, locale);
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }
    }

    /**
     * Returns the application event data description
     * specified by the given event type.
     */
    public com.cymelia.docushare.DSApplicationEventDataDescription getApplicationEventDataDescription(
            String eventType) throws DSException {
        try {
            return bserver.getApplicationEventDataDescription(eventType);
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }
    }

    /**
     * Registers an application event and application event data description
     * for a given application to the system.
     */
    public void registerApplicationEvent(DSApplicationEventDataDescription desc)
            throws DSException {
        try {
            bserver.registerApplicationEvent(desc);
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }
    }

    /**
     * Unregisters an application event and data description
     * for a given application from the system.
     */
    public void unregisterApplicationEvent(String applicationName,
                                           String eventType)
            throws DSException {
        try {
            bserver.unregisterApplicationEvent(applicationName,
                    eventType);
        } catch (java.rmi.RemoteException re) {
            throw new DSException(28, re);
        }
    }

    public void close() throws DSException {
        try {
            // Only deregisters the service listener. The field is not cleared, so a second close
            // asks the backend again. Caches and the serverMap entry are left as they are.
            if (serviceListener != null)
                bserver.removeEventListener(serviceListener);
        } catch (RemoteException r) {
            throw new DSException(28, r);
        }
    }

    protected void finalize() throws Throwable {
        try {
            // The finally block makes super.finalize run even if close throws. Any exception from
            // close still propagates after it.
            close();
        } finally {
            super.finalize();
        }
    }

    public int hashCode() {
        // Delegating to bserver keeps hashCode consistent with equals: two wrappers around equal
        // backends are equal and hash alike.
        return bserver.hashCode();
    }

    public boolean equals(Object obj) {
        // Any object that is not a DSServerImpl, including null, is unequal.
        if (obj instanceof DSServerImpl)
            return bserver.equals(((DSServerImpl) obj).bserver);
        else return false;
    }


} // DSServerImpl
