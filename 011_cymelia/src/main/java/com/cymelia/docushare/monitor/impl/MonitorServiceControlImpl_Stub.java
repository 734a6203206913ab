/*
 * Forwards calls on the MonitorServiceControl and DSService interfaces to a remote object through
 * the RemoteRef held by the RemoteStub base class, so a client can use the remote object as if it
 * were local. Two static initializers first resolve one reflective Method per remote operation.
 * The first uses lazily cached Class objects and the second uses class literals. Each call then
 * boxes its arguments into an Object array and passes them, with that Method and a 64-bit
 * operation hash from methodHash, to ref.invoke. It unboxes or casts the returned object, rethrows
 * the exceptions the interface declares unchanged, and wraps any other checked exception in
 * UnexpectedException.
 */
package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.monitor.SystemState;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * The only constructor takes a RemoteRef. Every method signature that the static initializers
 * below resolve must exist on these interfaces, or class initialization fails.
 */
public final class MonitorServiceControlImpl_Stub
    extends RemoteStub
    implements MonitorServiceControl, DSService, Remote
{
    /**
     * RemoteStub is Serializable and stubs travel inside serialized streams, so the sending and
     * receiving copies of this class must agree on this value or deserialization fails with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Class caches shared by the first static initializer. Each starts null, is filled by
     * classForName the first time an expression in that block needs it, and is reused by every
     * later expression, so each class name is looked up at most once. They are package-visible
     * static fields, not per-instance state.
     */
    static Class dsServiceClass;
    static Class stringClass;
    static Class serviceStatusClass;
    static Class monitorServiceControlClass;
    static Class systemStateClass;
    static Class remoteClass;
    static Class dsCredentialClass;

    /**
     * One Method per remote operation, numbered in order. Overloads such as the two changeState
     * and three startService variants get separate fields because their parameter types, and hence
     * their hashes, differ. These fields are written only by the static initializer and read by
     * the instance methods.
     */
    private static Method $method_canPause_0;
    private static Method $method_changeState_1;
    private static Method $method_changeState_2;
    private static Method $method_checkPoint_3;
    private static Method $method_connectService_4;
    private static Method $method_continueMonitor_5;
    private static Method $method_exportService_6;
    private static Method $method_getCredential_7;
    private static Method $method_killMonitor_8;
    private static Method $method_killService_9;
    private static Method $method_pauseService_10;
    private static Method $method_pingMonitor_11;
    private static Method $method_requestServiceTypeCount_12;
    private static Method $method_restartMonitor_13;
    private static Method $method_serviceRestarted_14;
    private static Method $method_startService_15;
    private static Method $method_startService_16;
    private static Method $method_startService_17;
    private static Method $method_statusService_18;
    private static Method $method_statusSystem_19;
    private static Method $method_stopMonitor_20;
    private static Method $method_stopService_21;
    private static Method $method_stopService_22;
    private static Method $method_updateConfig_23;

    static {
        // Each statement resolves an operation on the interface that declares it, DSService or
        // MonitorServiceControl, matching name and exact parameter types. The hash later built
        // from the Method uses only the name and the parameter and return descriptors, not the
        // declaring interface.
        try {
            // For canPause the lookup amounts to DSService.getMethod("canPause", String.class). If
            // DSService has no such public method, NoSuchMethodException is raised and mapped to
            // NoSuchMethodError below.
            $method_canPause_0 = (dsServiceClass == null ? (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService")) : dsServiceClass).getMethod("canPause", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_changeState_1 = (dsServiceClass == null ? (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService")) : dsServiceClass).getMethod("changeState", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (serviceStatusClass == null ? (serviceStatusClass = classForName("com.cymelia.docushare.monitor.ServiceStatus")) : serviceStatusClass) });
            $method_changeState_2 = (monitorServiceControlClass == null ? (monitorServiceControlClass = classForName("com.cymelia.docushare.monitor.MonitorServiceControl")) : monitorServiceControlClass).getMethod("changeState", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (systemStateClass == null ? (systemStateClass = classForName("com.cymelia.docushare.monitor.SystemState")) : systemStateClass) });
            $method_checkPoint_3 = (monitorServiceControlClass == null ? (monitorServiceControlClass = classForName("com.cymelia.docushare.monitor.MonitorServiceControl")) : monitorServiceControlClass).getMethod("checkPoint", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            // Integer.TYPE is the primitive int class, so this matches connectService(String, int)
            // and not a variant taking Integer; the descriptor built later for this parameter is
            // I.
            $method_connectService_4 = (monitorServiceControlClass == null ? (monitorServiceControlClass = classForName("com.cymelia.docushare.monitor.MonitorServiceControl")) : monitorServiceControlClass).getMethod("connectService", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), Integer.TYPE });
            $method_continueMonitor_5 = (monitorServiceControlClass == null ? (monitorServiceControlClass = classForName("com.cymelia.docushare.monitor.MonitorServiceControl")) : monitorServiceControlClass).getMethod("continueMonitor", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            // getMethod compares parameter types exactly, so this finds exportService only if its
            // third parameter is declared as java.rmi.Remote itself; a narrower Remote subtype
            // would not match and initialization would end with NoSuchMethodError.
            $method_exportService_6 = (monitorServiceControlClass == null ? (monitorServiceControlClass = classForName("com.cymelia.docushare.monitor.MonitorServiceControl")) : monitorServiceControlClass).getMethod("exportService", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), Integer.TYPE, (remoteClass == null ? (remoteClass = classForName("java.rmi.Remote")) : remoteClass) });
            $method_getCredential_7 = (dsServiceClass == null ? (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService")) : dsServiceClass).getMethod("getCredential", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_killMonitor_8 = (monitorServiceControlClass == null ? (monitorServiceControlClass = classForName("com.cymelia.docushare.monitor.MonitorServiceControl")) : monitorServiceControlClass).getMethod("killMonitor", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_killService_9 = (dsServiceClass == null ? (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService")) : dsServiceClass).getMethod("killService", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_pauseService_10 = (dsServiceClass == null ? (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService")) : dsServiceClass).getMethod("pauseService", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_pingMonitor_11 = (monitorServiceControlClass == null ? (monitorServiceControlClass = classForName("com.cymelia.docushare.monitor.MonitorServiceControl")) : monitorServiceControlClass).getMethod("pingMonitor", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_requestServiceTypeCount_12 = (monitorServiceControlClass == null ? (monitorServiceControlClass = classForName("com.cymelia.docushare.monitor.MonitorServiceControl")) : monitorServiceControlClass).getMethod("requestServiceTypeCount", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_restartMonitor_13 = (monitorServiceControlClass == null ? (monitorServiceControlClass = classForName("com.cymelia.docushare.monitor.MonitorServiceControl")) : monitorServiceControlClass).getMethod("restartMonitor", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_serviceRestarted_14 = (dsServiceClass == null ? (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService")) : dsServiceClass).getMethod("serviceRestarted", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_startService_15 = (dsServiceClass == null ? (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService")) : dsServiceClass).getMethod("startService", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (serviceStatusClass == null ? (serviceStatusClass = classForName("com.cymelia.docushare.monitor.ServiceStatus")) : serviceStatusClass) });
            // Same name and first two parameters as the previous line. The extra DSCredential
            // parameter gives this overload its own Method and a different hash, which lets the
            // remote side tell the two apart.
            $method_startService_16 = (dsServiceClass == null ? (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService")) : dsServiceClass).getMethod("startService", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (serviceStatusClass == null ? (serviceStatusClass = classForName("com.cymelia.docushare.monitor.ServiceStatus")) : serviceStatusClass), (dsCredentialClass == null ? (dsCredentialClass = classForName("com.cymelia.docushare.DSCredential")) : dsCredentialClass) });
            // This startService is looked up on MonitorServiceControl with two String parameters,
            // so its signature (Ljava/lang/String;Ljava/lang/String;)Z differs from both DSService
            // overloads above.
            $method_startService_17 = (monitorServiceControlClass == null ? (monitorServiceControlClass = classForName("com.cymelia.docushare.monitor.MonitorServiceControl")) : monitorServiceControlClass).getMethod("startService", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_statusService_18 = (dsServiceClass == null ? (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService")) : dsServiceClass).getMethod("statusService", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_statusSystem_19 = (monitorServiceControlClass == null ? (monitorServiceControlClass = classForName("com.cymelia.docushare.monitor.MonitorServiceControl")) : monitorServiceControlClass).getMethod("statusSystem", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_stopMonitor_20 = (monitorServiceControlClass == null ? (monitorServiceControlClass = classForName("com.cymelia.docushare.monitor.MonitorServiceControl")) : monitorServiceControlClass).getMethod("stopMonitor", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_stopService_21 = (dsServiceClass == null ? (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService")) : dsServiceClass).getMethod("stopService", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_stopService_22 = (monitorServiceControlClass == null ? (monitorServiceControlClass = classForName("com.cymelia.docushare.monitor.MonitorServiceControl")) : monitorServiceControlClass).getMethod("stopService", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
            $method_updateConfig_23 = (dsServiceClass == null ? (dsServiceClass = classForName("com.cymelia.docushare.monitor.DSService")) : dsServiceClass).getMethod("updateConfig", new Class<?>[] { (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (serviceStatusClass == null ? (serviceStatusClass = classForName("com.cymelia.docushare.monitor.ServiceStatus")) : serviceStatusClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) });
        } catch (NoSuchMethodException e) {
            // An Error thrown from a static initializer propagates as is, so the first use of the
            // class fails with this NoSuchMethodError and later attempts fail with
            // NoClassDefFoundError. No stub instance can exist with only some of its Methods
            // resolved.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    // constructors
    public MonitorServiceControlImpl_Stub(RemoteRef ref) {
        // The base class keeps this reference in its protected ref field, which every remote
        // method below passes its calls to.
        super(ref);
    }

    // methods from remote interfaces

    // implementation of canPause(String)
    public boolean canPause(String serviceName)
        throws DSException, MonitorException, RemoteException
    {
        // RuntimeException must be caught before the final catch of Exception. Otherwise an
        // unchecked failure, such as a ClassCastException on the result, would be wrapped instead
        // of propagating unchanged.
        try {
            // The method hash lets the server's skeleton-less dispatcher pick the target method;
            // it is computed from the signature as the server computes it.
            Object $result = ref.invoke(this, $method_canPause_0, new Object[] {serviceName}, methodHash($method_canPause_0));
            // The remote boolean comes back boxed as a Boolean, and booleanValue() gives the
            // primitive the interface promises.
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            // Unchecked exceptions, including those thrown by the remote method and rethrown by
            // ref.invoke, pass through with their original type.
            throw e;
        } catch (RemoteException e) {
            // RemoteException covers transport and marshalling failures and is already declared,
            // so it is rethrown unchanged.
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            // Any other checked exception does not fit the throws clause. UnexpectedException is
            // itself a RemoteException, so wrapping keeps the declared signature and preserves the
            // original as the cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of changeState(String, ServiceStatus)
    public boolean changeState(String serviceName, ServiceStatus state)
        throws DSException, MonitorException, RemoteException
    {
        try {
            // Selects the ServiceStatus overload. The other changeState takes SystemState, so the
            // two hashes come from different descriptors even though the names match.
            Object $result = ref.invoke(this, $method_changeState_1, new Object[] {serviceName, state}, methodHash($method_changeState_1));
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

    // implementation of changeState(String, SystemState)
    public boolean changeState(String serviceName, SystemState state)
        throws MonitorException, RemoteException
    {
        try {
            // This call goes to the SystemState overload resolved on MonitorServiceControl. It
            // declares no DSException, so its catch list has one clause fewer than the
            // ServiceStatus version.
            Object $result = ref.invoke(this, $method_changeState_2, new Object[] {serviceName, state}, methodHash($method_changeState_2));
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of checkPoint(String, String)
    public boolean checkPoint(String hostName, String serviceName)
        throws MonitorException, RemoteException
    {
        try {
            // The array order must follow the parameter order of the resolved Method, because
            // arguments are marshalled positionally against its parameter types. Both parameters
            // are Strings, so swapping hostName and serviceName would still compile.
            Object $result = ref.invoke(this, $method_checkPoint_3, new Object[] {hostName, serviceName}, methodHash($method_checkPoint_3));
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Helper for the first static initializer; being static, it can be called there even though it
     * is declared further down.
     */
    static Class classForName(String className) {
        try {
            // Class.forName with one argument uses the class loader that loaded this stub, so
            // every named class must be visible to that loader.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked, and the static initializer only catches
            // NoSuchMethodException, so it is turned into an Error that keeps the original
            // message. Class initialization then fails just as it does for a missing method.
            throw (NoClassDefFoundError) new NoClassDefFoundError(e.getMessage());
        }
    }

    // implementation of connectService(String, int)
    public Remote connectService(String serviceName, int endPointNum)
        throws MonitorException, RemoteException
    {
        try {
            // The int is boxed into an Integer to fit the Object array; the Method's int parameter
            // type makes the marshalling layer write it back out as a primitive.
            Object $result = ref.invoke(this, $method_connectService_4, new Object[] {serviceName, new Integer(endPointNum)}, methodHash($method_connectService_4));
            // The result is only cast to Remote. When the remote side returns an exported object,
            // what normally arrives here is its stub, and a null result passes the cast as null.
            return ((Remote) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of continueMonitor(String)
    public boolean continueMonitor(String hostName)
        throws MonitorException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_continueMonitor_5, new Object[] {hostName}, methodHash($method_continueMonitor_5));
            // For a boolean remote method the unmarshalled result is a Boolean built from the
            // primitive, so this unboxing does not meet null.
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of exportService(String, int, Remote)
    public boolean exportService(String serviceName, int endPointNum, Remote remoteService)
        throws MonitorException, RemoteException
    {
        try {
            // The endpoint number is boxed as in connectService. remoteService is marshalled with
            // the call, so an exported remote object is sent as its stub rather than by value.
            Object $result = ref.invoke(this, $method_exportService_6, new Object[] {serviceName, new Integer(endPointNum), remoteService}, methodHash($method_exportService_6));
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getCredential(String)
    public DSCredential getCredential(String serviceName)
        throws DSException, MonitorException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getCredential_7, new Object[] {serviceName}, methodHash($method_getCredential_7));
            // The result is cast to DSCredential; a null result passes the cast and reaches the
            // caller as null.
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

    // implementation of killMonitor(String)
    public void killMonitor(String hostName)
        throws MonitorException, RemoteException
    {
        try {
            // killMonitor returns void, so the object returned by ref.invoke is discarded and only
            // the exception handling decides what the caller sees.
            ref.invoke(this, $method_killMonitor_8, new Object[] {hostName}, methodHash($method_killMonitor_8));
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of killService(String)
    public void killService(String serviceName)
        throws DSException, MonitorException, RemoteException
    {
        try {
            ref.invoke(this, $method_killService_9, new Object[] {serviceName}, methodHash($method_killService_9));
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
    public boolean pauseService(String serviceName)
        throws DSException, MonitorException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_pauseService_10, new Object[] {serviceName}, methodHash($method_pauseService_10));
            // pauseService declares DSException as well as MonitorException, so both are rethrown
            // unchanged and only other checked exceptions get wrapped.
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

    // implementation of pingMonitor(String)
    public boolean pingMonitor(String hostName)
        throws MonitorException, RemoteException
    {
        try {
            // The answer comes back as the returned boolean. A host that cannot be reached shows
            // up instead as a RemoteException from ref.invoke, rethrown by the clause below.
            Object $result = ref.invoke(this, $method_pingMonitor_11, new Object[] {hostName}, methodHash($method_pingMonitor_11));
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of requestServiceTypeCount(String, String)
    public int requestServiceTypeCount(String hostName, String serviceName)
        throws DSException, MonitorException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_requestServiceTypeCount_12, new Object[] {hostName, serviceName}, methodHash($method_requestServiceTypeCount_12));
            // The remote int result arrives boxed as an Integer, and intValue() restores the
            // primitive count.
            return ((Integer) $result).intValue();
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

    // implementation of restartMonitor(String)
    public boolean restartMonitor(String hostName)
        throws MonitorException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_restartMonitor_13, new Object[] {hostName}, methodHash($method_restartMonitor_13));
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of serviceRestarted(String, String)
    public boolean serviceRestarted(String hostName, String serviceName)
        throws DSException, MonitorException, RemoteException
    {
        try {
            // serviceRestarted is resolved on DSService but takes a host name first; its arguments
            // go out as hostName and then serviceName.
            Object $result = ref.invoke(this, $method_serviceRestarted_14, new Object[] {hostName, serviceName}, methodHash($method_serviceRestarted_14));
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

    // implementation of startService(String, ServiceStatus)
    public boolean startService(String serviceName, ServiceStatus status)
        throws DSException, MonitorException, RemoteException
    {
        try {
            // Selects the two-argument DSService overload. The three-argument variant below adds a
            // credential and has its own hash.
            Object $result = ref.invoke(this, $method_startService_15, new Object[] {serviceName, status}, methodHash($method_startService_15));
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
    public boolean startService(String serviceName, ServiceStatus statusType, DSCredential credential)
        throws DSException, MonitorException, RemoteException
    {
        try {
            // The credential travels as the third argument, so this call's descriptor ends in
            // Lcom/cymelia/docushare/DSCredential;)Z. That ending is what separates it from the
            // two-argument overload.
            Object $result = ref.invoke(this, $method_startService_16, new Object[] {serviceName, statusType, credential}, methodHash($method_startService_16));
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

    // implementation of startService(String, String)
    public boolean startService(String hostName, String serviceName)
        throws MonitorException, RemoteException
    {
        try {
            // Here the first String is a host name, not a service name as in the DSService
            // overloads. The two-String descriptor routes this call to the MonitorServiceControl
            // operation.
            Object $result = ref.invoke(this, $method_startService_17, new Object[] {hostName, serviceName}, methodHash($method_startService_17));
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of statusService(String)
    public ServiceStatus statusService(String serviceName)
        throws DSException, MonitorException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_statusService_18, new Object[] {serviceName}, methodHash($method_statusService_18));
            // The result is cast to ServiceStatus. If an object of another class arrives, the
            // ClassCastException is rethrown by the RuntimeException clause.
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

    // implementation of statusSystem(String)
    public SystemState statusSystem(String hostName)
        throws MonitorException, RemoteException
    {
        try {
            // Calls the single-argument statusSystem. The overload taking an extra boolean,
            // further down, has a distinct descriptor and hash.
            Object $result = ref.invoke(this, $method_statusSystem_19, new Object[] {hostName}, methodHash($method_statusSystem_19));
            return ((SystemState) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of stopMonitor(String)
    public boolean stopMonitor(String hostName)
        throws MonitorException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_stopMonitor_20, new Object[] {hostName}, methodHash($method_stopMonitor_20));
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of stopService(String)
    public boolean stopService(String serviceName)
        throws DSException, MonitorException, RemoteException
    {
        try {
            // This stopService(String) is the DSService operation. The two-String overload below
            // belongs to MonitorServiceControl and takes a host name first.
            Object $result = ref.invoke(this, $method_stopService_21, new Object[] {serviceName}, methodHash($method_stopService_21));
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

    // implementation of stopService(String, String)
    public boolean stopService(String hostName, String serviceName)
        throws MonitorException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_stopService_22, new Object[] {hostName, serviceName}, methodHash($method_stopService_22));
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of updateConfig(String, ServiceStatus, String)
    public boolean updateConfig(String serviceName, ServiceStatus status, String config)
        throws DSException, MonitorException, RemoteException
    {
        try {
            // Sends serviceName, status and config in declared order, matching the descriptor
            // (Ljava/lang/String;Lcom/cymelia/docushare/monitor/ServiceStatus;Ljava/lang/String;)Z.
            Object $result = ref.invoke(this, $method_updateConfig_23, new Object[] {serviceName, status, config}, methodHash($method_updateConfig_23));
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

    // Methods of MonitorServiceControl added after the stub was generated; their hashes are computed
    // from the method the same way the exporting side computes them.
    private static Method $method_startServiceOnSecondary_x0;
    /**
     * Like the fields above, these are written only by the following static initializer and read
     * by the methods after it.
     */
    private static Method $method_stopServiceOnSecondary_x1;
    private static Method $method_restartService_x2;
    private static Method $method_statusSystem_x3;
    private static Method $method_removeServiceAddresses_x4;
    static {
        // Static initializers run in source order, so this block runs after the first one and
        // before any instance exists. It uses class literals directly and needs neither
        // classForName nor the Class caches, and a missing method fails initialization the same
        // way.
        try {
            $method_startServiceOnSecondary_x0 = MonitorServiceControl.class.getMethod("startServiceOnSecondary", new Class[] {String.class, String.class});
            $method_stopServiceOnSecondary_x1 = MonitorServiceControl.class.getMethod("stopServiceOnSecondary", new Class[] {String.class, String.class});
            $method_restartService_x2 = MonitorServiceControl.class.getMethod("restartService", new Class[] {String.class, String.class});
            // boolean.class matches a primitive boolean parameter and yields descriptor Z. The
            // signature therefore reads statusSystem(Ljava/lang/String;Z) followed by the
            // SystemState return descriptor, which keeps its hash apart from the one-argument
            // statusSystem.
            $method_statusSystem_x3 = MonitorServiceControl.class.getMethod("statusSystem", new Class[] {String.class, boolean.class});
            $method_removeServiceAddresses_x4 = MonitorServiceControl.class.getMethod("removeServiceAddresses", new Class[] {String.class, String.class});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    /**
     * These methods catch Exception and test for MonitorException inside it. MonitorException
     * cannot be a RemoteException subclass, since the earlier methods catch it after
     * RemoteException, so the effect matches a separate catch clause.
     */
    public boolean startServiceOnSecondary(String sHostName, String sServiceName) throws RemoteException, MonitorException {
        try {
            Object $result = ref.invoke(this, $method_startServiceOnSecondary_x0, new Object[] {sHostName, sServiceName}, methodHash($method_startServiceOnSecondary_x0));
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            // A MonitorException from the remote method is rethrown with its type intact; any
            // other checked exception falls through to the wrapper below.
            if (e instanceof MonitorException) {
                throw (MonitorException) e;
            }
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    public boolean stopServiceOnSecondary(String sHostName, String sServiceName) throws RemoteException, MonitorException {
        try {
            Object $result = ref.invoke(this, $method_stopServiceOnSecondary_x1, new Object[] {sHostName, sServiceName}, methodHash($method_stopServiceOnSecondary_x1));
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            if (e instanceof MonitorException) {
                throw (MonitorException) e;
            }
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    public boolean restartService(String sHostName, String sServiceName) throws RemoteException, MonitorException {
        try {
            Object $result = ref.invoke(this, $method_restartService_x2, new Object[] {sHostName, sServiceName}, methodHash($method_restartService_x2));
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            if (e instanceof MonitorException) {
                throw (MonitorException) e;
            }
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    public SystemState statusSystem(String sHostName, boolean bDetailed) throws RemoteException, MonitorException {
        try {
            // bDetailed is autoboxed to Boolean for the argument array, and the Method's boolean
            // parameter type makes it go out as a primitive.
            Object $result = ref.invoke(this, $method_statusSystem_x3, new Object[] {sHostName, bDetailed}, methodHash($method_statusSystem_x3));
            return ((SystemState) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            if (e instanceof MonitorException) {
                throw (MonitorException) e;
            }
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    public void removeServiceAddresses(String sServiceName, String sServiceType) throws RemoteException, MonitorException {
        try {
            // removeServiceAddresses is void, so the result of ref.invoke is ignored; only a
            // thrown exception tells the caller that the call failed.
            ref.invoke(this, $method_removeServiceAddresses_x4, new Object[] {sServiceName, sServiceType}, methodHash($method_removeServiceAddresses_x4));
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            if (e instanceof MonitorException) {
                throw (MonitorException) e;
            }
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * The operation hash that the exporting side computes for a remote method: the first eight bytes,
     * low byte first, of the SHA-1 digest of the method name and descriptor written as modified UTF-8.
     */
    private static long methodHash(Method m) {
        // Builds the signature text as the name, then the parameter descriptors in parentheses,
        // then the return descriptor. For canPause(String) returning boolean it is
        // canPause(Ljava/lang/String;)Z.
        StringBuffer sig = new StringBuffer(m.getName()).append('(');
        Class[] params = m.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            sig.append(descriptor(params[i]));
        }
        sig.append(')').append(descriptor(m.getReturnType()));
        // The digest is recomputed on every remote call. It depends only on m, so each call for
        // the same Method produces the same hash.
        try {
            // "SHA" is the standard algorithm name for SHA-1, so the digest is 20 bytes long and
            // the loop below reads only its first eight.
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA");
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            // writeUTF writes a two-byte length before the modified UTF-8 bytes, and that prefix
            // is digested too. A signature whose encoding exceeds 65535 bytes makes writeUTF throw
            // UTFDataFormatException, which surfaces below as InternalError.
            out.writeUTF(sig.toString());
            out.flush();
            byte[] digest = md.digest(bytes.toByteArray());
            long hash = 0;
            // Byte i lands in bits 8*i to 8*i+7, so bytes 0x12 and 0x34 at positions 0 and 1
            // contribute 0x3412. Masking with 0xFF stops a negative byte such as 0x80 from
            // sign-extending into higher bits, and because the byte ranges never overlap, the
            // additions never carry.
            for (int i = 0; i < Math.min(8, digest.length); i++) {
                hash += ((long) (digest[i] & 0xFF)) << (i * 8);
            }
            return hash;
        } catch (java.io.IOException e) {
            // Writing to an in-memory stream has no device that can fail, so apart from the length
            // limit above an IOException here counts as an internal fault.
            throw new InternalError(e.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            // If no SHA-1 provider is installed, every remote call fails here with an unchecked
            // SecurityException. Because methodHash runs inside each caller's try block, the
            // RuntimeException clause passes it through.
            throw new SecurityException(e.toString());
        }
    }

    /**
     * Produces the JVM type descriptor that methodHash places in the signature text.
     */
    private static String descriptor(Class c) {
        // For arrays, Class.getName already returns descriptor form with dots. So
        // [Ljava.lang.String; becomes [Ljava/lang/String;, and int[] stays [I.
        if (c.isArray()) {
            return c.getName().replace('.', '/');
        }
        // Each primitive and void has a one-letter code, with J for long and Z for boolean. A
        // method taking an int and returning void therefore yields (I)V.
        if (c == void.class) return "V";
        if (c == boolean.class) return "Z";
        if (c == byte.class) return "B";
        if (c == char.class) return "C";
        if (c == short.class) return "S";
        if (c == int.class) return "I";
        if (c == long.class) return "J";
        if (c == float.class) return "F";
        if (c == double.class) return "D";
        // Any other class or interface becomes L, its binary name with slashes, then a semicolon,
        // so java.rmi.Remote gives Ljava/rmi/Remote;. A nested class keeps the $ separator that
        // getName returns.
        return "L" + c.getName().replace('.', '/') + ";";
    }
}
