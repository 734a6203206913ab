/*
 * Forwards every call on a remote delay task to the server through the RemoteRef given at
 * construction. Each method packs its arguments into an Object array, boxing primitives, and
 * passes it to ref.invoke together with a cached Method and a long method hash, then casts or
 * unboxes the reply to the declared return type. Before any instance exists, the static
 * initializer looks up the Method objects on the RemoteDSTask and RemoteDSDelayTask interfaces,
 * caching the Class objects it needs in static fields. All calls share one error rule: runtime,
 * remote and DSException failures pass through unchanged, and any other checked exception is
 * wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSDelayTask;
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

public final class DralaDelayTaskImpl_Stub
    extends RemoteStub
    implements RemoteDSDelayTask, RemoteDSSynchronousTask, RemoteDSTask
{
    /**
     * Parameter type for the setLocation(Point) lookup; like the other static Class fields it
     * stays null until the static initializer first needs it.
     */
    static Class pointClass;
    /**
     * Third parameter type of the three-argument setAttribute lookup, and the only thing that
     * tells it apart from the two-argument overload.
     */
    static Class classClass;
    /**
     * Fixes the version number of the serialized form; a stub written with one value can only be
     * read back by a class declaring the same value, so changing it breaks deserialization of
     * stubs written with the old one.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Target of the getDelay and setDelay lookups, the only two operations looked up on
     * RemoteDSDelayTask rather than RemoteDSTask.
     */
    static Class remoteDSDelayTaskClass;
    /**
     * Parameter type for the String-taking lookups: getAttribute, removeAttribute, setName,
     * setNotes and both setAttribute overloads.
     */
    static Class stringClass;
    /**
     * Interface on which every lookup other than getDelay and setDelay finds its Method.
     */
    static Class remoteDSTaskClass;
    /**
     * Method handles, assigned only in the static initializer and afterwards only read by the call
     * methods; each travels to ref.invoke together with the long constant written in its own call
     * method, and the two must stay paired.
     */
    private static Method removePredecessorMethod;
    private static Method setNameMethod;
    private static Method getTemplateIdMethod;
    private static Method getResourceMethod;
    private static Method getStartDateMethod;
    private static Method addPredecessorMethod;
    private static Method abortMethod;
    /**
     * Parameter type for the setDSGroupRole and setResource lookups.
     */
    static Class dsHandleClass;
    /**
     * Handle for setLocation(Point); setLocationMethod holds the (int, int) overload, and each of
     * the two call methods uses the handle that matches its own signature.
     */
    private static Method setLocationPointMethod;
    private static Method getParentMethod;
    private static Method getDSTaskIDMethod;
    private static Method setScopedIDMethod;
    /**
     * Handle for the three-argument setAttribute (String, Serializable, Class); setAttributeMethod
     * holds the two-argument overload of the same name.
     */
    private static Method setAttributeWithClassMethod;
    private static Method setDelayMethod;
    private static Method removeAttributeMethod;
    private static Method forceReadyMethod;
    private static Method setResourceMethod;
    /**
     * Second parameter type shared by both setAttribute lookups.
     */
    static Class serializableClass;
    private static Method setAttributeMethod;
    private static Method getSuccessorsMethod;
    private static Method getLocationMethod;
    private static Method getDSGroupRoleMethod;
    private static Method getPredecessorsMethod;
    private static Method getTemplateUIDMethod;
    private static Method isRootMethod;
    private static Method setDurationMethod;
    private static Method setDSGroupRoleMethod;
    private static Method getEndDateMethod;
    /**
     * Parameter type for the addPredecessor and removePredecessor lookups.
     */
    static Class dsTaskClass;
    private static Method getWorkflowMethod;
    private static Method getNotesMethod;
    private static Method setProgressMethod;
    private static Method setNotesMethod;
    private static Method setEarliestStartDateMethod;
    private static Method getDelayMethod;
    private static Method forceDoneMethod;
    private static Method setDoneMethod;
    private static Method getScopedIDMethod;
    private static Method getEarliestStartDateMethod;
    private static Method getAttributeMethod;
    private static Method getNameMethod;
    private static Method getDurationMethod;
    private static Method setLocationMethod;
    private static Method getStateMethod;
    private static Method getProgressMethod;
    /**
     * Parameter type for the setEarliestStartDate lookup.
     */
    static Class dateClass;

    /**
     * Receives the RemoteRef that carries calls to the server object; RemoteStub keeps it in the
     * inherited ref field, and every method below sends its call through that field.
     */
    public DralaDelayTaskImpl_Stub(RemoteRef ref)
    {
        super(ref);
    }

    /**
     * Takes no arguments, so null is passed as the parameter array; the reply is discarded because
     * the remote method returns nothing.
     */
    public void abort()
        throws DSException, RemoteException
    {
        try
        {
            // The long constant is the method hash that RemoteRef.invoke uses to name the
            // operation; it belongs to abortMethod and must not be swapped with another method's
            // value.
            ref.invoke(this, abortMethod, null, 3595063641135311172L);
        }
        catch (RuntimeException ex)
        {
            // This clause comes before the general Exception clause so that unchecked failures,
            // such as a ClassCastException, reach the caller unwrapped.
            throw ex;
        }
        catch (RemoteException ex)
        {
            // Transport failures already match the declared throws clause and are passed on as
            // they are.
            throw ex;
        }
        catch (DSException ex)
        {
            // DSException is declared by the method, so it passes through unchanged instead of
            // being wrapped below.
            throw ex;
        }
        catch (Exception ex)
        {
            // Any remaining checked exception falls outside the declared throws clause;
            // UnexpectedException is a RemoteException subclass, so wrapping keeps the method's
            // contract and the original exception stays reachable as the cause.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the given task as the single argument; nothing is checked here, so a null task is sent
     * as a null array element.
     */
    public void addPredecessor(DSTask task)
        throws DSException, RemoteException
    {
        try
        {
            // The array's length and order must match the parameter list used to look up
            // addPredecessorMethod, here a single DSTask.
            ref.invoke(this, addPredecessorMethod, new Object[] {
                                                   task}, -4056868999967420665L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Resolves a class name with Class.forName for the static initializer; a missing class becomes
     * NoClassDefFoundError carrying the original message, an Error that the initializer's
     * NoSuchMethodException clause does not catch, so class initialization fails.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * No-argument remote call whose reply is ignored; failures follow the same rethrow rule as
     * abort.
     */
    public void forceDone()
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, forceDoneMethod, null, 806606541864827552L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same shape as forceDone: null argument array, reply discarded, but with its own Method
     * handle and hash.
     */
    public void forceReady()
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, forceReadyMethod, null, 6850469515934230198L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the reply as plain Object with no cast, so whatever value the server sends, null
     * included, reaches the caller unchanged; the attribute name is the only argument.
     */
    public Object getAttribute(String attributeName)
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getAttributeMethod, new Object[] {
                                        attributeName}, -7800346774713984066L);
            return $result;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public DSHandle getDSGroupRole()
        throws DSException, RemoteException
    {
        try
        {
            // A reply of another type fails the cast with ClassCastException, which leaves through
            // the RuntimeException clause; a null reply passes the cast and is returned as null.
            Object $result = ref.invoke(this, getDSGroupRoleMethod, null, -7414439970292929908L);
            return ((DSHandle) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Reply cast to DSTaskID; as with the other object-typed getters, null passes the cast and is
     * returned.
     */
    public DSTaskID getDSTaskID()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getDSTaskIDMethod, null, -3389127895960926985L);
            return ((DSTaskID) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Its Method was looked up on RemoteDSDelayTask rather than RemoteDSTask, one of only two such
     * methods in this class.
     */
    public long getDelay()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getDelayMethod, null, -1791196173500326617L);
            // The reply arrives boxed as Long; unboxing a null reply would throw
            // NullPointerException, which the RuntimeException clause passes straight to the
            // caller.
            return ((Long) $result).longValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public long getDuration()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getDurationMethod, null, -8674195604702705958L);
            // Unboxed the same way as getDelay, but its Method comes from RemoteDSTask.
            return ((Long) $result).longValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the Date object produced from the reply; the stub keeps no copy of its own, so each
     * call is a fresh round trip to the server.
     */
    public Date getEarliestStartDate()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getEarliestStartDateMethod, null, 3459002881962925184L);
            return ((Date) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Cast like getEarliestStartDate, with its own handle and hash; a failed call surfaces as
     * RemoteException rather than a null date.
     */
    public Date getEndDate()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getEndDateMethod, null, -4343768589053738267L);
            return ((Date) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Cast to java.awt.Point, the same type that setLocation(Point) sends.
     */
    public Point getLocation()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getLocationMethod, null, -1822269378855733364L);
            return ((Point) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The stub caches no name, so every call goes to the server and can fail with RemoteException
     * even when nothing has changed.
     */
    public String getName()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getNameMethod, null, 6317137956467216454L);
            return ((String) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * String reply cast and returned; a null reply passes the cast unchanged.
     */
    public String getNotes()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getNotesMethod, null, 1439440066336720400L);
            return ((String) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Reply cast to the DSTask interface type; the concrete object is whatever the reply produced.
     */
    public DSTask getParent()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getParentMethod, null, -5576154698288760062L);
            return ((DSTask) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Cast to raw ArrayList only; element types are not checked here, so a mismatch shows up only
     * when the caller casts the elements.
     */
    public ArrayList getPredecessors()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getPredecessorsMethod, null, -8892609140551249114L);
            return ((ArrayList) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public float getProgress()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getProgressMethod, null, 7760517389683041827L);
            // Unboxed from Float with no numeric conversion, so a reply of another boxed type such
            // as Double would fail the cast with ClassCastException.
            return ((Float) $result).floatValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public DSHandle getResource()
        throws DSException, RemoteException
    {
        try
        {
            // Reply cast to DSHandle, the same type that setResource sends.
            Object $result = ref.invoke(this, getResourceMethod, null, 4882999769776515960L);
            return ((DSHandle) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public int getScopedID()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getScopedIDMethod, null, 7965220928974192445L);
            // Unboxed from Integer, the same boxed type that setScopedID sends.
            return ((Integer) $result).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public Date getStartDate()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getStartDateMethod, null, -4207498389847345344L);
            return ((Date) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public DSTaskState getState()
        throws DSException, RemoteException
    {
        try
        {
            // Reply cast to DSTaskState; a reply of another type fails here with
            // ClassCastException.
            Object $result = ref.invoke(this, getStateMethod, null, -7122574120112567347L);
            return ((DSTaskState) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public ArrayList getSuccessors()
        throws DSException, RemoteException
    {
        try
        {
            // Mirrors getPredecessors: raw ArrayList cast, with a fresh round trip on each call.
            Object $result = ref.invoke(this, getSuccessorsMethod, null, -6964904694839780212L);
            return ((ArrayList) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public int getTemplateId()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, getTemplateIdMethod, null, -5863628649201522130L);
            // Integer reply unboxed to int; a null reply would throw NullPointerException at this
            // line.
            return ((Integer) $result).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public String getTemplateUID()
        throws DSException, RemoteException
    {
        try
        {
            // String reply cast; distinct from getTemplateId, which returns an int through its own
            // handle.
            Object $result = ref.invoke(this, getTemplateUIDMethod, null, 3731141152128643650L);
            return ((String) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public DSWorkflow getWorkflow()
        throws DSException, RemoteException
    {
        try
        {
            // Reply cast to DSWorkflow before it is returned.
            Object $result = ref.invoke(this, getWorkflowMethod, null, 5473626389812657762L);
            return ((DSWorkflow) $result);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean isRoot()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, isRootMethod, null, 7675313907183588990L);
            // Boolean reply unboxed; a null reply throws NullPointerException here rather than
            // reading as false.
            return ((Boolean) $result).booleanValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void removeAttribute(String attributeName)
        throws DSException, RemoteException
    {
        try
        {
            // The attribute name is the only argument; nothing is returned and only failures reach
            // the caller.
            ref.invoke(this, removeAttributeMethod, new Object[] {
                       attributeName}, 6567373935094810102L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Counterpart of addPredecessor: its lookup uses the same DSTask parameter type, but it has
     * its own Method and hash.
     */
    public void removePredecessor(DSTask task)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, removePredecessorMethod, new Object[] {
                       task}, 7356585080390114740L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setAttribute(String attributeName, Serializable value)
        throws DSException, RemoteException
    {
        try
        {
            // The two-argument form uses setAttributeMethod; the three-argument overload below
            // uses a separate handle, so the server receives whichever signature the caller chose.
            ref.invoke(this, setAttributeMethod, new Object[] {
                       attributeName, value}, -1868305656361294420L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setAttribute(String attributeName, Serializable value, Class valueClass)
        throws DSException, RemoteException
    {
        try
        {
            // Sends the value together with an explicit Class; valueClass is serialized as the
            // third element of the array.
            ref.invoke(this, setAttributeWithClassMethod, new Object[] {
                       attributeName, value, valueClass}, -1705197839865830924L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setDSGroupRole(DSHandle groupRole)
        throws DSException, RemoteException
    {
        try
        {
            // The group role handle is the only argument, matching the dsHandleClass parameter
            // used in its lookup.
            ref.invoke(this, setDSGroupRoleMethod, new Object[] {
                       groupRole}, 8455760448167682493L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setDelay(long delay)
        throws DSException, RemoteException
    {
        try
        {
            // invoke takes Object[], so the long is boxed; for setDelay(5000) the array is {Long
            // 5000}, while the Method was looked up with long.class to match the primitive
            // parameter.
            ref.invoke(this, setDelayMethod, new Object[] {
                       new Long(delay)}, -105582348148248819L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setDone()
        throws DSException, RemoteException
    {
        try
        {
            // No-argument call like forceDone, but with its own Method and hash.
            ref.invoke(this, setDoneMethod, null, 5780135415828257098L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setDuration(long duration)
        throws DSException, RemoteException
    {
        try
        {
            // Boxed to Long as in setDelay; getDuration unboxes the same type on the way back.
            ref.invoke(this, setDurationMethod, new Object[] {
                       new Long(duration)}, -6704128985975431065L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setEarliestStartDate(Date date)
        throws DSException, RemoteException
    {
        try
        {
            // The Date is sent as the only argument; a null date is sent as a null array element.
            ref.invoke(this, setEarliestStartDateMethod, new Object[] {
                       date}, 6994499590828868465L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setLocation(int x, int y)
        throws DSException, RemoteException
    {
        try
        {
            // The coordinates are boxed in parameter order; setLocation(10, 20) sends {Integer 10,
            // Integer 20}, matching the (int, int) lookup.
            ref.invoke(this, setLocationMethod, new Object[] {
                       new Integer(x), new Integer(y)}, 1584955867090452863L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setLocation(Point point)
        throws DSException, RemoteException
    {
        try
        {
            // Uses setLocationPointMethod, so the server receives the Point signature rather than
            // the (int, int) one.
            ref.invoke(this, setLocationPointMethod, new Object[] {
                       point}, -5298477244402239479L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setName(String name)
        throws DSException, RemoteException
    {
        try
        {
            // The name is sent as the only argument; getName fetches it back with a separate call.
            ref.invoke(this, setNameMethod, new Object[] {
                       name}, 1344297395548290975L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setNotes(String notes)
        throws DSException, RemoteException
    {
        try
        {
            // Counterpart of getNotes; the String is sent as the only argument.
            ref.invoke(this, setNotesMethod, new Object[] {
                       notes}, 8571358273891748051L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setProgress(float progress)
        throws DSException, RemoteException
    {
        try
        {
            // Boxed as Float, the type getProgress unboxes on the way back; setProgress(0.5f)
            // sends {Float 0.5}.
            ref.invoke(this, setProgressMethod, new Object[] {
                       new Float(progress)}, -7148391885744113496L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setResource(DSHandle resource)
        throws DSException, RemoteException
    {
        try
        {
            // The resource handle is the only argument; its lookup shares dsHandleClass with
            // setDSGroupRole.
            ref.invoke(this, setResourceMethod, new Object[] {
                       resource}, 1458478240053798885L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setScopedID(int scopedId)
        throws DSException, RemoteException
    {
        try
        {
            // Boxed to Integer to fit the Object array, matching the int.class lookup.
            ref.invoke(this, setScopedIDMethod, new Object[] {
                       new Integer(scopedId)}, -9199472327722417171L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (DSException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /*-------------- static section ----------------*/
    // Classes are loaded on first use and cached in the static Class fields.
    static
    {
        try
        {
            // Looks up the three-argument setAttribute by its full parameter list;
            // remoteDSTaskClass, stringClass, serializableClass and classClass are all still null
            // here, so this first statement loads each of them once.
            setAttributeWithClassMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {
                                          stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")),
                                          serializableClass != null ? serializableClass : (serializableClass = loadClass("java.io.Serializable")),
                                          classClass != null ? classClass : (classClass = loadClass("java.lang.Class"))});
            // Primitive parameters are named with long.class, int.class or float.class, which need
            // no loading.
            setDurationMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[] {
                                long.class});
            // No-argument lookups pass an empty Class array, so they match only the parameterless
            // method of that name.
            getEndDateMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new Class[] {});
            getWorkflowMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new Class[] {});
            getNotesMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new Class[] {});
            setProgressMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[] {
                                float.class});
            setNotesMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[] {
                             stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
            setEarliestStartDateMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[] {
                                         dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date"))});
            // First use of remoteDSDelayTaskClass, which loads it here; the setDelay lookup
            // further down reuses the cached value.
            getDelayMethod = (remoteDSDelayTaskClass != null ? remoteDSDelayTaskClass : (remoteDSDelayTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSDelayTask"))).getMethod("getDelay", new Class[] {});
            forceDoneMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new Class[] {});
            setDoneMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new Class[] {});
            getScopedIDMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new Class[] {});
            getEarliestStartDateMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new Class[] {});
            getAttributeMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[] {
                                 stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
            getNameMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new Class[] {});
            getDurationMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new Class[] {});
            // The (int, int) setLocation; the Point overload is looked up separately below and
            // kept in setLocationPointMethod.
            setLocationMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {
                                int.class, int.class});
            getStateMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new Class[] {});
            getProgressMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new Class[] {});
            abortMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new Class[] {});
            // dsTaskClass is loaded here and reused by the removePredecessor lookup.
            addPredecessorMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[] {
                                   dsTaskClass != null ? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask"))});
            setLocationPointMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {
                                     pointClass != null ? pointClass : (pointClass = loadClass("java.awt.Point"))});
            getParentMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new Class[] {});
            // dsHandleClass is loaded here and reused by the setResource lookup.
            setDSGroupRoleMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[] {
                                   dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle"))});
            getDSTaskIDMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new Class[] {});
            setScopedIDMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class[] {
                                int.class});
            // Two-argument setAttribute: same name as the first lookup, told apart only by lacking
            // the Class parameter.
            setAttributeMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {
                                 stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")),
                                 serializableClass != null ? serializableClass : (serializableClass = loadClass("java.io.Serializable"))});
            removePredecessorMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[] {
                                      dsTaskClass != null ? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask"))});
            getSuccessorsMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new Class[] {});
            getLocationMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new Class[] {});
            getDSGroupRoleMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new Class[] {});
            getPredecessorsMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new Class[] {});
            getTemplateUIDMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new Class[] {});
            isRootMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new Class[] {});
            getStartDateMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new Class[] {});
            getTemplateIdMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new Class[] {});
            setResourceMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[] {
                                dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle"))});
            forceReadyMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new Class[] {});
            getResourceMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new Class[] {});
            setNameMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[] {
                            stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
            setDelayMethod = (remoteDSDelayTaskClass != null ? remoteDSDelayTaskClass : (remoteDSDelayTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSDelayTask"))).getMethod("setDelay", new Class[] {
                             long.class});
            removeAttributeMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[] {
                                    stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
        }
        catch (NoSuchMethodException e)
        {
            // A method missing from either interface, or declared with other parameter types,
            // surfaces here as NoSuchMethodError during class initialization; being an Error, it
            // propagates, and the JVM then refuses any further use of the class, so no call can
            // run with an unset Method.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
