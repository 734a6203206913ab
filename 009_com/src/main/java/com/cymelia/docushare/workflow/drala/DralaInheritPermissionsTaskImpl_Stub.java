package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSInheritPermissionsTask;
import com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;

import java.awt.Point;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;
import java.util.Date;

/**
 * This is the client-side stub for the DralaInheritPermissionsTaskImpl remote object.
 */
public final class DralaInheritPermissionsTaskImpl_Stub
    extends RemoteStub
    implements RemoteDSInheritPermissionsTask, RemoteDSSynchronousTask, RemoteDSTask
{

    /**
     * Create a new stub for a DralaInheritPermissionsTaskImpl object.
     *
     * @param remoteRef    The reference to the remote object.
     */
    public DralaInheritPermissionsTaskImpl_Stub(RemoteRef remoteRef) {
        super(remoteRef);
    }

    /**
     * Abort task.
     *
     * @throws DSException      when failed to set state.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void abort()
        throws DSException, RemoteException
    {
        try {
            // The long is the method hash that the server side uses to pick the method to run; it
            // must match the hash for this exact signature on the remote interface, or the call is
            // rejected.
            ref.invoke(this, abortMethod, null, 3595063641135311172L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            // Any checked exception that the interface does not declare is wrapped, so callers
            // only ever see the declared types or RuntimeExceptions.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

   /**
    * Used to add a predecessor task to this task.
    *
    * @param predecessor    The predecessor task to this task.
    *
    * @throws DSException      when failed to add predecessor.
    * @throws RemoteException  when failed talking to remote server.
    */
    public void addPredecessor(DSTask predecessor)
        throws DSException, RemoteException
    {
        try {
            // The argument is marshalled by RMI, so the predecessor must be serializable or a
            // remote object; the server receives a copy or a stub of it, never the caller's local
            // instance.
            ref.invoke(this, addPredecessorMethod, new Object[] {predecessor}, -4056868999967420665L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Return a class for the given name.
     *
     * @param name - name of class to load via reflection
     * @return - class for given name
     */
    static Class loadClass(String name) {
        // Used only during static initialization, so a missing class surfaces as
        // NoClassDefFoundError, an Error that a static initializer may throw.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Only the message is carried over; the ClassNotFoundException itself is not attached
            // as the cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Force the Done state on this task.
     *
     * @throws DSException      when failed to set state.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void forceDone()
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, forceDoneMethod, null, 806606541864827552L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forces this task into the Ready state.
     *
     * @throws DSException      when failed to force ready.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void forceReady()
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, forceReadyMethod, null, 6850469515934230198L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Retrieves a serialized attribute from this task object.
     *
     * @param name    The name of the attribute to retrieve.
     *
     * @throws DSException      when failed to get attribute.
     * @throws RemoteException  when failed talking to remote server.
     */
    public Object getAttribute(String name)
        throws DSException, RemoteException
    {
        try {
            // The result comes back as a deserialized Object and is returned without a cast, so
            // its type depends on what was stored with setAttribute.
            Object $result = ref.invoke(this, getAttributeMethod, new Object[] {name}, -7800346774713984066L);
            return $result;
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Retrieves the role in the DSGroup to which this task is assigned.
     *
     * @throws DSException      when failed to get DSGroup role.
     * @throws RemoteException  when failed talking to remote server.
     */
    public DSHandle getDSGroupRole()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getDSGroupRoleMethod, null, -7414439970292929908L);
            // The cast fails with ClassCastException, which is rethrown unchanged, if the server
            // returns some other type; a null result passes through as null.
            return ((DSHandle) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the task identifier.
     *
     * @throws DSException      when failed to get DSTaskID.
     * @throws RemoteException  when failed talking to remote server.
     */
    public DSTaskID getDSTaskID()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getDSTaskIDMethod, null, -3389127895960926985L);
            return ((DSTaskID) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Get the duration for this task.
     *
     * @throws DSException      when failed to get duration.
     * @throws RemoteException  when failed talking to remote server.
     */
    public long getDuration()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getDurationMethod, null, -8674195604702705958L);
            // Primitive results arrive boxed; a null reply would throw NullPointerException here
            // during unboxing.
            return ((Long) $result).longValue();
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Get the earliest start date for this task.
     *
     * @throws DSException      when failed to get earliest start date.
     * @throws RemoteException  when failed talking to remote server.
     */
    public Date getEarliestStartDate()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getEarliestStartDateMethod, null, 3459002881962925184L);
            return ((Date) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Get the end date for this task.
     *
     * @throws DSException      when failed to get end date.
     * @throws RemoteException  when failed talking to remote server.
     */
    public Date getEndDate()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getEndDateMethod, null, -4343768589053738267L);
            return ((Date) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Retrieves the location attribute of this task.
     *
     * @throws DSException      when failed to get location.
     * @throws RemoteException  when failed talking to remote server.
     */
    public Point getLocation()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getLocationMethod, null, -1822269378855733364L);
            return ((Point) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns this task's name.
     *
     * @throws DSException      when failed to get task's name.
     * @throws RemoteException  when failed talking to remote server.
     */
    public String getName()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getNameMethod, null, 6317137956467216454L);
            return ((String) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns this task's notes.
     *
     * @throws DSException      when failed to get task's notes.
     * @throws RemoteException  when failed talking to remote server.
     */
    public String getNotes()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getNotesMethod, null, 1439440066336720400L);
            return ((String) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Return the parent task of this task.
     *
     * @throws DSException      when failed to get parent.
     * @throws RemoteException  when failed talking to remote server.
     */
    public DSTask getParent()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getParentMethod, null, -5576154698288760062L);
            return ((DSTask) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns this task's predecessors.
     *
     * @throws DSException      when failed to get task's predecessors.
     * @throws RemoteException  when failed talking to remote server.
     */
    public ArrayList getPredecessors()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getPredecessorsMethod, null, -8892609140551249114L);
            // The list that comes back is a deserialized copy; changing it does not change the
            // predecessors on the server.
            return ((ArrayList) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the progress.
     *
     * @throws DSException      when failed to get progress.
     * @throws RemoteException  when failed talking to remote server.
     */
    public float getProgress()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getProgressMethod, null, 7760517389683041827L);
            // The float arrives boxed as a Float and is unboxed here; the same null rule as for
            // the other primitive results applies.
            return ((Float) $result).floatValue();
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Return the resource object handle associated with the task.
     *
     * @throws DSException      when failed to get resource.
     * @throws RemoteException  when failed talking to remote server.
     */
    public DSHandle getResource()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getResourceMethod, null, 4882999769776515960L);
            return ((DSHandle) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Get the scoped ID for this task.
     *
     * @throws DSException      when failed to get scoped ID.
     * @throws RemoteException  when failed talking to remote server.
     */
    public int getScopedID()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getScopedIDMethod, null, 7965220928974192445L);
            // The scoped ID arrives boxed as an Integer and is unboxed here.
            return ((Integer) $result).intValue();
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the date when the task started.
     *
     * @throws DSException      when failed to get start date.
     * @throws RemoteException  when failed talking to remote server.
     */
    public Date getStartDate()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getStartDateMethod, null, -4207498389847345344L);
            return ((Date) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns this task's state.
     *
     * @throws DSException      when failed to get task state.
     * @throws RemoteException  when failed talking to remote server.
     */
    public DSTaskState getState()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getStateMethod, null, -7122574120112567347L);
            return ((DSTaskState) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns this task's successors.
     *
     * @throws DSException      when failed to get task's successors.
     * @throws RemoteException  when failed talking to remote server.
     */
    public ArrayList getSuccessors()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getSuccessorsMethod, null, -6964904694839780212L);
            // The list that comes back is a deserialized copy; changing it does not change the
            // successors on the server.
            return ((ArrayList) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the ID of the template for this task.
     *
     * @throws DSException      when failed to get template ID.
     * @throws RemoteException  when failed talking to remote server.
     */
    public int getTemplateId()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getTemplateIdMethod, null, -5863628649201522130L);
            return ((Integer) $result).intValue();
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Return the template unique ID of the template that created this task.
     *
     * @throws DSException      when failed to get template's unique ID.
     * @throws RemoteException  when failed talking to remote server.
     */
    public String getTemplateUID()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getTemplateUIDMethod, null, 3731141152128643650L);
            return ((String) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Return the workflow associated with the task.
     *
     * @throws DSException      when failed to get workflow.
     * @throws RemoteException  when failed talking to remote server.
     */
    public DSWorkflow getWorkflow()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, getWorkflowMethod, null, 5473626389812657762L);
            return ((DSWorkflow) $result);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Is this task the root task?
     *
     * @throws DSException      when failed to check for root task.
     * @throws RemoteException  when failed talking to remote server.
     */
    public boolean isRoot()
        throws DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, isRootMethod, null, 7675313907183588990L);
            // The boolean arrives boxed as a Boolean and is unboxed here.
            return ((Boolean) $result).booleanValue();
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Removes a named attribute from this task attributes.
     *
     * @param name    The name of the attribute to remove.
     *
     * @throws DSException      when failed to remove attribute.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void removeAttribute(String name)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, removeAttributeMethod, new Object[] {name}, 6567373935094810102L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Used to remove a predecessor task from this task.
     *
     * @param predecessor    The predecessor task to this task that is to be removed.
     *
     * @throws DSException      when failed to remove predecessor.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void removePredecessor(DSTask predecessor)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, removePredecessorMethod, new Object[] {predecessor}, 7356585080390114740L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets an attribute with a serialized value.
     *
     * @param name     The name of the attribute to set.
     * @param value    The value of the attribute.
     *
     * @throws DSException      when failed to set attribute.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void setAttribute(String name, Serializable value)
        throws DSException, RemoteException
    {
        try {
            // The value has to be Serializable so RMI can marshal it; this overload has its own
            // hash, separate from the typed overload.
            ref.invoke(this, setAttributeMethod, new Object[] {name, value}, -1868305656361294420L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets a named attribute in this task.
     *
     * @param name          The name to set.
     * @param value         The value to set.
     * @param valueClass    The class of the value to set.
     *
     * @throws DSException      when failed to set attribute.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void setAttribute(String name, Serializable value, Class valueClass)
        throws DSException, RemoteException
    {
        try {
            // The valueClass travels with the value and is marshalled as a Class object, so it
            // must be loadable on the server.
            ref.invoke(this, setAttributeWithTypeMethod, new Object[] {name, value, valueClass}, -1705197839865830924L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /*
     * Sets the collection handle of the DSObject for which we want to inherit permissions.
     */
    public void setCollectionHandle(String strHandle)
        throws DSException, RemoteException
    {
        try {
            // The handle is passed as a String, not a DSHandle, to match the
            // RemoteDSInheritPermissionsTask signature.
            ref.invoke(this, setCollectionHandleMethod, new Object[] {strHandle}, -1038994004753793777L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /*
     * Sets the role in the DSGroup to which this task is assigned.
     */
    public void setDSGroupRole(DSHandle dshDSGroupRole)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, setDSGroupRoleMethod, new Object[] {dshDSGroupRole}, 8455760448167682493L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /*
     * Sets the DSObject for which we want to inherit permissions.
     */
    public void setDSObjectHandle(String strHandle)
        throws DSException, RemoteException
    {
        try {
            // The handle is passed as a String, matching the signature looked up on
            // RemoteDSInheritPermissionsTask.
            ref.invoke(this, setDSObjectHandleMethod, new Object[] {strHandle}, 7104982885628944074L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Set task to Done state.
     *
     * @throws DSException      when failed to set state.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void setDone()
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, setDoneMethod, null, 5780135415828257098L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Set a duration for this task.
     *
     * @param duration    The duration.
     *
     * @throws DSException      when failed to set duration.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void setDuration(long duration)
        throws DSException, RemoteException
    {
        try {
            // Primitive arguments are boxed by hand because invoke takes an Object array; the
            // server unboxes them to the long parameter.
            ref.invoke(this, setDurationMethod, new Object[] {new Long(duration)}, -6704128985975431065L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets an earliest start date for this task.
     *
     * @param d    The earliest start date for this task.
     *
     * @throws DSException      when failed to set earliest start date.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void setEarliestStartDate(Date d)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, setEarliestStartDateMethod, new Object[] {d}, 6994499590828868465L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets the location attribute of this task.
     *
     * @param x    The x coordinate of the task's location.
     * @param y    The y coordinate of the task's location.
     *
     * @throws DSException      when failed to set location.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void setLocation(int x, int y)
        throws DSException, RemoteException
    {
        try {
            // x and y are boxed as two Integers, in that order, to match the (int, int) signature.
            ref.invoke(this, setLocationMethod, new Object[] {new Integer(x), new Integer(y)}, 1584955867090452863L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets the location attribute of this task.
     *
     * @param point    The task's location.
     *
     * @throws DSException      when failed to set location.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void setLocation(Point point)
        throws DSException, RemoteException
    {
        try {
            // The Point goes over as a serialized copy; changing it afterwards has no effect on
            // the remote task.
            ref.invoke(this, setLocationPointMethod, new Object[] {point}, -5298477244402239479L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Set this task's name.
     *
     * @param name    The name to set for this task.
     *
     * @throws DSException      when failed to set task name.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void setName(String name)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, setNameMethod, new Object[] {name}, 1344297395548290975L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Set this task's notes.
     *
     * @param notes    The text of the notes for this task.
     *
     * @throws DSException      when failed to set task notes.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void setNotes(String notes)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, setNotesMethod, new Object[] {notes}, 8571358273891748051L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Set the progress.
     *
     * @param progress    The progress.
     *
     * @throws DSException      when failed to set progress.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void setProgress(float progress)
        throws DSException, RemoteException
    {
        try {
            // The float is boxed as a Float to match the float parameter found through Float.TYPE.
            ref.invoke(this, setProgressMethod, new Object[] {new Float(progress)}, -7148391885744113496L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets the resource object handle associated with the task.
     *
     * @param dshResource    The object that will be acted upon by the task.
     *
     * @throws DSException      when failed to set resource.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void setResource(DSHandle dshResource)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, setResourceMethod, new Object[] {dshResource}, 1458478240053798885L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Set a scoped ID for this task.
     *
     * @param scopedID    The scoped ID for this task.
     *
     * @throws DSException      when failed to set scoped ID.
     * @throws RemoteException  when failed talking to remote server.
     */
    public void setScopedID(int scopedID)
        throws DSException, RemoteException
    {
        try {
            // The int is boxed as an Integer to match the int parameter found through
            // Integer.TYPE.
            ref.invoke(this, setScopedIDMethod, new Object[] {new Integer(scopedID)}, -9199472327722417171L);
        } catch(final RuntimeException e) {
            throw e;
        } catch(final RemoteException e) {
            throw e;
        } catch(final DSException e) {
            throw e;
        } catch(final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Kept fixed so that serialized stubs stay compatible across builds; changing it breaks
     * deserialization of stubs already in use.
     */
    private static final long serialVersionUID = 2;

    private static java.lang.reflect.Method abortMethod;
    private static java.lang.reflect.Method addPredecessorMethod;
    private static java.lang.reflect.Method forceDoneMethod;
    private static java.lang.reflect.Method forceReadyMethod;
    private static java.lang.reflect.Method getAttributeMethod;
    private static java.lang.reflect.Method getDSGroupRoleMethod;
    private static java.lang.reflect.Method getDSTaskIDMethod;
    private static java.lang.reflect.Method getDurationMethod;
    private static java.lang.reflect.Method getEarliestStartDateMethod;
    private static java.lang.reflect.Method getEndDateMethod;
    private static java.lang.reflect.Method getLocationMethod;
    private static java.lang.reflect.Method getNameMethod;
    private static java.lang.reflect.Method getNotesMethod;
    private static java.lang.reflect.Method getParentMethod;
    private static java.lang.reflect.Method getPredecessorsMethod;
    private static java.lang.reflect.Method getProgressMethod;
    private static java.lang.reflect.Method getResourceMethod;
    private static java.lang.reflect.Method getScopedIDMethod;
    private static java.lang.reflect.Method getStartDateMethod;
    private static java.lang.reflect.Method getStateMethod;
    private static java.lang.reflect.Method getSuccessorsMethod;
    private static java.lang.reflect.Method getTemplateIdMethod;
    private static java.lang.reflect.Method getTemplateUIDMethod;
    private static java.lang.reflect.Method getWorkflowMethod;
    private static java.lang.reflect.Method isRootMethod;
    private static java.lang.reflect.Method removeAttributeMethod;
    private static java.lang.reflect.Method removePredecessorMethod;
    private static java.lang.reflect.Method setAttributeMethod;
    private static java.lang.reflect.Method setAttributeWithTypeMethod;
    private static java.lang.reflect.Method setCollectionHandleMethod;
    private static java.lang.reflect.Method setDSGroupRoleMethod;
    private static java.lang.reflect.Method setDSObjectHandleMethod;
    private static java.lang.reflect.Method setDoneMethod;
    private static java.lang.reflect.Method setDurationMethod;
    private static java.lang.reflect.Method setEarliestStartDateMethod;
    private static java.lang.reflect.Method setLocationMethod;
    private static java.lang.reflect.Method setLocationPointMethod;
    private static java.lang.reflect.Method setNameMethod;
    private static java.lang.reflect.Method setNotesMethod;
    private static java.lang.reflect.Method setProgressMethod;
    private static java.lang.reflect.Method setResourceMethod;
    private static java.lang.reflect.Method setScopedIDMethod;
    /**
     * These Class fields are filled only by the static block, through loadClass, and are null
     * until it runs.
     */
    static java.lang.Class remoteDSTaskClass;
    static java.lang.Class dsTaskClass;
    static java.lang.Class stringClass;
    static java.lang.Class serializableClass;
    static java.lang.Class classClass;
    static java.lang.Class remoteDSInheritPermissionsTaskClass;
    static java.lang.Class dsHandleClass;
    static java.lang.Class dateClass;
    static java.lang.Class pointClass;

    static {
        // Every Method handle is resolved once, when the class is first initialized; if any lookup
        // fails, the class fails to initialize and no stub of this type can be used.
        try {
            // Each Class field is loaded on first need and then reused, so later lookups in this
            // block skip loadClass; the conditional assignment is what caches it.
            abortMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new java.lang.Class[] {});
            addPredecessorMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new java.lang.Class[] {dsTaskClass != null? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask"))});
            forceDoneMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new java.lang.Class[] {});
            forceReadyMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new java.lang.Class[] {});
            getAttributeMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new java.lang.Class[] {stringClass != null? stringClass : (stringClass = loadClass("java.lang.String"))});
            getDSGroupRoleMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new java.lang.Class[] {});
            getDSTaskIDMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new java.lang.Class[] {});
            getDurationMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new java.lang.Class[] {});
            getEarliestStartDateMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new java.lang.Class[] {});
            getEndDateMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new java.lang.Class[] {});
            getLocationMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new java.lang.Class[] {});
            getNameMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new java.lang.Class[] {});
            getNotesMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new java.lang.Class[] {});
            getParentMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new java.lang.Class[] {});
            getPredecessorsMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new java.lang.Class[] {});
            getProgressMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new java.lang.Class[] {});
            getResourceMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new java.lang.Class[] {});
            getScopedIDMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new java.lang.Class[] {});
            getStartDateMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new java.lang.Class[] {});
            getStateMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new java.lang.Class[] {});
            getSuccessorsMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new java.lang.Class[] {});
            getTemplateIdMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new java.lang.Class[] {});
            getTemplateUIDMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new java.lang.Class[] {});
            getWorkflowMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new java.lang.Class[] {});
            isRootMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new java.lang.Class[] {});
            removeAttributeMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new java.lang.Class[] {stringClass != null? stringClass : (stringClass = loadClass("java.lang.String"))});
            removePredecessorMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new java.lang.Class[] {dsTaskClass != null? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask"))});
            setAttributeMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new java.lang.Class[] {stringClass != null? stringClass : (stringClass = loadClass("java.lang.String")), serializableClass != null? serializableClass : (serializableClass = loadClass("java.io.Serializable"))});
            // This second setAttribute overload differs only by the trailing Class parameter, so
            // it needs its own Method field; both overloads share the remote name "setAttribute".
            setAttributeWithTypeMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new java.lang.Class[] {stringClass != null? stringClass : (stringClass = loadClass("java.lang.String")), serializableClass != null? serializableClass : (serializableClass = loadClass("java.io.Serializable")), classClass != null? classClass : (classClass = loadClass("java.lang.Class"))});
            // setCollectionHandle and setDSObjectHandle are looked up on
            // RemoteDSInheritPermissionsTask, while every other method comes from RemoteDSTask;
            // the Method passed to invoke must come from the interface that declares it.
            setCollectionHandleMethod = (remoteDSInheritPermissionsTaskClass != null? remoteDSInheritPermissionsTaskClass : (remoteDSInheritPermissionsTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSInheritPermissionsTask"))).getMethod("setCollectionHandle", new java.lang.Class[] {stringClass != null? stringClass : (stringClass = loadClass("java.lang.String"))});
            setDSGroupRoleMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new java.lang.Class[] {dsHandleClass != null? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle"))});
            setDSObjectHandleMethod = (remoteDSInheritPermissionsTaskClass != null? remoteDSInheritPermissionsTaskClass : (remoteDSInheritPermissionsTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSInheritPermissionsTask"))).getMethod("setDSObjectHandle", new java.lang.Class[] {stringClass != null? stringClass : (stringClass = loadClass("java.lang.String"))});
            setDoneMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new java.lang.Class[] {});
            // Primitive parameters must be matched with TYPE (long, int, float), not the wrapper
            // classes, or getMethod would find nothing and class initialization would fail.
            setDurationMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new java.lang.Class[] {java.lang.Long.TYPE});
            setEarliestStartDateMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new java.lang.Class[] {dateClass != null? dateClass : (dateClass = loadClass("java.util.Date"))});
            setLocationMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new java.lang.Class[] {java.lang.Integer.TYPE, java.lang.Integer.TYPE});
            // The Point overload of setLocation is held apart from the (int, int) overload; they
            // share a remote name but have different hashes.
            setLocationPointMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new java.lang.Class[] {pointClass != null? pointClass : (pointClass = loadClass("java.awt.Point"))});
            setNameMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new java.lang.Class[] {stringClass != null? stringClass : (stringClass = loadClass("java.lang.String"))});
            setNotesMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new java.lang.Class[] {stringClass != null? stringClass : (stringClass = loadClass("java.lang.String"))});
            setProgressMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new java.lang.Class[] {java.lang.Float.TYPE});
            setResourceMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new java.lang.Class[] {dsHandleClass != null? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle"))});
            setScopedIDMethod = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new java.lang.Class[] {java.lang.Integer.TYPE});
        } catch (NoSuchMethodException e) {
            // A missing method is turned into an Error, not a checked exception, because a static
            // initializer cannot throw checked exceptions; this also means the stub and the remote
            // interfaces must stay in step on names and parameter types.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
