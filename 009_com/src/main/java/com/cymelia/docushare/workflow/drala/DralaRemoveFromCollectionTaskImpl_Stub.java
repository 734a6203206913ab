/*
 * Client-side proxy for a remote task: each public method puts its arguments into an Object array
 * and passes them to the RemoteRef received at construction, along with a cached reflective Method
 * and a fixed long hash, then converts the reply to the declared return type. The static
 * initializer runs before any instance exists and resolves all forty-two Method fields against the
 * RemoteDSTask and RemoteDSRemoveFromCollectionTask interfaces. If any lookup fails, the class
 * cannot be initialized. Instances hold only the inherited ref, and all share the static Method
 * and Class caches. Every method handles exceptions the same way: runtime, remote and DSException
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
import com.cymelia.docushare.workflow.impl.RemoteDSRemoveFromCollectionTask;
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
 * Implements three remote interfaces, so one instance can be cast to any of them. The static block
 * resolves methods only on RemoteDSTask and RemoteDSRemoveFromCollectionTask; no Method is looked
 * up on RemoteDSSynchronousTask itself.
 */
public final class DralaRemoveFromCollectionTaskImpl_Stub extends RemoteStub implements RemoteDSRemoveFromCollectionTask, RemoteDSSynchronousTask, RemoteDSTask {
    /**
     * The stub is itself serializable through RemoteStub. Java serialization rejects a stream
     * whose serialVersionUID differs from the loaded class, so every virtual machine exchanging
     * this stub must see the value 2L.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Each $method_ field holds the reflective Method passed to RemoteRef.invoke for one
     * operation. The numeric suffix matches the order of the assignments in the static block and
     * of the public methods below, so the suffix locates the matching lookup and call site.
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
     * This field and the next both resolve setAttribute. getMethod tells the overloads apart only
     * by parameter list: two parameters (String, Serializable) here, and three (adding Class) in
     * $method_setAttribute_28.
     */
    private static Method $method_setAttribute_27;

    private static Method $method_setAttribute_28;

    /**
     * Resolved on RemoteDSRemoveFromCollectionTask rather than RemoteDSTask, like
     * $method_setDSObjectHandle_31. These two are the only lookups made against that interface.
     */
    private static Method $method_setCollectionHandle_29;

    private static Method $method_setDSGroupRole_30;

    private static Method $method_setDSObjectHandle_31;

    private static Method $method_setDone_32;

    private static Method $method_setDuration_33;

    private static Method $method_setEarliestStartDate_34;

    /**
     * setLocation has two entries, like the setAttribute pair. This one is looked up with two
     * primitive int parameters (Integer.TYPE); the next one is looked up with a single Point.
     */
    private static Method $method_setLocation_35;

    private static Method $method_setLocation_36;

    private static Method $method_setName_37;

    private static Method $method_setNotes_38;

    private static Method $method_setProgress_39;

    private static Method $method_setResource_40;

    private static Method $method_setScopedID_41;

    /**
     * The Class fields below cache the results of class$. Each starts null, is filled by the first
     * conditional expression that needs it in the static block, and is reused by every later
     * lookup, so each name is loaded at most once during initialization.
     */
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;

    static Class class$com$xerox$docushare$workflow$DSTask;

    static Class class$java$lang$String;

    static Class class$java$io$Serializable;

    static Class class$java$lang$Class;

    /**
     * Read only by the lookups for setCollectionHandle and setDSObjectHandle. Every other Method
     * is resolved through the RemoteDSTask cache above.
     */
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSRemoveFromCollectionTask;

    static Class class$com$xerox$docushare$DSHandle;

    static Class class$java$util$Date;

    static Class class$java$awt$Point;

    /**
     * Receives the RemoteRef that carries calls to the server object. The superclass stores it in
     * the inherited ref field, and every method below invokes through that field.
     */
    public DralaRemoveFromCollectionTaskImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Passes null instead of an argument array because the remote method takes no parameters. The
     * long constant is the operation hash that identifies this method to the server, which must
     * compute the same hash for its interface or it will not recognise the call.
     */
    public void abort() throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
            return;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            // Any other checked exception is absent from the throws clause, so it is wrapped in
            // UnexpectedException, a RemoteException subtype the method may throw. The original is
            // kept as the cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Wraps the single DSTask argument in a one-element array. invoke sends the array entries in
     * index order, so they must line up with the parameter types used to resolve
     * $method_addPredecessor_1.
     */
    public void addPredecessor(DSTask arg_predecessor_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_addPredecessor_1, new Object[] {
                arg_predecessor_TASK
            }, -4056868999967420665L);
            return;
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
     * Takes the same no-argument form as abort. Each no-argument call differs from the others only
     * in its Method field and hash constant, so copying one of these bodies requires changing both
     * together.
     */
    public void forceDone() throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
            return;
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
     * invoke waits for the remote reply before this method returns. A network failure arrives as
     * RemoteException, and a server-side DSException is rethrown as is.
     */
    public void forceReady() throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
            return;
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
     * The only getter that returns its result without a cast. invoke already yields Object, so
     * whatever the server sends back, including null, reaches the caller as received.
     */
    public Object getAttribute(String arg_attrName_TASK) throws DSException, RemoteException {
        try {
            return ref.invoke(this, $method_getAttribute_4, new Object[] {
                arg_attrName_TASK
            }, -7800346774713984066L);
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
     * Casts the reply to DSHandle. A reply of another type raises ClassCastException, which the
     * RuntimeException clause rethrows unchanged; a null reply passes the cast and is returned as
     * null.
     */
    public DSHandle getDSGroupRole() throws DSException, RemoteException {
        try {
            return (DSHandle) ref.invoke(this, $method_getDSGroupRole_5, null, -7414439970292929908L);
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
     * Same shape as getDSGroupRole, with DSTaskID as the cast target. Only the Method field and
     * hash separate the two calls.
     */
    public DSTaskID getDSTaskID() throws DSException, RemoteException {
        try {
            return (DSTaskID) ref.invoke(this, $method_getDSTaskID_6, null, -3389127895960926985L);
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
     * The reply arrives boxed, so it is cast to Long and unboxed with longValue. If the server
     * returned null, longValue would throw NullPointerException, which is rethrown by the
     * RuntimeException clause rather than wrapped.
     */
    public long getDuration() throws DSException, RemoteException {
        try {
            return ((Long) ref.invoke(this, $method_getDuration_7, null, -8674195604702705958L)).longValue();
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
     * Cast to Date. A null reply is returned as null, since no unboxing happens for reference
     * results.
     */
    public Date getEarliestStartDate() throws DSException, RemoteException {
        try {
            return (Date) ref.invoke(this, $method_getEarliestStartDate_8, null, 3459002881962925184L);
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
     * Differs from getEarliestStartDate and getStartDate only in its Method and hash; all three
     * return Date through the same cast.
     */
    public Date getEndDate() throws DSException, RemoteException {
        try {
            return (Date) ref.invoke(this, $method_getEndDate_9, null, -4343768589053738267L);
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
     * Point comes back through the same Object-returning invoke and is cast. The matching setter
     * that takes a Point uses the separate $method_setLocation_36, not the two-int overload.
     */
    public Point getLocation() throws DSException, RemoteException {
        try {
            return (Point) ref.invoke(this, $method_getLocation_10, null, -1822269378855733364L);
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
     * Cast to String. The name is fetched from the server on every call; nothing is cached on the
     * stub.
     */
    public String getName() throws DSException, RemoteException {
        try {
            return (String) ref.invoke(this, $method_getName_11, null, 6317137956467216454L);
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
     * Same as getName with its own Method and hash. A null reply is returned as null.
     */
    public String getNotes() throws DSException, RemoteException {
        try {
            return (String) ref.invoke(this, $method_getNotes_12, null, 1439440066336720400L);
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
     * The cast target is the DSTask interface, so any reply object implementing DSTask is
     * accepted.
     */
    public DSTask getParent() throws DSException, RemoteException {
        try {
            return (DSTask) ref.invoke(this, $method_getParent_13, null, -5576154698288760062L);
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
     * Returned as a raw ArrayList. The cast checks only the list class, not its elements, so a
     * wrong element type shows up only when the caller reads and casts an element.
     */
    public ArrayList getPredecessors() throws DSException, RemoteException {
        try {
            return (ArrayList) ref.invoke(this, $method_getPredecessors_14, null, -8892609140551249114L);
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
     * Cast to Float and unboxed with floatValue. A null reply would fail with
     * NullPointerException, just as in getDuration.
     */
    public float getProgress() throws DSException, RemoteException {
        try {
            return ((Float) ref.invoke(this, $method_getProgress_15, null, 7760517389683041827L)).floatValue();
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
     * Returns a DSHandle like getDSGroupRole, but through a different Method and hash.
     */
    public DSHandle getResource() throws DSException, RemoteException {
        try {
            return (DSHandle) ref.invoke(this, $method_getResource_16, null, 4882999769776515960L);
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
     * Cast to Integer and unboxed with intValue. The paired setter setScopedID boxes the value the
     * same way on the way out.
     */
    public int getScopedID() throws DSException, RemoteException {
        try {
            return ((Integer) ref.invoke(this, $method_getScopedID_17, null, 7965220928974192445L)).intValue();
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
     * The third Date getter; it follows the same cast rule as getEarliestStartDate.
     */
    public Date getStartDate() throws DSException, RemoteException {
        try {
            return (Date) ref.invoke(this, $method_getStartDate_18, null, -4207498389847345344L);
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
     * Cast to DSTaskState. A null reply is returned as null.
     */
    public DSTaskState getState() throws DSException, RemoteException {
        try {
            return (DSTaskState) ref.invoke(this, $method_getState_19, null, -7122574120112567347L);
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
     * Same as getPredecessors: a raw ArrayList whose elements are not checked by the cast.
     */
    public ArrayList getSuccessors() throws DSException, RemoteException {
        try {
            return (ArrayList) ref.invoke(this, $method_getSuccessors_20, null, -6964904694839780212L);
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
     * Returns an int unboxed from Integer. It is distinct from getTemplateUID, which returns a
     * String; each uses its own Method and hash.
     */
    public int getTemplateId() throws DSException, RemoteException {
        try {
            return ((Integer) ref.invoke(this, $method_getTemplateId_21, null, -5863628649201522130L)).intValue();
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
     * Cast to String. It shares no state with getTemplateId.
     */
    public String getTemplateUID() throws DSException, RemoteException {
        try {
            return (String) ref.invoke(this, $method_getTemplateUID_22, null, 3731141152128643650L);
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
     * Cast to DSWorkflow. The result is whatever object the reply deserializes to.
     */
    public DSWorkflow getWorkflow() throws DSException, RemoteException {
        try {
            return (DSWorkflow) ref.invoke(this, $method_getWorkflow_23, null, 5473626389812657762L);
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
     * Cast to Boolean and unboxed with booleanValue. A null reply would throw
     * NullPointerException, which is rethrown unchanged.
     */
    public boolean isRoot() throws DSException, RemoteException {
        try {
            return ((Boolean) ref.invoke(this, $method_isRoot_24, null, 7675313907183588990L)).booleanValue();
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
     * Sends the name as the only argument. A null name is still placed in the array and sent, so
     * the remote side decides what null means.
     */
    public void removeAttribute(String arg_attrName_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_removeAttribute_25, new Object[] {
                arg_attrName_TASK
            }, 6567373935094810102L);
            return;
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
     * Mirrors addPredecessor with its own Method and hash. The argument is placed in the array
     * exactly as given.
     */
    public void removePredecessor(DSTask arg_predecessor_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_removePredecessor_26, new Object[] {
                arg_predecessor_TASK
            }, 7356585080390114740L);
            return;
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
     * A two-element array in the order name, value. It must use $method_setAttribute_27, the
     * overload resolved with (String, Serializable).
     */
    public void setAttribute(String arg_attrName_TASK, Serializable arg_attrValue_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setAttribute_27, new Object[] {
                arg_attrName_TASK, arg_attrValue_TASK
            }, -1868305656361294420L);
            return;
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
     * A three-element array in the order name, value, class. It must use $method_setAttribute_28,
     * because the three-parameter lookup is what separates this overload from the two-argument
     * one.
     */
    public void setAttribute(String arg_attrName_TASK, Serializable arg_attrValue_TASK, Class arg_attrClass_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setAttribute_28, new Object[] {
                arg_attrName_TASK, arg_attrValue_TASK, arg_attrClass_TASK
            }, -1705197839865830924L);
            return;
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
     * Takes the collection handle as a String, not a DSHandle. Its Method comes from
     * RemoteDSRemoveFromCollectionTask.
     */
    public void setCollectionHandle(String arg_collH_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setCollectionHandle_29, new Object[] {
                arg_collH_TASK
            }, -1038994004753793777L);
            return;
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
     * Sends a DSHandle argument. The Method was resolved with the DSHandle class, so the parameter
     * type here must stay DSHandle.
     */
    public void setDSGroupRole(DSHandle arg_gH_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setDSGroupRole_30, new Object[] {
                arg_gH_TASK
            }, 8455760448167682493L);
            return;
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
     * The second call resolved on RemoteDSRemoveFromCollectionTask. Like setCollectionHandle, it
     * takes a String.
     */
    public void setDSObjectHandle(String arg_coH_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setDSObjectHandle_31, new Object[] {
                arg_coH_TASK
            }, 7104982885628944074L);
            return;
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
     * No arguments, so null is passed. Only the Method field and hash separate it from forceDone,
     * abort and forceReady.
     */
    public void setDone() throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setDone_32, null, 5780135415828257098L);
            return;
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
     * An Object[] cannot hold a long, so the value is boxed with new Long. For example, 3600 is
     * sent as Long 3600. The Method was looked up with Long.TYPE, which matches the primitive
     * parameter.
     */
    public void setDuration(long arg_duration_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setDuration_33, new Object[] {
                new Long(arg_duration_TASK)
            }, -6704128985975431065L);
            return;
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
     * Sends the Date as given. A null date is placed in the array and sent.
     */
    public void setEarliestStartDate(Date arg_date_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setEarliestStartDate_34, new Object[] {
                arg_date_TASK
            }, 6994499590828868465L);
            return;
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
     * Both coordinates are boxed as Integer in x, y order. setLocation(3, 7) sends {Integer 3,
     * Integer 7} through $method_setLocation_35, which was resolved with Integer.TYPE twice.
     */
    public void setLocation(int arg_x_TASK, int arg_y_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setLocation_35, new Object[] {
                new Integer(arg_x_TASK), new Integer(arg_y_TASK)
            }, 1584955867090452863L);
            return;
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
     * The Point overload. It sends one object and uses $method_setLocation_36, so it never shares
     * a Method with the two-int form.
     */
    public void setLocation(Point arg_position_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setLocation_36, new Object[] {
                arg_position_TASK
            }, -5298477244402239479L);
            return;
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
     * Sends the new name as the only argument; the server's result is ignored.
     */
    public void setName(String arg_name_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setName_37, new Object[] {
                arg_name_TASK
            }, 1344297395548290975L);
            return;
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
     * Same shape as setName, with its own Method and hash.
     */
    public void setNotes(String arg_notes_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setNotes_38, new Object[] {
                arg_notes_TASK
            }, 8571358273891748051L);
            return;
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
     * The float is boxed with new Float because the argument array holds only objects. For
     * example, 0.5f travels as Float 0.5.
     */
    public void setProgress(float arg_progress_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setProgress_39, new Object[] {
                new Float(arg_progress_TASK)
            }, -7148391885744113496L);
            return;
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
     * Sends a DSHandle like setDSGroupRole, but through $method_setResource_40.
     */
    public void setResource(DSHandle arg_gH_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setResource_40, new Object[] {
                arg_gH_TASK
            }, 1458478240053798885L);
            return;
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
     * Boxes the int with new Integer. The Method was resolved with Integer.TYPE, matching the
     * primitive parameter.
     */
    public void setScopedID(int arg_scopedID_TASK) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setScopedID_41, new Object[] {
                new Integer(arg_scopedID_TASK)
            }, -9199472327722417171L);
            return;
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
     * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, keeping
     * the original message. Being an Error, it can leave the static initializer, whose only catch
     * clause handles NoSuchMethodException.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // Runs once, when the class is initialized and before any instance can be built. Every
        // lookup uses getMethod on a remote interface, so the names and parameter types here must
        // match those interfaces exactly.
        try {
            // Each conditional expression loads RemoteDSTask on first use and reuses the cached
            // field afterwards.
            $method_abort_0 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new Class[] {});
            // Parameter types are given as Class objects in declaration order. addPredecessor and
            // removePredecessor both take a DSTask.
            $method_addPredecessor_1 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[] {
                class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (class$com$xerox$docushare$workflow$DSTask = class$("com.cymelia.docushare.workflow.DSTask"))
            });
            $method_forceDone_2 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new Class[] {});
            $method_forceReady_3 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new Class[] {});
            $method_getAttribute_4 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))
            });
            $method_getDSGroupRole_5 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new Class[] {});
            $method_getDSTaskID_6 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new Class[] {});
            $method_getDuration_7 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new Class[] {});
            $method_getEarliestStartDate_8 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new Class[] {});
            $method_getEndDate_9 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new Class[] {});
            $method_getLocation_10 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new Class[] {});
            $method_getName_11 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new Class[] {});
            $method_getNotes_12 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new Class[] {});
            $method_getParent_13 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new Class[] {});
            $method_getPredecessors_14 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new Class[] {});
            $method_getProgress_15 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new Class[] {});
            $method_getResource_16 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new Class[] {});
            $method_getScopedID_17 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new Class[] {});
            $method_getStartDate_18 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new Class[] {});
            $method_getState_19 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new Class[] {});
            $method_getSuccessors_20 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new Class[] {});
            $method_getTemplateId_21 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new Class[] {});
            $method_getTemplateUID_22 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new Class[] {});
            $method_getWorkflow_23 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new Class[] {});
            $method_isRoot_24 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new Class[] {});
            $method_removeAttribute_25 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))
            });
            $method_removePredecessor_26 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[] {
                class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (class$com$xerox$docushare$workflow$DSTask = class$("com.cymelia.docushare.workflow.DSTask"))
            });
            // The two setAttribute lookups differ only in the length of their parameter arrays;
            // that difference alone makes them resolve to separate overloads.
            $method_setAttribute_27 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")),
                class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = class$("java.io.Serializable"))
            });
            $method_setAttribute_28 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {
                    class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")),
                    class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = class$("java.io.Serializable")),
                    class$java$lang$Class != null ? class$java$lang$Class : (class$java$lang$Class = class$("java.lang.Class"))
            });
            // Here the declaring interface switches to RemoteDSRemoveFromCollectionTask. The next
            // lookup, setDSGroupRole, returns to RemoteDSTask.
            $method_setCollectionHandle_29 = (class$com$xerox$docushare$workflow$impl$RemoteDSRemoveFromCollectionTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSRemoveFromCollectionTask : (class$com$xerox$docushare$workflow$impl$RemoteDSRemoveFromCollectionTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSRemoveFromCollectionTask"))).getMethod("setCollectionHandle", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))
            });
            $method_setDSGroupRole_30 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[] {
                class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))
            });
            $method_setDSObjectHandle_31 = (class$com$xerox$docushare$workflow$impl$RemoteDSRemoveFromCollectionTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSRemoveFromCollectionTask : (class$com$xerox$docushare$workflow$impl$RemoteDSRemoveFromCollectionTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSRemoveFromCollectionTask"))).getMethod("setDSObjectHandle", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))
            });
            $method_setDone_32 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new Class[] {});
            // Primitive parameters are named by Long.TYPE, Integer.TYPE and Float.TYPE rather than
            // wrapper classes, because getMethod would not match a long parameter against
            // Long.class.
            $method_setDuration_33 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[] {
                Long.TYPE
            });
            $method_setEarliestStartDate_34 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[] {
                class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))
            });
            // Two Integer.TYPE entries select the int, int overload. The Point overload follows
            // with the cached Point class.
            $method_setLocation_35 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {
                Integer.TYPE,
                Integer.TYPE
            });
            $method_setLocation_36 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {
                class$java$awt$Point != null ? class$java$awt$Point : (class$java$awt$Point = class$("java.awt.Point"))
            });
            $method_setName_37 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))
            });
            $method_setNotes_38 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))
            });
            $method_setProgress_39 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[] {
                Float.TYPE
            });
            $method_setResource_40 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[] {
                class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))
            });
            $method_setScopedID_41 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class[] {
                Integer.TYPE
            });
        } catch (NoSuchMethodException e) {
            // A failed lookup ends initialization with NoSuchMethodError. The class then stays
            // unusable, and later attempts to use it in the same virtual machine fail with
            // NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

}
