/*
 * Forwards every call on a workflow exception task across Java RMI. The stub holds a RemoteRef and
 * turns each interface method into a single RemoteRef.invoke call. That call carries a reflective
 * Method, the boxed arguments and a per-method long hash. The static initializer resolves all
 * forty-four Method objects once, by name and exact parameter types, on RemoteDSTask or
 * RemoteDSExceptionTask, and caches the Class objects it needs in static fields along the way.
 * Results come back as Object and are cast, or unboxed for primitive return types. Failures are
 * sorted into rethrown runtime, remote and DSException cases, and any other checked exception is
 * wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSExceptionTask;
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
 * One instance can be used wherever any of the three remote interfaces is expected. It keeps no
 * per-instance state beyond the RemoteRef held by RemoteStub, so concurrent callers share only
 * that ref and the private Method fields, which are written only by the static initializer.
 */
public final class DralaExceptionTaskImpl_Stub
    extends RemoteStub
    implements RemoteDSExceptionTask, RemoteDSSynchronousTask, RemoteDSTask
{
    /**
     * Stubs are serializable objects that move between virtual machines, so this fixed value has
     * to match in the copies of the class on both sides. If it is changed, stubs serialized by the
     * other side no longer deserialize.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Reflective handles for the remote methods, one per overload, numbered in the order the
     * static initializer fills them. Each is passed to RemoteRef.invoke together with its own long
     * constant, so a field and its constant must stay paired. The two setAttribute and two
     * setLocation overloads each get a separate field.
     */
    private static Method $method_abort_0;
    private static Method $method_addPredecessor_1;
    private static Method $method_forceDone_2;
    private static Method $method_forceReady_3;
    private static Method $method_getAttribute_4;
    private static Method $method_getDSGroupRole_5;
    private static Method $method_getDSTaskID_6;
    private static Method $method_getDuration_7;
    private static Method $method_getEarliestStartDate_8;
    private static Method $method_getEndDate_9;
    private static Method $method_getLocation_10;
    private static Method $method_getName_11;
    private static Method $method_getNotes_12;
    private static Method $method_getParent_13;
    private static Method $method_getPredecessors_14;
    private static Method $method_getProgress_15;
    private static Method $method_getResource_16;
    private static Method $method_getScopedID_17;
    private static Method $method_getStartDate_18;
    private static Method $method_getState_19;
    private static Method $method_getSuccessors_20;
    private static Method $method_getTarget_21;
    private static Method $method_getTargetId_22;
    private static Method $method_getTemplateId_23;
    private static Method $method_getTemplateUID_24;
    private static Method $method_getWorkflow_25;
    private static Method $method_isRoot_26;
    private static Method $method_removeAttribute_27;
    private static Method $method_removePredecessor_28;
    private static Method $method_setAttribute_29;
    private static Method $method_setAttribute_30;
    private static Method $method_setDSGroupRole_31;
    private static Method $method_setDone_32;
    private static Method $method_setDuration_33;
    private static Method $method_setEarliestStartDate_34;
    private static Method $method_setLocation_35;
    private static Method $method_setLocation_36;
    private static Method $method_setName_37;
    private static Method $method_setNotes_38;
    private static Method $method_setProgress_39;
    private static Method $method_setResource_40;
    private static Method $method_setScopedID_41;
    private static Method $method_setTarget_42;
    private static Method $method_setTargetId_43;
    /**
     * Each Class cache field is null until the initializer first needs that type, then holds the
     * Class that class$ loaded. The string literal in each branch, not the field name, decides
     * which class is loaded. The fields are package-private rather than private.
     */
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
    static Class class$com$xerox$docushare$workflow$DSTask;
    static Class class$java$lang$String;
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSExceptionTask;
    static Class class$java$io$Serializable;
    static Class class$java$lang$Class;
    static Class class$com$xerox$docushare$DSHandle;
    static Class class$java$util$Date;
    static Class class$java$awt$Point;
    static Class class$com$xerox$docushare$workflow$DSTaskID;
    
    static {
        // Every lookup block repeats two steps: make sure the declaring interface and each
        // parameter type are cached, then call getMethod with a parameter-type array. getMethod
        // matches the declared parameter types exactly, so a wrong entry ends in
        // NoSuchMethodException. For example, using Long.class where Long.TYPE is needed would
        // fail.
        try {
            // cls holds the interface being searched, paramCls holds one parameter type at a time,
            // and clsArr holds the parameter list for the current getMethod call. All three are
            // reused across every lookup.
            Class cls;
            Class paramCls;
            Class clsArr[];
            // The first block finds the cache empty and loads RemoteDSTask through class$. Every
            // later block for the same interface takes the else branch and reuses the cached
            // Class.
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            // Methods without parameters are looked up with an empty Class array, which getMethod
            // treats as a method taking no arguments.
            $method_abort_0 = cls.getMethod("abort", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            // A fresh array, sized to the parameter count, is built for each method that takes
            // parameters. That way no lookup sees types left in place by the previous one.
            clsArr = new Class[1];
            if (class$com$xerox$docushare$workflow$DSTask == null) {
                paramCls = class$("com.cymelia.docushare.workflow.DSTask");
                class$com$xerox$docushare$workflow$DSTask = paramCls;
            }
            else paramCls = class$com$xerox$docushare$workflow$DSTask;
            clsArr[0] = paramCls;
            // addPredecessor is declared with a DSTask parameter, so the array holds that
            // interface's Class. A lookup naming a concrete task class would not match.
            $method_addPredecessor_1 = cls.getMethod("addPredecessor", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_forceDone_2 = cls.getMethod("forceDone", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_forceReady_3 = cls.getMethod("forceReady", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            // The String Class is cached on its first use here. It is reused later by
            // removeAttribute, both setAttribute overloads, setName and setNotes.
            clsArr = new Class[1];
            if (class$java$lang$String == null) {
                paramCls = class$("java.lang.String");
                class$java$lang$String = paramCls;
            }
            else paramCls = class$java$lang$String;
            clsArr[0] = paramCls;
            // getAttribute(String) is the first lookup whose parameter is a library type rather
            // than a workflow type.
            $method_getAttribute_4 = cls.getMethod("getAttribute", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getDSGroupRole_5 = cls.getMethod("getDSGroupRole", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getDSTaskID_6 = cls.getMethod("getDSTaskID", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getDuration_7 = cls.getMethod("getDuration", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getEarliestStartDate_8 = cls.getMethod("getEarliestStartDate", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getEndDate_9 = cls.getMethod("getEndDate", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getLocation_10 = cls.getMethod("getLocation", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getName_11 = cls.getMethod("getName", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getNotes_12 = cls.getMethod("getNotes", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getParent_13 = cls.getMethod("getParent", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getPredecessors_14 = cls.getMethod("getPredecessors", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getProgress_15 = cls.getMethod("getProgress", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getResource_16 = cls.getMethod("getResource", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getScopedID_17 = cls.getMethod("getScopedID", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getStartDate_18 = cls.getMethod("getStartDate", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getState_19 = cls.getMethod("getState", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getSuccessors_20 = cls.getMethod("getSuccessors", new Class[] {});
            // The two target accessors are searched on RemoteDSExceptionTask, so cls switches
            // interface here and stays switched for getTargetId.
            if (class$com$xerox$docushare$workflow$impl$RemoteDSExceptionTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSExceptionTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSExceptionTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSExceptionTask;
            $method_getTarget_21 = cls.getMethod("getTarget", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSExceptionTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSExceptionTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSExceptionTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSExceptionTask;
            $method_getTargetId_22 = cls.getMethod("getTargetId", new Class[] {});
            // cls goes back to RemoteDSTask for the template, workflow, attribute and remaining
            // setter lookups. It switches again only for setTarget and setTargetId at the end.
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getTemplateId_23 = cls.getMethod("getTemplateId", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getTemplateUID_24 = cls.getMethod("getTemplateUID", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_getWorkflow_25 = cls.getMethod("getWorkflow", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            $method_isRoot_26 = cls.getMethod("isRoot", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            // removeAttribute takes one String, which is already cached by now, so only the else
            // branch runs.
            clsArr = new Class[1];
            if (class$java$lang$String == null) {
                paramCls = class$("java.lang.String");
                class$java$lang$String = paramCls;
            }
            else paramCls = class$java$lang$String;
            clsArr[0] = paramCls;
            $method_removeAttribute_27 = cls.getMethod("removeAttribute", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            // removePredecessor mirrors addPredecessor and needs the same DSTask parameter type.
            clsArr = new Class[1];
            if (class$com$xerox$docushare$workflow$DSTask == null) {
                paramCls = class$("com.cymelia.docushare.workflow.DSTask");
                class$com$xerox$docushare$workflow$DSTask = paramCls;
            }
            else paramCls = class$com$xerox$docushare$workflow$DSTask;
            clsArr[0] = paramCls;
            $method_removePredecessor_28 = cls.getMethod("removePredecessor", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            // setAttribute is overloaded, so the two lookups differ only in their arrays. This one
            // is (String, Serializable). The next adds a Class, giving two Method fields and two
            // hash constants.
            clsArr = new Class[2];
            if (class$java$lang$String == null) {
                paramCls = class$("java.lang.String");
                class$java$lang$String = paramCls;
            }
            else paramCls = class$java$lang$String;
            clsArr[0] = paramCls;
            if (class$java$io$Serializable == null) {
                paramCls = class$("java.io.Serializable");
                class$java$io$Serializable = paramCls;
            }
            else paramCls = class$java$io$Serializable;
            clsArr[1] = paramCls;
            $method_setAttribute_29 = cls.getMethod("setAttribute", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            // Three parameter types in declaration order: String, Serializable, Class. Reordering
            // the array would describe a signature the interface does not declare, and the lookup
            // would fail.
            clsArr = new Class[3];
            if (class$java$lang$String == null) {
                paramCls = class$("java.lang.String");
                class$java$lang$String = paramCls;
            }
            else paramCls = class$java$lang$String;
            clsArr[0] = paramCls;
            if (class$java$io$Serializable == null) {
                paramCls = class$("java.io.Serializable");
                class$java$io$Serializable = paramCls;
            }
            else paramCls = class$java$io$Serializable;
            clsArr[1] = paramCls;
            if (class$java$lang$Class == null) {
                paramCls = class$("java.lang.Class");
                class$java$lang$Class = paramCls;
            }
            else paramCls = class$java$lang$Class;
            clsArr[2] = paramCls;
            $method_setAttribute_30 = cls.getMethod("setAttribute", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            // DSHandle is cached here for setDSGroupRole and reused for setResource further down.
            clsArr = new Class[1];
            if (class$com$xerox$docushare$DSHandle == null) {
                paramCls = class$("com.cymelia.docushare.DSHandle");
                class$com$xerox$docushare$DSHandle = paramCls;
            }
            else paramCls = class$com$xerox$docushare$DSHandle;
            clsArr[0] = paramCls;
            $method_setDSGroupRole_31 = cls.getMethod("setDSGroupRole", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            // setDone takes no parameters; it is separate from forceDone, which was looked up near
            // the start.
            $method_setDone_32 = cls.getMethod("setDone", new Class[] {});
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            clsArr = new Class[1];
            // A primitive parameter is named by its wrapper's TYPE constant. Long.TYPE stands for
            // long, so this matches setDuration(long) and not a method taking a Long.
            clsArr[0] = Long.TYPE;
            $method_setDuration_33 = cls.getMethod("setDuration", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            // Date is needed only for setEarliestStartDate; the Date getters take no parameters
            // and need no parameter types.
            clsArr = new Class[1];
            if (class$java$util$Date == null) {
                paramCls = class$("java.util.Date");
                class$java$util$Date = paramCls;
            }
            else paramCls = class$java$util$Date;
            clsArr[0] = paramCls;
            $method_setEarliestStartDate_34 = cls.getMethod("setEarliestStartDate", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            // setLocation(int, int) is described by two Integer.TYPE entries. The Point overload
            // just below gets its own field and its own constant.
            clsArr = new Class[2];
            clsArr[0] = Integer.TYPE;
            clsArr[1] = Integer.TYPE;
            $method_setLocation_35 = cls.getMethod("setLocation", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            // java.awt.Point is the parameter type of the second setLocation overload and is
            // loaded through the same cache as the workflow types.
            clsArr = new Class[1];
            if (class$java$awt$Point == null) {
                paramCls = class$("java.awt.Point");
                class$java$awt$Point = paramCls;
            }
            else paramCls = class$java$awt$Point;
            clsArr[0] = paramCls;
            $method_setLocation_36 = cls.getMethod("setLocation", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            clsArr = new Class[1];
            if (class$java$lang$String == null) {
                paramCls = class$("java.lang.String");
                class$java$lang$String = paramCls;
            }
            else paramCls = class$java$lang$String;
            clsArr[0] = paramCls;
            $method_setName_37 = cls.getMethod("setName", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            clsArr = new Class[1];
            if (class$java$lang$String == null) {
                paramCls = class$("java.lang.String");
                class$java$lang$String = paramCls;
            }
            else paramCls = class$java$lang$String;
            clsArr[0] = paramCls;
            $method_setNotes_38 = cls.getMethod("setNotes", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            clsArr = new Class[1];
            // Float.TYPE matches the primitive float parameter of setProgress.
            clsArr[0] = Float.TYPE;
            $method_setProgress_39 = cls.getMethod("setProgress", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            clsArr = new Class[1];
            if (class$com$xerox$docushare$DSHandle == null) {
                paramCls = class$("com.cymelia.docushare.DSHandle");
                class$com$xerox$docushare$DSHandle = paramCls;
            }
            else paramCls = class$com$xerox$docushare$DSHandle;
            clsArr[0] = paramCls;
            $method_setResource_40 = cls.getMethod("setResource", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            clsArr = new Class[1];
            // Integer.TYPE matches the primitive int parameter of setScopedID.
            clsArr[0] = Integer.TYPE;
            $method_setScopedID_41 = cls.getMethod("setScopedID", clsArr);
            // setTarget and setTargetId are the last two lookups, and both search
            // RemoteDSExceptionTask.
            if (class$com$xerox$docushare$workflow$impl$RemoteDSExceptionTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSExceptionTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSExceptionTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSExceptionTask;
            clsArr = new Class[1];
            if (class$com$xerox$docushare$workflow$DSTask == null) {
                paramCls = class$("com.cymelia.docushare.workflow.DSTask");
                class$com$xerox$docushare$workflow$DSTask = paramCls;
            }
            else paramCls = class$com$xerox$docushare$workflow$DSTask;
            clsArr[0] = paramCls;
            $method_setTarget_42 = cls.getMethod("setTarget", clsArr);
            if (class$com$xerox$docushare$workflow$impl$RemoteDSExceptionTask == null) {
                cls = class$("com.cymelia.docushare.workflow.impl.RemoteDSExceptionTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSExceptionTask = cls;
            }
            else cls = class$com$xerox$docushare$workflow$impl$RemoteDSExceptionTask;
            // DSTaskID is loaded here on its first and only use as a parameter type.
            clsArr = new Class[1];
            if (class$com$xerox$docushare$workflow$DSTaskID == null) {
                paramCls = class$("com.cymelia.docushare.workflow.DSTaskID");
                class$com$xerox$docushare$workflow$DSTaskID = paramCls;
            }
            else paramCls = class$com$xerox$docushare$workflow$DSTaskID;
            clsArr[0] = paramCls;
            $method_setTargetId_43 = cls.getMethod("setTargetId", clsArr);
        }
        catch (NoSuchMethodException noSuchMethodException) {
            // A method missing from either interface turns into NoSuchMethodError. Because that is
            // an Error thrown from a static initializer, the class fails to initialize and later
            // attempts to use it fail too, so the problem shows up at load time rather than on a
            // remote call. A NoClassDefFoundError from class$ is not caught here and has the same
            // effect.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    // constructors
    public DralaExceptionTaskImpl_Stub(RemoteRef ref) {
        // RemoteStub keeps the given RemoteRef as the inherited field ref. Every forwarding method
        // below invokes through that field.
        super(ref);
    }
    
    // methods from remote interfaces
    // implementation of abort()
    public void abort() throws DSException, RemoteException {
        // Every forwarding method has the same shape: one ref.invoke call inside a try, then four
        // catch clauses whose order matters.
        try {
            // Methods without arguments pass null as the argument array. The long constant is the
            // operation hash that RemoteRef.invoke carries so the server side can select the
            // method. It belongs to this Method field alone.
            Object object = ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
            // The invoke result is not used because abort returns void; reaching this line means
            // the remote call completed without an exception.
            return;
        } catch (RuntimeException runtimeException) {
            // Unchecked exceptions pass through unchanged, including those the remote method threw
            // and the RMI runtime rethrew here. This clause has to come before the catch of
            // Exception, which would otherwise wrap them.
            throw runtimeException;
        } catch (RemoteException remoteException) {
            // Transport and marshalling failures arrive as RemoteException and are passed on as
            // they are, matching the throws clause.
            throw remoteException;
        } catch (DSException dSException) {
            // DSException is declared by the interface method, so a DSException raised on the
            // server reaches the caller as itself.
            throw dSException;
        } catch (Exception exception) {
            // Anything else that reaches this point is a checked exception the method does not
            // declare. UnexpectedException is a RemoteException, so it fits the throws clause, and
            // it keeps the original exception as its cause.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of addPredecessor(DSTask)
    public void addPredecessor(DSTask dSTask) throws DSException, RemoteException {
        try {
            // The task argument goes into a one-element array whose position matches the single
            // DSTask entry used when this Method was looked up.
            Object object = ref.invoke(this, $method_addPredecessor_1, new Object[] {dSTask }, -4056868999967420665L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    
    /**
     * Loads a class by fully qualified name for the static initializer, using the class loader
     * that defined this stub. A ClassNotFoundException becomes NoClassDefFoundError with the same
     * message. Because that is an Error, it also aborts class initialization, since the
     * initializer catches only NoSuchMethodException.
     */
    static Class class$(String string) {
        Class cls;
        try {
            cls = Class.forName(string);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
        return cls;
    }
    
    // implementation of forceDone()
    public void forceDone() throws DSException, RemoteException {
        try {
            // forceDone has the same shape as abort: no arguments and no result used. Only the
            // Method field and the hash constant differ.
            Object object = ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of forceReady()
    public void forceReady() throws DSException, RemoteException {
        try {
            // forceReady is forwarded in the same way, with its own Method field and hash
            // constant.
            Object object = ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getAttribute(String)
    public Object getAttribute(String string) throws DSException, RemoteException {
        try {
            // The attribute name is sent as the only argument. The value comes back as whatever
            // object the server returned, and the cast to Object cannot fail.
            Object object = ref.invoke(this, $method_getAttribute_4, new Object[] {string }, -7800346774713984066L);
            return ((Object) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getDSGroupRole()
    public DSHandle getDSGroupRole() throws DSException, RemoteException {
        try {
            // The result is cast to DSHandle. If the server returned some other type, the
            // ClassCastException is a RuntimeException and leaves through the first catch
            // unchanged.
            Object object = ref.invoke(this, $method_getDSGroupRole_5, null, -7414439970292929908L);
            return ((DSHandle) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getDSTaskID()
    public DSTaskID getDSTaskID() throws DSException, RemoteException {
        try {
            // A null result passes through the cast to DSTaskID unchanged, so callers can receive
            // null here.
            Object object = ref.invoke(this, $method_getDSTaskID_6, null, -3389127895960926985L);
            return ((DSTaskID) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getDuration()
    public long getDuration() throws DSException, RemoteException {
        try {
            // invoke is typed to return Object, so the primitive long result of the remote method
            // arrives boxed as a Long.
            Object object = ref.invoke(this, $method_getDuration_7, null, -8674195604702705958L);
            // Unboxing turns a Long of 5000 into 5000. A null result would throw
            // NullPointerException, which the RuntimeException clause passes on.
            return ((Long) object).longValue();
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            // Reached only when the server side raised a checked exception other than DSException
            // and RemoteException.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getEarliestStartDate()
    public Date getEarliestStartDate() throws DSException, RemoteException {
        try {
            // The earliest start date comes back as a Date. Its own hash constant is what
            // separates this call from the other Date getters.
            Object object = ref.invoke(this, $method_getEarliestStartDate_8, null, 3459002881962925184L);
            return ((Date) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getEndDate()
    public Date getEndDate() throws DSException, RemoteException {
        try {
            // Same pattern as the other Date getters; the result is cast to Date, or null is
            // passed through.
            Object object = ref.invoke(this, $method_getEndDate_9, null, -4343768589053738267L);
            return ((Date) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getLocation()
    public Point getLocation() throws DSException, RemoteException {
        try {
            // The location is returned as a Point. The two setLocation overloads are the write
            // side, and each has its own Method field.
            Object object = ref.invoke(this, $method_getLocation_10, null, -1822269378855733364L);
            return ((Point) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getName()
    public String getName() throws DSException, RemoteException {
        try {
            // The name is sent back as a String, and null passes through the cast.
            Object object = ref.invoke(this, $method_getName_11, null, 6317137956467216454L);
            return ((String) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getNotes()
    public String getNotes() throws DSException, RemoteException {
        try {
            // Notes are returned exactly like the name, through a String cast.
            Object object = ref.invoke(this, $method_getNotes_12, null, 1439440066336720400L);
            return ((String) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getParent()
    public DSTask getParent() throws DSException, RemoteException {
        try {
            // The parent comes back typed as DSTask; the cast checks only that interface.
            Object object = ref.invoke(this, $method_getParent_13, null, -5576154698288760062L);
            return ((DSTask) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getPredecessors()
    public ArrayList getPredecessors() throws DSException, RemoteException {
        try {
            // The cast checks only that the result is an ArrayList. The element types are not
            // checked here, so a wrong element surfaces later when the caller casts it.
            Object object = ref.invoke(this, $method_getPredecessors_14, null, -8892609140551249114L);
            return ((ArrayList) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getProgress()
    public float getProgress() throws DSException, RemoteException {
        try {
            // The float result arrives boxed as a Float for the same reason as getDuration.
            Object object = ref.invoke(this, $method_getProgress_15, null, 7760517389683041827L);
            // A Float of 0.5 unboxes to 0.5f; a null result would throw NullPointerException,
            // which is passed on unchanged.
            return ((Float) object).floatValue();
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getResource()
    public DSHandle getResource() throws DSException, RemoteException {
        try {
            // The resource handle is returned through a DSHandle cast, the same type used for the
            // group role.
            Object object = ref.invoke(this, $method_getResource_16, null, 4882999769776515960L);
            return ((DSHandle) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getScopedID()
    public int getScopedID() throws DSException, RemoteException {
        try {
            // The int result arrives boxed as an Integer.
            Object object = ref.invoke(this, $method_getScopedID_17, null, 7965220928974192445L);
            // An Integer of 7 unboxes to 7; a result of another type would fail the cast here and
            // leave as a RuntimeException.
            return ((Integer) object).intValue();
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getStartDate()
    public Date getStartDate() throws DSException, RemoteException {
        try {
            // The start date uses the same Date cast as getEndDate and getEarliestStartDate.
            Object object = ref.invoke(this, $method_getStartDate_18, null, -4207498389847345344L);
            return ((Date) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getState()
    public DSTaskState getState() throws DSException, RemoteException {
        try {
            // The state comes back typed as DSTaskState, a type this stub only casts to and never
            // looks up.
            Object object = ref.invoke(this, $method_getState_19, null, -7122574120112567347L);
            return ((DSTaskState) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getSuccessors()
    public ArrayList getSuccessors() throws DSException, RemoteException {
        try {
            // The successors come back as a raw ArrayList, just like getPredecessors, with only
            // the list type checked.
            Object object = ref.invoke(this, $method_getSuccessors_20, null, -6964904694839780212L);
            return ((ArrayList) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getTarget()
    public DSTask getTarget() throws DSException, RemoteException {
        try {
            // This call uses the Method that was looked up on RemoteDSExceptionTask; the
            // forwarding itself does not differ from the task methods.
            Object object = ref.invoke(this, $method_getTarget_21, null, -2315803201408307575L);
            return ((DSTask) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getTargetId()
    public DSTaskID getTargetId() throws DSException, RemoteException {
        try {
            // The target's identifier comes back as a DSTaskID, the same type that setTargetId
            // sends.
            Object object = ref.invoke(this, $method_getTargetId_22, null, 4397414587908825366L);
            return ((DSTaskID) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getTemplateId()
    public int getTemplateId() throws DSException, RemoteException {
        try {
            // The template id arrives boxed as an Integer, like getScopedID.
            Object object = ref.invoke(this, $method_getTemplateId_23, null, -5863628649201522130L);
            // Unboxed to int; a null result would throw NullPointerException through the
            // RuntimeException clause.
            return ((Integer) object).intValue();
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getTemplateUID()
    public String getTemplateUID() throws DSException, RemoteException {
        try {
            // The template UID is a String and needs no unboxing.
            Object object = ref.invoke(this, $method_getTemplateUID_24, null, 3731141152128643650L);
            return ((String) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of getWorkflow()
    public DSWorkflow getWorkflow() throws DSException, RemoteException {
        try {
            // The workflow comes back typed as DSWorkflow.
            Object object = ref.invoke(this, $method_getWorkflow_25, null, 5473626389812657762L);
            return ((DSWorkflow) object);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of isRoot()
    public boolean isRoot() throws DSException, RemoteException {
        try {
            // The boolean result arrives boxed as a Boolean.
            Object object = ref.invoke(this, $method_isRoot_26, null, 7675313907183588990L);
            // Boolean.TRUE unboxes to true; a null result would throw NullPointerException, which
            // is rethrown as it is.
            return ((Boolean) object).booleanValue();
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of removeAttribute(String)
    public void removeAttribute(String string) throws DSException, RemoteException {
        try {
            // The attribute name is the only argument. Nothing is returned, so the result of
            // invoke is ignored.
            Object object = ref.invoke(this, $method_removeAttribute_27, new Object[] {string }, 6567373935094810102L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of removePredecessor(DSTask)
    public void removePredecessor(DSTask dSTask) throws DSException, RemoteException {
        try {
            // The task is passed in the same way as for addPredecessor, but paired with its own
            // Method field and hash constant.
            Object object = ref.invoke(this, $method_removePredecessor_28, new Object[] {dSTask }, 7356585080390114740L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setAttribute(String, Serializable)
    public void setAttribute(String string, Serializable serializable) throws DSException, RemoteException {
        try {
            // Two arguments in declaration order: name, then value. This overload uses the Method
            // looked up with (String, Serializable).
            Object object = ref.invoke(this, $method_setAttribute_29, new Object[] {string, serializable }, -1868305656361294420L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setAttribute(String, Serializable, Class)
    public void setAttribute(String string, Serializable serializable, Class clazz) throws DSException, RemoteException {
        try {
            // The Class argument travels as the third array element, matching the three-entry
            // parameter array of this overload. Class objects are serializable, so it can be
            // marshalled like the other two.
            Object object = ref.invoke(this, $method_setAttribute_30, new Object[] {string, serializable, clazz }, -1705197839865830924L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setDSGroupRole(DSHandle)
    public void setDSGroupRole(DSHandle dSHandle) throws DSException, RemoteException {
        try {
            // The group role handle is the only argument.
            Object object = ref.invoke(this, $method_setDSGroupRole_31, new Object[] {dSHandle }, 8455760448167682493L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setDone()
    public void setDone() throws DSException, RemoteException {
        try {
            // setDone takes no arguments, so null is passed in place of the argument array, as in
            // abort.
            Object object = ref.invoke(this, $method_setDone_32, null, 5780135415828257098L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setDuration(long)
    public void setDuration(long duration) throws DSException, RemoteException {
        try {
            // invoke takes an Object array, so the long is boxed first. For example,
            // setDuration(90000) sends one Long of 90000 and is matched on the server by the
            // long-typed Method.
            Object object = ref.invoke(this, $method_setDuration_33, new Object[] {new Long(duration) }, -6704128985975431065L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setEarliestStartDate(Date)
    public void setEarliestStartDate(Date date) throws DSException, RemoteException {
        try {
            // The date is sent as the only argument; a null date is placed in the array as it is.
            Object object = ref.invoke(this, $method_setEarliestStartDate_34, new Object[] {date }, 6994499590828868465L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setLocation(int, int)
    public void setLocation(int x, int y) throws DSException, RemoteException {
        try {
            // Both ints are boxed in x, y order to match the two Integer.TYPE entries;
            // setLocation(3, 4) sends Integer 3 followed by Integer 4.
            Object object = ref.invoke(this, $method_setLocation_35, new Object[] {new Integer(x), new Integer(y) }, 1584955867090452863L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setLocation(Point)
    public void setLocation(Point point) throws DSException, RemoteException {
        try {
            // The Point overload sends the Point object itself as a single argument, under a
            // different Method and hash than the (int, int) form.
            Object object = ref.invoke(this, $method_setLocation_36, new Object[] {point }, -5298477244402239479L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setName(String)
    public void setName(String string) throws DSException, RemoteException {
        try {
            // The new name is the only argument; nothing is returned.
            Object object = ref.invoke(this, $method_setName_37, new Object[] {string }, 1344297395548290975L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setNotes(String)
    public void setNotes(String string) throws DSException, RemoteException {
        try {
            // The notes string is forwarded in the same way as setName.
            Object object = ref.invoke(this, $method_setNotes_38, new Object[] {string }, 8571358273891748051L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setProgress(float)
    public void setProgress(float progress) throws DSException, RemoteException {
        try {
            // The float is boxed as a Float; setProgress(0.25f) sends Float 0.25.
            Object object = ref.invoke(this, $method_setProgress_39, new Object[] {new Float(progress) }, -7148391885744113496L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setResource(DSHandle)
    public void setResource(DSHandle dSHandle) throws DSException, RemoteException {
        try {
            // The resource handle is forwarded in the same way as setDSGroupRole, but with a
            // different Method field and hash.
            Object object = ref.invoke(this, $method_setResource_40, new Object[] {dSHandle }, 1458478240053798885L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setScopedID(int)
    public void setScopedID(int scopedID) throws DSException, RemoteException {
        try {
            // The int is boxed as an Integer; setScopedID(12) sends Integer 12.
            Object object = ref.invoke(this, $method_setScopedID_41, new Object[] {new Integer(scopedID) }, -9199472327722417171L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setTarget(DSTask)
    public void setTarget(DSTask dSTask) throws DSException, RemoteException {
        try {
            // The target task is sent through the Method looked up on RemoteDSExceptionTask with a
            // DSTask parameter.
            Object object = ref.invoke(this, $method_setTarget_42, new Object[] {dSTask }, -158145688755958115L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
    // implementation of setTargetId(DSTaskID)
    public void setTargetId(DSTaskID dSTaskID) throws DSException, RemoteException {
        try {
            // The target id is the last forwarded call. Its Method was looked up on
            // RemoteDSExceptionTask with a DSTaskID parameter.
            Object object = ref.invoke(this, $method_setTargetId_43, new Object[] {dSTaskID }, -8962116753554686065L);
            return;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (RemoteException remoteException) {
            throw remoteException;
        } catch (DSException dSException) {
            throw dSException;
        } catch (Exception exception) {
            // As in every other method, an undeclared checked exception is wrapped, with the
            // original kept as its cause, so callers see only the exception types in the throws
            // clause.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }    
}
