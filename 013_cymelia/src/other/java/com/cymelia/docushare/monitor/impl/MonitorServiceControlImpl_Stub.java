/*
 * Client-side RMI proxy that forwards calls on the MonitorServiceControl and DSService interfaces
 * to a remote object through the RemoteRef given to its constructor. A static initializer runs
 * once at class load and resolves 29 java.lang.reflect.Method objects, one per remote signature.
 * It looks each one up on the interface that declares it and caches the interface and parameter
 * Class objects in package-level static fields as it goes. Each public method boxes its primitive
 * arguments into an Object array and calls ref.invoke with the matching Method and a fixed long
 * operation hash. It then casts or unboxes the reply and sorts any thrown exception into those its
 * signature declares, wrapping the rest in UnexpectedException. There is no instance state beyond
 * the inherited ref, so calls share only the static reflection tables filled at initialization.
 */
package com.cymelia.docushare.monitor.impl;

import java.rmi.server.RemoteStub;

/**
 * Final, with no state of its own apart from the ref held by RemoteStub. It implements both
 * interfaces, so one proxy object can serve callers of either. Every result depends entirely on
 * the remote side.
 */
public final class MonitorServiceControlImpl_Stub extends RemoteStub implements com.cymelia.docushare.monitor.MonitorServiceControl, com.cymelia.docushare.monitor.DSService {

    /**
     * Fixes the serialized form of the stub, which is Serializable through RemoteStub; a JVM
     * holding this class with a different value would reject a serialized stub with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2;

    /**
     * Reflection handles from here down are written once by the static initializer and only read
     * afterwards by the matching proxy method. The numeric suffix keeps overloads apart, as with
     * changeState_1 and changeState_2, which take a ServiceStatus and a SystemState respectively.
     */
    private static java.lang.reflect.Method $method_canPause_0;

    private static java.lang.reflect.Method $method_changeState_1;

    private static java.lang.reflect.Method $method_changeState_2;

    private static java.lang.reflect.Method $method_checkPoint_3;

    private static java.lang.reflect.Method $method_connectService_4;

    private static java.lang.reflect.Method $method_continueMonitor_5;

    private static java.lang.reflect.Method $method_exportService_6;

    private static java.lang.reflect.Method $method_getCredential_7;

    private static java.lang.reflect.Method $method_killMonitor_8;

    private static java.lang.reflect.Method $method_killService_9;

    private static java.lang.reflect.Method $method_pauseService_10;

    private static java.lang.reflect.Method $method_pingMonitor_11;

    private static java.lang.reflect.Method $method_removeServiceAddresses_12;

    private static java.lang.reflect.Method $method_requestServiceTypeCount_13;

    private static java.lang.reflect.Method $method_restartMonitor_14;

    private static java.lang.reflect.Method $method_restartService_15;

    private static java.lang.reflect.Method $method_serviceRestarted_16;

    private static java.lang.reflect.Method $method_startService_17;

    private static java.lang.reflect.Method $method_startService_18;

    private static java.lang.reflect.Method $method_startService_19;

    private static java.lang.reflect.Method $method_startServiceOnSecondary_20;

    private static java.lang.reflect.Method $method_statusService_21;

    private static java.lang.reflect.Method $method_statusSystem_22;

    private static java.lang.reflect.Method $method_statusSystem_23;

    private static java.lang.reflect.Method $method_stopMonitor_24;

    private static java.lang.reflect.Method $method_stopService_25;

    private static java.lang.reflect.Method $method_stopService_26;

    private static java.lang.reflect.Method $method_stopServiceOnSecondary_27;

    private static java.lang.reflect.Method $method_updateConfig_28;

    /**
     * Class caches: each starts null and is filled on first use by the ternary pattern in the
     * static initializer, so a given class name goes through Class.forName at most once during
     * initialization.
     */
    static java.lang.Class dsServiceClass;

    /**
     * The most reused cache entry, because the first parameter of every one of the 29 lookups is a
     * String.
     */
    static java.lang.Class stringClass;

    /**
     * Needed only by the four DSService lookups that take a ServiceStatus: changeState_1,
     * startService_17, startService_18 and updateConfig_28.
     */
    static java.lang.Class serviceStatusClass;

    static java.lang.Class monitorServiceControlClass;

    /**
     * Used only to tell the SystemState overload of changeState apart from the ServiceStatus one.
     */
    static java.lang.Class systemStateClass;

    /**
     * Used only for the third parameter of exportService.
     */
    static java.lang.Class remoteClass;

    /**
     * Loaded from the com.cymelia.docushare package rather than the monitor package, and used only
     * by the three-argument startService overload.
     */
    static java.lang.Class dsCredentialClass;

    static {
        // Runs once when the class is initialized, before any constructor or proxy method can be
        // used. If an interface lacks one of the listed signatures, the whole stub class fails to
        // initialize instead of failing later on a single call.
        try {
            // Each lookup names the declaring interface, the method name and its exact parameter
            // types. For example, canPause is resolved on DSService with a single String
            // parameter, and getMethod throws NoSuchMethodException if that interface exposes no
            // such public method.
            $method_canPause_0 = ((dsServiceClass != null) ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("canPause", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_changeState_1 = ((dsServiceClass != null) ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("changeState", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (serviceStatusClass != null) ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus"))});
            // Overloads differ only in their parameter arrays. This changeState comes from
            // MonitorServiceControl with a SystemState, while the one above comes from DSService
            // with a ServiceStatus, so each gets its own Method and its own hash.
            $method_changeState_2 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("changeState", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (systemStateClass != null) ? systemStateClass : (systemStateClass = loadClass("com.cymelia.docushare.monitor.SystemState"))});
            $method_checkPoint_3 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("checkPoint", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            // Primitive parameters are given as Integer.TYPE, the class for int, rather than
            // Integer.class, because getMethod matches declared types exactly. connectService and
            // exportService both take an int as their second argument.
            $method_connectService_4 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("connectService", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), Integer.TYPE});
            $method_continueMonitor_5 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("continueMonitor", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_exportService_6 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("exportService", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), Integer.TYPE, (remoteClass != null) ? remoteClass : (remoteClass = loadClass("java.rmi.Remote"))});
            $method_getCredential_7 = ((dsServiceClass != null) ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("getCredential", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_killMonitor_8 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("killMonitor", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_killService_9 = ((dsServiceClass != null) ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("killService", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_pauseService_10 = ((dsServiceClass != null) ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("pauseService", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_pingMonitor_11 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("pingMonitor", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_removeServiceAddresses_12 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("removeServiceAddresses", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_requestServiceTypeCount_13 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("requestServiceTypeCount", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_restartMonitor_14 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("restartMonitor", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_restartService_15 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("restartService", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_serviceRestarted_16 = ((dsServiceClass != null) ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("serviceRestarted", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_startService_17 = ((dsServiceClass != null) ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (serviceStatusClass != null) ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus"))});
            // startService has three overloads. Two are on DSService, taking a String and a
            // ServiceStatus with an optional DSCredential, and one is on MonitorServiceControl,
            // taking two Strings.
            $method_startService_18 = ((dsServiceClass != null) ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (serviceStatusClass != null) ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus")), (dsCredentialClass != null) ? dsCredentialClass : (dsCredentialClass = loadClass("com.cymelia.docushare.DSCredential"))});
            $method_startService_19 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("startService", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_startServiceOnSecondary_20 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("startServiceOnSecondary", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_statusService_21 = ((dsServiceClass != null) ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("statusService", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_statusSystem_22 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("statusSystem", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            // Boolean.TYPE matches the primitive boolean of the two-argument statusSystem
            // overload; Boolean.class would not match and would abort initialization.
            $method_statusSystem_23 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("statusSystem", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), Boolean.TYPE});
            $method_stopMonitor_24 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("stopMonitor", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_stopService_25 = ((dsServiceClass != null) ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("stopService", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_stopService_26 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("stopService", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_stopServiceOnSecondary_27 = ((monitorServiceControlClass != null) ? monitorServiceControlClass : (monitorServiceControlClass = loadClass("com.cymelia.docushare.monitor.MonitorServiceControl"))).getMethod("stopServiceOnSecondary", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
            $method_updateConfig_28 = ((dsServiceClass != null) ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("updateConfig", new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (serviceStatusClass != null) ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
        } catch (java.lang.NoSuchMethodException e) {
            // NoSuchMethodError is an Error, so the JVM propagates it out of the initializer
            // unwrapped, and any later attempt to use the class fails with NoClassDefFoundError.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }

    // constructors
    public MonitorServiceControlImpl_Stub(java.rmi.server.RemoteRef ref) {
        // RemoteStub stores the reference in the inherited ref field, which every proxy method
        // calls. The ref decides the endpoint and transport, and this class never replaces it.
        super(ref);
    }

    // methods from remote interfaces
    // implementation of canPause(String)
    public boolean canPause(String s) throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // ref.invoke sends the argument array together with the Method and the long operation
            // hash that identifies this signature. The reply arrives as an Object, here cast to
            // Boolean and unboxed, so a null or non-Boolean reply raises NullPointerException or
            // ClassCastException inside the try.
            return ((Boolean) ref.invoke(this, $method_canPause_0, new java.lang.Object[]{s}, 3118211230852169439L)).booleanValue();
        } catch (java.lang.RuntimeException e) {
            // RuntimeException is caught ahead of the broad Exception branch, so unchecked
            // failures reach the caller as themselves rather than wrapped, whether they come from
            // the server or from the cast above.
            throw e;
        } catch (java.rmi.RemoteException e) {
            // RemoteException covers transport and server-side RMI failures. Every proxy method
            // declares it, so it is rethrown directly.
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            // DSException and MonitorException are declared by this method, so the caller receives
            // them as the same checked exceptions.
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Any other checked exception is not declared by canPause, so it is wrapped in
            // UnexpectedException. That type is itself a RemoteException, so callers' existing
            // catch clauses still apply. Java requires this broad branch to come after the more
            // specific ones.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of changeState(String, ServiceStatus)
    public boolean changeState(String s, com.cymelia.docushare.monitor.ServiceStatus serviceStatus) throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Both arguments go into the array in declaration order. The operation hash, not the
            // method name, is what separates this overload on the wire from changeState(String,
            // SystemState).
            return ((Boolean) ref.invoke(this, $method_changeState_1, new java.lang.Object[]{s, serviceStatus}, 4705396285186975718L)).booleanValue();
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

    // implementation of changeState(String, SystemState)
    public boolean changeState(String s, com.cymelia.docushare.monitor.SystemState systemState) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Unlike the ServiceStatus overload, this one has no DSException branch. Any checked
            // exception outside MonitorException and RemoteException and their subtypes therefore
            // ends up wrapped in UnexpectedException.
            return ((Boolean) ref.invoke(this, $method_changeState_2, new java.lang.Object[]{s, systemState}, -3892809201875027846L)).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of checkPoint(String, String)
    public boolean checkPoint(String s, String s1) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Both Strings travel in the order s, s1. The stub places them in the array without
            // checking, so a null argument is sent as null and its meaning is left to the remote
            // implementation.
            return ((Boolean) ref.invoke(this, $method_checkPoint_3, new java.lang.Object[]{s, s1}, 8846509704725593446L)).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Called only from the static initializer to fill the Class caches. Class.forName(String)
     * resolves through the defining class loader of this stub class.
     */
    static java.lang.Class loadClass(String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            // The initializer catches only NoSuchMethodException, so this error propagates and
            // class initialization fails. It keeps the ClassNotFoundException message but not the
            // exception itself.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    // implementation of connectService(String, int)
    public java.rmi.Remote connectService(String s, int i) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // The int is boxed into an Integer because invoke takes Objects. The reply is only
            // cast to Remote, so a null reply is returned as null and a non-Remote reply throws
            // ClassCastException through the first catch.
            return (java.rmi.Remote) ref.invoke(this, $method_connectService_4, new java.lang.Object[]{s, new java.lang.Integer(i)}, 7973005885238658520L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of continueMonitor(String)
    public boolean continueMonitor(String s) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // A synchronous call: the method returns only after ref.invoke returns a result or
            // throws.
            return ((Boolean) ref.invoke(this, $method_continueMonitor_5, new java.lang.Object[]{s}, -7838879732795008106L)).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of exportService(String, int, Remote)
    public boolean exportService(String s, int i, java.rmi.Remote remote) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Three arguments are sent: the String, the boxed int and a Remote. How the Remote
            // argument is marshalled is left entirely to ref; this class does not inspect it.
            return ((Boolean) ref.invoke(this, $method_exportService_6, new java.lang.Object[]{s, new java.lang.Integer(i), remote}, -5848969066123815104L)).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getCredential(String)
    public com.cymelia.docushare.DSCredential getCredential(String s) throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // The only check on the reply is the cast, so a reply of another type throws
            // ClassCastException, which the RuntimeException branch rethrows. A null reply is
            // returned as null.
            return (com.cymelia.docushare.DSCredential) ref.invoke(this, $method_getCredential_7, new java.lang.Object[]{s}, -4511738979943047053L);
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

    // implementation of killMonitor(String)
    public void killMonitor(String s) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // A void operation: the Object returned by invoke is discarded, and success is
            // signalled only by the absence of an exception.
            ref.invoke(this, $method_killMonitor_8, new java.lang.Object[]{s}, -1324196314882079343L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of killService(String)
    public void killService(String s) throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Same void pattern as killMonitor, but this DSService operation also passes
            // DSException through to the caller.
            ref.invoke(this, $method_killService_9, new java.lang.Object[]{s}, 2916343979435398314L);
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

    // implementation of pauseService(String)
    public boolean pauseService(String s) throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // A separate remote call from canPause. Nothing in the stub links the two, so any
            // required order between them is up to the caller or the server.
            return ((Boolean) ref.invoke(this, $method_pauseService_10, new java.lang.Object[]{s}, 6894792003207173659L)).booleanValue();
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

    // implementation of pingMonitor(String)
    public boolean pingMonitor(String s) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Each call is a full round trip through ref. The stub caches no result, so every
            // repeated call reaches the server.
            return ((Boolean) ref.invoke(this, $method_pingMonitor_11, new java.lang.Object[]{s}, -6789929465067603195L)).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of removeServiceAddresses(String, String)
    public void removeServiceAddresses(String s, String s1) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Void operation with two String arguments; the discarded reply means a normal return
            // carries no information beyond success.
            ref.invoke(this, $method_removeServiceAddresses_12, new java.lang.Object[]{s, s1}, 5805601251926551620L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of requestServiceTypeCount(String, String)
    public int requestServiceTypeCount(String s, String s1) throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // The reply is expected as an Integer and unboxed with intValue. For example, a reply
            // of Integer 3 returns 3, while a null reply throws NullPointerException, which the
            // RuntimeException branch passes through.
            return ((Integer) ref.invoke(this, $method_requestServiceTypeCount_13, new java.lang.Object[]{s, s1}, 7599005430205893591L)).intValue();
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

    // implementation of restartMonitor(String)
    public boolean restartMonitor(String s) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Single-String MonitorServiceControl operation. Only MonitorException and
            // RemoteException are declared, so other checked exceptions are wrapped below.
            return ((Boolean) ref.invoke(this, $method_restartMonitor_14, new java.lang.Object[]{s}, -3220801764408873844L)).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of restartService(String, String)
    public boolean restartService(String s, String s1) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Declared on MonitorServiceControl, so there is no DSException branch here, unlike
            // the DSService operation serviceRestarted below.
            return ((Boolean) ref.invoke(this, $method_restartService_15, new java.lang.Object[]{s, s1}, -5416643609282320891L)).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of serviceRestarted(String, String)
    public boolean serviceRestarted(String s, String s1) throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Declared on DSService, so DSException passes through to the caller. The argument
            // shape matches restartService, but the two use different Methods and hashes.
            return ((Boolean) ref.invoke(this, $method_serviceRestarted_16, new java.lang.Object[]{s, s1}, 3562836077617272943L)).booleanValue();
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

    // implementation of startService(String, ServiceStatus)
    public boolean startService(String s, com.cymelia.docushare.monitor.ServiceStatus serviceStatus) throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // The ServiceStatus is placed in the array as is and marshalled by ref; the stub does
            // not inspect it.
            return ((Boolean) ref.invoke(this, $method_startService_17, new java.lang.Object[]{s, serviceStatus}, -1636498724858325287L)).booleanValue();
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

    // implementation of startService(String, ServiceStatus, DSCredential)
    public boolean startService(String s, com.cymelia.docushare.monitor.ServiceStatus serviceStatus, com.cymelia.docushare.DSCredential dSCredential) throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // The DSCredential travels like any other argument, marshalled by ref without
            // inspection by this class. This is the only operation whose lookup needed
            // dsCredentialClass.
            return ((Boolean) ref.invoke(this, $method_startService_18, new java.lang.Object[]{s, serviceStatus, dSCredential}, -3213117047106643894L)).booleanValue();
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

    // implementation of startService(String, String)
    public boolean startService(String s, String s1) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Java picks among the startService overloads at compile time from the static argument
            // types. A call such as startService(s, null) is therefore ambiguous between this one
            // and the ServiceStatus overload and will not compile without a cast.
            return ((Boolean) ref.invoke(this, $method_startService_19, new java.lang.Object[]{s, s1}, 6177044986046608138L)).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of startServiceOnSecondary(String, String)
    public boolean startServiceOnSecondary(String s, String s1) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Two-String MonitorServiceControl operation with the standard boolean unboxing and
            // exception sorting.
            return ((Boolean) ref.invoke(this, $method_startServiceOnSecondary_20, new java.lang.Object[]{s, s1}, 5671655643276638349L)).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of statusService(String)
    public com.cymelia.docushare.monitor.ServiceStatus statusService(String s) throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Returns whatever ServiceStatus the reply holds after the cast. A null reply is
            // returned as null, and a wrongly typed reply throws ClassCastException.
            return (com.cymelia.docushare.monitor.ServiceStatus) ref.invoke(this, $method_statusService_21, new java.lang.Object[]{s}, 1056663391644090633L);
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

    // implementation of statusSystem(String)
    public com.cymelia.docushare.monitor.SystemState statusSystem(String s) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // One-argument statusSystem, which uses its own Method and hash, distinct from the
            // overload that takes a boolean.
            return (com.cymelia.docushare.monitor.SystemState) ref.invoke(this, $method_statusSystem_22, new java.lang.Object[]{s}, -5483670586993594702L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of statusSystem(String, boolean)
    public com.cymelia.docushare.monitor.SystemState statusSystem(String s, boolean b) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // The boolean is mapped to the shared Boolean.TRUE or Boolean.FALSE constant because
            // invoke needs an Object. For example, b = false sends Boolean.FALSE.
            return (com.cymelia.docushare.monitor.SystemState) ref.invoke(this, $method_statusSystem_23, new java.lang.Object[]{s, b ? Boolean.TRUE : Boolean.FALSE}, -4196624376122423604L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of stopMonitor(String)
    public boolean stopMonitor(String s) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Single-String MonitorServiceControl operation with the same boolean unboxing as the
            // others.
            return ((Boolean) ref.invoke(this, $method_stopMonitor_24, new java.lang.Object[]{s}, -3934535847323163879L)).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of stopService(String)
    public boolean stopService(String s) throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // One-argument stopService comes from DSService and therefore also lets DSException
            // through.
            return ((Boolean) ref.invoke(this, $method_stopService_25, new java.lang.Object[]{s}, -5451351843098041142L)).booleanValue();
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

    // implementation of stopService(String, String)
    public boolean stopService(String s, String s1) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // The two-String stopService comes from MonitorServiceControl and has no DSException
            // branch. It is the only two-argument stopService, so stopService(s, null) is not
            // ambiguous.
            return ((Boolean) ref.invoke(this, $method_stopService_26, new java.lang.Object[]{s, s1}, -669008222930301751L)).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of stopServiceOnSecondary(String, String)
    public boolean stopServiceOnSecondary(String s, String s1) throws com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Two-String MonitorServiceControl operation, paired in shape with
            // startServiceOnSecondary.
            return ((Boolean) ref.invoke(this, $method_stopServiceOnSecondary_27, new java.lang.Object[]{s, s1}, 5324366784552498380L)).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of updateConfig(String, ServiceStatus, String)
    public boolean updateConfig(String s, com.cymelia.docushare.monitor.ServiceStatus serviceStatus, String s1) throws com.cymelia.docushare.DSException, com.cymelia.docushare.monitor.MonitorException, java.rmi.RemoteException {
        try {
            // Three arguments go in declaration order: String, ServiceStatus, String. invoke
            // accepts any Objects, so a reordered array would still compile and would hand the
            // wrong values to the server.
            return ((Boolean) ref.invoke(this, $method_updateConfig_28, new java.lang.Object[]{s, serviceStatus, s1}, -259495405950348628L)).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (com.cymelia.docushare.monitor.MonitorException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Last catch in the file. As in every proxy method, it turns any undeclared checked
            // exception into an UnexpectedException carrying the original as its cause.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
