/*
 * Acts as the client-side proxy for a remote archive service that also exposes service monitoring
 * and configuration operations, so one object can be used through any of the interfaces it
 * implements. A static initializer resolves a reflective Method for each remote operation, loading
 * the interface and parameter classes on demand and caching them in static Class fields. Every
 * instance method then hands its Method, its arguments in an Object array and a fixed long hash to
 * the RemoteRef supplied at construction. Replies are cast back to the declared return type, and
 * exceptions are rethrown as declared or wrapped in UnexpectedException.
 */
package com.cymelia.docushare.archive.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.archive.DSArchiveOperations;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Implementing Remote along with the operation interfaces lets RMI marshal this object as a remote
 * reference; RemoteStub supplies the protected ref field used by every call and serializes that
 * reference with the stub.
 */
public final class DSArchiveService_Stub
    extends RemoteStub
    implements DSArchiveOperations, IConfigurable, DSService, Remote
{
    /**
     * Serialization version for stub instances; a receiver holding the class with a different
     * value rejects the stream with InvalidClassException, so change it only together with every
     * deployed copy of this class.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Reflective handles for the remote operations, each assigned exactly once by the static
     * initializer and read by the matching method below; the numeric suffix keeps the two
     * startService overloads apart.
     */
    private static java.lang.reflect.Method $method_archiveNow_0;
    private static java.lang.reflect.Method $method_canPause_1;
    private static java.lang.reflect.Method $method_canTestConfig_2;
    private static java.lang.reflect.Method $method_changeState_3;
    private static java.lang.reflect.Method $method_getAddress_4;
    private static java.lang.reflect.Method $method_getArchiveCredential_5;
    private static java.lang.reflect.Method $method_getConfig_6;
    private static java.lang.reflect.Method $method_getCredential_7;
    private static java.lang.reflect.Method $method_getTopLevelArchiveClassnames_8;
    private static java.lang.reflect.Method $method_getTopLevelRestoreHandles_9;
    private static java.lang.reflect.Method $method_killService_10;
    private static java.lang.reflect.Method $method_pauseService_11;
    private static java.lang.reflect.Method $method_restoreFromArchive_12;
    private static java.lang.reflect.Method $method_serviceRestarted_13;
    private static java.lang.reflect.Method $method_setConfig_14;
    private static java.lang.reflect.Method $method_startService_15;
    private static java.lang.reflect.Method $method_startService_16;
    private static java.lang.reflect.Method $method_statusService_17;
    private static java.lang.reflect.Method $method_stopService_18;
    private static java.lang.reflect.Method $method_synchSchemas_19;
    private static java.lang.reflect.Method $method_synchUsersAndGroups_20;
    private static java.lang.reflect.Method $method_testConfig_21;
    private static java.lang.reflect.Method $method_updateConfig_22;
    
    /**
     * Lazily filled caches for the interface and parameter classes, so each class is loaded by
     * name at most once while the Method table is built; all start as null when the initializer
     * runs.
     */
    static Class archiveOperationsClass;
    
    static Class handleClass;
    
    static Class dsServiceClass;
    
    static Class stringClass;
    
    static Class configurableClass;
    
    static Class objectClass;
    
    static Class serviceStatusClass;
    
    /**
     * Holds the DSHandle[] class, which Class.forName can find only through the array binary name
     * used below, not through the plain element class name.
     */
    static Class handleArrayClass;
    
    /**
     * Needed only by the three-argument startService overload, so it is the last cache to be
     * filled.
     */
    static Class credentialClass;
    
    // Resolve the remote interface methods once; each call passes the method and its hash to the remote reference.
    static {
	// Each lookup names the declaring interface and the exact parameter types; getMethod matches
	// only public methods with that signature, so a changed signature in any interface fails here,
	// when the class loads, rather than at call time.
	try {
	    // archiveNow takes two DSHandle parameters; the first ternary fills handleClass, so the
	    // second reuses it without loading again.
	    $method_archiveNow_0 = (archiveOperationsClass != null ? archiveOperationsClass : (archiveOperationsClass = loadClass("com.cymelia.docushare.archive.DSArchiveOperations"))).getMethod("archiveNow", new Class[] {(handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle")))});
	    $method_canPause_1 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("canPause", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    $method_canTestConfig_2 = (configurableClass != null ? configurableClass : (configurableClass = loadClass("com.cymelia.docushare.config.IConfigurable"))).getMethod("canTestConfig", new Class[] {(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")))});
	    $method_changeState_3 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("changeState", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus")))});
	    $method_getAddress_4 = (archiveOperationsClass != null ? archiveOperationsClass : (archiveOperationsClass = loadClass("com.cymelia.docushare.archive.DSArchiveOperations"))).getMethod("getAddress", new Class[] {});
	    $method_getArchiveCredential_5 = (archiveOperationsClass != null ? archiveOperationsClass : (archiveOperationsClass = loadClass("com.cymelia.docushare.archive.DSArchiveOperations"))).getMethod("getArchiveCredential", new Class[] {(handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle")))});
	    $method_getConfig_6 = (configurableClass != null ? configurableClass : (configurableClass = loadClass("com.cymelia.docushare.config.IConfigurable"))).getMethod("getConfig", new Class[] {(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")))});
	    $method_getCredential_7 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("getCredential", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    $method_getTopLevelArchiveClassnames_8 = (archiveOperationsClass != null ? archiveOperationsClass : (archiveOperationsClass = loadClass("com.cymelia.docushare.archive.DSArchiveOperations"))).getMethod("getTopLevelArchiveClassnames", new Class[] {});
	    // The single parameter is the array type itself, so the lookup must use the array class
	    // and not DSHandle.
	    $method_getTopLevelRestoreHandles_9 = (archiveOperationsClass != null ? archiveOperationsClass : (archiveOperationsClass = loadClass("com.cymelia.docushare.archive.DSArchiveOperations"))).getMethod("getTopLevelRestoreHandles", new Class[] {(handleArrayClass != null ? handleArrayClass : (handleArrayClass = loadClass("[Lcom.cymelia.docushare.DSHandle;")))});
	    $method_killService_10 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("killService", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    $method_pauseService_11 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("pauseService", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    $method_restoreFromArchive_12 = (archiveOperationsClass != null ? archiveOperationsClass : (archiveOperationsClass = loadClass("com.cymelia.docushare.archive.DSArchiveOperations"))).getMethod("restoreFromArchive", new Class[] {(handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle")))});
	    $method_serviceRestarted_13 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("serviceRestarted", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    $method_setConfig_14 = (configurableClass != null ? configurableClass : (configurableClass = loadClass("com.cymelia.docushare.config.IConfigurable"))).getMethod("setConfig", new Class[] {(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))), (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")))});
	    // This overload has a name and a status; the next one adds a credential, and getMethod
	    // picks each by its parameter list.
	    $method_startService_15 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus")))});
	    $method_startService_16 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus"))), (credentialClass != null ? credentialClass : (credentialClass = loadClass("com.cymelia.docushare.DSCredential")))});
	    $method_statusService_17 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("statusService", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    $method_stopService_18 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("stopService", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    $method_synchSchemas_19 = (archiveOperationsClass != null ? archiveOperationsClass : (archiveOperationsClass = loadClass("com.cymelia.docushare.archive.DSArchiveOperations"))).getMethod("synchSchemas", new Class[] {});
	    $method_synchUsersAndGroups_20 = (archiveOperationsClass != null ? archiveOperationsClass : (archiveOperationsClass = loadClass("com.cymelia.docushare.archive.DSArchiveOperations"))).getMethod("synchUsersAndGroups", new Class[] {});
	    $method_testConfig_21 = (configurableClass != null ? configurableClass : (configurableClass = loadClass("com.cymelia.docushare.config.IConfigurable"))).getMethod("testConfig", new Class[] {(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))), (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")))});
	    // updateConfig puts String before and after ServiceStatus, and this type order must match
	    // the interface exactly.
	    $method_updateConfig_22 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("updateConfig", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	} catch (NoSuchMethodException e) {
	    // NoSuchMethodError is an Error, so it escapes the initializer unwrapped; the class is
	    // then left unusable and later uses fail with NoClassDefFoundError.
	    throw new NoSuchMethodError("stub class initialization failed");
	}
    }
    
    /**
     * RemoteStub stores the reference in the ref field that all methods invoke through; calls work
     * only after the static initializer has succeeded.
     */
    public DSArchiveService_Stub(RemoteRef ref) {
	super(ref);
    }
    
    public void archiveNow(DSHandle handle, DSHandle handle2)
	throws DSException, RemoteException {
	try {
	    // invoke sends the arguments in array order, which must match the parameter order of the
	    // resolved Method; its reply is ignored because archiveNow returns nothing.
	    ref.invoke(this, $method_archiveNow_0, new Object[] { handle,
								  handle2 },
		       5523389119101769565L);
	} catch (RuntimeException e) {
	    // Unchecked failures, including a failed cast of the reply, pass through unchanged; this
	    // catch must come before the Exception catch, or they would be wrapped.
	    throw e;
	} catch (RemoteException e) {
	    // Communication and marshalling failures raised by invoke reach the caller as the declared
	    // RemoteException.
	    throw e;
	} catch (DSException e) {
	    // An exception thrown by the remote method is rethrown by invoke on this side and passed
	    // on unchanged, since the interface declares it.
	    throw e;
	} catch (Exception e) {
	    // Any other checked exception is one the interface does not declare; UnexpectedException
	    // is a RemoteException subclass, so wrapping lets it leave through the declared throws
	    // clause.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public boolean canPause(String string)
	throws DSException, MonitorException, RemoteException {
	try {
	    // The monitoring methods also declare MonitorException, so they carry one more rethrow
	    // branch than the archive methods.
	    Object object = ref.invoke(this, $method_canPause_1,
				       new Object[] { string },
				       3118211230852169439L);
	    // invoke returns primitive results boxed, so a boolean reply arrives as a Boolean; a null
	    // or non-Boolean reply fails at this cast or unboxing, and that RuntimeException leaves
	    // through the first catch.
	    return ((Boolean) object).booleanValue();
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
     * Declared to throw Exception, so no translation is needed: every exception from invoke,
     * RemoteException included, reaches the caller as is.
     */
    public boolean canTestConfig(Object object) throws Exception {
	Object result = ref.invoke(this, $method_canTestConfig_2,
				      new Object[] { object },
				      -4944908450198161879L);
	// Same unboxing rule as canPause, but with no catch blocks a failed cast here also propagates
	// directly.
	return ((Boolean) result).booleanValue();
    }
    
    public boolean changeState(String string, ServiceStatus servicestatus)
	throws DSException, MonitorException, RemoteException {
	try {
	    Object object
		= ref.invoke(this, $method_changeState_3,
			     new Object[] { string, servicestatus },
			     4705396285186975718L);
	    return ((Boolean) object).booleanValue();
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
     * Called only while the Method table is built; Class.forName(String) uses this class's own
     * loader, so every named class must be visible to it. A missing class becomes
     * NoClassDefFoundError, so class initialization fails instead of returning null.
     */
    static Class loadClass(String string) {
	try {
	    return Class.forName(string);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
    public String getAddress() throws DSException, RemoteException {
	try {
	    // No argument array is built because getAddress takes no parameters.
	    Object object = ref.invoke(this, $method_getAddress_4, null,
				       7650440960692401886L);
	    // The cast accepts null, so an empty reply reaches the caller as null rather than failing.
	    return (String) object;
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
    
    public DSCredential getArchiveCredential(DSHandle handle)
	throws DSException, RemoteException {
	try {
	    Object object
		= ref.invoke(this, $method_getArchiveCredential_5,
			     new Object[] { handle }, 3018555258134669105L);
	    // As with the String reply above, a null credential passes the cast and is returned
	    // unchanged.
	    return (DSCredential) object;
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
     * Like canTestConfig, declared to throw Exception and so left unwrapped. A null result is
     * returned as is.
     */
    public Object getConfig(Object object) throws Exception {
	return ref.invoke(this, $method_getConfig_6,
				      new Object[] { object },
				      -3805450283607135643L);
    }
    
    public DSCredential getCredential(String string)
	throws DSException, MonitorException, RemoteException {
	try {
	    Object object = ref.invoke(this, $method_getCredential_7,
				       new Object[] { string },
				       -4511738979943047053L);
	    // Same reply handling as getArchiveCredential, but this method belongs to the monitoring
	    // interface and so also rethrows MonitorException.
	    return (DSCredential) object;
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
    
    public String[] getTopLevelArchiveClassnames()
	throws DSException, RemoteException {
	try {
	    Object object
		= ref.invoke(this, $method_getTopLevelArchiveClassnames_8, null,
			     5000881807259965553L);
	    // The reply must be a String[] as such; an Object[] holding strings would fail this cast
	    // with ClassCastException, which is rethrown unwrapped.
	    return (String[]) object;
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
    
    public DSHandle[]
    getTopLevelRestoreHandles(DSHandle[] dshandles)
	throws DSException, RemoteException {
	try {
	    // The array is sent as one argument, nested inside the Object array rather than spread
	    // into it, to match the single-parameter Method.
	    Object object
		= ref.invoke(this, $method_getTopLevelRestoreHandles_9,
			     new Object[] { dshandles },
			     -1117708386151261433L);
	    return (DSHandle[]) object;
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
    
    public void killService(String string)
	throws DSException, MonitorException, RemoteException {
	try {
	    // Void operation: only the exception outcome tells the caller whether the remote call
	    // failed.
	    ref.invoke(this, $method_killService_10, new Object[] { string },
		       2916343979435398314L);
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
    
    public boolean pauseService(String string)
	throws DSException, MonitorException, RemoteException {
	try {
	    // Unlike killService, pauseService reports its outcome as a boolean, unboxed below.
	    Object object = ref.invoke(this, $method_pauseService_11,
				       new Object[] { string },
				       6894792003207173659L);
	    return ((Boolean) object).booleanValue();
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
    
    public DSHandle restoreFromArchive(DSHandle handle, DSHandle handle2)
	throws DSException, RemoteException {
	try {
	    // The two handles go in the same order as for archiveNow; swapping them would reverse
	    // their roles on the remote side.
	    Object object
		= ref.invoke(this, $method_restoreFromArchive_12,
			     new Object[] { handle, handle2 },
			     5810364547407396545L);
	    return (DSHandle) object;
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
    
    public boolean serviceRestarted(String string, String string2)
	throws DSException, MonitorException, RemoteException {
	try {
	    // Both arguments are strings, so getMethod and the remote side depend only on their
	    // position in the array to tell them apart.
	    Object object
		= ref.invoke(this, $method_serviceRestarted_13,
			     new Object[] { string, string2 },
			     3562836077617272943L);
	    return ((Boolean) object).booleanValue();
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
    
    public void setConfig(Object object, Object object2) throws Exception {
	// The reply from invoke is discarded because setConfig returns nothing; all failures reach the
	// caller unchanged.
	ref.invoke(this, $method_setConfig_14,
		   new Object[] { object, object2 },
		   66399624971867953L);
    }
    
    public boolean startService(String string, ServiceStatus servicestatus)
	throws DSException, MonitorException, RemoteException {
	try {
	    // The two startService overloads share a name but carry different Method objects and
	    // hashes; swapping them would send the call with the wrong parameter list.
	    Object object = ref.invoke(this, $method_startService_15,
				       new Object[] { string, servicestatus },
				       -1636498724858325287L);
	    return ((Boolean) object).booleanValue();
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
    
    public boolean startService(String string, ServiceStatus servicestatus,
				DSCredential dscredential)
	throws DSException, MonitorException, RemoteException {
	try {
	    // The credential travels as a third argument, so it must be serializable or remote for
	    // invoke to marshal it.
	    Object object
		= ref.invoke(this, $method_startService_16,
			     new Object[] { string, servicestatus, dscredential },
			     -3213117047106643894L);
	    return ((Boolean) object).booleanValue();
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
    
    public ServiceStatus statusService(String string)
	throws DSException, MonitorException, RemoteException {
	try {
	    Object object = ref.invoke(this, $method_statusService_17,
				       new Object[] { string },
				       1056663391644090633L);
	    // The status object comes back as the reply itself; a null reply passes the cast.
	    return (ServiceStatus) object;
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
    
    public boolean stopService(String string)
	throws DSException, MonitorException, RemoteException {
	try {
	    // Same pattern as pauseService: a boolean reply unboxed under the same non-null rule.
	    Object object = ref.invoke(this, $method_stopService_18,
				       new Object[] { string },
				       -5451351843098041142L);
	    return ((Boolean) object).booleanValue();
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
    
    public void synchSchemas() throws DSException, RemoteException {
	try {
	    // Takes no parameters, so no argument array is built and only exceptions signal failure.
	    ref.invoke(this, $method_synchSchemas_19, null,
		       -8716235371813337378L);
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
    
    public void synchUsersAndGroups() throws DSException, RemoteException {
	try {
	    // Same shape as synchSchemas, with its own Method and hash so the remote side runs the
	    // matching operation.
	    ref.invoke(this, $method_synchUsersAndGroups_20, null,
		       -679193296688298859L);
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
    
    public boolean testConfig(Object object, Object object2)
	throws Exception {
	// Like canTestConfig, this is left unwrapped because it declares Exception; its two Object
	// arguments travel in the same order as for setConfig.
	Object result
	    = ref.invoke(this, $method_testConfig_21,
			 new Object[] { object, object2 },
			 7791643916182718948L);
	return ((Boolean) result).booleanValue();
    }
    
    public boolean updateConfig(String string, ServiceStatus servicestatus,
				String string2)
	throws DSException, MonitorException, RemoteException {
	try {
	    // Arguments go in declared order: name, status, then the second string; reordering the
	    // array would give the remote method mismatched types.
	    Object object
		= ref.invoke(this, $method_updateConfig_22,
			     new Object[] { string, servicestatus, string2 },
			     -259495405950348628L);
	    return ((Boolean) object).booleanValue();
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
    
}
