/*
 * Client-side proxy for a workflow task object that lives in another JVM. Each public method packs
 * its arguments into an Object array, boxing primitives, and hands them to RemoteRef.invoke along
 * with a pre-resolved java.lang.reflect.Method and a fixed long operation number; it then casts or
 * unboxes the Object that comes back. The static initializer must finish before any call. It
 * resolves every Method once from the RemoteDSTask and RemoteDefaultDSAsynchronousTask interfaces
 * and caches the Class objects it needs along the way. All calls share the one RemoteRef given to
 * the constructor, and every method sorts exceptions the same way: runtime, remote and DSException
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
import com.cymelia.docushare.workflow.impl.RemoteDSAsynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;
import com.cymelia.docushare.workflow.impl.RemoteDefaultDSAsynchronousTask;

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
 * Final proxy that holds no state of its own beyond what RemoteStub keeps: the inherited ref field
 * holds the RemoteRef through which every call leaves this JVM. Because it implements the three
 * remote interfaces, a caller holding any of those types can use it in place of the task itself.
 * Each call can still block on the network and fail with RemoteException, so callers must treat
 * every method as a remote round trip, not a field access.
 */
public final class DralaDefaultAsynchronousTaskImpl_Stub
    extends RemoteStub
    implements RemoteDefaultDSAsynchronousTask, RemoteDSAsynchronousTask, RemoteDSTask
{
    /**
     * Reflective handles for the remote methods, one per distinct signature, all assigned in the
     * static initializer and only read afterwards. The number at the end of each name keeps
     * overloads apart, so each stub method must pass the field whose parameter types match the
     * arguments it packs; passing the wrong handle would call a different method on the server.
     */
    private static Method $method_abort_0;
    private static Method $method_addPredecessor_1;
    private static Method $method_forceDone_2;
    private static Method $method_forceReady_3;
    private static Method $method_getAttribute_4;
    private static Method $method_getDSGroupRole_5;
    private static Method $method_getDSTaskCallback_6;
    private static Method $method_getDSTaskID_7;
    private static Method $method_getDuration_8;
    private static Method $method_getEarliestStartDate_9;
    private static Method $method_getEndDate_10;
    private static Method $method_getLocation_11;
    private static Method $method_getName_12;
    private static Method $method_getNotes_13;
    private static Method $method_getParent_14;
    private static Method $method_getPredecessors_15;
    private static Method $method_getProgress_16;
    private static Method $method_getResource_17;
    private static Method $method_getScopedID_18;
    private static Method $method_getStartDate_19;
    private static Method $method_getState_20;
    private static Method $method_getSuccessors_21;
    private static Method $method_getTemplateId_22;
    private static Method $method_getTemplateUID_23;
    private static Method $method_getWorkflow_24;
    private static Method $method_isRoot_25;
    private static Method $method_removeAttribute_26;
    private static Method $method_removePredecessor_27;
    /**
     * There are two handles for the overloaded setAttribute: this one matches (String,
     * Serializable), and the next one matches (String, Serializable, Class).
     */
    private static Method $method_setAttribute_28;
    private static Method $method_setAttribute_29;
    private static Method $method_setDSGroupRole_30;
    private static Method $method_setDSTaskCallback_31;
    private static Method $method_setDone_32;
    private static Method $method_setDuration_33;
    private static Method $method_setEarliestStartDate_34;
    /**
     * setLocation is split the same way: this handle takes two primitive ints, and the next one
     * takes a single Point.
     */
    private static Method $method_setLocation_35;
    private static Method $method_setLocation_36;
    private static Method $method_setName_37;
    private static Method $method_setNotes_38;
    private static Method $method_setProgress_39;
    private static Method $method_setResource_40;
    private static Method $method_setScopedID_41;
    /**
     * Fixed serialization version, so a stub that is serialized and sent to another JVM
     * deserializes only against a class that declares the same value.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Class objects cached lazily during static initialization. Each field is null until the first
     * lookup that needs it calls loadClass; later lookups reuse the stored value instead of
     * loading the class again. They are not read anywhere else.
     */
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
    static Class class$com$xerox$docushare$workflow$DSTask;
    static Class class$java$lang$String;
    static Class class$com$xerox$docushare$workflow$impl$RemoteDefaultDSAsynchronousTask;
    static Class class$java$io$Serializable;
    static Class class$java$lang$Class;
    static Class class$com$xerox$docushare$DSHandle;
    static Class class$java$util$Date;
    static Class class$java$awt$Point;

    /**
     * The RemoteRef passed in here is the only link to the server object; super stores it in the
     * inherited ref field that every method below uses.
     */
    public DralaDefaultAsynchronousTaskImpl_Stub(RemoteRef ref)
    {
        super(ref);
    }

    /**
     * Aborts this task.
     */
    public void abort()
        throws DSException, RemoteException
    {
        try {
            // The method takes no parameters, so null is passed as the argument array. The long
            // after the Method is the operation number that RemoteRef.invoke sends to identify the
            // method to the remote side, so it must stay paired with this handle.
            this.ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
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
     * Add a specified task as one of this task's predecessors.
     *
     * @param t the predecessor task
     */
    public void addPredecessor(DSTask t)
        throws DSException, RemoteException
    {
        try {
            // The single argument sits at index 0, matching the one DSTask parameter of the
            // resolved Method. The RMI transport marshals it, so the task must be serializable or
            // itself a remote object; otherwise the call fails with a RemoteException.
            Object[] args = new Object[]{t};
            this.ref.invoke(this, $method_addPredecessor_1, args, -4056868999967420665L);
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
     * Forces the state of this task to be done.
     */
    public void forceDone()
        throws DSException, RemoteException
    {
        try {
            // Same no-argument pattern as abort. The state change happens only on the server, and
            // a RemoteException raised after the request left does not tell the caller whether it
            // was applied.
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
     * Forces the state of this task to be ready.
     */
    public void forceReady()
        throws DSException, RemoteException
    {
        try {
            // No arguments again. The method returns void, so whatever invoke returns is ignored.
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
     * Retrieves an object in the attributes table.
     *
     * @param key the lookup key
     * @return the value associated with the lookup key
     */
    public Object getAttribute(String key)
        throws DSException, RemoteException
    {
        try {
            // The lookup key is the only element of the array; a null key is not rejected here and
            // is sent as is.
            Object[] args = new Object[]{key};
            // The result is returned as the raw Object from invoke, with no cast, because the
            // attribute value can be of any type the server stored.
            return this.ref.invoke(this, $method_getAttribute_4, args, -7800346774713984066L);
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
     * Returns the group role authorized to perform this task.
     *
     * @return the role assigned to this activity
     */
    public DSHandle getDSGroupRole()
        throws DSException, RemoteException
    {
        // Declared outside the try so the value is assigned only by a successful call. Every
        // failure path below leaves by throwing, so the return statement never reads an unassigned
        // local.
        DSHandle result;
        try {
            // The cast checks the returned Object. A value of another type raises
            // ClassCastException, which the RuntimeException clause passes on to the caller; a
            // null reply passes the cast and is returned as null.
            result = (DSHandle)this.ref.invoke(this, $method_getDSGroupRole_5, null, -7414439970292929908L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Retrieves the callback for this task.
     */
    public String getDSTaskCallback()
        throws DSException, RemoteException
    {
        String result;
        try {
            // Returns the callback string exactly as the server sends it. setDSTaskCallback below
            // is the matching writer, and both handles are resolved on
            // RemoteDefaultDSAsynchronousTask, not on RemoteDSTask.
            result = (String)this.ref.invoke(this, $method_getDSTaskCallback_6, null, 7723871561435254698L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns the ID of this task.
     *
     * @return the ID of this task
     */
    public DSTaskID getDSTaskID()
        throws DSException, RemoteException
    {
        DSTaskID result;
        try {
            // The ID is whatever object the server returns, cast to DSTaskID; no checking or
            // normalising happens on this side.
            result = (DSTaskID)this.ref.invoke(this, $method_getDSTaskID_7, null, -3389127895960926985L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns the duration of this activity.
     *
     * @return the duration assigned to this activity
     */
    public long getDuration()
        throws DSException, RemoteException
    {
        long result;
        try {
            // The server's long arrives boxed as a Long and is unboxed here. A null reply would
            // make longValue throw NullPointerException, which the RuntimeException clause
            // rethrows.
            result = ((Long)this.ref.invoke(this, $method_getDuration_8, null, -8674195604702705958L)).longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns the earliest start date of this activity.
     *
     * @return the start date assigned to this activity
     */
    public Date getEarliestStartDate()
        throws DSException, RemoteException
    {
        Date result;
        try {
            // Date replies are cast like any other reference; this side does no time zone or range
            // handling.
            result = (Date)this.ref.invoke(this, $method_getEarliestStartDate_9, null, 3459002881962925184L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns the end date of this task.
     *
     * @return the end date of the task
     */
    public Date getEndDate()
        throws DSException, RemoteException
    {
        Date result;
        try {
            // The end date is only what the server sends; this stub does not derive it from the
            // start date and duration.
            result = (Date)this.ref.invoke(this, $method_getEndDate_10, null, -4343768589053738267L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns the (x, y) location associated with this task.
     *
     * @return the location attribute of this task
     */
    public Point getLocation()
        throws DSException, RemoteException
    {
        Point result;
        try {
            // Point is not a remote type, so RMI hands back a local object. Changing the returned
            // Point does not move the task on the server; that needs one of the setLocation
            // overloads below.
            result = (Point)this.ref.invoke(this, $method_getLocation_11, null, -1822269378855733364L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns the name of this step.
     *
     * @return the name of this step
     */
    public String getName()
        throws DSException, RemoteException
    {
        String result;
        try {
            // Cast to String, as in getNotes and getTemplateUID; a null name comes back as null.
            result = (String)this.ref.invoke(this, $method_getName_12, null, 6317137956467216454L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns the notes associated with this task.
     *
     * @return the notes for this task
     */
    public String getNotes()
        throws DSException, RemoteException
    {
        String result;
        try {
            // Notes come back unchanged as a String; nothing here trims them or limits their
            // length.
            result = (String)this.ref.invoke(this, $method_getNotes_13, null, 1439440066336720400L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns the parent task of this task.
     *
     * @return the parent of this task
     */
    public DSTask getParent()
        throws DSException, RemoteException
    {
        DSTask result;
        try {
            // The parent is cast to DSTask and may be a local object or another stub, depending on
            // what the server returns.
            result = (DSTask)this.ref.invoke(this, $method_getParent_14, null, -5576154698288760062L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns a list of predecessor tasks for this task.
     *
     * @return the list of predecessors of this task
     */
    public ArrayList getPredecessors()
        throws DSException, RemoteException
    {
        ArrayList result;
        try {
            // The reply is cast only to a raw ArrayList, so element types are not checked here; a
            // caller that casts the elements finds any mismatch only then.
            result = (ArrayList)this.ref.invoke(this, $method_getPredecessors_15, null, -8892609140551249114L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns this task's progress indicator.
     *
     * @return the progress indicator of this task
     */
    public float getProgress()
        throws DSException, RemoteException
    {
        float result;
        try {
            // Unboxed from Float; as with the other primitive getters, a null reply throws
            // NullPointerException, not zero.
            result = ((Float)this.ref.invoke(this, $method_getProgress_16, null, 7760517389683041827L)).floatValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns the DSHandle for the resource assigned to this task.
     *
     * @return the resource assigned to this task
     */
    public DSHandle getResource()
        throws DSException, RemoteException
    {
        DSHandle result;
        try {
            // The resource handle is cast to DSHandle; a reply of any other type raises
            // ClassCastException.
            result = (DSHandle)this.ref.invoke(this, $method_getResource_17, null, 4882999769776515960L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns this task's local scoped id.
     *
     * @return the scoped ID for this task
     */
    public int getScopedID()
        throws DSException, RemoteException
    {
        int result;
        try {
            // The scoped ID arrives as an Integer and is unboxed to int; setScopedID below is its
            // writer.
            result = ((Integer)this.ref.invoke(this, $method_getScopedID_18, null, 7965220928974192445L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns the start date for this activity.
     *
     * @return the start date for this activity.
     */
    public Date getStartDate()
        throws DSException, RemoteException
    {
        Date result;
        try {
            // The start date is cast like getEarliestStartDate's reply; the two are separate
            // remote calls and are not compared here.
            result = (Date)this.ref.invoke(this, $method_getStartDate_19, null, -4207498389847345344L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns the current state of this task.
     *
     * @return the state of this task
     */
    public DSTaskState getState()
        throws DSException, RemoteException
    {
        DSTaskState result;
        try {
            // The state is a single remote read; it can change on the server right after it
            // returns, so the value is only a snapshot.
            result = (DSTaskState)this.ref.invoke(this, $method_getState_20, null, -7122574120112567347L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns a list of successor tasks for this task.
     *
     * @return the list successors of this task
     */
    public ArrayList getSuccessors()
        throws DSException, RemoteException
    {
        ArrayList result;
        try {
            // The successor list is cast to a raw ArrayList like getPredecessors; there is no
            // successor-editing call in this stub, only addPredecessor and removePredecessor.
            result = (ArrayList)this.ref.invoke(this, $method_getSuccessors_21, null, -6964904694839780212L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns the ID associated with this task's template.
     *
     * @return the ID of the template
     */
    public int getTemplateId()
        throws DSException, RemoteException
    {
        int result;
        try {
            // The template ID arrives as an Integer and is unboxed to int; a null reply would fail
            // with NullPointerException.
            result = ((Integer)this.ref.invoke(this, $method_getTemplateId_22, null, -5863628649201522130L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns the UID associated with this task's template.
     *
     * @return the UID
     */
    public String getTemplateUID()
        throws DSException, RemoteException
    {
        String result;
        try {
            // The template UID comes back as a String, separate from the int ID returned by
            // getTemplateId.
            result = (String)this.ref.invoke(this, $method_getTemplateUID_23, null, 3731141152128643650L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns the workflow to which of this task belongs.
     *
     * @return the workflow of this task
     */
    public DSWorkflow getWorkflow()
        throws DSException, RemoteException
    {
        DSWorkflow result;
        try {
            // The owning workflow is cast to DSWorkflow; calls on it may in turn be remote.
            result = (DSWorkflow)this.ref.invoke(this, $method_getWorkflow_24, null, 5473626389812657762L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Returns true if this task is the root task of the
     * current workflow.
     *
     * @return true if this task is the root workflow task
     */
    public boolean isRoot()
        throws DSException, RemoteException
    {
        boolean result;
        try {
            // Unboxed from Boolean, so a null reply throws NullPointerException instead of reading
            // as false.
            result = ((Boolean)this.ref.invoke(this, $method_isRoot_25, null, 7675313907183588990L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }

        return result;
    }

    /**
     * Removes an object from the attributes table.
     *
     * @param key the key value
     */
    public void removeAttribute(String key)
        throws DSException, RemoteException
    {
        try {
            // The key is the only argument, the same one getAttribute and setAttribute take;
            // nothing is returned to say whether an entry existed.
            Object[] args = new Object[]{key};
            this.ref.invoke(this, $method_removeAttribute_26, args, 6567373935094810102L);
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
     * Removes the specified task as a predecessor of this task.
     *
     * @param t the predecessor task
     */
    public void removePredecessor(DSTask t)
        throws DSException, RemoteException
    {
        try {
            // Mirror of addPredecessor, with the task at index 0; the same marshalling rule for
            // the argument applies.
            Object[] args = new Object[]{t};
            this.ref.invoke(this, $method_removePredecessor_27, args, 7356585080390114740L);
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
     * Adds an object to the attributes table.
     *
     * @param key the key for this attribute
     * @param value the value of the attribute
     */
    public void setAttribute(String key, Serializable value)
        throws DSException, RemoteException
    {
        try {
            // Key then value, in parameter order. The value is typed Serializable so the transport
            // can marshal it, matching the Serializable parameter used to resolve this overload.
            Object[] args = new Object[]{key, value};
            this.ref.invoke(this, $method_setAttribute_28, args, -1868305656361294420L);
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
     * Adds an object to the attributes table.
     *
     * @param key the key for this attribute
     * @param value the value of the attribute
     * @param fieldClass the Class of the attribute
     */
    public void setAttribute(String key, Serializable value, Class fieldClass)
        throws DSException, RemoteException
    {
        try {
            // The third element is a Class object, which is serializable, so it travels with the
            // key and value; this selects the three-parameter overload on the server.
            Object[] args = new Object[]{key, value, fieldClass};
            this.ref.invoke(this, $method_setAttribute_29, args, -1705197839865830924L);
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
     * Sets the group role authorized to perform this task.
     */
    public void setDSGroupRole(DSHandle h)
        throws DSException, RemoteException
    {
        try {
            // The group-role handle is the only argument; the value is set on the server and
            // nothing is returned.
            Object[] args = new Object[]{h};
            this.ref.invoke(this, $method_setDSGroupRole_30, args, 8455760448167682493L);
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
     * Sets the callback associated with this task.
     */
    public void setDSTaskCallback(String classname)
        throws DSException, RemoteException
    {
        try {
            // The callback name is sent as a plain String; nothing on this side checks that it
            // names a loadable class.
            Object[] args = new Object[]{classname};
            this.ref.invoke(this, $method_setDSTaskCallback_31, args, -8976900836579260719L);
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
     * Sets the state of this task to DONE.
     */
    public void setDone()
        throws DSException, RemoteException
    {
        try {
            // Marks the task done on the server with no arguments; forceDone above is a separate
            // operation with its own handle and number.
            this.ref.invoke(this, $method_setDone_32, null, 5780135415828257098L);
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
     * Sets the duration of this activity.
     *
     * @param duration the duration of this activity
     */
    public void setDuration(long duration)
        throws DSException, RemoteException
    {
        try {
            // The primitive long is boxed because the argument array holds Objects. The handle was
            // resolved with Long.TYPE, so the remote side receives it as a long parameter.
            Object[] args = new Object[]{new Long(duration)};
            this.ref.invoke(this, $method_setDuration_33, args, -6704128985975431065L);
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
     * Sets the earliest start date of this activity.
     *
     * @param earliestStartDate the start date of this activity
     */
    public void setEarliestStartDate(Date earliestStartDate)
        throws DSException, RemoteException
    {
        try {
            // The Date is sent as the only argument; null is not rejected here.
            Object[] args = new Object[]{earliestStartDate};
            this.ref.invoke(this, $method_setEarliestStartDate_34, args, 6994499590828868465L);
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
     * Sets the (x, y) location associated with this task.
     *
     * @param x the x location of this task
     * @param y the y location of this task
     */
    public void setLocation(int x, int y)
        throws DSException, RemoteException
    {
        try {
            // Both coordinates are boxed separately, x at index 0 and y at index 1, matching the
            // (int, int) parameter order; swapped values would pass unnoticed here.
            Object[] args = new Object[]{new Integer(x), new Integer(y)};
            this.ref.invoke(this, $method_setLocation_35, args, 1584955867090452863L);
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
     * Sets the (x, y) location associated with this task.
     *
     * @param p the (x,y) location of this task
     */
    public void setLocation(Point p)
        throws DSException, RemoteException
    {
        try {
            // A single Point is sent; this handle is the Point overload, not the two-int one
            // above.
            Object[] args = new Object[]{p};
            this.ref.invoke(this, $method_setLocation_36, args, -5298477244402239479L);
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
     * Sets the name of this step.
     *
     * @param s the name of this step
     */
    public void setName(String s)
        throws DSException, RemoteException
    {
        try {
            // The new name is sent as the only argument; getName reads it back with another round
            // trip.
            Object[] args = new Object[]{s};
            this.ref.invoke(this, $method_setName_37, args, 1344297395548290975L);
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
     * Sets the notes associated with this task.
     *
     * @param s the notes for this task
     */
    public void setNotes(String s)
        throws DSException, RemoteException
    {
        try {
            // The notes text is sent unchanged; getNotes is the matching read.
            Object[] args = new Object[]{s};
            this.ref.invoke(this, $method_setNotes_38, args, 8571358273891748051L);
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
     * Sets this task's progress indicator.
     *
     * @param progress the progress indicator of this task
     */
    public void setProgress(float progress)
        throws DSException, RemoteException
    {
        try {
            // Boxed into a Float to fit the Object array. The handle uses Float.TYPE, so the
            // remote method still receives a primitive float; no range check on the progress value
            // happens here.
            Object[] args = new Object[]{new Float(progress)};
            this.ref.invoke(this, $method_setProgress_39, args, -7148391885744113496L);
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
     * Sets the DSHandle for the resource assigned to this task.
     *
     * @param h a new resource to assign to the task
     */
    public void setResource(DSHandle h)
        throws DSException, RemoteException
    {
        try {
            // The resource handle is sent as the only argument; getResource above returns the
            // value currently assigned.
            Object[] args = new Object[]{h};
            this.ref.invoke(this, $method_setResource_40, args, 1458478240053798885L);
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
     * Sets the local scoped id.
     *
     * @param scopedID the scoped ID for this task
     */
    public void setScopedID(int scopedID)
        throws DSException, RemoteException
    {
        try {
            // The int is boxed into an Integer for the array, and the handle's Integer.TYPE
            // parameter keeps the remote signature as int.
            Object[] args = new Object[]{new Integer(scopedID)};
            this.ref.invoke(this, $method_setScopedID_41, args, -9199472327722417171L);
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
     * Turns a class name into a Class for the static initializer, using Class.forName with the
     * loader that defined this class. A missing class becomes NoClassDefFoundError, an unchecked
     * Error, so the initializer's try has to handle only NoSuchMethodException.
     */
    static Class loadClass(String className)
    {
        Class result;
        try {
            result = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Only the message of the ClassNotFoundException is carried over; the original
            // exception is not attached as a cause.
            throw new NoClassDefFoundError(e.getMessage());
        }

        return result;
    }

    /**
     * Runs once, when the class is initialized, before any stub method can run. It fills every
     * Method field, so no stub method ever resolves a method by itself.
     */
    static
    {
        try {
            // Each lookup uses the cached Class if its field is already set; otherwise it loads
            // the class and stores it in the same expression. The interface is therefore loaded on
            // the first line and reused by the later ones. An empty Class array makes getMethod
            // pick the no-argument abort.
            $method_abort_0 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new Class[0]);
            // Parameter classes are resolved with the same caching pattern; here DSTask is loaded
            // so getMethod can find the one-argument addPredecessor.
            $method_addPredecessor_1 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[]{class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (class$com$xerox$docushare$workflow$DSTask = loadClass("com.cymelia.docushare.workflow.DSTask"))});
            $method_forceDone_2 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new Class[0]);
            $method_forceReady_3 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new Class[0]);
            // The String class is loaded and cached on first use here; later lookups for
            // removeAttribute, setName, setNotes and the callback setter reuse it.
            $method_getAttribute_4 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))});
            $method_getDSGroupRole_5 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new Class[0]);
            // The callback getter is looked up on RemoteDefaultDSAsynchronousTask, whose Class is
            // loaded and cached in its own field on this first use.
            $method_getDSTaskCallback_6 = (class$com$xerox$docushare$workflow$impl$RemoteDefaultDSAsynchronousTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDefaultDSAsynchronousTask : (class$com$xerox$docushare$workflow$impl$RemoteDefaultDSAsynchronousTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDefaultDSAsynchronousTask"))).getMethod("getDSTaskCallback", new Class[0]);
            $method_getDSTaskID_7 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new Class[0]);
            $method_getDuration_8 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new Class[0]);
            $method_getEarliestStartDate_9 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new Class[0]);
            $method_getEndDate_10 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new Class[0]);
            $method_getLocation_11 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new Class[0]);
            $method_getName_12 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new Class[0]);
            $method_getNotes_13 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new Class[0]);
            $method_getParent_14 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new Class[0]);
            $method_getPredecessors_15 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new Class[0]);
            $method_getProgress_16 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new Class[0]);
            $method_getResource_17 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new Class[0]);
            $method_getScopedID_18 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new Class[0]);
            $method_getStartDate_19 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new Class[0]);
            $method_getState_20 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new Class[0]);
            $method_getSuccessors_21 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new Class[0]);
            $method_getTemplateId_22 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new Class[0]);
            $method_getTemplateUID_23 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new Class[0]);
            $method_getWorkflow_24 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new Class[0]);
            $method_isRoot_25 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new Class[0]);
            $method_removeAttribute_26 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))});
            $method_removePredecessor_27 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[]{class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (class$com$xerox$docushare$workflow$DSTask = loadClass("com.cymelia.docushare.workflow.DSTask"))});
            // The parameter array (String, Serializable) selects the two-argument setAttribute;
            // the order of the classes must match the declared parameter order exactly.
            $method_setAttribute_28 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")), class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = loadClass("java.io.Serializable"))});
            // Adding java.lang.Class as a third parameter type selects the other overload, stored
            // in a separate field.
            $method_setAttribute_29 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")), class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = loadClass("java.io.Serializable")), class$java$lang$Class != null ? class$java$lang$Class : (class$java$lang$Class = loadClass("java.lang.Class"))});
            $method_setDSGroupRole_30 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[]{class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = loadClass("com.cymelia.docushare.DSHandle"))});
            // The callback setter also comes from RemoteDefaultDSAsynchronousTask and reuses the
            // Class cached by the getter lookup above.
            $method_setDSTaskCallback_31 = (class$com$xerox$docushare$workflow$impl$RemoteDefaultDSAsynchronousTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDefaultDSAsynchronousTask : (class$com$xerox$docushare$workflow$impl$RemoteDefaultDSAsynchronousTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDefaultDSAsynchronousTask"))).getMethod("setDSTaskCallback", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))});
            $method_setDone_32 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new Class[0]);
            // Long.TYPE is the Class for primitive long. getMethod matches parameter types
            // exactly, so Long.class would not find a method declared with a long parameter.
            $method_setDuration_33 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[]{Long.TYPE});
            $method_setEarliestStartDate_34 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[]{class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = loadClass("java.util.Date"))});
            // Two Integer.TYPE entries match the (int, int) overload of setLocation.
            $method_setLocation_35 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[]{Integer.TYPE, Integer.TYPE});
            // A Point parameter selects the other setLocation overload; Point is loaded and cached
            // on this first use.
            $method_setLocation_36 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[]{class$java$awt$Point != null ? class$java$awt$Point : (class$java$awt$Point = loadClass("java.awt.Point"))});
            $method_setName_37 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))});
            $method_setNotes_38 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))});
            // Float.TYPE matches setProgress's primitive float parameter.
            $method_setProgress_39 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[]{Float.TYPE});
            $method_setResource_40 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[]{class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = loadClass("com.cymelia.docushare.DSHandle"))});
            // Integer.TYPE matches the primitive int parameter of setScopedID.
            $method_setScopedID_41 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class[]{Integer.TYPE});
        } catch (NoSuchMethodException e) {
            // Any signature that cannot be found ends initialization here. NoSuchMethodError is an
            // Error, so it leaves the static initializer as is, the class becomes unusable, and
            // later attempts to use it fail with NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
