/*
 * Client-side RMI proxy for a remote ingester service that also exposes service-monitor and
 * configuration operations. Each interface method packs its arguments into an Object array and
 * passes them to the inherited RemoteRef, together with a cached reflective Method and a fixed
 * long per operation, then casts or unboxes the reply. The Method handles are resolved once in the
 * static initializer, which must succeed before any call can run. Methods with narrow throws
 * clauses pass runtime, remote and declared application exceptions through unchanged and wrap any
 * other checked exception in UnexpectedException. The five config methods declared to throw
 * Exception let everything through as is.
 */
package com.cymelia.docushare.ingester.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.ingester.IngesterService;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * One proxy object satisfies four interfaces, so a caller holding it as an IngesterService, a
 * DSService or an IConfigurable reaches the same remote object through the same RemoteRef.
 */
public final class IngesterServiceImpl_Stub extends RemoteStub implements IngesterService, DSService, IConfigurable, Remote {
	/**
	 * Pinned so that serialized instances of this proxy, which travel between JVMs as RemoteStub
	 * objects, keep a matching stream version on both ends.
	 */
	private static final long serialVersionUID = 2;
	
	/**
	 * Reflective handles, one per remote operation, filled in the static block and passed to
	 * RemoteRef.invoke on every call; the numeric suffix only keeps the names unique.
	 */
	private static Method $method_canPause_0;
	private static Method $method_canTestConfig_1;
	private static Method $method_changeState_2;
	private static Method $method_getAddBindings_3;
	private static Method $method_getAddUI_4;
	private static Method $method_getCategories_5;
	private static Method $method_getConfig_6;
	private static Method $method_getConfigDocument_7;
	private static Method $method_getCredential_8;
	private static Method $method_getEditBindings_9;
	private static Method $method_getEditUI_10;
	private static Method $method_getEnabledSockets_11;
	private static Method $method_getSocket_12;
	private static Method $method_getTemplate_13;
	private static Method $method_killService_14;
	private static Method $method_pauseService_15;
	private static Method $method_putSocket_16;
	private static Method $method_removeSocket_17;
	private static Method $method_serviceRestarted_18;
	private static Method $method_setConfig_19;
	/**
	 * This handle and the next one both point to startService; they are kept apart because the
	 * lookups use different parameter lists, two arguments here and three in the next.
	 */
	private static Method $method_startService_20;
	private static Method $method_startService_21;
	private static Method $method_statusService_22;
	private static Method $method_stopService_23;
	private static Method $method_testConfig_24;
	private static Method $method_updateConfig_25;
	/**
	 * Lazily filled Class caches shared by the lookups below; each one stays null until its first
	 * use and is then reused, so every class name is resolved through class$ at most once.
	 */
	static Class class$com$xerox$docushare$monitor$DSService;
	static Class class$java$lang$String;
	static Class class$com$xerox$docushare$config$IConfigurable;
	static Class class$java$lang$Object;
	static Class class$com$xerox$docushare$monitor$ServiceStatus;
	static Class class$com$xerox$docushare$ingester$IngesterService;
	static Class class$com$xerox$docushare$DSCredential;
	static {
		// Each getMethod call searches the interface that declares the operation, with parameter
		// types that must exactly match that interface's signature, or the lookup throws
		// NoSuchMethodException.
		try {
			// canPause is looked up on DSService with a single String parameter.
			$method_canPause_0 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
					: (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")))
					.getMethod("canPause", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String")))});
			// The IConfigurable operations are all declared with Object parameters, so these
			// lookups pass Object.class rather than a more specific type.
			$method_canTestConfig_1 = (class$com$xerox$docushare$config$IConfigurable != null ? class$com$xerox$docushare$config$IConfigurable
					: (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable")))
					.getMethod("canTestConfig",
							new Class[] {(class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")))});
			$method_changeState_2 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
					: (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")))
					.getMethod("changeState",
							new Class[] {(class$java$lang$String != null ? class$java$lang$String
									: (class$java$lang$String = class$("java.lang.String"))), (class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus
											: (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus")))});
			// The ingester-specific operations are resolved against IngesterService, separately
			// from the monitor operations above.
			$method_getAddBindings_3 = (class$com$xerox$docushare$ingester$IngesterService != null ? class$com$xerox$docushare$ingester$IngesterService
					: (class$com$xerox$docushare$ingester$IngesterService = class$("com.cymelia.docushare.ingester.IngesterService")))
					.getMethod("getAddBindings", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String")))});
			$method_getAddUI_4 = (class$com$xerox$docushare$ingester$IngesterService != null ? class$com$xerox$docushare$ingester$IngesterService
					: (class$com$xerox$docushare$ingester$IngesterService = class$("com.cymelia.docushare.ingester.IngesterService"))).getMethod("getAddUI",
					new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
							(class$java$lang$String != null ? class$java$lang$String
									: (class$java$lang$String = class$("java.lang.String")))});
			$method_getCategories_5 = (class$com$xerox$docushare$ingester$IngesterService != null ? class$com$xerox$docushare$ingester$IngesterService
					: (class$com$xerox$docushare$ingester$IngesterService = class$("com.cymelia.docushare.ingester.IngesterService")))
					.getMethod("getCategories", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String")))});
			$method_getConfig_6 = (class$com$xerox$docushare$config$IConfigurable != null ? class$com$xerox$docushare$config$IConfigurable
					: (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable"))).getMethod("getConfig",
					new Class[] {(class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")))});
			// An empty Class array selects the no-argument overload of getConfigDocument.
			$method_getConfigDocument_7 = (class$com$xerox$docushare$ingester$IngesterService != null ? class$com$xerox$docushare$ingester$IngesterService
					: (class$com$xerox$docushare$ingester$IngesterService = class$("com.cymelia.docushare.ingester.IngesterService")))
					.getMethod("getConfigDocument", new Class[0]);
			$method_getCredential_8 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
					: (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")))
					.getMethod("getCredential", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String")))});
			$method_getEditBindings_9 = (class$com$xerox$docushare$ingester$IngesterService != null ? class$com$xerox$docushare$ingester$IngesterService
					: (class$com$xerox$docushare$ingester$IngesterService = class$("com.cymelia.docushare.ingester.IngesterService")))
					.getMethod("getEditBindings", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String")))});
			$method_getEditUI_10 = (class$com$xerox$docushare$ingester$IngesterService != null ? class$com$xerox$docushare$ingester$IngesterService
					: (class$com$xerox$docushare$ingester$IngesterService = class$("com.cymelia.docushare.ingester.IngesterService"))).getMethod("getEditUI",
					new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
							(class$java$lang$String != null ? class$java$lang$String
									: (class$java$lang$String = class$("java.lang.String")))});
			// Also a no-argument lookup; the matching call later passes null instead of an
			// argument array.
			$method_getEnabledSockets_11 = (class$com$xerox$docushare$ingester$IngesterService != null ? class$com$xerox$docushare$ingester$IngesterService
					: (class$com$xerox$docushare$ingester$IngesterService = class$("com.cymelia.docushare.ingester.IngesterService")))
					.getMethod("getEnabledSockets", new Class[0]);
			$method_getSocket_12 = (class$com$xerox$docushare$ingester$IngesterService != null ? class$com$xerox$docushare$ingester$IngesterService
					: (class$com$xerox$docushare$ingester$IngesterService = class$("com.cymelia.docushare.ingester.IngesterService"))).getMethod("getSocket",
					new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getTemplate_13 = (class$com$xerox$docushare$ingester$IngesterService != null ? class$com$xerox$docushare$ingester$IngesterService
					: (class$com$xerox$docushare$ingester$IngesterService = class$("com.cymelia.docushare.ingester.IngesterService")))
					.getMethod("getTemplate", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String")))});
			$method_killService_14 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
					: (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")))
					.getMethod("killService", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String")))});
			$method_pauseService_15 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
					: (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")))
					.getMethod("pauseService", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String")))});
			// Boolean.TYPE is the primitive boolean class, so this matches putSocket(String,
			// boolean) and not a Boolean overload; the call site boxes the flag because invoke
			// takes Object arguments.
			$method_putSocket_16 = (class$com$xerox$docushare$ingester$IngesterService != null ? class$com$xerox$docushare$ingester$IngesterService
					: (class$com$xerox$docushare$ingester$IngesterService = class$("com.cymelia.docushare.ingester.IngesterService"))).getMethod("putSocket",
					new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
							Boolean.TYPE});
			$method_removeSocket_17 = (class$com$xerox$docushare$ingester$IngesterService != null ? class$com$xerox$docushare$ingester$IngesterService
					: (class$com$xerox$docushare$ingester$IngesterService = class$("com.cymelia.docushare.ingester.IngesterService")))
					.getMethod("removeSocket", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String")))});
			$method_serviceRestarted_18 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
					: (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")))
					.getMethod("serviceRestarted", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String
									: (class$java$lang$String = class$("java.lang.String")))});
			$method_setConfig_19 = (class$com$xerox$docushare$config$IConfigurable != null ? class$com$xerox$docushare$config$IConfigurable
					: (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable"))).getMethod("setConfig",
					new Class[] {(class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object"))),
							(class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")))});

			// Two-argument startService taking a name and a ServiceStatus.
			$method_startService_20 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
					: (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")))
					.getMethod("startService", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String"))), (class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus
									: (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus")))});
			// Three-argument startService that adds a DSCredential; swapping the parameter order
			// here would make the lookup fail and abort class initialization.
			$method_startService_21 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
					: (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")))
					.getMethod("startService", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String"))), (class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus
									: (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus"))),
							(class$com$xerox$docushare$DSCredential != null ? class$com$xerox$docushare$DSCredential
									: (class$com$xerox$docushare$DSCredential = class$("com.cymelia.docushare.DSCredential")))});
			$method_statusService_22 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
					: (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")))
					.getMethod("statusService", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String")))});
			$method_stopService_23 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
					: (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")))
					.getMethod("stopService", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String")))});
			$method_testConfig_24 = (class$com$xerox$docushare$config$IConfigurable != null ? class$com$xerox$docushare$config$IConfigurable
					: (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable"))).getMethod("testConfig",
					new Class[] {(class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object"))),
							(class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")))});
			// updateConfig takes String, ServiceStatus, String in that order, and the call below
			// packs its arguments in the same order.
			$method_updateConfig_25 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
					: (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")))
					.getMethod("updateConfig", new Class[] {(class$java$lang$String != null ? class$java$lang$String
							: (class$java$lang$String = class$("java.lang.String"))),
							(class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus
									: (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus"))),
							(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
		} catch (NoSuchMethodException ex) {
			// NoSuchMethodError is an Error, so the JVM rethrows it from class initialization as
			// is and marks the class as failed; later attempts to use the class then get
			// NoClassDefFoundError.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

	/**
	 * Every remote call below goes through the ref given here, which RemoteStub keeps in its
	 * inherited ref field.
	 */
	public IngesterServiceImpl_Stub(final RemoteRef ref) {
		super(ref);
	}

	/**
	 * Sends the host name and unboxes the Boolean reply; a reply of any other type makes the cast
	 * throw ClassCastException, which leaves through the RuntimeException branch.
	 */
	@Override
	public boolean canPause(String hostName_) throws DSException, MonitorException, RemoteException {
		try {
			// The long argument is the operation hash that RemoteRef.invoke sends with the call;
			// it must stay paired with this Method and agree with the receiving side.
			final Object invoke = ref.invoke(this, $method_canPause_0, new Object[] {hostName_}, 3118211230852169439L);
			return (boolean) ((Boolean) invoke).booleanValue();
		} catch (RuntimeException ex) {
			// Runtime exceptions are caught first and rethrown, because the final catch of
			// Exception would otherwise wrap them in UnexpectedException.
			throw ex;
		} catch (RemoteException ex2) {
			// RemoteException is rethrown before the application exceptions so that transport
			// failures reach the caller as is.
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (MonitorException ex4) {
			throw ex4;
		} catch (Exception ex5) {
			// Any other checked exception is wrapped in UnexpectedException, a RemoteException
			// subtype, so the caller still sees only the types in the throws clause.
			throw new UnexpectedException("undeclared checked exception", ex5);
		}
	}

	/**
	 * Declared to throw Exception, so this method needs no try block and any exception from invoke
	 * reaches the caller unchanged.
	 */
	@Override
	public boolean canTestConfig(Object obj) throws Exception {
		final Object invoke = ref.invoke(this, $method_canTestConfig_1, new Object[] {obj}, -4944908450198161879L);
		return (boolean) ((Boolean) invoke).booleanValue();
	}

	/**
	 * Arguments go into the array in declaration order, name then status, matching the parameter
	 * list used for the lookup.
	 */
	@Override
	public boolean changeState(String serviceName_, ServiceStatus serviceStatus_) throws DSException, MonitorException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_changeState_2, new Object[] {serviceName_, serviceStatus_}, 4705396285186975718L);
			return (boolean) ((Boolean) invoke).booleanValue();
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (MonitorException ex4) {
			throw ex4;
		} catch (Exception ex5) {
			throw new UnexpectedException("undeclared checked exception", ex5);
		}
	}

	/**
	 * Loads a class by name for the lazy caches above, turning the checked ClassNotFoundException
	 * into NoClassDefFoundError so it can escape the static initializer.
	 */
	static Class class$(final String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Same catch order as the monitor methods, but without a MonitorException branch because this
	 * signature declares only DSException besides RemoteException.
	 */
	@Override
	public String getAddBindings(String hostName_) throws DSException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_getAddBindings_3, new Object[] {hostName_}, -6258141454186674270L);
			return (String) invoke;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (Exception ex4) {
			throw new UnexpectedException("undeclared checked exception", ex4);
		}
	}

	/**
	 * Sends host name first and collection id second, the order the lookup's two String parameters
	 * expect.
	 */
	@Override
	public String getAddUI(String hostName_, String collectionId_) throws DSException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_getAddUI_4, new Object[] {hostName_, collectionId_}, -7787651656024198928L);
			return (String) invoke;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (Exception ex4) {
			throw new UnexpectedException("undeclared checked exception", ex4);
		}
	}

	/**
	 * Returns the reply cast to String; a null reply passes through the cast as null.
	 */
	@Override
	public String getCategories(String hostName_) throws DSException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_getCategories_5, new Object[] {hostName_}, -6031423127053249702L);
			return (String) invoke;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (Exception ex4) {
			throw new UnexpectedException("undeclared checked exception", ex4);
		}
	}

	/**
	 * The reply object is returned as is, with no cast, because the declared result type is
	 * Object.
	 */
	@Override
	public Object getConfig(Object obj) throws Exception {
		return ref.invoke(this, $method_getConfig_6, new Object[] {obj}, -3805450283607135643L);
	}

	/**
	 * Passes null as the argument array for this no-argument call and casts the reply to String.
	 */
	@Override
	public String getConfigDocument() throws Exception {
		final Object invoke = ref.invoke(this, $method_getConfigDocument_7, null, 381988056897078420L);
		return (String) invoke;
	}

	/**
	 * The reply is cast to DSCredential; any other type fails the cast with a ClassCastException
	 * that the first catch rethrows.
	 */
	@Override
	public DSCredential getCredential(String serviceName_) throws DSException, MonitorException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_getCredential_8, new Object[] {serviceName_}, -4511738979943047053L);
			return (DSCredential) invoke;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (MonitorException ex4) {
			throw ex4;
		} catch (Exception ex5) {
			throw new UnexpectedException("undeclared checked exception", ex5);
		}
	}

	/**
	 * Single-argument call with the host name; the reply is cast to String.
	 */
	@Override
	public String getEditBindings(String hostName_) throws DSException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_getEditBindings_9, new Object[] {hostName_}, -7252241367270925989L);
			return (String) invoke;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (Exception ex4) {
			throw new UnexpectedException("undeclared checked exception", ex4);
		}
	}

	/**
	 * Two String arguments, host name then collection id, mirroring getAddUI but using its own
	 * Method and hash.
	 */
	@Override
	public String getEditUI(String hostName_, String collectionId_) throws DSException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_getEditUI_10, new Object[] {hostName_, collectionId_}, -3890497531218508448L);
			return (String) invoke;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (Exception ex4) {
			throw new UnexpectedException("undeclared checked exception", ex4);
		}
	}

	/**
	 * No arguments, so null stands in for the array; the reply must be a String array or the cast
	 * fails.
	 */
	@Override
	public String[] getEnabledSockets() throws DSException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_getEnabledSockets_11, null, 4732350576464348970L);
			return (String[]) invoke;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (Exception ex4) {
			throw new UnexpectedException("undeclared checked exception", ex4);
		}
	}

	/**
	 * Looks up one socket by name and returns the reply as a String.
	 */
	@Override
	public String getSocket(String name_) throws DSException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_getSocket_12, new Object[] {name_}, -6778214944191042185L);
			return (String) invoke;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (Exception ex4) {
			throw new UnexpectedException("undeclared checked exception", ex4);
		}
	}

	/**
	 * Sends the host name and returns the reply cast to String.
	 */
	@Override
	public String getTemplate(String hostName_) throws DSException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_getTemplate_13, new Object[] {hostName_}, -593804649185801458L);
			return (String) invoke;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (Exception ex4) {
			throw new UnexpectedException("undeclared checked exception", ex4);
		}
	}

	/**
	 * The reply is discarded because the method is void; the call still blocks until invoke
	 * returns or throws.
	 */
	@Override
	public void killService(String serviceName_) throws DSException, MonitorException, RemoteException {
		try {
			ref.invoke(this, $method_killService_14, new Object[] {serviceName_}, 2916343979435398314L);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (MonitorException ex4) {
			throw ex4;
		} catch (Exception ex5) {
			throw new UnexpectedException("undeclared checked exception", ex5);
		}
	}

	/**
	 * Sends the host name and returns the unboxed Boolean reply; it uses the same five-branch
	 * catch order as canPause.
	 */
	@Override
	public boolean pauseService(String hostName_) throws DSException, MonitorException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_pauseService_15, new Object[] {hostName_}, 6894792003207173659L);
			return (boolean) ((Boolean) invoke).booleanValue();
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (MonitorException ex4) {
			throw ex4;
		} catch (Exception ex5) {
			throw new UnexpectedException("undeclared checked exception", ex5);
		}
	}

	/**
	 * The primitive flag is boxed into a Boolean so it fits the Object array; the reply is
	 * ignored.
	 */
	@Override
	public void putSocket(String socketName_, boolean enabled_) throws DSException, RemoteException {
		try {
			ref.invoke(this, $method_putSocket_16, new Object[] {socketName_, new Boolean(enabled_)}, -5848274711943688752L);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (Exception ex4) {
			throw new UnexpectedException("undeclared checked exception", ex4);
		}
	}

	/**
	 * Sends its single String argument and ignores the reply; failures surface only as exceptions.
	 */
	@Override
	public void removeSocket(String hostName_) throws DSException, RemoteException {
		try {
			ref.invoke(this, $method_removeSocket_17, new Object[] {hostName_}, 4062678674047952035L);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (Exception ex4) {
			throw new UnexpectedException("undeclared checked exception", ex4);
		}
	}

	/**
	 * Both arguments are Strings, so their order in the array, service name then host name, is the
	 * only thing that keeps them apart.
	 */
	@Override
	public boolean serviceRestarted(String serviceName_, String hostName_) throws DSException, MonitorException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_serviceRestarted_18, new Object[] {serviceName_, hostName_}, 3562836077617272943L);
			return (boolean) ((Boolean) invoke).booleanValue();
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (MonitorException ex4) {
			throw ex4;
		} catch (Exception ex5) {
			throw new UnexpectedException("undeclared checked exception", ex5);
		}
	}

	/**
	 * Void config call declared to throw Exception, so it has no wrapping and ignores the reply.
	 */
	@Override
	public void setConfig(Object obj, Object obj2) throws Exception {
		ref.invoke(this, $method_setConfig_19, new Object[] {obj, obj2}, 66399624971867953L);
	}

	/**
	 * Two-argument overload, sent with the Method and hash of the two-parameter lookup.
	 */
	@Override
	public boolean startService(String serviceName_, ServiceStatus serviceStatus_) throws DSException, MonitorException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_startService_20, new Object[] {serviceName_, serviceStatus_}, -1636498724858325287L);
			return (boolean) ((Boolean) invoke).booleanValue();
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (MonitorException ex4) {
			throw ex4;
		} catch (Exception ex5) {
			throw new UnexpectedException("undeclared checked exception", ex5);
		}
	}

	/**
	 * Three-argument overload with a credential; it needs its own Method handle and hash because
	 * the remote side keeps the overloads apart by these.
	 */
	@Override
	public boolean startService(String serviceName_, ServiceStatus serviceStatus_, DSCredential dsCredential_) throws DSException, MonitorException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_startService_21, new Object[] {serviceName_, serviceStatus_, dsCredential_}, -3213117047106643894L);
			return (boolean) ((Boolean) invoke).booleanValue();
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (MonitorException ex4) {
			throw ex4;
		} catch (Exception ex5) {
			throw new UnexpectedException("undeclared checked exception", ex5);
		}
	}

	/**
	 * The reply is cast to ServiceStatus before it is returned.
	 */
	@Override
	public ServiceStatus statusService(String serviceName_) throws DSException, MonitorException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_statusService_22, new Object[] {serviceName_}, 1056663391644090633L);
			return (ServiceStatus) invoke;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (MonitorException ex4) {
			throw ex4;
		} catch (Exception ex5) {
			throw new UnexpectedException("undeclared checked exception", ex5);
		}
	}

	/**
	 * Sends the service name and unboxes the Boolean reply.
	 */
	@Override
	public boolean stopService(String serviceName_) throws DSException, MonitorException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_stopService_23, new Object[] {serviceName_}, -5451351843098041142L);
			return (boolean) ((Boolean) invoke).booleanValue();
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (MonitorException ex4) {
			throw ex4;
		} catch (Exception ex5) {
			throw new UnexpectedException("undeclared checked exception", ex5);
		}
	}

	/**
	 * Both arguments are forwarded in order, and the Boolean reply is unboxed with no exception
	 * wrapping.
	 */
	@Override
	public boolean testConfig(Object obj1, Object obj2) throws Exception {
		final Object invoke = ref.invoke(this, $method_testConfig_24, new Object[] {obj1, obj2}, 7791643916182718948L);
		return (boolean) ((Boolean) invoke).booleanValue();
	}

	/**
	 * Packs name, status and host name in that order to match the String, ServiceStatus, String
	 * parameter list resolved in the static block.
	 */
	@Override
	public boolean updateConfig(String serviceName_, ServiceStatus serviceStatus_, String hostName_) throws DSException, MonitorException, RemoteException {
		try {
			final Object invoke = ref.invoke(this, $method_updateConfig_25, new Object[] {serviceName_, serviceStatus_, hostName_}, -259495405950348628L);
			return (boolean) ((Boolean) invoke).booleanValue();
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex2) {
			throw ex2;
		} catch (DSException ex3) {
			throw ex3;
		} catch (MonitorException ex4) {
			throw ex4;
		} catch (Exception ex5) {
			throw new UnexpectedException("undeclared checked exception", ex5);
		}
	}
}
