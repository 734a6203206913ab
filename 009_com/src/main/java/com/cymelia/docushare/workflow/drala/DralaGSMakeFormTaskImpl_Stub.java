/*
 * Acts as the client-side proxy for a remote make-form workflow task, turning each interface call
 * into a call on the RemoteRef that RemoteStub holds in its ref field. When the class is first
 * loaded, its static initializer resolves one reflective Method per remote operation and stores it
 * in a static field. It loads the needed Class objects lazily through loadClass and caches them in
 * the static Class fields. Every public method then follows the same path: box any primitive
 * arguments into an Object array, pass the array with its Method and a fixed method-hash long to
 * ref.invoke, and cast or unbox the reply. Errors are sorted by one catch chain, so declared
 * exceptions pass through and any other checked exception is wrapped. The stub keeps no per-call
 * state beyond ref, so every call is a separate round trip and the class must have initialized
 * before any of them runs.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSGSMakeFormTask;
import com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;

public final class DralaGSMakeFormTaskImpl_Stub
    extends RemoteStub
    implements RemoteDSGSMakeFormTask, RemoteDSSynchronousTask, RemoteDSTask {
    /**
     * Each of these 46 fields holds the interface Method that one stub method passes to
     * ref.invoke. The suffixes run from 0 to 45 in declaration order and only keep overloads
     * apart. All of them are assigned once in the static initializer and never reassigned.
     */
    private static java.lang.reflect.Method $method_abort_0;
    private static java.lang.reflect.Method $method_addPredecessor_1;
    private static java.lang.reflect.Method $method_forceDone_2;
    private static java.lang.reflect.Method $method_forceReady_3;
    private static java.lang.reflect.Method $method_getAttribute_4;
    private static java.lang.reflect.Method $method_getCreatedDocumentHandle_5;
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
    /**
     * Second setAttribute entry: it differs from the one above only by a trailing Class parameter,
     * and that extra parameter is what getMethod uses to choose between the two overloads.
     */
    private static java.lang.reflect.Method $method_setAttribute_29;
    private static java.lang.reflect.Method $method_setDSGroupRole_30;
    private static java.lang.reflect.Method $method_setDSObjectHandle_31;
    private static java.lang.reflect.Method $method_setDocumentTitle_32;
    private static java.lang.reflect.Method $method_setDone_33;
    private static java.lang.reflect.Method $method_setDuration_34;
    private static java.lang.reflect.Method $method_setEarliestStartDate_35;
    private static java.lang.reflect.Method $method_setLocation_36;
    /**
     * Second setLocation entry: it takes a single java.awt.Point, while the one above takes two
     * ints.
     */
    private static java.lang.reflect.Method $method_setLocation_37;
    private static java.lang.reflect.Method $method_setName_38;
    private static java.lang.reflect.Method $method_setNotes_39;
    private static java.lang.reflect.Method $method_setParentCollectionHandle_40;
    private static java.lang.reflect.Method $method_setProgress_41;
    private static java.lang.reflect.Method $method_setProperty_42;
    private static java.lang.reflect.Method $method_setResource_43;
    private static java.lang.reflect.Method $method_setScopedID_44;
    private static java.lang.reflect.Method $method_setSuppliedDocument_45;
    /**
     * Java serialization compares this value when a stub instance is read back, so changing it
     * breaks reading any stream written with the value 2.
     */
    private static final long serialVersionUID = 2;
    /**
     * Class cache: each field stays null until a ternary in the static initializer finds it empty
     * and loads it through loadClass. Later lookups reuse the stored Class, so each name is loaded
     * at most once during initialization.
     */
    static Class remoteDSTaskClass;
    static Class dsTaskClass;
    static Class stringClass;
    static Class remoteDSGSMakeFormTaskClass;
    static Class serializableClass;
    static Class classClass;
    static Class dsHandleClass;
    static Class dateClass;
    static Class pointClass;

    /**
     * Class.forName with one argument uses the class loader that defined this stub. A missing
     * class becomes a NoClassDefFoundError that carries only the message, and the original
     * ClassNotFoundException is not attached as the cause.
     */
    static Class loadClass(java.lang.String className)
    {
        try {
            
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            
            // Because this is an Error rather than a checked exception, the NoSuchMethodException
            // handler in the static initializer does not catch it, and it aborts class
            // initialization directly.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
            

        }
        

    }
    

    // Resolves the remote interface methods invoked through this stub.
    static
    {
        // Each assignment first takes a cached Class or loads it, then calls getMethod with the
        // exact parameter type list. getMethod matches public members by name and by exact
        // parameter types, so primitive parameters must be given as the .TYPE constants.
        try {
            // An empty Class array selects the no-argument overload. abort, like most entries
            // here, is looked up on RemoteDSTask.
            $method_abort_0 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new java.lang.Class[0]);
            
            $method_addPredecessor_1 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new java.lang.Class[] { dsTaskClass != null ? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask")) });
            
            $method_forceDone_2 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new java.lang.Class[0]);
            
            $method_forceReady_3 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new java.lang.Class[0]);
            
            $method_getAttribute_4 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new java.lang.Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            
            // getCreatedDocumentHandle is looked up on RemoteDSGSMakeFormTask, as are
            // setDSObjectHandle, setDocumentTitle, setParentCollectionHandle, setProperty and
            // setSuppliedDocument. The other forty lookups use RemoteDSTask, and none use
            // RemoteDSSynchronousTask.
            $method_getCreatedDocumentHandle_5 = (remoteDSGSMakeFormTaskClass != null ? remoteDSGSMakeFormTaskClass : (remoteDSGSMakeFormTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSGSMakeFormTask"))).getMethod("getCreatedDocumentHandle", new java.lang.Class[0]);
            
            $method_getDSGroupRole_6 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new java.lang.Class[0]);
            
            $method_getDSTaskID_7 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new java.lang.Class[0]);
            
            $method_getDuration_8 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new java.lang.Class[0]);
            
            $method_getEarliestStartDate_9 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new java.lang.Class[0]);
            
            $method_getEndDate_10 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new java.lang.Class[0]);
            
            $method_getLocation_11 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new java.lang.Class[0]);
            
            $method_getName_12 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new java.lang.Class[0]);
            
            $method_getNotes_13 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new java.lang.Class[0]);
            
            $method_getParent_14 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new java.lang.Class[0]);
            
            $method_getPredecessors_15 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new java.lang.Class[0]);
            
            $method_getProgress_16 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new java.lang.Class[0]);
            
            $method_getResource_17 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new java.lang.Class[0]);
            
            $method_getScopedID_18 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new java.lang.Class[0]);
            
            $method_getStartDate_19 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new java.lang.Class[0]);
            
            $method_getState_20 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new java.lang.Class[0]);
            
            $method_getSuccessors_21 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new java.lang.Class[0]);
            
            $method_getTemplateId_22 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new java.lang.Class[0]);
            
            $method_getTemplateUID_23 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new java.lang.Class[0]);
            
            $method_getWorkflow_24 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new java.lang.Class[0]);
            
            $method_isRoot_25 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new java.lang.Class[0]);
            
            $method_removeAttribute_26 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new java.lang.Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            
            $method_removePredecessor_27 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new java.lang.Class[] { dsTaskClass != null ? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask")) });
            
            $method_setAttribute_28 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new java.lang.Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), serializableClass != null ? serializableClass : (serializableClass = loadClass("java.io.Serializable")) });
            
            // The Class list of String, Serializable and Class matches only the three-argument
            // setAttribute, keeping it separate from the two-argument one assigned just above.
            $method_setAttribute_29 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new java.lang.Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), serializableClass != null ? serializableClass : (serializableClass = loadClass("java.io.Serializable")), classClass != null ? classClass : (classClass = loadClass("java.lang.Class")) });
            
            $method_setDSGroupRole_30 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new java.lang.Class[] { dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")) });
            
            $method_setDSObjectHandle_31 = (remoteDSGSMakeFormTaskClass != null ? remoteDSGSMakeFormTaskClass : (remoteDSGSMakeFormTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSGSMakeFormTask"))).getMethod("setDSObjectHandle", new java.lang.Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            
            $method_setDocumentTitle_32 = (remoteDSGSMakeFormTaskClass != null ? remoteDSGSMakeFormTaskClass : (remoteDSGSMakeFormTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSGSMakeFormTask"))).getMethod("setDocumentTitle", new java.lang.Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            
            $method_setDone_33 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new java.lang.Class[0]);
            
            // Long.TYPE stands for primitive long. Passing Long.class instead would not match
            // setDuration(long) and would end in NoSuchMethodException.
            $method_setDuration_34 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new java.lang.Class[] { Long.TYPE });
            
            $method_setEarliestStartDate_35 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new java.lang.Class[] { dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date")) });
            
            // Two Integer.TYPE entries select the setLocation(int, int) overload.
            $method_setLocation_36 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new java.lang.Class[] { Integer.TYPE, Integer.TYPE });
            
            // java.awt.Point is loaded only for this lookup, so pointClass is the one cache field
            // used by a single entry.
            $method_setLocation_37 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new java.lang.Class[] { pointClass != null ? pointClass : (pointClass = loadClass("java.awt.Point")) });
            
            $method_setName_38 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new java.lang.Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            
            $method_setNotes_39 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new java.lang.Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            
            $method_setParentCollectionHandle_40 = (remoteDSGSMakeFormTaskClass != null ? remoteDSGSMakeFormTaskClass : (remoteDSGSMakeFormTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSGSMakeFormTask"))).getMethod("setParentCollectionHandle", new java.lang.Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            
            // Float.TYPE matches the primitive float parameter of setProgress.
            $method_setProgress_41 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new java.lang.Class[] { Float.TYPE });
            
            $method_setProperty_42 = (remoteDSGSMakeFormTaskClass != null ? remoteDSGSMakeFormTaskClass : (remoteDSGSMakeFormTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSGSMakeFormTask"))).getMethod("setProperty", new java.lang.Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), serializableClass != null ? serializableClass : (serializableClass = loadClass("java.io.Serializable")) });
            
            $method_setResource_43 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new java.lang.Class[] { dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")) });
            
            $method_setScopedID_44 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new java.lang.Class[] { Integer.TYPE });
            
            $method_setSuppliedDocument_45 = (remoteDSGSMakeFormTaskClass != null ? remoteDSGSMakeFormTaskClass : (remoteDSGSMakeFormTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSGSMakeFormTask"))).getMethod("setSuppliedDocument", new java.lang.Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            

        }
        catch (java.lang.NoSuchMethodException e)
        {
            // A missing interface method turns into a NoSuchMethodError and loses the original
            // exception. Since it is an Error thrown from a static initializer, Java rethrows it
            // as is and marks the class unusable. Any later attempt to use the stub then gets
            // NoClassDefFoundError.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }
    
    /**
     * RemoteObject keeps the given RemoteRef in the protected field ref, which every method below
     * uses. If ref is null, the first call throws NullPointerException, and the RuntimeException
     * catch passes it on unchanged.
     */
    public DralaGSMakeFormTaskImpl_Stub(RemoteRef ref)
    {
        super(ref);
    }
    

    /**
     * Shows the pattern every method repeats. A no-argument call passes null as the parameter
     * array and ignores the void reply. The long literal is the method-hash argument that
     * RemoteRef.invoke takes, and it travels as a pair with $method_abort_0.
     */
    public void abort()
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
        } catch (RuntimeException e) {
            // RuntimeException is caught first so that it escapes unwrapped instead of falling
            // into the general Exception catch further down.
            throw e;
        } catch (RemoteException e) {
            // RemoteException and DSException are declared by this method, so they are rethrown as
            // they are.
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            // Only checked exceptions that the method does not declare reach this catch, and they
            // are wrapped in UnexpectedException. Errors are not caught anywhere in this chain and
            // propagate unchanged.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    

    /**
     * The task is sent as the only element of the parameter array, matching the single DSTask
     * entry that the static initializer gave this Method.
     */
    public void addPredecessor(DSTask task)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_addPredecessor_1, new Object[] { task }, -4056868999967420665L);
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
     * Same no-argument path as abort: the parameter array is null and nothing is returned. It
     * differs only in its Method field and hash, which must stay matched.
     */
    public void forceDone()
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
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
     * No-argument void call like forceDone. The reply from invoke is discarded because the
     * interface method returns nothing.
     */
    public void forceReady()
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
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
     * The reply is returned uncast as Object, so whatever type the remote side sends reaches the
     * caller, null included. The name is sent as the single argument.
     */
    public Object getAttribute(String name)
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getAttribute_4, new Object[] { name }, -7800346774713984066L);
            
            return result;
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
     * The reply is cast to String. A non-String reply raises ClassCastException inside the try,
     * and the RuntimeException catch rethrows it unchanged. A null reply is returned as null.
     */
    public String getCreatedDocumentHandle()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getCreatedDocumentHandle_5, null, -2514185103198524122L);
            
            return (String)result;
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
     * The reply is cast to DSHandle; setDSGroupRole sends a DSHandle of the same kind back through
     * its own Method.
     */
    public DSHandle getDSGroupRole()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getDSGroupRole_6, null, -7414439970292929908L);
            
            return (DSHandle)result;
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
     * The reply is cast to DSTaskID. Nothing is cached locally, so every call makes a fresh remote
     * request.
     */
    public DSTaskID getDSTaskID()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getDSTaskID_7, null, -3389127895960926985L);
            
            return (DSTaskID)result;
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
     * The long comes back boxed as Long and is unboxed here. A null reply therefore throws
     * NullPointerException, and a reply of another type throws ClassCastException; both pass
     * through the RuntimeException catch unchanged.
     */
    public long getDuration()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getDuration_8, null, -8674195604702705958L);
            
            return ((Long)result).longValue();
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
     * The reply is cast to java.util.Date. setEarliestStartDate sends a Date through a separate
     * Method.
     */
    public java.util.Date getEarliestStartDate()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getEarliestStartDate_9, null, 3459002881962925184L);
            
            return (java.util.Date)result;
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
     * Date reply; there is no matching setter among this stub's methods.
     */
    public java.util.Date getEndDate()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getEndDate_10, null, -4343768589053738267L);
            
            return (java.util.Date)result;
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
     * The reply is cast to java.awt.Point. Either setLocation overload can supply the value, one
     * sending two Integers and the other a Point.
     */
    public java.awt.Point getLocation()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getLocation_11, null, -1822269378855733364L);
            
            return (java.awt.Point)result;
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
     * The reply is cast to String, and null is returned unchanged.
     */
    public String getName()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getName_12, null, 6317137956467216454L);
            
            return (String)result;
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
     * String reply, handled the same way as getName but through its own Method and hash.
     */
    public String getNotes()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getNotes_13, null, 1439440066336720400L);
            
            return (String)result;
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
     * The reply is cast to the DSTask interface, so the object received only needs to implement
     * DSTask.
     */
    public DSTask getParent()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getParent_14, null, -5576154698288760062L);
            
            return (DSTask)result;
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
     * The reply is cast to the raw ArrayList. Its elements are not checked here, so callers must
     * cast each one themselves.
     */
    public ArrayList getPredecessors()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getPredecessors_15, null, -8892609140551249114L);
            
            return (ArrayList)result;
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
     * The float comes back boxed as Float and is unboxed here, so a null reply throws
     * NullPointerException.
     */
    public float getProgress()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getProgress_16, null, 7760517389683041827L);
            
            return ((Float)result).floatValue();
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
     * DSHandle reply; setResource is its counterpart and sends a DSHandle through its own Method.
     */
    public DSHandle getResource()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getResource_17, null, 4882999769776515960L);
            
            return (DSHandle)result;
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
     * The int comes back boxed as Integer and is unboxed; setScopedID sends an Integer the other
     * way.
     */
    public int getScopedID()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getScopedID_18, null, 7965220928974192445L);
            
            return ((Integer)result).intValue();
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
     * Date reply, cast the same way as getEndDate but through its own Method and hash.
     */
    public java.util.Date getStartDate()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getStartDate_19, null, -4207498389847345344L);
            
            return (java.util.Date)result;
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
     * The reply is cast to DSTaskState. Operations such as abort, forceDone and setDone are
     * separate remote calls, and this stub never derives a state itself.
     */
    public DSTaskState getState()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getState_20, null, -7122574120112567347L);
            
            return (DSTaskState)result;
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
     * Raw ArrayList reply with unchecked elements, like getPredecessors.
     */
    public ArrayList getSuccessors()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getSuccessors_21, null, -6964904694839780212L);
            
            return (ArrayList)result;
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
     * int reply, unboxed from Integer. getTemplateUID below is a separate call that returns a
     * String.
     */
    public int getTemplateId()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getTemplateId_22, null, -5863628649201522130L);
            
            return ((Integer)result).intValue();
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
     * String reply; it is unrelated to the int returned by getTemplateId except through the remote
     * object.
     */
    public String getTemplateUID()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getTemplateUID_23, null, 3731141152128643650L);
            
            return (String)result;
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
     * The reply is cast to the DSWorkflow interface.
     */
    public DSWorkflow getWorkflow()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_getWorkflow_24, null, 5473626389812657762L);
            
            return (DSWorkflow)result;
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
     * The boolean comes back boxed as Boolean and is unboxed. A null reply throws
     * NullPointerException, which passes through the RuntimeException catch unchanged.
     */
    public boolean isRoot()
        throws DSException, RemoteException
    {
        try
        {
            Object result = this.ref.invoke(this, $method_isRoot_25, null, 7675313907183588990L);
            
            return ((Boolean)result).booleanValue();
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
     * The name is sent as the single element; it uses the same String key type as getAttribute.
     */
    public void removeAttribute(String name)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_removeAttribute_26, new Object[] { name }, 6567373935094810102L);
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
     * Counterpart of addPredecessor, sending one DSTask argument through a separate Method and
     * hash.
     */
    public void removePredecessor(DSTask task)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_removePredecessor_27, new Object[] { task }, 7356585080390114740L);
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
     * The array {name, value} follows the String, Serializable order of $method_setAttribute_28,
     * so swapping the elements would no longer match the parameter order.
     */
    public void setAttribute(String name, Serializable value)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setAttribute_28, new Object[] { name, value }, -1868305656361294420L);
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
     * Three-element array in the order of $method_setAttribute_29. The Class argument is passed as
     * an ordinary element, not used locally.
     */
    public void setAttribute(String name, Serializable value, Class type)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setAttribute_29, new Object[] { name, value, type }, -1705197839865830924L);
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
     * One DSHandle argument, matching the lookup that used dsHandleClass.
     */
    public void setDSGroupRole(DSHandle groupRole)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setDSGroupRole_30, new Object[] { groupRole }, 8455760448167682493L);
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
     * Form-specific call resolved on RemoteDSGSMakeFormTask. The handle is passed as a String, not
     * a DSHandle.
     */
    public void setDSObjectHandle(String handle)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setDSObjectHandle_31, new Object[] { handle }, 7104982885628944074L);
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
     * Form-specific String setter that goes through its own Method on RemoteDSGSMakeFormTask.
     */
    public void setDocumentTitle(String title)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setDocumentTitle_32, new Object[] { title }, 6753063017951056247L);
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
     * A separate remote operation from forceDone, with its own Method and hash, even though both
     * take no arguments.
     */
    public void setDone()
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setDone_33, null, 5780135415828257098L);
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
     * The primitive is boxed before sending, so a duration of 5000 travels as a Long of 5000 in a
     * one-element array, matching the Long.TYPE lookup.
     */
    public void setDuration(long duration)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setDuration_34, new Object[] { new Long(duration) }, -6704128985975431065L);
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
     * The Date is sent as given, and a null date is placed in the array as null.
     */
    public void setEarliestStartDate(java.util.Date date)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setEarliestStartDate_35, new Object[] { date }, 6994499590828868465L);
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
     * Both ints are boxed in x-then-y order to match the two Integer.TYPE entries. For example, x
     * = 3 and y = 7 become {Integer 3, Integer 7}.
     */
    public void setLocation(int x, int y)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setLocation_36, new Object[] { new Integer(x), new Integer(y) }, 1584955867090452863L);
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
     * The Point is sent whole as one element through the Point overload's Method, not split into x
     * and y.
     */
    public void setLocation(java.awt.Point location)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setLocation_37, new Object[] { location }, -5298477244402239479L);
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
     * Sends the name through $method_setName_38; getName reads it back through a separate call.
     */
    public void setName(String name)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setName_38, new Object[] { name }, 1344297395548290975L);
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
     * One String argument; getNotes is the reading counterpart.
     */
    public void setNotes(String notes)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setNotes_39, new Object[] { notes }, 8571358273891748051L);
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
     * Form-specific call whose String handle is the single argument, resolved on
     * RemoteDSGSMakeFormTask.
     */
    public void setParentCollectionHandle(String handle)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setParentCollectionHandle_40, new Object[] { handle }, 708050999794717163L);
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
     * The float is boxed as a Float to match the Float.TYPE lookup. For example, 0.5f travels as a
     * Float of 0.5.
     */
    public void setProgress(float progress)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setProgress_41, new Object[] { new Float(progress) }, -7148391885744113496L);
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
     * Same String and Serializable argument shape as two-argument setAttribute, but resolved on
     * RemoteDSGSMakeFormTask, so it is a different remote operation.
     */
    public void setProperty(String name, Serializable value)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setProperty_42, new Object[] { name, value }, -4901960947764101996L);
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
     * One DSHandle argument, matching the dsHandleClass lookup for setResource.
     */
    public void setResource(DSHandle resource)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setResource_43, new Object[] { resource }, 1458478240053798885L);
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
     * The int is boxed as an Integer to match the Integer.TYPE lookup; getScopedID unboxes the
     * reply in the other direction.
     */
    public void setScopedID(int id)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setScopedID_44, new Object[] { new Integer(id) }, -9199472327722417171L);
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
     * Last form-specific call: one String argument sent through $method_setSuppliedDocument_45,
     * with the same exception sorting as every other method.
     */
    public void setSuppliedDocument(String document)
        throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke(this, $method_setSuppliedDocument_45, new Object[] { document }, -8809032645069029181L);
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
