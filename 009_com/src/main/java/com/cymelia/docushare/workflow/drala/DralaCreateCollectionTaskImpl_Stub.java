/*
 * Client-side proxy for a remote create-collection task: every public method forwards its call
 * through the RemoteRef given to the constructor, passing a java.lang.reflect.Method resolved once
 * in the static initializer plus a fixed long hash that identifies that method to the server. The
 * static block resolves those Method objects from RemoteDSTask or RemoteDSCreateCollectionTask,
 * loading the Class objects it needs through loadClass and caching them in static fields.
 * Primitive arguments are boxed into the Object[] argument list, and primitive results are unboxed
 * from the Object that invoke returns. Every method rethrows runtime, remote and DSException
 * failures unchanged and wraps any other checked exception in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.workflow.impl.RemoteDSCreateCollectionTask;
import com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;

import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class DralaCreateCollectionTaskImpl_Stub
    extends RemoteStub
    implements RemoteDSCreateCollectionTask, RemoteDSSynchronousTask, RemoteDSTask
{
    /**
     * Fixed serialization id. The stub is itself serialized whenever a reference to the remote
     * task is passed or returned, so changing this value stops stubs serialized under the old
     * value from deserializing into this class.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Reflective handles for the remote methods, filled once by the static block and read by the
     * matching forwarding method. The numeric suffix keeps overloads apart: _28 and _29 are two
     * different setAttribute signatures, and _35 and _36 are two setLocation signatures, so each
     * must stay paired with the lookup that uses the matching parameter types.
     */
    private static java.lang.reflect.Method $method_abort_0;
    private static java.lang.reflect.Method $method_addPredecessor_1;
    private static java.lang.reflect.Method $method_forceDone_2;
    private static java.lang.reflect.Method $method_forceReady_3;
    private static java.lang.reflect.Method $method_getAttribute_4;
    /**
     * This handle is looked up on RemoteDSCreateCollectionTask rather than RemoteDSTask, as are
     * setCollectionTitle_30, setParentCollectionHandle_39 and setProperty_41. Moving one of these
     * methods to another interface means changing the Class that its lookup uses.
     */
    private static java.lang.reflect.Method $method_getCreatedCollectionHandle_5;
    private static java.lang.reflect.Method $method_getDSGroupRole_6;
    private static java.lang.reflect.Method $method_getDSTaskID_7;
    private static java.lang.reflect.Method $method_getDuration_8;
    private static java.lang.reflect.Method $method_getEarliestStartDate_9;
    private static java.lang.reflect.Method $method_getEndDate_10;
    private static java.lang.reflect.Method $method_getLocation_11;
    private static java.lang.reflect.Method $method_getName_12;
    private static java.lang.reflect.Method $method_getNotes_13;
    private static java.lang.reflect.Method $method_getParent_14;
    private static java.lang.reflect.Method $method_getPredecessors_15;
    private static java.lang.reflect.Method $method_getProgress_16;
    private static java.lang.reflect.Method $method_getResource_17;
    private static java.lang.reflect.Method $method_getScopedID_18;
    private static java.lang.reflect.Method $method_getStartDate_19;
    private static java.lang.reflect.Method $method_getState_20;
    private static java.lang.reflect.Method $method_getSuccessors_21;
    private static java.lang.reflect.Method $method_getTemplateId_22;
    private static java.lang.reflect.Method $method_getTemplateUID_23;
    private static java.lang.reflect.Method $method_getWorkflow_24;
    private static java.lang.reflect.Method $method_isRoot_25;
    private static java.lang.reflect.Method $method_removeAttribute_26;
    private static java.lang.reflect.Method $method_removePredecessor_27;
    private static java.lang.reflect.Method $method_setAttribute_28;
    private static java.lang.reflect.Method $method_setAttribute_29;
    private static java.lang.reflect.Method $method_setCollectionTitle_30;
    private static java.lang.reflect.Method $method_setDSGroupRole_31;
    private static java.lang.reflect.Method $method_setDone_32;
    private static java.lang.reflect.Method $method_setDuration_33;
    private static java.lang.reflect.Method $method_setEarliestStartDate_34;
    private static java.lang.reflect.Method $method_setLocation_35;
    private static java.lang.reflect.Method $method_setLocation_36;
    private static java.lang.reflect.Method $method_setName_37;
    private static java.lang.reflect.Method $method_setNotes_38;
    private static java.lang.reflect.Method $method_setParentCollectionHandle_39;
    private static java.lang.reflect.Method $method_setProgress_40;
    private static java.lang.reflect.Method $method_setProperty_41;
    private static java.lang.reflect.Method $method_setResource_42;
    private static java.lang.reflect.Method $method_setScopedID_43;

    /**
     * Class cache shared by the lookups in the static block. Each field is null until the first
     * lookup that needs it, which loads the class and stores it; later lookups reuse the stored
     * value, so each name is resolved by loadClass at most once during initialization.
     */
    static java.lang.Class remoteDSTaskClass;
    static java.lang.Class dsTaskClass;
    static java.lang.Class stringClass;
    static java.lang.Class remoteDSCreateCollectionTaskClass;
    static java.lang.Class serializableClass;
    static java.lang.Class classClass;
    static java.lang.Class dsHandleClass;
    static java.lang.Class dateClass;
    static java.lang.Class pointClass;

    static {
        // Runs once, when the stub class initializes. If any named method is missing from its
        // interface, the NoSuchMethodException becomes a NoSuchMethodError. Because that is an
        // Error, it escapes class initialization as it is, and the class cannot then be used to
        // build stubs.
        try {
            // The same three steps repeat on every line below: test the cached Class, load it by
            // name on first use, then call getMethod with the exact method name and parameter
            // types. An empty Class array selects the overload that takes no arguments.
            $method_abort_0 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new java.lang.Class[] {});
            // The parameter type is the workflow DSTask interface, not RemoteDSTask, so the lookup
            // loads and caches a second class here; removePredecessor_27 reuses that cached value.
            $method_addPredecessor_1 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new java.lang.Class[] {(dsTaskClass != null ? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask")))});
            $method_forceDone_2 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new java.lang.Class[] {});
            $method_forceReady_3 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new java.lang.Class[] {});
            $method_getAttribute_4 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
            // The first lookup on RemoteDSCreateCollectionTask loads and caches that interface in
            // its own field, separate from remoteDSTaskClass.
            $method_getCreatedCollectionHandle_5 = (remoteDSCreateCollectionTaskClass != null ? remoteDSCreateCollectionTaskClass : (remoteDSCreateCollectionTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSCreateCollectionTask"))).getMethod("getCreatedCollectionHandle", new java.lang.Class[] {});
            $method_getDSGroupRole_6 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new java.lang.Class[] {});
            $method_getDSTaskID_7 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new java.lang.Class[] {});
            $method_getDuration_8 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new java.lang.Class[] {});
            $method_getEarliestStartDate_9 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new java.lang.Class[] {});
            $method_getEndDate_10 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new java.lang.Class[] {});
            $method_getLocation_11 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new java.lang.Class[] {});
            $method_getName_12 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new java.lang.Class[] {});
            $method_getNotes_13 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new java.lang.Class[] {});
            $method_getParent_14 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new java.lang.Class[] {});
            $method_getPredecessors_15 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new java.lang.Class[] {});
            $method_getProgress_16 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new java.lang.Class[] {});
            $method_getResource_17 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new java.lang.Class[] {});
            $method_getScopedID_18 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new java.lang.Class[] {});
            $method_getStartDate_19 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new java.lang.Class[] {});
            $method_getState_20 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new java.lang.Class[] {});
            $method_getSuccessors_21 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new java.lang.Class[] {});
            $method_getTemplateId_22 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new java.lang.Class[] {});
            $method_getTemplateUID_23 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new java.lang.Class[] {});
            $method_getWorkflow_24 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new java.lang.Class[] {});
            $method_isRoot_25 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new java.lang.Class[] {});
            $method_removeAttribute_26 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
            $method_removePredecessor_27 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new java.lang.Class[] {(dsTaskClass != null ? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask")))});
            // Two-argument setAttribute (String, Serializable). It shares its name with the next
            // lookup, which adds a Class parameter; getMethod tells them apart only by the
            // parameter array.
            $method_setAttribute_28 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (serializableClass != null ? serializableClass : (serializableClass = loadClass("java.io.Serializable")))});
            // Three-argument overload, with java.lang.Class as the last parameter type. classClass
            // is loaded through loadClass like the other reference types rather than written as a
            // literal.
            $method_setAttribute_29 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (serializableClass != null ? serializableClass : (serializableClass = loadClass("java.io.Serializable"))), (classClass != null ? classClass : (classClass = loadClass("java.lang.Class")))});
            $method_setCollectionTitle_30 = (remoteDSCreateCollectionTaskClass != null ? remoteDSCreateCollectionTaskClass : (remoteDSCreateCollectionTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSCreateCollectionTask"))).getMethod("setCollectionTitle", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
            $method_setDSGroupRole_31 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new java.lang.Class[] {(dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")))});
            $method_setDone_32 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new java.lang.Class[] {});
            // Primitive parameters are given as Long.TYPE, Integer.TYPE or Float.TYPE rather than
            // loaded by name, because getMethod matches primitive parameters only against the
            // primitive Class; with the wrapper Long class instead, setDuration(long) would not be
            // found and initialization would fail.
            $method_setDuration_33 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new java.lang.Class[] {Long.TYPE});
            $method_setEarliestStartDate_34 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new java.lang.Class[] {(dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date")))});
            // The (int, int) overload of setLocation, matched with Integer.TYPE twice; the next
            // lookup selects the overload that takes a java.awt.Point.
            $method_setLocation_35 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new java.lang.Class[] {Integer.TYPE, Integer.TYPE});
            $method_setLocation_36 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new java.lang.Class[] {(pointClass != null ? pointClass : (pointClass = loadClass("java.awt.Point")))});
            $method_setName_37 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
            $method_setNotes_38 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
            // The parameter of setParentCollectionHandle is a String, not a DSHandle, so a handle
            // is passed here in string form.
            $method_setParentCollectionHandle_39 = (remoteDSCreateCollectionTaskClass != null ? remoteDSCreateCollectionTaskClass : (remoteDSCreateCollectionTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSCreateCollectionTask"))).getMethod("setParentCollectionHandle", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
            $method_setProgress_40 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new java.lang.Class[] {Float.TYPE});
            // setProperty has the same (String, Serializable) parameter types as setAttribute_28
            // but is looked up on RemoteDSCreateCollectionTask, so it is a separate remote method
            // with its own handle and hash.
            $method_setProperty_41 = (remoteDSCreateCollectionTaskClass != null ? remoteDSCreateCollectionTaskClass : (remoteDSCreateCollectionTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSCreateCollectionTask"))).getMethod("setProperty", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (serializableClass != null ? serializableClass : (serializableClass = loadClass("java.io.Serializable")))});
            $method_setResource_42 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new java.lang.Class[] {(dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")))});
            $method_setScopedID_43 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new java.lang.Class[] {Integer.TYPE});
        } catch (java.lang.NoSuchMethodException e) {
            // Reports only a fixed message; the name of the missing method does not survive into
            // the error.
            throw new java.lang.NoSuchMethodError(
                "stub class initialization failed");
        }
    }
    
    // constructors
    public DralaCreateCollectionTaskImpl_Stub(RemoteRef ref) {
	// Stores the reference in the inherited ref field, which every forwarding method dereferences.
	// If a null reference were passed here, the failure would appear only on the first call, as a
	// NullPointerException.
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of abort() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void abort()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	// Forwarding pattern shared by every method below: invoke on ref, then sort any failure by
	// type in the catch clauses.
	try {
	    // A call with no arguments passes null rather than an empty array. The long argument is
	    // the hash through which RemoteRef.invoke identifies abort() to the server, so it must
	    // stay in step with that method's signature.
	    ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of addPredecessor(DSTask) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void addPredecessor(com.cymelia.docushare.workflow.DSTask $param_DSTask_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The single argument goes in a one-element Object array, and RMI marshals the DSTask by
	    // its normal rules before the server receives it.
	    ref.invoke(this, $method_addPredecessor_1, new java.lang.Object[] {$param_DSTask_1}, -4056868999967420665L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of forceDone() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void forceDone()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // For void methods the value that invoke returns is ignored; a normal return means the
	    // remote call finished without throwing.
	    ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of forceReady() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void forceReady()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Same shape as forceDone, but a separate Method handle and hash, so the server treats the
	    // two as distinct operations.
	    ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getAttribute(String) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public java.lang.Object getAttribute(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // For a method with an Object return type, invoke's result is handed back as it arrives,
	    // so it may be null or any deserialized type.
	    Object $result = ref.invoke(this, $method_getAttribute_4, new java.lang.Object[] {$param_String_1}, -7800346774713984066L);
	    // The cast to Object cannot fail; callers must check the actual type themselves.
	    return ((java.lang.Object) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getCreatedCollectionHandle() from com.cymelia.docushare.workflow.impl.RemoteDSCreateCollectionTask
    public java.lang.String getCreatedCollectionHandle()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The hash here belongs to the RemoteDSCreateCollectionTask method, paired with the handle
	    // looked up on that interface.
	    Object $result = ref.invoke(this, $method_getCreatedCollectionHandle_5, null, 59360107954914213L);
	    // If the server returned something other than a String, the ClassCastException thrown here
	    // is a RuntimeException and passes through the first catch unchanged; a null result is
	    // returned as null.
	    return ((java.lang.String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getDSGroupRole() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public com.cymelia.docushare.DSHandle getDSGroupRole()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The result is cast to DSHandle; a null result returns null, and a wrong type gives an
	    // unwrapped ClassCastException.
	    Object $result = ref.invoke(this, $method_getDSGroupRole_6, null, -7414439970292929908L);
	    return ((com.cymelia.docushare.DSHandle) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getDSTaskID() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public com.cymelia.docushare.workflow.DSTaskID getDSTaskID()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The result is cast to DSTaskID, with the same cast behaviour as the other getters.
	    Object $result = ref.invoke(this, $method_getDSTaskID_7, null, -3389127895960926985L);
	    return ((com.cymelia.docushare.workflow.DSTaskID) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getDuration() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public long getDuration()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // A long result arrives boxed as a Long inside the Object that invoke returns.
	    Object $result = ref.invoke(this, $method_getDuration_8, null, -8674195604702705958L);
	    // Unboxing step. For example, a server value of 3600000 comes back as Long 3600000 and
	    // longValue() yields 3600000L. A null result would throw NullPointerException here, which
	    // the RuntimeException catch passes on unwrapped.
	    return ((Long) $result).longValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getEarliestStartDate() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public java.util.Date getEarliestStartDate()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // A Date result is passed back through a plain cast, so a null result stays null.
	    Object $result = ref.invoke(this, $method_getEarliestStartDate_9, null, 3459002881962925184L);
	    return ((java.util.Date) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getEndDate() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public java.util.Date getEndDate()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Separate remote call from getStartDate and getEarliestStartDate, each with its own
	    // handle and hash.
	    Object $result = ref.invoke(this, $method_getEndDate_10, null, -4343768589053738267L);
	    return ((java.util.Date) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getLocation() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public java.awt.Point getLocation()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // A Point result is cast back after the call; no defaults are filled in here if it is
	    // null.
	    Object $result = ref.invoke(this, $method_getLocation_11, null, -1822269378855733364L);
	    return ((java.awt.Point) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getName() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public java.lang.String getName()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // String result passed back through a cast; null stays null.
	    Object $result = ref.invoke(this, $method_getName_12, null, 6317137956467216454L);
	    return ((java.lang.String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getNotes() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public java.lang.String getNotes()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Same String-returning shape as getName, with its own handle and hash.
	    Object $result = ref.invoke(this, $method_getNotes_13, null, 1439440066336720400L);
	    return ((java.lang.String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getParent() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public com.cymelia.docushare.workflow.DSTask getParent()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The parent comes back as a DSTask reference, cast from the Object that invoke returns.
	    Object $result = ref.invoke(this, $method_getParent_14, null, -5576154698288760062L);
	    return ((com.cymelia.docushare.workflow.DSTask) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getPredecessors() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public java.util.ArrayList getPredecessors()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The cast is to a raw ArrayList, so the element types are not checked at this point; a
	    // wrong element type shows up only when the caller casts an element.
	    Object $result = ref.invoke(this, $method_getPredecessors_15, null, -8892609140551249114L);
	    return ((java.util.ArrayList) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getProgress() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public float getProgress()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // A float result arrives boxed as a Float.
	    Object $result = ref.invoke(this, $method_getProgress_16, null, 7760517389683041827L);
	    // For example, Float 0.75 unboxes to 0.75f. A null result would throw NullPointerException
	    // here, unwrapped.
	    return ((Float) $result).floatValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResource() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public com.cymelia.docushare.DSHandle getResource()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Same DSHandle cast as getDSGroupRole, through a different handle and hash.
	    Object $result = ref.invoke(this, $method_getResource_17, null, 4882999769776515960L);
	    return ((com.cymelia.docushare.DSHandle) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getScopedID() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public int getScopedID()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // An int result arrives boxed as an Integer.
	    Object $result = ref.invoke(this, $method_getScopedID_18, null, 7965220928974192445L);
	    // Unboxing through intValue(); a null result gives NullPointerException rather than zero.
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getStartDate() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public java.util.Date getStartDate()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Date result cast back as it arrives.
	    Object $result = ref.invoke(this, $method_getStartDate_19, null, -4207498389847345344L);
	    return ((java.util.Date) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getState() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public com.cymelia.docushare.workflow.DSTaskState getState()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The state object is cast to DSTaskState with no further checks.
	    Object $result = ref.invoke(this, $method_getState_20, null, -7122574120112567347L);
	    return ((com.cymelia.docushare.workflow.DSTaskState) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getSuccessors() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public java.util.ArrayList getSuccessors()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Raw ArrayList, as in getPredecessors; the element types are left to the caller.
	    Object $result = ref.invoke(this, $method_getSuccessors_21, null, -6964904694839780212L);
	    return ((java.util.ArrayList) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getTemplateId() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public int getTemplateId()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Integer result unboxed with intValue(), so a null result throws instead of returning a
	    // default.
	    Object $result = ref.invoke(this, $method_getTemplateId_22, null, -5863628649201522130L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getTemplateUID() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public java.lang.String getTemplateUID()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Separate from getTemplateId: this call returns a String and uses its own handle and
	    // hash.
	    Object $result = ref.invoke(this, $method_getTemplateUID_23, null, 3731141152128643650L);
	    return ((java.lang.String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWorkflow() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public com.cymelia.docushare.workflow.DSWorkflow getWorkflow()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Returns the DSWorkflow reference cast from invoke's result.
	    Object $result = ref.invoke(this, $method_getWorkflow_24, null, 5473626389812657762L);
	    return ((com.cymelia.docushare.workflow.DSWorkflow) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of isRoot() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public boolean isRoot()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // A boolean result arrives boxed as a Boolean.
	    Object $result = ref.invoke(this, $method_isRoot_25, null, 7675313907183588990L);
	    // For example, Boolean.TRUE unboxes to true. A null result would throw
	    // NullPointerException here, passed on unwrapped.
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of removeAttribute(String) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void removeAttribute(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The attribute name goes as the only element of the argument array.
	    ref.invoke(this, $method_removeAttribute_26, new java.lang.Object[] {$param_String_1}, 6567373935094810102L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of removePredecessor(DSTask) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void removePredecessor(com.cymelia.docushare.workflow.DSTask $param_DSTask_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Counterpart to addPredecessor: the same DSTask parameter type, but a different handle
	    // and hash.
	    ref.invoke(this, $method_removePredecessor_27, new java.lang.Object[] {$param_DSTask_1}, 7356585080390114740L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setAttribute(String, Serializable) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setAttribute(java.lang.String $param_String_1,
			     java.io.Serializable $param_Serializable_2)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Both arguments are passed in declaration order: the name first, then the Serializable
	    // value.
	    ref.invoke(this, $method_setAttribute_28, new java.lang.Object[] {$param_String_1, $param_Serializable_2}, -1868305656361294420L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setAttribute(String, Serializable, Class) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setAttribute(java.lang.String $param_String_1,
			     java.io.Serializable $param_Serializable_2,
			     java.lang.Class $param_Class_3)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Uses handle _29, which carries the extra Class parameter; the Class object travels as
	    // the third array element.
	    ref.invoke(this, $method_setAttribute_29, new java.lang.Object[] {$param_String_1, $param_Serializable_2, $param_Class_3}, -1705197839865830924L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setCollectionTitle(String) from com.cymelia.docushare.workflow.impl.RemoteDSCreateCollectionTask
    public void setCollectionTitle(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The title String is sent to the RemoteDSCreateCollectionTask method through handle _30.
	    ref.invoke(this, $method_setCollectionTitle_30, new java.lang.Object[] {$param_String_1}, 8106884464417322139L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setDSGroupRole(DSHandle) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setDSGroupRole(com.cymelia.docushare.DSHandle $param_DSHandle_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The DSHandle argument is wrapped in a one-element array.
	    ref.invoke(this, $method_setDSGroupRole_31, new java.lang.Object[] {$param_DSHandle_1}, 8455760448167682493L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setDone() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setDone()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // No-argument call, so null is passed for the arguments; it is distinct from forceDone on
	    // the server.
	    ref.invoke(this, $method_setDone_32, null, 5780135415828257098L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setDuration(long) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setDuration(long $param_long_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // invoke takes only objects, so the long is boxed first; for example, setDuration(5000L)
	    // sends an array holding Long 5000.
	    ref.invoke(this, $method_setDuration_33, new java.lang.Object[] {new java.lang.Long($param_long_1)}, -6704128985975431065L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setEarliestStartDate(Date) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setEarliestStartDate(java.util.Date $param_Date_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // A null Date is placed in the array as null and sent as is; nothing is checked on this
	    // side.
	    ref.invoke(this, $method_setEarliestStartDate_34, new java.lang.Object[] {$param_Date_1}, 6994499590828868465L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setLocation(int, int) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setLocation(int $param_int_1,
			    int $param_int_2)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Both ints are boxed in order; for example, setLocation(10, 20) sends Integer 10 then
	    // Integer 20, and swapping them would swap the coordinates that arrive on the server.
	    ref.invoke(this, $method_setLocation_35, new java.lang.Object[] {new java.lang.Integer($param_int_1), new java.lang.Integer($param_int_2)}, 1584955867090452863L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setLocation(Point) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setLocation(java.awt.Point $param_Point_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The Point overload uses handle _36; the Point is sent whole instead of as two ints.
	    ref.invoke(this, $method_setLocation_36, new java.lang.Object[] {$param_Point_1}, -5298477244402239479L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setName(String) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setName(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The name String is sent as the only argument.
	    ref.invoke(this, $method_setName_37, new java.lang.Object[] {$param_String_1}, 1344297395548290975L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setNotes(String) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setNotes(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The notes String is sent as the only argument, with no length or null check here.
	    ref.invoke(this, $method_setNotes_38, new java.lang.Object[] {$param_String_1}, 8571358273891748051L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setParentCollectionHandle(String) from com.cymelia.docushare.workflow.impl.RemoteDSCreateCollectionTask
    public void setParentCollectionHandle(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The parent collection handle is sent in string form, as the String parameter of the
	    // lookup requires.
	    ref.invoke(this, $method_setParentCollectionHandle_39, new java.lang.Object[] {$param_String_1}, 708050999794717163L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setProgress(float) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setProgress(float $param_float_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The float is boxed before sending; for example, setProgress(0.5f) sends Float 0.5.
	    ref.invoke(this, $method_setProgress_40, new java.lang.Object[] {new java.lang.Float($param_float_1)}, -7148391885744113496L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setProperty(String, Serializable) from com.cymelia.docushare.workflow.impl.RemoteDSCreateCollectionTask
    public void setProperty(java.lang.String $param_String_1,
			    java.io.Serializable $param_Serializable_2)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Uses the RemoteDSCreateCollectionTask handle _41 and its own hash, so it reaches
	    // setProperty even though its parameters match setAttribute(String, Serializable).
	    ref.invoke(this, $method_setProperty_41, new java.lang.Object[] {$param_String_1, $param_Serializable_2}, -4901960947764101996L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setResource(DSHandle) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setResource(com.cymelia.docushare.DSHandle $param_DSHandle_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The resource DSHandle is sent as the only argument.
	    ref.invoke(this, $method_setResource_42, new java.lang.Object[] {$param_DSHandle_1}, 1458478240053798885L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setScopedID(int) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setScopedID(int $param_int_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The int is boxed to Integer before sending; for example, setScopedID(7) sends Integer 7.
	    ref.invoke(this, $method_setScopedID_43, new java.lang.Object[] {new java.lang.Integer($param_int_1)}, -9199472327722417171L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    
    // class code 

    static java.lang.Class loadClass(java.lang.String name) {
	// Helper for the static block: it turns a fully qualified name into a Class, or fails with an
	// Error.
	try {
	    // Class.forName(String) loads through the defining class loader of this stub and
	    // initializes the class it loads.
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    // A missing class becomes NoClassDefFoundError so that the static block does not need to
	    // catch it. Only the message text is kept, not the original exception as a cause.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
