/*
 * Forwards every call made on a local proxy for a remote gate task to the remote object, through
 * the RemoteRef handed to its constructor, and returns what comes back. A static initializer first
 * resolves one java.lang.reflect.Method per remote operation by looking it up on RemoteDSTask or
 * RemoteDSGateTask. Each public method then passes that Method, its arguments packed into an
 * Object array (primitives boxed), and a fixed long hash to RemoteRef.invoke. The Object result is
 * cast or unboxed to the declared return type. RuntimeException, RemoteException and DSException
 * pass through unchanged, while any other checked exception is wrapped in UnexpectedException.
 * Apart from the inherited reference, the stub keeps no state of its own; the reflected Method
 * handles are static and shared by all instances.
 */
package com.cymelia.docushare.workflow.drala;

/**
 * Declared final, so no subclass can alter the forwarding. It implements three remote interfaces
 * so a client can hold it as any of them, but the Method lookups in the static initializer target
 * only RemoteDSTask and RemoteDSGateTask.
 */
public final class DralaGateTaskImpl_Stub extends java.rmi.server.RemoteStub implements com.cymelia.docushare.workflow.impl.RemoteDSGateTask, com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask, com.cymelia.docushare.workflow.impl.RemoteDSTask {
    /**
     * The stub itself is sent by Java serialization. This fixed version number has to agree
     * between the side that writes the stub and the side that reads it, or deserialization fails
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Reflected Method handles, one per remote operation. The static initializer fills each once,
     * and the matching forwarding method reads it on every call. The numeric suffix keeps
     * overloads such as the two setAttribute and two setLocation entries under distinct names.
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
    private static java.lang.reflect.Method $method_isOpen_24;
    private static java.lang.reflect.Method $method_isRoot_25;
    private static java.lang.reflect.Method $method_open_26;
    private static java.lang.reflect.Method $method_removeAttribute_27;
    private static java.lang.reflect.Method $method_removePredecessor_28;
    /**
     * Two setAttribute handles are needed. The one above matches (String, Serializable), and this
     * one matches (String, Serializable, Class). Each forwarding method must use its own handle,
     * or the remote side would receive a Method whose parameter list does not match the argument
     * array.
     */
    private static java.lang.reflect.Method $method_setAttribute_29;
    private static java.lang.reflect.Method $method_setAttribute_30;
    private static java.lang.reflect.Method $method_setDSGroupRole_31;
    private static java.lang.reflect.Method $method_setDone_32;
    private static java.lang.reflect.Method $method_setDuration_33;
    private static java.lang.reflect.Method $method_setEarliestStartDate_34;
    private static java.lang.reflect.Method $method_setLocation_35;
    /**
     * Second setLocation handle, for the Point overload; the one above is for the (int, int)
     * overload.
     */
    private static java.lang.reflect.Method $method_setLocation_36;
    private static java.lang.reflect.Method $method_setName_37;
    private static java.lang.reflect.Method $method_setNotes_38;
    private static java.lang.reflect.Method $method_setProgress_39;
    private static java.lang.reflect.Method $method_setResource_40;
    private static java.lang.reflect.Method $method_setScopedID_41;
    
    /**
     * Cached Class objects, used both as lookup targets and as parameter types. Each starts null
     * and is set the first time the static initializer's ternary finds it null, so within that
     * block each name goes through loadClass at most once.
     */
    static java.lang.Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
    static java.lang.Class class$com$xerox$docushare$workflow$DSTask;
    static java.lang.Class class$java$lang$String;
    static java.lang.Class class$com$xerox$docushare$workflow$impl$RemoteDSGateTask;
    static java.lang.Class class$java$io$Serializable;
    static java.lang.Class class$java$lang$Class;
    static java.lang.Class class$com$xerox$docushare$DSHandle;
    static java.lang.Class class$java$util$Date;
    static java.lang.Class class$java$awt$Point;
    
    static {
        // All lookups share one try block, so a single missing method aborts the whole initializer
        // rather than leaving one handle null while the rest are set.
        try {
            // Every lookup follows one pattern. It reuses the cached Class if set, otherwise it
            // loads the class by name and stores it. It then asks for the public method with
            // exactly the listed parameter types. An empty Class array, as here, selects the
            // no-argument method.
            $method_abort_0 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new java.lang.Class[] {
                        
                    });
            // The parameter type is the cached DSTask class, resolved the same way as the
            // interface class, so the lookup picks the overload taking a DSTask.
            $method_addPredecessor_1 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new java.lang.Class[] {
                        (class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (class$com$xerox$docushare$workflow$DSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.DSTask")))
                    });
            $method_forceDone_2 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new java.lang.Class[] {
                        
                    });
            $method_forceReady_3 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new java.lang.Class[] {
                        
                    });
            // The String parameter class is cached on first use here and reused by the later
            // lookups for removeAttribute, setAttribute, setName and setNotes.
            $method_getAttribute_4 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new java.lang.Class[] {
                        (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = DralaGateTaskImpl_Stub.loadClass("java.lang.String")))
                    });
            $method_getDSGroupRole_5 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new java.lang.Class[] {
                        
                    });
            $method_getDSTaskID_6 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new java.lang.Class[] {
                        
                    });
            $method_getDuration_7 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new java.lang.Class[] {
                        
                    });
            $method_getEarliestStartDate_8 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new java.lang.Class[] {
                        
                    });
            $method_getEndDate_9 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new java.lang.Class[] {
                        
                    });
            $method_getLocation_10 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new java.lang.Class[] {
                        
                    });
            $method_getName_11 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new java.lang.Class[] {
                        
                    });
            $method_getNotes_12 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new java.lang.Class[] {
                        
                    });
            $method_getParent_13 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new java.lang.Class[] {
                        
                    });
            $method_getPredecessors_14 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new java.lang.Class[] {
                        
                    });
            $method_getProgress_15 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new java.lang.Class[] {
                        
                    });
            $method_getResource_16 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new java.lang.Class[] {
                        
                    });
            $method_getScopedID_17 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new java.lang.Class[] {
                        
                    });
            $method_getStartDate_18 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new java.lang.Class[] {
                        
                    });
            $method_getState_19 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new java.lang.Class[] {
                        
                    });
            $method_getSuccessors_20 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new java.lang.Class[] {
                        
                    });
            $method_getTemplateId_21 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new java.lang.Class[] {
                        
                    });
            $method_getTemplateUID_22 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new java.lang.Class[] {
                        
                    });
            $method_getWorkflow_23 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new java.lang.Class[] {
                        
                    });
            // Unlike most of the handles, isOpen is looked up on RemoteDSGateTask rather than
            // RemoteDSTask.
            $method_isOpen_24 = (class$com$xerox$docushare$workflow$impl$RemoteDSGateTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSGateTask : (class$com$xerox$docushare$workflow$impl$RemoteDSGateTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSGateTask"))).getMethod("isOpen", new java.lang.Class[] {
                        
                    });
            $method_isRoot_25 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new java.lang.Class[] {
                        
                    });
            // open also comes from RemoteDSGateTask; together with isOpen, these are the two
            // gate-specific operations the stub forwards.
            $method_open_26 = (class$com$xerox$docushare$workflow$impl$RemoteDSGateTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSGateTask : (class$com$xerox$docushare$workflow$impl$RemoteDSGateTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSGateTask"))).getMethod("open", new java.lang.Class[] {
                        
                    });
            $method_removeAttribute_27 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new java.lang.Class[] {
                        (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = DralaGateTaskImpl_Stub.loadClass("java.lang.String")))
                    });
            $method_removePredecessor_28 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new java.lang.Class[] {
                        (class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (class$com$xerox$docushare$workflow$DSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.DSTask")))
                    });
            // Two-argument setAttribute: the value parameter type is Serializable, so getMethod
            // matches only a method declared with exactly (String, Serializable).
            $method_setAttribute_29 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new java.lang.Class[] {
                        (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = DralaGateTaskImpl_Stub.loadClass("java.lang.String"))), 
                        
                        (class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = DralaGateTaskImpl_Stub.loadClass("java.io.Serializable")))
                    });
            // Three-argument setAttribute: the extra Class parameter is what tells getMethod to
            // pick this overload over the previous one.
            $method_setAttribute_30 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new java.lang.Class[] {
                        (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = DralaGateTaskImpl_Stub.loadClass("java.lang.String"))), 
                        
                        (class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = DralaGateTaskImpl_Stub.loadClass("java.io.Serializable"))), 
                        
                        (class$java$lang$Class != null ? class$java$lang$Class : (class$java$lang$Class = DralaGateTaskImpl_Stub.loadClass("java.lang.Class")))
                    });
            $method_setDSGroupRole_31 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new java.lang.Class[] {
                        (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.DSHandle")))
                    });
            $method_setDone_32 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new java.lang.Class[] {
                        
                    });
            // Primitive parameter types are given as long.class, float.class and int.class
            // directly; they need no loading or caching, unlike the reference types.
            $method_setDuration_33 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new java.lang.Class[] {
                        (long.class)
                    });
            $method_setEarliestStartDate_34 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new java.lang.Class[] {
                        (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = DralaGateTaskImpl_Stub.loadClass("java.util.Date")))
                    });
            // The (int, int) overload of setLocation; parameter order matters to getMethod, and
            // both are int here.
            $method_setLocation_35 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new java.lang.Class[] {
                        (int.class), 
                        
                        (int.class)
                    });
            // The Point overload of setLocation, distinguished from the previous lookup only by
            // its single java.awt.Point parameter.
            $method_setLocation_36 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new java.lang.Class[] {
                        (class$java$awt$Point != null ? class$java$awt$Point : (class$java$awt$Point = DralaGateTaskImpl_Stub.loadClass("java.awt.Point")))
                    });
            $method_setName_37 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new java.lang.Class[] {
                        (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = DralaGateTaskImpl_Stub.loadClass("java.lang.String")))
                    });
            $method_setNotes_38 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new java.lang.Class[] {
                        (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = DralaGateTaskImpl_Stub.loadClass("java.lang.String")))
                    });
            $method_setProgress_39 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new java.lang.Class[] {
                        (float.class)
                    });
            $method_setResource_40 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new java.lang.Class[] {
                        (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.DSHandle")))
                    });
            $method_setScopedID_41 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaGateTaskImpl_Stub.loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new java.lang.Class[] {
                        (int.class)
                    });
        } catch (java.lang.NoSuchMethodException e) {
            // Being an Error, NoSuchMethodError leaves the static initializer as is rather than
            // being wrapped. The class is then marked as failed, so any later attempt to use it
            // throws NoClassDefFoundError, and no instance can be created.
            throw new java.lang.NoSuchMethodError(
                        "stub class initialization failed");
        }
    }
    
    
    /**
     * The RemoteRef is stored by the superclass in the inherited ref field, which is the only
     * channel every method below uses. The caller must supply a reference to the remote task,
     * since the stub has no way to obtain one itself.
     */
    public DralaGateTaskImpl_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }
    
    
    /**
     * Takes no arguments, so null is passed in place of the parameter array. The long constant
     * fills the method-hash parameter of RemoteRef.invoke and stays paired with $method_abort_0;
     * altering one without the other would make the request name a different operation.
     */
    public void abort()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // For a void method the value invoke returns is ignored; a normal return means the
            // remote call completed without throwing.
            ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // The catch order matters. The three declared kinds are caught first and rethrown
            // unchanged, so only what remains reaches the broad Exception clause. That is a
            // checked exception this method cannot declare, and it is wrapped in
            // UnexpectedException with the original as its cause.
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The task is marshalled in a one-element Object array. The stub does no null check, so a null
     * task is sent as null, and any rejection comes back as one of the exceptions handled below.
     */
    public void addPredecessor(com.cymelia.docushare.workflow.DSTask task)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_addPredecessor_1,
                        new java.lang.Object[] { task },
                        -4056868999967420665L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Resolves a class by name through Class.forName, which uses the loader of this class. A
     * ClassNotFoundException becomes NoClassDefFoundError carrying only the message. Because the
     * static initializer calls this method, a missing class makes stub initialization fail with an
     * Error rather than a checked exception.
     */
    static java.lang.Class loadClass(java.lang.String name) {
        try {
            return java.lang.Class.forName(name);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Same shape as abort: no arguments and no return value, with its own Method handle and hash
     * constant.
     */
    public void forceDone()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * No-argument void call like forceDone; the only differences are the Method handle and the
     * hash passed to invoke.
     */
    public void forceReady()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The attribute name travels in a one-element array. The result is returned as a plain Object
     * with no cast, so the caller must check its type, and a null reply comes back as null.
     */
    public java.lang.Object getAttribute(java.lang.String name)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getAttribute_4,
                        new java.lang.Object[] { name },
                        -7800346774713984066L);
            return ($result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The returned Object is cast to DSHandle. A reply of any other type throws
     * ClassCastException, which the RuntimeException catch rethrows unchanged. A null reply passes
     * the cast and is returned as null.
     */
    public com.cymelia.docushare.DSHandle getDSGroupRole()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDSGroupRole_5, null,
                        -7414439970292929908L);
            return ((com.cymelia.docushare.DSHandle) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The result is cast to DSTaskID, with the same handling as getDSGroupRole: a wrong type fails
     * with ClassCastException, and null passes through.
     */
    public com.cymelia.docushare.workflow.DSTaskID getDSTaskID()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDSTaskID_6, null,
                        -3389127895960926985L);
            return ((com.cymelia.docushare.workflow.DSTaskID) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The long arrives boxed as a Long and is unboxed with longValue(). A null reply would make
     * that call throw NullPointerException, which leaves through the RuntimeException catch rather
     * than as a RemoteException.
     */
    public long getDuration()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDuration_7, null,
                        -8674195604702705958L);
            return ((java.lang.Long) $result).longValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Date is not a remote object, so the value arrives as a deserialized copy. Changing the
     * returned Date does not change the remote task's earliest start; use setEarliestStartDate for
     * that.
     */
    public java.util.Date getEarliestStartDate()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getEarliestStartDate_8,
                        null, 3459002881962925184L);
            return ((java.util.Date) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Cast to Date like getEarliestStartDate. The returned object is a local copy, and null passes
     * the cast unchanged.
     */
    public java.util.Date getEndDate()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getEndDate_9, null,
                        -4343768589053738267L);
            return ((java.util.Date) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The Point arrives as a deserialized copy. Moving it locally does not move the task; a change
     * has to go through one of the setLocation overloads.
     */
    public java.awt.Point getLocation()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getLocation_10, null,
                        -1822269378855733364L);
            return ((java.awt.Point) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The result is cast to String; a null reply is returned as null.
     */
    public java.lang.String getName()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getName_11, null,
                        6317137956467216454L);
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Cast to String in the same way as getName, with its own Method handle and hash constant.
     */
    public java.lang.String getNotes()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getNotes_12, null,
                        1439440066336720400L);
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The reply is cast to DSTask. The stub does not inspect it further, so a null reply is
     * returned as null.
     */
    public com.cymelia.docushare.workflow.DSTask getParent()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getParent_13, null,
                        -5576154698288760062L);
            return ((com.cymelia.docushare.workflow.DSTask) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The reply is cast to the raw ArrayList type. The stub does not check element types, so
     * callers cast each element themselves.
     */
    public java.util.ArrayList getPredecessors()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getPredecessors_14, null,
                        -8892609140551249114L);
            return ((java.util.ArrayList) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The float comes back boxed as a Float and is unboxed with floatValue(); a null reply would
     * throw NullPointerException here.
     */
    public float getProgress()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getProgress_15, null,
                        7760517389683041827L);
            return ((java.lang.Float) $result).floatValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Cast to DSHandle like getDSGroupRole, but through the getResource handle and hash.
     */
    public com.cymelia.docushare.DSHandle getResource()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getResource_16, null,
                        4882999769776515960L);
            return ((com.cymelia.docushare.DSHandle) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The int comes back boxed as an Integer and is unboxed with intValue(); a null reply fails
     * with NullPointerException through the RuntimeException catch.
     */
    public int getScopedID()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getScopedID_17, null,
                        7965220928974192445L);
            return ((java.lang.Integer) $result).intValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Cast to Date; as with the other dates, the caller receives a copy, not a view of the remote
     * value.
     */
    public java.util.Date getStartDate()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getStartDate_18, null,
                        -4207498389847345344L);
            return ((java.util.Date) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The reply is cast to DSTaskState; any other type raises ClassCastException, which is
     * rethrown unchanged.
     */
    public com.cymelia.docushare.workflow.DSTaskState getState()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getState_19, null,
                        -7122574120112567347L);
            return ((com.cymelia.docushare.workflow.DSTaskState) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Like getPredecessors: a raw ArrayList cast with no check on element types.
     */
    public java.util.ArrayList getSuccessors()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getSuccessors_20, null,
                        -6964904694839780212L);
            return ((java.util.ArrayList) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Unboxed from Integer like getScopedID. The declared return type is int, so a null reply
     * cannot be returned and fails with NullPointerException.
     */
    public int getTemplateId()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getTemplateId_21, null,
                        -5863628649201522130L);
            return ((java.lang.Integer) $result).intValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Returns a String cast of the reply; unlike getTemplateId, a null reply simply comes back as
     * null.
     */
    public java.lang.String getTemplateUID()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getTemplateUID_22, null,
                        3731141152128643650L);
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The reply is cast to DSWorkflow; the stub adds no handling of its own for a null or
     * mismatched reply beyond what the cast does.
     */
    public com.cymelia.docushare.workflow.DSWorkflow getWorkflow()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getWorkflow_23, null,
                        5473626389812657762L);
            return ((com.cymelia.docushare.workflow.DSWorkflow) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Backed by a Method from RemoteDSGateTask. The boolean arrives boxed and is unboxed with
     * booleanValue(); a null reply would throw NullPointerException.
     */
    public boolean isOpen()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_isOpen_24, null,
                        2284995025696174221L);
            return ((java.lang.Boolean) $result).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Unboxed from Boolean like isOpen, but its Method handle comes from RemoteDSTask.
     */
    public boolean isRoot()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_isRoot_25, null,
                        7675313907183588990L);
            return ((java.lang.Boolean) $result).booleanValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The second gate-specific call: no arguments, no result, and its Method handle is resolved on
     * RemoteDSGateTask.
     */
    public void open()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_open_26, null, 2108930122558793662L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Sends the name in a one-element array; whatever the remote side does for a name that is
     * absent is not visible in the stub.
     */
    public void removeAttribute(java.lang.String name)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_removeAttribute_27,
                        new java.lang.Object[] { name },
                        6567373935094810102L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Counterpart of addPredecessor: the task is sent in a one-element array, with no local null
     * check.
     */
    public void removePredecessor(com.cymelia.docushare.workflow.DSTask task)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_removePredecessor_28,
                        new java.lang.Object[] { task },
                        7356585080390114740L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The value must be Serializable so it can be marshalled. It is sent by value, so later
     * changes the caller makes to the same object are not seen remotely.
     */
    public void setAttribute(java.lang.String name, java.io.Serializable value)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_setAttribute_29,
                        new java.lang.Object[] {
                            name, value
                        }, -1868305656361294420L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The three arguments go into the array in declared order, name, value and then valueClass,
     * matching the parameter list used to look up $method_setAttribute_30.
     */
    public void setAttribute(java.lang.String name, java.io.Serializable value, java.lang.Class valueClass)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_setAttribute_30,
                        new java.lang.Object[] {
                            name, value,
                            valueClass
                        }, -1705197839865830924L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Sends the handle in a one-element array; the same Object-array wrapping applies to
     * setResource.
     */
    public void setDSGroupRole(com.cymelia.docushare.DSHandle handle)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_setDSGroupRole_31,
                        new java.lang.Object[] { handle },
                        8455760448167682493L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * No-argument void call; null is passed as the parameter array, as for abort, forceDone and
     * forceReady.
     */
    public void setDone()
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_setDone_32, null, 5780135415828257098L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    public void setDuration(long duration)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // invoke accepts only objects, so the primitive duration is boxed into a Long before
            // being placed in the array. The remote side unboxes it to match the long parameter of
            // the looked-up method.
            ref.invoke(this, $method_setDuration_33,
                        new java.lang.Object[] {
                            new java.lang.Long(duration)
                        }, -6704128985975431065L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
   
    /**
     * The Date is serialized into the request, so the remote task keeps its own copy, independent
     * of the caller's object.
     */
    public void setEarliestStartDate(java.util.Date date)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_setEarliestStartDate_34,
                        new java.lang.Object[] { date },
                        6994499590828868465L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    public void setLocation(int x, int y)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // Both coordinates are boxed as Integer in x-then-y order, matching the (int, int)
            // parameter list; swapping them would swap the axes on the remote side without any
            // error.
            ref.invoke(this, $method_setLocation_35,
                        new java.lang.Object[] {
                            new java.lang.Integer(x),
                            new java.lang.Integer(y)
                        }, 1584955867090452863L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The Point goes over as a serialized copy; this overload uses its own Method handle and hash,
     * distinct from the (int, int) form.
     */
    public void setLocation(java.awt.Point point)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_setLocation_36,
                        new java.lang.Object[] { point },
                        -5298477244402239479L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The new name travels in a one-element array, and a null name is sent without a local check.
     */
    public void setName(java.lang.String name)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_setName_37,
                        new java.lang.Object[] { name },
                        1344297395548290975L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * Forwarded like setName, through the setNotes handle and hash.
     */
    public void setNotes(java.lang.String notes)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_setNotes_38,
                        new java.lang.Object[] { notes },
                        8571358273891748051L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    public void setProgress(float progress)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The float is boxed into a Float before sending. The stub applies no range check, so
            // any float value, including NaN, is forwarded as given.
            ref.invoke(this, $method_setProgress_39,
                        new java.lang.Object[] {
                            new java.lang.Float(progress)
                        }, -7148391885744113496L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    /**
     * The handle is forwarded in a one-element array, like setDSGroupRole, but through the
     * setResource handle and hash.
     */
    public void setResource(com.cymelia.docushare.DSHandle handle)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_setResource_40,
                        new java.lang.Object[] { handle },
                        1458478240053798885L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
    public void setScopedID(int scopedID)
        throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            // The int is boxed into an Integer, the last of the primitive-argument calls. The
            // value is sent unchanged, with no local validation.
            ref.invoke(this, $method_setScopedID_41,
                        new java.lang.Object[] {
                            new java.lang.Integer(scopedID)
                        }, -9199472327722417171L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.cymelia.docushare.DSException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                        "undeclared checked exception", e);
        }
    }
    
    
}
