/*
 * Forwards each DSService call made on the client to a remote object through Java RMI, using the
 * RemoteRef handed to the constructor. A static initializer resolves the reflective Method for
 * every interface operation once per class load, fetching the needed Class objects through
 * loadClass and caching them in static fields. Each public method packs its arguments into an
 * Object array and calls ref.invoke with the matching Method and a fixed per-method hash. It then
 * casts or unboxes the reply and narrows the exceptions that invoke can throw to the ones the
 * interface declares. The only instance state is the inherited remote reference, so calls share
 * nothing but the static Method and Class caches.
 */
package com.cymelia.docushare.finder;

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
 * The class is final and extends RemoteStub, so instances are serializable and can be passed to
 * clients as the proxy. Every DSService operation is implemented here only as a remote call, with
 * no local logic.
 */
public final class FinderDSServiceImpl_Stub
    extends RemoteStub
    implements DSService, Remote
{

    /**
     * One cached Method per remote operation, set by the static initializer and read by the public
     * method of the same name and parameter list. The numeric suffix keeps the two startService
     * overloads apart.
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
     * Lazily filled Class caches. Each lookup in the static block tests the field for null, and on
     * the first miss loads the class by name and stores it. As a result, each class is looked up
     * by name at most once, even though String appears in almost every parameter list.
     */
    static Class class$com$xerox$docushare$monitor$DSService;
    static Class class$java$lang$String;
    static Class class$com$xerox$docushare$monitor$ServiceStatus;
    static Class class$com$xerox$docushare$DSCredential;

    static 
    {
        // All lookups share one try, so a single missing method stops initialization of the whole
        // class instead of leaving some Method fields null.
        try
        {
            // getMethod needs the exact parameter types, here a single String, to find canPause on
            // the interface. The ternary reuses the cached Class when it is already set, and
            // otherwise loads and stores it in the same expression.
            $method_canPause_0 = ((FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("canPause", new Class[] {
                (FinderDSServiceImpl_Stub.class$java$lang$String != null) ? FinderDSServiceImpl_Stub.class$java$lang$String : (FinderDSServiceImpl_Stub.class$java$lang$String = loadClass("java.lang.String"))
            });
            // changeState is resolved with (String, ServiceStatus). This type order must match the
            // order of the values the stub method later puts into its argument array.
            $method_changeState_1 = ((FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("changeState", new Class[] {
                (FinderDSServiceImpl_Stub.class$java$lang$String != null) ? FinderDSServiceImpl_Stub.class$java$lang$String : (FinderDSServiceImpl_Stub.class$java$lang$String = loadClass("java.lang.String")), (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$ServiceStatus != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$ServiceStatus : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$ServiceStatus = loadClass("com.cymelia.docushare.monitor.ServiceStatus"))
            });
            $method_getCredential_2 = ((FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("getCredential", new Class[] {
                (FinderDSServiceImpl_Stub.class$java$lang$String != null) ? FinderDSServiceImpl_Stub.class$java$lang$String : (FinderDSServiceImpl_Stub.class$java$lang$String = loadClass("java.lang.String"))
            });
            $method_killService_3 = ((FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("killService", new Class[] {
                (FinderDSServiceImpl_Stub.class$java$lang$String != null) ? FinderDSServiceImpl_Stub.class$java$lang$String : (FinderDSServiceImpl_Stub.class$java$lang$String = loadClass("java.lang.String"))
            });
            $method_pauseService_4 = ((FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("pauseService", new Class[] {
                (FinderDSServiceImpl_Stub.class$java$lang$String != null) ? FinderDSServiceImpl_Stub.class$java$lang$String : (FinderDSServiceImpl_Stub.class$java$lang$String = loadClass("java.lang.String"))
            });
            // serviceRestarted takes two Strings, so the cached String class fills both slots of
            // the parameter array.
            $method_serviceRestarted_5 = ((FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("serviceRestarted", new Class[] {
                (FinderDSServiceImpl_Stub.class$java$lang$String != null) ? FinderDSServiceImpl_Stub.class$java$lang$String : (FinderDSServiceImpl_Stub.class$java$lang$String = loadClass("java.lang.String")), (FinderDSServiceImpl_Stub.class$java$lang$String != null) ? FinderDSServiceImpl_Stub.class$java$lang$String : (FinderDSServiceImpl_Stub.class$java$lang$String = loadClass("java.lang.String"))
            });
            // First startService overload, (String, ServiceStatus). getMethod tells it apart from
            // the next lookup only by parameter count and types, so swapping the two type arrays
            // would bind each stub method to the other overload.
            $method_startService_6 = ((FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", new Class[] {
                (FinderDSServiceImpl_Stub.class$java$lang$String != null) ? FinderDSServiceImpl_Stub.class$java$lang$String : (FinderDSServiceImpl_Stub.class$java$lang$String = loadClass("java.lang.String")), (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$ServiceStatus != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$ServiceStatus : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$ServiceStatus = loadClass("com.cymelia.docushare.monitor.ServiceStatus"))
            });
            // Three-argument startService overload. It is the only lookup that needs DSCredential,
            // so that class is loaded here on first use.
            $method_startService_7 = ((FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", new Class[] {
                (FinderDSServiceImpl_Stub.class$java$lang$String != null) ? FinderDSServiceImpl_Stub.class$java$lang$String : (FinderDSServiceImpl_Stub.class$java$lang$String = loadClass("java.lang.String")), (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$ServiceStatus != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$ServiceStatus : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$ServiceStatus = loadClass("com.cymelia.docushare.monitor.ServiceStatus")), (FinderDSServiceImpl_Stub.class$com$xerox$docushare$DSCredential != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$DSCredential : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$DSCredential = loadClass("com.cymelia.docushare.DSCredential"))
            });
            $method_statusService_8 = ((FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("statusService", new Class[] {
                (FinderDSServiceImpl_Stub.class$java$lang$String != null) ? FinderDSServiceImpl_Stub.class$java$lang$String : (FinderDSServiceImpl_Stub.class$java$lang$String = loadClass("java.lang.String"))
            });
            $method_stopService_9 = ((FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("stopService", new Class[] {
                (FinderDSServiceImpl_Stub.class$java$lang$String != null) ? FinderDSServiceImpl_Stub.class$java$lang$String : (FinderDSServiceImpl_Stub.class$java$lang$String = loadClass("java.lang.String"))
            });
            // updateConfig is resolved with (String, ServiceStatus, String), matching the three
            // values that updateConfig below sends in the same order.
            $method_updateConfig_10 = ((FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("updateConfig", new Class[] {
                (FinderDSServiceImpl_Stub.class$java$lang$String != null) ? FinderDSServiceImpl_Stub.class$java$lang$String : (FinderDSServiceImpl_Stub.class$java$lang$String = loadClass("java.lang.String")), (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$ServiceStatus != null) ? FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$ServiceStatus : (FinderDSServiceImpl_Stub.class$com$xerox$docushare$monitor$ServiceStatus = loadClass("com.cymelia.docushare.monitor.ServiceStatus")), (FinderDSServiceImpl_Stub.class$java$lang$String != null) ? FinderDSServiceImpl_Stub.class$java$lang$String : (FinderDSServiceImpl_Stub.class$java$lang$String = loadClass("java.lang.String"))
            });
        }
        catch(NoSuchMethodException nosuchmethodexception)
        {
            // An Error thrown from a static initializer propagates unchanged, so the first use of
            // the class fails and the JVM reports any later use with NoClassDefFoundError. The
            // stub is never usable with only some of its methods resolved.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Built around the remote reference that links it to the server-side object; no stub method
     * can work without it.
     */
    public FinderDSServiceImpl_Stub(RemoteRef ref)
    {
        // RemoteStub passes the reference up to RemoteObject, which keeps it in the protected ref
        // field that every method below reads.
        super(ref);
    }

    public final boolean canPause(String serviceName)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // The reply arrives as a boxed Boolean and is unboxed here. A null reply would raise a
            // NullPointerException inside the try, which the first catch rethrows unchanged. The
            // long literal is the method hash that RemoteRef.invoke sends so the server can select
            // the operation, and it must stay paired with this Method.
            return ((Boolean)ref.invoke(this, FinderDSServiceImpl_Stub.$method_canPause_0, new Object[] {
                serviceName
            }, 3118211230852169439L)).booleanValue();
        }
        catch(RuntimeException runtimeexception)
        {
            // Unchecked exceptions are caught before the final catch and rethrown as they are, so
            // they are never wrapped in UnexpectedException.
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            // Covers transport and marshalling failures as well as remote failures reported back
            // by the server. The method declares it, so it passes through unchanged.
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            // DSException and MonitorException thrown by the server-side implementation are
            // rethrown here as the declared types the caller expects.
            throw dsexception;
        }
        catch(MonitorException monitorexception)
        {
            throw monitorexception;
        }
        catch(Exception exception)
        {
            // ref.invoke is declared to throw Exception. Any checked exception that this method
            // does not declare ends up here and is wrapped in UnexpectedException, which is itself
            // a RemoteException, so the throws clause stays accurate.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public final boolean changeState(String serviceName, ServiceStatus servicestatus)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // Both values are sent in the (String, ServiceStatus) order resolved for this Method.
            // RMI marshals the ServiceStatus argument, so it must be serializable or remote, or
            // the call fails with a RemoteException before reaching the server.
            return ((Boolean)ref.invoke(this, FinderDSServiceImpl_Stub.$method_changeState_1, new Object[] {
                serviceName, servicestatus
            }, 4705396285186975718L)).booleanValue();
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(MonitorException monitorexception)
        {
            throw monitorexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Turns a class name into a Class object for the static initializer's lazy Class caches.
     */
    static Class loadClass(String className)
    {
        try
        {
            // Class.forName with one argument uses the class loader that defined this stub, so the
            // interface and all parameter types must be visible to that loader.
            return Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Converts the checked ClassNotFoundException into an Error. This lets it escape the
            // initializer's expressions, whose catch handles only NoSuchMethodException, and the
            // class then fails to initialize.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    public final DSCredential getCredential(String serviceName)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // The reply is cast straight to DSCredential without unboxing, so a null from the
            // server reaches the caller as null. A reply of another type fails the cast with a
            // ClassCastException, which the RuntimeException catch passes on.
            return (DSCredential)ref.invoke(this, FinderDSServiceImpl_Stub.$method_getCredential_2, new Object[] {
                serviceName
            }, -4511738979943047053L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(MonitorException monitorexception)
        {
            throw monitorexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public final void killService(String serviceName)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // killService returns nothing, so the value from invoke is discarded. The caller
            // learns of failure only through the exceptions handled below.
            ref.invoke(this, FinderDSServiceImpl_Stub.$method_killService_3, new Object[] {
                serviceName
            }, 2916343979435398314L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(MonitorException monitorexception)
        {
            throw monitorexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public final boolean pauseService(String serviceName)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // Forwards serviceName to the remote pauseService and returns its unboxed Boolean.
            // Both the Method and the hash must belong to pauseService, not to a similar
            // single-String operation.
            return ((Boolean)ref.invoke(this, FinderDSServiceImpl_Stub.$method_pauseService_4, new Object[] {
                serviceName
            }, 6894792003207173659L)).booleanValue();
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(MonitorException monitorexception)
        {
            throw monitorexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public final boolean serviceRestarted(String serviceName, String param)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // The two Strings are sent in parameter order, serviceName first then param. Swapping
            // them in the array would not fail type checks on the server, because both slots are
            // String.
            return ((Boolean)ref.invoke(this, FinderDSServiceImpl_Stub.$method_serviceRestarted_5, new Object[] {
                serviceName, param
            }, 3562836077617272943L)).booleanValue();
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(MonitorException monitorexception)
        {
            throw monitorexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public final boolean startService(String serviceName, ServiceStatus servicestatus)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // Uses $method_startService_6, the two-argument overload, together with its own hash.
            // Pairing this Method with the three-argument overload's hash would target the wrong
            // server operation.
            return ((Boolean)ref.invoke(this, FinderDSServiceImpl_Stub.$method_startService_6, new Object[] {
                serviceName, servicestatus
            }, -1636498724858325287L)).booleanValue();
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(MonitorException monitorexception)
        {
            throw monitorexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public final boolean startService(String serviceName, ServiceStatus servicestatus, DSCredential dscredential)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // The three-argument overload also sends the DSCredential, which RMI marshals with the
            // other arguments. The array length of three must match the three parameter types
            // resolved for $method_startService_7.
            return ((Boolean)ref.invoke(this, FinderDSServiceImpl_Stub.$method_startService_7, new Object[] {
                serviceName, servicestatus, dscredential
            }, -3213117047106643894L)).booleanValue();
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(MonitorException monitorexception)
        {
            throw monitorexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public final ServiceStatus statusService(String serviceName)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // Returns the server's ServiceStatus by a plain cast. As with getCredential, a null
            // reply is returned as null rather than causing an exception.
            return (ServiceStatus)ref.invoke(this, FinderDSServiceImpl_Stub.$method_statusService_8, new Object[] {
                serviceName
            }, 1056663391644090633L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(MonitorException monitorexception)
        {
            throw monitorexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public final boolean stopService(String serviceName)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // Same pattern as the other boolean operations: send serviceName, unbox the Boolean
            // reply, and narrow every failure to the declared exception types.
            return ((Boolean)ref.invoke(this, FinderDSServiceImpl_Stub.$method_stopService_9, new Object[] {
                serviceName
            }, -5451351843098041142L)).booleanValue();
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(MonitorException monitorexception)
        {
            throw monitorexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public final boolean updateConfig(String serviceName, ServiceStatus servicestatus, String param)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // The three values go in the (String, ServiceStatus, String) order resolved for
            // $method_updateConfig_10. The two String slots can be swapped without any type error,
            // so their order has to be kept by hand.
            return ((Boolean)ref.invoke(this, FinderDSServiceImpl_Stub.$method_updateConfig_10, new Object[] {
                serviceName, servicestatus, param
            }, -259495405950348628L)).booleanValue();
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(MonitorException monitorexception)
        {
            throw monitorexception;
        }
        catch(Exception exception)
        {
            // Last of the catches, so it receives only checked exceptions that the earlier clauses
            // did not match.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Fixes the serialization version of the stub, so a stub serialized with one build of this
     * class can be deserialized with another build that keeps the same value.
     */
    private static final long serialVersionUID = 2L;

}
