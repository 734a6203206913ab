/*
 * Client-side RMI proxy for a remote export-documents task. Each task method packs its arguments
 * into an Object array and passes them, with a reflected Method and a fixed hash, to the RemoteRef
 * supplied at construction. It then casts or unboxes whatever comes back. The static initializer
 * must complete before any instance is usable: it loads the interface classes once and resolves a
 * Method object for each remote call. Those Method objects sit in static fields shared by all
 * instances. Exceptions are routed the same way in every method: runtime, remote and DSException
 * failures pass through unchanged, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSExportDocumentsTask;
import com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;

import java.awt.Point;
import java.io.Serializable;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;
import java.util.Date;

/**
 * Final proxy type that callers see through its three remote interfaces; only RemoteDSTask and
 * RemoteDSExportDocumentsTask are used for method lookup. RemoteStub supplies the protected ref
 * field that every call goes through, and also makes instances serializable so the proxy itself
 * can be passed between JVMs.
 */
public final class DralaExportDocumentsTaskImpl_Stub
    extends RemoteStub
    implements RemoteDSExportDocumentsTask, RemoteDSSynchronousTask, RemoteDSTask
    {
    /**
     * Fixed stream version for serialized proxies; both ends must use a class with the same value,
     * or deserialization fails with InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Each field holds the interface Method for one remote call, and its numeric suffix only keeps
     * the names distinct. Each is assigned once in the static initializer and then passed
     * unchanged to ref.invoke alongside that method's hash constant, so a field and its constant
     * must stay paired.
     */
    private static java.lang.reflect.Method $method_abort_0;
    private static java.lang.reflect.Method $method_addCollection_1;
    private static java.lang.reflect.Method $method_addDocument_2;
    private static java.lang.reflect.Method $method_addPredecessor_3;
    private static java.lang.reflect.Method $method_forceDone_4;
    private static java.lang.reflect.Method $method_forceReady_5;
    private static java.lang.reflect.Method $method_getAttribute_6;
    private static java.lang.reflect.Method $method_getDSGroupRole_7;
    private static java.lang.reflect.Method $method_getDSTaskID_8;
    private static java.lang.reflect.Method $method_getDuration_9;
    private static java.lang.reflect.Method $method_getEarliestStartDate_10;
    private static java.lang.reflect.Method $method_getEndDate_11;
    private static java.lang.reflect.Method $method_getLocation_12;
    private static java.lang.reflect.Method $method_getName_13;
    private static java.lang.reflect.Method $method_getNotes_14;
    private static java.lang.reflect.Method $method_getParent_15;
    private static java.lang.reflect.Method $method_getPredecessors_16;
    private static java.lang.reflect.Method $method_getProgress_17;
    private static java.lang.reflect.Method $method_getResource_18;
    private static java.lang.reflect.Method $method_getScopedID_19;
    private static java.lang.reflect.Method $method_getStartDate_20;
    private static java.lang.reflect.Method $method_getState_21;
    private static java.lang.reflect.Method $method_getSuccessors_22;
    private static java.lang.reflect.Method $method_getTemplateId_23;
    private static java.lang.reflect.Method $method_getTemplateUID_24;
    private static java.lang.reflect.Method $method_getWorkflow_25;
    private static java.lang.reflect.Method $method_isRoot_26;
    private static java.lang.reflect.Method $method_removeAttribute_27;
    private static java.lang.reflect.Method $method_removePredecessor_28;
    /**
     * Two setAttribute entries exist because Java resolves overloads by parameter list; this one
     * is the (String, Serializable) form and the next adds a trailing Class parameter.
     */
    private static java.lang.reflect.Method $method_setAttribute_29;
    private static java.lang.reflect.Method $method_setAttribute_30;
    private static java.lang.reflect.Method $method_setDSGroupRole_31;
    private static java.lang.reflect.Method $method_setDone_32;
    private static java.lang.reflect.Method $method_setDuration_33;
    private static java.lang.reflect.Method $method_setEarliestStartDate_34;
    private static java.lang.reflect.Method $method_setExportTarget_35;
    /**
     * Second setLocation overload; the one above takes two ints and this one takes a Point, and
     * each wrapper method below must pass its own matching field.
     */
    private static java.lang.reflect.Method $method_setLocation_36;
    private static java.lang.reflect.Method $method_setLocation_37;
    private static java.lang.reflect.Method $method_setName_38;
    private static java.lang.reflect.Method $method_setNotes_39;
    private static java.lang.reflect.Method $method_setProgress_40;
    private static java.lang.reflect.Method $method_setResource_41;
    private static java.lang.reflect.Method $method_setScopedID_42;
    
    /**
     * Class objects cached after their first load so that parameter types used many times, such as
     * String, go through Class.forName only once during initialization. They start as null, and
     * the static initializer is the only code shown that writes them.
     */
    static Class remoteDSTaskClass;
    static Class remoteDSExportDocumentsTaskClass;
    static Class stringClass;
    static Class dsTaskClass;
    static Class serializableClass;
    static Class classClass;
    static Class dsHandleClass;
    static Class dateClass;
    static Class pointClass;
    
    static {
        // Any lookup that finds no matching public method throws NoSuchMethodException, which the
        // catch at the end turns into an Error so the class cannot be initialized with missing
        // Method fields.
        try {
            // The conditional reuses the cached Class when it is non-null and otherwise loads it
            // and stores it in the same expression; on this first use the cache is still null, so
            // the interface is loaded here.
            Class clRemoteDSTask = remoteDSTaskClass != null
                                        ? remoteDSTaskClass
                                        : (remoteDSTaskClass =
                                            loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"));
            
            // Export-specific calls are looked up on this interface rather than on RemoteDSTask,
            // so they resolve only if the method is visible from RemoteDSExportDocumentsTask.
            Class clRemoteDSExportDocumentsTask =
                remoteDSExportDocumentsTaskClass != null
                    ? remoteDSExportDocumentsTaskClass
                    : (remoteDSExportDocumentsTaskClass =
                        loadClass("com.cymelia.docushare.workflow.impl.RemoteDSExportDocumentsTask"));
            
            // Calling getMethod with no parameter types matches only the zero-argument public
            // method of that name.
            $method_abort_0 = clRemoteDSTask.getMethod("abort");
            // By this point the String cache is still empty, so this lookup loads
            // java.lang.String. The lookups after it that take a String reuse the stored Class.
            $method_addCollection_1 =
                    clRemoteDSExportDocumentsTask.getMethod(
                        "addCollection",
                        stringClass != null
                            ? stringClass
                            : (stringClass =
                                loadClass("java.lang.String")));
            
            $method_addDocument_2 =
                    clRemoteDSExportDocumentsTask.getMethod(
                        "addDocument",
                        stringClass != null
                            ? stringClass
                            : (stringClass =
                                loadClass("java.lang.String")));
            // getMethod matches parameter types exactly, so the interface must declare
            // addPredecessor with DSTask itself, not a subtype or supertype.
            $method_addPredecessor_3 =
                    clRemoteDSTask.getMethod(
                        "addPredecessor",
                        dsTaskClass != null
                            ? dsTaskClass
                            : (dsTaskClass =
                                loadClass("com.cymelia.docushare.workflow.DSTask")));
            
            $method_forceDone_4 = clRemoteDSTask.getMethod("forceDone");
            $method_forceReady_5 = clRemoteDSTask.getMethod("forceReady");
            // Resolved on RemoteDSTask, so attribute access works for any task proxy and not only
            // export tasks.
            $method_getAttribute_6 =
                    clRemoteDSTask.getMethod(
                        "getAttribute",
                        stringClass != null
                            ? stringClass
                            : (stringClass =
                                loadClass("java.lang.String")));
            
            $method_getDSGroupRole_7 = clRemoteDSTask.getMethod("getDSGroupRole");
            $method_getDSTaskID_8 = clRemoteDSTask.getMethod("getDSTaskID");
            $method_getDuration_9 = clRemoteDSTask.getMethod("getDuration");
            $method_getEarliestStartDate_10 =
                    clRemoteDSTask.getMethod("getEarliestStartDate");
            
            $method_getEndDate_11 = clRemoteDSTask.getMethod("getEndDate");
            $method_getLocation_12 = clRemoteDSTask.getMethod("getLocation");
            $method_getName_13 = clRemoteDSTask.getMethod("getName");
            $method_getNotes_14 = clRemoteDSTask.getMethod("getNotes");
            $method_getParent_15 = clRemoteDSTask.getMethod("getParent");
            $method_getPredecessors_16 = clRemoteDSTask.getMethod("getPredecessors");
            $method_getProgress_17 = clRemoteDSTask.getMethod("getProgress");
            $method_getResource_18 = clRemoteDSTask.getMethod("getResource");
            $method_getScopedID_19 = clRemoteDSTask.getMethod("getScopedID");
            $method_getStartDate_20 = clRemoteDSTask.getMethod("getStartDate");
            $method_getState_21 = clRemoteDSTask.getMethod("getState");
            $method_getSuccessors_22 = clRemoteDSTask.getMethod("getSuccessors");
            $method_getTemplateId_23 = clRemoteDSTask.getMethod("getTemplateId");
            $method_getTemplateUID_24 = clRemoteDSTask.getMethod("getTemplateUID");
            $method_getWorkflow_25 = clRemoteDSTask.getMethod("getWorkflow");
            $method_isRoot_26 = clRemoteDSTask.getMethod("isRoot");
            // Same single-String signature as getAttribute, but a separate Method, because each
            // remote call needs its own Method and hash.
            $method_removeAttribute_27 =
                    clRemoteDSTask.getMethod(
                        "removeAttribute",
                        stringClass != null
                            ? stringClass
                            : (stringClass =
                                loadClass("java.lang.String")));
            
            $method_removePredecessor_28 =
                    clRemoteDSTask.getMethod(
                        "removePredecessor",
                        dsTaskClass != null
                            ? dsTaskClass
                            : (dsTaskClass =
                                loadClass("com.cymelia.docushare.workflow.DSTask")));
            
            // An explicit Class array lists both parameter types in declaration order; swapping
            // them would look up a different, likely absent, signature.
            $method_setAttribute_29 =
                    clRemoteDSTask.getMethod(
                        "setAttribute",
                        new Class[] {
                            stringClass != null
                                ? stringClass
                                : (stringClass =
                                    loadClass("java.lang.String")),
                            serializableClass != null
                                ? serializableClass
                                : (serializableClass =
                                    loadClass("java.io.Serializable"))
                        });
            
            // The three-parameter overload; its extra java.lang.Class entry is the only thing that
            // tells the two lookups apart.
            $method_setAttribute_30 =
                    clRemoteDSTask.getMethod(
                        "setAttribute",
                        new Class[] {
                            stringClass != null
                                ? stringClass
                                : (stringClass =
                                    loadClass("java.lang.String")),
                            serializableClass != null
                                ? serializableClass
                                : (serializableClass =
                                    loadClass("java.io.Serializable")),
                            classClass != null
                                ? classClass
                                : (classClass =
                                    loadClass("java.lang.Class"))
                        });
            
            // Group-role and resource setters share the DSHandle parameter type, so the cached
            // Class loaded here is reused by the setResource lookup further down.
            $method_setDSGroupRole_31 =
                    clRemoteDSTask.getMethod(
                        "setDSGroupRole",
                        dsHandleClass != null
                            ? dsHandleClass
                            : (dsHandleClass =
                                loadClass("com.cymelia.docushare.DSHandle")));
            
            $method_setDone_32 = clRemoteDSTask.getMethod("setDone");
            // Long.TYPE denotes the primitive long, so this matches setDuration(long); looking up
            // with Long.class would find no method and fail initialization.
            $method_setDuration_33 =
                    clRemoteDSTask.getMethod("setDuration", new Class[] {(Long.TYPE)});
            
            $method_setEarliestStartDate_34 =
                    clRemoteDSTask.getMethod(
                        "setEarliestStartDate",
                        dateClass != null
                            ? dateClass
                            : (dateClass =
                                loadClass("java.util.Date")));
            
            // The third lookup on the export interface, again with a single String parameter.
            $method_setExportTarget_35 =
                    clRemoteDSExportDocumentsTask.getMethod(
                        "setExportTarget",
                        stringClass != null
                            ? stringClass
                            : (stringClass =
                                loadClass("java.lang.String")));
            
            // Two primitive int parameters in x, y order, matching the first setLocation overload.
            $method_setLocation_36 =
                    clRemoteDSTask.getMethod("setLocation", new Class[] {
                        Integer.TYPE,
                        Integer.TYPE});
            // The Point overload loads java.awt.Point; the AWT class must therefore be available
            // on the client even though nothing is drawn.
            $method_setLocation_37 =
                    clRemoteDSTask.getMethod(
                        "setLocation",
                        pointClass != null
                            ? pointClass
                            : (pointClass =
                                loadClass("java.awt.Point")));
            
            $method_setName_38 =
                    clRemoteDSTask.getMethod(
                        "setName",
                        stringClass != null
                            ? stringClass
                            : (stringClass =
                                loadClass("java.lang.String")));
            
            $method_setNotes_39 =
                    clRemoteDSTask.getMethod(
                        "setNotes",
                        stringClass != null
                            ? stringClass
                            : (stringClass =
                                loadClass("java.lang.String")));
            
            // Float.TYPE selects the primitive float parameter; the wrapper method boxes its
            // argument to match at call time.
            $method_setProgress_40 =
                    clRemoteDSTask.getMethod("setProgress", new Class[] {(Float.TYPE)});
            $method_setResource_41 =
                    clRemoteDSTask.getMethod(
                        "setResource",
                        dsHandleClass != null
                            ? dsHandleClass
                            : (dsHandleClass =
                                loadClass("com.cymelia.docushare.DSHandle")));
            
            // Primitive int parameter for the scoped id, matched with Integer.TYPE.
            $method_setScopedID_42 =
                    clRemoteDSTask.getMethod("setScopedID", new Class[] {(Integer.TYPE)});
        } catch (NoSuchMethodException e) {
            // Throwing an Error from a static initializer propagates as is. Later attempts to use
            // the class then fail with NoClassDefFoundError instead of running with null Method
            // fields.
            throw new NoSuchMethodError(
                "stub class initialization failed");
        }
    }
    
    /**
     * The RemoteRef handles all marshalling and transport; the superclass keeps it in the ref
     * field that each method below reads.
     */
    public DralaExportDocumentsTaskImpl_Stub(RemoteRef ref) {
        super(ref);
    }
    
    /**
     * A null argument array tells RemoteRef.invoke that the remote method takes no parameters; the
     * returned Object is ignored because abort is void.
     */
    public void abort() throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
        } catch (RuntimeException e) {
            // RuntimeException is caught first so unchecked failures, including casts or unboxing
            // inside the try, pass out unwrapped instead of falling into the final Exception
            // clause.
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            // DSException is rethrown because it is declared on the interface method; callers can
            // therefore catch it just as they would from a local task.
            throw e;
        } catch (Exception e) {
            // Any other checked exception cannot escape this signature, so it is wrapped as the
            // cause of an UnexpectedException, which is a RemoteException and so matches the
            // throws clause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The name is sent as the single element of the argument array, in the same position as the
     * String parameter resolved for $method_addCollection_1.
     */
    public void addCollection(String xiName)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_addCollection_1,
                            new Object[] {xiName},
                            7635257893603580403L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Same shape as addCollection but bound to its own Method and hash, so the two calls stay
     * distinct on the server.
     */
    public void addDocument(String xiName)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_addDocument_2,
                            new Object[] {xiName},
                            3707988579457228026L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The task argument is handed to the RemoteRef for marshalling; how a DSTask is sent depends
     * on its own remote or serializable type.
     */
    public void addPredecessor(DSTask xiPred)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_addPredecessor_3,
                            new Object[] {xiPred},
                            -4056868999967420665L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Helper used only during static initialization to turn a class name into a Class.
     * ClassNotFoundException is checked, so it is converted to NoClassDefFoundError, an Error that
     * the initializer's NoSuchMethodException catch does not intercept.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * No arguments, so the array is null; only exceptions reach the caller.
     */
    public void forceDone()
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_forceDone_4, null, 806606541864827552L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Same no-argument, void pattern as forceDone, with its own Method and hash.
     */
    public void forceReady()
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_forceReady_5, null, 6850469515934230198L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The remote result is returned as the raw Object with no cast, so whatever type the attribute
     * holds reaches the caller unchanged, including null.
     */
    public Object getAttribute(String xiName)
        throws DSException, java.rmi.RemoteException {
        try {
            return this.ref.invoke(this, $method_getAttribute_6,
                                   new Object[] {xiName},
                                   -7800346774713984066L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * invoke returns Object, so the result is cast. A value of another type would raise
     * ClassCastException, which the first catch rethrows unchanged.
     */
    public DSHandle getDSGroupRole()
        throws DSException, java.rmi.RemoteException {
        try {
            return (DSHandle)this.ref.
                invoke(this, $method_getDSGroupRole_7, null, -7414439970292929908L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Cast to the task-id type; a null result passes through the cast as null.
     */
    public DSTaskID getDSTaskID()
        throws DSException, java.rmi.RemoteException {
        try {
            return (DSTaskID)this.ref.
                invoke(this, $method_getDSTaskID_8, null, -3389127895960926985L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The primitive result arrives boxed as a Long and is unwrapped. If the remote side returned
     * null, longValue would throw NullPointerException inside the try, and the RuntimeException
     * clause rethrows it as is.
     */
    public long getDuration()
        throws DSException, java.rmi.RemoteException {
        try {
            return ((Long)this.ref.
                invoke(this, $method_getDuration_9, null, -8674195604702705958L)).
                    longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Returns the deserialized Date as received; the cast only checks its type.
     */
    public Date getEarliestStartDate()
        throws DSException, java.rmi.RemoteException {
        try {
            return (Date)this.ref.
                invoke(this, $method_getEarliestStartDate_10, null, 3459002881962925184L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public Date getEndDate()
        throws DSException, java.rmi.RemoteException {
        try {
            return (Date)this.ref.
                invoke(this, $method_getEndDate_11, null, -4343768589053738267L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Point comes back through serialization, so the caller receives the instance produced by
     * unmarshalling the reply.
     */
    public Point getLocation()
        throws DSException, java.rmi.RemoteException {
        try {
            return (Point)this.ref.
                invoke(this, $method_getLocation_12, null, -1822269378855733364L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Cast to String; null passes through unchanged.
     */
    public String getName()
        throws DSException, java.rmi.RemoteException {
        try {
            return (String)this.ref.
                invoke(this, $method_getName_13, null, 6317137956467216454L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public String getNotes()
        throws DSException, java.rmi.RemoteException {
        try {
            return (String)this.ref.
                invoke(this, $method_getNotes_14, null, 1439440066336720400L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Parent task is returned as received, cast to DSTask; a null reply yields null.
     */
    public DSTask getParent()
        throws DSException, java.rmi.RemoteException {
        try {
            return (DSTask)this.ref.
                invoke(this, $method_getParent_15, null, -5576154698288760062L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The reply is cast to the raw ArrayList type, so the element type is not checked here.
     */
    public ArrayList getPredecessors()
        throws DSException, java.rmi.RemoteException {
        try {
            return (ArrayList)this.ref.
                invoke(this, $method_getPredecessors_16, null, -8892609140551249114L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Boxed Float reply unwrapped to float; like getDuration, a null reply becomes a
     * NullPointerException rethrown by the first catch.
     */
    public float getProgress() throws DSException, java.rmi.RemoteException {
        try {
            return ((Float)this.ref.
                invoke(this, $method_getProgress_17, null, 7760517389683041827L)).
                    floatValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public DSHandle getResource()
        throws DSException, java.rmi.RemoteException {
        try {
            return (DSHandle)this.ref.
                invoke(this, $method_getResource_18, null, 4882999769776515960L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Integer reply unwrapped; for example, a reply of Integer 7 returns 7.
     */
    public int getScopedID() throws DSException, java.rmi.RemoteException {
        try {
            return ((Integer)this.ref.
                invoke(this, $method_getScopedID_19, null, 7965220928974192445L)).
                    intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public Date getStartDate()
        throws DSException, java.rmi.RemoteException {
        try {
            return (Date)this.ref.
                invoke(this, $method_getStartDate_20, null, -4207498389847345344L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Cast to DSTaskState; this stub adds no checks on which state is returned.
     */
    public DSTaskState getState()
        throws DSException, java.rmi.RemoteException {
        try {
            return (DSTaskState)this.ref.
                invoke(this, $method_getState_21, null, -7122574120112567347L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Same raw ArrayList cast as getPredecessors, using a separate Method and hash.
     */
    public ArrayList getSuccessors()
        throws DSException, java.rmi.RemoteException {
        try {
            return (ArrayList)this.ref.
                invoke(this, $method_getSuccessors_22, null, -6964904694839780212L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Integer reply unwrapped to int in the same way as getScopedID.
     */
    public int getTemplateId()
        throws DSException, java.rmi.RemoteException {
        try {
            return ((Integer)this.ref.
                invoke(this, $method_getTemplateId_23, null, -5863628649201522130L)).
                    intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public String getTemplateUID()
        throws DSException, java.rmi.RemoteException {
        try {
            return (String)this.ref.
                invoke(this, $method_getTemplateUID_24, null, 3731141152128643650L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Returns the workflow reference as unmarshalled and cast to DSWorkflow.
     */
    public DSWorkflow getWorkflow()
        throws DSException, java.rmi.RemoteException {
        try {
            return (DSWorkflow)this.ref.
                invoke(this, $method_getWorkflow_25, null, 5473626389812657762L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The Boolean reply is unwrapped with booleanValue, so a null reply raises
     * NullPointerException inside the try.
     */
    public boolean isRoot()
        throws DSException, java.rmi.RemoteException {
        try {
            return ((Boolean)this.ref.
                invoke(this, $method_isRoot_26, null, 7675313907183588990L)).
                    booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * One-element argument array carrying the attribute name; the result is discarded.
     */
    public void removeAttribute(String xiName)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.
                invoke(this, $method_removeAttribute_27,
                       new Object[] {xiName}, 6567373935094810102L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Counterpart of addPredecessor, using the DSTask-typed Method resolved for removePredecessor.
     */
    public void removePredecessor(DSTask xiPred)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.
                invoke(this, $method_removePredecessor_28,
                       new Object[] {xiPred}, 7356585080390114740L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The value is sent as declared Serializable, so RMI marshalling needs it to be serializable
     * or a remote type; a failure surfaces as an exception from invoke.
     */
    public void setAttribute(String xiName, Serializable xiValue)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_setAttribute_29,
                            new Object[] {xiName, xiValue},
                            -1868305656361294420L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Arguments go in the order name, value, class, matching the three-entry Class array used to
     * resolve $method_setAttribute_30.
     */
    public void setAttribute(String xiName,
                             Serializable xiValue,
                             Class xiClass)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_setAttribute_30,
                            new Object[] {xiName, xiValue, xiClass},
                            -1705197839865830924L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The group handle is sent as the only argument.
     */
    public void setDSGroupRole(DSHandle xiGroup)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_setDSGroupRole_31,
                            new Object[] {xiGroup},
                            8455760448167682493L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Void and argument-free, sharing the pattern of abort and forceDone.
     */
    public void setDone() throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_setDone_32, null, 5780135415828257098L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Primitives cannot go into an Object array, so the long is boxed; the remote method still
     * receives a primitive long because the Method was resolved with Long.TYPE.
     */
    public void setDuration(long xiDuration)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.
                invoke(this, $method_setDuration_33, new Object[] {new Long(xiDuration)}, -6704128985975431065L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The Date is sent as given, and a null date goes through as a null element.
     */
    public void setEarliestStartDate(Date xiEarliestStartDate)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.
                invoke(this, $method_setEarliestStartDate_34,
                       new Object[] {xiEarliestStartDate},
                       6994499590828868465L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The target string is the only argument, dispatched through the Method resolved on the export
     * interface.
     */
    public void setExportTarget(String xiTarget)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_setExportTarget_35,
                            new Object[] {xiTarget},
                            -443418529337554952L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Both coordinates are boxed and sent in x, y order; for example, setLocation(3, 5) sends
     * Integer 3 and then Integer 5.
     */
    public void setLocation(int xiX, int xiY)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_setLocation_36,
                new Object[] {
                    new Integer(xiX),
                    new Integer(xiY)},
                    1584955867090452863L);
        
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The Point overload sends the single object through the second setLocation Method, so it
     * reaches the server's Point form and not the two-int form.
     */
    public void setLocation(Point xiLocation)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_setLocation_37,
                            new Object[] {xiLocation},
                            -5298477244402239479L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void setName(String xiName)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_setName_38,
                            new Object[] {xiName},
                            1344297395548290975L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void setNotes(String xiNotes)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_setNotes_39,
                            new Object[] {xiNotes},
                            8571358273891748051L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The float is boxed to Float to fit the argument array; for example, 0.5f travels as Float
     * 0.5.
     */
    public void setProgress(float xiProgress)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.
                invoke(this, $method_setProgress_40, new Object[] {new Float(xiProgress)}, -7148391885744113496L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Shares DSHandle as its parameter type with setDSGroupRole but uses its own Method and hash.
     */
    public void setResource(DSHandle xiResource)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_setResource_41,
                            new Object[] {xiResource},
                            1458478240053798885L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The int is boxed into an Integer and then matched with the primitive int parameter resolved
     * through Integer.TYPE.
     */
    public void setScopedID(int xiScopedID)
        throws DSException, java.rmi.RemoteException {
        try {
            this.ref.invoke(this, $method_setScopedID_42,
                            new Object[] {new Integer(xiScopedID)},
                            -9199472327722417171L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
