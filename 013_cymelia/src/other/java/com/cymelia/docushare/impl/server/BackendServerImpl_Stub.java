/*
 * Client-side proxy for a remote backend object. It forwards every method of the backend,
 * service-monitor and configuration interfaces it implements over Java RMI through the inherited
 * RemoteRef. A call packs its arguments into an Object array, boxing primitives, and passes that
 * array to ref.invoke with the matching reflective Method and a fixed long. It then casts or
 * unboxes the returned Object. The static initializer resolves every Method once, caching the
 * interface Class objects in static fields as it goes, so it must succeed before any call can run.
 * Runtime, remote and declared checked exceptions pass through unchanged, and any other checked
 * exception is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.event.impl.DSEventListener;
import com.cymelia.docushare.impl.Backend;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no state of its own beyond the inherited remote reference. All per-operation data lives in
 * the static Method fields below, shared by every instance.
 */
public final class BackendServerImpl_Stub
extends RemoteStub
implements BackendServer, IConfigurable, DSService, Backend {
	/**
	 * The reference given here becomes the inherited ref field that every forwarding method calls
	 * invoke on; nothing else is stored.
	 */
	public BackendServerImpl_Stub(RemoteRef ref) {
		super(ref);
	}

	/**
	 * Forwards listener registration. The int is boxed into an Integer because invoke takes only
	 * objects, and it is matched against the int parameter of the resolved Method.
	 */
	public void addEventListener(DSEventListener x0, int x1) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
		try {
			// The long literal is the method-hash argument that RemoteRef.invoke takes alongside
			// the Method. Each method has its own, tied to this exact signature, so it must stay
			// paired with addEventListenerMethod.
			this.ref.invoke(this, addEventListenerMethod, (Object[])new Object[]{x0, new Integer(x1)}, -1543333143294250368L);
		}
		catch (RuntimeException e) {
			// Unchecked exceptions are caught first so they escape unchanged instead of falling
			// into the final Exception clause and being wrapped.
			throw e;
		}
		catch (RemoteException e) {
			// Transport and remote failures reach the caller as they are, as the throws clause
			// allows.
			throw e;
		}
		catch (DSException e) {
			// A declared application exception, rethrown as is. Listing it before the general
			// Exception clause keeps it from being wrapped; Java also requires this
			// subclass-before-superclass order.
			throw e;
		}
		catch (Exception e) {
			// A checked exception outside the throws clause cannot be rethrown directly. It is
			// wrapped in UnexpectedException, itself a RemoteException, with the original kept as
			// the cause.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Forwards the compatibility check with the caller's string. Nothing is returned, so success
	 * is simply the absence of an exception.
	 */
	public void assureAPICompatibility(String x0) throws DSException, RemoteException {
		try {
			this.ref.invoke(this, assureAPICompatibilityMethod, (Object[])new Object[]{x0}, -6829254151904983104L);
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Asks the remote service monitor whether the named service can be paused. Like the other
	 * DSService methods, it also passes MonitorException through unchanged.
	 */
	public boolean canPause(String x0) throws DSException, MonitorException, RemoteException {
		try {
			Object object = this.ref.invoke(this, canPauseMethod, (Object[])new Object[]{x0}, 3118211230852169439L);
			// The result arrives as an Object and is unboxed through Boolean. A null reply would
			// raise NullPointerException here, and a reply of another type would raise
			// ClassCastException.
			return (Boolean)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (MonitorException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends the service name and the requested ServiceStatus together and returns the server's
	 * boolean answer, unboxed as in canPause.
	 */
	public boolean changeState(String x0, ServiceStatus x1) throws DSException, MonitorException, RemoteException {
		try {
			Object object = this.ref.invoke(this, changeStateMethod, (Object[])new Object[]{x0, x1}, 4705396285186975718L);
			return (Boolean)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (MonitorException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Resolves a class by name for the static initializer. ClassNotFoundException becomes
	 * NoClassDefFoundError, an unchecked error, so the lookups can sit inside field-caching
	 * expressions.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// Only the message survives; the original exception is not attached as a cause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * No-argument overload. It uses createSessionMethod, looked up with an empty parameter list,
	 * and returns the server's reply cast to BackendSession.
	 */
	public BackendSession createSession() throws DSException, DSInvalidLicenseException, RemoteException {
		try {
			// Methods without parameters pass null rather than an empty array as the argument
			// list.
			Object object = this.ref.invoke(this, createSessionMethod, null, -6287387570925034203L);
			return (BackendSession)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Credential overload. Its own Method field and long constant keep it apart from the other
	 * createSession variants, which share its name.
	 */
	public BackendSession createSession(DSCredential x0) throws DSAuthenticationException, DSException, DSInvalidLicenseException, RemoteException {
		try {
			Object object = this.ref.invoke(this, createSessionWithCredentialMethod, (Object[])new Object[]{x0}, -6414410506599699630L);
			return (BackendSession)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Three-string overload. The strings are sent in the caller's order, matching the three String
	 * parameters the static initializer looks up.
	 */
	public BackendSession createSession(String x0, String x1, String x2) throws DSAuthenticationException, DSException, DSInvalidLicenseException, RemoteException {
		try {
			Object object = this.ref.invoke(this, createSessionWithLoginMethod, (Object[])new Object[]{x0, x1, x2}, 4789276627701474166L);
			return (BackendSession)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the remote count; the reply is cast to Integer and auto-unboxed to int.
	 */
	public int getActiveGuestCount() throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getActiveGuestCountMethod, null, 4400781168672826431L);
			return (Integer)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Configuration read declared to throw Exception, so there is no catch chain. Whatever invoke
	 * throws, checked or not, reaches the caller unchanged, and the result is returned uncast.
	 */
	public Object getConfig(Object x0) throws Exception {
		Object object = this.ref.invoke(this, getConfigMethod, (Object[])new Object[]{x0}, -3805450283607135643L);
		return object;
	}

	/**
	 * Forwards the string key and returns the reply cast to String. A null reply stays null, since
	 * no unboxing happens.
	 */
	public String getConfigLocation(String x0) throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getConfigLocationMethod, (Object[])new Object[]{x0}, -810504175108069272L);
			return (String)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Counter read whose reply is cast to Long and unboxed to long. A reply of another wrapper
	 * type, such as Integer, would fail with ClassCastException.
	 */
	public long getConnectionRequestCount() throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getConnectionRequestCountMethod, null, 1263198887682463577L);
			return (Long)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Passes a name and a DSHandle and returns the DSCredential the server sends back. As a
	 * DSService method it also lets MonitorException through.
	 */
	public DSCredential getCredential(String x0, DSHandle x1) throws DSException, MonitorException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getCredentialMethod, (Object[])new Object[]{x0, x1}, 2210568374330547711L);
			return (DSCredential)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (MonitorException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the server's reply cast to DbClass[]; a null reply stays null.
	 */
	public DbClass[] getDSClasses() throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getDSClassesMethod, null, 1245289465677736460L);
			return (DbClass[])object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Overload taking a DbConnection as its single argument. It uses its own Method, looked up
	 * with the DbConnection parameter type.
	 */
	public DbClass[] getDSClasses(DbConnection x0) throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getDSClassesWithConnectionMethod, (Object[])new Object[]{x0}, -5725684348185606936L);
			return (DbClass[])object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The boolean flag is boxed into a Boolean for the argument array. The initializer looks this
	 * method up with the primitive Boolean.TYPE to match the interface's boolean parameter.
	 */
	public String[] getDomainNames(boolean x0) throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getDomainNamesMethod, (Object[])new Object[]{new Boolean(x0)}, 8095327601474409221L);
			return (String[])object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the server's Date array cast from the invoke result.
	 */
	public Date[] getEffectiveDate() throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getEffectiveDateMethod, null, -482800969321039626L);
			return (Date[])object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Reads the version string from the server, cast from the Object reply.
	 */
	public String getEffectiveVersion() throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getEffectiveVersionMethod, null, -7585726710372402513L);
			return (String)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The int code is boxed to Integer and sent with the Locale, in that order. The reply is cast
	 * to String.
	 */
	public String getErrorCodeString(int x0, Locale x1) throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getErrorCodeStringMethod, (Object[])new Object[]{new Integer(x0), x1}, 4848611419284422714L);
			return (String)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Another int counter, unboxed from Integer like getActiveGuestCount.
	 */
	public int getGuestLimitExceededCount() throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getGuestLimitExceededCountMethod, null, 6086610839747876717L);
			return (Integer)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the host string reported by the server.
	 */
	public String getHost() throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getHostMethod, null, 6303500972804249791L);
			return (String)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the server's DSServerID, cast from the invoke result.
	 */
	public DSServerID getID() throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getIDMethod, null, -6793399739734702473L);
			return (DSServerID)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * No-argument call returning a String array, cast as received.
	 */
	public String[] getInternalDomainNames() throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getInternalDomainNamesMethod, null, -8158352143932858655L);
			return (String[])object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends a string and a Locale, in that order, and returns the DbClassLabels reply.
	 */
	public DbClassLabels getLabels(String x0, Locale x1) throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getLabelsMethod, (Object[])new Object[]{x0, x1}, -3803282716708697840L);
			return (DbClassLabels)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The long argument is boxed into a Long. The int result comes back as Integer and is unboxed,
	 * so a null reply ends in NullPointerException.
	 */
	public int getLimit(long x0) throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getLimitMethod, (Object[])new Object[]{new Long(x0)}, 9080877084973532940L);
			return (Integer)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the server's DbLinkDesc array cast from the Object result.
	 */
	public DbLinkDesc[] getLinkDescs() throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getLinkDescsMethod, null, -3962967126944918583L);
			return (DbLinkDesc[])object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns a raw Map; its key and value types are not checked here.
	 */
	public Map getLinkLabels(Locale x0) throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getLinkLabelsMethod, (Object[])new Object[]{x0}, 5253234417900317639L);
			return (Map)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Forwards a string and returns the address string from the server.
	 */
	public String getRMIAddress(String x0) throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getRMIAddressMethod, (Object[])new Object[]{x0}, -1951927437780354596L);
			return (String)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * No-argument string read, cast like getHost.
	 */
	public String getSystemDomain() throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, getSystemDomainMethod, null, 891845816675297175L);
			return (String)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Its throws clause names only RemoteException, so there is no DS-specific catch. Any other
	 * checked exception from the server comes back wrapped in UnexpectedException. The Method it
	 * uses is resolved on Backend rather than BackendServer.
	 */
	public boolean isExported() throws RemoteException {
		try {
			Object object = this.ref.invoke(this, isExportedMethod, null, 2593304445733294379L);
			return (Boolean)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boolean query with no arguments, unboxed from the Boolean reply.
	 */
	public boolean isLicenseValid() throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, isLicenseValidMethod, null, 2609940989091915364L);
			return (Boolean)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The long is boxed into Long for transport, and the boolean answer is unboxed from Boolean.
	 */
	public boolean isLicensed(long x0) throws DSException, RemoteException {
		try {
			Object object = this.ref.invoke(this, isLicensedMethod, (Object[])new Object[]{new Long(x0)}, 5858514907712957863L);
			return (Boolean)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Void service command; completing without an exception is the only success signal.
	 */
	public void killService(String x0) throws DSException, MonitorException, RemoteException {
		try {
			this.ref.invoke(this, killServiceMethod, (Object[])new Object[]{x0}, 2916343979435398314L);
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (MonitorException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Asks the server to pause the named service and returns its boolean answer.
	 */
	public boolean pauseService(String x0) throws DSException, MonitorException, RemoteException {
		try {
			Object object = this.ref.invoke(this, pauseServiceMethod, (Object[])new Object[]{x0}, 6894792003207173659L);
			return (Boolean)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (MonitorException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Counterpart of addEventListener; only the listener is sent, with no int argument.
	 */
	public void removeEventListener(DSEventListener x0) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
		try {
			this.ref.invoke(this, removeEventListenerMethod, (Object[])new Object[]{x0}, 783167628216086799L);
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Two strings are passed in order, matching the two String parameters of the resolved Method.
	 */
	public boolean serviceRestarted(String x0, String x1) throws DSException, MonitorException, RemoteException {
		try {
			Object object = this.ref.invoke(this, serviceRestartedMethod, (Object[])new Object[]{x0, x1}, 3562836077617272943L);
			return (Boolean)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (MonitorException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Configuration write with no catch chain, like getConfig. Any exception from invoke
	 * propagates as is, and any value invoke returns is discarded.
	 */
	public void setConfig(Object x0, Object x1) throws Exception {
		this.ref.invoke(this, setConfigMethod, (Object[])new Object[]{x0, x1}, 66399624971867953L);
	}

	/**
	 * Two-argument startService; the three-argument overload below uses its own Method field and
	 * constant.
	 */
	public boolean startService(String x0, ServiceStatus x1) throws DSException, MonitorException, RemoteException {
		try {
			Object object = this.ref.invoke(this, startServiceMethod, (Object[])new Object[]{x0, x1}, -1636498724858325287L);
			return (Boolean)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (MonitorException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Adds a DSCredential as the third argument and uses startServiceWithCredentialMethod, so the
	 * three-parameter form is the one invoked.
	 */
	public boolean startService(String x0, ServiceStatus x1, DSCredential x2) throws DSException, MonitorException, RemoteException {
		try {
			Object object = this.ref.invoke(this, startServiceWithCredentialMethod, (Object[])new Object[]{x0, x1, x2}, -3213117047106643894L);
			return (Boolean)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (MonitorException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the ServiceStatus object from the server, cast from the invoke result.
	 */
	public ServiceStatus statusService(String x0) throws DSException, MonitorException, RemoteException {
		try {
			Object object = this.ref.invoke(this, statusServiceMethod, (Object[])new Object[]{x0}, 1056663391644090633L);
			return (ServiceStatus)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (MonitorException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Stop command returning the server's boolean answer.
	 */
	public boolean stopService(String x0) throws DSException, MonitorException, RemoteException {
		try {
			Object object = this.ref.invoke(this, stopServiceMethod, (Object[])new Object[]{x0}, -5451351843098041142L);
			return (Boolean)object;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DSException e) {
			throw e;
		}
		catch (MonitorException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Serialization version for the stub. A serialized stub only deserializes into a class
	 * carrying the same value.
	 */
	private static final long serialVersionUID = 2;
	/**
	 * One reflective Method per remote operation, set once by the static initializer and shared by
	 * all instances. Overloads get separate fields because each Method names an exact signature.
	 */
	private static Method addEventListenerMethod;
	private static Method assureAPICompatibilityMethod;
	private static Method canPauseMethod;
	private static Method changeStateMethod;
	private static Method createSessionMethod;
	private static Method createSessionWithCredentialMethod;
	private static Method createSessionWithLoginMethod;
	private static Method getActiveGuestCountMethod;
	private static Method getConfigMethod;
	private static Method getConfigLocationMethod;
	private static Method getConnectionRequestCountMethod;
	private static Method getCredentialMethod;
	private static Method getDSClassesMethod;
	private static Method getDSClassesWithConnectionMethod;
	private static Method getDomainNamesMethod;
	private static Method getEffectiveDateMethod;
	private static Method getEffectiveVersionMethod;
	private static Method getErrorCodeStringMethod;
	private static Method getGuestLimitExceededCountMethod;
	private static Method getHostMethod;
	private static Method getIDMethod;
	private static Method getInternalDomainNamesMethod;
	private static Method getLabelsMethod;
	private static Method getLimitMethod;
	private static Method getLinkDescsMethod;
	private static Method getLinkLabelsMethod;
	private static Method getRMIAddressMethod;
	private static Method getSystemDomainMethod;
	private static Method isExportedMethod;
	private static Method isLicenseValidMethod;
	private static Method isLicensedMethod;
	private static Method killServiceMethod;
	private static Method pauseServiceMethod;
	private static Method removeEventListenerMethod;
	private static Method serviceRestartedMethod;
	private static Method setConfigMethod;
	private static Method startServiceMethod;
	private static Method startServiceWithCredentialMethod;
	private static Method statusServiceMethod;
	private static Method stopServiceMethod;
	/**
	 * Cached interface and parameter classes. Each is loaded on first use inside the static
	 * initializer and reused by later lookups there.
	 */
	static Class backendServerClass;
	static Class eventListenerClass;
	static Class stringClass;
	static Class dsServiceClass;
	static Class serviceStatusClass;
	static Class dsCredentialClass;
	static Class configurableClass;
	static Class objectClass;
	static Class dsHandleClass;
	static Class dbConnectionClass;
	static Class localeClass;
	static Class backendClass;

	static {
		try {
			// Each lookup reads the cached Class field or, when it is still null, loads and stores
			// it in the same expression. getMethod runs on the interface that declares the
			// operation, and the parameter types must match that declaration exactly or
			// NoSuchMethodException results.
			addEventListenerMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("addEventListener", eventListenerClass != null ? eventListenerClass : (eventListenerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.event.impl.DSEventListener")), Integer.TYPE);
			assureAPICompatibilityMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("assureAPICompatibility", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")));
			canPauseMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("canPause", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")));
			changeStateMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("changeState", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")), serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.monitor.ServiceStatus")));
			// An empty Class array selects the no-argument overload of createSession.
			createSessionMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("createSession", new Class[0]);
			createSessionWithCredentialMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("createSession", dsCredentialClass != null ? dsCredentialClass : (dsCredentialClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.DSCredential")));
			// Three String parameters pick the login overload; stringClass is loaded on first use
			// and simply reread afterwards.
			createSessionWithLoginMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("createSession", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")));
			getActiveGuestCountMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getActiveGuestCount", new Class[0]);
			// getConfig and setConfig are resolved on IConfigurable with Object parameters.
			getConfigMethod = (configurableClass != null ? configurableClass : (configurableClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.config.IConfigurable"))).getMethod("getConfig", objectClass != null ? objectClass : (objectClass = BackendServerImpl_Stub.loadClass("java.lang.Object")));
			getConfigLocationMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getConfigLocation", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")));
			getConnectionRequestCountMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getConnectionRequestCount", new Class[0]);
			getCredentialMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("getCredential", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")), dsHandleClass != null ? dsHandleClass : (dsHandleClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.DSHandle")));
			getDSClassesMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getDSClasses", new Class[0]);
			getDSClassesWithConnectionMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getDSClasses", dbConnectionClass != null ? dbConnectionClass : (dbConnectionClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.db.DbConnection")));
			// Boolean.TYPE, not the Boolean class, is needed because the interface parameter is a
			// primitive boolean. Integer.TYPE and Long.TYPE serve the same purpose elsewhere.
			getDomainNamesMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getDomainNames", Boolean.TYPE);
			getEffectiveDateMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getEffectiveDate", new Class[0]);
			getEffectiveVersionMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getEffectiveVersion", new Class[0]);
			getErrorCodeStringMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getErrorCodeString", Integer.TYPE, localeClass != null ? localeClass : (localeClass = BackendServerImpl_Stub.loadClass("java.util.Locale")));
			getGuestLimitExceededCountMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getGuestLimitExceededCount", new Class[0]);
			getHostMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getHost", new Class[0]);
			getIDMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getID", new Class[0]);
			getInternalDomainNamesMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getInternalDomainNames", new Class[0]);
			getLabelsMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLabels", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")), localeClass != null ? localeClass : (localeClass = BackendServerImpl_Stub.loadClass("java.util.Locale")));
			getLimitMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLimit", Long.TYPE);
			getLinkDescsMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLinkDescs", new Class[0]);
			getLinkLabelsMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLinkLabels", localeClass != null ? localeClass : (localeClass = BackendServerImpl_Stub.loadClass("java.util.Locale")));
			getRMIAddressMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getRMIAddress", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")));
			getSystemDomainMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getSystemDomain", new Class[0]);
			// Only this lookup uses Backend, which is loaded into backendClass.
			isExportedMethod = (backendClass != null ? backendClass : (backendClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.Backend"))).getMethod("isExported", new Class[0]);
			isLicenseValidMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("isLicenseValid", new Class[0]);
			isLicensedMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("isLicensed", Long.TYPE);
			killServiceMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("killService", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")));
			pauseServiceMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("pauseService", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")));
			removeEventListenerMethod = (backendServerClass != null ? backendServerClass : (backendServerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("removeEventListener", eventListenerClass != null ? eventListenerClass : (eventListenerClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.event.impl.DSEventListener")));
			serviceRestartedMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("serviceRestarted", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")));
			setConfigMethod = (configurableClass != null ? configurableClass : (configurableClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.config.IConfigurable"))).getMethod("setConfig", objectClass != null ? objectClass : (objectClass = BackendServerImpl_Stub.loadClass("java.lang.Object")), objectClass != null ? objectClass : (objectClass = BackendServerImpl_Stub.loadClass("java.lang.Object")));
			startServiceMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")), serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.monitor.ServiceStatus")));
			// Same name as the startService lookup above, with an extra DSCredential parameter,
			// giving a distinct Method.
			startServiceWithCredentialMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")), serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.monitor.ServiceStatus")), dsCredentialClass != null ? dsCredentialClass : (dsCredentialClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.DSCredential")));
			statusServiceMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("statusService", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")));
			stopServiceMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = BackendServerImpl_Stub.loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("stopService", stringClass != null ? stringClass : (stringClass = BackendServerImpl_Stub.loadClass("java.lang.String")));
		}
		catch (NoSuchMethodException e) {
			// A missing method becomes NoSuchMethodError, which aborts class initialization. Later
			// attempts to use the class then fail with NoClassDefFoundError, and the original
			// exception detail is dropped.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}
}
