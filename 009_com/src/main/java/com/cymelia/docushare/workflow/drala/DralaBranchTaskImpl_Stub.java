/*
 * Client-side proxy for a remote branch task. Each interface method packs its arguments into an
 * Object array and passes them to the RemoteRef received at construction, together with a cached
 * reflective Method and a long operation hash. It then casts or unboxes the returned Object to the
 * declared type. The static initializer resolves all forty-eight Method handles once, before any
 * instance can be used, through the class$ helper and lazily filled Class caches. Every method
 * shares one exception policy: runtime, remote and DSException failures pass through unchanged,
 * and any other checked exception is wrapped in UnexpectedException. Apart from the inherited
 * reference and the static lookups no state is kept, so the methods may be called in any order.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSBranchTask;
import com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;

import java.awt.Point;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;
import java.util.Date;

/**
 * Declared final, so no subclass can alter the forwarding. It extends RemoteStub, which supplies
 * the inherited ref field used by every method. It implements three remote interfaces so a caller
 * can hold it as any of them, though only RemoteDSTask and RemoteDSBranchTask are used for method
 * lookups.
 */
public final class DralaBranchTaskImpl_Stub
    extends RemoteStub
    implements RemoteDSBranchTask, RemoteDSSynchronousTask, RemoteDSTask {
    /**
     * Fixes the serialized-form version of the stub class. A stub is serialized whenever it is
     * passed across the wire, so both sides need the same value or deserialization fails with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Reflective handles for the remote operations, written once by the static initializer and
     * read only by the matching forwarding method. The numeric suffix numbers them in sequence,
     * which also keeps overloads such as the two setAttribute and two setLocation handles apart.
     */
    private static Method $method_abort_0;
    private static Method $method_addPredecessor_1;
    private static Method $method_forceDone_2;
    private static Method $method_forceReady_3;
    private static Method $method_getAttribute_4;
    private static Method $method_getConditionVariable_5;
    /**
     * Handles for the branch-only operations, such as this one, are resolved against
     * RemoteDSBranchTask rather than RemoteDSTask.
     */
    private static Method $method_getDSBranchCallback_6;
    private static Method $method_getDSGroupRole_7;
    private static Method $method_getDSTaskID_8;
    private static Method $method_getDuration_9;
    private static Method $method_getEarliestStartDate_10;
    private static Method $method_getEndDate_11;
    private static Method $method_getFalseTargetId_12;
    private static Method $method_getLocation_13;
    private static Method $method_getName_14;
    private static Method $method_getNotes_15;
    private static Method $method_getParent_16;
    private static Method $method_getPredecessors_17;
    private static Method $method_getProgress_18;
    private static Method $method_getResource_19;
    private static Method $method_getScopedID_20;
    private static Method $method_getStartDate_21;
    private static Method $method_getState_22;
    private static Method $method_getSuccessors_23;
    private static Method $method_getTemplateId_24;
    private static Method $method_getTemplateUID_25;
    private static Method $method_getTrueTargetId_26;
    private static Method $method_getWorkflow_27;
    private static Method $method_isRoot_28;
    private static Method $method_removeAttribute_29;
    private static Method $method_removePredecessor_30;
    private static Method $method_setAttribute_31;
    /**
     * Second setAttribute handle, for the overload that takes an extra Class argument; only its
     * parameter list tells it apart from the handle above.
     */
    private static Method $method_setAttribute_32;
    private static Method $method_setConditionVariable_33;
    private static Method $method_setDSBranchCallback_34;
    private static Method $method_setDSGroupRole_35;
    private static Method $method_setDone_36;
    private static Method $method_setDuration_37;
    private static Method $method_setEarliestStartDate_38;
    private static Method $method_setFalseTargetId_39;
    private static Method $method_setLocation_40;
    /**
     * The Point overload of setLocation; the handle above is for the overload that takes two ints.
     */
    private static Method $method_setLocation_41;
    private static Method $method_setName_42;
    private static Method $method_setNotes_43;
    private static Method $method_setProgress_44;
    private static Method $method_setResource_45;
    private static Method $method_setScopedID_46;
    private static Method $method_setTrueTargetId_47;
    
    /**
     * Lazy caches for the Class objects the lookups need. Each stays null until the first lookup
     * that needs it, then is reused by every later lookup in the initializer, so each name goes
     * through class$ at most once in a normal run.
     */
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
    static Class class$com$xerox$docushare$workflow$DSTask;
    static Class class$java$lang$String;
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask;
    static Class class$java$io$Serializable;
    static Class class$java$lang$Class;
    static Class class$com$xerox$docushare$DSHandle;
    static Class class$java$util$Date;
    static Class class$com$xerox$docushare$workflow$DSTaskID;
    static Class class$java$awt$Point;
    static {
	// Runs once at class initialization, before the constructor can be reached, so every
	// forwarding method can rely on its Method field being set.
	try {
	    // Each lookup reads the cached Class, loads it through class$ only when the cache is null,
	    // and stores it in the same expression. getMethod then matches the public method by name
	    // and exact parameter types, so the empty Class array selects the no-argument abort.
	    $method_abort_0 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new Class[] {});
	    // DSTask is resolved the same lazy way and cached for the later removePredecessor lookup,
	    // which needs the same parameter type.
	    $method_addPredecessor_1 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[] {(class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (class$com$xerox$docushare$workflow$DSTask = class$("com.cymelia.docushare.workflow.DSTask")))});
	    $method_forceDone_2 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new Class[] {});
	    $method_forceReady_3 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new Class[] {});
	    // String.class is looked up by name here and cached, so the later String-taking lookups
	    // (removeAttribute, setName, setNotes and others) reuse it.
	    $method_getAttribute_4 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
	    // First lookup against RemoteDSBranchTask, which fills that interface's cache for the
	    // later branch lookups.
	    $method_getConditionVariable_5 = (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask : (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSBranchTask"))).getMethod("getConditionVariable", new Class[] {});
	    $method_getDSBranchCallback_6 = (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask : (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSBranchTask"))).getMethod("getDSBranchCallback", new Class[] {});
	    $method_getDSGroupRole_7 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new Class[] {});
	    $method_getDSTaskID_8 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new Class[] {});
	    $method_getDuration_9 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new Class[] {});
	    $method_getEarliestStartDate_10 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new Class[] {});
	    $method_getEndDate_11 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new Class[] {});
	    $method_getFalseTargetId_12 = (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask : (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSBranchTask"))).getMethod("getFalseTargetId", new Class[] {});
	    $method_getLocation_13 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new Class[] {});
	    $method_getName_14 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new Class[] {});
	    $method_getNotes_15 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new Class[] {});
	    $method_getParent_16 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new Class[] {});
	    $method_getPredecessors_17 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new Class[] {});
	    $method_getProgress_18 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new Class[] {});
	    $method_getResource_19 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new Class[] {});
	    $method_getScopedID_20 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new Class[] {});
	    $method_getStartDate_21 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new Class[] {});
	    $method_getState_22 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new Class[] {});
	    $method_getSuccessors_23 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new Class[] {});
	    $method_getTemplateId_24 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new Class[] {});
	    $method_getTemplateUID_25 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new Class[] {});
	    $method_getTrueTargetId_26 = (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask : (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSBranchTask"))).getMethod("getTrueTargetId", new Class[] {});
	    $method_getWorkflow_27 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new Class[] {});
	    $method_isRoot_28 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new Class[] {});
	    $method_removeAttribute_29 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
	    $method_removePredecessor_30 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[] {(class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (class$com$xerox$docushare$workflow$DSTask = class$("com.cymelia.docushare.workflow.DSTask")))});
	    // The two setAttribute lookups differ only in their parameter arrays: this one is String
	    // plus Serializable.
	    $method_setAttribute_31 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = class$("java.io.Serializable")))});
	    // Adding Class as a third parameter type makes getMethod pick the three-argument overload
	    // instead.
	    $method_setAttribute_32 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = class$("java.io.Serializable"))), (class$java$lang$Class != null ? class$java$lang$Class : (class$java$lang$Class = class$("java.lang.Class")))});
	    // Primitive parameters use the boolean.class literal directly, with no cache or class$
	    // call; long, int and float lookups below work the same way.
	    $method_setConditionVariable_33 = (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask : (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSBranchTask"))).getMethod("setConditionVariable", new Class[] {boolean.class});
	    $method_setDSBranchCallback_34 = (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask : (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSBranchTask"))).getMethod("setDSBranchCallback", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
	    $method_setDSGroupRole_35 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[] {(class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle")))});
	    $method_setDone_36 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new Class[] {});
	    $method_setDuration_37 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[] {long.class});
	    $method_setEarliestStartDate_38 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[] {(class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date")))});
	    $method_setFalseTargetId_39 = (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask : (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSBranchTask"))).getMethod("setFalseTargetId", new Class[] {(class$com$xerox$docushare$workflow$DSTaskID != null ? class$com$xerox$docushare$workflow$DSTaskID : (class$com$xerox$docushare$workflow$DSTaskID = class$("com.cymelia.docushare.workflow.DSTaskID")))});
	    // The int-and-int parameter array selects this setLocation overload; the next lookup
	    // passes Point to select the other one.
	    $method_setLocation_40 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {int.class, int.class});
	    $method_setLocation_41 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {(class$java$awt$Point != null ? class$java$awt$Point : (class$java$awt$Point = class$("java.awt.Point")))});
	    $method_setName_42 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
	    $method_setNotes_43 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
	    $method_setProgress_44 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[] {float.class});
	    $method_setResource_45 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[] {(class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle")))});
	    // setScopedID takes a primitive int, so int.class is used here, not Integer.
	    $method_setScopedID_46 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class[] {int.class});
	    $method_setTrueTargetId_47 = (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask : (class$com$xerox$docushare$workflow$impl$RemoteDSBranchTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSBranchTask"))).getMethod("setTrueTargetId", new Class[] {(class$com$xerox$docushare$workflow$DSTaskID != null ? class$com$xerox$docushare$workflow$DSTaskID : (class$com$xerox$docushare$workflow$DSTaskID = class$("com.cymelia.docushare.workflow.DSTaskID")))});
	} catch (NoSuchMethodException e) {
	    // Raised when an interface lacks one of the expected methods or parameter lists.
	    // Converting the checked exception into an Error aborts class initialization, and every
	    // later attempt to use the class then fails with NoClassDefFoundError, so no instance can
	    // exist with null Method fields.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }
    
    /**
     * The RemoteRef passed in is kept by the superclass in the inherited ref field, which every
     * forwarding method below calls. This stub adds no other instance state.
     */
    public DralaBranchTaskImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    /**
     * A call with no arguments passes null in place of an argument array. The long is the
     * operation hash that RemoteRef.invoke sends to identify the method on the server side.
     * Because the method is void, the returned Object is discarded.
     */
    public void abort() throws DSException, RemoteException {
	try {
	    ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
	} catch (RuntimeException e) {
	    // Unchecked failures, including ones raised on the server and rethrown to the client, pass
	    // through unchanged. This clause must come before the final catch of Exception, or they
	    // would be wrapped.
	    throw e;
	} catch (RemoteException e) {
	    // Transport and marshalling failures arrive as RemoteException, which is already declared,
	    // so they propagate as they are.
	    throw e;
	} catch (DSException e) {
	    // Application errors from the remote task arrive as DSException and keep their original
	    // type for the caller.
	    throw e;
	} catch (Exception e) {
	    // Any other checked exception is not allowed by the throws clause. It is wrapped in
	    // UnexpectedException, itself a RemoteException, with the original kept as its cause.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * The task is sent as the single element of the argument array. RMI marshals it as a
     * serializable copy or as a remote reference, and if it can be neither, the failure surfaces
     * as a RemoteException.
     */
    public void addPredecessor(DSTask $param_DSTask_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_addPredecessor_1,
		       new Object[] { $param_DSTask_1 },
		       -4056868999967420665L);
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
    
    /**
     * Loads a class by its fully qualified name for the static initializer. It turns the checked
     * ClassNotFoundException into NoClassDefFoundError, which needs no throws clause; only the
     * message of the original exception is carried over.
     */
    static Class class$(String $param_String_1) {
	try {
	    return Class.forName($param_String_1);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
    /**
     * Same no-argument, void pattern as abort; only the Method handle and operation hash differ.
     */
    public void forceDone() throws DSException, RemoteException {
	try {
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
    
    /**
     * Follows the same path as forceDone with its own handle and hash. Nothing is returned, so
     * success is known only because no exception was thrown.
     */
    public void forceReady() throws DSException, RemoteException {
	try {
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
    
    /**
     * The result is returned as a plain Object without a cast, so whatever the server sends back,
     * including null, reaches the caller unchanged. The attribute name is sent as the only
     * argument.
     */
    public Object getAttribute(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getAttribute_4,
					new Object[] { $param_String_1 },
					-7800346774713984066L);
	    return $result;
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
    
    /**
     * The boolean comes back boxed and is unboxed here. A null result would throw
     * NullPointerException and a result of another type would throw ClassCastException; both are
     * runtime exceptions, so the first catch rethrows them unwrapped.
     */
    public boolean getConditionVariable()
	throws DSException, RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getConditionVariable_5,
					null, 4324910471038992436L);
	    // The unboxing sits inside the try block, so a failure here follows the same catch chain
	    // as a failure of the invoke call itself.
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
    
    /**
     * The cast to String lets a null result through as null, unlike the primitive getters, which
     * fail on null.
     */
    public String getDSBranchCallback() throws DSException, RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getDSBranchCallback_6,
					null, -1026959952414090030L);
	    return (String) $result;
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
    
    /**
     * Cast to DSHandle; a result of any other type fails the cast with ClassCastException, which
     * reaches the caller unwrapped.
     */
    public DSHandle getDSGroupRole() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getDSGroupRole_7, null,
					-7414439970292929908L);
	    return (DSHandle) $result;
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
    
    /**
     * Returns the task's DSTaskID by the same invoke-and-cast path. A null result passes the cast
     * unchanged.
     */
    public DSTaskID getDSTaskID() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getDSTaskID_8, null,
					-3389127895960926985L);
	    return (DSTaskID) $result;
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
    
    /**
     * The long comes back as a Long and is unboxed. For example, a server value of 3600 arrives
     * boxed as Long 3600 and returns as 3600L, while a null result throws NullPointerException.
     */
    public long getDuration() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getDuration_9, null,
					-8674195604702705958L);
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
    
    /**
     * Returns the Date the server sends, cast without conversion; a null result stays null.
     */
    public Date getEarliestStartDate() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getEarliestStartDate_10,
					null, 3459002881962925184L);
	    return (Date) $result;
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
    
    /**
     * Works like getEarliestStartDate but uses the getEndDate handle and hash.
     */
    public Date getEndDate() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getEndDate_11, null,
					-4343768589053738267L);
	    return (Date) $result;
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
    
    /**
     * Read counterpart of setFalseTargetId. Along with getTrueTargetId, it returns one of the two
     * DSTaskID values held by the remote branch task.
     */
    public DSTaskID getFalseTargetId() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getFalseTargetId_12,
					null, -6813752524592436250L);
	    return (DSTaskID) $result;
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
    
    /**
     * The Point is returned as received. Setting it goes through one of the two setLocation
     * overloads.
     */
    public Point getLocation() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getLocation_13, null,
					-1822269378855733364L);
	    return (Point) $result;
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
    
    /**
     * Plain String round trip with no conversion beyond the cast.
     */
    public String getName() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getName_14, null,
					6317137956467216454L);
	    return (String) $result;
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
    
    /**
     * Same String pattern as getName, using the getNotes handle and hash.
     */
    public String getNotes() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getNotes_15, null,
					1439440066336720400L);
	    return (String) $result;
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
    
    /**
     * The result is cast to the DSTask interface, not to a concrete class, so any implementation
     * the server returns is accepted.
     */
    public DSTask getParent() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getParent_16, null,
					-5576154698288760062L);
	    return (DSTask) $result;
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
    
    /**
     * Returns a raw ArrayList, so its elements carry no static type and each one must be cast by
     * the caller. A null result passes the cast.
     */
    public ArrayList getPredecessors() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getPredecessors_17, null,
					-8892609140551249114L);
	    return (ArrayList) $result;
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
    
    /**
     * The float arrives as a Float and is unboxed; as with the other primitive getters, a null
     * result throws NullPointerException.
     */
    public float getProgress() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getProgress_18, null,
					7760517389683041827L);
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
    
    /**
     * Returns the resource handle cast to DSHandle. It pairs with setResource, which sends a
     * DSHandle the same way.
     */
    public DSHandle getResource() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getResource_19, null,
					4882999769776515960L);
	    return (DSHandle) $result;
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
    
    /**
     * An int result arrives as an Integer; for example, Integer 7 from the server returns as 7.
     */
    public int getScopedID() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getScopedID_20, null,
					7965220928974192445L);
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
    
    /**
     * Same Date cast as getEndDate and getEarliestStartDate, with its own operation hash.
     */
    public Date getStartDate() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getStartDate_21, null,
					-4207498389847345344L);
	    return (Date) $result;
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
    
    /**
     * The state object is cast to DSTaskState and returned as received.
     */
    public DSTaskState getState() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getState_22, null,
					-7122574120112567347L);
	    return (DSTaskState) $result;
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
    
    /**
     * Raw ArrayList like getPredecessors, so the caller must cast each element.
     */
    public ArrayList getSuccessors() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getSuccessors_23, null,
					-6964904694839780212L);
	    return (ArrayList) $result;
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
    
    /**
     * Returns an int by unboxing an Integer, so a null result fails with NullPointerException. The
     * String form comes from getTemplateUID.
     */
    public int getTemplateId() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getTemplateId_24, null,
					-5863628649201522130L);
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
    
    /**
     * String result, so null passes through where getTemplateId would fail on unboxing.
     */
    public String getTemplateUID() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getTemplateUID_25, null,
					3731141152128643650L);
	    return (String) $result;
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
    
    /**
     * Read counterpart of setTrueTargetId, cast to DSTaskID.
     */
    public DSTaskID getTrueTargetId() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getTrueTargetId_26,
					null, -6314988534254102252L);
	    return (DSTaskID) $result;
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
    
    /**
     * The workflow is cast to the DSWorkflow interface and returned as received.
     */
    public DSWorkflow getWorkflow() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getWorkflow_27, null,
					5473626389812657762L);
	    return (DSWorkflow) $result;
	} catch (RuntimeException e) {
	    // As in every method here, the RuntimeException clause comes first, so a failed cast in
	    // this method propagates as it is.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Boolean result unboxed the same way as getConditionVariable.
     */
    public boolean isRoot() throws DSException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_isRoot_28, null,
					7675313907183588990L);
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
    
    /**
     * Void call with the attribute name as its only argument; any outcome other than a normal
     * return shows up as one of the exceptions below.
     */
    public void removeAttribute(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_removeAttribute_29,
		       new Object[] { $param_String_1 },
		       6567373935094810102L);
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
    
    /**
     * Mirror of addPredecessor: the task is marshalled as the single argument under the same
     * exception policy.
     */
    public void removePredecessor(DSTask $param_DSTask_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_removePredecessor_30,
		       new Object[] { $param_DSTask_1 },
		       7356585080390114740L);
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
    
    /**
     * Two arguments are sent in declaration order, name then value. The order must match the
     * parameter list of the resolved Method, String then Serializable.
     */
    public void setAttribute(String $param_String_1,
			     Serializable $param_Serializable_2)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setAttribute_31,
		       new Object[] {
			   $param_String_1, $param_Serializable_2
		       }, -1868305656361294420L);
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
    
    /**
     * Three-argument overload. The Class object is sent as the third array element after the name
     * and value, matching the parameter array used in its lookup.
     */
    public void setAttribute(String $param_String_1,
			     Serializable $param_Serializable_2,
			     Class $param_Class_3)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setAttribute_32,
		       new Object[] {
			   $param_String_1, $param_Serializable_2,
			   $param_Class_3
		       }, -1705197839865830924L);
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
    
    /**
     * The primitive is boxed by choosing the shared Boolean.TRUE or Boolean.FALSE constant, so no
     * new object is created; the array needs Objects, not primitives.
     */
    public void setConditionVariable(boolean $param_boolean_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setConditionVariable_33,
		       new Object[] {
			   $param_boolean_1 ? Boolean.TRUE : Boolean.FALSE
		       }, 7493768803673386414L);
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
    
    /**
     * Sends the callback String as the sole argument. A null String is marshalled as null, not
     * rejected here.
     */
    public void setDSBranchCallback(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setDSBranchCallback_34,
		       new Object[] { $param_String_1 },
		       -4409061933030737101L);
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
    
    /**
     * The DSHandle is sent as given. The read counterpart, getDSGroupRole, casts the result back
     * to DSHandle.
     */
    public void setDSGroupRole(DSHandle $param_DSHandle_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setDSGroupRole_35,
		       new Object[] { $param_DSHandle_1 },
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
    
    /**
     * No-argument void call like setDone's siblings forceDone and forceReady, each with a distinct
     * handle and hash.
     */
    public void setDone() throws DSException, RemoteException {
	try {
	    ref.invoke(this, $method_setDone_36, null, 5780135415828257098L);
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
    
    /**
     * The long is boxed into a Long because the argument array holds only Objects. For example,
     * setDuration(5000) sends Long 5000, which the server side unboxes for the long parameter.
     */
    public void setDuration(long $param_long_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setDuration_37,
		       new Object[] { new Long($param_long_1) },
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
    
    /**
     * The Date is placed in the array as given and marshalled with the call.
     */
    public void setEarliestStartDate(Date $param_Date_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setEarliestStartDate_38,
		       new Object[] { $param_Date_1 },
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
    
    /**
     * Sends one DSTaskID as the false target. It matches the DSTaskID parameter used in the lookup
     * for setFalseTargetId.
     */
    public void setFalseTargetId(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setFalseTargetId_39,
		       new Object[] { $param_DSTaskID_1 },
		       7690638386952934363L);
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
    
    /**
     * Both ints are boxed and sent in parameter order. For example, setLocation(10, 20) sends
     * Integer 10 then Integer 20, matching the int, int lookup.
     */
    public void setLocation(int $param_int_1, int $param_int_2)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setLocation_40,
		       new Object[] {
			   new Integer($param_int_1), new Integer($param_int_2)
		       }, 1584955867090452863L);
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
    
    /**
     * Point overload, with its own handle and hash. The server side therefore receives a call to
     * the Point method, not the int pair method.
     */
    public void setLocation(Point $param_Point_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setLocation_41,
		       new Object[] { $param_Point_1 },
		       -5298477244402239479L);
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
    
    /**
     * Single String argument, sent unchanged.
     */
    public void setName(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setName_42,
		       new Object[] { $param_String_1 },
		       1344297395548290975L);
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
    
    /**
     * Same single String shape as setName, with the setNotes handle and hash.
     */
    public void setNotes(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setNotes_43,
		       new Object[] { $param_String_1 },
		       8571358273891748051L);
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
    
    /**
     * The float is boxed into a Float. For example, setProgress(0.5f) sends Float 0.5.
     */
    public void setProgress(float $param_float_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setProgress_44,
		       new Object[] { new Float($param_float_1) },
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
    
    /**
     * The DSHandle is sent as the single argument; it pairs with getResource.
     */
    public void setResource(DSHandle $param_DSHandle_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setResource_45,
		       new Object[] { $param_DSHandle_1 },
		       1458478240053798885L);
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
    
    /**
     * The int is boxed into an Integer. For example, setScopedID(3) sends Integer 3, matching the
     * int.class parameter in the lookup.
     */
    public void setScopedID(int $param_int_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setScopedID_46,
		       new Object[] { new Integer($param_int_1) },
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
    
    /**
     * Sends the true-target DSTaskID, the counterpart to setFalseTargetId, through the same invoke
     * call and catch chain.
     */
    public void setTrueTargetId(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setTrueTargetId_47,
		       new Object[] { $param_DSTaskID_1 },
		       6577957362210188507L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    // The final catch of Exception here, as in every method, guarantees that only declared
	    // exception types or unchecked ones leave the stub.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
