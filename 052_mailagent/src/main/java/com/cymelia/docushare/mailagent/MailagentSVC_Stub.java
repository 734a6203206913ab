/*
 * Client-side proxy that lets a caller drive a remote mail agent service through the DSService and
 * IConfigurable interfaces over Java RMI. Each public method packs its arguments into an Object
 * array and passes them to the inherited RemoteRef, together with a reflected Method handle and a
 * long hash naming the remote operation; the reply comes back as an Object and is cast or unboxed
 * to the declared return type. The Method handles are looked up once in a static initializer and
 * shared by every instance, so each listed signature must exist on its interface when the class
 * loads. Service-control methods pass their declared exceptions through and wrap any other checked
 * exception, while configuration methods declare Exception and let everything propagate.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

// RMI stub for MailagentSVC.

public final class MailagentSVC_Stub
    extends RemoteStub
    implements IConfigurable, DSService, Remote
{
    /**
     * Fixed serial version, so a stub serialized on one side and read on the other must come from
     * a class with the same value; a mismatch makes deserialization fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * One reflected Method per remote operation, filled once by the static block and handed to
     * ref.invoke with each call; the numeric suffix keeps the names unique, which the two
     * startService overloads need.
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
    
    // classes referenced in the generated code
    
    static java.lang.Class class$com$xerox$docushare$monitor$DSService;
    /**
     * Lazy Class caches: each getMethod argument below checks its field for null and, only when
     * null, loads the class by name through class$ and stores it, so each class is resolved at
     * most once while the static block runs.
     */
    static java.lang.Class class$java$lang$String;
    static java.lang.Class class$com$xerox$docushare$config$IConfigurable;
    static java.lang.Class class$java$lang$Object;
    static java.lang.Class class$com$xerox$docushare$monitor$ServiceStatus;
    static java.lang.Class class$com$xerox$docushare$DSCredential;
    
    static {
	// Runs once at class initialization and must resolve all fifteen handles; renaming a listed
	// interface method or changing its parameter types makes getMethod throw and stops the class
	// from loading.
	try {
	    // getMethod matches by name and exact parameter types, so this finds canPause(String) on
	    // DSService; a canPause(Object) would not match and would raise NoSuchMethodException.
	    $method_canPause_0 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService"))).getMethod("canPause", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
	    $method_canTestConfig_1 = (class$com$xerox$docushare$config$IConfigurable != null ? class$com$xerox$docushare$config$IConfigurable : (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable"))).getMethod("canTestConfig", new java.lang.Class[] {(class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")))});
	    $method_changeState_2 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService"))).getMethod("changeState", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus : (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus")))});
	    $method_getConfig_3 = (class$com$xerox$docushare$config$IConfigurable != null ? class$com$xerox$docushare$config$IConfigurable : (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable"))).getMethod("getConfig", new java.lang.Class[] {(class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")))});
	    $method_getCredential_4 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService"))).getMethod("getCredential", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
	    $method_killService_5 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService"))).getMethod("killService", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
	    $method_pauseService_6 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService"))).getMethod("pauseService", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
	    $method_serviceRestarted_7 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService"))).getMethod("serviceRestarted", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
	    // setConfig, like the other IConfigurable operations, is looked up with Object parameters,
	    // so the handle matches only an interface method declared exactly as setConfig(Object,
	    // Object).
	    $method_setConfig_8 = (class$com$xerox$docushare$config$IConfigurable != null ? class$com$xerox$docushare$config$IConfigurable : (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable"))).getMethod("setConfig", new java.lang.Class[] {(class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object"))), (class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")))});
	    $method_startService_9 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus : (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus")))});
	    // Second startService overload, told apart from the one above only by its extra
	    // DSCredential parameter; its own handle and hash route calls to the three-argument form.
	    $method_startService_10 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus : (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus"))), (class$com$xerox$docushare$DSCredential != null ? class$com$xerox$docushare$DSCredential : (class$com$xerox$docushare$DSCredential = class$("com.cymelia.docushare.DSCredential")))});
	    $method_statusService_11 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService"))).getMethod("statusService", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
	    $method_stopService_12 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService"))).getMethod("stopService", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
	    $method_testConfig_13 = (class$com$xerox$docushare$config$IConfigurable != null ? class$com$xerox$docushare$config$IConfigurable : (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable"))).getMethod("testConfig", new java.lang.Class[] {(class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object"))), (class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")))});
	    $method_updateConfig_14 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService"))).getMethod("updateConfig", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus : (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
	} catch (NoSuchMethodException e) {
	    // Turns a missing method into an Error, which escapes the static block unwrapped; the
	    // class then fails to initialize, and later attempts to use it get NoClassDefFoundError
	    // rather than a stub with null handles.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }
    
    // constructors
    public MailagentSVC_Stub(RemoteRef ref) {
	// The RemoteRef carries the connection to the remote object; RemoteStub keeps it in the
	// protected ref field that every method below calls invoke on.
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of canPause(String)
    public boolean canPause(String $param_String_1)
	throws DSException, MonitorException, RemoteException
    {
	// Service-control pattern: RuntimeException, RemoteException and the two declared exception
	// types are each rethrown unchanged, and only a checked exception none of them matches reaches
	// the final clause.
	try {
	    // invoke sends the call with this stub, the Method handle, the boxed arguments and the
	    // operation hash; the server side picks the method by that hash, so it must equal the hash
	    // the server computes for canPause(String), or the call is rejected.
	    Object $result =
		ref.invoke(this, $method_canPause_0,
			   new java.lang.Object[] {
				$param_String_1
			   },
			   3118211230852169439L);
	    // Primitive results arrive boxed; the cast expects a Boolean, and a null reply would throw
	    // NullPointerException here, which the RuntimeException clause passes on to the caller.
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
	    // Wraps a checked exception that canPause does not declare; UnexpectedException is itself
	    // a RemoteException, so callers still only see declared types, with the original kept as
	    // the cause.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of canTestConfig(Object)
    public boolean canTestConfig(Object $param_Object_2)
	throws Exception
    {
	// Configuration operations declare throws Exception, so there is no try block: anything invoke
	// raises, checked or not, reaches the caller as thrown.
	Object $result =
	    ref.invoke(this, $method_canTestConfig_1,
		       new java.lang.Object[] {
			$param_Object_2
		       },
		       -4944908450198161879L);
	// Same unboxing as the service-control methods, with no catch around it, so a null or
	// non-Boolean reply surfaces directly as a NullPointerException or ClassCastException.
	return ((Boolean) $result).booleanValue();
    }
    
    // implementation of changeState(String, ServiceStatus)
    public boolean changeState(String $param_String_1,
			       ServiceStatus $param_ServiceStatus_2)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    Object $result =
		ref.invoke(this, $method_changeState_2,
			   new java.lang.Object[] {
				$param_String_1, $param_ServiceStatus_2
			   },
			   4705396285186975718L);
	    // changeState sends both the service name and the ServiceStatus, in the order of the
	    // Method handle's parameter list; swapping them in the array would not match the remote
	    // signature.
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
    
    // implementation of getConfig(Object)
    public Object getConfig(Object $param_Object_2)
	throws Exception
    {
	// The reply is returned without any cast, so its runtime type is whatever the server sent, and
	// the caller must check or cast it.
	Object	 $result =
	    ref.invoke(this, $method_getConfig_3,
		       new java.lang.Object[] {
			$param_Object_2
		       },
		       -3805450283607135643L);
	return $result;
    }
    
    // implementation of getCredential(String)
    public DSCredential getCredential(String $param_String_1)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    Object $result =
		ref.invoke(this, $method_getCredential_4,
			   new java.lang.Object[] {
				$param_String_1
			   },
			   -4511738979943047053L);
	    // A null reply is returned as null, while a reply of any other type fails the cast with
	    // ClassCastException, which the RuntimeException clause rethrows.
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
    
    // implementation of killService(String)
    public void killService(String $param_String_1)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    // For a void operation the reply is kept in a local and never read; invoke is called for
	    // its effect and for any exception it raises.
	    Object $result =
		ref.invoke(this, $method_killService_5,
			   new java.lang.Object[] {
				$param_String_1
			   },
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
    
    // implementation of pauseService(String)
    public boolean pauseService(String $param_String_1)
	throws DSException, MonitorException, RemoteException
    {
	// pauseService, like the other service-control methods, follows the canPause pattern; only the
	// Method handle, the argument array and the hash differ.
	try {
	    Object $result =
		ref.invoke(this, $method_pauseService_6,
			   new java.lang.Object[] {
				$param_String_1
			   },
			   6894792003207173659L);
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
    
    // implementation of serviceRestarted(String, String)
    public boolean serviceRestarted(String $param_String_1, String $param_String_2)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    Object $result =
		ref.invoke(this, $method_serviceRestarted_7,
			   new java.lang.Object[] {
				$param_String_1, $param_String_2
			   },
			   3562836077617272943L);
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
    
    // implementation of setConfig(Object, Object)
    public void setConfig(Object $param_Object_2,
			  Object $param_Object_3)
	throws Exception
    {
	// void configuration call: the reply is discarded and any exception propagates unwrapped
	// because the method declares Exception.
	Object $result =
	    ref.invoke(this, $method_setConfig_8,
		       new java.lang.Object[] {
			$param_Object_2, $param_Object_3
		       },
		       66399624971867953L);
    }
    
    // implementation of startService(String, ServiceStatus)
    public boolean startService(String $param_String_1,
				ServiceStatus $param_ServiceStatus_2)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    // The hash here differs from the three-argument overload's, which is how the server tells
	    // the two startService calls apart even though both share a name.
	    Object $result =
		ref.invoke(this, $method_startService_9,
			   new java.lang.Object[] {
				$param_String_1, $param_ServiceStatus_2
			   },
			   -1636498724858325287L);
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
    
    // implementation of startService(String, ServiceStatus, DSCredential)
    public boolean startService(String $param_String_1,
				ServiceStatus $param_ServiceStatus_2,
				DSCredential $param_DSCredential_3)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    // DSCredential travels as the third argument, matching the parameter order used when the
	    // handle was looked up.
	    Object $result =
		ref.invoke(this, $method_startService_10,
			   new java.lang.Object[] {
				$param_String_1, $param_ServiceStatus_2,
				$param_DSCredential_3
			   },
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
    
    // implementation of statusService(String)
    public ServiceStatus statusService(String $param_String_1)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    Object $result =
		ref.invoke(this, $method_statusService_11,
			   new java.lang.Object[] {
				$param_String_1
			   },
			   1056663391644090633L);
	    // Returned as the ServiceStatus the server sent; a null reply passes through as null and a
	    // reply of another type fails the cast.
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
    
    // implementation of stopService(String)
    public boolean stopService(String $param_String_1)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    Object $result =
		ref.invoke(this, $method_stopService_12,
			   new java.lang.Object[] {
				$param_String_1
			   },
			   -5451351843098041142L);
	    // stopService expects a Boolean reply the same way as pauseService and startService; a
	    // missing or non-Boolean reply ends in a runtime exception that the first catch rethrows.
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
    
    // implementation of testConfig(Object, Object)
    public boolean testConfig(Object $param_Object_2,
			      Object $param_Object_3)
	throws Exception
    {
	// Like canTestConfig, no try block, so a RemoteException or any checked exception from the
	// remote testConfig reaches the caller as thrown.
	Object $result =
	    ref.invoke(this, $method_testConfig_13,
		       new java.lang.Object[] {
			$param_Object_2, $param_Object_3
		       },
		       7791643916182718948L);
	return ((Boolean) $result).booleanValue();
    }
    
    // implementation of updateConfig(String, ServiceStatus, String)
    public boolean updateConfig(String $param_String_1,
				ServiceStatus $param_ServiceStatus_2,
				String $param_String_3)
	throws DSException, MonitorException, RemoteException
    {
	try {
	    // updateConfig is the only operation that sends two Strings around a ServiceStatus, and
	    // the array order must stay String, ServiceStatus, String to match its handle.
	    Object $result =
		ref.invoke(this, $method_updateConfig_14,
			   new java.lang.Object[] {
				$param_String_1, $param_ServiceStatus_2,
				$param_String_3
			   },
			   -259495405950348628L);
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
	    // Last of the service-control wrappers; any checked exception outside the declared three
	    // types is reported as an UnexpectedException holding the original as its cause.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Loader used by the Class caches above; it only runs when a cache field is still null.
     */
    static java.lang.Class class$(java.lang.String className) {
	try {
	    // Class.forName uses the class loader of this stub, so the named interfaces must be
	    // visible to that loader.
	    return java.lang.Class.forName(className);
	} catch (java.lang.ClassNotFoundException classNotFoundException) {
	    // Converts the checked ClassNotFoundException into an Error, which passes the
	    // NoSuchMethodException handler in the static block untouched and fails class loading with
	    // the original message.
	    throw new java.lang.NoClassDefFoundError(classNotFoundException.getMessage());
	}
    }
}
