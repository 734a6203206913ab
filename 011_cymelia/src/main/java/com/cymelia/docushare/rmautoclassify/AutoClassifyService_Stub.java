/*
 * Client-side proxy that lets code in this JVM call a DSService object living in another JVM
 * through Java RMI. Each public method packs its arguments into an Object array and passes them,
 * with a cached reflective Method and a long method hash, to the RemoteRef given at construction.
 * The reply is then cast or unboxed to the declared return type. The static initializer must
 * finish before any call, because it fills the Method fields every call reads, resolving them
 * against DSService rather than this class. Declared exceptions from the call are rethrown as they
 * are and any other checked exception is wrapped.
 */
package com.cymelia.docushare.rmautoclassify;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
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
 * Implementing DSService lets callers hold this object as a plain DSService, while extending
 * RemoteStub supplies the inherited ref field and serializability, so the proxy itself can be
 * passed between JVMs.
 */
public final class AutoClassifyService_Stub extends RemoteStub
    implements DSService, Remote
{
	/**
	 * Serialization version of this proxy; the JVMs that write and read an instance must agree on
	 * it, or deserializing it fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 2;
	/**
	 * Reflective handles for the DSService operations, one per overload, each set once in the
	 * static initializer; the numeric suffix is what keeps the two startService overloads apart.
	 */
	private static Method $method_canPause_0;
	private static Method $method_changeState_1;
	private static Method $method_getCredential_2;
	private static Method $method_killService_3;
	private static Method $method_pauseService_4;
	private static Method $method_serviceRestarted_5;
	private static Method $method_startService_6;
	private static Method $method_startService_7;
	private static Method $method_statusService_8;
	private static Method $method_stopService_9;
	private static Method $method_updateConfig_10;

    /**
     * Cached Class object, filled on first use in the static initializer so the repeated lookups
     * below call Class.forName only once for this type; the next three fields do the same for
     * their types.
     */
    static Class $class$com$xerox$docushare$monitor$DSService;

    static Class $class$java$lang$String;

    static Class $class$com$xerox$docushare$monitor$ServiceStatus;

    static Class $class$com$xerox$docushare$DSCredential;

	/**
	 * The RMI runtime supplies the reference to the remote object; RemoteStub stores it in the
	 * inherited ref field that every method below invokes through.
	 */
	public AutoClassifyService_Stub(RemoteRef remoteref)
    {
        super(remoteref);
    }

	/**
	 * Forwards canPause with its single String argument and returns the remote side's answer;
	 * nothing is decided locally.
	 */
	public boolean canPause(String s)
        throws DSException, MonitorException, RemoteException
    {
		try {
			// The long argument is the hash RMI uses to pick this method on the server, so it must
			// stay paired with $method_canPause_0; a boolean result travels boxed as a Boolean and
			// is unboxed here.
			return ((Boolean) ref.invoke(this, $method_canPause_0,
							new Object[] {s},
							3118211230852169439L)).booleanValue();
		}
		catch (final RuntimeException runtimeException) {
			// Unchecked exceptions, including a failed cast, are rethrown unchanged so the final
			// Exception clause does not wrap them.
			throw runtimeException;
		}
		catch (final RemoteException remoteException) {
			// RemoteException covers connection and marshalling failures and is declared, so the
			// caller receives it as it is.
			throw remoteException;
		}
		catch (final DSException dSException) {
			// DSException and MonitorException are both in the DSService throws list, so they are
			// rethrown without wrapping.
			throw dSException;
		}
		catch (final MonitorException monitorException) {
			throw monitorException;
		}
		catch (final Exception exception) {
			// Any other checked exception cannot pass through this signature, so it is wrapped in
			// UnexpectedException, itself a RemoteException; this clause must stay last because
			// Exception is a supertype of the ones caught above.
			throw new UnexpectedException("undeclared checked exception", exception);
		}
    }

	/**
	 * Arguments go into the array in parameter order, String then ServiceStatus, matching the
	 * parameter types used to resolve $method_changeState_1.
	 */
	public boolean changeState(String s, ServiceStatus servicestatus)
        throws DSException, MonitorException, RemoteException
    {
		try {
			return ((Boolean) ref.invoke(this, $method_changeState_1,
							new Object[] {s, servicestatus},
							4705396285186975718L)).booleanValue();
		}
		catch (final RuntimeException runtimeException) {
			throw runtimeException;
		}
		catch (final RemoteException remoteException) {
			throw remoteException;
		}
		catch (final DSException dSException) {
			throw dSException;
		}
		catch (final MonitorException monitorException) {
			throw monitorException;
		}
		catch (final Exception exception) {
			throw new UnexpectedException("undeclared checked exception", exception);
		}
    }

	/**
	 * The result is an object rather than a primitive, so the reply is cast to DSCredential
	 * instead of being unboxed.
	 */
	public DSCredential getCredential(String s)
        throws DSException, MonitorException, RemoteException
    {
		try {
			return (DSCredential) ref.invoke(this, $method_getCredential_2,
							     new Object[] {s},
							     -4511738979943047053L);
		}
		catch (final RuntimeException runtimeException) {
			throw runtimeException;
		}
		catch (final RemoteException remoteException) {
			throw remoteException;
		}
		catch (final DSException dSException) {
			throw dSException;
		}
		catch (final MonitorException monitorException) {
			throw monitorException;
		}
		catch (final Exception exception) {
			throw new UnexpectedException("undeclared checked exception", exception);
		}
    }

	/**
	 * No result is expected, so the value returned by invoke is ignored; the call still waits
	 * until the remote side returns or throws.
	 */
	public void killService(String s)
        throws DSException, MonitorException, RemoteException
    {
		try {
			ref.invoke(this, $method_killService_3,
					   new Object[] {s},
					   2916343979435398314L);
		}
		catch (final RuntimeException runtimeException) {
			throw runtimeException;
		}
		catch (final RemoteException remoteException) {
			throw remoteException;
		}
		catch (final DSException dSException) {
			throw dSException;
		}
		catch (final MonitorException monitorException) {
			throw monitorException;
		}
		catch (final Exception exception) {
			throw new UnexpectedException("undeclared checked exception", exception);
		}
    }

	/**
	 * Same single-String, boolean-result shape as canPause, differing only in its Method handle
	 * and hash.
	 */
	public boolean pauseService(String s)
        throws DSException, MonitorException, RemoteException
    {
		try {
			return ((Boolean) ref.invoke(this, $method_pauseService_4,
							new Object[] {s},
							6894792003207173659L)).booleanValue();
		}
		catch (final RuntimeException runtimeException) {
			throw runtimeException;
		}
		catch (final RemoteException remoteException) {
			throw remoteException;
		}
		catch (final DSException dSException) {
			throw dSException;
		}
		catch (final MonitorException monitorException) {
			throw monitorException;
		}
		catch (final Exception exception) {
			throw new UnexpectedException("undeclared checked exception", exception);
		}
    }

	/**
	 * Both parameters are Strings, so swapping s and s1 in the array would compile and send them
	 * in the wrong order without any error.
	 */
	public boolean serviceRestarted(String s, String s1)
        throws DSException, MonitorException, RemoteException
    {
		try {
			return ((Boolean) ref.invoke(this, $method_serviceRestarted_5,
							new Object[] {s, s1},
							3562836077617272943L)).booleanValue();
		}
		catch (final RuntimeException runtimeException) {
			throw runtimeException;
		}
		catch (final RemoteException remoteException) {
			throw remoteException;
		}
		catch (final DSException dSException) {
			throw dSException;
		}
		catch (final MonitorException monitorException) {
			throw monitorException;
		}
		catch (final Exception exception) {
			throw new UnexpectedException("undeclared checked exception", exception);
		}
    }

	/**
	 * Two-argument overload, bound to the _6 handle and its own hash.
	 */
	public boolean startService(String s, ServiceStatus servicestatus)
        throws DSException, MonitorException, RemoteException
    {
		try {
			return ((Boolean) ref.invoke(this, $method_startService_6,
							new Object[] {s, servicestatus},
							-1636498724858325287L)).booleanValue();
		}
		catch (final RuntimeException runtimeException) {
			throw runtimeException;
		}
		catch (final RemoteException remoteException) {
			throw remoteException;
		}
		catch (final DSException dSException) {
			throw dSException;
		}
		catch (final MonitorException monitorException) {
			throw monitorException;
		}
		catch (final Exception exception) {
			throw new UnexpectedException("undeclared checked exception", exception);
		}
    }

	/**
	 * Three-argument overload, bound to the _7 handle; pairing it with the _6 handle or hash would
	 * send an argument list that does not match the method named.
	 */
	public boolean startService(String s, ServiceStatus servicestatus, DSCredential DScredential)
        throws DSException, MonitorException, RemoteException
    {
		try {
			return ((Boolean) ref.invoke(this, $method_startService_7,
							new Object[] {s, servicestatus, DScredential},
							-3213117047106643894L)).booleanValue();
		}
		catch (final RuntimeException runtimeException) {
			throw runtimeException;
		}
		catch (final RemoteException remoteException) {
			throw remoteException;
		}
		catch (final DSException dSException) {
			throw dSException;
		}
		catch (final MonitorException monitorException) {
			throw monitorException;
		}
		catch (final Exception exception) {
			throw new UnexpectedException("undeclared checked exception", exception);
		}
    }

	/**
	 * The reply is cast to ServiceStatus; a null reply stays null.
	 */
	public ServiceStatus statusService(String s)
        throws DSException, MonitorException, RemoteException
    {
		try {
			return (ServiceStatus) ref.invoke(this, $method_statusService_8,
							  new Object[] {s},
							  1056663391644090633L);
		}
		catch (final RuntimeException runtimeException) {
			throw runtimeException;
		}
		catch (final RemoteException remoteException) {
			throw remoteException;
		}
		catch (final DSException dSException) {
			throw dSException;
		}
		catch (final MonitorException monitorException) {
			throw monitorException;
		}
		catch (final Exception exception) {
			throw new UnexpectedException("undeclared checked exception", exception);
		}
    }

	/**
	 * Single-String, boolean-result call like pauseService, using the stopService handle and hash.
	 */
	public boolean stopService(String s)
        throws DSException, MonitorException, RemoteException
    {
		try {
			return ((Boolean) ref.invoke(this, $method_stopService_9,
							new Object[] {s},
							-5451351843098041142L)).booleanValue();
		}
		catch (final RuntimeException runtimeException) {
			throw runtimeException;
		}
		catch (final RemoteException remoteException) {
			throw remoteException;
		}
		catch (final DSException dSException) {
			throw dSException;
		}
		catch (final MonitorException monitorException) {
			throw monitorException;
		}
		catch (final Exception exception) {
			throw new UnexpectedException("undeclared checked exception", exception);
		}
    }

	/**
	 * The ServiceStatus sits between the two Strings, and the array order must match that
	 * signature.
	 */
	public boolean updateConfig(String s, ServiceStatus servicestatus, String s1)
        throws DSException, MonitorException, RemoteException
    {
		try {
			return ((Boolean) ref.invoke(this, $method_updateConfig_10,
							new Object[] {s, servicestatus, s1},
							-259495405950348628L)).booleanValue();
		}
		catch (final RuntimeException runtimeException) {
			throw runtimeException;
		}
		catch (final RemoteException remoteException) {
			throw remoteException;
		}
		catch (final DSException dSException) {
			throw dSException;
		}
		catch (final MonitorException monitorException) {
			throw monitorException;
		}
		catch (final Exception exception) {
			throw new UnexpectedException("undeclared checked exception", exception);
		}
    }

    /**
     * Runs once when the class is initialized, before any instance method can execute, and
     * resolves each Method by name and parameter types on the DSService interface.
     */
    static
    {
	try {
	    // A single Class is passed straight to the varargs parameter of getMethod; the conditional
	    // reuses the cached Class or loads it and stores it in the same expression.
	    $method_canPause_0 =
		($class$com$xerox$docushare$monitor$DSService != null
		 ? $class$com$xerox$docushare$monitor$DSService
		 : (($class$com$xerox$docushare$monitor$DSService
		     = $class("com.cymelia.docushare.monitor.DSService")))).getMethod
		("canPause", ($class$java$lang$String != null
			      ? $class$java$lang$String
			      : ($class$java$lang$String
				 = $class("java.lang.String"))));
	    // Methods with more than one parameter pass an explicit Class array whose order must match
	    // the interface signature, here String then ServiceStatus.
	    $method_changeState_1 =
		($class$com$xerox$docushare$monitor$DSService != null
		 ? $class$com$xerox$docushare$monitor$DSService
		 : (($class$com$xerox$docushare$monitor$DSService
		     = $class("com.cymelia.docushare.monitor.DSService")))).getMethod
		("changeState",
		 new Class[] { ($class$java$lang$String != null
				? $class$java$lang$String
				: ($class$java$lang$String
				   = $class("java.lang.String"))),
			       ($class$com$xerox$docushare$monitor$ServiceStatus
				!= null
				? $class$com$xerox$docushare$monitor$ServiceStatus
				: ($class$com$xerox$docushare$monitor$ServiceStatus
				   = $class("com.cymelia.docushare.monitor.ServiceStatus")))
		 });
	    // Same single-String lookup as canPause, for getCredential.
	    $method_getCredential_2 =
		($class$com$xerox$docushare$monitor$DSService != null
		 ? $class$com$xerox$docushare$monitor$DSService
		 : (($class$com$xerox$docushare$monitor$DSService
		     = $class("com.cymelia.docushare.monitor.DSService")))).getMethod
		("getCredential", ($class$java$lang$String != null
				   ? $class$java$lang$String
				   : ($class$java$lang$String
				      = $class("java.lang.String"))));
	    $method_killService_3 =
		($class$com$xerox$docushare$monitor$DSService != null
		 ? $class$com$xerox$docushare$monitor$DSService
		 : (($class$com$xerox$docushare$monitor$DSService
		     = $class("com.cymelia.docushare.monitor.DSService")))).getMethod
		("killService", ($class$java$lang$String != null
				 ? $class$java$lang$String
				 : ($class$java$lang$String
				    = $class("java.lang.String"))));
	    $method_pauseService_4 =
		($class$com$xerox$docushare$monitor$DSService != null
		 ? $class$com$xerox$docushare$monitor$DSService
		 : (($class$com$xerox$docushare$monitor$DSService
		     = $class("com.cymelia.docushare.monitor.DSService")))).getMethod
		("pauseService", ($class$java$lang$String != null
				  ? $class$java$lang$String
				  : ($class$java$lang$String
				     = $class("java.lang.String"))));
	    // Both entries resolve to String, reusing the same cached Class.
	    $method_serviceRestarted_5 =
		($class$com$xerox$docushare$monitor$DSService != null
		 ? $class$com$xerox$docushare$monitor$DSService
		 : (($class$com$xerox$docushare$monitor$DSService
		     = $class("com.cymelia.docushare.monitor.DSService")))).getMethod
		("serviceRestarted",
		 new Class[] { ($class$java$lang$String != null
				? $class$java$lang$String
				: ($class$java$lang$String
				   = $class("java.lang.String"))),
			       ($class$java$lang$String != null
				? $class$java$lang$String
				: ($class$java$lang$String
				   = $class("java.lang.String"))) });
	    $method_startService_6 =
		($class$com$xerox$docushare$monitor$DSService != null
		 ? $class$com$xerox$docushare$monitor$DSService
		 : (($class$com$xerox$docushare$monitor$DSService
		     = $class("com.cymelia.docushare.monitor.DSService")))).getMethod
		("startService",
		 new Class[] { ($class$java$lang$String != null
				? $class$java$lang$String
				: ($class$java$lang$String
				   = $class("java.lang.String"))),
			       ($class$com$xerox$docushare$monitor$ServiceStatus
				!= null
				? $class$com$xerox$docushare$monitor$ServiceStatus
				: ($class$com$xerox$docushare$monitor$ServiceStatus
				   = $class("com.cymelia.docushare.monitor.ServiceStatus")))
		 });
	    // Differs from the previous lookup only by the trailing DSCredential parameter type, which
	    // is what selects the three-argument overload.
	    $method_startService_7 =
		($class$com$xerox$docushare$monitor$DSService != null
		 ? $class$com$xerox$docushare$monitor$DSService
		 : (($class$com$xerox$docushare$monitor$DSService
		     = $class("com.cymelia.docushare.monitor.DSService")))).getMethod
		("startService",
		 new Class[] { ($class$java$lang$String != null
				? $class$java$lang$String
				: ($class$java$lang$String
				   = $class("java.lang.String"))),
			       ($class$com$xerox$docushare$monitor$ServiceStatus
				!= null
				? $class$com$xerox$docushare$monitor$ServiceStatus
				: ($class$com$xerox$docushare$monitor$ServiceStatus
				   = $class("com.cymelia.docushare.monitor.ServiceStatus"))),
			       ($class$com$xerox$docushare$DSCredential != null
				? $class$com$xerox$docushare$DSCredential
				: ($class$com$xerox$docushare$DSCredential
				   = $class("com.cymelia.docushare.DSCredential")))
		 });
	    $method_statusService_8 =
		($class$com$xerox$docushare$monitor$DSService != null
		 ? $class$com$xerox$docushare$monitor$DSService
		 : (($class$com$xerox$docushare$monitor$DSService
		     = $class("com.cymelia.docushare.monitor.DSService")))).getMethod
		("statusService", ($class$java$lang$String != null
				   ? $class$java$lang$String
				   : ($class$java$lang$String
				      = $class("java.lang.String"))));
	    $method_stopService_9 =
		($class$com$xerox$docushare$monitor$DSService != null
		 ? $class$com$xerox$docushare$monitor$DSService
		 : (($class$com$xerox$docushare$monitor$DSService
		     = $class("com.cymelia.docushare.monitor.DSService")))).getMethod
		("stopService", ($class$java$lang$String != null
				 ? $class$java$lang$String
				 : ($class$java$lang$String
				    = $class("java.lang.String"))));
	    // Parameter types String, ServiceStatus, String, in the order the updateConfig method
	    // above fills its argument array.
	    $method_updateConfig_10
		= (($class$com$xerox$docushare$monitor$DSService != null
		    ? $class$com$xerox$docushare$monitor$DSService
		    : (($class$com$xerox$docushare$monitor$DSService
			= $class("com.cymelia.docushare.monitor.DSService")))).getMethod
		   ("updateConfig",
		    new Class[] { ($class$java$lang$String != null
				   ? $class$java$lang$String
				   : ($class$java$lang$String
				      = $class("java.lang.String"))),
				  ($class$com$xerox$docushare$monitor$ServiceStatus
				   != null
				   ? $class$com$xerox$docushare$monitor$ServiceStatus
				   : ($class$com$xerox$docushare$monitor$ServiceStatus
				      = $class
					("com.cymelia.docushare.monitor.ServiceStatus"))),
				  ($class$java$lang$String != null
				   ? $class$java$lang$String
				   : ($class$java$lang$String
				      = $class("java.lang.String"))) }));
	} catch (NoSuchMethodException nosuchmethodexception) {
	    // A missing method means the interface and this proxy disagree; an Error thrown here fails
	    // class initialization, so the proxy cannot be used and later attempts to use the class
	    // fail with NoClassDefFoundError.
	    throw new NoSuchMethodError
		      ("stub class initialization failed");
	}
    }

    /**
     * Wraps Class.forName so it can be used inside the field-assigning expressions above, turning
     * the checked ClassNotFoundException into NoClassDefFoundError while keeping its message.
     */
    static Class $class(String classname) {
	try { return Class.forName(classname); }
	catch (ClassNotFoundException classnotfoundexception) {
	    throw new NoClassDefFoundError
		      (classnotfoundexception.getMessage());
	}
    }
}
