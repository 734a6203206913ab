/*
 * Wraps one remote BackendServer for client code. A static registry keeps one wrapper per backend.
 * Each wrapper forwards licensing, domain, session and statistics calls to the backend, turning a
 * RemoteException into a DSException with code 28. Construction checks API compatibility, loads
 * class and link-descriptor maps, then registers a notification subscriber; later class,
 * class-string and config events rebuild or drop these caches. Common and mime-type config beans
 * are fetched lazily through an RMI Naming lookup and kept until a change event clears them. Link
 * labels are cached per Locale and fetched from the backend on first use.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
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
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.server.MimeTypesBean;
import com.cymelia.docushare.impl.server.encodeUtility;
import com.cymelia.docushare.notification.NotifServiceListener;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSLinkDesc;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class DSServerImpl implements DSServer {

	/**
	 * Shared by all threads and keyed by BackendServer, so lookups rely on that type's
	 * equals/hashCode; it is read and written only inside synchronized(serverMap).
	 */
	private static final Map serverMap = new HashMap();
	/**
	 * Field initializers run in textual order, so rand must stay declared above _ListenerID, whose
	 * initializer draws from it.
	 */
	private Random rand = new Random();
	
	/**
	 * Read once at class load; the property being present with any value, even empty, turns on the
	 * println diagnostics below.
	 */
	private static boolean logEnabled = System.getProperty("com.cymelia.docushare.jmslogprint") != null;

	
	
	/**
	 * Lookup and creation happen under one lock, so concurrent callers for the same backend get
	 * the same instance; if the constructor throws, nothing is stored and the next call tries
	 * again.
	 */
	public static DSServerImpl getDSServer(BackendServer bserver)
		throws DSException {

		DSServerImpl server;
		synchronized (serverMap) {
			server = (DSServerImpl) serverMap.get(bserver);
			if (server == null) {
				server = new DSServerImpl(bserver);
				serverMap.put(bserver, server);
			}
		}
		return server;
	}

	/**
	 * Every remote call goes through this reference, and equals/hashCode of this wrapper are
	 * defined by it.
	 */
	final BackendServer bserver;
	/**
	 * Maps class name (DbClass.name) to DSClassImpl; replaced as a whole by updateDSClasses.
	 */
	private Map classMap;
	/**
	 * Maps link type to DSLinkDescImpl; replaced together with classMap by updateDSClasses.
	 */
	private Map linkMap;
	/**
	 * Maps Locale to the backend's map of link type to DbLinkLabels; null means nothing is cached.
	 * It is created, filled and cleared under labelMapGuard.
	 */
	private Map linkLabelMap;

	private DSServerImpl(BackendServer bserver) throws DSException {
		
		this.bserver = bserver;

		classMap = new HashMap();
		linkMap = new HashMap();
		linkLabelMap = null;

		String host = null;

		try {
			// Runs before anything else; a RemoteException here aborts construction with code 28,
			// so no maps or subscriber are set up.
			bserver.assureAPICompatibility("04.00.01");
		} catch (RemoteException re) {
			throw new DSException(28, re);
		}

		try {
			// Any exception from getHost, not only RemoteException, is wrapped and aborts
			// construction.
			host = bserver.getHost();
		} catch (Exception e) {
			throw new DSException(e);
		}

		
		// Load classes, then initialize listener mechanism
		//---------------------------------
		updateDSClasses();
		
		// Runs after updateDSClasses, so classMap and linkMap are filled before any change event
		// can rebuild them.
		initListeners();
	}

	
	//------------------------------------------------------
	//-- The following code support the listener mechanism
	//------------------------------------------------------
	private NotifServiceListener serviceListener = null; // backend server event JMS subscriber
	private DSClientEventListenerProxyImpl myListener = null;  // listener proxy registered with the subscriber

	// random id set as the subscriber's appId
	private Integer _ListenerID = new Integer(rand.nextInt());
	
	// registers a JMS subscriber with the backend server for class, class string
	// and configuration changes
	private void initListeners() throws DSException {
		
		// Event-type mask; the same value is stored on the subscriber as "types" and passed to
		// addEventListener, so the two uses must stay in step.
		int types = 45056;
		
		// On the first call serviceListener is still null here, so the log prints null_ID.
		if (logEnabled) 
			System.out.println("dsr.initListeners() add jms subscriber for CLASSES/Label/Config changes, svcID=" + 
			                   (serviceListener==null?"null_ID":String.valueOf(serviceListener.getID())));

		//Listen on class, class string and configuration changes
		DSServerEventListener listener = new DSServerEventListener(this);  
		
		serviceListener = new NotifServiceListener(DSUser.admin_handle,
		                                           types, 
		                                           "session".hashCode(), 
		                                           listener);
		// instantiate the proxy event listener
		try {
		    if (logEnabled)
		    	System.out.println("dsr.initListeners() instantiate ClientListenerProxy-doProcess.");
			// The proxy is given a DSServerEventListener bound to this server; a RemoteException
			// while building it aborts with code 28.
			myListener = new DSClientEventListenerProxyImpl(new DSServerEventListener(this), 0);
		} catch (RemoteException re) {
			throw new DSException(28, re);
		}

		// These properties are set before registration, so the subscriber handed to
		// addEventListener already carries the app id, mask and proxy.
		serviceListener.set("appId",  _ListenerID);
		serviceListener.set("types",  Integer.valueOf(types));
		serviceListener.set("listener_proxy",  myListener);
		
		if (logEnabled)
			System.out.println("dsr.initListeners() appid=" +
		                       ((Integer)serviceListener.get("appId")).intValue() +
		                       ",type=0x" + Integer.toHexString(((Integer)serviceListener.get("types")).intValue()));

		try {
			// If registration fails, serviceListener stays non-null, so close() will still try to
			// remove it.
			bserver.addEventListener(serviceListener, types);
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}

	}
	
	
	/**
	 * Drops the cached bean for the named config so the next getter refetches it over RMI. Names
	 * other than "Common" and "mimetypes" are ignored, and a null name throws
	 * NullPointerException.
	 */
	public void onConfigChanged(String configThatChanged) {
		
		if (logEnabled)
			System.out.println("DSServerImpl.onConfigChanged called with " + configThatChanged);
		
		// Only the bean is cleared; the next getCommonConfig performs a fresh Naming lookup as
		// well.
		if (configThatChanged.equals("Common")){
			commonConfig = null;
			if (logEnabled){
			    System.out.println("dumped commonConfig, grpId=" + 
				                   Thread.currentThread().getThreadGroup().activeGroupCount());
			}
		}else if (configThatChanged.equals("mimetypes")){
			mimeConfig = null;
			if (logEnabled)
			    System.out.println("dumped mimeConfig");
		}
	}

	
	
	// onClassesChanged() and onClassStringsChanged()
	// react to backend server events.
	public void onClassesChanged() {
		// If the backend call fails, the previous maps stay in place, because updateDSClasses
		// assigns them only after both fetches succeed.
		if (logEnabled)
			System.out.println("DSServerImpl.onClassesChanged called");
		
		try {
			updateDSClasses();
		} catch (DSException dse) {
		}
	}

	/**
	 * Invalidates labels on every current DSClassImpl, replaces the maps with fresh DSClassImpl
	 * objects, then drops all cached link labels. A DSException stops the sequence at that point
	 * without being reported.
	 */
	public void onClassStringsChanged() {
		if (logEnabled)
			System.out.println("DSServerImpl.onClassStringsChanged called ");
		
		try {
			// The cast holds because updateDSClasses puts only DSClassImpl values into classMap.
			DSClass[] classes = getDSClasses();
			for (int i = 0; i < classes.length; ++i) {
				((DSClassImpl) classes[i]).invalidateClassLabels();
			}
			
			//rebuild classMap and linkMap from the backend-defined classes and links
			updateDSClasses();
			
			//also invalidate linklabel
			invalidateLinkLabels();
			
		} catch (DSException dse) {
		}
	}
	
	
	
	
	
 //--------------------------------------------------------
 //-----------------      END-LISTENERs   -----------------
 //--------------------------------------------------------
	
	
	

	public String getRMIAddress(String id) throws DSException {
		try {
			return bserver.getRMIAddress(id);
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}

	/**
	 * Null means the next getCommonConfig fetches the bean; onConfigChanged("Common") resets it to
	 * null.
	 */
	private DSCommonPropsBean commonConfig = null;
	/**
	 * Set by getCommonConfig, so saveCommonConfig needs a prior successful getCommonConfig.
	 */
	private IConfigurable commonIConfigurableImpl = null;

	/**
	 * A cached bean is returned without contacting the backend. Otherwise the backend supplies the
	 * RMI name for "Common", Naming resolves it, and the bean is read and cached. Any failure,
	 * including a failed cast, becomes code 19.
	 */
	public synchronized DSCommonPropsBean getCommonConfig() throws DSException {
		if(commonConfig != null)
			return commonConfig;
		
		String commonConfigRMIName = null;
		try {
			commonConfigRMIName = bserver.getConfigLocation("Common");
			commonIConfigurableImpl =
				(IConfigurable) Naming.lookup(commonConfigRMIName);
			commonConfig =
				(DSCommonPropsBean) commonIConfigurableImpl.getConfig("123");
			return commonConfig;
		} catch (Exception e) {
			throw new DSException(
				19,
				"Can't find common config",
				e);
		}
	}

	/**
	 * Writes through the stub obtained by getCommonConfig; if that stub is null, the
	 * NullPointerException is caught and reported as code 20. On success, the saved bean becomes
	 * the cached one.
	 */
	public synchronized void saveCommonConfig(DSCommonPropsBean b)
		throws DSException {

		try {
			commonIConfigurableImpl.setConfig(b, "123");
			commonConfig = b;
		} catch (Exception e) {
			throw new DSException(
				20,
				"Can't set common config",
				e);
		}
	}

	private MimeTypesBean mimeConfig = null;
	private IConfigurable mimeIConfigurableImpl = null;

	/**
	 * Same lazy fetch as getCommonConfig, using the "mimetypes" location;
	 * onConfigChanged("mimetypes") clears the cache.
	 */
	public MimeTypesBean getMimeTypesConfig() throws DSException {
		if(mimeConfig != null)
			return mimeConfig;
		
		String mimeConfigRMIName = null;
		try {
			mimeConfigRMIName = bserver.getConfigLocation("mimetypes");
			mimeIConfigurableImpl =
				(IConfigurable) Naming.lookup(mimeConfigRMIName);
			mimeConfig =
				(MimeTypesBean) mimeIConfigurableImpl.getConfig("123");
			return mimeConfig;
		} catch (Exception e) {
			throw new DSException(
				19,
				"Can't find mime config",
				e);
		}
	}

	/**
	 * Writes through the stub from getMimeTypesConfig; unlike saveCommonConfig, it leaves the
	 * cached mimeConfig as it was.
	 */
	public void saveMimeTypesConfig(MimeTypesBean b) throws DSException {
		try {
			mimeIConfigurableImpl.setConfig(b, "123");
		} catch (Exception e) {
			throw new DSException(
				20,
				"Can't set mime config",
				e);
		}
	}

	/**
	 * This and the following info getters only forward to the backend, mapping RemoteException to
	 * code 28.
	 */
	public boolean isLicensed(long licenseNumber) throws DSException {
		try {
			return bserver.isLicensed(licenseNumber);
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}
	
	public int getLimit(long licenseNumber) throws DSException {
		try {
			return bserver.getLimit(licenseNumber);
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}
	
	public Date[] getEffectiveDate() throws DSException {
		try {
			 return bserver.getEffectiveDate();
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


	public String getHost() throws DSException {
		try {
			return bserver.getHost();
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}

	public DSServerID getID() throws DSException {
		try {
			return bserver.getID();
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}

	/**
	 * Each session pairs a new BackendSession with this wrapper, so all sessions of one backend
	 * share its class maps and config caches.
	 */
	public DSSession createSession()
		throws DSException, DSInvalidLicenseException {

		try {
			BackendSession bsession = bserver.createSession();

			return new DSSessionImpl(this, bsession);
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}

	public DSSession createSession(String domain, String username, String password)
		throws DSException, DSAuthenticationException, DSInvalidLicenseException {

		try {
			encodeUtility enc = new encodeUtility();
			// The password is encoded on the client before it is sent; an encoding failure is
			// rethrown as code 668, wrapping the cause.
			password = enc.encodeThis(password);
		}catch(DSException dse) {
		    throw new DSException(668, dse);
		}

		try {

			BackendSession bsession =
				bserver.createSession(domain, username, password);

			return new DSSessionImpl(this, bsession);
			
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}

	public DSSession createSession(DSCredential credentials)
		throws DSException, DSAuthenticationException, DSInvalidLicenseException {

		try {
			BackendSession bsession = bserver.createSession(credentials);

			return new DSSessionImpl(this, bsession);
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}

	public String getSystemDomain() throws DSException {
		try {
			return bserver.getSystemDomain();
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}

	public String[] getDomainNames(boolean bEnabled) throws DSException {
		try {
			return bserver.getDomainNames(bEnabled);
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}

	public String[] getInternalDomainNames() throws DSException {
		try {
			return bserver.getInternalDomainNames();
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}

	/**
	 * Both arrays are fetched before anything is built, so a RemoteException leaves the old maps
	 * untouched. A null array yields an empty map, and a duplicate key keeps the last entry. For
	 * example, classes A and B with link x give classMap {A, B} and linkMap {x}. New maps are
	 * built aside and swapped in, rather than cleared and refilled in place.
	 */
	public void updateDSClasses() throws DSException {
		
		DbClass[] dbclasses;
		DbLinkDesc[] dblinks;
		
		try{
			dbclasses = bserver.getDSClasses();
			dblinks = bserver.getLinkDescs();
		}catch(RemoteException e){
			throw new DSException(28, e);
		}
		
		Map newClassMap = new HashMap();
		if(dbclasses!=null) {
			for (int i = 0; i < dbclasses.length; i++) {
				newClassMap.put(
					dbclasses[i].name,
					new DSClassImpl(this, dbclasses[i]));
			}
		}

		Map newLinkMap = new HashMap(); 
		if(dblinks!=null) {
			for (int i = 0; i < dblinks.length; i++) {
				newLinkMap.put(
					dblinks[i].linkType,
					new DSLinkDescImpl(this, dblinks[i]));
			}
		}

		//finished assembly-line for DSClasses and DSLinks, now update classMap and linkMap
		classMap = newClassMap;
		linkMap = newLinkMap;
	}

	/**
	 * Locks whichever map object classMap refers to at call time.
	 */
	boolean containsDSClass(String className) throws DSException {
		synchronized(classMap) {	
		    return classMap.containsKey(className);
		}
	}
	
	DSClass getDSClass(String className) throws DSException {
		synchronized(classMap) {
		    return (DSClass) classMap.get(className);
		}
	}

	DSClass[] getDSClasses() throws DSException {
		synchronized(classMap) {
		    // Returns a snapshot array; a later rebuild of classMap does not change it.
		    return (DSClass[]) classMap.values().toArray(new DSClass[0]);
		}
	}
	
	public DbClassLabels getLabels(String className, Locale loc) throws DSException {
		try {
			return (DbClassLabels) bserver.getLabels(className, loc);
		} catch (RemoteException re) {
			throw new DSException(28, re);
		}
	}
	
	DSObject createJavaObject(
		DSSessionImpl session,
		DbResultItem dbobj)
		throws DSException {

		// Resolved by the class name in the object's handle; an unknown name fails with code 1105.
		// The object is then built from the class's original class name rather than the handle's
		// name.
		DSClass dsclass =
			(DSClass) classMap.get(dbobj.getHandle().getClassName());
		if (dsclass == null) {
			throw new DSException(
				1105,
				"No such class: " + dbobj.getHandle().getClassName());
		}

		return DSClassImpl.createJavaObject(
			dsclass.getOriginalClassName(),
			session,
			dbobj);
	}

	public boolean containsLinkDesc(String linkType) throws DSException {
		return linkMap.containsKey(linkType);
	}

	public DSLinkDesc getLinkDesc(String linkType) throws DSException {
		return (DSLinkDesc) linkMap.get(linkType);
	}

	public DSLinkDesc[] getLinkDescs() throws DSException {
		// The array is sized to the map, so toArray fills it directly.
		return (DSLinkDesc[]) linkMap.values().toArray(new DSLinkDesc[linkMap.size()]);
	}


	// the following *Label()/*Help() methods share a pattern:
	// getLinkLabels()  -- fetches all link labels of a locale from the backend server
	//   getLinkTypeLabel()
	//   getLinkLabel()
	//   getLinkHelp()
	//
	public String getLinkTypeLabel(String linkType, Locale loc) throws DSException {
		//get the full linkTypeLabel according to presentationLocale
		Map labels = null;

		if ((linkLabelMap==null) || (!linkLabelMap.containsKey(loc))) {
			//no labels for this locale yet
			//call backend to acquire all DbLinkLabels for this locale
			getLinkLabels(loc);
		}
		// After the fetch, null is returned when no map is cached for loc, for example when the
		// backend gave null or another thread invalidated the cache. A cached locale map that
		// lacks linkType throws code 27.
		if (linkLabelMap != null) {
			labels = (Map) linkLabelMap.get(loc);
			if (labels != null) {
				DbLinkLabels l = (DbLinkLabels) labels.get(linkType);
				if (l == null) {
					throw new DSException(
						27,
						"No label for " + linkType + " in " + loc);
				} else {
					return l.getLinkName();
				}
			}
		}
		
		//could not get localized DbLinkLabels yet, return null
		return null;
	}

	/**
	 * Same lookup as getLinkTypeLabel; source selects the source label, and false selects the
	 * destination label.
	 */
	public String getLinkLabel(String linkType, boolean source, Locale loc) throws DSException {
		Map labels = null;

		if ((linkLabelMap==null) || (!linkLabelMap.containsKey(loc))) {
			//no labels for this locale yet
			//call backend to acquire all DbLinkLabels for this locale
			getLinkLabels(loc);
		}
		if (linkLabelMap != null) {
			labels = (Map) linkLabelMap.get(loc);
			if (labels != null) {
				DbLinkLabels l = (DbLinkLabels) labels.get(linkType);
				if (l == null) {
					throw new DSException(
						27,
						"No label for " + linkType + " in " + loc);
				} else {
					if (source) {
						return l.getLinkSourceLabel();
					} else {
						return l.getLinkDestinationLabel();
					}
				}
			}
		}
		
		//could not get localized DbLinkLabels yet, return null
		return null;
	}

	/**
	 * Same lookup again, returning help text for the source or destination end.
	 */
	public String getLinkHelp(String linkType, boolean source, Locale loc) throws DSException {
		Map labels = null;

		if ((linkLabelMap==null) || (!linkLabelMap.containsKey(loc))) {
			//no labels for this locale yet
			//call backend to acquire all DbLinkLabels for this locale
			getLinkLabels(loc);
		}
		if (linkLabelMap != null) {
			labels = (Map) linkLabelMap.get(loc);
			if (labels != null) {
				DbLinkLabels l = (DbLinkLabels) labels.get(linkType);
				if (l == null) {
					throw new DSException(
						27,
						"No help text for " + linkType + " in " + loc);
				} else {
					if (source) {
						return l.getLinkSourceHelp();
					} else {
						return l.getLinkDestinationHelp();
					}
				}
			}
		}
		
		//could not get localized DbLinkLabels yet, return null
		return null;
	}

	/**
	 * A static lock object shared by all instances; it guards every structural change to
	 * linkLabelMap.
	 */
	private static Boolean labelMapGuard = new Boolean(true); 
	/**
	 * Always refetches loc and overwrites any existing entry, creating the outer map on first use.
	 * The backend result is stored as is.
	 */
	private void getLinkLabels(Locale loc) throws DSException {
		synchronized(labelMapGuard) {
			try {
		
				if (linkLabelMap==null) {
					linkLabelMap = new HashMap();
				}
				linkLabelMap.put(loc, bserver.getLinkLabels(loc));
			} catch (RemoteException re) {
				throw new DSException(28, re);
			}
		}
	}

	/**
	 * Drops every locale; the next label call refetches only the locale it asks for.
	 */
	public void invalidateLinkLabels() {
		synchronized (labelMapGuard) {
			linkLabelMap = null;
		}
	}

	/**
	 * Removes one locale; does nothing if it was never cached or the cache is null.
	 */
	public void invalidateLinkLabels(Locale loc) {
		synchronized (labelMapGuard) {
			if (linkLabelMap!=null) {
				if (linkLabelMap.containsKey(loc)){
					linkLabelMap.remove(loc);
				}
			}
		}
	}

	public String getErrorCodeString(int code, Locale loc) throws DSException {
		// A null locale is rejected before any remote call.
		if (loc == null) {
			throw new IllegalArgumentException();
		}
		try {
			return bserver.getErrorCodeString(code, loc);
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}

	public int getActiveGuestCount() throws DSException {
		try {
			return bserver.getActiveGuestCount();
		} catch (RemoteException re) {
			throw new DSException(28, re);
		}
	}
	
	public int getGuestLimitExceededCount() throws DSException {
		try {
			return bserver.getGuestLimitExceededCount();
		} catch (RemoteException re) {
			throw new DSException(28, re);
		}
	}
	
	public long getConnectionRequestCount() throws DSException {
		try {
			return bserver.getConnectionRequestCount();
		} catch (RemoteException re) {
			throw new DSException(28, re);
		}
	}

	/**
	 * Unregisters the subscriber made in initListeners; the instance stays in serverMap, so
	 * getDSServer keeps returning it.
	 */
	public void close() throws DSException  {
		try{
            if (serviceListener!=null) {
                bserver.removeEventListener(serviceListener);
            }
        }catch (RemoteException r){
            throw new DSException(28, r);
        }
        
	}
	
	/**
	 * Unregistration may happen here on the finalizer thread; super.finalize runs even if close
	 * throws.
	 */
	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}
	
	/**
	 * Hash and equality follow bserver, consistent with how serverMap keys instances.
	 */
	public int hashCode() {
		return bserver.hashCode();
	}

	public boolean equals(Object obj) {
		if (obj instanceof DSServerImpl) {
			return bserver.equals(((DSServerImpl) obj).bserver);
		} else {
			return false;
		}
	}

 
}
