/*
 * Client-side proxy for a remote task object: each task operation is forwarded over Java RMI to a
 * server-side object through the RemoteRef held by the RemoteStub superclass, and nothing is
 * computed locally. A static initializer resolves one reflective Method per operation from
 * RemoteDSTask before any instance exists. Each remote method then passes ref.invoke four things:
 * its Method, its arguments packed into an Object array (or null when there are none), and a fixed
 * long hash. Returned values are cast back to the declared type, with primitives unboxed from
 * their wrapper classes. Every remote method applies the same exception rule: runtime exceptions,
 * RemoteException and DSException pass through unchanged, and any other checked exception is
 * wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.impl.RemoteDSAndTask;
import com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Instances add no fields of their own, so the only per-instance state is the inherited ref. The
 * static Method fields are shared by every instance and are filled once, when the class
 * initializes.
 */
public final class DralaAndTaskImpl_Stub extends RemoteStub implements RemoteDSAndTask, RemoteDSSynchronousTask, RemoteDSTask {
    /**
     * Fixes the serialized-form version of this class. A stub serialized in one JVM deserializes
     * in another only if that JVM's copy of the class declares the same value, so changing it
     * breaks exchange with peers still holding the old one.
     */
    private static final long serialVersionUID = 2L;
    
    /**
     * Each $method_ field holds the reflective Method for one remote operation. The numeric suffix
     * only keeps overloads distinct. The fields are written once by the static block and read on
     * every call; if any lookup fails, class initialization fails and no instance can use them.
     */
    private static java.lang.reflect.Method $method_abort_0;
    
    private static java.lang.reflect.Method $method_addPredecessor_1;
    
    private static java.lang.reflect.Method $method_forceDone_2;
    
    private static java.lang.reflect.Method $method_forceReady_3;
    
    private static java.lang.reflect.Method $method_getAttribute_4;
    
    private static java.lang.reflect.Method $method_getDSGroupRole_5;
    
    private static java.lang.reflect.Method $method_getDSTaskID_6;
    
    private static java.lang.reflect.Method $method_getDuration_7;
    
    private static java.lang.reflect.Method $method_getEarliestStartDate_8;
    
    private static java.lang.reflect.Method $method_getEndDate_9;
    
    private static java.lang.reflect.Method $method_getLocation_10;
    
    private static java.lang.reflect.Method $method_getName_11;
    
    private static java.lang.reflect.Method $method_getNotes_12;
    
    private static java.lang.reflect.Method $method_getParent_13;
    
    private static java.lang.reflect.Method $method_getPredecessors_14;
    
    private static java.lang.reflect.Method $method_getProgress_15;
    
    private static java.lang.reflect.Method $method_getResource_16;
    
    private static java.lang.reflect.Method $method_getScopedID_17;
    
    private static java.lang.reflect.Method $method_getStartDate_18;
    
    private static java.lang.reflect.Method $method_getState_19;
    
    private static java.lang.reflect.Method $method_getSuccessors_20;
    
    private static java.lang.reflect.Method $method_getTemplateId_21;
    
    private static java.lang.reflect.Method $method_getTemplateUID_22;
    
    private static java.lang.reflect.Method $method_getWorkflow_23;
    
    private static java.lang.reflect.Method $method_isRoot_24;
    
    private static java.lang.reflect.Method $method_removeAttribute_25;
    
    private static java.lang.reflect.Method $method_removePredecessor_26;
    
    private static java.lang.reflect.Method $method_setAttribute_27;
    
    /**
     * Second setAttribute overload. It and the field above differ only in the parameter list used
     * for the lookup, so swapping them would send each call under the other overload's Method.
     */
    private static java.lang.reflect.Method $method_setAttribute_28;
    
    private static java.lang.reflect.Method $method_setDSGroupRole_29;
    
    private static java.lang.reflect.Method $method_setDone_30;
    
    private static java.lang.reflect.Method $method_setDuration_31;
    
    private static java.lang.reflect.Method $method_setEarliestStartDate_32;
    
    private static java.lang.reflect.Method $method_setLocation_33;
    
    /**
     * Pairs with setLocation_33 in the same way: the (int, int) overload and the Point overload
     * each need their own Method.
     */
    private static java.lang.reflect.Method $method_setLocation_34;
    
    private static java.lang.reflect.Method $method_setName_35;
    
    private static java.lang.reflect.Method $method_setNotes_36;
    
    private static java.lang.reflect.Method $method_setProgress_37;
    
    private static java.lang.reflect.Method $method_setResource_38;
    
    private static java.lang.reflect.Method $method_setScopedID_39;
    
    static {
        // Every lookup goes through RemoteDSTask.class.getMethod, which matches public methods by
        // name and exact parameter types, including methods inherited from superinterfaces. A
        // rename or signature change on the interface must be mirrored here, or initialization
        // fails.
        try {
            // An empty Class array selects the no-argument overload. The matching call later
            // passes null rather than an empty argument array.
            $method_abort_0 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("abort", new Class[] {});
            // Lookup uses the declared parameter type, not a runtime type, so addPredecessor is
            // found by DSTask.class even when callers pass an implementing class.
            $method_addPredecessor_1 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("addPredecessor", new Class[] { com.cymelia.docushare.workflow.DSTask.class });
            $method_forceDone_2 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("forceDone", new Class[] {});
            $method_forceReady_3 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("forceReady", new Class[] {});
            $method_getAttribute_4 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getAttribute", new Class[] { java.lang.String.class });
            $method_getDSGroupRole_5 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getDSGroupRole", new Class[] {});
            $method_getDSTaskID_6 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getDSTaskID", new Class[] {});
            $method_getDuration_7 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getDuration", new Class[] {});
            $method_getEarliestStartDate_8 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getEarliestStartDate", new Class[] {});
            $method_getEndDate_9 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getEndDate", new Class[] {});
            $method_getLocation_10 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getLocation", new Class[] {});
            $method_getName_11 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getName", new Class[] {});
            $method_getNotes_12 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getNotes", new Class[] {});
            $method_getParent_13 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getParent", new Class[] {});
            $method_getPredecessors_14 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getPredecessors", new Class[] {});
            $method_getProgress_15 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getProgress", new Class[] {});
            $method_getResource_16 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getResource", new Class[] {});
            $method_getScopedID_17 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getScopedID", new Class[] {});
            $method_getStartDate_18 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getStartDate", new Class[] {});
            $method_getState_19 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getState", new Class[] {});
            $method_getSuccessors_20 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getSuccessors", new Class[] {});
            $method_getTemplateId_21 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getTemplateId", new Class[] {});
            $method_getTemplateUID_22 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getTemplateUID", new Class[] {});
            $method_getWorkflow_23 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("getWorkflow", new Class[] {});
            $method_isRoot_24 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("isRoot", new Class[] {});
            $method_removeAttribute_25 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("removeAttribute", new Class[] { java.lang.String.class });
            $method_removePredecessor_26 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("removePredecessor", new Class[] { com.cymelia.docushare.workflow.DSTask.class });
            // The two setAttribute lookups share a name and are told apart only by their parameter
            // arrays: (String, Serializable) here and (String, Serializable, Class) on the next
            // line.
            $method_setAttribute_27 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("setAttribute", new Class[] { java.lang.String.class, java.io.Serializable.class });
            $method_setAttribute_28 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("setAttribute", new Class[] { java.lang.String.class, java.io.Serializable.class, java.lang.Class.class });
            $method_setDSGroupRole_29 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod(
                    "setDSGroupRole", new Class[] { com.cymelia.docushare.DSHandle.class });
            $method_setDone_30 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("setDone", new Class[] {});
            // Long.TYPE is the Class for primitive long. Using Long.class instead would search for
            // setDuration(Long) and throw NoSuchMethodException against the setDuration(long)
            // signature this class implements.
            $method_setDuration_31 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("setDuration",
                    new Class[] { Long.TYPE });
            $method_setEarliestStartDate_32 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod(
                    "setEarliestStartDate", new Class[] { java.util.Date.class });
            // Two Integer.TYPE entries match setLocation(int, int). The Point overload in the next
            // lookup is a separate Method.
            $method_setLocation_33 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("setLocation",
                    new Class[] { Integer.TYPE, Integer.TYPE });
            $method_setLocation_34 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("setLocation",
                    new Class[] { java.awt.Point.class });
            $method_setName_35 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("setName",
                    new Class[] { java.lang.String.class });
            $method_setNotes_36 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("setNotes",
                    new Class[] { java.lang.String.class });
            // Float.TYPE matches the primitive float parameter of setProgress. The call side boxes
            // its value into a Float to fit the Object array.
            $method_setProgress_37 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("setProgress",
                    new Class[] { Float.TYPE });
            $method_setResource_38 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("setResource",
                    new Class[] { com.cymelia.docushare.DSHandle.class });
            // Integer.TYPE again, here for setScopedID(int), whose call boxes its argument into an
            // Integer.
            $method_setScopedID_39 = (com.cymelia.docushare.workflow.impl.RemoteDSTask.class).getMethod("setScopedID",
                    new Class[] { Integer.TYPE });
        } catch (NoSuchMethodException e) {
            // NoSuchMethodError is an Error, so the static initializer propagates it as is instead
            // of wrapping it in ExceptionInInitializerError. Any later attempt to use the class in
            // the same class loader then fails with NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    // constructors
    public DralaAndTaskImpl_Stub(RemoteRef ref) {
        // Stores the reference in the protected ref field that RemoteStub inherits from
        // RemoteObject. It is the only route to the server, and every method below calls
        // ref.invoke on it, so a stub built with a null ref throws NullPointerException on its
        // first call.
        super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of abort()
    public void abort() throws DSException, RemoteException {
        // ref.invoke sends the call and blocks until the server returns or throws. Because it
        // declares throws Exception, the catch chain below is needed to narrow that to this
        // method's throws clause.
        try {
            // Passes this stub, the Method resolved in the static block, null because abort takes
            // no arguments, and the long hash that RemoteRef.invoke uses to identify the
            // operation. That hash has to agree with what the server side expects for the same
            // method.
            ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
        } catch (RuntimeException e) {
            // Unchecked exceptions, including those raised on the server and rethrown by the RMI
            // runtime, pass through untouched. This clause must come before catch (Exception), or
            // they would be wrapped.
            throw e;
        } catch (RemoteException e) {
            // RemoteException covers transport and marshalling failures. It is already in the
            // declared throws clause, so it is rethrown rather than wrapped.
            throw e;
        } catch (DSException e) {
            // DSException is the application-level failure the interface declares, so it reaches
            // the caller with its original type.
            throw e;
        } catch (Exception e) {
            // Any other checked exception cannot leave through this signature. It is wrapped in
            // UnexpectedException, a RemoteException subclass, with the original as the cause, so
            // callers meet it through their RemoteException handling.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of addPredecessor(DSTask)
    public void addPredecessor(DSTask $param_DSTask_1) throws DSException, RemoteException {
        try {
            // The single argument goes into a one-element Object array, in the position that
            // DSTask.class holds in the lookup. The argument's own runtime type decides how the
            // RMI runtime marshals it.
            ref.invoke(this, $method_addPredecessor_1, new java.lang.Object[] { $param_DSTask_1 }, -4056868999967420665L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of forceDone()
    public void forceDone() throws DSException, RemoteException {
        try {
            // Same no-argument shape as abort: a null argument array and nothing returned. Any
            // state change happens only on the server, since the stub keeps none.
            ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of forceReady()
    public void forceReady() throws DSException, RemoteException {
        try {
            // Nothing is returned, so reading the resulting task state takes a separate getState
            // round trip.
            ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getAttribute(String)
    public java.lang.Object getAttribute(String $param_String_1) throws DSException, RemoteException {
        try {
            // The key travels as the sole argument. The value comes back as whatever object the
            // server returned; the cast to Object on the next line is a no-op, so null or any type
            // reaches the caller unchecked.
            Object $result = ref.invoke(this, $method_getAttribute_4, new java.lang.Object[] { $param_String_1 },
                    -7800346774713984066L);
            return ((java.lang.Object) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getDSGroupRole()
    public com.cymelia.docushare.DSHandle getDSGroupRole() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDSGroupRole_5, null, -7414439970292929908L);
            // The cast throws ClassCastException if the server returns another type. That
            // exception is a RuntimeException and leaves through the first catch unchanged. A null
            // result casts without error and is returned as null.
            return ((com.cymelia.docushare.DSHandle) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getDSTaskID()
    public DSTaskID getDSTaskID() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDSTaskID_6, null, -3389127895960926985L);
            // Same cast pattern as getDSGroupRole: a mismatched type raises ClassCastException,
            // and null is returned as null.
            return ((DSTaskID) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getDuration()
    public long getDuration() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDuration_7, null, -8674195604702705958L);
            // Primitive results arrive boxed: a server value of 5000 comes back as a Long, and
            // longValue() yields 5000. A null result makes the unboxing throw
            // NullPointerException, which the first catch rethrows as is.
            return ((Long) $result).longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getEarliestStartDate()
    public java.util.Date getEarliestStartDate() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getEarliestStartDate_8, null, 3459002881962925184L);
            // Returned as a Date with no local check, so a null result passes straight to the
            // caller.
            return ((java.util.Date) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getEndDate()
    public java.util.Date getEndDate() throws DSException, RemoteException {
        try {
            // Each getter is its own round trip, so reading the start date and the end date takes
            // two calls, and the server may change between them.
            Object $result = ref.invoke(this, $method_getEndDate_9, null, -4343768589053738267L);
            return ((java.util.Date) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getLocation()
    public java.awt.Point getLocation() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getLocation_10, null, -1822269378855733364L);
            // The result is cast to java.awt.Point, the same type that the second setLocation
            // overload accepts.
            return ((java.awt.Point) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getName()
    public java.lang.String getName() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getName_11, null, 6317137956467216454L);
            // A String result is returned after the cast; null passes through unchanged.
            return ((java.lang.String) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getNotes()
    public java.lang.String getNotes() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getNotes_12, null, 1439440066336720400L);
            return ((java.lang.String) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getParent()
    public com.cymelia.docushare.workflow.DSTask getParent() throws DSException, RemoteException {
        try {
            // Whether a parent exists is answered only by the server. isRoot is a separate remote
            // call and is not derived from this result.
            Object $result = ref.invoke(this, $method_getParent_13, null, -5576154698288760062L);
            return ((com.cymelia.docushare.workflow.DSTask) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getPredecessors()
    public java.util.ArrayList getPredecessors() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getPredecessors_14, null, -8892609140551249114L);
            // Cast to a raw ArrayList, so element types are not checked here. A wrong element type
            // surfaces only when the caller casts an element.
            return ((java.util.ArrayList) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getProgress()
    public float getProgress() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getProgress_15, null, 7760517389683041827L);
            // Unboxes a Float: for example, a server value of 0.5f returns 0.5. A null result
            // throws NullPointerException here.
            return ((Float) $result).floatValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getResource()
    public com.cymelia.docushare.DSHandle getResource() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getResource_16, null, 4882999769776515960L);
            return ((com.cymelia.docushare.DSHandle) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getScopedID()
    public int getScopedID() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getScopedID_17, null, 7965220928974192445L);
            // Integer unboxing, the reverse of setScopedID, which boxes its int before sending.
            return ((Integer) $result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getStartDate()
    public java.util.Date getStartDate() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getStartDate_18, null, -4207498389847345344L);
            return ((java.util.Date) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getState()
    public com.cymelia.docushare.workflow.DSTaskState getState() throws DSException, RemoteException {
        try {
            // Cast to DSTaskState. The stub caches nothing, so each call reports the server's
            // state at that moment.
            Object $result = ref.invoke(this, $method_getState_19, null, -7122574120112567347L);
            return ((com.cymelia.docushare.workflow.DSTaskState) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getSuccessors()
    public java.util.ArrayList getSuccessors() throws DSException, RemoteException {
        try {
            // Same raw-list handling as getPredecessors. The two lists come from separate calls,
            // so they need not reflect the same moment on the server.
            Object $result = ref.invoke(this, $method_getSuccessors_20, null, -6964904694839780212L);
            return ((java.util.ArrayList) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getTemplateId()
    public int getTemplateId() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getTemplateId_21, null, -5863628649201522130L);
            // Unboxes an Integer, while getTemplateUID below returns a String. The two are
            // separate remote calls.
            return ((Integer) $result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getTemplateUID()
    public java.lang.String getTemplateUID() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getTemplateUID_22, null, 3731141152128643650L);
            return ((java.lang.String) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getWorkflow()
    public com.cymelia.docushare.workflow.DSWorkflow getWorkflow() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getWorkflow_23, null, 5473626389812657762L);
            // Cast to DSWorkflow. A null or mismatched result is handled as in the other
            // object-returning getters.
            return ((com.cymelia.docushare.workflow.DSWorkflow) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of isRoot()
    public boolean isRoot() throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_isRoot_24, null, 7675313907183588990L);
            // Boolean unboxing: Boolean.TRUE gives true. A null result throws NullPointerException
            // before the caller sees a value.
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of removeAttribute(String)
    public void removeAttribute(String $param_String_1) throws DSException, RemoteException {
        try {
            // Sends only the key. Nothing comes back to say whether the key was present.
            ref.invoke(this, $method_removeAttribute_25, new java.lang.Object[] { $param_String_1 }, 6567373935094810102L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of removePredecessor(DSTask)
    public void removePredecessor(DSTask $param_DSTask_1) throws DSException, RemoteException {
        try {
            // Mirror of addPredecessor: one DSTask in a one-element array, matched to the
            // DSTask.class lookup.
            ref.invoke(this, $method_removePredecessor_26, new java.lang.Object[] { $param_DSTask_1 }, 7356585080390114740L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of setAttribute(String, Serializable)
    public void setAttribute(String $param_String_1, java.io.Serializable $param_Serializable_2) throws DSException,
            RemoteException {
        try {
            // Two-argument form. The signature requires the value to be Serializable so that it
            // can be marshalled with the call.
            ref.invoke(this, $method_setAttribute_27, new java.lang.Object[] { $param_String_1, $param_Serializable_2 },
                    -1868305656361294420L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of setAttribute(String, Serializable, Class)
    public void setAttribute(String $param_String_1, java.io.Serializable $param_Serializable_2,
            java.lang.Class $param_Class_3) throws DSException, RemoteException {
        try {
            // Three-argument form. It adds a Class, which is itself Serializable, and dispatches
            // through the Method resolved with three parameter types; the arguments stay in that
            // order.
            ref.invoke(this, $method_setAttribute_28, new java.lang.Object[] { $param_String_1, $param_Serializable_2,
                $param_Class_3 }, -1705197839865830924L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of setDSGroupRole(DSHandle)
    public void setDSGroupRole(com.cymelia.docushare.DSHandle $param_DSHandle_1) throws DSException, RemoteException {
        try {
            // Sends the DSHandle as the single argument. getDSGroupRole reads it back in a
            // separate call.
            ref.invoke(this, $method_setDSGroupRole_29, new java.lang.Object[] { $param_DSHandle_1 },
                    8455760448167682493L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of setDone()
    public void setDone() throws DSException, RemoteException {
        try {
            // Differs from forceDone only in the Method and hash sent, so any difference in effect
            // is decided on the server.
            ref.invoke(this, $method_setDone_30, null, 5780135415828257098L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of setDuration(long)
    public void setDuration(long $param_long_1) throws DSException, RemoteException {
        try {
            // The long is boxed because the argument array holds objects: setDuration(3600) sends
            // new Long(3600), and the server unboxes it for the long parameter named by Long.TYPE.
            ref.invoke(this, $method_setDuration_31, new java.lang.Object[] { new Long($param_long_1) },
                    -6704128985975431065L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of setEarliestStartDate(Date)
    public void setEarliestStartDate(java.util.Date $param_Date_1) throws DSException, RemoteException {
        try {
            // The Date goes as the only argument, and a null Date is placed in the array like any
            // other value.
            ref.invoke(this, $method_setEarliestStartDate_32, new java.lang.Object[] { $param_Date_1 },
                    6994499590828868465L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of setLocation(int, int)
    public void setLocation(int $param_int_1, int $param_int_2) throws DSException, RemoteException {
        try {
            // setLocation(3, 7) builds {Integer(3), Integer(7)}, in the same order as the two
            // Integer.TYPE entries, and dispatches with the (int, int) Method rather than the
            // Point one.
            ref.invoke(this, $method_setLocation_33, new java.lang.Object[] { new Integer($param_int_1),
                new Integer($param_int_2) }, 1584955867090452863L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of setLocation(Point)
    public void setLocation(java.awt.Point $param_Point_1) throws DSException, RemoteException {
        try {
            // Point overload: the whole Point goes as one argument, under its own Method and hash.
            ref.invoke(this, $method_setLocation_34, new java.lang.Object[] { $param_Point_1 }, -5298477244402239479L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of setName(String)
    public void setName(String $param_String_1) throws DSException, RemoteException {
        try {
            // The String is passed as is; null is placed in the array like any other value.
            ref.invoke(this, $method_setName_35, new java.lang.Object[] { $param_String_1 }, 1344297395548290975L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of setNotes(String)
    public void setNotes(String $param_String_1) throws DSException, RemoteException {
        try {
            // Same single-String shape as setName, but under the setNotes Method and hash.
            ref.invoke(this, $method_setNotes_36, new java.lang.Object[] { $param_String_1 }, 8571358273891748051L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of setProgress(float)
    public void setProgress(float $param_float_1) throws DSException, RemoteException {
        try {
            // Boxes the float: 0.75f becomes Float(0.75), matching the Float.TYPE entry used in
            // the lookup.
            ref.invoke(this, $method_setProgress_37, new java.lang.Object[] { new Float($param_float_1) },
                    -7148391885744113496L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of setResource(DSHandle)
    public void setResource(com.cymelia.docushare.DSHandle $param_DSHandle_1) throws DSException, RemoteException {
        try {
            // Pairs with getResource. The handle is the single argument, and nothing is returned.
            ref.invoke(this, $method_setResource_38, new java.lang.Object[] { $param_DSHandle_1 }, 1458478240053798885L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of setScopedID(int)
    public void setScopedID(int $param_int_1) throws DSException, RemoteException {
        try {
            // Boxes the int: setScopedID(12) sends Integer(12), which the server unboxes for the
            // int parameter named by Integer.TYPE.
            ref.invoke(this, $method_setScopedID_39, new java.lang.Object[] { new Integer($param_int_1) },
                    -9199472327722417171L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
