/*
 * Forwards each call on a remote synchronous multi-branch workflow task over Java RMI. Every
 * public method packs its arguments into an Object array and passes them to the inherited
 * RemoteRef, along with a cached reflective Method and a fixed long hash. It then turns the reply
 * back into the declared return type. A static initializer resolves all fifty-three Method objects
 * once, loading interface and parameter classes through loadClass and caching them in the
 * class-typed static fields. Instances hold nothing but the RemoteRef given to the constructor,
 * and every method sorts failures the same way: runtime, remote and DSException errors pass
 * through, and any other checked exception is wrapped.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask;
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
 * Final and implementing all three remote task interfaces, so a caller may hold it as any of them.
 * No method is looked up on RemoteDSSynchronousTask: every lookup in the static block goes through
 * RemoteDSTask or RemoteDSSyncMultiBranchTask.
 */
public final class DralaSyncMultiBranchTaskImpl_Stub
    extends RemoteStub
    implements RemoteDSSyncMultiBranchTask, RemoteDSSynchronousTask, RemoteDSTask
{
    /**
     * Fixed serial version, so a stub written by one JVM reads back in another instead of
     * depending on a default computed from the class shape.
     */
    private static final long serialVersionUID = 2L;
    
    /**
     * One reflective Method per remote operation, filled in by the static block before any
     * instance exists. The numeric suffix only keeps entries apart, including the two setAttribute
     * and two setLocation overloads. Each stub method passes its own field to ref.invoke, so a
     * method and its field must stay matched.
     */
    private static Method $method_abort_0;
    private static Method $method_addBranchOption_1;
    private static Method $method_addPredecessor_2;
    private static Method $method_forceDone_3;
    private static Method $method_forceReady_4;
    private static Method $method_getAttribute_5;
    private static Method $method_getBranchCount_6;
    private static Method $method_getBranchNumber_7;
    private static Method $method_getBranchOptions_8;
    private static Method $method_getDSGroupRole_9;
    private static Method $method_getDSMultiBranchCallback_10;
    private static Method $method_getDSTaskID_11;
    private static Method $method_getDuration_12;
    private static Method $method_getEarliestStartDate_13;
    private static Method $method_getEndDate_14;
    private static Method $method_getLocation_15;
    private static Method $method_getName_16;
    private static Method $method_getNotes_17;
    private static Method $method_getParent_18;
    private static Method $method_getPredecessors_19;
    private static Method $method_getProgress_20;
    private static Method $method_getResource_21;
    private static Method $method_getScopedID_22;
    private static Method $method_getSelectedBranch_23;
    private static Method $method_getStartDate_24;
    private static Method $method_getState_25;
    private static Method $method_getSuccessorId_26;
    private static Method $method_getSuccessors_27;
    private static Method $method_getTemplateId_28;
    private static Method $method_getTemplateUID_29;
    private static Method $method_getWorkflow_30;
    private static Method $method_hasBranchOption_31;
    private static Method $method_insertBranchOption_32;
    private static Method $method_isRoot_33;
    private static Method $method_removeAttribute_34;
    private static Method $method_removeBranchOption_35;
    private static Method $method_removeBranchOptionAt_36;
    private static Method $method_removePredecessor_37;
    /**
     * Two-argument setAttribute (String, Serializable). The next field is the three-argument form
     * that adds a Class; each overload keeps its own field and its own hash literal below.
     */
    private static Method $method_setAttribute_38;
    private static Method $method_setAttribute_39;
    private static Method $method_setDSGroupRole_40;
    private static Method $method_setDSMultiBranchCallback_41;
    private static Method $method_setDone_42;
    private static Method $method_setDuration_43;
    private static Method $method_setEarliestStartDate_44;
    /**
     * setLocation taking two ints; the next field is the overload taking a Point. The two are told
     * apart only by the parameter types given to getMethod.
     */
    private static Method $method_setLocation_45;
    private static Method $method_setLocation_46;
    private static Method $method_setName_47;
    private static Method $method_setNotes_48;
    private static Method $method_setProgress_49;
    private static Method $method_setResource_50;
    private static Method $method_setScopedID_51;
    private static Method $method_setSelectedBranch_52;
    
    // Lazily resolved classes used to look up the remote methods
    static Class classRemoteDSTask;
    static Class classRemoteDSSyncMultiBranchTask;
    /**
     * Parameter-type caches, set by the first lookup that needs each one. Primitive parameters
     * such as int, long and float use class literals in the static block and need no field here.
     */
    static Class classDSTaskID;
    static Class classDSTask;
    static Class classString;
    static Class classSerializable;
    static Class classClass;
    static Class classDSHandle;
    static Class classDate;
    static Class classPoint;
    
    static {
	// Runs once at class initialization, so every Method is in place before any call is sent. Each
	// ternary reuses a cached Class if it is already set, or otherwise loads it by name and stores
	// it. For example, RemoteDSTask is loaded on the first lookup and reused by every later
	// RemoteDSTask line.
	try {
	    // abort takes no parameters, so getMethod gets no parameter types and matches only the
	    // zero-argument abort.
	    $method_abort_0 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort");
	    // Looks up addBranchOption with exactly one DSTaskID parameter; this line also loads and
	    // caches DSTaskID for the later branch lookups.
	    $method_addBranchOption_1 = (classRemoteDSSyncMultiBranchTask != null ? classRemoteDSSyncMultiBranchTask : (classRemoteDSSyncMultiBranchTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask"))).getMethod("addBranchOption", new Class[] {classDSTaskID != null ? classDSTaskID : (classDSTaskID = loadClass("com.cymelia.docushare.workflow.DSTaskID"))});
	    $method_addPredecessor_2 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[] {classDSTask != null ? classDSTask : (classDSTask = loadClass("com.cymelia.docushare.workflow.DSTask"))});
	    $method_forceDone_3 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone");
	    $method_forceReady_4 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady");
	    $method_getAttribute_5 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[] {classString != null ? classString : (classString = loadClass("java.lang.String"))});
	    // getBranchCount is the first lookup against RemoteDSSyncMultiBranchTask that takes no
	    // parameters; it reuses the class cached by the line above.
	    $method_getBranchCount_6 = (classRemoteDSSyncMultiBranchTask != null ? classRemoteDSSyncMultiBranchTask : (classRemoteDSSyncMultiBranchTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask"))).getMethod("getBranchCount");
	    $method_getBranchNumber_7 = (classRemoteDSSyncMultiBranchTask != null ? classRemoteDSSyncMultiBranchTask : (classRemoteDSSyncMultiBranchTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask"))).getMethod("getBranchNumber", new Class[] {classDSTaskID != null ? classDSTaskID : (classDSTaskID = loadClass("com.cymelia.docushare.workflow.DSTaskID"))});
	    $method_getBranchOptions_8 = (classRemoteDSSyncMultiBranchTask != null ? classRemoteDSSyncMultiBranchTask : (classRemoteDSSyncMultiBranchTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask"))).getMethod("getBranchOptions");
	    $method_getDSGroupRole_9 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole");
	    $method_getDSMultiBranchCallback_10 = (classRemoteDSSyncMultiBranchTask != null ? classRemoteDSSyncMultiBranchTask : (classRemoteDSSyncMultiBranchTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask"))).getMethod("getDSMultiBranchCallback");
	    $method_getDSTaskID_11 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID");
	    $method_getDuration_12 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration");
	    $method_getEarliestStartDate_13 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate");
	    $method_getEndDate_14 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate");
	    $method_getLocation_15 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation");
	    $method_getName_16 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName");
	    $method_getNotes_17 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes");
	    $method_getParent_18 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent");
	    $method_getPredecessors_19 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors");
	    $method_getProgress_20 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress");
	    $method_getResource_21 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource");
	    $method_getScopedID_22 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID");
	    $method_getSelectedBranch_23 = (classRemoteDSSyncMultiBranchTask != null ? classRemoteDSSyncMultiBranchTask : (classRemoteDSSyncMultiBranchTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask"))).getMethod("getSelectedBranch");
	    $method_getStartDate_24 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate");
	    $method_getState_25 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState");
	    // The int.class literal means getSuccessorId is matched only with a primitive int
	    // parameter, not Integer. The stub method boxes the value itself before sending.
	    $method_getSuccessorId_26 = (classRemoteDSSyncMultiBranchTask != null ? classRemoteDSSyncMultiBranchTask : (classRemoteDSSyncMultiBranchTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask"))).getMethod("getSuccessorId", new Class[] {int.class});
	    $method_getSuccessors_27 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors");
	    $method_getTemplateId_28 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId");
	    $method_getTemplateUID_29 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID");
	    $method_getWorkflow_30 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow");
	    $method_hasBranchOption_31 = (classRemoteDSSyncMultiBranchTask != null ? classRemoteDSSyncMultiBranchTask : (classRemoteDSSyncMultiBranchTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask"))).getMethod("hasBranchOption", new Class[] {classDSTaskID != null ? classDSTaskID : (classDSTaskID = loadClass("com.cymelia.docushare.workflow.DSTaskID"))});
	    // Parameter order here, DSTaskID then int, must match the order insertBranchOption packs
	    // its argument array, or the call would carry values for the wrong slots.
	    $method_insertBranchOption_32 = (classRemoteDSSyncMultiBranchTask != null ? classRemoteDSSyncMultiBranchTask : (classRemoteDSSyncMultiBranchTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask"))).getMethod("insertBranchOption", new Class[] {classDSTaskID != null ? classDSTaskID : (classDSTaskID = loadClass("com.cymelia.docushare.workflow.DSTaskID")), int.class});
	    $method_isRoot_33 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot");
	    $method_removeAttribute_34 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[] {classString != null ? classString : (classString = loadClass("java.lang.String"))});
	    $method_removeBranchOption_35 = (classRemoteDSSyncMultiBranchTask != null ? classRemoteDSSyncMultiBranchTask : (classRemoteDSSyncMultiBranchTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask"))).getMethod("removeBranchOption", new Class[] {classDSTaskID != null ? classDSTaskID : (classDSTaskID = loadClass("com.cymelia.docushare.workflow.DSTaskID"))});
	    $method_removeBranchOptionAt_36 = (classRemoteDSSyncMultiBranchTask != null ? classRemoteDSSyncMultiBranchTask : (classRemoteDSSyncMultiBranchTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask"))).getMethod("removeBranchOptionAt", new Class[] {int.class});
	    $method_removePredecessor_37 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[] {classDSTask != null ? classDSTask : (classDSTask = loadClass("com.cymelia.docushare.workflow.DSTask"))});
	    // Resolves the two-argument setAttribute; the following line resolves the overload with an
	    // extra Class parameter under its own field.
	    $method_setAttribute_38 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {classString != null ? classString : (classString = loadClass("java.lang.String")), classSerializable != null ? classSerializable : (classSerializable = loadClass("java.io.Serializable"))});
	    $method_setAttribute_39 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {classString != null ? classString : (classString = loadClass("java.lang.String")), classSerializable != null ? classSerializable : (classSerializable = loadClass("java.io.Serializable")), classClass != null ? classClass : (classClass = loadClass("java.lang.Class"))});
	    $method_setDSGroupRole_40 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[] {classDSHandle != null ? classDSHandle : (classDSHandle = loadClass("com.cymelia.docushare.DSHandle"))});
	    $method_setDSMultiBranchCallback_41 = (classRemoteDSSyncMultiBranchTask != null ? classRemoteDSSyncMultiBranchTask : (classRemoteDSSyncMultiBranchTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask"))).getMethod("setDSMultiBranchCallback", new Class[] {classString != null ? classString : (classString = loadClass("java.lang.String"))});
	    $method_setDone_42 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone");
	    // long.class pairs with setDuration below, which boxes its argument into a Long before
	    // sending.
	    $method_setDuration_43 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[] {long.class});
	    $method_setEarliestStartDate_44 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[] {classDate != null ? classDate : (classDate = loadClass("java.util.Date"))});
	    // This overload is matched by two int.class parameters. The next line matches the Point
	    // overload, whose class is loaded and cached there.
	    $method_setLocation_45 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {int.class, int.class});
	    $method_setLocation_46 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {classPoint != null ? classPoint : (classPoint = loadClass("java.awt.Point"))});
	    $method_setName_47 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[] {classString != null ? classString : (classString = loadClass("java.lang.String"))});
	    $method_setNotes_48 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[] {classString != null ? classString : (classString = loadClass("java.lang.String"))});
	    // float.class pairs with setProgress, which wraps its argument in a Float.
	    $method_setProgress_49 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[] {float.class});
	    $method_setResource_50 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[] {classDSHandle != null ? classDSHandle : (classDSHandle = loadClass("com.cymelia.docushare.DSHandle"))});
	    $method_setScopedID_51 = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class[] {int.class});
	    $method_setSelectedBranch_52 = (classRemoteDSSyncMultiBranchTask != null ? classRemoteDSSyncMultiBranchTask : (classRemoteDSSyncMultiBranchTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask"))).getMethod("setSelectedBranch", new Class[] {int.class});
	} catch (NoSuchMethodException e) {
	    // A method missing from the interfaces on the classpath becomes NoSuchMethodError, which
	    // fails class initialization. Any later use of this class then fails too, rather than
	    // sending calls with a null Method.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }
    
    /**
     * The RemoteRef passed here is the only per-instance state; every remote call below goes
     * through it.
     */
    public DralaSyncMultiBranchTaskImpl_Stub(RemoteRef ref) {
	// RemoteStub hands the reference up to RemoteObject, where it becomes the protected ref field
	// that each method uses.
	super(ref);
    }

    /**
     * Sends abort with a null argument array, the form every parameterless call here uses instead
     * of an empty array. The call returns once ref.invoke completes.
     */
    public void abort()
	throws DSException, RemoteException
    {
	try {
	    // The long literal is the method hash that RemoteRef.invoke takes to name the operation.
	    // It is paired with $method_abort_0, and each method in this class passes its own distinct
	    // literal.
	    ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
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
     * Sends one DSTaskID as a new branch option. The same catch sequence as abort applies, and
     * nothing comes back.
     */
    public void addBranchOption(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    // The single argument goes in a one-element array in parameter order, matching the one
	    // DSTaskID parameter of $method_addBranchOption_1.
	    ref.invoke(this, $method_addBranchOption_1, new Object[] {$param_DSTaskID_1}, -5512726019425859281L);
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
     * Sends the given DSTask as a predecessor of this task; it is the counterpart of
     * removePredecessor, which uses its own Method and hash.
     */
    public void addPredecessor(DSTask $param_DSTask_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_addPredecessor_2, new Object[] {$param_DSTask_1}, -4056868999967420665L);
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
     * Loads a class by name for the static block. A missing class becomes NoClassDefFoundError
     * with the original message. Being an Error, it is not caught by the static block's
     * NoSuchMethodException handler and also stops class initialization.
     */
    static Class loadClass(String className) {
	try {
	    return(Class.forName(className));
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    /**
     * Parameterless void call, sent with a null argument array; forceDone, forceReady and setDone
     * are separate remote operations, each with its own Method and hash.
     */
    public void forceDone()
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_forceDone_3, null, 806606541864827552L);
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
     * Same shape as forceDone, but bound to $method_forceReady_4; the stub itself does not change
     * or check task state.
     */
    public void forceReady()
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_forceReady_4, null, 6850469515934230198L);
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
     * Sends the attribute name and returns whatever object comes back. The (Object) cast checks
     * nothing, so callers must cast the value themselves.
     */
    public Object getAttribute(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    return ((Object) ref.invoke(this, $method_getAttribute_5, new Object[] {$param_String_1}, -7800346774713984066L));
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
     * Primitive results arrive boxed. The reply is cast to Integer and unboxed with intValue, so a
     * reply of any other type raises ClassCastException, which passes through the first catch
     * unwrapped.
     */
    public int getBranchCount()
	throws DSException, RemoteException
    {
	try {
	    return ((Integer) ref.invoke(this, $method_getBranchCount_6, null, -7069479496529076333L)).intValue();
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
     * Sends one DSTaskID and unboxes the Integer reply, in the same way as getBranchCount.
     */
    public int getBranchNumber(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    return ((Integer) ref.invoke(this, $method_getBranchNumber_7, new Object[] {$param_DSTaskID_1}, -1697576609854692666L)).intValue();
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
     * The reply is cast to the DSTaskID array type; an array of any other component type fails
     * that cast as a ClassCastException.
     */
    public DSTaskID[] getBranchOptions()
	throws DSException, RemoteException
    {
	try {
	    return ((DSTaskID[]) ref.invoke(this, $method_getBranchOptions_8, null, 9219525896924927878L));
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
     * Parameterless call whose reply is cast to DSHandle; setDSGroupRole sends a DSHandle under
     * its own Method.
     */
    public DSHandle getDSGroupRole()
	throws DSException, RemoteException
    {
	try {
	    return ((DSHandle) ref.invoke(this, $method_getDSGroupRole_9, null, -7414439970292929908L));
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
     * Returns the callback name as a String; setDSMultiBranchCallback sends a String the same way.
     */
    public String getDSMultiBranchCallback()
	throws DSException, RemoteException
    {
	try {
	    return ((String) ref.invoke(this, $method_getDSMultiBranchCallback_10, null, 8192745463855448408L));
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
     * Fetches this task's DSTaskID, cast from the Object reply, with the shared exception
     * handling.
     */
    public DSTaskID getDSTaskID()
	throws DSException, RemoteException
    {
	try {
	    return ((DSTaskID) ref.invoke(this, $method_getDSTaskID_11, null, -3389127895960926985L));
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
     * The reply is cast to Long and unboxed with longValue; setDuration boxes its argument as a
     * Long on the way out.
     */
    public long getDuration()
	throws DSException, RemoteException
    {
	try {
	    return ((Long) ref.invoke(this, $method_getDuration_12, null, -8674195604702705958L)).longValue();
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
     * The reply is cast to Date; setEarliestStartDate sends a Date argument in a one-element
     * array.
     */
    public Date getEarliestStartDate()
	throws DSException, RemoteException
    {
	try {
	    return ((Date) ref.invoke(this, $method_getEarliestStartDate_13, null, 3459002881962925184L));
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
     * Read-only from this stub: there is no setEndDate here, only the getter bound to
     * $method_getEndDate_14.
     */
    public Date getEndDate()
	throws DSException, RemoteException
    {
	try {
	    return ((Date) ref.invoke(this, $method_getEndDate_14, null, -4343768589053738267L));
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
     * The reply is cast to java.awt.Point; two setters exist, one taking a Point and one taking
     * two ints.
     */
    public Point getLocation()
	throws DSException, RemoteException
    {
	try {
	    return ((Point) ref.invoke(this, $method_getLocation_15, null, -1822269378855733364L));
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
     * Returns the name as a String; setName sends one String argument.
     */
    public String getName()
	throws DSException, RemoteException
    {
	try {
	    return ((String) ref.invoke(this, $method_getName_16, null, 6317137956467216454L));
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
     * Returns the notes String; setNotes sends one under $method_setNotes_48.
     */
    public String getNotes()
	throws DSException, RemoteException
    {
	try {
	    return ((String) ref.invoke(this, $method_getNotes_17, null, 1439440066336720400L));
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
     * The reply is cast to DSTask.
     */
    public DSTask getParent()
	throws DSException, RemoteException
    {
	try {
	    return ((DSTask) ref.invoke(this, $method_getParent_18, null, -5576154698288760062L));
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
     * Returns a raw ArrayList. The cast checks only the list type, not its elements, so element
     * types are unchecked here.
     */
    public ArrayList getPredecessors()
	throws DSException, RemoteException
    {
	try {
	    return ((ArrayList) ref.invoke(this, $method_getPredecessors_19, null, -8892609140551249114L));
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
     * The reply is cast to Float and unboxed; setProgress wraps a float in a Float, for example
     * 0.5f becomes Float 0.5.
     */
    public float getProgress()
	throws DSException, RemoteException
    {
	try {
	    return ((Float) ref.invoke(this, $method_getProgress_20, null, 7760517389683041827L)).floatValue();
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
     * The reply is cast to DSHandle; setResource sends a DSHandle argument.
     */
    public DSHandle getResource()
	throws DSException, RemoteException
    {
	try {
	    return ((DSHandle) ref.invoke(this, $method_getResource_21, null, 4882999769776515960L));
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
     * Integer reply unboxed to int; setScopedID sends its int boxed as an Integer.
     */
    public int getScopedID()
	throws DSException, RemoteException
    {
	try {
	    return ((Integer) ref.invoke(this, $method_getScopedID_22, null, 7965220928974192445L)).intValue();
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
     * Integer reply unboxed; setSelectedBranch sends an int under its own Method.
     */
    public int getSelectedBranch()
	throws DSException, RemoteException
    {
	try {
	    return ((Integer) ref.invoke(this, $method_getSelectedBranch_23, null, 3727423645041166447L)).intValue();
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
     * The reply is cast to Date, as with the other date getters.
     */
    public Date getStartDate()
	throws DSException, RemoteException
    {
	try {
	    return ((Date) ref.invoke(this, $method_getStartDate_24, null, -4207498389847345344L));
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
     * The reply is cast to DSTaskState; no method in this stub sets the state directly.
     */
    public DSTaskState getState()
	throws DSException, RemoteException
    {
	try {
	    return ((DSTaskState) ref.invoke(this, $method_getState_25, null, -7122574120112567347L));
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
     * The int index is boxed before sending. For example, getSuccessorId(2) sends Object[]{Integer
     * 2}, and the reply is cast to DSTaskID.
     */
    public DSTaskID getSuccessorId(int $param_int_1)
	throws DSException, RemoteException
    {
	try {
	    return ((DSTaskID) ref.invoke(this, $method_getSuccessorId_26, new Object[] {new Integer($param_int_1)}, -2095280820867869430L));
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
     * Returns a raw ArrayList, like getPredecessors, with its elements unchecked.
     */
    public ArrayList getSuccessors()
	throws DSException, RemoteException
    {
	try {
	    return ((ArrayList) ref.invoke(this, $method_getSuccessors_27, null, -6964904694839780212L));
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
     * Integer reply unboxed with intValue, using the same cast pattern as the other int getters.
     */
    public int getTemplateId()
	throws DSException, RemoteException
    {
	try {
	    return ((Integer) ref.invoke(this, $method_getTemplateId_28, null, -5863628649201522130L)).intValue();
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
     * The reply is cast to String; it is separate from getTemplateId, which returns an int.
     */
    public String getTemplateUID()
	throws DSException, RemoteException
    {
	try {
	    return ((String) ref.invoke(this, $method_getTemplateUID_29, null, 3731141152128643650L));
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
     * The reply is cast to DSWorkflow, with the same exception sorting as the rest.
     */
    public DSWorkflow getWorkflow()
	throws DSException, RemoteException
    {
	try {
	    return ((DSWorkflow) ref.invoke(this, $method_getWorkflow_30, null, 5473626389812657762L));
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
     * Sends one DSTaskID; the reply is cast to Boolean and unboxed with booleanValue.
     */
    public boolean hasBranchOption(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    return ((Boolean) ref.invoke(this, $method_hasBranchOption_31, new Object[] {$param_DSTaskID_1}, 1382055811395305401L)).booleanValue();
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
     * Packs the id and the boxed position in parameter order. For example, insertBranchOption(id,
     * 1) sends Object[]{id, Integer 1}, matching the DSTaskID-then-int lookup.
     */
    public void insertBranchOption(DSTaskID $param_DSTaskID_1, int $param_int_2)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_insertBranchOption_32, new Object[] {$param_DSTaskID_1, new Integer($param_int_2)}, 1229694320917122095L);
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
     * Parameterless call; the Boolean reply is unboxed to a primitive boolean.
     */
    public boolean isRoot()
	throws DSException, RemoteException
    {
	try {
	    return ((Boolean) ref.invoke(this, $method_isRoot_33, null, 7675313907183588990L)).booleanValue();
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
     * Sends the attribute name as the single argument; it pairs with the two setAttribute
     * overloads and getAttribute.
     */
    public void removeAttribute(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_removeAttribute_34, new Object[] {$param_String_1}, 6567373935094810102L);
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
     * Removes a branch option by its DSTaskID; removeBranchOptionAt removes one by int position
     * instead, under a different Method and hash.
     */
    public void removeBranchOption(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_removeBranchOption_35, new Object[] {$param_DSTaskID_1}, 4146542605928480295L);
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
     * The position is boxed as an Integer. For example, index 0 sends Object[]{Integer 0}.
     */
    public void removeBranchOptionAt(int $param_int_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_removeBranchOptionAt_36, new Object[] {new Integer($param_int_1)}, -7289420528253867314L);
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
     * Sends the DSTask to be removed as a predecessor; it is the counterpart of addPredecessor.
     */
    public void removePredecessor(DSTask $param_DSTask_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_removePredecessor_37, new Object[] {$param_DSTask_1}, 7356585080390114740L);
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
     * Sends the name and value as a two-element array, bound to the two-argument lookup
     * $method_setAttribute_38.
     */
    public void setAttribute(String $param_String_1, Serializable $param_Serializable_2)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setAttribute_38, new Object[] {$param_String_1, $param_Serializable_2}, -1868305656361294420L);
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
     * Adds a Class as the third array element and uses $method_setAttribute_39, so the remote side
     * receives the three-argument overload.
     */
    public void setAttribute(String $param_String_1, Serializable $param_Serializable_2, Class $param_Class_3)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setAttribute_39, new Object[] {$param_String_1, $param_Serializable_2, $param_Class_3}, -1705197839865830924L);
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
     * Sends a DSHandle as the group role; getDSGroupRole reads it back as a DSHandle.
     */
    public void setDSGroupRole(DSHandle $param_DSHandle_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setDSGroupRole_40, new Object[] {$param_DSHandle_1}, 8455760448167682493L);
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
     * Sends the callback name as a String; getDSMultiBranchCallback returns one.
     */
    public void setDSMultiBranchCallback(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setDSMultiBranchCallback_41, new Object[] {$param_String_1}, 4659096126848513032L);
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
     * Sent with no arguments under $method_setDone_42, a different operation from forceDone.
     */
    public void setDone()
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setDone_42, null, 5780135415828257098L);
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
     * The long is boxed as a Long before sending. For example, setDuration(5000L) sends
     * Object[]{Long 5000}.
     */
    public void setDuration(long $param_long_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setDuration_43, new Object[] {new Long($param_long_1)}, -6704128985975431065L);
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
     * Sends the Date as the single argument.
     */
    public void setEarliestStartDate(Date $param_Date_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setEarliestStartDate_44, new Object[] {$param_Date_1}, 6994499590828868465L);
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
     * Both ints are boxed in order. For example, setLocation(10, 20) sends Object[]{Integer 10,
     * Integer 20} under $method_setLocation_45, not the Point overload.
     */
    public void setLocation(int $param_int_1, int $param_int_2)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setLocation_45, new Object[] {new Integer($param_int_1), new Integer($param_int_2)}, 1584955867090452863L);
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
     * Sends the Point itself as one argument under $method_setLocation_46.
     */
    public void setLocation(Point $param_Point_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setLocation_46, new Object[] {$param_Point_1}, -5298477244402239479L);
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
     * Sends the name as one String; getName returns a String.
     */
    public void setName(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setName_47, new Object[] {$param_String_1}, 1344297395548290975L);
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
     * Sends the notes as one String argument.
     */
    public void setNotes(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setNotes_48, new Object[] {$param_String_1}, 8571358273891748051L);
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
     * The float is wrapped in a Float to fit the Object array, matching the float.class lookup.
     */
    public void setProgress(float $param_float_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setProgress_49, new Object[] {new Float($param_float_1)}, -7148391885744113496L);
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
     * Sends a DSHandle as the resource; getResource returns one.
     */
    public void setResource(DSHandle $param_DSHandle_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setResource_50, new Object[] {$param_DSHandle_1}, 1458478240053798885L);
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
     * The int is boxed as an Integer. For example, setScopedID(7) sends Object[]{Integer 7}.
     */
    public void setScopedID(int $param_int_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setScopedID_51, new Object[] {new Integer($param_int_1)}, -9199472327722417171L);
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
     * The branch index is boxed as an Integer and sent under $method_setSelectedBranch_52;
     * getSelectedBranch reads an int back.
     */
    public void setSelectedBranch(int $param_int_1)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_setSelectedBranch_52, new Object[] {new Integer($param_int_1)}, 7851174383013785718L);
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
