/*
 * Acts as the client-side proxy for one remote server object. Each public method packs its
 * arguments into an Object array and passes them to the RemoteRef held by RemoteStub, together
 * with a cached reflective Method and a fixed long. It then casts or unboxes whatever invoke
 * returns. The static initializer must finish before any call, because it resolves every Method by
 * exact name and parameter types on BackendServer, DSService, IConfigurable or Backend. Most
 * methods rethrow unchecked exceptions, RemoteException and their declared checked types
 * unchanged, and wrap any other checked exception in UnexpectedException. Methods declaring
 * Exception skip the try block.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSApplicationEventDataDescription;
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
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.impl.DSEventListener;
import com.cymelia.docushare.impl.Backend;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;
import java.util.Map;

/**
 * Stub class for remote interface BackendServer
 *
 */
public final class BackendServerImpl_Stub extends RemoteStub
		implements BackendServer, IConfigurable, DSService, Backend {
	/**
	 * The stub keeps no state of its own. Every method reads the inherited protected ref field,
	 * which this constructor sets through RemoteStub, so the RemoteRef passed here carries each
	 * call.
	 */
	public BackendServerImpl_Stub(RemoteRef ref) {
		super(ref);
	}

	/**
	 * Sends a DSServerID followed by a String and casts the reply to DSServerID[]. A null reply is
	 * returned as null. A reply of any other type raises ClassCastException, which the first catch
	 * clause passes through unchanged.
	 */
	public DSServerID[] addEnabledNode(DSServerID arg0, String arg1) throws DSException, RemoteException {
		try {
			// The last argument is the long method hash that RemoteRef.invoke sends with the call.
			// Each method here uses its own constant, so a constant and its Method field must
			// always change together.
			Object $result = ref.invoke(this, addEnabledNodeMethod, new Object[] { arg0, arg1 },
					-823826250014471791L);
			// The cast runs inside the try block, so a ClassCastException it raises is handled by
			// the RuntimeException clause rather than the final Exception clause.
			return ((DSServerID[]) $result);
		} catch (RuntimeException e) {
			// RuntimeException is caught before Exception so unchecked failures are never wrapped
			// by the last clause. This covers failures from the cast as well as those reported by
			// invoke.
			throw e;
		} catch (RemoteException e) {
			// RemoteException covers communication failures reported by invoke. Every method
			// declares it, so it is rethrown as is.
			throw e;
		} catch (DSException e) {
			// Because this method declares DSException, that type and any subtype of it reach the
			// caller unchanged.
			throw e;
		} catch (Exception e) {
			// Any remaining checked exception is one this method does not declare. Wrapping it in
			// UnexpectedException, a RemoteException subclass, keeps the throws clause valid and
			// keeps the original as the cause.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The int argument is boxed into an Integer because invoke takes only objects. The cached
	 * Method was looked up with Integer.TYPE to match this int parameter. Only DSException is
	 * caught by name. The declared privilege and license exceptions pass through unchanged if they
	 * extend DSException; otherwise they fall to the last clause and are wrapped.
	 */
	public void addEventListener(DSEventListener arg0, int arg1) throws DSAdminPrivilegeException, DSException,
			DSInvalidLicenseException, RemoteException {
		try {
			// The void result of invoke is ignored. Completing without an exception is the only
			// sign of success.
			ref.invoke(this, addEventListenerMethod, new Object[] { arg0, new Integer(arg1) },
					-1543333143294250368L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the reply cast to Object[] without looking at its elements. Callers must know what
	 * each slot holds.
	 */
	public Object[] addPersistentListener(DSListener arg0) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, addPersistentListenerMethod, new Object[] { arg0 }, -5746097421544322958L);
			return ((Object[]) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Void call taking one String. Any outcome other than a normal return arrives as one of the
	 * exceptions below.
	 */
	public void assureAPICompatibility(String arg0) throws DSException, RemoteException {
		try {
			ref.invoke(this, assureAPICompatibilityMethod, new Object[] { arg0 }, -6829254151904983104L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * First of the methods whose Method comes from DSService rather than BackendServer. The
	 * Boolean reply is unboxed, so a null reply raises NullPointerException. Because that happens
	 * inside the try block, it passes through as a RuntimeException.
	 */
	public boolean canPause(java.lang.String arg0) throws DSException, MonitorException, RemoteException {
		try {
			Object $result = ref.invoke(this, canPauseMethod, new Object[] { arg0 }, 3118211230852169439L);
			return ((Boolean) $result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (MonitorException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Declares throws Exception, so there is no try block. Every exception from invoke or the
	 * unboxing, checked or not, reaches the caller exactly as thrown, and nothing is wrapped. Its
	 * Method is resolved on IConfigurable.
	 */
	public boolean canTestConfig(Object arg0) throws Exception {
		Object $result = ref.invoke(this, canTestConfigMethod, new Object[] { arg0 }, -4944908450198161879L);
		return ((Boolean) $result).booleanValue();
	}

	/**
	 * Sends a String and a ServiceStatus. startService(String, ServiceStatus) has the same
	 * parameter types, so only the method name used in the lookup and the hash constant keep the
	 * two calls apart.
	 */
	public boolean changeState(java.lang.String arg0, com.cymelia.docushare.monitor.ServiceStatus arg1) throws
			DSException, MonitorException, RemoteException {
		try {
			Object $result = ref.invoke(this, changeStateMethod, new Object[] { arg0, arg1 }, 4705396285186975718L);
			return ((Boolean) $result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (MonitorException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Used only by the static initializer to load interface and parameter classes by name. A
	 * ClassNotFoundException becomes NoClassDefFoundError, carrying only its message. Being an
	 * Error, it escapes the initializer's NoSuchMethodException handler and class initialization
	 * fails.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Sends three Strings in the order given and returns the reply as a SessionInfoBean. Its
	 * Method also has three String parameters, like createSession(String, String, String). Only
	 * the different method name keeps the lookups apart.
	 */
	public SessionInfoBean createChangePasswordSession(String arg0, String arg1, String arg2) throws
			DSAuthenticationException, DSException, DSInvalidLicenseException, RemoteException {
		try {
			// All three arguments have the same type. Swapping them at a call site is not caught
			// by the compiler or by the stub.
			Object $result = ref.invoke(this, createChangePasswordSessionMethod, new Object[] { arg0, arg1, arg2 },
					8344545214950165040L);
			return ((SessionInfoBean) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Passes null rather than an empty array as the argument list. This matches the empty
	 * parameter list used when createSessionMethod was looked up.
	 */
	public SessionInfoBean createSession() throws DSException, DSInvalidLicenseException, RemoteException {
		try {
			Object $result = ref.invoke(this, createSessionMethod, null, -8928734641846865844L);
			return ((SessionInfoBean) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Java chooses this overload at compile time from the caller's argument type. The stub then
	 * routes it to createSessionByCredentialMethod, the lookup made with a single DSCredential
	 * parameter.
	 */
	public SessionInfoBean createSession(DSCredential arg0) throws DSAuthenticationException, DSException,
			DSInvalidLicenseException, RemoteException {
		try {
			Object $result = ref.invoke(this, createSessionByCredentialMethod, new Object[] { arg0 },
					-3870723752083062012L);
			return ((SessionInfoBean) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Routed to createSessionByLoginMethod, which was resolved with three String parameters. Each
	 * createSession overload therefore uses its own Method field and hash.
	 */
	public SessionInfoBean createSession(String arg0, String arg1, String arg2) throws DSAuthenticationException,
			DSException, DSInvalidLicenseException, RemoteException {
		try {
			Object $result = ref.invoke(this, createSessionByLoginMethod, new Object[] { arg0, arg1, arg2 },
					-3384745301663054979L);
			return ((SessionInfoBean) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Like the IConfigurable calls, this has no try block. RemoteException in the throws clause
	 * adds nothing beyond Exception. Any failure, including a failed Boolean unboxing, reaches the
	 * caller unchanged.
	 */
	public boolean fedTestFederationDoProcess(DSEventObj arg0) throws Exception, RemoteException {
		Object $result = ref.invoke(this, fedTestFederationDoProcessMethod, new Object[] { arg0 },
				-5260970467267989365L);
		return ((Boolean) $result).booleanValue();
	}

	/**
	 * Takes the same single DSEventObj parameter as fedTestFederationDoProcess. Separate Method
	 * fields and hash constants keep the two calls apart.
	 */
	public boolean federationDoProcess(DSEventObj arg0) throws Exception, RemoteException {
		Object $result = ref.invoke(this, federationDoProcessMethod, new Object[] { arg0 }, 5961166862383433354L);
		return ((Boolean) $result).booleanValue();
	}

	/**
	 * A no-argument call that unboxes the reply as an Integer. A Long or null reply fails with
	 * ClassCastException or NullPointerException, and both pass through unchanged.
	 */
	public int getActiveGuestCount() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getActiveGuestCountMethod, null, 4400781168672826431L);
			return ((Integer) $result).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns a raw Map whose key and value types the stub does not check. A null reply is
	 * returned as null.
	 */
	public Map getAdminContact(DSServerID arg0) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getAdminContactMethod, new Object[] { arg0 }, 4563387027696585142L);
			return ((Map) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends one String and casts the reply to DSApplicationEventDataDescription. That type is also
	 * the argument of registerApplicationEvent further down.
	 */
	public DSApplicationEventDataDescription getApplicationEventDataDescription(String arg0) throws DSException,
			RemoteException {
		try {
			Object $result = ref.invoke(this, getApplicationEventDataDescriptionMethod, new Object[] { arg0 },
					2148345518111557672L);
			return ((DSApplicationEventDataDescription) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends a DSServerID and a DSHandle in that order, matching the lookup's parameter list, and
	 * returns the reply as a SessionInfoBean.
	 */
	public SessionInfoBean getBestSession(DSServerID arg0, DSHandle arg1) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getBestSessionMethod, new Object[] { arg0, arg1 }, -9051154673827964658L);
			return ((SessionInfoBean) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Has no try block and no cast. The caller receives whatever object invoke returns, including
	 * null, and any exception as thrown.
	 */
	public Object getConfig(Object arg0) throws Exception {
		Object $result = ref.invoke(this, getConfigMethod, new Object[] { arg0 }, -3805450283607135643L);
		return $result;
	}

	/**
	 * Sends one String and returns the reply cast to String. A null reply stays null.
	 */
	public String getConfigLocation(String arg0) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getConfigLocationMethod, new Object[] { arg0 }, -810504175108069272L);
			return ((String) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The reply must be a Long. An Integer reply would fail the cast even though it fits in a
	 * long.
	 */
	public long getConnectionRequestCount() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getConnectionRequestCountMethod, null, 1263198887682463577L);
			return ((Long) $result).longValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Resolved on DSService. Of the checked exceptions, DSException and MonitorException arrive
	 * unchanged, and any other is wrapped.
	 */
	public DSCredential getCredential(java.lang.String arg0) throws DSException, MonitorException, RemoteException {
		try {
			Object $result = ref.invoke(this, getCredentialMethod, new Object[] { arg0 }, -4511738979943047053L);
			return ((DSCredential) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (MonitorException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * No-argument overload, routed to getDSClassesMethod, which was looked up with an empty
	 * parameter list.
	 */
	public DbClass[] getDSClasses() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getDSClassesMethod, null, 1245289465677736460L);
			return ((DbClass[]) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The DbConnection overload, routed to getDSClassesByConnectionMethod. Mixing up the two
	 * fields would send the wrong overload's hash.
	 */
	public DbClass[] getDSClasses(DbConnection arg0) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getDSClassesByConnectionMethod, new Object[] { arg0 }, -5725684348185606936L);
			return ((DbClass[]) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The boolean is boxed with new Boolean because invoke takes objects. The matching lookup uses
	 * Boolean.TYPE, the primitive class, not Boolean.class.
	 */
	public String[] getDomainNames(boolean arg0) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getDomainNamesMethod, new Object[] { new Boolean(arg0) }, 8095327601474409221L);
			return ((String[]) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Casts the reply to Date[]. The stub does not check the array's length or contents.
	 */
	public Date[] getEffectiveDate() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getEffectiveDateMethod, null, -482800969321039626L);
			return ((Date[]) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A no-argument call whose reply is cast to String.
	 */
	public String getEffectiveVersion() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getEffectiveVersionMethod, null, -7585726710372402513L);
			return ((String) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boxes the int into an Integer and sends it ahead of the Locale. The lookup lists
	 * Integer.TYPE followed by java.util.Locale in the same order.
	 */
	public String getErrorCodeString(int arg0, java.util.Locale arg1) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getErrorCodeStringMethod, new Object[] { new Integer(arg0), arg1 },
					4848611419284422714L);
			return ((String) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends a String and a Locale and casts the reply to String.
	 */
	public String getEventApplicationLabel(String arg0, java.util.Locale arg1) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getEventApplicationLabelMethod, new Object[] { arg0, arg1 },
					-440198291510748448L);
			return ((String) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Declares only RemoteException, so there is no DSException clause. A DSException thrown by
	 * the server reaches the caller wrapped in UnexpectedException, not as itself.
	 */
	public String[] getEventApplicationNames() throws RemoteException {
		try {
			Object $result = ref.invoke(this, getEventApplicationNamesMethod, null, 7929091594947272390L);
			return ((String[]) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Has the same narrow throws clause as getEventApplicationNames. Every checked exception other
	 * than RemoteException becomes UnexpectedException.
	 */
	public String[] getEventTypes(String arg0) throws RemoteException {
		try {
			Object $result = ref.invoke(this, getEventTypesMethod, new Object[] { arg0 }, -3024810864148843799L);
			return ((String[]) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * No try block. The reply is cast to String[], and every exception passes through as thrown.
	 */
	public String[] getExportTargetNames() throws Exception, RemoteException {
		Object $result = ref.invoke(this, getExportTargetNamesMethod, null, 3231603769705036133L);
		return ((String[]) $result);
	}

	/**
	 * Unboxes an Integer reply to int, in the same way as getActiveGuestCount.
	 */
	public int getGuestLimitExceededCount() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getGuestLimitExceededCountMethod, null, 6086610839747876717L);
			return ((Integer) $result).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A no-argument call that returns the reply cast to String.
	 */
	public String getHost() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getHostMethod, null, 6303500972804249791L);
			return ((String) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the reply cast to DSServerID, the same type that several federation calls here take
	 * as an argument.
	 */
	public DSServerID getID() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getIDMethod, null, -6793399739734702473L);
			return ((DSServerID) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A no-argument call. Unlike getDomainNames, it takes no boolean.
	 */
	public String[] getInternalDomainNames() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getInternalDomainNamesMethod, null, -8158352143932858655L);
			return ((String[]) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends a String and a Locale and casts the reply to DbClassLabels.
	 */
	public DbClassLabels getLabels(String arg0, java.util.Locale arg1) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getLabelsMethod, new Object[] { arg0, arg1 }, -3803282716708697840L);
			return ((DbClassLabels) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * DSLicenseBean is named without an import, so it resolves from this class's own package.
	 */
	public DSLicenseBean getLicenseBean() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getLicenseBeanMethod, null, 1138269461802648317L);
			return ((DSLicenseBean) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Declares only RemoteException. Any DSException from the server therefore arrives wrapped in
	 * UnexpectedException.
	 */
	public String[] getLicensedUserLevels() throws RemoteException {
		try {
			Object $result = ref.invoke(this, getLicensedUserLevelsMethod, null, -2403631604522693786L);
			return ((String[]) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The long is boxed into a Long, matching the Long.TYPE lookup, and the reply is unboxed as an
	 * Integer.
	 */
	public int getLimit(long arg0) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getLimitMethod, new Object[] { new Long(arg0) }, 9080877084973532940L);
			return ((Integer) $result).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Casts the reply to DbLinkDesc[].
	 */
	public DbLinkDesc[] getLinkDescs() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getLinkDescsMethod, null, -3962967126944918583L);
			return ((DbLinkDesc[]) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends one Locale and returns the raw Map reply without checking its types.
	 */
	public Map getLinkLabels(java.util.Locale arg0) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getLinkLabelsMethod, new Object[] { arg0 }, 5253234417900317639L);
			return ((Map) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends two DSServerIDs and then a Map. Both server IDs share a type, so the compiler and the
	 * stub cannot detect them swapped at a call site.
	 */
	public Map getMappableUsers(DSServerID arg0, DSServerID arg1, Map arg2) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getMappableUsersMethod, new Object[] { arg0, arg1, arg2 }, 7240866462365909658L);
			return ((Map) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the reply cast to DSServerID.
	 */
	public DSServerID getModeratorID() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getModeratorIDMethod, null, -2320078091535453909L);
			return ((DSServerID) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends one Locale and returns the raw Map reply, like getLinkLabels but through its own
	 * Method and hash.
	 */
	public Map getOpLabels(java.util.Locale arg0) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getOpLabelsMethod, new Object[] { arg0 }, 1196794997484916432L);
			return ((Map) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends one String and casts the reply to String.
	 */
	public String getRMIAddress(String arg0) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getRMIAddressMethod, new Object[] { arg0 }, -1951927437780354596L);
			return ((String) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The reply is cast to BackendServer, so it must be an object implementing that interface.
	 * Otherwise ClassCastException passes through unchanged.
	 */
	public BackendServer getRemoteServer(DSServerID arg0) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getRemoteServerMethod, new Object[] { arg0 }, -256681211718069561L);
			return ((BackendServer) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A no-argument call that returns the reply cast to String.
	 */
	public String getSystemDomain() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, getSystemDomainMethod, null, 891845816675297175L);
			return ((String) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The only call whose Method is resolved on Backend. It declares only RemoteException, so
	 * other checked exceptions are wrapped.
	 */
	public boolean isExported() throws RemoteException {
		try {
			Object $result = ref.invoke(this, isExportedMethod, null, 2593304445733294379L);
			return ((Boolean) $result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Unboxes a Boolean reply. A null reply raises NullPointerException rather than returning
	 * false.
	 */
	public boolean isLicenseValid() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, isLicenseValidMethod, null, 2609940989091915364L);
			return ((Boolean) $result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The long is boxed into a Long, matching the Long.TYPE lookup, and the reply is unboxed as a
	 * Boolean.
	 */
	public boolean isLicensed(long arg0) throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, isLicensedMethod, new Object[] { new Long(arg0) }, 5858514907712957863L);
			return ((Boolean) $result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A no-argument Boolean query whose exception handling matches isLicenseValid.
	 */
	public boolean isModerator() throws DSException, RemoteException {
		try {
			Object $result = ref.invoke(this, isModeratorMethod, null, 168249404044098259L);
			return ((Boolean) $result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Void call sending a DSServerID and then a String. Success is shown only by returning without
	 * an exception.
	 */
	public void joinFederation(DSServerID arg0, String arg1) throws DSException, RemoteException {
		try {
			ref.invoke(this, joinFederationMethod, new Object[] { arg0, arg1 }, 5803285697781842359L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Void call resolved on DSService. It declares and rethrows MonitorException as well as
	 * DSException.
	 */
	public void killService(java.lang.String arg0) throws DSException, MonitorException, RemoteException {
		try {
			ref.invoke(this, killServiceMethod, new Object[] { arg0 }, 2916343979435398314L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (MonitorException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Void call taking one DSServerID, resolved on BackendServer.
	 */
	public void moderatorIsUp(DSServerID arg0) throws DSException, RemoteException {
		try {
			ref.invoke(this, moderatorIsUpMethod, new Object[] { arg0 }, -4096439373498390858L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Resolved on DSService and returns the unboxed Boolean reply.
	 */
	public boolean pauseService(java.lang.String arg0) throws DSException, MonitorException, RemoteException {
		try {
			Object $result = ref.invoke(this, pauseServiceMethod, new Object[] { arg0 }, 6894792003207173659L);
			return ((Boolean) $result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (MonitorException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Void call taking one String. A normal return only means invoke completed without an
	 * exception.
	 */
	public void ping(String arg0) throws DSException, RemoteException {
		try {
			ref.invoke(this, pingMethod, new Object[] { arg0 }, 8618968970901024056L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Void call taking a DSApplicationEventDataDescription. unregisterApplicationEvent, by
	 * contrast, takes two Strings.
	 */
	public void registerApplicationEvent(DSApplicationEventDataDescription arg0) throws DSException, RemoteException {
		try {
			ref.invoke(this, registerApplicationEventMethod, new Object[] { arg0 }, 3326334229935871530L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Takes one DSEventListener, with the same throws clause as addEventListener but no int
	 * argument.
	 */
	public void removeEventListener(DSEventListener arg0) throws DSAdminPrivilegeException, DSException,
			DSInvalidLicenseException, RemoteException {
		try {
			ref.invoke(this, removeEventListenerMethod, new Object[] { arg0 }, 783167628216086799L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Void call taking one DSServerID.
	 */
	public void removeFederationMember(DSServerID arg0) throws DSException, RemoteException {
		try {
			ref.invoke(this, removeFederationMemberMethod, new Object[] { arg0 }, -8336413562103070967L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The void counterpart of addPersistentListener. It returns nothing, whereas the add call
	 * returns an Object[].
	 */
	public void removePersistentListener(DSListener arg0) throws DSException, RemoteException {
		try {
			ref.invoke(this, removePersistentListenerMethod, new Object[] { arg0 }, -8402470075832162657L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends two DSHandles in order. Since both have the same type, the order at the call site
	 * decides which handle is sent first.
	 */
	public void removeUserMapping(DSHandle arg0, DSHandle arg1) throws DSException, RemoteException {
		try {
			ref.invoke(this, removeUserMappingMethod, new Object[] { arg0, arg1 }, 8862533938929169364L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Resolved on DSService with two String parameters. The reply is unboxed as a Boolean.
	 */
	public boolean serviceRestarted(java.lang.String arg0, java.lang.String arg1) throws DSException,
			MonitorException, RemoteException {
		try {
			Object $result = ref.invoke(this, serviceRestartedMethod, new Object[] { arg0, arg1 }, 3562836077617272943L);
			return ((Boolean) $result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (MonitorException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * No try block and a void result. Any exception from invoke reaches the caller unchanged.
	 */
	public void setConfig(Object arg0, Object arg1) throws Exception {
		ref.invoke(this, setConfigMethod, new Object[] { arg0, arg1 }, 66399624971867953L);
	}

	/**
	 * The two-argument overload, routed to startServiceMethod. Its parameter types match
	 * changeState's, so the name and hash are what select this call.
	 */
	public boolean startService(java.lang.String arg0, com.cymelia.docushare.monitor.ServiceStatus arg1) throws
			DSException, MonitorException, RemoteException {
		try {
			Object $result = ref.invoke(this, startServiceMethod, new Object[] { arg0, arg1 }, -1636498724858325287L);
			return ((Boolean) $result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (MonitorException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The three-argument overload, routed to startServiceWithCredentialMethod, which was resolved
	 * with an extra DSCredential parameter.
	 */
	public boolean startService(java.lang.String arg0, com.cymelia.docushare.monitor.ServiceStatus arg1,
			DSCredential arg2) throws DSException, MonitorException, RemoteException {
		try {
			Object $result = ref.invoke(this, startServiceWithCredentialMethod, new Object[] { arg0, arg1, arg2 },
					-3213117047106643894L);
			return ((Boolean) $result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (MonitorException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Casts the reply to ServiceStatus, the same type that startService and changeState take as an
	 * argument.
	 */
	public ServiceStatus statusService(java.lang.String arg0) throws DSException, MonitorException, RemoteException {
		try {
			Object $result = ref.invoke(this, statusServiceMethod, new Object[] { arg0 }, 1056663391644090633L);
			return ((ServiceStatus) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (MonitorException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Resolved on DSService and returns the unboxed Boolean reply.
	 */
	public boolean stopService(java.lang.String arg0) throws DSException, MonitorException, RemoteException {
		try {
			Object $result = ref.invoke(this, stopServiceMethod, new Object[] { arg0 }, -5451351843098041142L);
			return ((Boolean) $result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (MonitorException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Takes the same two DSHandle arguments as removeUserMapping, under a different name and hash.
	 */
	public void storeUserMapping(DSHandle arg0, DSHandle arg1) throws DSException, RemoteException {
		try {
			ref.invoke(this, storeUserMappingMethod, new Object[] { arg0, arg1 }, -650152074533026164L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The boolean is boxed into a Boolean to match the Boolean.TYPE lookup. The void result of
	 * invoke is ignored.
	 */
	public void tellModeratorMemberListChange(DSServerID arg0, boolean arg1) throws DSException, RemoteException {
		try {
			ref.invoke(this, tellModeratorMemberListChangeMethod, new Object[] { arg0, new Boolean(arg1) }, -6141470947799313853L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends two DSHandles and then a boxed Boolean, in the order used by its lookup.
	 */
	public void tellModeratorMemberMappingChange(DSHandle arg0, DSHandle arg1, boolean arg2) throws DSException,
			RemoteException {
		try {
			ref.invoke(this, tellModeratorMemberMappingChangeMethod, new Object[] { arg0, arg1, new Boolean(arg2) }, 6908245408987201126L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Has no try block and takes two Objects. The reply is unboxed as a Boolean, so a null reply
	 * throws NullPointerException to the caller.
	 */
	public boolean testConfig(Object arg0, Object arg1) throws Exception {
		Object $result = ref.invoke(this, testConfigMethod, new Object[] { arg0, arg1 }, 7791643916182718948L);
		return ((Boolean) $result).booleanValue();
	}

	/**
	 * Sends two Strings in order and returns nothing.
	 */
	public void unregisterApplicationEvent(String arg0, String arg1) throws DSException, RemoteException {
		try {
			ref.invoke(this, unregisterApplicationEventMethod, new Object[] { arg0, arg1 }, -50971689248330566L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends a String, a ServiceStatus and a String in that order. The two Strings cannot be told
	 * apart by type at a call site.
	 */
	public boolean updateConfig(java.lang.String arg0, com.cymelia.docushare.monitor.ServiceStatus arg1, java.lang.String arg2) throws
			DSException, MonitorException, RemoteException {
		try {
			Object $result = ref.invoke(this, updateConfigMethod, new Object[] { arg0, arg1, arg2 }, -259495405950348628L);
			return ((Boolean) $result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (MonitorException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// Class variables
	private static java.lang.reflect.Method addEnabledNodeMethod;
	/**
	 * Each static Method field is set once by the static initializer and only read after that.
	 * Overloads get separate fields so each call sends its own Method and hash.
	 */
	private static java.lang.reflect.Method addEventListenerMethod;
	private static java.lang.reflect.Method addPersistentListenerMethod;
	private static java.lang.reflect.Method assureAPICompatibilityMethod;
	private static java.lang.reflect.Method canPauseMethod;
	private static java.lang.reflect.Method canTestConfigMethod;
	private static java.lang.reflect.Method changeStateMethod;
	private static java.lang.reflect.Method createChangePasswordSessionMethod;
	/**
	 * createSessionMethod, createSessionByCredentialMethod and createSessionByLoginMethod all name
	 * createSession. They differ only in the parameter list given to getMethod.
	 */
	private static java.lang.reflect.Method createSessionMethod;
	private static java.lang.reflect.Method createSessionByCredentialMethod;
	private static java.lang.reflect.Method createSessionByLoginMethod;
	private static java.lang.reflect.Method fedTestFederationDoProcessMethod;
	private static java.lang.reflect.Method federationDoProcessMethod;
	private static java.lang.reflect.Method getActiveGuestCountMethod;
	private static java.lang.reflect.Method getAdminContactMethod;
	private static java.lang.reflect.Method getApplicationEventDataDescriptionMethod;
	private static java.lang.reflect.Method getBestSessionMethod;
	private static java.lang.reflect.Method getConfigMethod;
	private static java.lang.reflect.Method getConfigLocationMethod;
	private static java.lang.reflect.Method getConnectionRequestCountMethod;
	private static java.lang.reflect.Method getCredentialMethod;
	private static java.lang.reflect.Method getDSClassesMethod;
	/**
	 * Kept separate from getDSClassesMethod, which was looked up with no parameters rather than a
	 * DbConnection.
	 */
	private static java.lang.reflect.Method getDSClassesByConnectionMethod;
	private static java.lang.reflect.Method getDomainNamesMethod;
	private static java.lang.reflect.Method getEffectiveDateMethod;
	private static java.lang.reflect.Method getEffectiveVersionMethod;
	private static java.lang.reflect.Method getErrorCodeStringMethod;
	private static java.lang.reflect.Method getEventApplicationLabelMethod;
	private static java.lang.reflect.Method getEventApplicationNamesMethod;
	private static java.lang.reflect.Method getEventTypesMethod;
	private static java.lang.reflect.Method getExportTargetNamesMethod;
	private static java.lang.reflect.Method getGuestLimitExceededCountMethod;
	private static java.lang.reflect.Method getHostMethod;
	private static java.lang.reflect.Method getIDMethod;
	private static java.lang.reflect.Method getInternalDomainNamesMethod;
	private static java.lang.reflect.Method getLabelsMethod;
	private static java.lang.reflect.Method getLicenseBeanMethod;
	private static java.lang.reflect.Method getLicensedUserLevelsMethod;
	private static java.lang.reflect.Method getLimitMethod;
	private static java.lang.reflect.Method getLinkDescsMethod;
	private static java.lang.reflect.Method getLinkLabelsMethod;
	private static java.lang.reflect.Method getMappableUsersMethod;
	private static java.lang.reflect.Method getModeratorIDMethod;
	private static java.lang.reflect.Method getOpLabelsMethod;
	private static java.lang.reflect.Method getRMIAddressMethod;
	private static java.lang.reflect.Method getRemoteServerMethod;
	private static java.lang.reflect.Method getSystemDomainMethod;
	private static java.lang.reflect.Method isExportedMethod;
	private static java.lang.reflect.Method isLicenseValidMethod;
	private static java.lang.reflect.Method isLicensedMethod;
	private static java.lang.reflect.Method isModeratorMethod;
	private static java.lang.reflect.Method joinFederationMethod;
	private static java.lang.reflect.Method killServiceMethod;
	private static java.lang.reflect.Method moderatorIsUpMethod;
	private static java.lang.reflect.Method pauseServiceMethod;
	private static java.lang.reflect.Method pingMethod;
	private static java.lang.reflect.Method registerApplicationEventMethod;
	private static java.lang.reflect.Method removeEventListenerMethod;
	private static java.lang.reflect.Method removeFederationMemberMethod;
	private static java.lang.reflect.Method removePersistentListenerMethod;
	private static java.lang.reflect.Method removeUserMappingMethod;
	private static java.lang.reflect.Method serviceRestartedMethod;
	private static java.lang.reflect.Method setConfigMethod;
	private static java.lang.reflect.Method startServiceMethod;
	/**
	 * Holds the three-parameter startService lookup, alongside the two-parameter
	 * startServiceMethod.
	 */
	private static java.lang.reflect.Method startServiceWithCredentialMethod;
	private static java.lang.reflect.Method statusServiceMethod;
	private static java.lang.reflect.Method stopServiceMethod;
	private static java.lang.reflect.Method storeUserMappingMethod;
	private static java.lang.reflect.Method tellModeratorMemberListChangeMethod;
	private static java.lang.reflect.Method tellModeratorMemberMappingChangeMethod;
	private static java.lang.reflect.Method testConfigMethod;
	private static java.lang.reflect.Method unregisterApplicationEventMethod;
	private static java.lang.reflect.Method updateConfigMethod;
	/**
	 * Fixes the serialization version of this stub class. RemoteStub instances are Serializable
	 * through RemoteObject, so this field governs that form.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * These Class caches start as null and are filled on first use inside the static initializer.
	 * After that, later lookups reuse them instead of loading the class again.
	 */
	static Class classBackendServer;
	static Class classDSServerID;
	static Class classString;
	static Class classDSEventListener;
	static Class classDSListener;
	static Class classDSService;
	static Class classIConfigurable;
	static Class classObject;
	static Class classServiceStatus;
	static Class classDSCredential;
	static Class classDSEventObj;
	static Class classDSHandle;
	static Class classDbConnection;
	static Class classLocale;
	static Class classMap;
	static Class classBackend;
	static Class classDSApplicationEventDataDescription;

	//static members
	static {
		// The try block handles only NoSuchMethodException. A SecurityException from getMethod
		// would be wrapped in ExceptionInInitializerError, and an Error from classForName would
		// propagate as is.
		try {
			// Each conditional expression loads a class only if its cache is still null. For
			// example, classString is loaded here on first use and every later String parameter
			// reuses it.
			addEnabledNodeMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("addEnabledNode", new Class[] { classDSServerID != null ? classDSServerID : (classDSServerID = classForName("com.cymelia.docushare.DSServerID")), classString != null ? classString : (classString = classForName("java.lang.String")) });
			// Integer.TYPE is the primitive int class. Looking up with Integer.class instead would
			// find no matching method and fail with NoSuchMethodException.
			addEventListenerMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("addEventListener", new Class[] { classDSEventListener != null ? classDSEventListener : (classDSEventListener = classForName("com.cymelia.docushare.event.impl.DSEventListener")), Integer.TYPE });
			addPersistentListenerMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("addPersistentListener", new Class[] { classDSListener != null ? classDSListener : (classDSListener = classForName("com.cymelia.docushare.event.DSListener")) });
			assureAPICompatibilityMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("assureAPICompatibility", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")) });
			// Uses getMethod on DSService, which finds public methods the interface declares or
			// inherits, so the name and parameter types here must match one exactly.
			canPauseMethod = (classDSService != null ? classDSService : (classDSService = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("canPause", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")) });
			canTestConfigMethod = (classIConfigurable != null ? classIConfigurable : (classIConfigurable = classForName("com.cymelia.docushare.config.IConfigurable"))).getMethod("canTestConfig", new Class[] { classObject != null ? classObject : (classObject = classForName("java.lang.Object")) });
			changeStateMethod = (classDSService != null ? classDSService : (classDSService = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("changeState", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")), classServiceStatus != null ? classServiceStatus : (classServiceStatus = classForName("com.cymelia.docushare.monitor.ServiceStatus")) });
			createChangePasswordSessionMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("createChangePasswordSession", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")), classString != null ? classString : (classString = classForName("java.lang.String")), classString != null ? classString : (classString = classForName("java.lang.String")) });
			// The empty Class array selects the no-argument createSession overload, so it cannot
			// be confused with the two overloads that follow.
			createSessionMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("createSession", new Class[] {});
			// A single DSCredential parameter selects this overload.
			createSessionByCredentialMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("createSession", new Class[] { classDSCredential != null ? classDSCredential : (classDSCredential = classForName("com.cymelia.docushare.DSCredential")) });
			// Three String parameters select the login overload. classString is already cached by
			// this point, so the same object is reused three times.
			createSessionByLoginMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("createSession", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")), classString != null ? classString : (classString = classForName("java.lang.String")), classString != null ? classString : (classString = classForName("java.lang.String")) });
			fedTestFederationDoProcessMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("fedTestFederationDoProcess", new Class[] { classDSEventObj != null ? classDSEventObj : (classDSEventObj = classForName("com.cymelia.docushare.event.DSEventObj")) });
			federationDoProcessMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("federationDoProcess", new Class[] { classDSEventObj != null ? classDSEventObj : (classDSEventObj = classForName("com.cymelia.docushare.event.DSEventObj")) });
			getActiveGuestCountMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getActiveGuestCount", new Class[] {});
			getAdminContactMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getAdminContact", new Class[] { classDSServerID != null ? classDSServerID : (classDSServerID = classForName("com.cymelia.docushare.DSServerID")) });
			getApplicationEventDataDescriptionMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getApplicationEventDataDescription", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")) });
			getBestSessionMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getBestSession", new Class[] { classDSServerID != null ? classDSServerID : (classDSServerID = classForName("com.cymelia.docushare.DSServerID")), classDSHandle != null ? classDSHandle : (classDSHandle = classForName("com.cymelia.docushare.DSHandle")) });
			// getConfig is looked up with java.lang.Object as its parameter type. A declaration
			// using a narrower type would not match.
			getConfigMethod = (classIConfigurable != null ? classIConfigurable : (classIConfigurable = classForName("com.cymelia.docushare.config.IConfigurable"))).getMethod("getConfig", new Class[] { classObject != null ? classObject : (classObject = classForName("java.lang.Object")) });
			getConfigLocationMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getConfigLocation", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")) });
			getConnectionRequestCountMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getConnectionRequestCount", new Class[] {});
			getCredentialMethod = (classDSService != null ? classDSService : (classDSService = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("getCredential", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")) });
			getDSClassesMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getDSClasses", new Class[] {});
			getDSClassesByConnectionMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getDSClasses", new Class[] { classDbConnection != null ? classDbConnection : (classDbConnection = classForName("com.cymelia.docushare.db.DbConnection")) });
			// Boolean.TYPE matches the primitive boolean parameter of getDomainNames.
			getDomainNamesMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getDomainNames", new Class[] { Boolean.TYPE });
			getEffectiveDateMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getEffectiveDate", new Class[] {});
			getEffectiveVersionMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getEffectiveVersion", new Class[] {});
			getErrorCodeStringMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getErrorCodeString", new Class[] { Integer.TYPE, classLocale != null ? classLocale : (classLocale = classForName("java.util.Locale")) });
			getEventApplicationLabelMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getEventApplicationLabel", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")), classLocale != null ? classLocale : (classLocale = classForName("java.util.Locale")) });
			getEventApplicationNamesMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getEventApplicationNames", new Class[] {});
			getEventTypesMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getEventTypes", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")) });
			getExportTargetNamesMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getExportTargetNames", new Class[] {});
			getGuestLimitExceededCountMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getGuestLimitExceededCount", new Class[] {});
			getHostMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getHost", new Class[] {});
			getIDMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getID", new Class[] {});
			getInternalDomainNamesMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getInternalDomainNames", new Class[] {});
			getLabelsMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLabels", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")), classLocale != null ? classLocale : (classLocale = classForName("java.util.Locale")) });
			getLicenseBeanMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLicenseBean", new Class[] {});
			getLicensedUserLevelsMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLicensedUserLevels", new Class[] {});
			// Long.TYPE matches the long parameter that getLimit boxes before sending.
			getLimitMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLimit", new Class[] { Long.TYPE });
			getLinkDescsMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLinkDescs", new Class[] {});
			getLinkLabelsMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLinkLabels", new Class[] { classLocale != null ? classLocale : (classLocale = classForName("java.util.Locale")) });
			getMappableUsersMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getMappableUsers", new Class[] { classDSServerID != null ? classDSServerID : (classDSServerID = classForName("com.cymelia.docushare.DSServerID")), classDSServerID != null ? classDSServerID : (classDSServerID = classForName("com.cymelia.docushare.DSServerID")), classMap != null ? classMap : (classMap = classForName("java.util.Map")) });
			getModeratorIDMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getModeratorID", new Class[] {});
			getOpLabelsMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getOpLabels", new Class[] { classLocale != null ? classLocale : (classLocale = classForName("java.util.Locale")) });
			getRMIAddressMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getRMIAddress", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")) });
			getRemoteServerMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getRemoteServer", new Class[] { classDSServerID != null ? classDSServerID : (classDSServerID = classForName("com.cymelia.docushare.DSServerID")) });
			getSystemDomainMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("getSystemDomain", new Class[] {});
			// Backend is used only for isExported. Every other Method comes from BackendServer,
			// DSService or IConfigurable.
			isExportedMethod = (classBackend != null ? classBackend : (classBackend = classForName("com.cymelia.docushare.impl.Backend"))).getMethod("isExported", new Class[] {});
			isLicenseValidMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("isLicenseValid", new Class[] {});
			isLicensedMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("isLicensed", new Class[] { Long.TYPE });
			isModeratorMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("isModerator", new Class[] {});
			joinFederationMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("joinFederation", new Class[] { classDSServerID != null ? classDSServerID : (classDSServerID = classForName("com.cymelia.docushare.DSServerID")), classString != null ? classString : (classString = classForName("java.lang.String")) });
			killServiceMethod = (classDSService != null ? classDSService : (classDSService = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("killService", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")) });
			moderatorIsUpMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("moderatorIsUp", new Class[] { classDSServerID != null ? classDSServerID : (classDSServerID = classForName("com.cymelia.docushare.DSServerID")) });
			pauseServiceMethod = (classDSService != null ? classDSService : (classDSService = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("pauseService", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")) });
			pingMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("ping", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")) });
			registerApplicationEventMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("registerApplicationEvent", new Class[] { classDSApplicationEventDataDescription != null ? classDSApplicationEventDataDescription : (classDSApplicationEventDataDescription = classForName("com.cymelia.docushare.DSApplicationEventDataDescription")) });
			removeEventListenerMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("removeEventListener", new Class[] { classDSEventListener != null ? classDSEventListener : (classDSEventListener = classForName("com.cymelia.docushare.event.impl.DSEventListener")) });
			removeFederationMemberMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("removeFederationMember", new Class[] { classDSServerID != null ? classDSServerID : (classDSServerID = classForName("com.cymelia.docushare.DSServerID")) });
			removePersistentListenerMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("removePersistentListener", new Class[] { classDSListener != null ? classDSListener : (classDSListener = classForName("com.cymelia.docushare.event.DSListener")) });
			removeUserMappingMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("removeUserMapping", new Class[] { classDSHandle != null ? classDSHandle : (classDSHandle = classForName("com.cymelia.docushare.DSHandle")), classDSHandle != null ? classDSHandle : (classDSHandle = classForName("com.cymelia.docushare.DSHandle")) });
			serviceRestartedMethod = (classDSService != null ? classDSService : (classDSService = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("serviceRestarted", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")), classString != null ? classString : (classString = classForName("java.lang.String")) });
			setConfigMethod = (classIConfigurable != null ? classIConfigurable : (classIConfigurable = classForName("com.cymelia.docushare.config.IConfigurable"))).getMethod("setConfig", new Class[] { classObject != null ? classObject : (classObject = classForName("java.lang.Object")), classObject != null ? classObject : (classObject = classForName("java.lang.Object")) });
			startServiceMethod = (classDSService != null ? classDSService : (classDSService = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")), classServiceStatus != null ? classServiceStatus : (classServiceStatus = classForName("com.cymelia.docushare.monitor.ServiceStatus")) });
			// Adding DSCredential as a third parameter keeps this lookup apart from the
			// two-argument startService resolved on the previous line.
			startServiceWithCredentialMethod = (classDSService != null ? classDSService : (classDSService = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")), classServiceStatus != null ? classServiceStatus : (classServiceStatus = classForName("com.cymelia.docushare.monitor.ServiceStatus")), classDSCredential != null ? classDSCredential : (classDSCredential = classForName("com.cymelia.docushare.DSCredential")) });
			statusServiceMethod = (classDSService != null ? classDSService : (classDSService = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("statusService", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")) });
			stopServiceMethod = (classDSService != null ? classDSService : (classDSService = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("stopService", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")) });
			storeUserMappingMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("storeUserMapping", new Class[] { classDSHandle != null ? classDSHandle : (classDSHandle = classForName("com.cymelia.docushare.DSHandle")), classDSHandle != null ? classDSHandle : (classDSHandle = classForName("com.cymelia.docushare.DSHandle")) });
			tellModeratorMemberListChangeMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("tellModeratorMemberListChange", new Class[] { classDSServerID != null ? classDSServerID : (classDSServerID = classForName("com.cymelia.docushare.DSServerID")), Boolean.TYPE });
			tellModeratorMemberMappingChangeMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("tellModeratorMemberMappingChange", new Class[] { classDSHandle != null ? classDSHandle : (classDSHandle = classForName("com.cymelia.docushare.DSHandle")), classDSHandle != null ? classDSHandle : (classDSHandle = classForName("com.cymelia.docushare.DSHandle")), Boolean.TYPE });
			testConfigMethod = (classIConfigurable != null ? classIConfigurable : (classIConfigurable = classForName("com.cymelia.docushare.config.IConfigurable"))).getMethod("testConfig", new Class[] { classObject != null ? classObject : (classObject = classForName("java.lang.Object")), classObject != null ? classObject : (classObject = classForName("java.lang.Object")) });
			unregisterApplicationEventMethod = (classBackendServer != null ? classBackendServer : (classBackendServer = classForName("com.cymelia.docushare.impl.BackendServer"))).getMethod("unregisterApplicationEvent", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")), classString != null ? classString : (classString = classForName("java.lang.String")) });
			updateConfigMethod = (classDSService != null ? classDSService : (classDSService = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("updateConfig", new Class[] { classString != null ? classString : (classString = classForName("java.lang.String")), classServiceStatus != null ? classServiceStatus : (classServiceStatus = classForName("com.cymelia.docushare.monitor.ServiceStatus")), classString != null ? classString : (classString = classForName("java.lang.String")) });
		} catch (NoSuchMethodException e) {
			// Converts the checked exception into an Error, which leaves the initializer
			// unwrapped. The class then fails to initialize, so no stub instance can be created
			// and later uses of the class fail with NoClassDefFoundError.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}
}
