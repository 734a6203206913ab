/*
 * Client-side proxy for DSService. Each interface method packs its arguments into an Object array
 * and passes them to the RemoteRef supplied at construction, which performs the remote call. Along
 * with the arguments it passes a java.lang.reflect.Method looked up once at class load and a fixed
 * long. Results come back as Object and are cast or unboxed to the declared return type. The
 * static initializer must succeed before any call, because every method reads one of the static
 * Method fields it fills. If a signature is not found on DSService, class loading stops with
 * NoSuchMethodError. Runtime failures and the checked exceptions DSService declares pass through
 * unchanged, while any other checked exception is wrapped.
 */
package com.cymelia.docushare.authentication.impl;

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
 * Extends RemoteStub, so the inherited ref field read by every method is the RemoteRef handed to
 * the constructor; the class is final and holds no other per-instance state.
 */
public final class DSServiceImpl_Stub
    extends RemoteStub
    implements DSService, Remote
{

    /**
     * The RemoteRef identifies the remote object and how to reach it; every call on this stub goes
     * through it.
     */
    public DSServiceImpl_Stub(RemoteRef ref)
    {
        super(ref);
    }

    public boolean canPause(String p0)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // Arguments travel in declared order and are matched positionally against the
            // parameter types canPauseMethod was resolved with, so reordering this array breaks
            // the call.
            Object aobj[] = {
                p0
            };
            // The long is the operation hash that RemoteRef.invoke sends with the Method to
            // identify this exact signature to the server, so it must change together with any
            // change to canPause's parameters.
            Object obj = ref.invoke(this, canPauseMethod, aobj, 3118211230852169439L);
            // The reply arrives as a boxed Boolean; a null reply would make this unboxing throw
            // NullPointerException, which leaves through the RuntimeException clause unchanged.
            return ((Boolean)obj).booleanValue();
        }
        catch(RuntimeException runtimeexception)
        {
            // Catch order matters: runtime exceptions and the three declared checked types are
            // rethrown as-is so callers see exactly what was thrown, and only what remains reaches
            // the final Exception clause.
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
            // Any other checked exception is wrapped in UnexpectedException, a RemoteException
            // subclass, so it still fits the throws clause.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public boolean changeState(String p0, ServiceStatus p1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // String then ServiceStatus, the same order changeStateMethod was looked up with in
            // the static block.
            Object aobj[] = {
                p0, p1
            };
            Object obj = ref.invoke(this, changeStateMethod, aobj, 4705396285186975718L);
            // Same unboxing as canPause: a non-Boolean reply fails with ClassCastException and
            // passes out as a runtime exception.
            return ((Boolean)obj).booleanValue();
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

    public DSCredential getCredential(String p0)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object aobj[] = {
                p0
            };
            // The result is cast straight to DSCredential; a null reply is returned as null, and a
            // reply of another type throws ClassCastException.
            Object obj = ref.invoke(this, getCredentialMethod, aobj, -4511738979943047053L);
            return (DSCredential)obj;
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

    public void killService(String p0)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object aobj[] = {
                p0
            };
            // The value returned by invoke is ignored because killService is void; failure shows
            // up only as one of the exceptions below.
            ref.invoke(this, killServiceMethod, aobj, 2916343979435398314L);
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

    public boolean pauseService(String p0)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object aobj[] = {
                p0
            };
            // pauseService reports its outcome as a boolean; a remote failure still arrives as an
            // exception rather than as false.
            Object obj = ref.invoke(this, pauseServiceMethod, aobj, 6894792003207173659L);
            return ((Boolean)obj).booleanValue();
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

    public boolean serviceRestarted(String p0, String p1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // Both arguments are Strings and serviceRestartedMethod was resolved with two String
            // parameters, so swapping p0 and p1 would compile yet send them in the wrong roles.
            Object aobj[] = {
                p0, p1
            };
            Object obj = ref.invoke(this, serviceRestartedMethod, aobj, 3562836077617272943L);
            return ((Boolean)obj).booleanValue();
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

    public boolean startService(String p0, ServiceStatus p1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object aobj[] = {
                p0, p1
            };
            // startServiceMethod is the two-parameter overload; the three-parameter overload below
            // uses its own Method field and hash so the two are told apart.
            Object obj = ref.invoke(this, startServiceMethod, aobj, -1636498724858325287L);
            return ((Boolean)obj).booleanValue();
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

    public boolean startService(String p0, ServiceStatus p1, DSCredential p2)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object aobj[] = {
                p0, p1, p2
            };
            // Same name as the previous startService, but startServiceWithCredentialMethod and a
            // different hash select the String, ServiceStatus, DSCredential signature, and the
            // credential is marshalled with the other two arguments.
            Object obj = ref.invoke(this, startServiceWithCredentialMethod, aobj, -3213117047106643894L);
            return ((Boolean)obj).booleanValue();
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

    public ServiceStatus statusService(String p0)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object aobj[] = {
                p0
            };
            Object obj = ref.invoke(this, statusServiceMethod, aobj, 1056663391644090633L);
            // The result is cast to ServiceStatus; null passes through as null.
            return (ServiceStatus)obj;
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

    public boolean stopService(String p0)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object aobj[] = {
                p0
            };
            // Only the String name is sent; the boolean result is unboxed as in the other methods.
            Object obj = ref.invoke(this, stopServiceMethod, aobj, -5451351843098041142L);
            return ((Boolean)obj).booleanValue();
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

    public boolean updateConfig(String p0, ServiceStatus p1, String p2)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // String, ServiceStatus, String, matching the parameter list updateConfigMethod was
            // looked up with.
            Object aobj[] = {
                p0, p1, p2
            };
            Object obj = ref.invoke(this, updateConfigMethod, aobj, -259495405950348628L);
            return ((Boolean)obj).booleanValue();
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
     * Resolves a class by name for the static initializer. A ClassNotFoundException becomes
     * NoClassDefFoundError with the same message; being an Error, it aborts static initialization,
     * so the stub class cannot be used.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * RemoteStub is Serializable, so stub instances can be sent by value; this pins the stream
     * version of this class.
     */
    private static final long serialVersionUID = 2L;
    /**
     * One Method per remote operation, filled once by the static block and shared by every
     * instance; each is passed to invoke to say which operation is called.
     */
    private static Method canPauseMethod;
    private static Method changeStateMethod;
    private static Method getCredentialMethod;
    private static Method killServiceMethod;
    private static Method pauseServiceMethod;
    private static Method serviceRestartedMethod;
    private static Method startServiceMethod;
    private static Method startServiceWithCredentialMethod;
    private static Method statusServiceMethod;
    private static Method stopServiceMethod;
    private static Method updateConfigMethod;
    /**
     * Cached Class objects: each starts null, is loaded by loadClass the first time the static
     * block needs it, then reused for later lookups.
     */
    static Class dsServiceClass;
    static Class stringClass;
    static Class serviceStatusClass;
    static Class dsCredentialClass;

    static 
    {
        try
        {
            // Each lookup reuses a cached Class if one is set, otherwise loads and stores it;
            // getMethod then finds the public method on DSService with this name and exact
            // parameter types.
            canPauseMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("canPause", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            changeStateMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("changeState", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus"))
            });
            getCredentialMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("getCredential", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            killServiceMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("killService", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            pauseServiceMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("pauseService", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            // Two String parameters; the second reuses the stringClass cached by the first.
            serviceRestartedMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("serviceRestarted", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            startServiceMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus"))
            });
            // Second lookup of startService, distinguished from the previous one only by the extra
            // DSCredential parameter.
            startServiceWithCredentialMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus")), dsCredentialClass != null ? dsCredentialClass : (dsCredentialClass = loadClass("com.cymelia.docushare.DSCredential"))
            });
            statusServiceMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("statusService", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            stopServiceMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("stopService", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            updateConfigMethod = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("updateConfig", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
        }
        catch(NoSuchMethodException nosuchmethodexception)
        {
            // A missing signature becomes NoSuchMethodError, so class initialization fails and no
            // stub can be created, instead of failing later at call time.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
