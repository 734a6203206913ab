/*
 * Client-side RMI proxy that forwards each call on the service-control, configuration and
 * JDBC-pool diagnostic interfaces to a remote object through a RemoteRef. When the class is
 * initialized, the static block resolves one reflective Method per remote operation. It loads each
 * interface and parameter class once and caches it in package-private static fields. Each public
 * method then packs its arguments into an Object array and hands that array, the matching Method
 * and a fixed long to ref.invoke. It then casts or unboxes the returned value. The DSService
 * methods narrow failures to their declared exception types, while the configuration and
 * diagnostic methods let whatever invoke throws pass through unchanged.
 */
package com.cymelia.docushare.db.jdbc;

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

/**
 * The class is concrete and final, so it must implement every method of the four interfaces. If
 * one of them gains a method, this class stops compiling until a Method field, a lookup in
 * initialize() and a forwarding method are added for it.
 */
final public class DatabaseJDBC_Stub
extends RemoteStub
implements IConfigurable, DSService, DiagJDBC, Remote
{
    /**
     * A fixed serialization version lets stub instances marshalled between JVMs deserialize
     * against this class. Changing it makes previously serialized stubs incompatible.
     */
    private static final long serialVersionUID = 2L;
    
    /**
     * Reflective handle for DSService.canPause(String). Like every $method_ field, it is assigned
     * once in initialize() and passed to ref.invoke to name the remote operation.
     */
    private static java.lang.reflect.Method $method_canPause_0;
    
    private static java.lang.reflect.Method $method_canTestConfig_1;
    
    private static java.lang.reflect.Method $method_changeState_2;
    
    private static java.lang.reflect.Method $method_getConfig_3;
    
    private static java.lang.reflect.Method $method_getCredential_4;
    
    /**
     * Handle for the no-argument getPoolObjects declared by DiagJDBC.
     */
    private static java.lang.reflect.Method $method_getPoolObjects_5;
    
    private static java.lang.reflect.Method $method_getPoolSizes_6;
    
    private static java.lang.reflect.Method $method_killService_7;
    
    private static java.lang.reflect.Method $method_pauseService_8;
    
    private static java.lang.reflect.Method $method_serviceRestarted_9;
    
    private static java.lang.reflect.Method $method_setConfig_10;
    
    /**
     * Handle for the two-parameter startService overload.
     */
    private static java.lang.reflect.Method $method_startService_11;
    
    /**
     * Handle for the three-parameter startService overload, which adds a DSCredential. Each
     * overload has its own Method and hash.
     */
    private static java.lang.reflect.Method $method_startService_12;
    
    private static java.lang.reflect.Method $method_statusService_13;
    
    private static java.lang.reflect.Method $method_stopService_14;
    
    private static java.lang.reflect.Method $method_testConfig_15;
    
    private static java.lang.reflect.Method $method_updateConfig_16;
    
    /**
     * Runs initialize() when the class is first initialized, before any stub can be constructed. A
     * static initializer cannot throw a checked exception, so a failed lookup is rethrown as
     * NoSuchMethodError. That leaves the class unusable instead of producing stubs whose Method
     * fields are null.
     */
    static
    {
        try
        {
            initialize();
        }
        catch (java.lang.NoSuchMethodException e)
        {
            throw new java.lang.NoSuchMethodError (
                "stub class initialization failed");
        }
    }
    
    /**
     * Each operation is resolved by interface and exact parameter types. The ternaries load each
     * Class at most once: the first lookup that needs String calls loadClass and stores the result
     * in classString, and every later lookup reuses it. getMethod matches parameter types exactly,
     * so changing a signature in an interface without updating the Class array here throws
     * NoSuchMethodException.
     */
    private static void initialize()
        throws java.lang.NoSuchMethodException
    {
        // canPause is looked up on DSService rather than on this class, so the Method carries the
        // interface as its declaring class.
        $method_canPause_0
            = (classDSService != null ? classDSService :
               (classDSService
                = loadClass(
          "com.cymelia.docushare.monitor.DSService"))).getMethod (
            "canPause",
            new Class [] {
                (classString != null ? classString :
                 (classString = loadClass ("java.lang.String")))
            });
        
        // IConfigurable methods take java.lang.Object parameters, so their lookups use the cached
        // Object class.
        $method_canTestConfig_1
            = (classIConfigurable != null ? classIConfigurable :
               (classIConfigurable
                = loadClass (
          "com.cymelia.docushare.config.IConfigurable"))).getMethod (
            "canTestConfig",
            new Class [] {
                (classObject != null ? classObject :
                 (classObject = loadClass ("java.lang.Object")))
            });
        
        $method_changeState_2
            = (classDSService != null ? classDSService :
               (classDSService
                = loadClass (
          "com.cymelia.docushare.monitor.DSService"))).getMethod (
            "changeState",
            new Class [] {
                (classString != null ? classString :
                 (classString = loadClass ("java.lang.String"))),
                (classServiceStatus != null ? classServiceStatus : 
                 (classServiceStatus
                  = loadClass ("com.cymelia.docushare.monitor.ServiceStatus")))
            });
        
        $method_getConfig_3
            = (classIConfigurable != null ? classIConfigurable :
               (classIConfigurable
                = loadClass (
          "com.cymelia.docushare.config.IConfigurable"))).getMethod (
            "getConfig",
            new Class [] {
                (classObject != null ? classObject :
                 (classObject = loadClass ("java.lang.Object")))
            });
        
        $method_getCredential_4
            = (classDSService != null ? classDSService :
               (classDSService
                = loadClass (
          "com.cymelia.docushare.monitor.DSService"))).getMethod (
            "getCredential",
            new Class [] {
                (classString != null ? classString :
                 (classString = loadClass ("java.lang.String")))
            });
        
        // An empty Class array selects the parameterless getPoolObjects.
        $method_getPoolObjects_5
            = (classDiagJDBC != null ? classDiagJDBC :
               (classDiagJDBC
                = loadClass (
          "com.cymelia.docushare.db.jdbc.DiagJDBC"))).getMethod (
            "getPoolObjects",
            new Class [] {  });
        
        $method_getPoolSizes_6
            = (classDiagJDBC != null ? classDiagJDBC :
               (classDiagJDBC
                = loadClass (
          "com.cymelia.docushare.db.jdbc.DiagJDBC"))).getMethod (
            "getPoolSizes", new Class [] {  });
        
        $method_killService_7
            = (classDSService != null ? classDSService :
               (classDSService
                = loadClass (
          "com.cymelia.docushare.monitor.DSService"))).getMethod (
            "killService",
            new Class [] {
                (classString != null ? classString :
                 (classString = loadClass ("java.lang.String")))
            });
        
        $method_pauseService_8
            = (classDSService != null ? classDSService :
               (classDSService
                = loadClass (
          "com.cymelia.docushare.monitor.DSService"))).getMethod (
            "pauseService",
            new Class [] {
                (classString != null ? classString :
                 (classString = loadClass ("java.lang.String")))
            });
        
        // Both slots name String. The second slot finds classString already set by the first and
        // reuses it.
        $method_serviceRestarted_9
            = (classDSService != null ? classDSService :
               (classDSService
                = loadClass (
          "com.cymelia.docushare.monitor.DSService"))).getMethod (
            "serviceRestarted",
            new Class [] {
                (classString != null ? classString :
                 (classString = loadClass ("java.lang.String"))),
                (classString != null ? classString :
                 (classString = loadClass ("java.lang.String")))
            });
        
        $method_setConfig_10
            = (classIConfigurable != null ? classIConfigurable :
               (classIConfigurable
                = loadClass (
          "com.cymelia.docushare.config.IConfigurable"))).getMethod (
            "setConfig",
            new Class [] {
                (classObject != null ? classObject :
                 (classObject = loadClass ("java.lang.Object"))),
                (classObject != null ? classObject :
                 (classObject = loadClass ("java.lang.Object")))
            });
        
        // startService is overloaded. This lookup and the next one differ only in the trailing
        // DSCredential parameter, and they yield distinct Method objects.
        $method_startService_11
            = (classDSService != null ? classDSService :
               (classDSService
                = loadClass (
          "com.cymelia.docushare.monitor.DSService"))).getMethod (
            "startService",
            new Class [] {
                (classString != null ? classString :
                 (classString = loadClass ("java.lang.String"))),
                (classServiceStatus != null ? classServiceStatus : 
                 (classServiceStatus
                  = loadClass ("com.cymelia.docushare.monitor.ServiceStatus")))
            });
        
        $method_startService_12
            = (classDSService != null ? classDSService :
               (classDSService
                = loadClass (
          "com.cymelia.docushare.monitor.DSService"))).getMethod (
            "startService",
            new Class [] {
                (classString != null ? classString :
                 (classString = loadClass ("java.lang.String"))),
                (classServiceStatus != null ? classServiceStatus : 
                 (classServiceStatus
                  = loadClass ("com.cymelia.docushare.monitor.ServiceStatus"))),
                (classDSCredential != null ? classDSCredential : 
                 (classDSCredential
                  = loadClass ("com.cymelia.docushare.DSCredential")))
            });
        
        $method_statusService_13
            = (classDSService != null ? classDSService :
               (classDSService
                = loadClass (
          "com.cymelia.docushare.monitor.DSService"))).getMethod (
            "statusService",
            new Class [] {
                (classString != null ? classString :
                 (classString = loadClass ("java.lang.String")))
            });
        
        $method_stopService_14
            = (classDSService != null ? classDSService :
               (classDSService
                = loadClass (
          "com.cymelia.docushare.monitor.DSService"))).getMethod (
            "stopService",
            new Class [] {
                (classString != null ? classString :
                 (classString = loadClass ("java.lang.String")))
            });
        
        $method_testConfig_15
            = (classIConfigurable != null ? classIConfigurable :
               (classIConfigurable
                = loadClass (
          "com.cymelia.docushare.config.IConfigurable"))).getMethod (
            "testConfig",
            new Class [] {
                (classObject != null ? classObject :
                 (classObject = loadClass ("java.lang.Object"))),
                (classObject != null ? classObject :
                 (classObject = loadClass ("java.lang.Object")))
            });
        
        // updateConfig is resolved on DSService with the signature (String, ServiceStatus,
        // String), not on IConfigurable.
        $method_updateConfig_16
            = (classDSService != null ? classDSService :
               (classDSService
                = loadClass (
          "com.cymelia.docushare.monitor.DSService"))).getMethod (
            "updateConfig",
            new Class [] {
                (classString != null ? classString :
                 (classString = loadClass ("java.lang.String"))),
                (classServiceStatus != null ? classServiceStatus : 
                 (classServiceStatus
                  = loadClass ("com.cymelia.docushare.monitor.ServiceStatus"))),
                (classString != null ? classString :
                 (classString = loadClass ("java.lang.String")))
            });
    }
    
    /**
     * The RMI runtime supplies the RemoteRef when it creates or unmarshals the stub. The
     * superclass keeps it in the protected field ref, which every forwarding method uses.
     */
    public DatabaseJDBC_Stub(RemoteRef ref) {
        super(ref);
    }
    
    /**
     * The remote boolean comes back boxed as a Boolean, so the result is cast and then unboxed.
     * Because the method declares Exception, whatever invoke throws reaches the caller unwrapped.
     */
    public boolean canTestConfig(java.lang.Object $param_Object_1)
        throws java.lang.Exception
    {
        // The long argument is the operation hash that RemoteRef.invoke uses to identify the
        // method on the remote side. It stays paired with $method_canTestConfig_1 and this
        // argument array.
        return ((Boolean) ref.invoke (this, $method_canTestConfig_1,
                                      new java.lang.Object [] { $param_Object_1
        }, -4944908450198161879L)).booleanValue();
    }
    
    /**
     * Returns the remote result as a plain Object without a cast.
     */
    public java.lang.Object getConfig(java.lang.Object $param_Object_1)
        throws java.lang.Exception
    {
        return ref.invoke (this, $method_getConfig_3,
                           new java.lang.Object [] { $param_Object_1 },
                           -3805450283607135643L);
    }
    
    /**
     * Passes null rather than an empty array as the argument list, since the operation takes no
     * parameters. The result is cast to PoolObject[], so a value of another type fails here with
     * ClassCastException.
     */
    public PoolObject [] getPoolObjects()
        throws java.lang.Exception
    {
        return (PoolObject [])
                   ref.invoke (this, $method_getPoolObjects_5, null,
                               6335251446791767523L);
    }
    
    /**
     * The remote int array is returned after a direct cast, with no unboxing.
     */
    public int [] getPoolSizes()
        throws java.lang.Exception
    {
        return (int [])
                   ref.invoke (this, $method_getPoolSizes_6, null,
                               -467774568916887272L);
    }
    
    /**
     * Void remote call: invoke's return value is discarded. Normal completion means the remote
     * side returned without throwing.
     */
    public void setConfig(java.lang.Object $param_Object_1,
                          java.lang.Object $param_Object_2)
        throws java.lang.Exception
    {
        ref.invoke (this, $method_setConfig_10,
                    new java.lang.Object [] { $param_Object_1, $param_Object_2 },
                    66399624971867953L);
    }
    
    /**
     * The two arguments go into the array in parameter order, matching the (Object, Object) lookup
     * for testConfig.
     */
    public boolean testConfig(java.lang.Object $param_Object_1,
                              java.lang.Object $param_Object_2)
        throws java.lang.Exception
    {
        return ((Boolean) ref.invoke (this, $method_testConfig_15,
                                      new java.lang.Object [] { $param_Object_1,
                                      $param_Object_2 },
                                      7791643916182718948L)).booleanValue();
    }
    
    /**
     * Forwards to the remote canPause and narrows failures to the three declared exception types.
     * The same try/catch shape repeats in every DSService method below.
     */
    public boolean canPause(java.lang.String $param_String_1)
        throws DSException, MonitorException, RemoteException
    {
        
        try
        {
            Object $result = ref.invoke (this, $method_canPause_0,
                                         new java.lang.Object [] {
                                             $param_String_1 },
                                         3118211230852169439L);
            return ((Boolean) $result).booleanValue ( );
        }
        catch (RuntimeException e)
        {
            // RuntimeException is rethrown before the catch-all so that unchecked failures, such
            // as a ClassCastException from the Boolean cast, are not wrapped.
            throw e;
        }
        catch (RemoteException e)
        {
            // RemoteException, which includes communication failures, passes through as declared.
            throw e;
        }
        catch (DSException e)
        {
            // A DSException raised by the remote implementation is rethrown unchanged.
            throw e;
        }
        catch (MonitorException e)
        {
            // A MonitorException from the remote side is likewise rethrown unchanged.
            throw e;
        }
        catch (Exception e)
        {
            // Any other checked exception cannot be declared by this signature. It is wrapped in
            // UnexpectedException, itself a RemoteException, so the caller still sees only
            // declared types and gets the original as the cause.
            throw new UnexpectedException (
                "undeclared checked exception", e);
        }
    }
    
    /**
     * The service name and the ServiceStatus travel in that order, matching the (String,
     * ServiceStatus) lookup for changeState.
     */
    public boolean changeState(java.lang.String $param_String_1,
                               ServiceStatus $param_ServiceStatus_2)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke (this, $method_changeState_2,
                                         new java.lang.Object [] {
                                             $param_String_1,
                                             $param_ServiceStatus_2 },
                                         4705396285186975718L);
            return ((Boolean) $result).booleanValue ( );
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (MonitorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException (
                "undeclared checked exception", e);
        }
    }
    
    /**
     * Returns the remote DSCredential after a plain reference cast. No unboxing is involved, so a
     * null result is returned as null.
     */
    public DSCredential getCredential(java.lang.String $param_String_1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke (this, $method_getCredential_4,
                                         new java.lang.Object [] {
                                             $param_String_1 },
                                         -4511738979943047053L);
            return (DSCredential) $result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (MonitorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException (
                "undeclared checked exception", e);
        }
    }
    
    /**
     * Void operation: invoke's result is ignored, and only thrown exceptions report failure.
     */
    public void killService(java.lang.String $param_String_1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            ref.invoke (this, $method_killService_7,
                        new java.lang.Object [] { $param_String_1 },
                        2916343979435398314L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (MonitorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException (
                "undeclared checked exception", e);
        }
    }
    
    /**
     * The boxed Boolean result is unboxed as in canPause.
     */
    public boolean pauseService(java.lang.String $param_String_1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke (this, $method_pauseService_8,
                                         new java.lang.Object [] {
                                             $param_String_1 },
                                         6894792003207173659L);
            return ((Boolean) $result).booleanValue ( );
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (MonitorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException (
                "undeclared checked exception", e);
        }
    }
    
    /**
     * The two String arguments go in parameter order. Swapping them in the array would still
     * compile but would deliver them swapped to the remote method.
     */
    public boolean serviceRestarted(java.lang.String $param_String_1,
                                    java.lang.String $param_String_2)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke (this, $method_serviceRestarted_9,
                                         new java.lang.Object [] {
                                             $param_String_1, $param_String_2
        }, 3562836077617272943L);
            return ((Boolean) $result).booleanValue ( );
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (MonitorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException (
                "undeclared checked exception", e);
        }
    }
    
    /**
     * Two-argument overload: it must pass $method_startService_11 together with its own hash, not
     * those of the three-argument overload.
     */
    public boolean startService(java.lang.String $param_String_1,
                                ServiceStatus $param_ServiceStatus_2)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke (this, $method_startService_11,
                                         new java.lang.Object [] {
                                             $param_String_1,
                                             $param_ServiceStatus_2 },
                                         -1636498724858325287L);
            return ((Boolean) $result).booleanValue ( );
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (MonitorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException (
                "undeclared checked exception", e);
        }
    }
    
    /**
     * Three-argument overload: it uses $method_startService_12 and a three-element array, so the
     * credential reaches the remote side as the third parameter.
     */
    public boolean startService(java.lang.String $param_String_1,
                                ServiceStatus $param_ServiceStatus_2,
                                DSCredential $param_DSCredential_3)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke (this,
                                         $method_startService_12,
                                         new java.lang.Object [] {
                                             $param_String_1,
                                             $param_ServiceStatus_2,
                                             $param_DSCredential_3 },
                                         -3213117047106643894L);
            return ((Boolean) $result).booleanValue ( );
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (MonitorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException (
                "undeclared checked exception", e);
        }
    }
    
    /**
     * The remote ServiceStatus is returned after a reference cast, so null passes through as null.
     */
    public ServiceStatus statusService(java.lang.String $param_String_1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke (this, $method_statusService_13,
                                         new java.lang.Object [] {
                                             $param_String_1 },
                                         1056663391644090633L);
            return (ServiceStatus) $result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (MonitorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException (
                "undeclared checked exception", e);
        }
    }
    
    /**
     * Same forwarding and exception narrowing as the other boolean DSService calls.
     */
    public boolean stopService(java.lang.String $param_String_1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke (this, $method_stopService_14,
                                         new java.lang.Object [] {
                                             $param_String_1 },
                                         -5451351843098041142L);
            return ((Boolean) $result).booleanValue ( );
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (MonitorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException (
                "undeclared checked exception", e);
        }
    }
    
    /**
     * The array order (String, ServiceStatus, String) must match the updateConfig lookup, because
     * the remote side reads arguments by position.
     */
    public boolean updateConfig(java.lang.String $param_String_1,
                                ServiceStatus $param_ServiceStatus_2,
                                java.lang.String $param_String_3)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke (this, $method_updateConfig_16,
                                         new java.lang.Object [] {
                                             $param_String_1,
                                             $param_ServiceStatus_2,
                                             $param_String_3 },
                                         -259495405950348628L);
            return ((Boolean) $result).booleanValue ( );
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (MonitorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException (
                "undeclared checked exception", e);
        }
    }
    
    /**
     * Cache for the DSService interface Class, filled lazily by initialize(). The cache fields
     * have no initializers, so the values stored while the static block runs are kept. Static
     * initializers execute in textual order, so an initializer such as = null would run after the
     * static block and clear the cache.
     */
    static Class classDSService;
    
    /**
     * Class.forName resolves the name through this class's defining loader. A missing class
     * becomes NoClassDefFoundError, an Error, which the static block's NoSuchMethodException
     * handler does not catch, so class initialization fails directly.
     */
    static Class loadClass(java.lang.String className)
    {
        try
        {
            return Class.forName (className);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new java.lang.NoClassDefFoundError (
                e.getMessage ( ));
        }
    }
    
    /**
     * Cached String class shared by every lookup that has a String parameter.
     */
    static Class classString;
    
    /**
     * Cached IConfigurable interface, the declaring type for canTestConfig, getConfig, setConfig
     * and testConfig.
     */
    static Class classIConfigurable;
    
    /**
     * Cached java.lang.Object class used for the IConfigurable parameter slots.
     */
    static Class classObject;
    
    /**
     * Cached ServiceStatus class used by changeState, both startService overloads and
     * updateConfig.
     */
    static Class classServiceStatus;
    
    /**
     * Cached DiagJDBC interface, looked up for the two parameterless pool operations.
     */
    static Class classDiagJDBC;
    
    /**
     * Cached DSCredential class, needed only by the three-parameter startService lookup.
     */
    static Class classDSCredential;
}
