/*
 * Client-side RMI proxy that forwards calls on the IConfigurable and DSService interfaces to a
 * remote object through the RemoteRef handed to its constructor. When the class loads, a static
 * initializer resolves one java.lang.reflect.Method for each remote operation. Each public method
 * packs its arguments into an Object array, calls ref.invoke with the matching Method and a fixed
 * long constant, and casts the result back to its declared return type. The Method and Class
 * fields are static and shared by every instance, so they are set once and only read afterwards.
 * Methods that declare DSException, MonitorException and RemoteException pass those through and
 * wrap any other checked exception in UnexpectedException, while the four IConfigurable methods
 * declare Exception and let everything propagate.
 */
package com.cymelia.docushare.content.impl;

import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.monitor.DSService;

import java.rmi.Remote;
import java.rmi.server.RemoteStub;

/**
 * Implements both service interfaces, so a caller typed as either one can use the same proxy; the
 * only per-instance state is the RemoteRef inherited from RemoteStub.
 */
public final class ContentStoreImpl_Stub
    extends RemoteStub
    implements IConfigurable, DSService, Remote
{
    /**
     * Fixes the serialization stream identifier, so a serialized stub only deserializes against a
     * class declaring the same value.
     */
    private static final long serialVersionUID = 2L;
    
    /**
     * There are fifteen cached reflective handles, one per remote operation, and RemoteRef.invoke
     * receives one to identify the target method; all are filled by the static initializer before
     * any instance exists.
     */
    private static java.lang.reflect.Method $method_canPause_0;
    private static java.lang.reflect.Method $method_canTestConfig_1;
    private static java.lang.reflect.Method $method_changeState_2;
    private static java.lang.reflect.Method $method_getConfig_3;
    private static java.lang.reflect.Method $method_getCredential_4;
    private static java.lang.reflect.Method $method_killService_5;
    private static java.lang.reflect.Method $method_pauseService_6;
    private static java.lang.reflect.Method $method_serviceRestarted_7;
    private static java.lang.reflect.Method $method_setConfig_8;
    private static java.lang.reflect.Method $method_startService_9;
    private static java.lang.reflect.Method $method_startService_10;
    private static java.lang.reflect.Method $method_statusService_11;
    private static java.lang.reflect.Method $method_stopService_12;
    private static java.lang.reflect.Method $method_testConfig_13;
    private static java.lang.reflect.Method $method_updateConfig_14;
    
    // Lazily resolved classes used to look up the remote methods
    static java.lang.Class dsServiceClass;
    /**
     * Package-private and static, so the ternaries in the static initializer and anything else in
     * the package see the same cached values.
     */
    static java.lang.Class stringClass;
    static java.lang.Class configurableClass;
    static java.lang.Class objectClass;
    static java.lang.Class serviceStatusClass;
    static java.lang.Class dsCredentialClass;
    
    static {
	// Every lookup sits in one try, so a single missing method aborts initialization of the whole
	// class rather than leaving one Method field null.
	try {
	    // Each ternary reuses the cached Class if it is non-null and otherwise resolves it through
	    // classForName and stores it. For example, dsServiceClass is loaded here on first use, and
	    // every later lookup on DSService reuses that value.
	    $method_canPause_0 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("canPause", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
	    $method_canTestConfig_1 = (configurableClass != null ? configurableClass : (configurableClass = classForName("com.cymelia.docushare.config.IConfigurable"))).getMethod("canTestConfig", new java.lang.Class[] {(objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")))});
	    // The parameter types must match the interface signature exactly, in order (String then
	    // ServiceStatus), or getMethod throws NoSuchMethodException.
	    $method_changeState_2 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("changeState", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = classForName("com.cymelia.docushare.monitor.ServiceStatus")))});
	    $method_getConfig_3 = (configurableClass != null ? configurableClass : (configurableClass = classForName("com.cymelia.docushare.config.IConfigurable"))).getMethod("getConfig", new java.lang.Class[] {(objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")))});
	    $method_getCredential_4 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("getCredential", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
	    $method_killService_5 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("killService", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
	    $method_pauseService_6 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("pauseService", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
	    // Both parameters are String, so the second ternary finds stringClass already set and
	    // skips the class lookup.
	    $method_serviceRestarted_7 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("serviceRestarted", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
	    $method_setConfig_8 = (configurableClass != null ? configurableClass : (configurableClass = classForName("com.cymelia.docushare.config.IConfigurable"))).getMethod("setConfig", new java.lang.Class[] {(objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object"))), (objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")))});
	    // This startService and the next are overloads told apart only by their parameter lists,
	    // so each gets its own Method field and each stub method must pass the matching one.
	    $method_startService_9 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = classForName("com.cymelia.docushare.monitor.ServiceStatus")))});
	    // The third parameter type, DSCredential, is only resolved here, so this lookup is what
	    // first loads dsCredentialClass.
	    $method_startService_10 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = classForName("com.cymelia.docushare.monitor.ServiceStatus"))), (dsCredentialClass != null ? dsCredentialClass : (dsCredentialClass = classForName("com.cymelia.docushare.DSCredential")))});
	    $method_statusService_11 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("statusService", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
	    $method_stopService_12 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("stopService", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
	    $method_testConfig_13 = (configurableClass != null ? configurableClass : (configurableClass = classForName("com.cymelia.docushare.config.IConfigurable"))).getMethod("testConfig", new java.lang.Class[] {(objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object"))), (objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")))});
	    // updateConfig is looked up on DSService rather than IConfigurable, with the argument
	    // order String, ServiceStatus, String.
	    $method_updateConfig_14 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService"))).getMethod("updateConfig", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = classForName("com.cymelia.docushare.monitor.ServiceStatus"))), (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
	} catch (java.lang.NoSuchMethodException e) {
	    // An Error thrown from a static initializer propagates as is, and the class is marked
	    // unusable, so later attempts to use it fail with NoClassDefFoundError.
	    throw new java.lang.NoSuchMethodError("stub class initialization failed");
	}
    }
    
    /**
     * Takes the live reference that carries calls to the remote object; each public method depends
     * on it being set.
     */
    public ContentStoreImpl_Stub(java.rmi.server.RemoteRef ref) {
	// RemoteStub keeps the reference in the inherited protected field ref, which all invoke calls
	// below read.
	super(ref);
    }
    
    public boolean canPause(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException
    {
	try {
	    // The argument order in the array must follow the Method's parameter order, and the long
	    // constant is passed as the method hash argument of RemoteRef.invoke.
	    Object $result = ref.invoke(this, $method_canPause_0, new java.lang.Object[] {$param_String_1}, 3118211230852169439L);
	    // The remote boolean arrives boxed as a Boolean; a null result would raise
	    // NullPointerException on unboxing, and that exception leaves through the RuntimeException
	    // catch unchanged.
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.lang.RuntimeException e) {
	    // Caught first, so unchecked failures from invoke or the cast are rethrown as is instead
	    // of falling into the final wrapping catch.
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    // Transport and remote-side RemoteExceptions reach the caller unchanged, as the throws
	    // clause allows.
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    // Any other checked exception is not in the throws clause, so it is wrapped in
	    // UnexpectedException, itself a RemoteException, with the original kept as the cause.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public boolean canTestConfig(java.lang.Object $param_Object_1)
	throws java.lang.Exception
    {
	// There is no try here: the method declares Exception, so whatever invoke throws reaches the
	// caller unwrapped.
	Object $result = ref.invoke(this, $method_canTestConfig_1, new java.lang.Object[] {$param_Object_1}, -4944908450198161879L);
	return ((java.lang.Boolean) $result).booleanValue();
    }
    
    public boolean changeState(java.lang.String $param_String_1, com.cymelia.docushare.monitor.ServiceStatus $param_ServiceStatus_2)
	throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException
    {
	try {
	    // The service name and the requested status are sent together, and the remote side's
	    // boolean answer is returned.
	    Object $result = ref.invoke(this, $method_changeState_2, new java.lang.Object[] {$param_String_1, $param_ServiceStatus_2}, 4705396285186975718L);
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Used only while the static fields are being set up, and turns the checked
     * ClassNotFoundException into an Error so the static initializer needs no catch for it.
     */
    static java.lang.Class classForName(java.lang.String name) {
	try {
	    return java.lang.Class.forName(name);
	} catch (java.lang.ClassNotFoundException e) {
	    // Only the message is carried over; the original ClassNotFoundException is not attached as
	    // a cause.
	    throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    }
    
    public java.lang.Object getConfig(java.lang.Object $param_Object_1)
	throws java.lang.Exception
    {
	// As with canTestConfig, any exception from invoke propagates directly because of the broad
	// throws clause.
	Object $result = ref.invoke(this, $method_getConfig_3, new java.lang.Object[] {$param_Object_1}, -3805450283607135643L);
	// The cast to Object never fails, so any value the remote side returns, including null, is
	// handed back as is.
	return ((java.lang.Object) $result);
    }
    
    public com.cymelia.docushare.DSCredential getCredential(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException
    {
	try {
	    // One String key is sent, and the remote credential comes back as the result.
	    Object $result = ref.invoke(this, $method_getCredential_4, new java.lang.Object[] {$param_String_1}, -4511738979943047053L);
	    // A null result passes the cast and is returned as null; a value of another type raises
	    // ClassCastException, which the RuntimeException catch rethrows.
	    return ((com.cymelia.docushare.DSCredential) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void killService(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException
    {
	try {
	    // The result of a void remote call is assigned but never read, so killService returns
	    // nothing on success and only reports failure through exceptions.
	    Object $result = ref.invoke(this, $method_killService_5, new java.lang.Object[] {$param_String_1}, 2916343979435398314L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public boolean pauseService(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException
    {
	try {
	    // Sends the service name and returns the remote side's boolean answer; the same exception
	    // handling applies.
	    Object $result = ref.invoke(this, $method_pauseService_6, new java.lang.Object[] {$param_String_1}, 6894792003207173659L);
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public boolean serviceRestarted(java.lang.String $param_String_1, java.lang.String $param_String_2)
	throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException
    {
	try {
	    // The two String arguments are positional, so swapping them at a call site sends them to
	    // the wrong remote parameter without any type error.
	    Object $result = ref.invoke(this, $method_serviceRestarted_7, new java.lang.Object[] {$param_String_1, $param_String_2}, 3562836077617272943L);
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void setConfig(java.lang.Object $param_Object_1, java.lang.Object $param_Object_2)
	throws java.lang.Exception
    {
	// Void remote call: the result is discarded, and any exception, checked or not, propagates
	// directly.
	Object $result = ref.invoke(this, $method_setConfig_8, new java.lang.Object[] {$param_Object_1, $param_Object_2}, 66399624971867953L);
    }
    
    public boolean startService(java.lang.String $param_String_1, com.cymelia.docushare.monitor.ServiceStatus $param_ServiceStatus_2)
	throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException
    {
	try {
	    // This two-argument overload must use $method_startService_9; passing the three-argument
	    // Method would make the argument count disagree with its parameter list.
	    Object $result = ref.invoke(this, $method_startService_9, new java.lang.Object[] {$param_String_1, $param_ServiceStatus_2}, -1636498724858325287L);
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public boolean startService(java.lang.String $param_String_1, com.cymelia.docushare.monitor.ServiceStatus $param_ServiceStatus_2, com.cymelia.docushare.DSCredential $param_DSCredential_3)
	throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException
    {
	try {
	    // The credential travels as a third argument, paired with $method_startService_10, which
	    // was looked up with the DSCredential parameter type.
	    Object $result = ref.invoke(this, $method_startService_10, new java.lang.Object[] {$param_String_1, $param_ServiceStatus_2, $param_DSCredential_3}, -3213117047106643894L);
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public com.cymelia.docushare.monitor.ServiceStatus statusService(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException
    {
	try {
	    // Unlike most DSService calls, this one returns an object rather than a boolean.
	    Object $result = ref.invoke(this, $method_statusService_11, new java.lang.Object[] {$param_String_1}, 1056663391644090633L);
	    // A null status from the remote side passes the cast and reaches the caller as null.
	    return ((com.cymelia.docushare.monitor.ServiceStatus) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public boolean stopService(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException
    {
	try {
	    // Same pattern as pauseService: one String argument and a boxed boolean result, unboxed
	    // here.
	    Object $result = ref.invoke(this, $method_stopService_12, new java.lang.Object[] {$param_String_1}, -5451351843098041142L);
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public boolean testConfig(java.lang.Object $param_Object_1, java.lang.Object $param_Object_2)
	throws java.lang.Exception
    {
	// Unwrapped like the other IConfigurable calls; a null result fails the unboxing below with
	// NullPointerException.
	Object $result = ref.invoke(this, $method_testConfig_13, new java.lang.Object[] {$param_Object_1, $param_Object_2}, 7791643916182718948L);
	return ((java.lang.Boolean) $result).booleanValue();
    }
    
    public boolean updateConfig(java.lang.String $param_String_1, com.cymelia.docushare.monitor.ServiceStatus $param_ServiceStatus_2, java.lang.String $param_String_3)
	throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException
    {
	try {
	    // The arguments are sent in the order String, ServiceStatus, String to match the parameter
	    // list used when $method_updateConfig_14 was looked up.
	    Object $result = ref.invoke(this, $method_updateConfig_14, new java.lang.Object[] {$param_String_1, $param_ServiceStatus_2, $param_String_3}, -259495405950348628L);
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}
