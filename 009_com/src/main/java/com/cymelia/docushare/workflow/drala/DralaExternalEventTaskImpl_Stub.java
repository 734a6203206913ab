/*
 * Acts as the client-side RMI proxy for a remote task object that also waits on external events,
 * turning each local call into a remote call through the RemoteRef given to the constructor. The
 * static initializer runs once at class load. It resolves a reflective Method for every remote
 * method through the class$ helper and the lazily filled Class cache fields, and after that the
 * Method fields are only read. Each public method puts its arguments in an Object array, boxing
 * primitives first, and passes that array, its cached Method and a fixed method hash to
 * ref.invoke. It then casts or unboxes the Object reply to the declared return type. Errors come
 * out in one fixed order: runtime exceptions, RemoteException and DSException are rethrown
 * unchanged, and any other checked exception is wrapped in java.rmi.UnexpectedException. Beyond
 * the constructor there is no required call order, because the only per-instance state is the
 * reference kept by RemoteStub.
 */
package com.cymelia.docushare.workflow.drala;

/**
 * The class is final and extends RemoteStub, so it inherits the protected ref field that every
 * method below calls through, and it is written out as a remote reference when serialized. It
 * implements three interfaces so that a single proxy can be cast to any of them; all remote
 * methods, whichever interface declares them, go through that same ref.
 */
public final class DralaExternalEventTaskImpl_Stub
    extends java.rmi.server.RemoteStub
    implements com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask, com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask, com.cymelia.docushare.workflow.impl.RemoteDSTask {
    /**
     * Each of these static Method handles is filled exactly once in the static block and read by
     * exactly one public method. The numeric suffix only keeps entries distinct, for example the
     * two setAttribute overloads or the two setEventType overloads, which share a name but not a
     * parameter list.
     */
    private static java.lang.reflect.Method $method_abort_0;
    private static java.lang.reflect.Method $method_addPredecessor_1;
    private static java.lang.reflect.Method $method_forceDone_2;
    private static java.lang.reflect.Method $method_forceReady_3;
    private static java.lang.reflect.Method $method_getAttribute_4;
    /**
     * The Method handles for getDSEventCallback, getEventFilter, getEventType, getWhen and the
     * callback, filter and event-type setters are resolved from RemoteDSExternalEventTask. All the
     * others are resolved from RemoteDSTask.
     */
    private static java.lang.reflect.Method $method_getDSEventCallback_5;
    private static java.lang.reflect.Method $method_getDSGroupRole_6;
    private static java.lang.reflect.Method $method_getDSTaskID_7;
    private static java.lang.reflect.Method $method_getDuration_8;
    private static java.lang.reflect.Method $method_getEarliestStartDate_9;
    private static java.lang.reflect.Method $method_getEndDate_10;
    private static java.lang.reflect.Method $method_getEventFilter_11;
    private static java.lang.reflect.Method $method_getEventType_12;
    private static java.lang.reflect.Method $method_getLocation_13;
    private static java.lang.reflect.Method $method_getName_14;
    private static java.lang.reflect.Method $method_getNotes_15;
    private static java.lang.reflect.Method $method_getParent_16;
    private static java.lang.reflect.Method $method_getPredecessors_17;
    private static java.lang.reflect.Method $method_getProgress_18;
    private static java.lang.reflect.Method $method_getResource_19;
    private static java.lang.reflect.Method $method_getScopedID_20;
    private static java.lang.reflect.Method $method_getStartDate_21;
    private static java.lang.reflect.Method $method_getState_22;
    private static java.lang.reflect.Method $method_getSuccessors_23;
    private static java.lang.reflect.Method $method_getTemplateId_24;
    private static java.lang.reflect.Method $method_getTemplateUID_25;
    private static java.lang.reflect.Method $method_getWhen_26;
    private static java.lang.reflect.Method $method_getWorkflow_27;
    private static java.lang.reflect.Method $method_isRoot_28;
    private static java.lang.reflect.Method $method_removeAttribute_29;
    private static java.lang.reflect.Method $method_removePredecessor_30;
    /**
     * The two setAttribute entries differ only in their trailing Class parameter: entry 31 takes a
     * name and a Serializable value, and entry 32 adds a Class, so a call with three arguments
     * reaches the server as a different remote method.
     */
    private static java.lang.reflect.Method $method_setAttribute_31;
    private static java.lang.reflect.Method $method_setAttribute_32;
    private static java.lang.reflect.Method $method_setDSEventCallback_33;
    private static java.lang.reflect.Method $method_setDSGroupRole_34;
    private static java.lang.reflect.Method $method_setDone_35;
    private static java.lang.reflect.Method $method_setDuration_36;
    private static java.lang.reflect.Method $method_setEarliestStartDate_37;
    private static java.lang.reflect.Method $method_setEventFilter_38;
    /**
     * The two setEventType entries take a Class and a String respectively, and each is matched on
     * the server by its own hash, so which one runs depends on the static type of the argument in
     * the caller.
     */
    private static java.lang.reflect.Method $method_setEventType_39;
    private static java.lang.reflect.Method $method_setEventType_40;
    /**
     * The setLocation pair takes either two primitive ints or a single java.awt.Point, and each is
     * resolved with its own parameter Class array.
     */
    private static java.lang.reflect.Method $method_setLocation_41;
    private static java.lang.reflect.Method $method_setLocation_42;
    private static java.lang.reflect.Method $method_setName_43;
    private static java.lang.reflect.Method $method_setNotes_44;
    private static java.lang.reflect.Method $method_setProgress_45;
    private static java.lang.reflect.Method $method_setResource_46;
    private static java.lang.reflect.Method $method_setScopedID_47;
    /**
     * These package-visible Class caches start out null and are filled on first use by the
     * conditional expressions in the static block. Each later lookup of the same type reuses the
     * cached Class instead of calling Class.forName again.
     */
    static java.lang.Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
    static java.lang.Class class$com$xerox$docushare$workflow$DSTask;
    static java.lang.Class class$java$lang$String;
    static java.lang.Class class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask;
    static java.lang.Class class$java$io$Serializable;
    static java.lang.Class class$java$lang$Class;
    static java.lang.Class class$com$xerox$docushare$DSHandle;
    static java.lang.Class class$java$util$Date;
    static java.lang.Class class$java$awt$Point;

    static {
        // Every Method is resolved inside one try block, so a single missing method stops class
        // initialization, and the stub is never left with some handles set and others null.
        try {
            // The Method is taken from the interface that declares it and not from this class. A
            // standard unicast ref reads the Method's parameter types to write the arguments and
            // its return type to read the reply, so the declared types must be the ones used.
            $method_abort_0 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("abort", new java.lang.Class[]{});
            // getMethod matches parameter types exactly, so the lookup needs DSTask itself; a
            // Class for a subtype or for a concrete task type would raise NoSuchMethodException
            // here.
            $method_addPredecessor_1 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("addPredecessor", new java.lang.Class[] {(class$com$xerox$docushare$workflow$DSTask == null) ? (class$com$xerox$docushare$workflow$DSTask = class$("com.cymelia.docushare.workflow.DSTask")) : class$com$xerox$docushare$workflow$DSTask});
            $method_forceDone_2 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("forceDone", new java.lang.Class[]{});
            $method_forceReady_3 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("forceReady", new java.lang.Class[]{});
            // getAttribute is resolved with a single String parameter, and its declared return
            // type of Object lets the reply be any value the remote side sends.
            $method_getAttribute_4 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getAttribute", new java.lang.Class[] {(class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String});
            // getDSEventCallback is the first method looked up on the external-event interface; no
            // method in this block is resolved from RemoteDSSynchronousTask.
            $method_getDSEventCallback_5 = ((class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask).getMethod("getDSEventCallback", new java.lang.Class[]{});
            $method_getDSGroupRole_6 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getDSGroupRole", new java.lang.Class[]{});
            $method_getDSTaskID_7 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getDSTaskID", new java.lang.Class[]{});
            $method_getDuration_8 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getDuration", new java.lang.Class[]{});
            $method_getEarliestStartDate_9 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getEarliestStartDate", new java.lang.Class[]{});
            $method_getEndDate_10 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getEndDate", new java.lang.Class[]{});
            $method_getEventFilter_11 = ((class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask).getMethod("getEventFilter", new java.lang.Class[]{});
            $method_getEventType_12 = ((class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask).getMethod("getEventType", new java.lang.Class[]{});
            $method_getLocation_13 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getLocation", new java.lang.Class[]{});
            $method_getName_14 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getName", new java.lang.Class[]{});
            $method_getNotes_15 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getNotes", new java.lang.Class[]{});
            $method_getParent_16 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getParent", new java.lang.Class[]{});
            $method_getPredecessors_17 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getPredecessors", new java.lang.Class[]{});
            $method_getProgress_18 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getProgress", new java.lang.Class[]{});
            $method_getResource_19 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getResource", new java.lang.Class[]{});
            $method_getScopedID_20 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getScopedID", new java.lang.Class[]{});
            $method_getStartDate_21 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getStartDate", new java.lang.Class[]{});
            $method_getState_22 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getState", new java.lang.Class[]{});
            $method_getSuccessors_23 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getSuccessors", new java.lang.Class[]{});
            $method_getTemplateId_24 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getTemplateId", new java.lang.Class[]{});
            $method_getTemplateUID_25 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getTemplateUID", new java.lang.Class[]{});
            $method_getWhen_26 = ((class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask).getMethod("getWhen", new java.lang.Class[]{});
            $method_getWorkflow_27 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getWorkflow", new java.lang.Class[]{});
            $method_isRoot_28 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("isRoot", new java.lang.Class[]{});
            $method_removeAttribute_29 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("removeAttribute", new java.lang.Class[] {(class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String});
            $method_removePredecessor_30 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("removePredecessor", new java.lang.Class[] {(class$com$xerox$docushare$workflow$DSTask == null) ? (class$com$xerox$docushare$workflow$DSTask = class$("com.cymelia.docushare.workflow.DSTask")) : class$com$xerox$docushare$workflow$DSTask});
            // Both setAttribute overloads are resolved by listing their parameter Classes in
            // declaration order. With the order swapped to Serializable then String, getMethod
            // would find no match and initialization would fail.
            $method_setAttribute_31 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setAttribute", new java.lang.Class[] {
                (class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String,
                (class$java$io$Serializable == null) ? (class$java$io$Serializable = class$("java.io.Serializable")) : class$java$io$Serializable
            });
            // The three-parameter overload is resolved with String, Serializable and Class in that
            // order, which must line up with the three-element argument array the matching stub
            // method builds.
            $method_setAttribute_32 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setAttribute", new java.lang.Class[] {
                (class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String,
                (class$java$io$Serializable == null) ? (class$java$io$Serializable = class$("java.io.Serializable")) : class$java$io$Serializable,
                (class$java$lang$Class == null) ? (class$java$lang$Class = class$("java.lang.Class")) : class$java$lang$Class
            });
            $method_setDSEventCallback_33 = ((class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask).getMethod("setDSEventCallback", new java.lang.Class[] {(class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String});
            $method_setDSGroupRole_34 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setDSGroupRole", new java.lang.Class[] {(class$com$xerox$docushare$DSHandle == null) ? (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle")) : class$com$xerox$docushare$DSHandle});
            $method_setDone_35 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setDone", new java.lang.Class[]{});
            // Long.TYPE is the Class for primitive long, which is what setDuration declares; using
            // the Class for java.lang.Long instead would match no method.
            $method_setDuration_36 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setDuration", new java.lang.Class[] { Long.TYPE });
            $method_setEarliestStartDate_37 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setEarliestStartDate", new java.lang.Class[] {(class$java$util$Date == null) ? (class$java$util$Date = class$("java.util.Date")) : class$java$util$Date});
            $method_setEventFilter_38 = ((class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask).getMethod("setEventFilter", new java.lang.Class[] {(class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String});
            // setEventType is resolved twice, once with a Class parameter and once with a String
            // parameter, giving two separate handles for the two overloads.
            $method_setEventType_39 = ((class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask).getMethod("setEventType", new java.lang.Class[] {(class$java$lang$Class == null) ? (class$java$lang$Class = class$("java.lang.Class")) : class$java$lang$Class});
            $method_setEventType_40 = ((class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSExternalEventTask).getMethod("setEventType", new java.lang.Class[] {(class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String});
            // setLocation(int, int) is resolved with two primitive Integer.TYPE entries. The ref
            // later uses these to write the boxed arguments as raw ints.
            $method_setLocation_41 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setLocation", new java.lang.Class[] { Integer.TYPE,
                    Integer.TYPE });
            // The Point overload of setLocation is resolved through the same Class cache pattern
            // as the other reference-typed parameters.
            $method_setLocation_42 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setLocation", new java.lang.Class[] { (class$java$awt$Point == null) ? (class$java$awt$Point = class$("java.awt.Point")) : class$java$awt$Point });
            $method_setName_43 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setName", new java.lang.Class[] {(class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String});
            $method_setNotes_44 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setNotes", new java.lang.Class[] {(class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String});
            // setProgress takes a primitive float, so Float.TYPE is used here, and the stub method
            // later boxes its argument into a Float before handing it to the ref.
            $method_setProgress_45 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setProgress", new java.lang.Class[] { Float.TYPE });
            $method_setResource_46 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setResource", new java.lang.Class[] {(class$com$xerox$docushare$DSHandle == null) ? (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle")) : class$com$xerox$docushare$DSHandle});
            // setScopedID takes a primitive int, matched through Integer.TYPE.
            $method_setScopedID_47 = ((class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setScopedID", new java.lang.Class[] { Integer.TYPE });
        } catch (java.lang.NoSuchMethodException e) {
            // A static initializer may not throw a checked exception, so NoSuchMethodException is
            // turned into NoSuchMethodError. Because this is an Error, class initialization fails
            // with this same error, and any later attempt to use the class in that loader fails
            // with NoClassDefFoundError.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }

    // constructors
    public DralaExternalEventTaskImpl_Stub(java.rmi.server.RemoteRef ref) {
        // The RemoteRef is passed up to RemoteStub, which keeps it in the inherited ref field.
        // That reference is the only per-instance state, and every remote call made through this
        // stub goes through it.
        super(ref);
    }

    // methods from remote interfaces

    // implementation of abort() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void abort()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        // The catch clauses run from most specific to least: runtime exceptions and the two
        // declared checked types first, then a final Exception clause for everything else. Putting
        // that last clause earlier would leave the others unreachable.
        try {
            // abort takes no parameters, so null is passed in place of an argument array. The long
            // is the method hash that the remote side uses to select the method, and it has to
            // agree with the server for this same signature. The reply is ignored because the
            // method is void.
            ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
        } catch (java.lang.RuntimeException e) {
            // Unchecked exceptions are rethrown unchanged, whether they come from the ref itself
            // or were thrown by the remote method and sent back, so callers see the original type.
            throw e;
        } catch (java.rmi.RemoteException e) {
            // A RemoteException covers failures to reach or talk to the server and is declared by
            // the method, so it is rethrown as it is.
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            // DSException is the other declared checked type and is rethrown unchanged, so callers
            // can catch it directly.
            throw e;
        } catch (java.lang.Exception e) {
            // Any other checked exception does not match the declared throws clause, so it is
            // wrapped in UnexpectedException, a subtype of RemoteException, and the original is
            // kept as the cause.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of addPredecessor(DSTask) from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void addPredecessor(com.cymelia.docushare.workflow.DSTask $param_DSTask_1)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The single DSTask argument goes into a one-element array. Its length and order must
            // match the one-entry parameter list used when addPredecessor was resolved, because
            // the ref writes each element using the parameter type at the same position.
            ref.invoke(this, $method_addPredecessor_1, new java.lang.Object[] {$param_DSTask_1}, -4056868999967420665L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // Class/static variable storage
    private static final long serialVersionUID = 2;

    /**
     * Wraps Class.forName for use in the field-initializing expressions of the static block. A
     * ClassNotFoundException becomes NoClassDefFoundError that keeps only the message, so the
     * original exception is not attached as a cause.
     */
    static java.lang.Class class$(java.lang.String $param_0) {
        try {
            // The single-argument Class.forName loads through the defining class loader of this
            // stub, so every named interface and parameter type has to be visible to that loader.
            return java.lang.Class.forName($param_0);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    // implementation of forceDone() from com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void forceDone()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // forceDone, like abort, takes no arguments and returns nothing, and it differs from
            // abort only in its Method handle and its hash. If the interface signature changes,
            // this hash must be updated to match the server, or the call will not reach the right
            // method.
            ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // forceReady follows the same no-argument, void pattern, using its own Method handle
            // and hash.
            ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The reply is returned as Object without a cast, so a null reply or any value type
            // sent back by the remote side reaches the caller as it is.
            Object $result = ref.invoke(this, $method_getAttribute_4, new java.lang.Object[] {$param_String_1}, -7800346774713984066L);
            return $result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDSEventCallback() from com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask
    public java.lang.String getDSEventCallback()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDSEventCallback_5, null, 1021369097984851907L);
            // A null reply passes the String cast and is returned as null. A reply of another type
            // raises ClassCastException, which the first catch rethrows unchanged.
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDSGroupRole_6, null, -7414439970292929908L);
            // The reply is cast to DSHandle. A mismatched type would fail here with
            // ClassCastException, which is rethrown unchanged.
            return ((com.cymelia.docushare.DSHandle) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDSTaskID_7, null, -3389127895960926985L);
            // The task identifier reply is cast to DSTaskID and returned to the caller with no
            // further checks.
            return ((com.cymelia.docushare.workflow.DSTaskID) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDuration_8, null, -8674195604702705958L);
            // The reply arrives boxed and is unboxed with longValue. For example, a reply of Long
            // 3600000 returns 3600000L, while a null reply would throw NullPointerException here,
            // which passes through the RuntimeException catch.
            return ((java.lang.Long) $result).longValue();
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getEarliestStartDate_9, null, 3459002881962925184L);
            // The earliest start date reply is cast to java.util.Date, and a null reply is
            // returned as null.
            return ((java.util.Date) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getEndDate_10, null, -4343768589053738267L);
            // The end date reply is handled the same way as the other Date getters, cast from the
            // Object that ref.invoke returns.
            return ((java.util.Date) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getEventFilter() from com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask
    public java.lang.String getEventFilter()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getEventFilter_11, null, 7808621591428674452L);
            // The event filter comes back as a String reply and is cast. Its format is not checked
            // here.
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getEventType() from com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask
    public java.lang.Class getEventType()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getEventType_12, null, -6946331736397499041L);
            // getEventType returns the Class object the remote side sent back. The cast checks
            // only that the reply is a Class, not which class it names.
            return ((java.lang.Class) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getLocation_13, null, -1822269378855733364L);
            // The location reply is cast to java.awt.Point, the same type that the Point overload
            // of setLocation sends.
            return ((java.awt.Point) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getName_14, null, 6317137956467216454L);
            // The task name reply is cast to String with no other processing.
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getNotes_15, null, 1439440066336720400L);
            // The notes reply, like the name, is returned as the String cast from the reply.
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getParent_16, null, -5576154698288760062L);
            // The parent reply is cast to DSTask, the same type that addPredecessor and
            // removePredecessor take as their argument.
            return ((com.cymelia.docushare.workflow.DSTask) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getPredecessors_17, null, -8892609140551249114L);
            // The predecessor list is cast to the raw ArrayList type, so its elements are not
            // type-checked here, and a caller that casts them does so unchecked.
            return ((java.util.ArrayList) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getProgress_18, null, 7760517389683041827L);
            // The progress reply is unboxed from Float with floatValue. For example, a reply of
            // Float 0.5f returns 0.5f, and a null reply would raise NullPointerException through
            // the RuntimeException catch.
            return ((java.lang.Float) $result).floatValue();
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getResource_19, null, 4882999769776515960L);
            // The resource handle reply is cast to DSHandle, the same type that setResource sends.
            return ((com.cymelia.docushare.DSHandle) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getScopedID_20, null, 7965220928974192445L);
            // The scoped ID comes back boxed as an Integer and is unboxed with intValue. For
            // example, Integer 7 returns 7.
            return ((java.lang.Integer) $result).intValue();
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getStartDate_21, null, -4207498389847345344L);
            // The start date reply is cast to Date in the same way as the end date and the
            // earliest start date.
            return ((java.util.Date) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getState_22, null, -7122574120112567347L);
            // The state reply is cast to DSTaskState, and any other reply type is rethrown as
            // ClassCastException.
            return ((com.cymelia.docushare.workflow.DSTaskState) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getSuccessors_23, null, -6964904694839780212L);
            // The successors list, like the predecessors list, is returned as a raw ArrayList with
            // unchecked elements.
            return ((java.util.ArrayList) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getTemplateId_24, null, -5863628649201522130L);
            // The template id reply is unboxed from Integer. A null reply would fail with
            // NullPointerException, not return 0.
            return ((java.lang.Integer) $result).intValue();
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getTemplateUID_25, null, 3731141152128643650L);
            // The template UID is a String reply, unlike the int template id returned by
            // getTemplateId.
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getWhen() from com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask
    public java.util.Date getWhen()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getWhen_26, null, 8222170881506346139L);
            // getWhen is the only Date getter resolved from the external-event interface; it is
            // cast the same way as the Date getters on the task interface.
            return ((java.util.Date) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getWorkflow_27, null, 5473626389812657762L);
            // The workflow reply is cast to DSWorkflow and returned without further checks.
            return ((com.cymelia.docushare.workflow.DSWorkflow) $result);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_isRoot_28, null, 7675313907183588990L);
            // The boolean reply arrives as a Boolean and is unboxed with booleanValue. For
            // example, Boolean.TRUE returns true, and a null reply throws NullPointerException.
            return ((java.lang.Boolean) $result).booleanValue();
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The attribute name is sent as a one-element array and nothing is returned. Whether
            // removing a name that is not present raises DSException depends on the server side.
            ref.invoke(this, $method_removeAttribute_29, new java.lang.Object[] {$param_String_1}, 6567373935094810102L);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // removePredecessor sends its DSTask argument exactly like addPredecessor, and only
            // the Method handle and hash differ between the two.
            ref.invoke(this, $method_removePredecessor_30, new java.lang.Object[] {$param_DSTask_1}, 7356585080390114740L);
        } catch (java.lang.RuntimeException e) {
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
    public void setAttribute(java.lang.String $param_String_1, java.io.Serializable $param_Serializable_2)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The name and the value are placed in the array in declaration order, String first,
            // because the ref writes each element using the parameter type at the same position in
            // the resolved two-parameter overload.
            ref.invoke(this, $method_setAttribute_31, new java.lang.Object[] {$param_String_1, $param_Serializable_2}, -1868305656361294420L);
        } catch (java.lang.RuntimeException e) {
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
    public void setAttribute(java.lang.String $param_String_1, java.io.Serializable $param_Serializable_2, java.lang.Class $param_Class_3)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The three elements must stay in the order String, Serializable, Class. This is the
            // only call here that builds a three-element array, and it is paired with the hash of
            // the three-parameter overload.
            ref.invoke(this, $method_setAttribute_32, new java.lang.Object[] {
                $param_String_1,
                $param_Serializable_2,
                $param_Class_3
            }, -1705197839865830924L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of setDSEventCallback(String) from com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask
    public void setDSEventCallback(java.lang.String $param_String_1)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The callback is sent as a single String argument to the external-event interface's
            // setter.
            ref.invoke(this, $method_setDSEventCallback_33, new java.lang.Object[] {$param_String_1}, 7713200592916018555L);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The group role is sent as a single DSHandle argument, and nothing is returned.
            ref.invoke(this, $method_setDSGroupRole_34, new java.lang.Object[] {$param_DSHandle_1}, 8455760448167682493L);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // setDone, like abort and forceDone, passes null instead of an empty argument array
            // because it takes no parameters.
            ref.invoke(this, $method_setDone_35, null, 5780135415828257098L);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The primitive long is boxed into a Long because the argument array holds only
            // objects. The ref sees the primitive long parameter type in the Method and writes the
            // value as a raw long.
            ref.invoke(this, $method_setDuration_36, new java.lang.Object[] {new java.lang.Long($param_long_1)}, -6704128985975431065L);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The Date argument is placed in the array as it is, with no copy or check made by the
            // stub.
            ref.invoke(this, $method_setEarliestStartDate_37, new java.lang.Object[] {$param_Date_1}, 6994499590828868465L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of setEventFilter(String) from com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask
    public void setEventFilter(java.lang.String $param_String_1)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The filter String is sent as the only argument, and the stub does not check its
            // format.
            ref.invoke(this, $method_setEventFilter_38, new java.lang.Object[] {$param_String_1}, -1410157704705141946L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of setEventType(Class) from com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask
    public void setEventType(java.lang.Class $param_Class_1)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The Class overload of setEventType is chosen at compile time when the argument's
            // static type is Class. Passing a bare null literal matches both overloads and does
            // not compile without a cast.
            ref.invoke(this, $method_setEventType_39, new java.lang.Object[] {$param_Class_1}, 2924807772582125802L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of setEventType(String) from com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask
    public void setEventType(java.lang.String $param_String_1)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The String overload uses its own Method and hash, so the server tells the two
            // setEventType calls apart even though their names are the same.
            ref.invoke(this, $method_setEventType_40, new java.lang.Object[] {$param_String_1}, 9201755553980708197L);
        } catch (java.lang.RuntimeException e) {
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
    public void setLocation(int $param_int_1, int $param_int_2)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // Both ints are boxed in parameter order, so the first argument fills the first int
            // slot and the second fills the second. Both are written as primitive ints through the
            // resolved Method.
            ref.invoke(this, $method_setLocation_41, new java.lang.Object[] {
                new java.lang.Integer($param_int_1),
                new java.lang.Integer($param_int_2)
            }, 1584955867090452863L);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The Point overload sends one Point object, which the remote side receives through
            // its own hash, separate from the two-int form.
            ref.invoke(this, $method_setLocation_42, new java.lang.Object[] {$param_Point_1}, -5298477244402239479L);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The new name is sent as a single String argument, and the reply is ignored because
            // the method is void.
            ref.invoke(this, $method_setName_43, new java.lang.Object[] {$param_String_1}, 1344297395548290975L);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // setNotes follows the same single-String pattern as setName, differing only in its
            // Method handle and hash.
            ref.invoke(this, $method_setNotes_44, new java.lang.Object[] {$param_String_1}, 8571358273891748051L);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The float is boxed into a Float so it fits in the Object array. For example, 0.75f
            // is sent as Float 0.75f and written as a primitive float according to the Method's
            // parameter type.
            ref.invoke(this, $method_setProgress_45, new java.lang.Object[] {new java.lang.Float($param_float_1)}, -7148391885744113496L);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The resource handle is sent as a single DSHandle argument, the counterpart of
            // getResource.
            ref.invoke(this, $method_setResource_46, new java.lang.Object[] {$param_DSHandle_1}, 1458478240053798885L);
        } catch (java.lang.RuntimeException e) {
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
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The int is boxed into an Integer before the call. For example, 7 becomes Integer 7,
            // and the ref writes it as a primitive int because setScopedID declares an int
            // parameter.
            ref.invoke(this, $method_setScopedID_47, new java.lang.Object[] {new java.lang.Integer($param_int_1)}, -9199472327722417171L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // This last catch gives setScopedID the same error contract as every other method in
            // the class: only RuntimeException, RemoteException and DSException reach the caller,
            // with any other checked failure delivered inside an UnexpectedException.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
