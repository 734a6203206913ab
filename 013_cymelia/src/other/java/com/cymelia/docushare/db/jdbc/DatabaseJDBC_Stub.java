/*
 * Acts as the client-side RMI proxy for a remote database service. Each method of IConfigurable,
 * DSService and DiagJDBC packs its arguments into an Object array and passes them, with a
 * reflected Method and a fixed long hash, to RemoteRef.invoke on the inherited ref. The static
 * initializer resolves all fourteen Method objects once and caches the interface Class objects in
 * static fields when first needed. Methods that declare DSException and MonitorException rethrow
 * those, RemoteException and runtime exceptions unchanged, and wrap any other exception in
 * UnexpectedException. The methods declared to throw Exception pass everything through unwrapped.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class DatabaseJDBC_Stub
    extends RemoteStub
    implements IConfigurable, DSService, DiagJDBC, Remote
{
    /**
     * Fixed version number for this stub's serialized form; changing it breaks deserialization of
     * stubs serialized under the old value.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Each Method field identifies one remote operation and is passed to RemoteRef.invoke along
     * with its own hash; all of them are set once in the static initializer and never reassigned.
     */
    private static java.lang.reflect.Method $method_canPause_0;
    
    private static java.lang.reflect.Method $method_changeState_1;
    
    private static java.lang.reflect.Method $method_getConfig_2;
    
    private static java.lang.reflect.Method $method_getCredential_3;
    
    private static java.lang.reflect.Method $method_getPoolObjects_4;
    
    private static java.lang.reflect.Method $method_getPoolSizes_5;
    
    private static java.lang.reflect.Method $method_killService_6;
    
    private static java.lang.reflect.Method $method_pauseService_7;
    
    private static java.lang.reflect.Method $method_serviceRestarted_8;
    
    private static java.lang.reflect.Method $method_setConfig_9;
    
    private static java.lang.reflect.Method $method_startService_10;
    
    /**
     * The two startService fields differ only in their parameter lists; this one also takes a
     * DSCredential.
     */
    private static java.lang.reflect.Method $method_startService_11;
    
    private static java.lang.reflect.Method $method_statusService_12;
    
    private static java.lang.reflect.Method $method_stopService_13;

    /**
     * Interface and parameter Class objects, each null until the static initializer first needs it
     * and loads it through loadClass.
     */
    static Class dsServiceClass;
    
    static Class stringClass;
    
    static Class serviceStatusClass;
    
    static Class iConfigurableClass;
    
    static Class objectClass;
    
    static Class dsHandleClass;
    
    static Class diagJdbcClass;
    
    static Class dsCredentialClass;

    
    static
    {
        // If any interface lacks one of these methods, the NoSuchMethodException becomes a
        // NoSuchMethodError and the class fails to initialize.
        try
        {
            // Each ternary reuses a cached Class or loads it and stores it, so each class name
            // passes through Class.forName only once.
            $method_canPause_0 =
                (dsServiceClass != null ? dsServiceClass :
                     (dsServiceClass =
                     loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("canPause",
                    new Class[]{(stringClass != null ? stringClass :
                                     (stringClass =
                                          loadClass("java.lang.String")))});
            $method_changeState_1 =
                (dsServiceClass != null ? dsServiceClass :
                     (dsServiceClass =
                     loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("changeState",
                    new Class[]{(stringClass != null ? stringClass :
                                     (stringClass =
                                          loadClass("java.lang.String"))),
                                (serviceStatusClass != null ? serviceStatusClass :
                                     (serviceStatusClass =
                                          loadClass("com.cymelia.docushare.monitor.ServiceStatus")))});
            $method_getConfig_2 =
                (iConfigurableClass != null ? iConfigurableClass :
                     (iConfigurableClass =
                     loadClass("com.cymelia.docushare.config.IConfigurable"))).getMethod("getConfig",
                    new Class[]{(objectClass != null ? objectClass :
                                     (objectClass =
                                          loadClass("java.lang.Object")))});
            $method_getCredential_3 =
                (dsServiceClass != null ? dsServiceClass :
                     (dsServiceClass =
                     loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("getCredential",
                    new Class[]{(stringClass != null ? stringClass :
                                     (stringClass =
                                          loadClass("java.lang.String"))),
                                (dsHandleClass != null ? dsHandleClass :
                                     (dsHandleClass =
                                          loadClass("com.cymelia.docushare.DSHandle")))});
            // DiagJDBC's two methods take no parameters, so an empty Class array selects them.
            $method_getPoolObjects_4 =
                (diagJdbcClass != null ? diagJdbcClass :
                     (diagJdbcClass =
                     loadClass("com.cymelia.docushare.db.jdbc.DiagJDBC"))).getMethod("getPoolObjects",
                    new Class[]{});
            $method_getPoolSizes_5 =
                (diagJdbcClass != null ? diagJdbcClass :
                     (diagJdbcClass =
                     loadClass("com.cymelia.docushare.db.jdbc.DiagJDBC"))).getMethod("getPoolSizes",
                    new Class[]{});
            $method_killService_6 =
                (dsServiceClass != null ? dsServiceClass :
                     (dsServiceClass =
                     loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("killService",
                    new Class[]{(stringClass != null ? stringClass :
                                     (stringClass =
                                          loadClass("java.lang.String")))});
            $method_pauseService_7 =
                (dsServiceClass != null ? dsServiceClass :
                     (dsServiceClass =
                     loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("pauseService",
                    new Class[]{(stringClass != null ? stringClass :
                                     (stringClass =
                                          loadClass("java.lang.String")))});
            $method_serviceRestarted_8 =
                (dsServiceClass != null ? dsServiceClass :
                     (dsServiceClass =
                     loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("serviceRestarted",
                    new Class[]{(stringClass != null ? stringClass :
                                     (stringClass =
                                          loadClass("java.lang.String"))),
                                (stringClass != null ? stringClass :
                                     (stringClass =
                                          loadClass("java.lang.String")))});
            // setConfig is looked up with two Object parameters, whereas getConfig is looked up
            // with one.
            $method_setConfig_9 =
                (iConfigurableClass != null ? iConfigurableClass :
                     (iConfigurableClass =
                     loadClass("com.cymelia.docushare.config.IConfigurable"))).getMethod("setConfig",
                    new Class[]{(objectClass != null ? objectClass :
                                     (objectClass =
                                          loadClass("java.lang.Object"))),
                                (objectClass != null ? objectClass :
                                     (objectClass =
                                          loadClass("java.lang.Object")))});
            $method_startService_10 =
                (dsServiceClass != null ? dsServiceClass :
                     (dsServiceClass =
                     loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService",
                    new Class[]{(stringClass != null ? stringClass :
                                     (stringClass =
                                          loadClass("java.lang.String"))),
                                (serviceStatusClass != null ? serviceStatusClass :
                                     (serviceStatusClass =
                                          loadClass("com.cymelia.docushare.monitor.ServiceStatus")))});
            $method_startService_11 =
                (dsServiceClass != null ? dsServiceClass :
                     (dsServiceClass =
                     loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService",
                    new Class[]{(stringClass != null ? stringClass :
                                     (stringClass =
                                          loadClass("java.lang.String"))),
                                (serviceStatusClass != null ? serviceStatusClass :
                                     (serviceStatusClass =
                                          loadClass("com.cymelia.docushare.monitor.ServiceStatus"))),
                                (dsCredentialClass != null ? dsCredentialClass :
                                     (dsCredentialClass =
                                          loadClass("com.cymelia.docushare.DSCredential")))});
            $method_statusService_12 =
                (dsServiceClass != null ? dsServiceClass :
                     (dsServiceClass =
                     loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("statusService",
                    new Class[]{(stringClass != null ? stringClass :
                                     (stringClass =
                                          loadClass("java.lang.String")))});
            $method_stopService_13 =
                (dsServiceClass != null ? dsServiceClass :
                     (dsServiceClass =
                     loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("stopService",
                    new Class[]{(stringClass != null ? stringClass :
                                     (stringClass =
                                          loadClass("java.lang.String")))});
        } catch (NoSuchMethodException nsme)
        {
            
            // An Error rather than an exception, so the class cannot be used half-initialized.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    
    /**
     * Every call goes through the RemoteRef that RemoteStub keeps as ref.
     */
    public DatabaseJDBC_Stub(RemoteRef ref)
    {
        super(ref);
    }

    
    public boolean canPause(String s)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // The reply is unboxed from Boolean, so a null reply throws NullPointerException here,
            // which the RuntimeException branch rethrows.
            return ((Boolean)ref.invoke(this, $method_canPause_0,
                                        new Object[]{
                                            s}, 3118211230852169439L)).booleanValue();
        } catch (RuntimeException e)
        {
            // RuntimeException, RemoteException and the two declared exceptions are caught first
            // and rethrown as they are; only a checked exception the method does not declare
            // reaches the last branch.
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (DSException e)
        {
            throw e;
        } catch (MonitorException e)
        {
            throw e;
        } catch (Exception e)
        {
            // Wrapping keeps the declared throws clause true while keeping the original exception
            // as the cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    public boolean changeState(String s, ServiceStatus servicestatus)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // Both arguments are sent by position, matching the String, ServiceStatus order used
            // for the Method lookup.
            return ((Boolean)ref.invoke(this, $method_changeState_1,
                                        new Object[]{
                                            s, servicestatus}, 4705396285186975718L)).booleanValue();
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (DSException e)
        {
            throw e;
        } catch (MonitorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so it escapes the static
     * initializer's NoSuchMethodException handler and fails class initialization.
     */
    static Class loadClass(String name)
    {
        try
        {
            // Class.forName with one argument loads through this class's own class loader.
            return Class.forName(name);
        } catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    
    public Object getConfig(Object obj)
        throws Exception
    {
        // Declared to throw Exception, so whatever invoke throws reaches the caller unwrapped.
        return ref.invoke(this, $method_getConfig_2, new Object[]{obj},
                          -3805450283607135643L);
    }

    
    public DSCredential getCredential(String s, DSHandle dshandle)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // The reply is cast rather than unboxed, so a null reply passes through as null.
            return (DSCredential)ref.invoke(this, $method_getCredential_3,
                                            new Object[]{
                                                s, dshandle}, 2210568374330547711L);
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (DSException e)
        {
            throw e;
        } catch (MonitorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    public PoolObject[] getPoolObjects()
        throws Exception
    {
        // A null argument array stands for a call with no arguments.
        return (PoolObject[])ref.invoke(this, $method_getPoolObjects_4, null,
                                        6335251446791767523L);
    }

    
    public int[] getPoolSizes()
        throws Exception
    {
        // Uses the same no-argument form as getPoolObjects, with the reply cast to int[].
        return (int[])ref.invoke(this, $method_getPoolSizes_5, null,
                                 -467774568916887272L);
    }

    
    public void killService(String s)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // A void operation, so invoke's reply is ignored and the method returns once the call
            // completes.
            ref.invoke(this, $method_killService_6, new Object[]{s},
                       2916343979435398314L);
            return;
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (DSException e)
        {
            throw e;
        } catch (MonitorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    public boolean pauseService(String s)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // Sent under its own Method and hash, with a single String argument as in canPause.
            return ((Boolean)ref.invoke(this, $method_pauseService_7,
                                        new Object[]{
                                            s}, 6894792003207173659L)).booleanValue();
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (DSException e)
        {
            throw e;
        } catch (MonitorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    public boolean serviceRestarted(String s, String s1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // The two String arguments are sent in declaration order, so swapping them changes
            // what the server receives.
            return ((Boolean)ref.invoke(this, $method_serviceRestarted_8,
                                        new Object[]{
                                            s, s1}, 3562836077617272943L)).booleanValue();
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (DSException e)
        {
            throw e;
        } catch (MonitorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    public void setConfig(Object obj, Object obj1)
        throws Exception
    {
        // Both arguments are sent in order and any reply is ignored; exceptions are not wrapped
        // because Exception is declared.
        ref.invoke(this, $method_setConfig_9, new Object[]{obj, obj1},
                   66399624971867953L);
    }

    
    public boolean startService(String s, ServiceStatus servicestatus)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // Selects the two-argument overload through its own Method field and hash.
            return ((Boolean)ref.invoke(this, $method_startService_10,
                                        new Object[]{
                                            s, servicestatus}, -1636498724858325287L)).booleanValue();
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (DSException e)
        {
            throw e;
        } catch (MonitorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    public boolean startService(String s, ServiceStatus servicestatus,
                                DSCredential dscredential)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // The credential travels as a third argument, under the separate Method and hash of
            // the three-parameter overload.
            return ((Boolean)ref.invoke(this, $method_startService_11,
                                        new Object[]{
                                            s, servicestatus,
                                            dscredential}, -3213117047106643894L)).booleanValue();
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (DSException e)
        {
            throw e;
        } catch (MonitorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    public ServiceStatus statusService(String s)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // Unlike the Boolean-returning calls, this returns the reply object itself cast to
            // ServiceStatus, so it may be null.
            return (ServiceStatus)ref.invoke(this, $method_statusService_12,
                                              new Object[]{
                                                  s}, 1056663391644090633L);
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (DSException e)
        {
            throw e;
        } catch (MonitorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    public boolean stopService(String s)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // Handles the Boolean reply as canPause does; a DSException or MonitorException from
            // the server reaches the caller unchanged.
            return ((Boolean)ref.invoke(this, $method_stopService_13,
                                        new Object[]{
                                            s}, -5451351843098041142L)).booleanValue();
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (DSException e)
        {
            throw e;
        } catch (MonitorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
}
