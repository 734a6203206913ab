/*
 * Client-side RMI proxy that forwards the IConfigurable and DSService calls of a remote FTP scan
 * service over the RemoteRef given to its constructor. A static initializer first resolves one
 * reflective Method per remote operation, taken from the interface that declares it, and stores it
 * in a static field. Each public method packs its arguments into an Object array in declared
 * order. It then calls ref.invoke with the matching Method and a fixed long hash, and casts or
 * unboxes the reply. The DSService methods rethrow runtime, remote, DSException and
 * MonitorException failures unchanged and wrap any other checked exception in
 * java.rmi.UnexpectedException. The IConfigurable methods declare Exception and let every failure
 * propagate as thrown.
 */
package com.cymelia.docushare.scan.ftp;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * RMI stub class.  This class provides the client-side
 * communication services for the remote interfaces IConfigurable and DSService.
 */
public final class FTPDSServiceImpl_Stub
    extends RemoteStub
    implements IConfigurable, DSService, Remote
{
    /**
     * Fixed serialization version for the stub; a mismatch with a serialized stub's value makes
     * deserialization fail with InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Each static Method field is set exactly once in the static initializer and then passed to
     * ref.invoke to name the remote operation; the numeric suffixes only keep the field names
     * distinct.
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

    /**
     * Two-argument startService overload (name, ServiceStatus).
     */
    private static java.lang.reflect.Method $method_startService_9;
    /**
     * Three-argument startService overload that adds a DSCredential; it is kept apart from the
     * field above so each call dispatches to its own overload.
     */
    private static java.lang.reflect.Method $method_startService_DS_10;

    private static java.lang.reflect.Method $method_statusService_11;

    private static java.lang.reflect.Method $method_stopService_12;

    private static java.lang.reflect.Method $method_testConfig_13;

    private static java.lang.reflect.Method $method_updateConfig_14;


    static {
	// Every lookup is in its own try, but each failure throws, so the first unresolved method
	// aborts class initialization and later uses of the class fail with NoClassDefFoundError.
	try {
	    // getMethod matches the exact parameter list, here a single String, so changing the
	    // signature in DSService makes this lookup throw NoSuchMethodException.
	    $method_canPause_0 = java.lang.Class.forName("com.cymelia.docushare.monitor.DSService").getMethod("canPause", new java.lang.Class[] {java.lang.Class.forName("java.lang.String")});
	} catch (java.lang.NoSuchMethodException e) {
	    // Static initializers cannot throw checked exceptions, so the lookup failure is turned
	    // into a linkage Error, which propagates as is.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    // Raised when a named interface or parameter class cannot be loaded; only the loader's
	    // message is kept.
	    throw new NoClassDefFoundError(ex.getMessage());
	}
	
	try {
	    // IConfigurable operations take Object parameters, so any serializable value can be sent
	    // through them.
	    $method_canTestConfig_1 = java.lang.Class.forName("com.cymelia.docushare.config.IConfigurable").getMethod("canTestConfig", new java.lang.Class[] {java.lang.Class.forName("java.lang.Object")});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
	
	try {
	    // changeState carries a ServiceStatus, so that class must load on the client before the
	    // stub can initialize.
	    $method_changeState_2 = java.lang.Class.forName("com.cymelia.docushare.monitor.DSService").getMethod("changeState", new java.lang.Class[] {java.lang.Class.forName("java.lang.String"), java.lang.Class.forName("com.cymelia.docushare.monitor.ServiceStatus")});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
	
	try {
	    $method_getConfig_3 = java.lang.Class.forName("com.cymelia.docushare.config.IConfigurable").getMethod("getConfig", new java.lang.Class[] {java.lang.Class.forName("java.lang.Object")});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
	
	try {
	    $method_getCredential_4 = java.lang.Class.forName("com.cymelia.docushare.monitor.DSService").getMethod("getCredential", new java.lang.Class[] {java.lang.Class.forName("java.lang.String")});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
	
	try {
	    $method_killService_5 = java.lang.Class.forName("com.cymelia.docushare.monitor.DSService").getMethod("killService", new java.lang.Class[] {java.lang.Class.forName("java.lang.String")});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
	
	try {
	    $method_pauseService_6 = java.lang.Class.forName("com.cymelia.docushare.monitor.DSService").getMethod("pauseService", new java.lang.Class[] {java.lang.Class.forName("java.lang.String")});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
	
	try {
	    // Both parameters are Strings: the service name and a free-text description.
	    $method_serviceRestarted_7 = java.lang.Class.forName("com.cymelia.docushare.monitor.DSService").getMethod("serviceRestarted", new java.lang.Class[] {java.lang.Class.forName("java.lang.String"), java.lang.Class.forName("java.lang.String")});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
	
	try {
	    // setConfig and testConfig share the same (Object, Object) shape but resolve to different
	    // Methods.
	    $method_setConfig_8 = java.lang.Class.forName("com.cymelia.docushare.config.IConfigurable").getMethod("setConfig", new java.lang.Class[] {java.lang.Class.forName("java.lang.Object"), java.lang.Class.forName("java.lang.Object")});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
	
	try {
	    $method_startService_9 = java.lang.Class.forName("com.cymelia.docushare.monitor.DSService").getMethod("startService", new java.lang.Class[] {java.lang.Class.forName("java.lang.String"), java.lang.Class.forName("com.cymelia.docushare.monitor.ServiceStatus")});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
	
	try {
	    // The third DSCredential parameter is what distinguishes this overload from the one
	    // resolved just above.
	    $method_startService_DS_10 = java.lang.Class.forName("com.cymelia.docushare.monitor.DSService").getMethod("startService", new java.lang.Class[] {java.lang.Class.forName("java.lang.String"), java.lang.Class.forName("com.cymelia.docushare.monitor.ServiceStatus"), java.lang.Class.forName("com.cymelia.docushare.DSCredential")});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
	
	try {
	    $method_statusService_11 = java.lang.Class.forName("com.cymelia.docushare.monitor.DSService").getMethod("statusService", new java.lang.Class[] {java.lang.Class.forName("java.lang.String")});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
	
	try {
	    $method_stopService_12 = java.lang.Class.forName("com.cymelia.docushare.monitor.DSService").getMethod("stopService", new java.lang.Class[] {java.lang.Class.forName("java.lang.String")});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
	
	try {
	    $method_testConfig_13 = java.lang.Class.forName("com.cymelia.docushare.config.IConfigurable").getMethod("testConfig", new java.lang.Class[] {java.lang.Class.forName("java.lang.Object"), java.lang.Class.forName("java.lang.Object")});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
	
	try {
	    // updateConfig takes a name, a ServiceStatus and a trailing String, in that order; the
	    // argument array in updateConfig must follow it.
	    $method_updateConfig_14 = java.lang.Class.forName("com.cymelia.docushare.monitor.DSService").getMethod("updateConfig", new java.lang.Class[] {java.lang.Class.forName("java.lang.String"), java.lang.Class.forName("com.cymelia.docushare.monitor.ServiceStatus"), java.lang.Class.forName("java.lang.String")});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
    
    /**
     * Constructs a <code>FTPDSServiceImpl_Stub</code>
     * that uses a specified
     * remote reference for accessing the remote object.
     */
    public FTPDSServiceImpl_Stub(RemoteRef ref) {
	// RemoteStub stores the reference in the inherited protected field ref, which every method
	// below calls.
	super(ref);
    }
    
    /**
     * Asks the remote side whether the named service supports pausing.
     */
    public boolean canPause(String name_)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    // The long literal is the hash that RemoteRef.invoke uses to identify the operation; it
	    // must stay paired with $method_canPause_0.
	    Object invocationResult = 
		ref.invoke(
		    this, $method_canPause_0,
		    new java.lang.Object[]{name_}, 3118211230852169439L);
	    // The reply arrives boxed; unboxing a null reply would throw NullPointerException.
	    return ((Boolean) invocationResult).booleanValue();
	} catch (RuntimeException e) {
        // Unchecked exceptions, including ClassCastException from a wrongly typed reply, pass
        // through unchanged.
        throw e;
	} catch (java.rmi.RemoteException e) {
        // Network and marshalling failures arrive as RemoteException and are rethrown as is.
        throw e;
	} catch (com.cymelia.docushare.DSException e) {
        // Declared application exceptions from the remote side reach the caller unchanged.
        throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
        throw e;
	} catch (java.lang.Exception e) {
        // Any other checked exception cannot be declared by this signature, so it is wrapped in
        // UnexpectedException, a RemoteException subtype, with the original kept as its cause.
        throw new java.rmi.UnexpectedException(
            "undeclared checked exception", e);
	}
    }
    
    /**
     * Asks the remote side whether the given configuration can be tested.
     */
    public boolean canTestConfig(final Object configTest)
	throws java.lang.Exception
    {
	// No try block is needed because the method declares Exception, so anything invoke throws goes
	// straight to the caller.
	Object invocationResult = 
	    ref.invoke(this, $method_canTestConfig_1,
		       new java.lang.Object[]{configTest},
		       -4944908450198161879L);
	// Like the other boolean methods, the reply is cast to Boolean and unboxed.
	return ((Boolean) invocationResult).booleanValue();
    }
    
    /**
     * Asks the remote side to change the state of a service.
     */
    public boolean changeState(String name_, final ServiceStatus state)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    // The name and new state are sent together in one call; the reply is the server's boolean
	    // outcome.
	    Object invocationResult =
		ref.invoke(
		    this, $method_changeState_2,
		    new java.lang.Object[]{name_, state},
		    4705396285186975718L);
	    return
		((Boolean) invocationResult).booleanValue();
	} catch (RuntimeException e) {
        throw e;
	} catch (java.rmi.RemoteException e) {
        throw e;
	} catch (com.cymelia.docushare.DSException e) {
        throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
        throw e;
	} catch (java.lang.Exception e) {
        // Same wrapping rule as in canPause: only the four caught types escape unwrapped.
        throw new java.rmi.UnexpectedException(
            "undeclared checked exception", e);
	}
    }
    
    /**
     * Fetches the config object of the remote service.
     */
    public Object getConfig(final Object config)
	throws java.lang.Exception
    {
	// The returned object is passed back uncast, so the caller must know its concrete type.
	Object invocationResult =
	    ref.invoke(this, $method_getConfig_3,
		       new java.lang.Object[]{config},
		       -3805450283607135643L);
	return invocationResult;
    }
    
    /**
     * Fetches the credential saved for the named service.
     */
    public DSCredential getCredential(String name_)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    // The credential object travels back from the remote side as the reply.
	    Object invocationResult =
		ref.invoke(this, $method_getCredential_4,
			   new java.lang.Object[]{name_}, -4511738979943047053L);
	    // A reply that is not a DSCredential throws ClassCastException, which escapes through the
	    // RuntimeException catch; a null reply is returned as null.
	    return
		((DSCredential) invocationResult);
	} catch (RuntimeException e) {
        throw e;
	} catch (java.rmi.RemoteException e) {
        throw e;
	} catch (com.cymelia.docushare.DSException e) {
        throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
        throw e;
	} catch (java.lang.Exception e) {
        throw new java.rmi.UnexpectedException(
            "undeclared checked exception", e);
	}
    }
    
    /**
     * Asks the remote side to kill a service.
     */
    public void killService(String name_)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    // The remote operation returns nothing, so whatever invoke yields is ignored.
	    ref.invoke(this, $method_killService_5,
		       new java.lang.Object[]{name_}, 2916343979435398314L);
	    return;
	} catch (RuntimeException e) {
        throw e;
	} catch (java.rmi.RemoteException e) {
        throw e;
	} catch (com.cymelia.docushare.DSException e) {
        throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
        throw e;
	} catch (java.lang.Exception e) {
        throw new java.rmi.UnexpectedException(
            "undeclared checked exception", e);
	}
    }
    
    /**
     * Asks the remote side to pause a service.
     **/
    public boolean pauseService(String name_)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    // The boolean reply is the server's answer to the pause request; the stub does not
	    // interpret it.
	    Object invocationResult =
		ref.invoke(this, $method_pauseService_6,
			   new java.lang.Object[]{name_}, 6894792003207173659L);
	    return
		((Boolean) invocationResult).booleanValue();
	} catch (RuntimeException e) {
        throw e;
	} catch (java.rmi.RemoteException e) {
        throw e;
	} catch (com.cymelia.docushare.DSException e) {
        throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
        throw e;
	} catch (java.lang.Exception e) {
        throw new java.rmi.UnexpectedException(
            "undeclared checked exception", e);
	}
    }
    
    /**
     * Sends the service name and a description string to the remote side and returns its boolean
     * reply, with the same exception handling as the other DSService methods.
     */
    public boolean serviceRestarted(String name_, final String description)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    Object invocationResult =
		ref.invoke(
		    this, $method_serviceRestarted_7,
		    new java.lang.Object[]{name_, description},
		    3562836077617272943L);
	    return
		((Boolean)invocationResult).booleanValue();
	} catch (RuntimeException e) {
        throw e;
	} catch (java.rmi.RemoteException e) {
        throw e;
	} catch (com.cymelia.docushare.DSException e) {
        throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
        throw e;
	} catch (java.lang.Exception e) {
        throw new java.rmi.UnexpectedException(
            "undeclared checked exception", e);
	}
    }
    
    /**
     * Passes an updated config object to the remote service.
     */
    public void setConfig(Object config, Object arg)
	throws java.lang.Exception
    {
	// The result of invoke is discarded because setConfig is void; failures propagate unwrapped.
	ref.invoke(
	    this, $method_setConfig_8,
	    new java.lang.Object[]{config, arg},
	    66399624971867953L);
    }
    
    /**
     * Asks the remote side to start a service.
     */
    public boolean startService(String name_, final ServiceStatus inState_)
	throws DSException, MonitorException, RemoteException
    {
	// The Method field and hash must match this two-argument overload; passing the three-argument
	// pair would call the credential overload on the server.
	try {
	    Object invocationResult =
		ref.invoke(
		    this, $method_startService_9,
		    new java.lang.Object[]{name_, inState_},
		    -1636498724858325287L);
	    return
		((Boolean) invocationResult).booleanValue();
	} catch (RuntimeException e) {
        throw e;
	} catch (java.rmi.RemoteException e) {
        throw e;
	} catch (com.cymelia.docushare.DSException e) {
        throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
        throw e;
	} catch (java.lang.Exception e) {
        throw new java.rmi.UnexpectedException(
            "undeclared checked exception", e);
	}
    }
    
    /**
     * Asks the remote side to start a service 
     * with the specified credential.
     */
    public boolean startService(final String name_, final ServiceStatus inState_,
				final DSCredential cred_)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    // The credential is passed as the third array element, matching the parameter order
	    // resolved for $method_startService_DS_10.
	    Object invocationResult =
		ref.invoke(this, $method_startService_DS_10,
			   new java.lang.Object[]{name_, inState_, cred_},
			   -3213117047106643894L);
	    return
		((Boolean) invocationResult).booleanValue();
	} catch (RuntimeException e) {
        throw e;
	} catch (java.rmi.RemoteException e) {
        throw e;
	} catch (com.cymelia.docushare.DSException e) {
        throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
        throw e;
	} catch (java.lang.Exception e) {
        throw new java.rmi.UnexpectedException(
            "undeclared checked exception", e);
	}
    }
    
    /**
     * Requests the current state of a service.
     */
    public ServiceStatus statusService(String name_)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    Object invocationResult =
		ref.invoke(this, $method_statusService_11,
			   new java.lang.Object[]{name_}, 1056663391644090633L);
	    // The reply is cast to ServiceStatus; a wrongly typed reply throws ClassCastException.
	    return
		((ServiceStatus) invocationResult);
	} catch (RuntimeException e) {
        throw e;
	} catch (java.rmi.RemoteException e) {
        throw e;
	} catch (com.cymelia.docushare.DSException e) {
        throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
        throw e;
	} catch (java.lang.Exception e) {
        throw new java.rmi.UnexpectedException(
            "undeclared checked exception", e);
	}
    }
    
    /**
     * Asks the remote side to stop a service.
     */
    public boolean stopService(String name_)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    // The boolean reply reports the server's outcome of the stop request.
	    Object invocationResult =
		ref.invoke(this, $method_stopService_12,
			   new java.lang.Object[]{name_}, -5451351843098041142L);
	    return
		((Boolean)invocationResult).booleanValue();
	} catch (RuntimeException e) {
        throw e;
	} catch (java.rmi.RemoteException e) {
        throw e;
	} catch (com.cymelia.docushare.DSException e) {
        throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
        throw e;
	} catch (java.lang.Exception e) {
        throw new java.rmi.UnexpectedException(
            "undeclared checked exception", e);
	}
    }
    
    /**
     * Asks the remote side to test the given configuration.
     */
    public boolean testConfig(Object config, Object arg)
	throws java.lang.Exception
    {
	// The config and arg are sent in that order, matching the (Object, Object) lookup for
	// testConfig.
	Object invocationResult =
	    ref.invoke(this, $method_testConfig_13,
		       new java.lang.Object[]{config, arg}, 7791643916182718948L);
	return ((Boolean) invocationResult).booleanValue();
    }
    
    /**
     * Asks the remote side to update the configuration of a service.
     */
    public boolean updateConfig(String name_, final ServiceStatus status,
				final String arg)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    // The three values are sent in declared order: name, status, then the String argument.
	    Object invocationResult =
		ref.invoke(
		    this, $method_updateConfig_14,
		    new java.lang.Object[]{name_, status, arg},
		    -259495405950348628L);
	    return
		((Boolean) invocationResult).booleanValue();
	} catch (RuntimeException e) {
        throw e;
	} catch (java.rmi.RemoteException e) {
        throw e;
	} catch (com.cymelia.docushare.DSException e) {
        throw e;
	} catch (com.cymelia.docushare.monitor.MonitorException e) {
        throw e;
	} catch (java.lang.Exception e) {
        throw new java.rmi.UnexpectedException(
            "undeclared checked exception", e);
	}
    }
}
