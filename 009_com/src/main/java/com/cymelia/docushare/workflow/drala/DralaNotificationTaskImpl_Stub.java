package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSNotificationTask;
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
 * The class is final and all its fields are static, so every instance shares one set of resolved
 * Method objects. An instance differs from another only by the RemoteRef passed to its
 * constructor. Implementing the remote interfaces lets client code hold this object as a
 * RemoteDSNotificationTask or RemoteDSTask and call it as if it were local.
 */
public final class DralaNotificationTaskImpl_Stub
extends RemoteStub
implements RemoteDSNotificationTask, RemoteDSSynchronousTask, RemoteDSTask {
    /**
     * RemoteStub is Serializable, and stubs like this one are serialized when they are handed to
     * clients. The value 2 must match on both sides of the wire. If it differs, deserialization
     * fails with InvalidClassException instead of producing a usable proxy.
     */
    private static final long serialVersionUID = 2;
    /**
     * Each $method_ field holds the interface Method for one remote operation. The static
     * initializer assigns it exactly once, and the public method with the same name passes it to
     * ref.invoke. The numeric suffix only keeps the names unique and gives them a fixed order. It
     * is what separates same-named overloads such as setAttribute_27/_28 and setLocation_36/_37.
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
    /**
     * This is the two-argument setAttribute (String, Serializable). Swapping it with _28 would
     * send a call with the wrong argument count to the server, because invoke trusts the Method it
     * is given.
     */
    private static Method $method_setAttribute_27;
    /**
     * This is the three-argument setAttribute overload, which adds a Class parameter. It shares
     * its name with _27, so only the parameter types passed to getMethod and the distinct long
     * constant used in the call keep the two apart.
     */
    private static Method $method_setAttribute_28;
    private static Method $method_setCcEmail_29;
    private static Method $method_setContentType_30;
    private static Method $method_setDSGroupRole_31;
    private static Method $method_setDone_32;
    private static Method $method_setDuration_33;
    private static Method $method_setEarliestStartDate_34;
    private static Method $method_setFromEmail_35;
    /**
     * This is setLocation(int, int), resolved with two primitive int parameter types.
     */
    private static Method $method_setLocation_36;
    /**
     * This is setLocation(Point), the overload taking a java.awt.Point. It needs its own Method
     * field and long constant because the remote side tells overloads apart by those, not by name.
     */
    private static Method $method_setLocation_37;
    private static Method $method_setMessage_38;
    private static Method $method_setName_39;
    private static Method $method_setNotes_40;
    private static Method $method_setProgress_41;
    private static Method $method_setResource_42;
    private static Method $method_setScopedID_43;
    private static Method $method_setSenderName_44;
    private static Method $method_setSubject_45;
    private static Method $method_setToEmail_46;
    /**
     * The class$ fields are a lazy cache of Class objects. Each stays null until the first lookup
     * in the static initializer loads it through class$ and stores it. Later lookups in the same
     * initializer then reuse it, so RemoteDSTask, for example, is loaded once and not once per
     * method.
     */
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
    static Class class$com$xerox$docushare$workflow$DSTask;
    static Class class$java$lang$String;
    static Class class$java$io$Serializable;
    static Class class$java$lang$Class;
    /**
     * This field caches the notification interface. Of the 47 Method lookups, the seven e-mail and
     * message setters are resolved on it, and all the others on RemoteDSTask.
     */
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask;
    static Class class$com$xerox$docushare$DSHandle;
    static Class class$java$util$Date;
    static Class class$java$awt$Point;

    // Resolves the remote interface methods once for all stub calls.
    static {
        // Any failed lookup in this block aborts the whole initialization. Because of that, a stub
        // whose interfaces lack a listed signature cannot be used at all, rather than failing
        // later on a single call.
        try {
            // The conditional expression checks the cache field first. When the field is null, it
            // loads the interface by name, stores it and uses it, so the same expression works
            // whether or not an earlier line has filled the cache. An empty Class array asks
            // getMethod for the no-argument abort.
            DralaNotificationTaskImpl_Stub.$method_abort_0 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new Class[0]);
            // getMethod matches parameter types exactly. addPredecessor is therefore found only if
            // the interface declares it with a DSTask parameter; a supertype or subtype of DSTask
            // would not match and would raise NoSuchMethodException.
            DralaNotificationTaskImpl_Stub.$method_addPredecessor_1 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[]{class$com$xerox$docushare$workflow$DSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.DSTask"))});
            DralaNotificationTaskImpl_Stub.$method_forceDone_2 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_forceReady_3 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new Class[0]);
            // getAttribute is looked up with a single String parameter type. The java.lang.String
            // Class is cached on first use and then reused by every later String-typed lookup in
            // this block.
            DralaNotificationTaskImpl_Stub.$method_getAttribute_4 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[]{class$java$lang$String != null ? DralaNotificationTaskImpl_Stub.class$java$lang$String : (DralaNotificationTaskImpl_Stub.class$java$lang$String = DralaNotificationTaskImpl_Stub.class$("java.lang.String"))});
            DralaNotificationTaskImpl_Stub.$method_getDSGroupRole_5 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getDSTaskID_6 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getDuration_7 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getEarliestStartDate_8 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getEndDate_9 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getLocation_10 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getName_11 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getNotes_12 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getParent_13 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getPredecessors_14 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getProgress_15 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getResource_16 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getScopedID_17 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getStartDate_18 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getState_19 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getSuccessors_20 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getTemplateId_21 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getTemplateUID_22 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_getWorkflow_23 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_isRoot_24 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new Class[0]);
            DralaNotificationTaskImpl_Stub.$method_removeAttribute_25 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[]{class$java$lang$String != null ? DralaNotificationTaskImpl_Stub.class$java$lang$String : (DralaNotificationTaskImpl_Stub.class$java$lang$String = DralaNotificationTaskImpl_Stub.class$("java.lang.String"))});
            DralaNotificationTaskImpl_Stub.$method_removePredecessor_26 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[]{class$com$xerox$docushare$workflow$DSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.DSTask"))});
            // The Class array lists String and then Serializable in declaration order. getMethod
            // compares position by position, so reordering the array would find no method and
            // abort initialization.
            DralaNotificationTaskImpl_Stub.$method_setAttribute_27 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[]{class$java$lang$String != null ? DralaNotificationTaskImpl_Stub.class$java$lang$String : (DralaNotificationTaskImpl_Stub.class$java$lang$String = DralaNotificationTaskImpl_Stub.class$("java.lang.String")), class$java$io$Serializable != null ? DralaNotificationTaskImpl_Stub.class$java$io$Serializable : (DralaNotificationTaskImpl_Stub.class$java$io$Serializable = DralaNotificationTaskImpl_Stub.class$("java.io.Serializable"))});
            // This lookup adds java.lang.Class as a third parameter type. The field cache means
            // java.lang.Class is loaded here only if no earlier line has already needed it.
            DralaNotificationTaskImpl_Stub.$method_setAttribute_28 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[]{class$java$lang$String != null ? DralaNotificationTaskImpl_Stub.class$java$lang$String : (DralaNotificationTaskImpl_Stub.class$java$lang$String = DralaNotificationTaskImpl_Stub.class$("java.lang.String")), class$java$io$Serializable != null ? DralaNotificationTaskImpl_Stub.class$java$io$Serializable : (DralaNotificationTaskImpl_Stub.class$java$io$Serializable = DralaNotificationTaskImpl_Stub.class$("java.io.Serializable")), class$java$lang$Class != null ? DralaNotificationTaskImpl_Stub.class$java$lang$Class : (DralaNotificationTaskImpl_Stub.class$java$lang$Class = DralaNotificationTaskImpl_Stub.class$("java.lang.Class"))});
            // This lookup uses RemoteDSNotificationTask, not RemoteDSTask, because setCcEmail
            // belongs to the notification interface. getMethod only sees public methods of that
            // interface and its superinterfaces.
            DralaNotificationTaskImpl_Stub.$method_setCcEmail_29 = (class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSNotificationTask"))).getMethod("setCcEmail", new Class[]{class$java$lang$String != null ? DralaNotificationTaskImpl_Stub.class$java$lang$String : (DralaNotificationTaskImpl_Stub.class$java$lang$String = DralaNotificationTaskImpl_Stub.class$("java.lang.String"))});
            DralaNotificationTaskImpl_Stub.$method_setContentType_30 = (class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSNotificationTask"))).getMethod("setContentType", new Class[]{class$java$lang$String != null ? DralaNotificationTaskImpl_Stub.class$java$lang$String : (DralaNotificationTaskImpl_Stub.class$java$lang$String = DralaNotificationTaskImpl_Stub.class$("java.lang.String"))});
            // The DSHandle Class is loaded and cached here, then reused by the setResource lookup
            // further down.
            DralaNotificationTaskImpl_Stub.$method_setDSGroupRole_31 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[]{class$com$xerox$docushare$DSHandle != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$DSHandle : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$DSHandle = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.DSHandle"))});
            DralaNotificationTaskImpl_Stub.$method_setDone_32 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new Class[0]);
            // Long.TYPE is the primitive long class, distinct from java.lang.Long. Using the
            // wrapper here would not match a method declared with a long parameter.
            DralaNotificationTaskImpl_Stub.$method_setDuration_33 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[]{Long.TYPE});
            DralaNotificationTaskImpl_Stub.$method_setEarliestStartDate_34 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[]{class$java$util$Date != null ? DralaNotificationTaskImpl_Stub.class$java$util$Date : (DralaNotificationTaskImpl_Stub.class$java$util$Date = DralaNotificationTaskImpl_Stub.class$("java.util.Date"))});
            DralaNotificationTaskImpl_Stub.$method_setFromEmail_35 = (class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSNotificationTask"))).getMethod("setFromEmail", new Class[]{class$java$lang$String != null ? DralaNotificationTaskImpl_Stub.class$java$lang$String : (DralaNotificationTaskImpl_Stub.class$java$lang$String = DralaNotificationTaskImpl_Stub.class$("java.lang.String"))});
            // The two Integer.TYPE entries select the overload taking two primitive ints. A method
            // declared with Integer objects would not match.
            DralaNotificationTaskImpl_Stub.$method_setLocation_36 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[]{Integer.TYPE, Integer.TYPE});
            // The Point Class is loaded the same lazy way as the workflow types, so this
            // initializer also needs java.awt.Point to be on the client's class path.
            DralaNotificationTaskImpl_Stub.$method_setLocation_37 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[]{class$java$awt$Point != null ? DralaNotificationTaskImpl_Stub.class$java$awt$Point : (DralaNotificationTaskImpl_Stub.class$java$awt$Point = DralaNotificationTaskImpl_Stub.class$("java.awt.Point"))});
            DralaNotificationTaskImpl_Stub.$method_setMessage_38 = (class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSNotificationTask"))).getMethod("setMessage", new Class[]{class$java$lang$String != null ? DralaNotificationTaskImpl_Stub.class$java$lang$String : (DralaNotificationTaskImpl_Stub.class$java$lang$String = DralaNotificationTaskImpl_Stub.class$("java.lang.String"))});
            DralaNotificationTaskImpl_Stub.$method_setName_39 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[]{class$java$lang$String != null ? DralaNotificationTaskImpl_Stub.class$java$lang$String : (DralaNotificationTaskImpl_Stub.class$java$lang$String = DralaNotificationTaskImpl_Stub.class$("java.lang.String"))});
            DralaNotificationTaskImpl_Stub.$method_setNotes_40 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[]{class$java$lang$String != null ? DralaNotificationTaskImpl_Stub.class$java$lang$String : (DralaNotificationTaskImpl_Stub.class$java$lang$String = DralaNotificationTaskImpl_Stub.class$("java.lang.String"))});
            // Float.TYPE selects a setProgress declared with a primitive float parameter.
            DralaNotificationTaskImpl_Stub.$method_setProgress_41 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[]{Float.TYPE});
            DralaNotificationTaskImpl_Stub.$method_setResource_42 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[]{class$com$xerox$docushare$DSHandle != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$DSHandle : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$DSHandle = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.DSHandle"))});
            // The single Integer.TYPE entry matches setScopedID(int).
            DralaNotificationTaskImpl_Stub.$method_setScopedID_43 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class[]{Integer.TYPE});
            DralaNotificationTaskImpl_Stub.$method_setSenderName_44 = (class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSNotificationTask"))).getMethod("setSenderName", new Class[]{class$java$lang$String != null ? DralaNotificationTaskImpl_Stub.class$java$lang$String : (DralaNotificationTaskImpl_Stub.class$java$lang$String = DralaNotificationTaskImpl_Stub.class$("java.lang.String"))});
            DralaNotificationTaskImpl_Stub.$method_setSubject_45 = (class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSNotificationTask"))).getMethod("setSubject", new Class[]{class$java$lang$String != null ? DralaNotificationTaskImpl_Stub.class$java$lang$String : (DralaNotificationTaskImpl_Stub.class$java$lang$String = DralaNotificationTaskImpl_Stub.class$("java.lang.String"))});
            // This is the last of the notification-interface lookups. If it succeeds, all 47
            // Method fields are non-null before any instance can run a call.
            DralaNotificationTaskImpl_Stub.$method_setToEmail_46 = (class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask != null ? DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask : (DralaNotificationTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSNotificationTask = DralaNotificationTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSNotificationTask"))).getMethod("setToEmail", new Class[]{class$java$lang$String != null ? DralaNotificationTaskImpl_Stub.class$java$lang$String : (DralaNotificationTaskImpl_Stub.class$java$lang$String = DralaNotificationTaskImpl_Stub.class$("java.lang.String"))});
        }
        catch (NoSuchMethodException e) {
            // Throwing an Error from a static initializer makes class initialization fail. The JVM
            // then reports later attempts to use this class as NoClassDefFoundError, so a missing
            // method shows up as soon as the stub is first touched.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * The RMI runtime normally supplies the reference when it creates or deserializes the stub.
     * RemoteStub keeps it in the protected ref field, and every public method below sends its call
     * through that field.
     */
    public DralaNotificationTaskImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Every forwarding method follows the same pattern: one invoke, then catches ordered from most
     * specific to Exception. This keeps the declared throws clause (DSException and
     * RemoteException) accurate.
     */
    public void abort() throws DSException, RemoteException {
        try {
            // Passing null as the argument array is how invoke is told the method has no
            // parameters. The long constant is the operation hash RemoteRef.invoke expects for
            // this Method, and the server uses it to pick the operation. It must stay in step with
            // the server side. For a void method, invoke returns null, which is discarded.
            this.ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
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
     * The parameter has a generated name; it is the predecessor task to add.
     */
    public void addPredecessor(DSTask $param_DSTask_1) throws DSException, RemoteException {
        try {
            // The one argument goes in a one-element Object array in declaration order. RMI
            // marshals it by its usual rules: an exported remote object travels as its stub, and
            // any other object must be Serializable or the call fails with a marshalling
            // RemoteException.
            this.ref.invoke(this, $method_addPredecessor_1, new Object[]{$param_DSTask_1}, -4056868999967420665L);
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

    // Loads a class by name for the lazily cached class fields.
    static Class class$(String string) {
        // Class.forName loads and initializes the named class through the class loader that loaded
        // this stub. It is reached only when a cache field is still null.
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException classNotFoundException) {
            // The checked ClassNotFoundException is turned into NoClassDefFoundError, an Error.
            // That way it escapes the static initializer's NoSuchMethodException catch and fails
            // class initialization instead of leaving a Method field null.
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }

    /**
     * This operation takes no arguments and returns nothing, so only exceptions can report a
     * problem back to the caller.
     */
    public void forceDone() throws DSException, RemoteException {
        try {
            // null again signals an empty argument list. Any result invoke returns is ignored
            // because the interface method is void.
            this.ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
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
     * This forwards forceReady the same way as forceDone, differing only in its Method field and
     * its long constant.
     */
    public void forceReady() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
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
     * The result is returned as the raw Object that invoke produced, without a cast. A null from
     * the server reaches the caller as null.
     */
    public Object getAttribute(String $param_String_1) throws DSException, RemoteException {
        try {
            // The attribute name is the only argument and is sent as a String inside a one-element
            // array.
            return this.ref.invoke(this, $method_getAttribute_4, new Object[]{$param_String_1}, -7800346774713984066L);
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
     * invoke returns Object, so a cast restores the declared type. If the server sent something
     * else, the ClassCastException is a RuntimeException and leaves through the first catch
     * unchanged.
     */
    public DSHandle getDSGroupRole() throws DSException, RemoteException {
        try {
            // The result is stored in $result first so the cast below is kept apart from the
            // remote call.
            Object $result = this.ref.invoke(this, $method_getDSGroupRole_5, null, -7414439970292929908L);
            return (DSHandle)$result;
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
     * This returns the task's DSTaskID exactly as the server sent it after deserialization. The
     * stub keeps no cached copy, so each call is a fresh round trip.
     */
    public DSTaskID getDSTaskID() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getDSTaskID_6, null, -3389127895960926985L);
            return (DSTaskID)$result;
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
     * The primitive result comes back boxed. Casting to Long and unboxing to long would throw
     * NullPointerException if the server returned null, and that exception is rethrown unchanged
     * as a RuntimeException.
     */
    public long getDuration() throws DSException, RemoteException {
        try {
            // No arguments are sent. The long return travels as a java.lang.Long inside the RMI
            // reply.
            Object $result = this.ref.invoke(this, $method_getDuration_7, null, -8674195604702705958L);
            return (Long)$result;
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
     * Both date getters and getStartDate return java.util.Date objects rebuilt on the client from
     * the reply. Changing a returned Date therefore does not change the task; setEarliestStartDate
     * is the path for that.
     */
    public Date getEarliestStartDate() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getEarliestStartDate_8, null, 3459002881962925184L);
            return (Date)$result;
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
     * This works like getEarliestStartDate but is tied to a different Method field and long
     * constant, which decide what the server returns.
     */
    public Date getEndDate() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getEndDate_9, null, -4343768589053738267L);
            return (Date)$result;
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
     * The Point comes back as a deserialized java.awt.Point. To move the task, call either
     * setLocation overload instead of mutating the returned object.
     */
    public Point getLocation() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getLocation_10, null, -1822269378855733364L);
            return (Point)$result;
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
     * A plain String return; only the cast is needed, and null passes through it.
     */
    public String getName() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getName_11, null, 6317137956467216454L);
            return (String)$result;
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
     * This follows the same flow as getName, bound to the getNotes Method and its own long
     * constant.
     */
    public String getNotes() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getNotes_12, null, 1439440066336720400L);
            return (String)$result;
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
     * The declared type is DSTask. What actually arrives depends on how the server returns the
     * parent, so it may be a remote stub or a local copy. The cast succeeds either way as long as
     * the object implements DSTask.
     */
    public DSTask getParent() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getParent_13, null, -5576154698288760062L);
            return (DSTask)$result;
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
     * A raw ArrayList is returned. A non-remote list is deserialized on the client, so adding to
     * or removing from it has no remote effect; the server's predecessor set changes only through
     * addPredecessor and removePredecessor.
     */
    public ArrayList getPredecessors() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getPredecessors_14, null, -8892609140551249114L);
            return (ArrayList)$result;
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
     * Here the boxed Float is unwrapped with an explicit floatValue() call rather than
     * auto-unboxing. A null reply fails with NullPointerException either way.
     */
    public float getProgress() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getProgress_15, null, 7760517389683041827L);
            return ((Float)$result).floatValue();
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
     * This returns the task's resource handle, cast to DSHandle; setResource below is its
     * counterpart.
     */
    public DSHandle getResource() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getResource_16, null, 4882999769776515960L);
            return (DSHandle)$result;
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
     * The Integer cast relies on auto-unboxing to produce the int. For example, a reply of Integer
     * 7 yields 7, while a null reply throws NullPointerException through the RuntimeException
     * path.
     */
    public int getScopedID() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getScopedID_17, null, 7965220928974192445L);
            return (Integer)$result;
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
     * Same flow as getEndDate, with its own Method field and long constant.
     */
    public Date getStartDate() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getStartDate_18, null, -4207498389847345344L);
            return (Date)$result;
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
     * The returned DSTaskState is whatever object deserializes from the reply. Comparing it with a
     * local value therefore depends on DSTaskState's own equality, not on identity.
     */
    public DSTaskState getState() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getState_19, null, -7122574120112567347L);
            return (DSTaskState)$result;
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
     * Like getPredecessors, this returns a raw ArrayList built on the client. The interface shown
     * here offers no matching add or remove for successors.
     */
    public ArrayList getSuccessors() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getSuccessors_20, null, -6964904694839780212L);
            return (ArrayList)$result;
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
     * The int result is unboxed from Integer the same way as getScopedID. The String form of the
     * template is fetched separately by getTemplateUID.
     */
    public int getTemplateId() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getTemplateId_21, null, -5863628649201522130L);
            return (Integer)$result;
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
     * This is a second template query with a String result, separate from getTemplateId's int.
     */
    public String getTemplateUID() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getTemplateUID_22, null, 3731141152128643650L);
            return (String)$result;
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
     * This returns the enclosing workflow as a DSWorkflow. Each call goes to the server again, so
     * two calls may give two distinct objects.
     */
    public DSWorkflow getWorkflow() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_getWorkflow_23, null, 5473626389812657762L);
            return (DSWorkflow)$result;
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
     * The boolean arrives boxed and is unwrapped with booleanValue(). A null reply would throw
     * NullPointerException, which leaves the method unchanged as a RuntimeException.
     */
    public boolean isRoot() throws DSException, RemoteException {
        try {
            Object $result = this.ref.invoke(this, $method_isRoot_24, null, 7675313907183588990L);
            return ((Boolean)$result).booleanValue();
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
     * This sends only the attribute name; invoke's return value is dropped because the method is
     * void.
     */
    public void removeAttribute(String $param_String_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_removeAttribute_25, new Object[]{$param_String_1}, 6567373935094810102L);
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
     * This mirrors addPredecessor: the task argument is marshalled the same way, but a different
     * Method field and long constant select removal on the server.
     */
    public void removePredecessor(DSTask $param_DSTask_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_removePredecessor_26, new Object[]{$param_DSTask_1}, 7356585080390114740L);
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
     * Both setAttribute overloads share a name. This one uses $method_setAttribute_27 and its own
     * long constant, so the server runs the two-argument form.
     */
    public void setAttribute(String $param_String_1, Serializable $param_Serializable_2) throws DSException, RemoteException {
        try {
            // The value is typed Serializable because RMI must be able to copy it into the
            // request. A value that holds a non-serializable field still fails while marshalling,
            // and that failure is reported as a RemoteException.
            this.ref.invoke(this, $method_setAttribute_27, new Object[]{$param_String_1, $param_Serializable_2}, -1868305656361294420L);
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
     * This three-argument form also sends a Class object. Class is Serializable, but the server
     * can only resolve it if the named class is available on its side.
     */
    public void setAttribute(String $param_String_1, Serializable $param_Serializable_2, Class $param_Class_3) throws DSException, RemoteException {
        try {
            // The array keeps declaration order: name, value, then the Class. This must line up
            // with the parameter types used when $method_setAttribute_28 was resolved.
            this.ref.invoke(this, $method_setAttribute_28, new Object[]{$param_String_1, $param_Serializable_2, $param_Class_3}, -1705197839865830924L);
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
     * This is the first of the notification setters. Its Method was resolved on
     * RemoteDSNotificationTask, so the server must implement that interface for the call to
     * resolve.
     */
    public void setCcEmail(String $param_String_1) throws DSException, RemoteException {
        try {
            // The String is sent unchanged, with no check or trimming in the stub. Any validation
            // of the address happens on the server, if at all.
            this.ref.invoke(this, $method_setCcEmail_29, new Object[]{$param_String_1}, 5975237496610006026L);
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
     * This forwards the content type as a String to the notification task. The stub does not check
     * its value.
     */
    public void setContentType(String $param_String_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setContentType_30, new Object[]{$param_String_1}, -5984811037633017372L);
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
     * This sends a DSHandle to be stored as the group role and returns nothing. getDSGroupRole
     * reads the value back with a separate round trip.
     */
    public void setDSGroupRole(DSHandle $param_DSHandle_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDSGroupRole_31, new Object[]{$param_DSHandle_1}, 8455760448167682493L);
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
     * This takes no arguments, like forceDone, but is bound to a different Method and long
     * constant. The two reach different operations on the server.
     */
    public void setDone() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDone_32, null, 5780135415828257098L);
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
     * invoke accepts only objects, so the primitive long is boxed before sending. The server
     * unboxes it back to long because $method_setDuration_33 declares a long parameter.
     */
    public void setDuration(long $param_long_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDuration_33, new Object[]{new Long($param_long_1)}, -6704128985975431065L);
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
     * A null Date is passed through as null because the stub does no checking. The server decides
     * whether that is allowed.
     */
    public void setEarliestStartDate(Date $param_Date_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setEarliestStartDate_34, new Object[]{$param_Date_1}, 6994499590828868465L);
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
     * This sends the sender address String to the notification interface's setFromEmail.
     */
    public void setFromEmail(String $param_String_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setFromEmail_35, new Object[]{$param_String_1}, 5125908934475198828L);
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
     * This is the int-pair setLocation overload. It is routed by $method_setLocation_36 and its
     * own long constant, not by the argument count.
     */
    public void setLocation(int $param_int_1, int $param_int_2) throws DSException, RemoteException {
        try {
            // Each int is boxed into its own Integer, and array order matches the parameter order.
            // For example, setLocation(10, 20) sends [Integer 10, Integer 20].
            this.ref.invoke(this, $method_setLocation_36, new Object[]{new Integer($param_int_1), new Integer($param_int_2)}, 1584955867090452863L);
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
     * This is the Point overload. The Point is serialized into the request as a copy, so changing
     * it after the call has no remote effect.
     */
    public void setLocation(Point $param_Point_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setLocation_37, new Object[]{$param_Point_1}, -5298477244402239479L);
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
     * The message text goes over as a single String argument. Its size affects only the size of
     * the RMI request; the stub sets no limit.
     */
    public void setMessage(String $param_String_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setMessage_38, new Object[]{$param_String_1}, -6512708111504182638L);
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
     * This sets the task name remotely. getName fetches it again with its own round trip, since
     * nothing is cached in the stub.
     */
    public void setName(String $param_String_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setName_39, new Object[]{$param_String_1}, 1344297395548290975L);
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
     * This forwards notes text; getNotes is the matching read.
     */
    public void setNotes(String $param_String_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setNotes_40, new Object[]{$param_String_1}, 8571358273891748051L);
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
     * The float is boxed into a Float before it is sent. The stub does not check its range, so any
     * value, including NaN, reaches the server.
     */
    public void setProgress(float $param_float_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setProgress_41, new Object[]{new Float($param_float_1)}, -7148391885744113496L);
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
     * This sends a DSHandle, marshalled under the same rules as other arguments. It is the write
     * counterpart of getResource.
     */
    public void setResource(DSHandle $param_DSHandle_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setResource_42, new Object[]{$param_DSHandle_1}, 1458478240053798885L);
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
     * The int is boxed into a one-element Integer array before invoke. getScopedID unboxes the
     * value on the way back.
     */
    public void setScopedID(int $param_int_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setScopedID_43, new Object[]{new Integer($param_int_1)}, -9199472327722417171L);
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
     * This sends the display name for the notification's sender as a String, resolved on
     * RemoteDSNotificationTask.
     */
    public void setSenderName(String $param_String_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setSenderName_44, new Object[]{$param_String_1}, -1665675586773582366L);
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
     * This forwards the subject String unchanged to the notification interface's setSubject.
     */
    public void setSubject(String $param_String_1) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setSubject_45, new Object[]{$param_String_1}, -4702976693579006785L);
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
     * This is the last notification setter. It carries the recipient address String and follows
     * the same invoke and exception flow as the other six notification setters.
     */
    public void setToEmail(String $param_String_1) throws DSException, RemoteException {
        try {
            // This uses the final cached Method, $method_setToEmail_46, which the static
            // initializer has resolved before any instance method can run.
            this.ref.invoke(this, $method_setToEmail_46, new Object[]{$param_String_1}, 5282201142875960501L);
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
