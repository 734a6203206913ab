/*
 * Lets a caller use a remote unlock-content workflow task through Java RMI as if it were a local
 * object. Each of its forty-one remote methods passes a cached reflective Method, an argument
 * array and a fixed long to the inherited RemoteRef, then casts or unboxes the reply. The static
 * initializer resolves all those Method objects once, when the class is initialized, and loads
 * each parameter class lazily into shared static fields. No call can work unless that initializer
 * succeeded, and each instance holds only the RemoteRef it was built with. Runtime, remote and
 * DSException failures pass through unchanged; any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;
import com.cymelia.docushare.workflow.impl.RemoteDSUnlockContentTask;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Final stub type: the caller holds it in place of the server object. Extending RemoteStub gives
 * it the inherited RemoteRef field used by every method, and the three interfaces fix which calls
 * it must forward. All state beyond that reference is static and shared by every instance.
 */
public final class DralaUnlockContentTaskImpl_Stub
    extends RemoteStub
    implements RemoteDSUnlockContentTask, RemoteDSSynchronousTask, RemoteDSTask {
    /**
     * Java serialization compares this value when a serialized stub is read back, so a stub
     * written by one build of this class is accepted by another only while the number stays the
     * same.
     */
    private static final long serialVersionUID = 2;

    /**
     * One cached Method per remote operation, set only in the static initializer and then only
     * read. The trailing number in each name tells overloads apart, for example the two
     * setAttribute entries, 27 and 28, and the two setLocation entries, 34 and 35. Each field must
     * stay paired with the method body that passes it to ref.invoke; a swapped field would make
     * the server run the wrong operation.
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
    private static java.lang.reflect.Method $method_isRoot_24;
    private static java.lang.reflect.Method $method_removeAttribute_25;
    private static java.lang.reflect.Method $method_removePredecessor_26;
    private static java.lang.reflect.Method $method_setAttribute_27;
    private static java.lang.reflect.Method $method_setAttribute_28;
    private static java.lang.reflect.Method $method_setDSGroupRole_29;
    private static java.lang.reflect.Method $method_setDSObjectHandle_30;
    private static java.lang.reflect.Method $method_setDone_31;
    private static java.lang.reflect.Method $method_setDuration_32;
    private static java.lang.reflect.Method $method_setEarliestStartDate_33;
    private static java.lang.reflect.Method $method_setLocation_34;
    private static java.lang.reflect.Method $method_setLocation_35;
    private static java.lang.reflect.Method $method_setName_36;
    private static java.lang.reflect.Method $method_setNotes_37;
    private static java.lang.reflect.Method $method_setProgress_38;
    private static java.lang.reflect.Method $method_setResource_39;
    private static java.lang.reflect.Method $method_setScopedID_40;
    /**
     * Class caches that the static initializer fills on first need. Each starts as null, and the
     * ternary at each use loads the class once and reuses it, so a type needed by several lookups,
     * such as String, is resolved only once.
     */
    static java.lang.Class remoteDSTaskClass;
    static java.lang.Class dsTaskClass;
    static java.lang.Class pointClass;
    static java.lang.Class classClass;
    static java.lang.Class remoteDSUnlockContentTaskClass;
    static java.lang.Class serializableClass;
    static java.lang.Class dateClass;
    static java.lang.Class stringClass;
    static java.lang.Class dsHandleClass;

    static {
        // Every reflective lookup sits in one try block, so a single missing method stops the
        // whole initializer and leaves no field half-filled for callers to hit.
        try {
            // On this first use remoteDSTaskClass is still null, so the ternary loads RemoteDSTask
            // through classForName and stores it. Every later lookup then finds the field set and
            // reuses it. An empty Class array selects the no-argument overload of abort.
            $method_abort_0 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("abort",
                                                  new java.lang.Class[] {});
            // The parameter array must list exact declared types: getMethod matches on them, so
            // DSTask here has to be the same type the interface declares for addPredecessor, not a
            // subtype.
            $method_addPredecessor_1 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("addPredecessor",
                                                  new java.lang.Class[] {
                                                          dsTaskClass ==
                                                          null ? (dsTaskClass = classForName("com.cymelia.docushare.workflow.DSTask")) :
                                                          dsTaskClass });
            $method_forceDone_2 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("forceDone",
                                                  new java.lang.Class[] {});
            $method_forceReady_3 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("forceReady",
                                                  new java.lang.Class[] {});
            // Lookups go through the interface rather than an implementation class, so the Method
            // objects describe the remote contract the server side also resolves.
            $method_getAttribute_4 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getAttribute",
                                                  new java.lang.Class[] {
                                                          stringClass ==
                                                          null ? (stringClass = classForName("java.lang.String")) :
                                                          stringClass });
            $method_getDSGroupRole_5 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getDSGroupRole",
                                                  new java.lang.Class[] {});
            $method_getDSTaskID_6 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getDSTaskID",
                                                  new java.lang.Class[] {});
            $method_getDuration_7 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getDuration",
                                                  new java.lang.Class[] {});
            $method_getEarliestStartDate_8 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getEarliestStartDate",
                                                  new java.lang.Class[] {});
            $method_getEndDate_9 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getEndDate",
                                                  new java.lang.Class[] {});
            $method_getLocation_10 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getLocation",
                                                  new java.lang.Class[] {});
            $method_getName_11 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getName",
                                                  new java.lang.Class[] {});
            $method_getNotes_12 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getNotes",
                                                  new java.lang.Class[] {});
            $method_getParent_13 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getParent",
                                                  new java.lang.Class[] {});
            $method_getPredecessors_14 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getPredecessors",
                                                  new java.lang.Class[] {});
            $method_getProgress_15 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getProgress",
                                                  new java.lang.Class[] {});
            $method_getResource_16 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getResource",
                                                  new java.lang.Class[] {});
            $method_getScopedID_17 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getScopedID",
                                                  new java.lang.Class[] {});
            $method_getStartDate_18 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getStartDate",
                                                  new java.lang.Class[] {});
            $method_getState_19 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getState",
                                                  new java.lang.Class[] {});
            $method_getSuccessors_20 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getSuccessors",
                                                  new java.lang.Class[] {});
            $method_getTemplateId_21 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getTemplateId",
                                                  new java.lang.Class[] {});
            $method_getTemplateUID_22 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getTemplateUID",
                                                  new java.lang.Class[] {});
            $method_getWorkflow_23 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("getWorkflow",
                                                  new java.lang.Class[] {});
            $method_isRoot_24 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("isRoot",
                                                  new java.lang.Class[] {});
            $method_removeAttribute_25 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("removeAttribute",
                                                  new java.lang.Class[] {
                                                          stringClass ==
                                                          null ? (stringClass = classForName("java.lang.String")) :
                                                          stringClass });
            $method_removePredecessor_26 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("removePredecessor",
                                                  new java.lang.Class[] {
                                                          dsTaskClass ==
                                                          null ? (dsTaskClass = classForName("com.cymelia.docushare.workflow.DSTask")) :
                                                          dsTaskClass });
            // First setAttribute overload, taking String and Serializable. Its parameter array is
            // what separates it from the three-argument version resolved next.
            $method_setAttribute_27 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("setAttribute",
                                                  new java.lang.Class[] {
                                                          stringClass ==
                                                          null ? (stringClass = classForName("java.lang.String")) :
                                                          stringClass,
                                                          serializableClass ==
                                                          null ? (serializableClass =
                                                                          classForName("java.io.Serializable")) :
                                                          serializableClass });
            // Second setAttribute overload, adding a Class parameter. Both overloads share one
            // name, so each body must pass its own Method field, _27 or _28, or the remote call
            // would target the other signature.
            $method_setAttribute_28 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("setAttribute",
                                                  new java.lang.Class[] {
                                                          stringClass ==
                                                          null ? (stringClass = classForName("java.lang.String")) :
                                                          stringClass,
                                                          serializableClass ==
                                                          null ? (serializableClass =
                                                                          classForName("java.io.Serializable")) :
                                                          serializableClass,
                                                          classClass ==
                                                          null ? (classClass =
                                                                          classForName("java.lang.Class")) :
                                                          classClass });
            $method_setDSGroupRole_29 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("setDSGroupRole",
                                                  new java.lang.Class[] {
                                                          dsHandleClass ==
                                                          null ? (dsHandleClass =
                                                                          classForName("com.cymelia.docushare.DSHandle")) :
                                                          dsHandleClass });
            // The only lookup made on RemoteDSUnlockContentTask instead of RemoteDSTask, because
            // setDSObjectHandle belongs to that interface. The class is loaded and cached the same
            // lazy way as the others.
            $method_setDSObjectHandle_30 =
                    (remoteDSUnlockContentTaskClass == null ? (remoteDSUnlockContentTaskClass =
                                                                       classForName("com.cymelia.docushare.workflow.impl.RemoteDSUnlockContentTask")) :
                     remoteDSUnlockContentTaskClass).getMethod("setDSObjectHandle",
                                                               new java.lang.Class[] {
                                                                       stringClass ==
                                                                       null ? (stringClass =
                                                                                       classForName("java.lang.String")) :
                                                                       stringClass });
            $method_setDone_31 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("setDone",
                                                  new java.lang.Class[] {});
            // Primitive parameters use the primitive class, long.class here, not java.lang.Long;
            // getMethod would find no match if the wrapper type were given.
            $method_setDuration_32 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("setDuration",
                                                  new java.lang.Class[] {
                                                          long.class });
            $method_setEarliestStartDate_33 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("setEarliestStartDate",
                                                  new java.lang.Class[] {
                                                          dateClass ==
                                                          null ? (dateClass = classForName("java.util.Date")) :
                                                          dateClass });
            // Integer.TYPE is the same Class object as int.class, so this selects setLocation(int,
            // int) and not the Point overload resolved next.
            $method_setLocation_34 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("setLocation",
                                                  new java.lang.Class[] { Integer.TYPE, Integer.TYPE });
            // setLocation's second overload, taking java.awt.Point. It is kept apart from the
            // (int, int) form only by its parameter array.
            $method_setLocation_35 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("setLocation",
                                                  new java.lang.Class[] {
                                                          pointClass == null ? (pointClass = classForName("java.awt.Point")) :
                                                          pointClass });
            $method_setName_36 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("setName",
                                                  new java.lang.Class[] {
                                                          stringClass ==
                                                          null ? (stringClass = classForName("java.lang.String")) :
                                                          stringClass });
            $method_setNotes_37 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("setNotes",
                                                  new java.lang.Class[] {
                                                          stringClass ==
                                                          null ? (stringClass = classForName("java.lang.String")) :
                                                          stringClass });
            // float.class selects setProgress(float); the body later boxes the value into a Float
            // because the call passes arguments as Objects.
            $method_setProgress_38 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("setProgress",
                                                  new java.lang.Class[] {
                                                          float.class });
            $method_setResource_39 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("setResource",
                                                  new java.lang.Class[] {
                                                          dsHandleClass ==
                                                          null ? (dsHandleClass =
                                                                          classForName("com.cymelia.docushare.DSHandle")) :
                                                          dsHandleClass });
            // Last lookup; once it returns, all forty-one Method fields are set and the class is
            // ready for use.
            $method_setScopedID_40 =
                    (remoteDSTaskClass == null ? (remoteDSTaskClass =
                                                          classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) :
                     remoteDSTaskClass).getMethod("setScopedID",
                                                  new java.lang.Class[] { Integer.TYPE });
        }
        catch (NoSuchMethodException e) {
            // NoSuchMethodError is an Error, so Java propagates it from the initializer as it is,
            // without wrapping. The class is then marked as failed, and any later attempt to use
            // it throws NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    // constructors
    public DralaUnlockContentTaskImpl_Stub(RemoteRef ref) {
        // Stores the reference in the inherited field that every remote method reads. The
        // constructor checks nothing; the RemoteRef passed in decides where each call goes.
        super(ref);
    }

    // methods from remote interfaces

    // implementation of abort()
    public void abort() throws DSException, RemoteException {
        try {
            // No-argument calls pass null instead of an empty array. The fourth argument is the
            // method hash RemoteRef.invoke takes to name the operation, so it must stay matched to
            // the Method passed alongside it. With a void result the returned value is ignored.
            ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
        }
        catch (RuntimeException e) {
            // ref.invoke is declared to throw Exception, so each kind the method may surface is
            // caught by name and rethrown. Runtime exceptions go first and pass unchanged, which
            // keeps any ClassCastException or NullPointerException raised here as it is.
            throw e;
        }
        catch (RemoteException e) {
            // Network and marshalling failures reach the caller as RemoteException, which abort
            // declares in its throws clause.
            throw e;
        }
        catch (DSException e) {
            // Java would reject this clause as unreachable if DSException were a subtype of either
            // exception caught above, so it is a separate type that the server's own failure
            // reaches the caller as.
            throw e;
        }
        catch (Exception e) {
            // Any other checked exception is not allowed by the throws clause, so it is wrapped in
            // UnexpectedException, itself a RemoteException, keeping the original as the cause.
            // This catch must stay last; Java rejects a narrower catch after a broader one.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of addPredecessor(DSTask)
    public void addPredecessor(com.cymelia.docushare.workflow.DSTask $param_DSTask_1) throws DSException,
            RemoteException {
        try {
            // Arguments travel in an Object array whose order must match the Method's parameter
            // list; here it holds one DSTask and no conversion is needed.
            ref.invoke(this, $method_addPredecessor_1, new java.lang.Object[] {
                       $param_DSTask_1 }, -4056868999967420665L);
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

    // loads a class by name, turning a missing class into NoClassDefFoundError
    static java.lang.Class classForName(java.lang.String s) {
        try {
            // Uses the defining class loader of this stub to find the named class.
            return java.lang.Class.forName(s);
        }
        catch (java.lang.ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error the
            // static initializer's try does not catch, so a missing class also stops
            // initialization, and the message is kept.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    // implementation of forceDone()
    public void forceDone() throws DSException, RemoteException {
        try {
            // Same pattern as abort: null arguments, a void result, and a hash that must stay
            // matched to $method_forceDone_2.
            ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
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

    // implementation of forceReady()
    public void forceReady() throws DSException, RemoteException {
        try {
            // forceReady uses its own field and hash; copying a body to add a new method means
            // updating both, or the call reaches a different server method.
            ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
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

    // implementation of getAttribute(String)
    public java.lang.Object getAttribute(java.lang.String $param_String_1) throws DSException,
            RemoteException {
        try {
            // The single String argument, possibly null, goes in the array as given; whatever the
            // server returns is marshalled back and handed over as an Object.
            Object $result = ref.invoke(this, $method_getAttribute_4, new java.lang.Object[] {
                                        $param_String_1 }, -7800346774713984066L);
            // The cast to Object cannot fail, so getAttribute returns whatever came back,
            // including null, with no type check.
            return ((java.lang.Object)$result);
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

    // implementation of getDSGroupRole()
    public com.cymelia.docushare.DSHandle getDSGroupRole() throws DSException, RemoteException {
        try {
            // A no-argument call whose reply is expected to be a DSHandle.
            Object $result = ref.invoke(this, $method_getDSGroupRole_5, null, -7414439970292929908L);
            // The cast does no conversion; a null reply returns null, and a reply of another type
            // throws ClassCastException, which the first catch rethrows unchanged.
            return ((com.cymelia.docushare.DSHandle)$result);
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

    // implementation of getDSTaskID()
    public com.cymelia.docushare.workflow.DSTaskID getDSTaskID() throws DSException, RemoteException {
        try {
            // Same reply handling as getDSGroupRole, here for a DSTaskID.
            Object $result = ref.invoke(this, $method_getDSTaskID_6, null, -3389127895960926985L);
            // A wrong reply type surfaces as ClassCastException rather than UnexpectedException,
            // because the RuntimeException catch comes first.
            return ((com.cymelia.docushare.workflow.DSTaskID)$result);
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

    // implementation of getDuration()
    public long getDuration() throws DSException, RemoteException {
        try {
            // The long result crosses the call boxed, since ref.invoke returns an Object.
            Object $result = ref.invoke(this, $method_getDuration_7, null, -8674195604702705958L);
            // Unboxes the reply: a Long 500 becomes 500L. A null reply throws NullPointerException
            // here, and any type other than Long throws ClassCastException; both leave the method
            // unchanged through the RuntimeException catch.
            return ((java.lang.Long)$result).longValue();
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

    // implementation of getEarliestStartDate()
    public java.util.Date getEarliestStartDate() throws DSException, RemoteException {
        try {
            // Reply is cast to java.util.Date with no conversion; null passes through as null.
            Object $result = ref.invoke(this, $method_getEarliestStartDate_8, null, 3459002881962925184L);
            return ((java.util.Date)$result);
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

    // implementation of getEndDate()
    public java.util.Date getEndDate() throws DSException, RemoteException {
        try {
            // End date follows the same path as the start dates: invoke with no arguments, cast
            // the reply to Date.
            Object $result = ref.invoke(this, $method_getEndDate_9, null, -4343768589053738267L);
            return ((java.util.Date)$result);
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

    // implementation of getLocation()
    public java.awt.Point getLocation() throws DSException, RemoteException {
        try {
            // The Point comes back as the object marshalled from the server's reply.
            Object $result = ref.invoke(this, $method_getLocation_10, null, -1822269378855733364L);
            return ((java.awt.Point)$result);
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

    // implementation of getName()
    public java.lang.String getName() throws DSException, RemoteException {
        try {
            // The name is cast directly to String; a null name from the server reaches the caller
            // as null, not as an exception.
            Object $result = ref.invoke(this, $method_getName_11, null, 6317137956467216454L);
            return ((java.lang.String)$result);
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

    // implementation of getNotes()
    public java.lang.String getNotes() throws DSException, RemoteException {
        try {
            // Notes use the same String cast as getName, with their own Method field and hash.
            Object $result = ref.invoke(this, $method_getNotes_12, null, 1439440066336720400L);
            return ((java.lang.String)$result);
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

    // implementation of getParent()
    public com.cymelia.docushare.workflow.DSTask getParent() throws DSException, RemoteException {
        try {
            // The parent is returned as whatever object the marshalled reply holds, cast to
            // DSTask; a root task may still yield null here, which the cast allows.
            Object $result = ref.invoke(this, $method_getParent_13, null, -5576154698288760062L);
            return ((com.cymelia.docushare.workflow.DSTask)$result);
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

    // implementation of getPredecessors()
    public java.util.ArrayList getPredecessors() throws DSException, RemoteException {
        try {
            // The reply must be an ArrayList itself; a List of another concrete class would fail
            // the cast with ClassCastException.
            Object $result = ref.invoke(this, $method_getPredecessors_14, null, -8892609140551249114L);
            return ((java.util.ArrayList)$result);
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

    // implementation of getProgress()
    public float getProgress() throws DSException, RemoteException {
        try {
            // Progress comes back as a Float, because primitive results are boxed in transit.
            Object $result = ref.invoke(this, $method_getProgress_15, null, 7760517389683041827L);
            // Unboxes the Float, so 0.5f arrives as 0.5f; as with getDuration, a null reply would
            // throw NullPointerException at this step.
            return ((java.lang.Float)$result).floatValue();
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

    // implementation of getResource()
    public com.cymelia.docushare.DSHandle getResource() throws DSException, RemoteException {
        try {
            // Resource handle follows the same DSHandle cast as getDSGroupRole.
            Object $result = ref.invoke(this, $method_getResource_16, null, 4882999769776515960L);
            return ((com.cymelia.docushare.DSHandle)$result);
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

    // implementation of getScopedID()
    public int getScopedID() throws DSException, RemoteException {
        try {
            // The int result arrives boxed as an Integer.
            Object $result = ref.invoke(this, $method_getScopedID_17, null, 7965220928974192445L);
            // Unboxes it, for example Integer 7 to 7; a null or non-Integer reply throws a runtime
            // exception that leaves through the first catch.
            return ((java.lang.Integer)$result).intValue();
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

    // implementation of getStartDate()
    public java.util.Date getStartDate() throws DSException, RemoteException {
        try {
            // Start date handled like the other Date getters, with its own Method field and hash.
            Object $result = ref.invoke(this, $method_getStartDate_18, null, -4207498389847345344L);
            return ((java.util.Date)$result);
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

    // implementation of getState()
    public com.cymelia.docushare.workflow.DSTaskState getState() throws DSException, RemoteException {
        try {
            // The reply is cast to DSTaskState unchanged, whatever value object the server sends.
            Object $result = ref.invoke(this, $method_getState_19, null, -7122574120112567347L);
            return ((com.cymelia.docushare.workflow.DSTaskState)$result);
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

    // implementation of getSuccessors()
    public java.util.ArrayList getSuccessors() throws DSException, RemoteException {
        try {
            // Same ArrayList cast as getPredecessors, so the same exact-type rule holds for the
            // reply.
            Object $result = ref.invoke(this, $method_getSuccessors_20, null, -6964904694839780212L);
            return ((java.util.ArrayList)$result);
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

    // implementation of getTemplateId()
    public int getTemplateId() throws DSException, RemoteException {
        try {
            // Unboxed like getScopedID: the reply must be a non-null Integer or the call fails
            // with a runtime exception.
            Object $result = ref.invoke(this, $method_getTemplateId_21, null, -5863628649201522130L);
            return ((java.lang.Integer)$result).intValue();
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

    // implementation of getTemplateUID()
    public java.lang.String getTemplateUID() throws DSException, RemoteException {
        try {
            // Returns the template UID as a String, passing null through unchanged.
            Object $result = ref.invoke(this, $method_getTemplateUID_22, null, 3731141152128643650L);
            return ((java.lang.String)$result);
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

    // implementation of getWorkflow()
    public com.cymelia.docushare.workflow.DSWorkflow getWorkflow() throws DSException, RemoteException {
        try {
            // The workflow reply is cast to DSWorkflow.
            Object $result = ref.invoke(this, $method_getWorkflow_23, null, 5473626389812657762L);
            return ((com.cymelia.docushare.workflow.DSWorkflow)$result);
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

    // implementation of isRoot()
    public boolean isRoot() throws DSException, RemoteException {
        try {
            // The boolean result arrives boxed as a Boolean.
            Object $result = ref.invoke(this, $method_isRoot_24, null, 7675313907183588990L);
            // Unboxes Boolean.TRUE to true; a null reply throws NullPointerException here instead
            // of reading as false.
            return ((java.lang.Boolean)$result).booleanValue();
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

    // implementation of removeAttribute(String)
    public void removeAttribute(java.lang.String $param_String_1) throws DSException,
            RemoteException {
        try {
            // Void call with one String argument; null is placed in the array as given and is left
            // for the server to handle.
            ref.invoke(this, $method_removeAttribute_25, new java.lang.Object[] {
                       $param_String_1 }, 6567373935094810102L);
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

    // implementation of removePredecessor(DSTask)
    public void removePredecessor(com.cymelia.docushare.workflow.DSTask $param_DSTask_1) throws DSException,
            RemoteException {
        try {
            // Mirror of addPredecessor: same argument shape, different Method field and hash, so
            // the two must not be swapped.
            ref.invoke(this, $method_removePredecessor_26, new java.lang.Object[] {
                       $param_DSTask_1 }, 7356585080390114740L);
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

    // implementation of setAttribute(String, Serializable)
    public void setAttribute(java.lang.String $param_String_1,
                             java.io.Serializable $param_Serializable_2) throws DSException,
            RemoteException {
        try {
            // Two arguments in declared order, String then Serializable; reordering the array
            // would send the value where the name is expected.
            ref.invoke(this, $method_setAttribute_27, new java.lang.Object[] {
                       $param_String_1, $param_Serializable_2 }, -1868305656361294420L);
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

    // implementation of setAttribute(String, Serializable, Class)
    public void setAttribute(java.lang.String $param_String_1,
                             java.io.Serializable $param_Serializable_2,
                             java.lang.Class $param_Class_3) throws DSException,
            RemoteException {
        try {
            // Three arguments in the order of the Class array used at lookup: name, value, then
            // Class.
            ref.invoke(this, $method_setAttribute_28, new java.lang.Object[] {
                       $param_String_1, $param_Serializable_2,
                       $param_Class_3 }, -1705197839865830924L);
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

    // implementation of setDSGroupRole(DSHandle)
    public void setDSGroupRole(com.cymelia.docushare.DSHandle $param_DSHandle_1) throws DSException,
            RemoteException {
        try {
            // One DSHandle argument passed as given, with a void result.
            ref.invoke(this, $method_setDSGroupRole_29, new java.lang.Object[] {
                       $param_DSHandle_1 }, 8455760448167682493L);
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

    // implementation of setDSObjectHandle(String)
    public void setDSObjectHandle(java.lang.String $param_String_1) throws DSException,
            RemoteException {
        try {
            // Forwards through the Method resolved on RemoteDSUnlockContentTask rather than
            // RemoteDSTask; otherwise it follows the same single-String pattern as setName.
            ref.invoke(this, $method_setDSObjectHandle_30, new java.lang.Object[] {
                       $param_String_1 }, 7104982885628944074L);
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

    // implementation of setDone()
    public void setDone() throws DSException, RemoteException {
        try {
            // No arguments, so null is passed, and the void result is ignored.
            ref.invoke(this, $method_setDone_31, null, 5780135415828257098L);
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

    // implementation of setDuration(long)
    public void setDuration(long $param_long_1) throws DSException, RemoteException {
        try {
            // Boxes the primitive into a Long because the argument array holds Objects; a duration
            // of 300 travels as Long 300.
            ref.invoke(this, $method_setDuration_32, new java.lang.Object[] {
                       new java.lang.Long($param_long_1) }, -6704128985975431065L);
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

    // implementation of setEarliestStartDate(Date)
    public void setEarliestStartDate(java.util.Date $param_Date_1) throws DSException,
            RemoteException {
        try {
            // The Date argument is placed in the array unchanged.
            ref.invoke(this, $method_setEarliestStartDate_33, new java.lang.Object[] {
                       $param_Date_1 }, 6994499590828868465L);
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

    // implementation of setLocation(int, int)
    public void setLocation(int $param_int_1, int $param_int_2) throws DSException,
            RemoteException {
        try {
            // Boxes both ints in parameter order, so setLocation(3, 4) sends the array {Integer 3,
            // Integer 4} through $method_setLocation_34.
            ref.invoke(this, $method_setLocation_34, new java.lang.Object[] {
                       new java.lang.Integer($param_int_1),
                       new java.lang.Integer($param_int_2) }, 1584955867090452863L);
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

    // implementation of setLocation(Point)
    public void setLocation(java.awt.Point $param_Point_1) throws DSException, RemoteException {
        try {
            // The Point overload sends one object through $method_setLocation_35; using _34 here
            // would name the (int, int) signature instead.
            ref.invoke(this, $method_setLocation_35, new java.lang.Object[] {
                       $param_Point_1 }, -5298477244402239479L);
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

    // implementation of setName(String)
    public void setName(java.lang.String $param_String_1) throws DSException, RemoteException {
        try {
            // Single String argument in a one-element array, sent under setName's own hash.
            ref.invoke(this, $method_setName_36, new java.lang.Object[] {
                       $param_String_1 }, 1344297395548290975L);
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

    // implementation of setNotes(String)
    public void setNotes(java.lang.String $param_String_1) throws DSException, RemoteException {
        try {
            // Notes follow the same single-String path as setName, differing only in Method field
            // and hash.
            ref.invoke(this, $method_setNotes_37, new java.lang.Object[] {
                       $param_String_1 }, 8571358273891748051L);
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

    // implementation of setProgress(float)
    public void setProgress(float $param_float_1) throws DSException, RemoteException {
        try {
            // Boxes the float into a Float, so 0.25f is sent as Float 0.25.
            ref.invoke(this, $method_setProgress_38, new java.lang.Object[] {
                       new java.lang.Float($param_float_1) }, -7148391885744113496L);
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

    // implementation of setResource(DSHandle)
    public void setResource(com.cymelia.docushare.DSHandle $param_DSHandle_1) throws DSException,
            RemoteException {
        try {
            // The DSHandle argument is sent as given, like setDSGroupRole but under its own Method
            // and hash.
            ref.invoke(this, $method_setResource_39, new java.lang.Object[] {
                       $param_DSHandle_1 }, 1458478240053798885L);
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

    // implementation of setScopedID(int)
    public void setScopedID(int $param_int_1) throws DSException, RemoteException {
        try {
            // Boxes the int into an Integer, so setScopedID(12) sends Integer 12 as the one
            // argument.
            ref.invoke(this, $method_setScopedID_40, new java.lang.Object[] {
                       new java.lang.Integer($param_int_1) }, -9199472327722417171L);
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
