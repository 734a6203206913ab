/*
 * Serves as the client-side proxy for a remote workflow task object: each interface method
 * forwards its call over Java RMI through the RemoteRef given at construction and hands back the
 * server's reply. A static initializer runs once, when the class is initialized, and resolves one
 * java.lang.reflect.Method per remote operation, loading interface classes on demand into the
 * class$ cache fields. Each forwarding method passes its cached Method, its arguments boxed into
 * an Object array (or null when there are none) and a fixed long to RemoteRef.invoke, then casts
 * or unboxes the result. RuntimeException, RemoteException and DSException reach the caller
 * unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSChangeOwnerTask;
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
 * Implements three remote interfaces so that code typed against any of them can hold this proxy.
 * RemoteStub supplies the inherited ref field and makes instances serializable. Because the class
 * is final and keeps no per-call state, concurrent calls share only the immutable Method handles
 * and the reference, and any thread-safety comes from the RemoteRef implementation.
 */
public final class DralaChangeOwnerTaskImpl_Stub extends RemoteStub implements RemoteDSChangeOwnerTask, RemoteDSSynchronousTask, RemoteDSTask {
    /**
     * Fixes the serialized form's version, so a stub written by one JVM is read back by another
     * only if both copies of this class declare the value 2.
     */
    private static final long serialVersionUID = 2;
    /**
     * Each $method_ field holds the reflective handle of one remote operation. It is set once in
     * the static block and read by the forwarding method of the same name. The numeric suffix
     * keeps overloads apart: _27 and _28 are the two setAttribute signatures, and _35 and _36 are
     * the two setLocation signatures, so a forwarding method that picks the wrong suffix would
     * invoke the other overload on the server.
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
    private static Method $method_getTemplateId_21;
    private static Method $method_getTemplateUID_22;
    private static Method $method_getWorkflow_23;
    private static Method $method_isRoot_24;
    private static Method $method_removeAttribute_25;
    private static Method $method_removePredecessor_26;
    private static Method $method_setAttribute_27;
    private static Method $method_setAttribute_28;
    private static Method $method_setContainerRule_29;
    private static Method $method_setDSGroupRole_30;
    private static Method $method_setDSObjectHandle_31;
    private static Method $method_setDone_32;
    private static Method $method_setDuration_33;
    private static Method $method_setEarliestStartDate_34;
    private static Method $method_setLocation_35;
    private static Method $method_setLocation_36;
    private static Method $method_setName_37;
    private static Method $method_setNewOwner_38;
    private static Method $method_setNotes_39;
    private static Method $method_setProgress_40;
    private static Method $method_setResource_41;
    private static Method $method_setScopedID_42;
    /**
     * Cache of Class objects used only while the static block builds parameter lists and lookup
     * targets. Each starts null and is filled by class$ on first use. Later checks find it set and
     * skip the load, so each named class is loaded through Class.forName at most once per
     * initialization.
     */
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
    static Class class$com$xerox$docushare$workflow$DSTask;
    static Class class$java$lang$String;
    static Class class$java$io$Serializable;
    static Class class$java$lang$Class;
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSChangeOwnerTask;
    static Class class$com$xerox$docushare$DSHandle;
    static Class class$java$util$Date;
    static Class class$java$awt$Point;

    static {
        // Every lookup follows the same three steps: read the cached Class, load and store it if
        // the cache is still null, then call getMethod on it. A missing method aborts the whole
        // block, so the class cannot finish initializing unless every remote signature can be
        // resolved.
        try {
            // One local per lookup holds the Class just read from the cache. Reading into a local
            // after the null check lets the getMethod call that follows use the value whether it
            // was already cached or loaded just now.
            Class clazz;
            Class clazz2;
            Class clazz3;
            Class clazz4;
            Class clazz5;
            Class clazz6;
            Class clazz7;
            Class clazz8;
            Class clazz9;
            Class clazz10;
            Class clazz11;
            Class clazz12;
            Class clazz13;
            Class clazz14;
            Class clazz15;
            Class clazz16;
            Class clazz17;
            Class clazz18;
            Class clazz19;
            Class clazz20;
            Class clazz21;
            Class clazz22;
            Class clazz23;
            Class clazz24;
            Class clazz25;
            Class clazz26;
            Class clazz27;
            Class clazz28;
            Class clazz29;
            Class clazz30;
            Class clazz31;
            Class clazz32;
            Class clazz33;
            Class clazz34;
            Class clazz35;
            Class clazz36;
            Class clazz37;
            Class clazz38;
            Class clazz39;
            Class clazz40;
            Class clazz41;
            Class clazz42;
            Class clazz43;
            Class clazz44;
            Class clazz45;
            Class clazz46;
            Class clazz47;
            Class clazz48;
            Class clazz49;
            Class clazz50;
            Class clazz51;
            Class clazz52;
            Class clazz53;
            Class clazz54;
            Class clazz55;
            Class clazz56;
            Class clazz57;
            Class clazz58;
            Class clazz59;
            Class clazz60;
            Class clazz61;
            Class clazz62;
            Class clazz63;
            Class clazz64;
            Class clazz65;
            Class clazz66;
            // The empty parameter array is shared by every no-argument lookup (abort, forceDone,
            // forceReady, setDone and the getters). With getMethod, a zero-length array selects
            // the overload that takes no parameters.
            Class[] clazzArray = new Class[0];
            clazz = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            // On the first pass the cache is null, so RemoteDSTask is loaded here and stored. The
            // identical checks that follow for the other RemoteDSTask methods find it non-null and
            // reuse it. For example, the check just before the addPredecessor lookup sees the
            // value stored here.
            if (clazz == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_abort_0 = clazz.getMethod("abort", clazzArray);
            // A one-element list holding DSTask, used to find addPredecessor(DSTask).
            // removePredecessor builds its own array with the same content further down.
            Class[] clazzArray2 = new Class[1];
            clazz2 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask;
            if (clazz2 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.DSTask");
                clazz2 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask;
            }
            clazzArray2[0] = clazz2;
            clazz3 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz3 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz3 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            // getMethod is called on the RemoteDSTask interface class, and it matches public
            // methods by name and exact parameter types. A change to addPredecessor's declared
            // parameter type would make this lookup throw NoSuchMethodException.
            $method_addPredecessor_1 = clazz3.getMethod("addPredecessor", clazzArray2);
            clazz4 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz4 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz4 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            // Reuses the empty array, so this resolves the no-parameter forceDone.
            $method_forceDone_2 = clazz4.getMethod("forceDone", clazzArray);
            clazz5 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz5 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz5 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_forceReady_3 = clazz5.getMethod("forceReady", clazzArray);
            // String parameter list for getAttribute(String). The cached String class is loaded
            // here the first time and reused by every later String-typed parameter list.
            Class[] clazzArray3 = new Class[1];
            clazz6 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            if (clazz6 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$java$lang$String = DralaChangeOwnerTaskImpl_Stub.class$("java.lang.String");
                clazz6 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            }
            clazzArray3[0] = clazz6;
            clazz7 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz7 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz7 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            // Stored in _4. The getAttribute forwarding method passes this handle together with
            // its single String argument.
            $method_getAttribute_4 = clazz7.getMethod("getAttribute", clazzArray3);
            clazz8 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz8 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz8 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            // Each no-argument getter from here through isRoot is resolved against RemoteDSTask
            // with the shared empty array, one handle per name.
            $method_getDSGroupRole_5 = clazz8.getMethod("getDSGroupRole", clazzArray);
            clazz9 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz9 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz9 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getDSTaskID_6 = clazz9.getMethod("getDSTaskID", clazzArray);
            clazz10 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz10 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz10 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getDuration_7 = clazz10.getMethod("getDuration", clazzArray);
            clazz11 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz11 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz11 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getEarliestStartDate_8 = clazz11.getMethod("getEarliestStartDate", clazzArray);
            clazz12 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz12 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz12 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getEndDate_9 = clazz12.getMethod("getEndDate", clazzArray);
            clazz13 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz13 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz13 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getLocation_10 = clazz13.getMethod("getLocation", clazzArray);
            clazz14 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz14 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz14 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getName_11 = clazz14.getMethod("getName", clazzArray);
            clazz15 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz15 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz15 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getNotes_12 = clazz15.getMethod("getNotes", clazzArray);
            clazz16 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz16 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz16 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getParent_13 = clazz16.getMethod("getParent", clazzArray);
            clazz17 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz17 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz17 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getPredecessors_14 = clazz17.getMethod("getPredecessors", clazzArray);
            clazz18 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz18 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz18 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getProgress_15 = clazz18.getMethod("getProgress", clazzArray);
            clazz19 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz19 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz19 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getResource_16 = clazz19.getMethod("getResource", clazzArray);
            clazz20 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz20 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz20 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getScopedID_17 = clazz20.getMethod("getScopedID", clazzArray);
            clazz21 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz21 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz21 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getStartDate_18 = clazz21.getMethod("getStartDate", clazzArray);
            clazz22 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz22 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz22 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getState_19 = clazz22.getMethod("getState", clazzArray);
            clazz23 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz23 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz23 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getSuccessors_20 = clazz23.getMethod("getSuccessors", clazzArray);
            clazz24 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz24 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz24 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getTemplateId_21 = clazz24.getMethod("getTemplateId", clazzArray);
            clazz25 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz25 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz25 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getTemplateUID_22 = clazz25.getMethod("getTemplateUID", clazzArray);
            clazz26 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz26 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz26 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_getWorkflow_23 = clazz26.getMethod("getWorkflow", clazzArray);
            clazz27 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz27 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz27 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_isRoot_24 = clazz27.getMethod("isRoot", clazzArray);
            // removeAttribute gets its own one-element String list. It is filled from the
            // now-populated String cache, so no new class load happens.
            Class[] clazzArray4 = new Class[1];
            clazz28 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            if (clazz28 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$java$lang$String = DralaChangeOwnerTaskImpl_Stub.class$("java.lang.String");
                clazz28 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            }
            clazzArray4[0] = clazz28;
            clazz29 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz29 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz29 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_removeAttribute_25 = clazz29.getMethod("removeAttribute", clazzArray4);
            // Fresh one-element DSTask list for removePredecessor. Its content matches the list
            // built for addPredecessor.
            Class[] clazzArray5 = new Class[1];
            clazz30 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask;
            if (clazz30 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.DSTask");
                clazz30 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask;
            }
            clazzArray5[0] = clazz30;
            clazz31 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz31 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz31 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_removePredecessor_26 = clazz31.getMethod("removePredecessor", clazzArray5);
            // Two-element list in declared parameter order (String, Serializable). Swapping the
            // two entries would look for a different signature and fail.
            Class[] clazzArray6 = new Class[2];
            clazz32 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            if (clazz32 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$java$lang$String = DralaChangeOwnerTaskImpl_Stub.class$("java.lang.String");
                clazz32 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            }
            clazzArray6[0] = clazz32;
            clazz33 = DralaChangeOwnerTaskImpl_Stub.class$java$io$Serializable;
            if (clazz33 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$java$io$Serializable = DralaChangeOwnerTaskImpl_Stub.class$("java.io.Serializable");
                clazz33 = DralaChangeOwnerTaskImpl_Stub.class$java$io$Serializable;
            }
            clazzArray6[1] = clazz33;
            clazz34 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz34 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz34 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            // Stored in _27. Only the two-argument setAttribute forwarding method uses it.
            $method_setAttribute_27 = clazz34.getMethod("setAttribute", clazzArray6);
            // Three-element list (String, Serializable, Class) for the second setAttribute
            // overload. The extra Class entry is what lets getMethod tell it apart from the
            // two-argument form.
            Class[] clazzArray7 = new Class[3];
            clazz35 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            if (clazz35 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$java$lang$String = DralaChangeOwnerTaskImpl_Stub.class$("java.lang.String");
                clazz35 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            }
            clazzArray7[0] = clazz35;
            clazz36 = DralaChangeOwnerTaskImpl_Stub.class$java$io$Serializable;
            if (clazz36 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$java$io$Serializable = DralaChangeOwnerTaskImpl_Stub.class$("java.io.Serializable");
                clazz36 = DralaChangeOwnerTaskImpl_Stub.class$java$io$Serializable;
            }
            clazzArray7[1] = clazz36;
            clazz37 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$Class;
            if (clazz37 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$java$lang$Class = DralaChangeOwnerTaskImpl_Stub.class$("java.lang.Class");
                clazz37 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$Class;
            }
            clazzArray7[2] = clazz37;
            clazz38 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz38 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz38 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            // Stored separately in _28 so the three-argument forwarding method dispatches to this
            // exact overload.
            $method_setAttribute_28 = clazz38.getMethod("setAttribute", clazzArray7);
            Class[] clazzArray8 = new Class[1];
            clazz39 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            if (clazz39 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$java$lang$String = DralaChangeOwnerTaskImpl_Stub.class$("java.lang.String");
                clazz39 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            }
            clazzArray8[0] = clazz39;
            // setContainerRule is looked up through RemoteDSChangeOwnerTask rather than
            // RemoteDSTask. The same is done for setDSObjectHandle and setNewOwner, and these
            // three are the only lookups made on that interface.
            clazz40 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeOwnerTask;
            if (clazz40 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeOwnerTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSChangeOwnerTask");
                clazz40 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeOwnerTask;
            }
            $method_setContainerRule_29 = clazz40.getMethod("setContainerRule", clazzArray8);
            Class[] clazzArray9 = new Class[1];
            clazz41 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$DSHandle;
            if (clazz41 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$DSHandle = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.DSHandle");
                clazz41 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$DSHandle;
            }
            clazzArray9[0] = clazz41;
            clazz42 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz42 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz42 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            // setDSGroupRole takes a DSHandle, whose class is cached on this first use and reused
            // later for setResource.
            $method_setDSGroupRole_30 = clazz42.getMethod("setDSGroupRole", clazzArray9);
            Class[] clazzArray10 = new Class[1];
            clazz43 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            if (clazz43 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$java$lang$String = DralaChangeOwnerTaskImpl_Stub.class$("java.lang.String");
                clazz43 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            }
            clazzArray10[0] = clazz43;
            clazz44 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeOwnerTask;
            if (clazz44 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeOwnerTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSChangeOwnerTask");
                clazz44 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeOwnerTask;
            }
            $method_setDSObjectHandle_31 = clazz44.getMethod("setDSObjectHandle", clazzArray10);
            clazz45 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz45 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz45 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            // setDone takes no parameters, so it reuses the shared empty array.
            $method_setDone_32 = clazz45.getMethod("setDone", clazzArray);
            Class[] clazzArray11 = new Class[1];
            // Long.TYPE is the primitive long class. Using Long.class here would look for
            // setDuration(Long) and fail to match a method declared with a long parameter.
            clazz46 = Long.TYPE;
            clazzArray11[0] = clazz46;
            clazz47 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz47 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz47 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_setDuration_33 = clazz47.getMethod("setDuration", clazzArray11);
            Class[] clazzArray12 = new Class[1];
            clazz48 = DralaChangeOwnerTaskImpl_Stub.class$java$util$Date;
            if (clazz48 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$java$util$Date = DralaChangeOwnerTaskImpl_Stub.class$("java.util.Date");
                clazz48 = DralaChangeOwnerTaskImpl_Stub.class$java$util$Date;
            }
            clazzArray12[0] = clazz48;
            clazz49 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz49 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz49 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_setEarliestStartDate_34 = clazz49.getMethod("setEarliestStartDate", clazzArray12);
            Class[] clazzArray13 = new Class[2];
            // Integer.TYPE twice gives the (int, int) signature of the first setLocation overload,
            // stored in _35.
            clazz50 = Integer.TYPE;
            clazzArray13[0] = clazz50;
            clazz51 = Integer.TYPE;
            clazzArray13[1] = clazz51;
            clazz52 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz52 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz52 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_setLocation_35 = clazz52.getMethod("setLocation", clazzArray13);
            Class[] clazzArray14 = new Class[1];
            // The Point-typed list resolves the other setLocation overload, which is stored in
            // _36.
            clazz53 = DralaChangeOwnerTaskImpl_Stub.class$java$awt$Point;
            if (clazz53 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$java$awt$Point = DralaChangeOwnerTaskImpl_Stub.class$("java.awt.Point");
                clazz53 = DralaChangeOwnerTaskImpl_Stub.class$java$awt$Point;
            }
            clazzArray14[0] = clazz53;
            clazz54 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz54 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz54 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_setLocation_36 = clazz54.getMethod("setLocation", clazzArray14);
            Class[] clazzArray15 = new Class[1];
            clazz55 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            if (clazz55 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$java$lang$String = DralaChangeOwnerTaskImpl_Stub.class$("java.lang.String");
                clazz55 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            }
            clazzArray15[0] = clazz55;
            clazz56 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz56 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz56 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_setName_37 = clazz56.getMethod("setName", clazzArray15);
            Class[] clazzArray16 = new Class[1];
            clazz57 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            if (clazz57 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$java$lang$String = DralaChangeOwnerTaskImpl_Stub.class$("java.lang.String");
                clazz57 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            }
            clazzArray16[0] = clazz57;
            clazz58 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeOwnerTask;
            if (clazz58 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeOwnerTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSChangeOwnerTask");
                clazz58 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeOwnerTask;
            }
            $method_setNewOwner_38 = clazz58.getMethod("setNewOwner", clazzArray16);
            Class[] clazzArray17 = new Class[1];
            clazz59 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            if (clazz59 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$java$lang$String = DralaChangeOwnerTaskImpl_Stub.class$("java.lang.String");
                clazz59 = DralaChangeOwnerTaskImpl_Stub.class$java$lang$String;
            }
            clazzArray17[0] = clazz59;
            clazz60 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz60 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz60 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_setNotes_39 = clazz60.getMethod("setNotes", clazzArray17);
            Class[] clazzArray18 = new Class[1];
            // Float.TYPE matches setProgress declared with a primitive float parameter.
            clazz61 = Float.TYPE;
            clazzArray18[0] = clazz61;
            clazz62 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz62 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz62 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_setProgress_40 = clazz62.getMethod("setProgress", clazzArray18);
            Class[] clazzArray19 = new Class[1];
            clazz63 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$DSHandle;
            if (clazz63 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$DSHandle = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.DSHandle");
                clazz63 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$DSHandle;
            }
            clazzArray19[0] = clazz63;
            clazz64 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz64 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz64 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_setResource_41 = clazz64.getMethod("setResource", clazzArray19);
            Class[] clazzArray20 = new Class[1];
            // Integer.TYPE matches setScopedID(int). This is the last lookup, so once it succeeds
            // every $method_ field is non-null.
            clazz65 = Integer.TYPE;
            clazzArray20[0] = clazz65;
            clazz66 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            if (clazz66 == null) {
                DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaChangeOwnerTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                clazz66 = DralaChangeOwnerTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            }
            $method_setScopedID_42 = clazz66.getMethod("setScopedID", clazzArray20);
        }
        catch (NoSuchMethodException e) {
            // Converts the checked lookup failure into an Error. Under Java's class initialization
            // rules an Error thrown from a static initializer propagates as is, the class is
            // marked unusable, and later attempts to use it fail with NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * The only way to build the proxy. RemoteStub keeps the given reference in the inherited ref
     * field, and every forwarding method sends its call through that field.
     */
    public DralaChangeOwnerTaskImpl_Stub(RemoteRef remoteRef) {
        super(remoteRef);
    }

    /**
     * Pattern shared by all forwarding methods: one RemoteRef.invoke call inside a try, followed
     * by four catches that decide which exceptions the caller sees unchanged.
     */
    @Override
    public void abort() throws DSException, RemoteException {
        try {
            // A no-argument operation passes null instead of an empty array. The long is the
            // operation hash that RemoteRef.invoke takes to identify the method on the server, and
            // it has to stay paired with $method_abort_0.
            this.ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
            return;
        }
        catch (RuntimeException e) {
            // RuntimeException is caught first, so unchecked failures such as a ClassCastException
            // on a reply are rethrown unchanged instead of falling into the generic Exception
            // catch below.
            throw e;
        }
        catch (RemoteException e) {
            // Transport and marshalling failures arrive as RemoteException and pass through,
            // matching the throws clause.
            throw e;
        }
        catch (DSException e) {
            // DSException is declared in the throws clause, so it passes through as is. The catch
            // order also compiles only because DSException is not a subclass of either earlier
            // type.
            throw e;
        }
        catch (Exception e) {
            // Any other checked exception is not in the method's throws clause, so it is wrapped
            // in UnexpectedException (a RemoteException subclass) with the original exception as
            // its cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The DSTask argument is marshalled by RMI, so it must be serializable or an exported remote
     * object. If marshalling fails, invoke throws a RemoteException subclass, which the second
     * catch rethrows.
     */
    @Override
    public void addPredecessor(DSTask dSTask) throws DSException, RemoteException {
        try {
            // The argument array has one element in declared order, matching the single-DSTask
            // parameter list resolved for _1.
            this.ref.invoke(this, $method_addPredecessor_1, new Object[]{dSTask}, -4056868999967420665L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Loads a class by name with Class.forName, which uses this class's defining loader. A
     * ClassNotFoundException becomes NoClassDefFoundError with the same message. Because that is
     * an Error, it escapes the static block's NoSuchMethodException catch and stops
     * initialization.
     */
    static Class class$(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Forwards forceDone with no arguments and ignores the reply, because the operation returns
     * nothing.
     */
    @Override
    public void forceDone() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same shape as forceDone, but uses _3 and its own operation hash. Mixing the two handles up
     * would run the other operation remotely.
     */
    @Override
    public void forceReady() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is returned as an untyped Object, with no cast. What comes back depends on what
     * the server stored under the given attribute name.
     */
    @Override
    public Object getAttribute(String string) throws DSException, RemoteException {
        try {
            // The attribute name is wrapped in a one-element array. A null name is still sent, and
            // whatever the server does with it comes back as the reply or as one of the caught
            // exceptions.
            Object result = this.ref.invoke(this, $method_getAttribute_4, new Object[]{string}, -7800346774713984066L);
            return result;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to DSHandle. A null reply casts cleanly and is returned as null.
     */
    @Override
    public DSHandle getDSGroupRole() throws DSException, RemoteException {
        try {
            DSHandle dSHandle = (DSHandle)this.ref.invoke(this, $method_getDSGroupRole_5, null, -7414439970292929908L);
            return dSHandle;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to DSTaskID. If the server sends a different type, the ClassCastException
     * is rethrown unchanged by the first catch.
     */
    @Override
    public DSTaskID getDSTaskID() throws DSException, RemoteException {
        try {
            DSTaskID dSTaskID = (DSTaskID)this.ref.invoke(this, $method_getDSTaskID_6, null, -3389127895960926985L);
            return dSTaskID;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Remote replies are objects, so the long result travels as a Long.
     */
    @Override
    public long getDuration() throws DSException, RemoteException {
        try {
            Long l = (Long)this.ref.invoke(this, $method_getDuration_7, null, -8674195604702705958L);
            // Auto-unboxing turns the Long into a long. A null reply would throw
            // NullPointerException here, and the first catch rethrows it unchanged.
            return l;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to Date. A null reply is passed through as null.
     */
    @Override
    public Date getEarliestStartDate() throws DSException, RemoteException {
        try {
            Date date = (Date)this.ref.invoke(this, $method_getEarliestStartDate_8, null, 3459002881962925184L);
            return date;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same cast-and-return path as getEarliestStartDate, using the getEndDate handle and hash.
     */
    @Override
    public Date getEndDate() throws DSException, RemoteException {
        try {
            Date date = (Date)this.ref.invoke(this, $method_getEndDate_9, null, -4343768589053738267L);
            return date;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Unlike the other getters, the reply is held as an Object and cast to Point only in the
     * return statement. The behavior is the same: a wrong type raises ClassCastException, which
     * passes out unchanged.
     */
    @Override
    public Point getLocation() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getLocation_10, null, -1822269378855733364L);
            return (Point)object;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to String and returned, including null.
     */
    @Override
    public String getName() throws DSException, RemoteException {
        try {
            String string = (String)this.ref.invoke(this, $method_getName_11, null, 6317137956467216454L);
            return string;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Reads the notes string in the same way as getName, through its own handle and hash.
     */
    @Override
    public String getNotes() throws DSException, RemoteException {
        try {
            String string = (String)this.ref.invoke(this, $method_getNotes_12, null, 1439440066336720400L);
            return string;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The parent comes back typed as DSTask. A null reply casts cleanly and is returned as null.
     */
    @Override
    public DSTask getParent() throws DSException, RemoteException {
        try {
            DSTask dSTask = (DSTask)this.ref.invoke(this, $method_getParent_13, null, -5576154698288760062L);
            return dSTask;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns a raw ArrayList. The element types are whatever the server put in the list, and
     * nothing in this stub checks them.
     */
    @Override
    public ArrayList getPredecessors() throws DSException, RemoteException {
        try {
            ArrayList arrayList = (ArrayList)this.ref.invoke(this, $method_getPredecessors_14, null, -8892609140551249114L);
            return arrayList;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The float result arrives boxed as a Float.
     */
    @Override
    public float getProgress() throws DSException, RemoteException {
        try {
            Float f = (Float)this.ref.invoke(this, $method_getProgress_15, null, 7760517389683041827L);
            // floatValue() unboxes explicitly, so a null reply throws NullPointerException, which
            // the first catch passes on.
            return f.floatValue();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same DSHandle cast as getDSGroupRole, but routed through the getResource handle and hash.
     */
    @Override
    public DSHandle getResource() throws DSException, RemoteException {
        try {
            DSHandle dSHandle = (DSHandle)this.ref.invoke(this, $method_getResource_16, null, 4882999769776515960L);
            return dSHandle;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The int result arrives boxed as an Integer.
     */
    @Override
    public int getScopedID() throws DSException, RemoteException {
        try {
            Integer n = (Integer)this.ref.invoke(this, $method_getScopedID_17, null, 7965220928974192445L);
            // intValue() on a null reply would throw NullPointerException, which the caller
            // receives unchanged.
            return n.intValue();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to Date and returned, with null allowed.
     */
    @Override
    public Date getStartDate() throws DSException, RemoteException {
        try {
            Date date = (Date)this.ref.invoke(this, $method_getStartDate_18, null, -4207498389847345344L);
            return date;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to DSTaskState. A reply of any other type raises ClassCastException, which
     * goes through the RuntimeException catch.
     */
    @Override
    public DSTaskState getState() throws DSException, RemoteException {
        try {
            DSTaskState dSTaskState = (DSTaskState)this.ref.invoke(this, $method_getState_19, null, -7122574120112567347L);
            return dSTaskState;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Mirrors getPredecessors: a raw ArrayList whose element types are set by the server.
     */
    @Override
    public ArrayList getSuccessors() throws DSException, RemoteException {
        try {
            ArrayList arrayList = (ArrayList)this.ref.invoke(this, $method_getSuccessors_20, null, -6964904694839780212L);
            return arrayList;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Unboxes the Integer reply with intValue(), so a null reply surfaces as NullPointerException.
     */
    @Override
    public int getTemplateId() throws DSException, RemoteException {
        try {
            Integer n = (Integer)this.ref.invoke(this, $method_getTemplateId_21, null, -5863628649201522130L);
            return n.intValue();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The string reply is cast and returned as is, with null allowed.
     */
    @Override
    public String getTemplateUID() throws DSException, RemoteException {
        try {
            String string = (String)this.ref.invoke(this, $method_getTemplateUID_22, null, 3731141152128643650L);
            return string;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to DSWorkflow and returned to the caller.
     */
    @Override
    public DSWorkflow getWorkflow() throws DSException, RemoteException {
        try {
            DSWorkflow dSWorkflow = (DSWorkflow)this.ref.invoke(this, $method_getWorkflow_23, null, 5473626389812657762L);
            return dSWorkflow;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The boolean result arrives as a Boolean.
     */
    @Override
    public boolean isRoot() throws DSException, RemoteException {
        try {
            Boolean bl = (Boolean)this.ref.invoke(this, $method_isRoot_24, null, 7675313907183588990L);
            // booleanValue() makes a null reply throw NullPointerException instead of returning
            // false.
            return bl.booleanValue();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the attribute name to the server in a one-element array. The reply of this void
     * operation is discarded.
     */
    @Override
    public void removeAttribute(String string) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_removeAttribute_25, new Object[]{string}, 6567373935094810102L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Counterpart of addPredecessor. It uses the same one-DSTask argument shape but the _26 handle
     * and its own hash.
     */
    @Override
    public void removePredecessor(DSTask dSTask) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_removePredecessor_26, new Object[]{dSTask}, 7356585080390114740L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Serializable parameter type lets RMI marshal the value by serialization. A value whose
     * object graph holds something not serializable fails during marshalling and surfaces as a
     * RemoteException subclass.
     */
    @Override
    public void setAttribute(String string, Serializable serializable) throws DSException, RemoteException {
        try {
            // Two arguments in declared order, matching the two-element parameter list resolved
            // for _27.
            this.ref.invoke(this, $method_setAttribute_27, new Object[]{string, serializable}, -1868305656361294420L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The three-argument overload adds a Class. The Class object itself is serializable, so it can
     * be marshalled along with the name and value.
     */
    @Override
    public void setAttribute(String string, Serializable serializable, Class clazz) throws DSException, RemoteException {
        try {
            // Uses _28. Passing _27 here would send three arguments against the two-parameter
            // signature.
            this.ref.invoke(this, $method_setAttribute_28, new Object[]{string, serializable, clazz}, -1705197839865830924L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * This handle was resolved through RemoteDSChangeOwnerTask. The rule string goes as the single
     * argument.
     */
    @Override
    public void setContainerRule(String string) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setContainerRule_29, new Object[]{string}, -5015762325785231053L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a DSHandle as the only argument. It must be marshallable for the call to reach the
     * server.
     */
    @Override
    public void setDSGroupRole(DSHandle dSHandle) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDSGroupRole_30, new Object[]{dSHandle}, 8455760448167682493L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Despite its name, this takes a String, not a DSHandle, matching the String parameter list
     * used in the lookup.
     */
    @Override
    public void setDSObjectHandle(String string) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDSObjectHandle_31, new Object[]{string}, 7104982885628944074L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No-argument void operation, sent with a null argument array.
     */
    @Override
    public void setDone() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDone_32, null, 5780135415828257098L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The primitive long is boxed before sending. For example, setDuration(5000L) sends an array
     * holding one Long with value 5000.
     */
    @Override
    public void setDuration(long l) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDuration_33, new Object[]{new Long(l)}, -6704128985975431065L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Date is sent as the single argument. A null date is placed in the array as null and
     * sent.
     */
    @Override
    public void setEarliestStartDate(Date date) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setEarliestStartDate_34, new Object[]{date}, 6994499590828868465L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Both ints are boxed in parameter order. For example, setLocation(3, 4) sends the array
     * {Integer 3, Integer 4} with the _35 handle.
     */
    @Override
    public void setLocation(int n, int n2) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setLocation_35, new Object[]{new Integer(n), new Integer(n2)}, 1584955867090452863L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Point overload sends the Point object itself through _36, not its coordinates, so the
     * server receives the object.
     */
    @Override
    public void setLocation(Point point) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setLocation_36, new Object[]{point}, -5298477244402239479L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the new name as the single String argument.
     */
    @Override
    public void setName(String string) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setName_37, new Object[]{string}, 1344297395548290975L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * One of the three operations resolved through RemoteDSChangeOwnerTask. The owner is passed as
     * a String.
     */
    @Override
    public void setNewOwner(String string) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setNewOwner_38, new Object[]{string}, -214102841971847380L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the notes string as the only argument, in the same way as setName.
     */
    @Override
    public void setNotes(String string) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setNotes_39, new Object[]{string}, 8571358273891748051L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The primitive float is boxed before sending. For example, setProgress(0.5f) sends the array
     * {Float 0.5}.
     */
    @Override
    public void setProgress(float f) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setProgress_40, new Object[]{new Float(f)}, -7148391885744113496L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a DSHandle as the resource, in the same argument shape as setDSGroupRole but through
     * its own handle and hash.
     */
    @Override
    public void setResource(DSHandle dSHandle) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setResource_41, new Object[]{dSHandle}, 1458478240053798885L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void setScopedID(int n) throws DSException, RemoteException {
        try {
            // The int is boxed before sending. For example, setScopedID(7) sends the array
            // {Integer 7} with the handle resolved in the static block's last lookup.
            this.ref.invoke(this, $method_setScopedID_42, new Object[]{new Integer(n)}, -9199472327722417171L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (DSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
