/*
 * Acts as a client-side proxy for a remote multi-branch task: each method of the three remote
 * interfaces it implements forwards the call over RMI to the server object that its RemoteRef
 * points at. The static initializer resolves one reflective Method per interface method when the
 * class initializes, before any instance exists, and all instances share those static fields. Each
 * call boxes any primitive arguments into an Object array and passes that array, the matching
 * Method and a fixed long hash to ref.invoke. It then casts or unboxes the returned Object. Every
 * method sorts exceptions the same way, so the only checked exceptions callers see are
 * RemoteException and DSException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSAsyncMultiBranchTask;
import com.cymelia.docushare.workflow.impl.RemoteDSAsynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;

import java.awt.Point;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;
import java.util.Date;

/**
 * Final, so the forwarding behaviour cannot be overridden. Because it implements all three remote
 * interfaces, a caller holding this proxy can cast it to any of them. RemoteStub supplies the ref
 * field that all calls go through.
 */
public final class DralaAsyncMultiBranchTaskImpl_Stub
    extends RemoteStub
    implements RemoteDSAsyncMultiBranchTask, RemoteDSAsynchronousTask, RemoteDSTask
{
    /**
     * Fixes the serialization version, so a proxy serialized in one VM deserializes in another
     * that has the same value. Changing it makes streams written with the old value fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Each Method field records the interface method one stub method represents. The numeric
     * suffix keeps overloads apart and has no other role. The fields are private, assigned only in
     * the static initializer, and read only by the matching stub method.
     */
    private static java.lang.reflect.Method $method_abort_0;
    private static java.lang.reflect.Method $method_addBranchOption_1;
    private static java.lang.reflect.Method $method_addPredecessor_2;
    private static java.lang.reflect.Method $method_forceDone_3;
    private static java.lang.reflect.Method $method_forceReady_4;
    /**
     * Resolved with a single String parameter. The same String Class also serves removeAttribute,
     * both setAttribute overloads, setName, setNotes and setDSMultiBranchCallback.
     */
    private static java.lang.reflect.Method $method_getAttribute_5;
    private static java.lang.reflect.Method $method_getBranchCount_6;
    private static java.lang.reflect.Method $method_getBranchNumber_7;
    private static java.lang.reflect.Method $method_getBranchOptions_8;
    private static java.lang.reflect.Method $method_getDSGroupRole_9;
    private static java.lang.reflect.Method $method_getDSMultiBranchCallback_10;
    private static java.lang.reflect.Method $method_getDSTaskID_11;
    private static java.lang.reflect.Method $method_getDuration_12;
    private static java.lang.reflect.Method $method_getEarliestStartDate_13;
    private static java.lang.reflect.Method $method_getEndDate_14;
    private static java.lang.reflect.Method $method_getLocation_15;
    private static java.lang.reflect.Method $method_getName_16;
    private static java.lang.reflect.Method $method_getNotes_17;
    private static java.lang.reflect.Method $method_getParent_18;
    private static java.lang.reflect.Method $method_getPredecessors_19;
    private static java.lang.reflect.Method $method_getProgress_20;
    private static java.lang.reflect.Method $method_getResource_21;
    private static java.lang.reflect.Method $method_getScopedID_22;
    private static java.lang.reflect.Method $method_getSelectedBranch_23;
    private static java.lang.reflect.Method $method_getStartDate_24;
    private static java.lang.reflect.Method $method_getState_25;
    /**
     * Resolved against the multi-branch interface with a primitive int parameter, unlike
     * getSuccessors, which takes no argument and comes from the base task interface.
     */
    private static java.lang.reflect.Method $method_getSuccessorId_26;
    private static java.lang.reflect.Method $method_getSuccessors_27;
    private static java.lang.reflect.Method $method_getTemplateId_28;
    private static java.lang.reflect.Method $method_getTemplateUID_29;
    private static java.lang.reflect.Method $method_getWorkflow_30;
    private static java.lang.reflect.Method $method_hasBranchOption_31;
    private static java.lang.reflect.Method $method_insertBranchOption_32;
    private static java.lang.reflect.Method $method_isRoot_33;
    private static java.lang.reflect.Method $method_removeAttribute_34;
    private static java.lang.reflect.Method $method_removeBranchOption_35;
    private static java.lang.reflect.Method $method_removeBranchOptionAt_36;
    private static java.lang.reflect.Method $method_removePredecessor_37;
    /**
     * The two-parameter setAttribute overload (String, Serializable). The three-parameter overload
     * gets its own field on the next line. Using the wrong field would make the remote side run
     * the other overload.
     */
    private static java.lang.reflect.Method $method_setAttribute_38;
    private static java.lang.reflect.Method $method_setAttribute_39;
    private static java.lang.reflect.Method $method_setDSGroupRole_40;
    private static java.lang.reflect.Method $method_setDSMultiBranchCallback_41;
    private static java.lang.reflect.Method $method_setDone_42;
    private static java.lang.reflect.Method $method_setDuration_43;
    private static java.lang.reflect.Method $method_setEarliestStartDate_44;
    /**
     * Two setLocation overloads exist: this field takes two ints and the next takes a Point. Each
     * stub method must pass the field whose parameter list matches its own.
     */
    private static java.lang.reflect.Method $method_setLocation_45;
    private static java.lang.reflect.Method $method_setLocation_46;
    private static java.lang.reflect.Method $method_setName_47;
    private static java.lang.reflect.Method $method_setNotes_48;
    private static java.lang.reflect.Method $method_setProgress_49;
    private static java.lang.reflect.Method $method_setResource_50;
    private static java.lang.reflect.Method $method_setScopedID_51;
    private static java.lang.reflect.Method $method_setSelectedBranch_52;
    
    /** Cached Class objects used by the method lookups below */
    static Class remoteDSTaskClass;
    /**
     * Lookups of branch-related methods go through this interface Class. The general task methods
     * resolve against remoteDSTaskClass instead.
     */
    static Class remoteDSAsyncMultiBranchTaskClass;
    /**
     * Parameter type for addBranchOption, getBranchNumber, hasBranchOption, insertBranchOption and
     * removeBranchOption.
     */
    static Class dsTaskIdClass;
    /**
     * Parameter type for addPredecessor and removePredecessor only.
     */
    static Class dsTaskClass;
    static Class stringClass;
    /**
     * Second parameter type of both setAttribute overloads.
     */
    static Class serializableClass;
    /**
     * java.lang.Class itself, needed only to resolve the three-parameter setAttribute overload.
     */
    static Class classClass;
    /**
     * Parameter type for setDSGroupRole and setResource.
     */
    static Class dsHandleClass;
    /**
     * Used only for the setEarliestStartDate lookup.
     */
    static Class dateClass;
    /**
     * Used only for the setLocation(Point) lookup. The int-pair overload uses Integer.TYPE
     * instead.
     */
    static Class pointClass;
    
    static {
	// Each statement uses the pattern field != null ? field : (field = loadClass(name)). Static
	// fields start as null, so a Class is loaded by name the first time any lookup needs it and
	// reused after that. getMethod matches exact parameter types. Primitive parameters are
	// therefore named with Integer.TYPE, Long.TYPE or Float.TYPE, because the wrapper classes
	// would not match.
	try {
	    // No parameters, so the lookup passes an empty Class array. The stub method passes null
	    // arguments to invoke for the same signature.
	    $method_abort_0 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new Class[] {});
	    $method_addBranchOption_1 = (remoteDSAsyncMultiBranchTaskClass != null ? remoteDSAsyncMultiBranchTaskClass : (remoteDSAsyncMultiBranchTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSAsyncMultiBranchTask"))).getMethod("addBranchOption", new Class[] {(dsTaskIdClass != null ? dsTaskIdClass : (dsTaskIdClass = loadClass("com.cymelia.docushare.workflow.DSTaskID")))});
	    $method_addPredecessor_2 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[] {(dsTaskClass != null ? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask")))});
	    $method_forceDone_3 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new Class[] {});
	    $method_forceReady_4 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new Class[] {});
	    $method_getAttribute_5 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    $method_getBranchCount_6 = (remoteDSAsyncMultiBranchTaskClass != null ? remoteDSAsyncMultiBranchTaskClass : (remoteDSAsyncMultiBranchTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSAsyncMultiBranchTask"))).getMethod("getBranchCount", new Class[] {});
	    $method_getBranchNumber_7 = (remoteDSAsyncMultiBranchTaskClass != null ? remoteDSAsyncMultiBranchTaskClass : (remoteDSAsyncMultiBranchTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSAsyncMultiBranchTask"))).getMethod("getBranchNumber", new Class[] {(dsTaskIdClass != null ? dsTaskIdClass : (dsTaskIdClass = loadClass("com.cymelia.docushare.workflow.DSTaskID")))});
	    $method_getBranchOptions_8 = (remoteDSAsyncMultiBranchTaskClass != null ? remoteDSAsyncMultiBranchTaskClass : (remoteDSAsyncMultiBranchTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSAsyncMultiBranchTask"))).getMethod("getBranchOptions", new Class[] {});
	    $method_getDSGroupRole_9 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new Class[] {});
	    $method_getDSMultiBranchCallback_10 = (remoteDSAsyncMultiBranchTaskClass != null ? remoteDSAsyncMultiBranchTaskClass : (remoteDSAsyncMultiBranchTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSAsyncMultiBranchTask"))).getMethod("getDSMultiBranchCallback", new Class[] {});
	    $method_getDSTaskID_11 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new Class[] {});
	    $method_getDuration_12 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new Class[] {});
	    $method_getEarliestStartDate_13 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new Class[] {});
	    $method_getEndDate_14 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new Class[] {});
	    $method_getLocation_15 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new Class[] {});
	    $method_getName_16 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new Class[] {});
	    $method_getNotes_17 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new Class[] {});
	    $method_getParent_18 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new Class[] {});
	    $method_getPredecessors_19 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new Class[] {});
	    $method_getProgress_20 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new Class[] {});
	    $method_getResource_21 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new Class[] {});
	    $method_getScopedID_22 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new Class[] {});
	    $method_getSelectedBranch_23 = (remoteDSAsyncMultiBranchTaskClass != null ? remoteDSAsyncMultiBranchTaskClass : (remoteDSAsyncMultiBranchTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSAsyncMultiBranchTask"))).getMethod("getSelectedBranch", new Class[] {});
	    $method_getStartDate_24 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new Class[] {});
	    $method_getState_25 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new Class[] {});
	    // Integer.TYPE stands for the primitive int. Passing Integer.class here would not match
	    // the declared int parameter and would raise NoSuchMethodException.
	    $method_getSuccessorId_26 = (remoteDSAsyncMultiBranchTaskClass != null ? remoteDSAsyncMultiBranchTaskClass : (remoteDSAsyncMultiBranchTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSAsyncMultiBranchTask"))).getMethod("getSuccessorId", new Class[] {Integer.TYPE});
	    $method_getSuccessors_27 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new Class[] {});
	    $method_getTemplateId_28 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new Class[] {});
	    $method_getTemplateUID_29 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new Class[] {});
	    $method_getWorkflow_30 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new Class[] {});
	    $method_hasBranchOption_31 = (remoteDSAsyncMultiBranchTaskClass != null ? remoteDSAsyncMultiBranchTaskClass : (remoteDSAsyncMultiBranchTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSAsyncMultiBranchTask"))).getMethod("hasBranchOption", new Class[] {(dsTaskIdClass != null ? dsTaskIdClass : (dsTaskIdClass = loadClass("com.cymelia.docushare.workflow.DSTaskID")))});
	    // Two parameters in the order DSTaskID, int. The argument array built in
	    // insertBranchOption must follow the same order.
	    $method_insertBranchOption_32 = (remoteDSAsyncMultiBranchTaskClass != null ? remoteDSAsyncMultiBranchTaskClass : (remoteDSAsyncMultiBranchTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSAsyncMultiBranchTask"))).getMethod("insertBranchOption", new Class[] {(dsTaskIdClass != null ? dsTaskIdClass : (dsTaskIdClass = loadClass("com.cymelia.docushare.workflow.DSTaskID"))), Integer.TYPE});
	    $method_isRoot_33 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new Class[] {});
	    $method_removeAttribute_34 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    $method_removeBranchOption_35 = (remoteDSAsyncMultiBranchTaskClass != null ? remoteDSAsyncMultiBranchTaskClass : (remoteDSAsyncMultiBranchTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSAsyncMultiBranchTask"))).getMethod("removeBranchOption", new Class[] {(dsTaskIdClass != null ? dsTaskIdClass : (dsTaskIdClass = loadClass("com.cymelia.docushare.workflow.DSTaskID")))});
	    $method_removeBranchOptionAt_36 = (remoteDSAsyncMultiBranchTaskClass != null ? remoteDSAsyncMultiBranchTaskClass : (remoteDSAsyncMultiBranchTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSAsyncMultiBranchTask"))).getMethod("removeBranchOptionAt", new Class[] {Integer.TYPE});
	    $method_removePredecessor_37 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[] {(dsTaskClass != null ? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask")))});
	    $method_setAttribute_38 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (serializableClass != null ? serializableClass : (serializableClass = loadClass("java.io.Serializable")))});
	    // Three-parameter overload: String, Serializable and Class. The extra classClass entry is
	    // what distinguishes it from the lookup above.
	    $method_setAttribute_39 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (serializableClass != null ? serializableClass : (serializableClass = loadClass("java.io.Serializable"))), (classClass != null ? classClass : (classClass = loadClass("java.lang.Class")))});
	    $method_setDSGroupRole_40 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[] {(dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")))});
	    $method_setDSMultiBranchCallback_41 = (remoteDSAsyncMultiBranchTaskClass != null ? remoteDSAsyncMultiBranchTaskClass : (remoteDSAsyncMultiBranchTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSAsyncMultiBranchTask"))).getMethod("setDSMultiBranchCallback", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    $method_setDone_42 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new Class[] {});
	    // setDuration takes a primitive long, resolved via Long.TYPE. The stub method boxes its
	    // argument into a Long to match.
	    $method_setDuration_43 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[] {Long.TYPE});
	    $method_setEarliestStartDate_44 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[] {(dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date")))});
	    // The int-pair setLocation overload, resolved with two Integer.TYPE entries.
	    $method_setLocation_45 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {Integer.TYPE, Integer.TYPE});
	    $method_setLocation_46 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {(pointClass != null ? pointClass : (pointClass = loadClass("java.awt.Point")))});
	    $method_setName_47 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    $method_setNotes_48 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    // Float.TYPE matches the primitive float parameter of setProgress.
	    $method_setProgress_49 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[] {Float.TYPE});
	    $method_setResource_50 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[] {(dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")))});
	    $method_setScopedID_51 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class[] {Integer.TYPE});
	    $method_setSelectedBranch_52 = (remoteDSAsyncMultiBranchTaskClass != null ? remoteDSAsyncMultiBranchTaskClass : (remoteDSAsyncMultiBranchTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSAsyncMultiBranchTask"))).getMethod("setSelectedBranch", new Class[] {Integer.TYPE});
	} catch (NoSuchMethodException e) {
	    // NoSuchMethodException is checked, and a static initializer cannot throw checked
	    // exceptions, so it is converted to NoSuchMethodError. An Error leaves class
	    // initialization unwrapped, the class fails to initialize, and later attempts to use it
	    // throw NoClassDefFoundError.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }

    // constructors
    public DralaAsyncMultiBranchTaskImpl_Stub(RemoteRef ref) {
	// Stores the reference in the inherited ref field, which every forwarding method calls invoke
	// on. This is the only per-instance state the proxy has.
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of abort()
    public void abort()
	throws DSException, RemoteException
    {
	// Pattern shared by all forwarding methods: one invoke call, then a cast or return, then the
	// four catch clauses below.
	try {
	    // No arguments, so null is passed instead of an array. The void result of invoke is
	    // ignored. The long constant is the method hash that RemoteRef.invoke takes to identify
	    // the operation, and it belongs with this exact signature.
	    ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
	    return;
	} catch (RuntimeException e) {
	    // RuntimeException is caught first so that unchecked exceptions, including
	    // ClassCastException or NullPointerException from the casts, are rethrown unchanged
	    // instead of falling into the final Exception clause.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    // Any checked exception other than RemoteException or DSException is wrapped in
	    // UnexpectedException. That class extends RemoteException, so the declared throws clause
	    // still covers it, and the original stays available as the cause.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of addBranchOption(DSTaskID)
    public void addBranchOption(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    // The single DSTaskID is wrapped in a one-element array. Array positions must follow the
	    // parameter order of the Method passed alongside.
	    ref.invoke(this, $method_addBranchOption_1, new java.lang.Object[] {$param_DSTaskID_1}, -5512726019425859281L);
	    return;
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
    
    // implementation of addPredecessor(DSTask)
    public void addPredecessor(DSTask $param_DSTask_1)
	throws DSException, RemoteException
    {
	try {
	    // The DSTask argument is marshalled by RMI. If it cannot be marshalled, the failure
	    // arrives as a RemoteException and is rethrown by the second catch clause.
	    ref.invoke(this, $method_addPredecessor_2, new java.lang.Object[] {$param_DSTask_1}, -4056868999967420665L);
	    return;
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
    
    /** Returns the loaded class corresponding to a given class name. */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
    // implementation of forceDone()
    public void forceDone()
	throws DSException, RemoteException
    {
	try {
	    // Same no-argument, void form as abort. Only the Method field and the hash differ, and
	    // those two must stay paired.
	    ref.invoke(this, $method_forceDone_3, null, 806606541864827552L);
	    return;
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
    public void forceReady()
	throws DSException, RemoteException
    {
	try {
	    // No arguments and no result. A DSException raised remotely reaches the caller through the
	    // third catch clause without being wrapped.
	    ref.invoke(this, $method_forceReady_4, null, 6850469515934230198L);
	    return;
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
    public java.lang.Object getAttribute(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    // invoke already returns Object, so this cast changes nothing. A null attribute value
	    // passes straight through to the caller.
	    java.lang.Object $result =
		ref.invoke(this, $method_getAttribute_5, new java.lang.Object[] {$param_String_1}, -7800346774713984066L);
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
    
    // implementation of getBranchCount()
    public int getBranchCount()
	throws DSException, RemoteException
    {
	try {
	    Object $result =
		ref.invoke(this, $method_getBranchCount_6, null, -7069479496529076333L);
	    // The remote int arrives boxed as an Integer, and intValue unboxes it: for example,
	    // Integer 3 becomes 3. A null result would throw NullPointerException here, which the
	    // first catch clause rethrows.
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
    
    // implementation of getBranchNumber(DSTaskID)
    public int getBranchNumber(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    Object $result =
		ref.invoke(this, $method_getBranchNumber_7, new java.lang.Object[] {$param_DSTaskID_1}, -1697576609854692666L);
	    // The DSTaskID goes in a one-element array, and the int answer comes back boxed and is
	    // unboxed as in getBranchCount.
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
    
    // implementation of getBranchOptions()
    public DSTaskID[] getBranchOptions()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getBranchOptions_8, null, 9219525896924927878L);
	    // The result is cast straight to a DSTaskID array. A null reply stays null, and an array
	    // of any other component type fails the cast with ClassCastException.
	    return ((DSTaskID[]) $result);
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
    public DSHandle getDSGroupRole()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getDSGroupRole_9, null, -7414439970292929908L);
	    // Returns the DSHandle exactly as deserialized from the reply, or null if the remote side
	    // sent none.
	    return ((DSHandle) $result);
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
    
    // implementation of getDSMultiBranchCallback()
    public String getDSMultiBranchCallback()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getDSMultiBranchCallback_10, null, 8192745463855448408L);
	    // The String reply is cast and returned unchanged. No conversion or defaulting happens on
	    // this side.
	    return ((String) $result);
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
    public DSTaskID getDSTaskID()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getDSTaskID_11, null, -3389127895960926985L);
	    // Cast to DSTaskID. A reply of another type fails here with ClassCastException, not later
	    // in the caller.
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
    public long getDuration()
	throws DSException, RemoteException
    {
	try {
	    Object $result =
		ref.invoke(this, $method_getDuration_12, null, -8674195604702705958L);
	    // The long result travels boxed as a Long and is unboxed with longValue. For example, Long
	    // 3600 returns 3600.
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
    public Date getEarliestStartDate()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getEarliestStartDate_13, null, 3459002881962925184L);
	    // Cast to Date. Any Date the caller changes afterwards is a local object, and changing it
	    // issues no remote call.
	    return ((Date) $result);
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
    public Date getEndDate()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getEndDate_14, null, -4343768589053738267L);
	    // Same cast-and-return form as getStartDate and getEarliestStartDate, with a different
	    // Method and hash.
	    return ((Date) $result);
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
    public Point getLocation()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getLocation_15, null, -1822269378855733364L);
	    // Point is Serializable, so the reply arrives as a value. Moving the returned Point does
	    // not call back to the remote task.
	    return ((Point) $result);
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
    public String getName()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getName_16, null, 6317137956467216454L);
	    // Returns the String reply, which may be null.
	    return ((String) $result);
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
    public String getNotes()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getNotes_17, null, 1439440066336720400L);
	    // Same String cast as getName, using a separate Method field and hash.
	    return ((String) $result);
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
    public DSTask getParent()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getParent_18, null, -5576154698288760062L);
	    // Cast to DSTask. The object returned is whatever RMI deserialized from the reply.
	    return ((DSTask) $result);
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
    public ArrayList getPredecessors()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getPredecessors_19, null, -8892609140551249114L);
	    // The reply is a raw ArrayList. This cast checks only the list type, so a wrong element
	    // type surfaces only where the caller casts the elements.
	    return ((ArrayList) $result);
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
    public float getProgress()
	throws DSException, RemoteException
    {
	try {
	    Object $result =
		ref.invoke(this, $method_getProgress_20, null, 7760517389683041827L);
	    // Float reply unboxed to float. For example, Float 0.25 returns 0.25f.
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
    public DSHandle getResource()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getResource_21, null, 4882999769776515960L);
	    // Same handle cast as getDSGroupRole, but through the getResource Method and hash.
	    return ((DSHandle) $result);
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
    public int getScopedID()
	throws DSException, RemoteException
    {
	try {
	    Object $result =
		ref.invoke(this, $method_getScopedID_22, null, 7965220928974192445L);
	    // Integer reply unboxed. A non-Integer reply fails with ClassCastException, which the
	    // first catch clause rethrows.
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
    
    // implementation of getSelectedBranch()
    public int getSelectedBranch()
	throws DSException, RemoteException
    {
	try {
	    Object $result =
		ref.invoke(this, $method_getSelectedBranch_23, null, 3727423645041166447L);
	    // Same unboxing path as getBranchCount, applied to the selected-branch reply.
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
    public Date getStartDate()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getStartDate_24, null, -4207498389847345344L);
	    // Cast to Date and returned as received.
	    return ((Date) $result);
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
    public DSTaskState getState()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getState_25, null, -7122574120112567347L);
	    // Cast to DSTaskState. A null reply stays null.
	    return ((DSTaskState) $result);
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
    
    // implementation of getSuccessorId(int)
    public DSTaskID getSuccessorId(int $param_int_1)
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getSuccessorId_26, new java.lang.Object[] {new Integer($param_int_1)}, -2095280820867869430L);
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
    
    // implementation of getSuccessors()
    public ArrayList getSuccessors()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getSuccessors_27, null, -6964904694839780212L);
	    // Raw ArrayList, unchecked element type, as in getPredecessors.
	    return ((ArrayList) $result);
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
    public int getTemplateId()
	throws DSException, RemoteException
    {
	try {
	    Object $result =
		ref.invoke(this, $method_getTemplateId_28, null, -5863628649201522130L);
	    // Integer reply unboxed to int.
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
    public String getTemplateUID()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getTemplateUID_29, null, 3731141152128643650L);
	    // String reply returned unchanged.
	    return ((String) $result);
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
    public DSWorkflow getWorkflow()
	throws DSException, RemoteException
    {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getWorkflow_30, null, 5473626389812657762L);
	    // Cast to DSWorkflow and returned as deserialized.
	    return ((DSWorkflow) $result);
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
    
    // implementation of hasBranchOption(DSTaskID)
    public boolean hasBranchOption(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    Object $result =
		ref.invoke(this, $method_hasBranchOption_31, new java.lang.Object[] {$param_DSTaskID_1}, 1382055811395305401L);
	    // The boolean answer travels boxed as a Boolean and is unboxed with booleanValue. A null
	    // reply would throw NullPointerException.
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
    
    // implementation of insertBranchOption(DSTaskID, int)
    public void insertBranchOption(DSTaskID $param_DSTaskID_1, int $param_int_2)
	throws DSException, RemoteException
    {
	try {
	    // Builds the argument array in declared order, DSTaskID first and then the boxed position.
	    // For example, insertBranchOption(id, 1) sends id together with Integer 1.
	    ref.invoke(this, $method_insertBranchOption_32, new java.lang.Object[] {$param_DSTaskID_1, new Integer($param_int_2)}, 1229694320917122095L);
	    return;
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
    public boolean isRoot()
	throws DSException, RemoteException
    {
	try {
	    Object $result =
		ref.invoke(this, $method_isRoot_33, null, 7675313907183588990L);
	    // Boolean reply unboxed, as in hasBranchOption.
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
    public void removeAttribute(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    // Void call with one String argument. Nothing is returned.
	    ref.invoke(this, $method_removeAttribute_34, new java.lang.Object[] {$param_String_1}, 6567373935094810102L);
	    return;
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
    
    // implementation of removeBranchOption(DSTaskID)
    public void removeBranchOption(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    // Identifies the branch option by DSTaskID. removeBranchOptionAt takes an int position
	    // instead and uses its own Method and hash, so the remote side can tell the two apart.
	    ref.invoke(this, $method_removeBranchOption_35, new java.lang.Object[] {$param_DSTaskID_1}, 4146542605928480295L);
	    return;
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
    
    // implementation of removeBranchOptionAt(int)
    public void removeBranchOptionAt(int $param_int_1)
	throws DSException, RemoteException
    {
	try {
	    // The position is boxed into an Integer. For example, removeBranchOptionAt(0) sends an
	    // array holding Integer 0.
	    ref.invoke(this, $method_removeBranchOptionAt_36, new java.lang.Object[] {new Integer($param_int_1)}, -7289420528253867314L);
	    return;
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
    public void removePredecessor(DSTask $param_DSTask_1)
	throws DSException, RemoteException
    {
	try {
	    // Mirrors addPredecessor: one DSTask argument, no result.
	    ref.invoke(this, $method_removePredecessor_37, new java.lang.Object[] {$param_DSTask_1}, 7356585080390114740L);
	    return;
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
    public void setAttribute(String $param_String_1, Serializable $param_Serializable_2)
	throws DSException, RemoteException
    {
	try {
	    // Uses field 38, the two-parameter overload. Both arguments go into the array in declared
	    // order.
	    ref.invoke(this, $method_setAttribute_38, new java.lang.Object[] {$param_String_1, $param_Serializable_2}, -1868305656361294420L);
	    return;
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
    public void setAttribute(String $param_String_1, Serializable $param_Serializable_2, Class $param_Class_3)
	throws DSException, RemoteException
    {
	try {
	    // Uses field 39, the three-parameter overload. The Class argument is marshalled along with
	    // the name and value.
	    ref.invoke(this, $method_setAttribute_39, new java.lang.Object[] {$param_String_1, $param_Serializable_2, $param_Class_3}, -1705197839865830924L);
	    return;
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
    public void setDSGroupRole(DSHandle $param_DSHandle_1)
	throws DSException, RemoteException
    {
	try {
	    // Sends one DSHandle. The result of invoke is ignored because the method is void.
	    ref.invoke(this, $method_setDSGroupRole_40, new java.lang.Object[] {$param_DSHandle_1}, 8455760448167682493L);
	    return;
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
    
    // implementation of setDSMultiBranchCallback(String)
    public void setDSMultiBranchCallback(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    // One String argument. The same String Class resolved setName and setNotes.
	    ref.invoke(this, $method_setDSMultiBranchCallback_41, new java.lang.Object[] {$param_String_1}, 4659096126848513032L);
	    return;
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
    public void setDone()
	throws DSException, RemoteException
    {
	try {
	    // No arguments, so null is passed, as in forceDone and abort.
	    ref.invoke(this, $method_setDone_42, null, 5780135415828257098L);
	    return;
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
    public void setDuration(long $param_long_1)
	throws DSException, RemoteException
    {
	try {
	    // The long is boxed into a Long to fit the object array. For example, setDuration(5000L)
	    // sends Long 5000.
	    ref.invoke(this, $method_setDuration_43, new java.lang.Object[] {new Long($param_long_1)}, -6704128985975431065L);
	    return;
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
    public void setEarliestStartDate(Date $param_Date_1)
	throws DSException, RemoteException
    {
	try {
	    // Sends the Date argument as given, with no result.
	    ref.invoke(this, $method_setEarliestStartDate_44, new java.lang.Object[] {$param_Date_1}, 6994499590828868465L);
	    return;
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
    public void setLocation(int $param_int_1, int $param_int_2)
	throws DSException, RemoteException
    {
	try {
	    // Both coordinates are boxed in order. For example, setLocation(40, 25) sends Integer 40
	    // then Integer 25 through the int-pair Method, not the Point overload.
	    ref.invoke(this, $method_setLocation_45, new java.lang.Object[] {new Integer($param_int_1), new Integer($param_int_2)}, 1584955867090452863L);
	    return;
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
    public void setLocation(Point $param_Point_1)
	throws DSException, RemoteException
    {
	try {
	    // Sends the Point through field 46, the Point overload of setLocation.
	    ref.invoke(this, $method_setLocation_46, new java.lang.Object[] {$param_Point_1}, -5298477244402239479L);
	    return;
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
    public void setName(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    // One String argument, paired with the setName Method and hash.
	    ref.invoke(this, $method_setName_47, new java.lang.Object[] {$param_String_1}, 1344297395548290975L);
	    return;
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
    public void setNotes(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    // Same form as setName, with the setNotes Method and hash.
	    ref.invoke(this, $method_setNotes_48, new java.lang.Object[] {$param_String_1}, 8571358273891748051L);
	    return;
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
    public void setProgress(float $param_float_1)
	throws DSException, RemoteException
    {
	try {
	    // The float is boxed into a Float. For example, setProgress(0.5f) sends Float 0.5.
	    ref.invoke(this, $method_setProgress_49, new java.lang.Object[] {new Float($param_float_1)}, -7148391885744113496L);
	    return;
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
    public void setResource(DSHandle $param_DSHandle_1)
	throws DSException, RemoteException
    {
	try {
	    // One DSHandle argument, as in setDSGroupRole, but through the setResource Method and
	    // hash.
	    ref.invoke(this, $method_setResource_50, new java.lang.Object[] {$param_DSHandle_1}, 1458478240053798885L);
	    return;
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
    public void setScopedID(int $param_int_1)
	throws DSException, RemoteException
    {
	try {
	    // The int is boxed into an Integer before the call.
	    ref.invoke(this, $method_setScopedID_51, new java.lang.Object[] {new Integer($param_int_1)}, -9199472327722417171L);
	    return;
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
    
    // implementation of setSelectedBranch(int)
    public void setSelectedBranch(int $param_int_1)
	throws DSException, RemoteException
    {
	try {
	    // The int is boxed into an Integer. For example, setSelectedBranch(1) sends Integer 1
	    // through the Method resolved with Integer.TYPE.
	    ref.invoke(this, $method_setSelectedBranch_52, new java.lang.Object[] {new Integer($param_int_1)}, 7851174383013785718L);
	    return;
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
