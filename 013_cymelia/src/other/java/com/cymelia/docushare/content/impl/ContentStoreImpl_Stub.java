/*
 * Acts as the client-side proxy for a remote content store service. Each service or configuration
 * call becomes one call on the RemoteRef passed to the constructor, carrying this proxy, a
 * reflective Method resolved once in the static initializer, the arguments boxed into an Object
 * array, and a fixed long operation number. The Class objects needed to resolve those Methods are
 * looked up by name through the $class$ helper and cached in static fields. Results come back as
 * Object and are cast or unboxed to the declared return type. The DSService methods let runtime,
 * RemoteException, DSException and MonitorException failures through unchanged and wrap any other
 * checked exception in UnexpectedException, while getConfig and setConfig let every exception
 * through.
 */
package com.cymelia.docushare.content.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.Remote;
import java.rmi.server.RemoteStub;

/**
 * Because it is a RemoteStub and also implements IConfigurable and DSService, callers holding
 * either interface type can use it without knowing that each call goes to another process. Its
 * only per-instance state is the inherited ref; the Method handles and Class caches are static and
 * shared by all instances.
 */
public final class ContentStoreImpl_Stub
extends RemoteStub
implements IConfigurable, DSService, Remote
{
    /**
     * RemoteStub instances are serializable, so this fixed version id must be the same on the
     * writing and reading side for a serialized proxy to be read back.
     */
    private static final long serialVersionUID = 2L;
    
    /**
     * Set once in the static initializer and passed to every invoke made by canPause; the other
     * $method_ fields follow the same rule for their own methods.
     */
    private static java.lang.reflect.Method $method_canPause_0;
    
    private static java.lang.reflect.Method $method_changeState_1;
    
    /**
     * Resolved on IConfigurable rather than DSService, as is $method_setConfig_7.
     */
    private static java.lang.reflect.Method $method_getConfig_2;
    
    private static java.lang.reflect.Method $method_getCredential_3;
    
    private static java.lang.reflect.Method $method_killService_4;
    
    private static java.lang.reflect.Method $method_pauseService_5;
    
    private static java.lang.reflect.Method $method_serviceRestarted_6;
    
    private static java.lang.reflect.Method $method_setConfig_7;
    
    /**
     * Handle for the two-argument startService overload (String, ServiceStatus).
     */
    private static java.lang.reflect.Method $method_startService_8;
    
    /**
     * Handle for the three-argument startService overload, which adds a DSCredential; the two
     * startService fields differ only in parameter list.
     */
    private static java.lang.reflect.Method $method_startService_9;
    
    private static java.lang.reflect.Method $method_statusService_10;
    
    private static java.lang.reflect.Method $method_stopService_11;
    
    // class references, looked up lazily by name
    static java.lang.Class $class$com$xerox$docushare$monitor$DSService;
    
    /**
     * String is a parameter type of every DSService method resolved here, so this cache is read by
     * most lookups and filled by whichever runs first.
     */
    static java.lang.Class $class$java$lang$String;
    
    static java.lang.Class $class$com$xerox$docushare$monitor$ServiceStatus;
    
    static java.lang.Class $class$com$xerox$docushare$config$IConfigurable;
    
    /**
     * Object is the parameter type of both config methods; setConfig reads this cache twice for
     * its two parameters.
     */
    static java.lang.Class $class$java$lang$Object;
    
    static java.lang.Class $class$com$xerox$docushare$DSHandle;
    
    static java.lang.Class $class$com$xerox$docushare$DSCredential;
    
    static {
        // getMethod needs the exact name and parameter types in declared order. If any interface
        // lacks such a method, NoSuchMethodException ends the whole block, so these signatures
        // must stay the same as the interfaces.
        try {
            // Each ternary reads the cached Class field first and calls $class$ only while it is
            // still null, assigning the result. Later lookups in this block therefore reuse the
            // Class instead of resolving the name again.
            $method_canPause_0 =
              (($class$com$xerox$docushare$monitor$DSService == null) ?
                 ($class$com$xerox$docushare$monitor$DSService =
                    $class$("com.cymelia.docushare.monitor.DSService")) :
                 $class$com$xerox$docushare$monitor$DSService).
              getMethod
              ("canPause",
               new java.lang.Class[] {
                   (($class$java$lang$String == null) ?
                      ($class$java$lang$String =
                         $class$("java.lang.String")) :
                      $class$java$lang$String) });
            // The parameter array order, String then ServiceStatus, must match the declaration
            // order of changeState, or getMethod finds no match.
            $method_changeState_1 =
              (($class$com$xerox$docushare$monitor$DSService == null) ?
                 ($class$com$xerox$docushare$monitor$DSService =
                    $class$("com.cymelia.docushare.monitor.DSService")) :
                 $class$com$xerox$docushare$monitor$DSService).
              getMethod
              ("changeState",
               new java.lang.Class[] {
                   (($class$java$lang$String == null) ?
                      ($class$java$lang$String =
                         $class$("java.lang.String")) :
                      $class$java$lang$String),
                   (($class$com$xerox$docushare$monitor$ServiceStatus == null) ?
                      ($class$com$xerox$docushare$monitor$ServiceStatus =
                         $class$("com.cymelia.docushare.monitor.ServiceStatus")) :
                      $class$com$xerox$docushare$monitor$ServiceStatus) });
            // A single Object parameter; the config methods use Object types rather than
            // service-specific ones.
            $method_getConfig_2 =
              (($class$com$xerox$docushare$config$IConfigurable == null) ?
                 ($class$com$xerox$docushare$config$IConfigurable =
                    $class$(
                      "com.cymelia.docushare.config.IConfigurable")) :
                 $class$com$xerox$docushare$config$IConfigurable).getMethod(
                                                                    "getConfig",
                                                                    new java.lang.Class[] {
                                                                        ($class$java$lang$Object ==
                                                                           null
                                                                           ? $class$java$lang$Object =
                                                                           $class$(
                                                                             "java.lang.Object")
                                                                           : $class$java$lang$Object) });
            // Parameter order is String then DSHandle; the returned Method is what getCredential
            // later passes to invoke.
            $method_getCredential_3 =
              (($class$com$xerox$docushare$monitor$DSService == null) ?
                 ($class$com$xerox$docushare$monitor$DSService =
                    $class$("com.cymelia.docushare.monitor.DSService")) :
                 $class$com$xerox$docushare$monitor$DSService).
              getMethod
              ("getCredential",
               new java.lang.Class[] {
                   (($class$java$lang$String == null) ?
                      ($class$java$lang$String =
                         $class$("java.lang.String")) :
                      $class$java$lang$String),
                   (($class$com$xerox$docushare$DSHandle == null) ?
                      ($class$com$xerox$docushare$DSHandle =
                         $class$(
                           "com.cymelia.docushare.DSHandle")) :
                      $class$com$xerox$docushare$DSHandle) });
            $method_killService_4 =
              (($class$com$xerox$docushare$monitor$DSService == null) ?
                 ($class$com$xerox$docushare$monitor$DSService =
                    $class$("com.cymelia.docushare.monitor.DSService")) :
                 $class$com$xerox$docushare$monitor$DSService).
              getMethod
              ("killService",
               new java.lang.Class[] {
                   (($class$java$lang$String == null) ?
                      ($class$java$lang$String =
                         $class$("java.lang.String")) :
                      $class$java$lang$String) });
            $method_pauseService_5 =
              (($class$com$xerox$docushare$monitor$DSService == null) ?
                 ($class$com$xerox$docushare$monitor$DSService =
                    $class$("com.cymelia.docushare.monitor.DSService")) :
                 $class$com$xerox$docushare$monitor$DSService).
              getMethod
              ("pauseService",
               new java.lang.Class[] {
                   (($class$java$lang$String == null) ?
                      ($class$java$lang$String =
                         $class$("java.lang.String")) :
                      $class$java$lang$String) });
            // Both parameters are String, so the same cache field fills both array slots.
            $method_serviceRestarted_6 =
              (($class$com$xerox$docushare$monitor$DSService == null) ?
                 ($class$com$xerox$docushare$monitor$DSService =
                    $class$("com.cymelia.docushare.monitor.DSService")) :
                 $class$com$xerox$docushare$monitor$DSService).
              getMethod
              ("serviceRestarted",
               new java.lang.Class[] {
                   (($class$java$lang$String == null) ?
                      ($class$java$lang$String =
                         $class$("java.lang.String")) :
                      $class$java$lang$String),
                   (($class$java$lang$String == null) ?
                      ($class$java$lang$String =
                         $class$("java.lang.String")) :
                      $class$java$lang$String) });
            // Two Object parameters; the first ternary fills the cache if needed and the second
            // just reads it.
            $method_setConfig_7 =
              (($class$com$xerox$docushare$config$IConfigurable == null) ?
                 ($class$com$xerox$docushare$config$IConfigurable =
                    $class$(
                      "com.cymelia.docushare.config.IConfigurable")) :
                 $class$com$xerox$docushare$config$IConfigurable).getMethod(
                                                                    "setConfig",
                                                                    new java.lang.Class[] {
                                                                        ($class$java$lang$Object ==
                                                                           null
                                                                           ? $class$java$lang$Object =
                                                                           $class$(
                                                                             "java.lang.Object")
                                                                           : $class$java$lang$Object),
                                                                        ($class$java$lang$Object ==
                                                                           null
                                                                           ? $class$java$lang$Object =
                                                                           $class$(
                                                                             "java.lang.Object")
                                                                           : $class$java$lang$Object) });
            // Two-parameter overload of startService. getMethod picks the overload by the
            // parameter array alone, so this array and the one below must stay different.
            $method_startService_8 =
              (($class$com$xerox$docushare$monitor$DSService == null) ?
                 ($class$com$xerox$docushare$monitor$DSService =
                    $class$("com.cymelia.docushare.monitor.DSService")) :
                 $class$com$xerox$docushare$monitor$DSService).
              getMethod
              ("startService",
               new java.lang.Class[] {
                   (($class$java$lang$String == null) ?
                      ($class$java$lang$String =
                         $class$("java.lang.String")) :
                      $class$java$lang$String),
                   (($class$com$xerox$docushare$monitor$ServiceStatus == null) ?
                      ($class$com$xerox$docushare$monitor$ServiceStatus =
                         $class$("com.cymelia.docushare.monitor.ServiceStatus")) :
                      $class$com$xerox$docushare$monitor$ServiceStatus) });
            // Three-parameter overload of startService. It is the only lookup that loads
            // DSCredential, so that cache is filled here.
            $method_startService_9 =
              (($class$com$xerox$docushare$monitor$DSService == null) ?
                 ($class$com$xerox$docushare$monitor$DSService =
                    $class$("com.cymelia.docushare.monitor.DSService")) :
                 $class$com$xerox$docushare$monitor$DSService).
              getMethod
              ("startService",
               new java.lang.Class[] {
                   (($class$java$lang$String == null) ?
                      ($class$java$lang$String =
                         $class$("java.lang.String")) :
                      $class$java$lang$String),
                   (($class$com$xerox$docushare$monitor$ServiceStatus == null) ?
                      ($class$com$xerox$docushare$monitor$ServiceStatus =
                         $class$("com.cymelia.docushare.monitor.ServiceStatus")) :
                      $class$com$xerox$docushare$monitor$ServiceStatus),
                   (($class$com$xerox$docushare$DSCredential == null) ?
                      ($class$com$xerox$docushare$DSCredential =
                         $class$(
                           "com.cymelia.docushare.DSCredential")) :
                      $class$com$xerox$docushare$DSCredential) });
            $method_statusService_10 =
              (($class$com$xerox$docushare$monitor$DSService == null) ?
                 ($class$com$xerox$docushare$monitor$DSService =
                    $class$("com.cymelia.docushare.monitor.DSService")) :
                 $class$com$xerox$docushare$monitor$DSService).
              getMethod
              ("statusService",
               new java.lang.Class[] {
                   (($class$java$lang$String == null) ?
                      ($class$java$lang$String =
                         $class$("java.lang.String")) :
                      $class$java$lang$String) });
            $method_stopService_11 =
              (($class$com$xerox$docushare$monitor$DSService == null) ?
                 ($class$com$xerox$docushare$monitor$DSService =
                    $class$("com.cymelia.docushare.monitor.DSService")) :
                 $class$com$xerox$docushare$monitor$DSService).
              getMethod
              ("stopService",
               new java.lang.Class[] {
                   (($class$java$lang$String == null) ?
                      ($class$java$lang$String =
                         $class$("java.lang.String")) :
                      $class$java$lang$String) });
        }
        catch (java.lang.NoSuchMethodException e) {
            // A static initializer cannot throw a checked exception, so the failure is turned into
            // an Error and class initialization fails. Per the language rules, later attempts to
            // use this class then fail with NoClassDefFoundError. The original exception is not
            // attached.
            throw new java.lang.NoSuchMethodError(
                                   "stub class initialization failed");
        }
    }
    
    //constructors
    public ContentStoreImpl_Stub(java.rmi.server.RemoteRef ref) {
        // Stores ref in the inherited field. Every method invokes through it, so a proxy always
        // talks to the remote object that this ref denotes.
        super(ref);
    }
    
    //methods
    public boolean canPause(java.lang.String arg1)
        throws DSException, MonitorException, java.rmi.RemoteException {
        // Every DSService method here uses this same try and catch shape, differing only in Method
        // field, argument array, operation number and result conversion.
        try {
            // The long literal is the operation number parameter of RemoteRef.invoke for this
            // method. It is paired with $method_canPause_0, so each method keeps its own value.
            Object obj =
              ref.invoke(this, $method_canPause_0, new java.lang.Object[] { arg1 },
                3118211230852169439L);
            // The remote result arrives boxed as a Boolean. A null or non-Boolean result throws
            // NullPointerException or ClassCastException inside the try, and the RuntimeException
            // clause rethrows it unchanged.
            return ((java.lang.Boolean) obj).booleanValue();
        }
        catch (RuntimeException e) {
            // RuntimeException is caught first so unchecked failures are not wrapped by the final
            // catch of Exception.
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            // RemoteException, DSException and MonitorException are the declared checked types, so
            // they are rethrown as they are.
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (MonitorException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            // invoke is declared to throw Exception, but this method may only throw its declared
            // types. Any other checked exception is wrapped with the original as cause; for
            // example, a plain IOException that is not a RemoteException reaches the caller as an
            // UnexpectedException.
            throw new java.rmi.UnexpectedException(
                                   "undeclared checked exception", e);
        }
    }
    
    /**
     * The argument array holds arg1 then arg2, the same order as the parameter types used to
     * resolve $method_changeState_1.
     */
    public boolean changeState(java.lang.String arg1, ServiceStatus arg2)
        throws DSException, MonitorException, java.rmi.RemoteException {
        try {
            Object obj =
              ref.invoke(this, $method_changeState_1,
                new java.lang.Object[] { arg1, arg2 }, 4705396285186975718L);
            // Same Boolean unboxing as canPause; a null result surfaces as a NullPointerException.
            return ((java.lang.Boolean) obj).booleanValue();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (MonitorException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                                   "undeclared checked exception", e);
        }
    }
    
    /**
     * Resolves a class name for the static initializer's lazy caches. Each name is resolved here
     * at most once while its cache field is still null.
     */
    static java.lang.Class $class$(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e) {
            // A ClassNotFoundException is turned into an Error so it can escape the static
            // initializer, which only catches NoSuchMethodException. Only the message is carried
            // over, not the cause.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Without a try block, any exception from invoke, checked or not, reaches the caller
     * unchanged, because the method is declared to throw Exception.
     */
    public java.lang.Object getConfig(java.lang.Object arg1)
        throws java.lang.Exception {
        java.lang.Object obj =
          ref.invoke(this, $method_getConfig_2, new java.lang.Object[] { arg1 },
            -3805450283607135643L);
        // The remote result is returned as is, with no cast, since the declared return type is
        // Object.
        return obj;
    }
    
    /**
     * Sends the String and DSHandle in declared order and returns whatever DSCredential the remote
     * side produced.
     */
    public DSCredential getCredential(java.lang.String arg1, DSHandle arg2)
        throws DSException, MonitorException, java.rmi.RemoteException {
        try {
            Object obj =
              ref.invoke(this, $method_getCredential_3,
                new java.lang.Object[] { arg1, arg2 }, 2210568374330547711L);
            // A null result passes through the cast as null. A result of another type raises
            // ClassCastException, which the RuntimeException clause rethrows.
            return (DSCredential) obj;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (MonitorException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                                   "undeclared checked exception", e);
        }
    }
    
    public void killService(java.lang.String arg1)
        throws DSException, MonitorException, java.rmi.RemoteException {
        try {
            // The value returned by invoke is ignored because killService is void; only a thrown
            // exception tells the caller that it failed.
            ref.invoke(this, $method_killService_4, new java.lang.Object[] { arg1 },
                2916343979435398314L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (MonitorException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                                   "undeclared checked exception", e);
        }
    }
    
    /**
     * Follows the canPause pattern with its own Method field and operation number, returning the
     * unboxed Boolean from the remote side.
     */
    public boolean pauseService(java.lang.String arg1)
        throws DSException, MonitorException, java.rmi.RemoteException {
        try {
            Object obj =
              ref.invoke(this, $method_pauseService_5, new java.lang.Object[] { arg1 },
                6894792003207173659L);
            return ((java.lang.Boolean) obj).booleanValue();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (MonitorException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                                   "undeclared checked exception", e);
        }
    }
    
    /**
     * Both String arguments go in the order given, and the array slots map to the two String
     * parameter types resolved in the static initializer.
     */
    public boolean serviceRestarted(java.lang.String arg1, java.lang.String arg2)
        throws DSException, MonitorException, java.rmi.RemoteException {
        try {
            Object obj =
              ref.invoke(this, $method_serviceRestarted_6,
                new java.lang.Object[] { arg1, arg2 }, 3562836077617272943L);
            return ((java.lang.Boolean) obj).booleanValue();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (MonitorException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                                   "undeclared checked exception", e);
        }
    }
    
    /**
     * Like getConfig, it has no try block, so every exception from invoke propagates unchanged to
     * the caller.
     */
    public void setConfig(java.lang.Object arg1, java.lang.Object arg2)
        throws java.lang.Exception {
        // Any value invoke returns is discarded because setConfig is void.
        ref.invoke(this, $method_setConfig_7,
            new java.lang.Object[] { arg1, arg2 }, 66399624971867953L);
    }
    
    /**
     * Must pass $method_startService_8, the two-parameter handle. Passing the three-parameter
     * handle with a two-element array would mismatch the Method and its arguments.
     */
    public boolean startService(java.lang.String arg1, ServiceStatus arg2)
        throws DSException, MonitorException, java.rmi.RemoteException {
        try {
            Object obj =
              ref.invoke(this, $method_startService_8,
                new java.lang.Object[] { arg1, arg2 }, -1636498724858325287L);
            return ((java.lang.Boolean) obj).booleanValue();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (MonitorException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                                   "undeclared checked exception", e);
        }
    }
    
    /**
     * The credential-bearing overload sends three arguments, and its Method handle and operation
     * number differ from the two-argument startService.
     */
    public boolean startService(java.lang.String arg1, ServiceStatus arg2,
                                DSCredential arg3)
        throws DSException, MonitorException, java.rmi.RemoteException {
        try {
            // The array has three elements matching the parameter types String, ServiceStatus and
            // DSCredential resolved for $method_startService_9.
            Object obj =
              ref.invoke(this, $method_startService_9,
                new java.lang.Object[] { arg1, arg2, arg3 }, -3213117047106643894L);
            return ((java.lang.Boolean) obj).booleanValue();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (MonitorException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                                   "undeclared checked exception", e);
        }
    }
    
    /**
     * Returns the remote side's ServiceStatus for the named service rather than a boolean.
     */
    public ServiceStatus statusService(java.lang.String arg1)
        throws DSException, MonitorException, java.rmi.RemoteException {
        try {
            Object obj =
              ref.invoke(this, $method_statusService_10,
                new java.lang.Object[] { arg1 }, 1056663391644090633L);
            // As with getCredential, a null result passes through as null, while a result of the
            // wrong type raises ClassCastException, which is rethrown unchanged.
            return (ServiceStatus) obj;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (MonitorException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                                   "undeclared checked exception", e);
        }
    }
    
    /**
     * Last of the DSService methods. It uses the same exception mapping as the others, so callers
     * see only runtime exceptions, its declared exceptions, or UnexpectedException.
     */
    public boolean stopService(java.lang.String arg1)
        throws DSException, MonitorException, java.rmi.RemoteException {
        try {
            Object obj =
              ref.invoke(this, $method_stopService_11, new java.lang.Object[] { arg1 },
                -5451351843098041142L);
            // Unboxes the remote Boolean; a null result raises NullPointerException inside the
            // try.
            return ((java.lang.Boolean) obj).booleanValue();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (MonitorException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                                   "undeclared checked exception", e);
        }
    }
    
}
