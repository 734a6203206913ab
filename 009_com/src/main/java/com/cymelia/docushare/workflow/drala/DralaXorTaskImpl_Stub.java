/*
 * Client-side proxy for a remote workflow task. Each interface method packs its arguments into an
 * Object array and hands them, with a cached reflective Method and a fixed long hash, to the
 * inherited RemoteRef. It then returns the reply cast or unboxed to the declared type. The static
 * initializer fills the shared static Method fields when the class initializes, before any
 * instance exists, by looking up each operation on the RemoteDSTask interface; the lazily filled
 * Class cache fields and class$ support those lookups. Every method shares one error policy:
 * runtime, remote and DSException failures pass through unchanged, and any other checked exception
 * is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;
import com.cymelia.docushare.workflow.impl.RemoteDSXorTask;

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
 * Class initialization succeeds only if every operation forwarded here is declared on, or
 * inherited by, RemoteDSTask, because each lookup in the static block targets that one interface,
 * even though the class also implements the Xor and synchronous task interfaces.
 */
public final class DralaXorTaskImpl_Stub extends RemoteStub implements RemoteDSXorTask, RemoteDSSynchronousTask, RemoteDSTask
{
    /**
     * RemoteStub keeps this RemoteRef in the protected ref field, and every method below sends its
     * call through that one reference, so the stub talks only to the remote object the ref points
     * at. The stub itself holds no other instance state.
     */
    public DralaXorTaskImpl_Stub (RemoteRef remoteRef)
    {
        super (remoteRef);
    }

    /**
     * Parameterless void forward: it passes null instead of an argument array, as every method
     * here without parameters does, and ignores the value invoke returns. Whatever effect the call
     * has happens on the server; the stub keeps nothing to update.
     */
    public void abort () throws DSException, RemoteException
    {
        try
        {
            // The long literal is the method hash paired with abortMethod and identifies the
            // operation to the server side. It must stay paired with this Method field. A copied
            // call whose hash was left unchanged would reach a different remote operation or be
            // rejected.
            this.ref.invoke (this, DralaXorTaskImpl_Stub.abortMethod, null, 3595063641135311172L);
        }
        catch (final RuntimeException e)
        {
            // Listed before the Exception clause, as Java requires for a subclass, so that
            // unchecked failures raised inside the try, such as a ClassCastException from a result
            // cast, are rethrown as they are and not wrapped.
            throw e;
        }
        catch (final RemoteException e)
        {
            // Transport and marshalling failures reported by the RMI layer arrive as
            // RemoteException and reach the caller unchanged, which matches the declared throws
            // clause.
            throw e;
        }
        catch (final DSException e)
        {
            // A DSException thrown by the remote implementation is re-raised by invoke on this
            // side and passed on unchanged, so callers can catch the application error by its
            // declared type.
            throw e;
        }
        catch (final Exception e)
        {
            // Any other checked exception cannot escape through the declared signature, so it is
            // wrapped in UnexpectedException. That class extends RemoteException, so callers
            // handle it through their RemoteException catch, and getCause returns the original
            // exception.
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * The task is sent as the only element of the argument array. Under RMI marshalling, an
     * exported remote object travels as its stub, and any other object must be serializable;
     * otherwise marshalling fails and the caller gets a RemoteException.
     */
    public void addPredecessor (final DSTask dsTask) throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.addPredecessorMethod, new Object [] {dsTask}, -4056868999967420665L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Resolves a class by fully qualified name for the static initializer's lookups. The checked
     * ClassNotFoundException from Class.forName becomes a NoClassDefFoundError carrying only the
     * message. Because that is an Error, it escapes the static block, which catches only
     * NoSuchMethodException, and class initialization fails.
     */
    static Class class$ (final String s)
    {
        try
        {
            return Class.forName (s);
        }
        catch (final ClassNotFoundException e)
        {
            throw new NoClassDefFoundError (e.getMessage ());
        }
    }

    /**
     * Same no-argument, void forwarding shape as abort. Only the Method field and the hash differ
     * between these calls, and the two must always be changed together.
     */
    public void forceDone () throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.forceDoneMethod, null, 806606541864827552L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Parameterless void call forwarded like forceDone through its own Method field and hash.
     * Nothing is returned to the caller unless invoke throws.
     */
    public void forceReady () throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.forceReadyMethod, null, 6850469515934230198L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Returns the reply without a cast because the interface declares Object. Under RMI, a
     * serializable value arrives as a deserialized copy and an exported remote object arrives as a
     * stub, so changing a returned copy does not change the stored attribute.
     */
    public Object getAttribute (final String s) throws DSException, RemoteException
    {
        try
        {
            // The key is the single argument. This stub does not check it, so a null key is
            // marshalled and sent as null.
            final Object result = this.ref.invoke (this, DralaXorTaskImpl_Stub.getAttributeMethod, new Object [] {s}, -7800346774713984066L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to DSHandle. A reply of another type would raise ClassCastException here,
     * which leaves through the RuntimeException clause unchanged instead of being wrapped.
     */
    public DSHandle getDSGroupRole () throws DSException, RemoteException
    {
        try
        {
            final DSHandle result = (DSHandle)this.ref.invoke (this, DralaXorTaskImpl_Stub.getDSGroupRoleMethod, null, -7414439970292929908L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Casts the reply to DSTaskID. A null reply passes the cast and is returned as null.
     */
    public DSTaskID getDSTaskID () throws DSException, RemoteException
    {
        try
        {
            final DSTaskID result = (DSTaskID)this.ref.invoke (this, DralaXorTaskImpl_Stub.getDSTaskIDMethod, null, -3389127895960926985L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Primitive results come back boxed because invoke returns Object, so the reply is cast to
     * Long and unboxed. For example, a server value of 3600 arrives as Long 3600 and is returned
     * as the long 3600.
     */
    public long getDuration () throws DSException, RemoteException
    {
        try
        {
            final Long result = (Long)this.ref.invoke (this, DralaXorTaskImpl_Stub.getDurationMethod, null, -8674195604702705958L);
            return result.longValue ();
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * The Date arrives by value as a deserialized copy. Changing the returned object does not
     * alter the task; call setEarliestStartDate to send a new value.
     */
    public Date getEarliestStartDate () throws DSException, RemoteException
    {
        try
        {
            final Date result = (Date)this.ref.invoke (this, DralaXorTaskImpl_Stub.getEarliestStartDateMethod, null, 3459002881962925184L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Returns the end date cast to Date. Each call deserializes a fresh copy, so two calls give
     * distinct Date objects even when they hold equal times.
     */
    public Date getEndDate () throws DSException, RemoteException
    {
        try
        {
            final Date result = (Date)this.ref.invoke (this, DralaXorTaskImpl_Stub.getEndDateMethod, null, -4343768589053738267L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * java.awt.Point is serializable and travels by value, so editing the returned point has no
     * remote effect. Either setLocation overload sends a new position.
     */
    public Point getLocation () throws DSException, RemoteException
    {
        try
        {
            final Point result = (Point)this.ref.invoke (this, DralaXorTaskImpl_Stub.getLocationMethod, null, -1822269378855733364L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to String and returned. Nothing is cached in the stub, so every getter
     * call, this one included, is a separate network round trip.
     */
    public String getName () throws DSException, RemoteException
    {
        try
        {
            final String result = (String)this.ref.invoke (this, DralaXorTaskImpl_Stub.getNameMethod, null, 6317137956467216454L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Same single-String reply as getName, through its own Method field and hash. A null reply is
     * returned as null without conversion.
     */
    public String getNotes () throws DSException, RemoteException
    {
        try
        {
            final String result = (String)this.ref.invoke (this, DralaXorTaskImpl_Stub.getNotesMethod, null, 1439440066336720400L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Cast to DSTask. If the server returns an exported remote object, the result is a stub, and
     * calls made on it are remote calls as well.
     */
    public DSTask getParent () throws DSException, RemoteException
    {
        try
        {
            final DSTask result = (DSTask)this.ref.invoke (this, DralaXorTaskImpl_Stub.getParentMethod, null, -5576154698288760062L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * The raw ArrayList is deserialized on this side, so adding to or removing from it changes
     * only the local copy. Use addPredecessor and removePredecessor to change the remote links;
     * the elements are untyped because the list is raw.
     */
    public ArrayList getPredecessors () throws DSException, RemoteException
    {
        try
        {
            final ArrayList result = (ArrayList)this.ref.invoke (this, DralaXorTaskImpl_Stub.getPredecessorsMethod, null, -8892609140551249114L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Float reply unboxed to float; for example, Float 0.5 becomes 0.5f. The stub makes no range
     * check, so the value is whatever the server holds.
     */
    public float getProgress () throws DSException, RemoteException
    {
        try
        {
            final Float result = (Float)this.ref.invoke (this, DralaXorTaskImpl_Stub.getProgressMethod, null, 7760517389683041827L);
            return result.floatValue ();
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Cast to DSHandle like getDSGroupRole. The two use different Method fields and hashes, and
     * those must not be exchanged between them.
     */
    public DSHandle getResource () throws DSException, RemoteException
    {
        try
        {
            final DSHandle result = (DSHandle)this.ref.invoke (this, DralaXorTaskImpl_Stub.getResourceMethod, null, 4882999769776515960L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Integer reply unboxed to int. setScopedID boxes its argument the same way on the way out.
     */
    public int getScopedID () throws DSException, RemoteException
    {
        try
        {
            final Integer result = (Integer)this.ref.invoke (this, DralaXorTaskImpl_Stub.getScopedIDMethod, null, 7965220928974192445L);
            return result.intValue ();
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Date cast like getEndDate. Each call asks the server again, so a start date and an end date
     * read by two separate calls may reflect the task at different moments if it changes in
     * between.
     */
    public Date getStartDate () throws DSException, RemoteException
    {
        try
        {
            final Date result = (Date)this.ref.invoke (this, DralaXorTaskImpl_Stub.getStartDateMethod, null, -4207498389847345344L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Casts the reply to DSTaskState. The state is fetched afresh on each call, and nothing in
     * this stub ties a read to a later call such as setDone.
     */
    public DSTaskState getState () throws DSException, RemoteException
    {
        try
        {
            final DSTaskState result = (DSTaskState)this.ref.invoke (this, DralaXorTaskImpl_Stub.getStateMethod, null, -7122574120112567347L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Like getPredecessors, this returns a local raw ArrayList copy. Changing the list does not
     * change the task's successors.
     */
    public ArrayList getSuccessors () throws DSException, RemoteException
    {
        try
        {
            final ArrayList result = (ArrayList)this.ref.invoke (this, DralaXorTaskImpl_Stub.getSuccessorsMethod, null, -6964904694839780212L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Integer reply unboxed. The lower-case d in the name must match the interface exactly,
     * because the static block finds the Method by this string.
     */
    public int getTemplateId () throws DSException, RemoteException
    {
        try
        {
            final Integer result = (Integer)this.ref.invoke (this, DralaXorTaskImpl_Stub.getTemplateIdMethod, null, -5863628649201522130L);
            return result.intValue ();
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * String reply for a separate operation from getTemplateId, with its own Method field and hash
     * despite the similar name.
     */
    public String getTemplateUID () throws DSException, RemoteException
    {
        try
        {
            final String result = (String)this.ref.invoke (this, DralaXorTaskImpl_Stub.getTemplateUIDMethod, null, 3731141152128643650L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Casts the reply to DSWorkflow. As with getParent, a remote workflow object returned by the
     * server arrives as a stub.
     */
    public DSWorkflow getWorkflow () throws DSException, RemoteException
    {
        try
        {
            final DSWorkflow result = (DSWorkflow)this.ref.invoke (this, DralaXorTaskImpl_Stub.getWorkflowMethod, null, 5473626389812657762L);
            return result;
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Boolean reply unboxed with booleanValue; for example, Boolean.TRUE returns true. The answer
     * is fetched again on every call.
     */
    public boolean isRoot () throws DSException, RemoteException
    {
        try
        {
            final Boolean result = (Boolean)this.ref.invoke (this, DralaXorTaskImpl_Stub.isRootMethod, null, 7675313907183588990L);
            return result.booleanValue ();
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Sends the key as the single argument and returns nothing. The stub itself therefore reports
     * nothing about whether an attribute with that key existed.
     */
    public void removeAttribute (final String s) throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.removeAttributeMethod, new Object [] {s}, 6567373935094810102L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * The argument is marshalled as in addPredecessor. The stub makes no local check that the task
     * is currently a predecessor before sending the call.
     */
    public void removePredecessor (final DSTask dsTask) throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.removePredecessorMethod, new Object [] {dsTask}, 7356585080390114740L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * The value's parameter type requires Serializable because RMI sends it by value. A
     * serializable object that holds a non-serializable field still fails while being marshalled,
     * and that failure surfaces as a RemoteException.
     */
    public void setAttribute (final String s, final Serializable serializable) throws DSException, RemoteException
    {
        try
        {
            // Key and value travel in this order in the argument array, matching the String,
            // Serializable parameter order given to getMethod for setAttributeMethod.
            this.ref.invoke (this, DralaXorTaskImpl_Stub.setAttributeMethod, new Object [] {s, serializable}, -1868305656361294420L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Overload with an explicit Class. It uses a separate Method field found by the
     * three-parameter signature, which lets the server tell the two setAttribute overloads apart.
     * The Class argument is marshalled as a class description, so that class must be resolvable
     * where it is unmarshalled.
     */
    public void setAttribute (final String s, final Serializable serializable, final Class clazz) throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.setAttributeWithTypeMethod, new Object [] {s, serializable, clazz}, -1705197839865830924L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Sends the handle as the only argument. It is the setter counterpart of getDSGroupRole, with
     * its own Method field and hash.
     */
    public void setDSGroupRole (final DSHandle dsHandle) throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.setDSGroupRoleMethod, new Object [] {dsHandle}, 8455760448167682493L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Parameterless void forward like abort. The stub keeps no task state, so a later getState
     * call is the only way to observe the effect.
     */
    public void setDone () throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.setDoneMethod, null, 5780135415828257098L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * The long is boxed in a Long because the argument array holds objects. The lookup uses
     * Long.TYPE, so RMI marshals the value as a primitive long for a method taking long. For
     * example, 3600 goes out as Long 3600.
     */
    public void setDuration (final long n) throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.setDurationMethod, new Object [] {new Long (n)}, -6704128985975431065L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * The Date is sent by value. Later changes to the caller's Date object are not seen by the
     * server unless the date is sent again.
     */
    public void setEarliestStartDate (final Date date) throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.setEarliestStartDateMethod, new Object [] {date}, 6994499590828868465L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Both ints are boxed as Integer and sent in the order given. The lookup with two Integer.TYPE
     * entries is what keeps this overload apart from setLocation(Point).
     */
    public void setLocation (final int n, final int n2) throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.setLocationMethod, new Object [] {new Integer (n), new Integer (n2)}, 1584955867090452863L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Point overload using its own field, setLocationPointMethod, resolved with the Point class.
     * The point is serialized at call time, so the caller's later edits to it are not sent.
     */
    public void setLocation (final Point point) throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.setLocationPointMethod, new Object [] {point}, -5298477244402239479L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * The String is sent as the single argument. This stub makes no length or null check.
     */
    public void setName (final String s) throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.setNameMethod, new Object [] {s}, 1344297395548290975L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Same single-String shape as setName. Since both take a String, only the Method field and the
     * hash separate the two calls, so neither may be exchanged between them.
     */
    public void setNotes (final String s) throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.setNotesMethod, new Object [] {s}, 8571358273891748051L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * The float is boxed in a Float to fit the argument array, matching the Float.TYPE parameter
     * used in the lookup. For example, 0.75f goes out as Float 0.75; no range check is made here.
     */
    public void setProgress (final float n) throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.setProgressMethod, new Object [] {new Float (n)}, -7148391885744113496L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * Counterpart of getResource, with the handle as the only argument. It uses setResourceMethod,
     * not setDSGroupRoleMethod, although both take a DSHandle.
     */
    public void setResource (final DSHandle dsHandle) throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.setResourceMethod, new Object [] {dsHandle}, 1458478240053798885L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    /**
     * The int is boxed into an Integer, matching Integer.TYPE in the lookup. For example, 7 goes
     * out as Integer 7, and getScopedID later unboxes the server's reply.
     */
    public void setScopedID (final int n) throws DSException, RemoteException
    {
        try
        {
            this.ref.invoke (this, DralaXorTaskImpl_Stub.setScopedIDMethod, new Object [] {new Integer (n)}, -9199472327722417171L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final DSException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException ("undeclared checked exception", e);
        }
    }

    static {
        // Runs once at class initialization, filling every static Method field that invoke needs.
        // Each line first gets RemoteDSTask through its cache field, calling class$ only while
        // that field is still null. It then asks getMethod for the public method with that name
        // and exact parameter types.
        try
        {
            // This first lookup also fills the RemoteDSTask cache field, so every later line
            // reuses the cached Class instead of calling class$ again.
            DralaXorTaskImpl_Stub.abortMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("abort", (Class<?>[])new Class [0]);
            // Parameter types must match the interface declaration exactly. The DSTask class
            // cached here is reused by the removePredecessor lookup.
            DralaXorTaskImpl_Stub.addPredecessorMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("addPredecessor", (Class<?>[])new Class [] { (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask = class$("com.cymelia.docushare.workflow.DSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask });
            DralaXorTaskImpl_Stub.forceDoneMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("forceDone", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.forceReadyMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("forceReady", (Class<?>[])new Class [0]);
            // First use of the String cache field. The removeAttribute, setAttribute, setName and
            // setNotes lookups reuse it.
            DralaXorTaskImpl_Stub.getAttributeMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getAttribute", (Class<?>[])new Class [] { (DralaXorTaskImpl_Stub.class$java$lang$String == null) ? (DralaXorTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")) : DralaXorTaskImpl_Stub.class$java$lang$String });
            DralaXorTaskImpl_Stub.getDSGroupRoleMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getDSGroupRole", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getDSTaskIDMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getDSTaskID", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getDurationMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getDuration", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getEarliestStartDateMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getEarliestStartDate", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getEndDateMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getEndDate", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getLocationMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getLocation", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getNameMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getName", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getNotesMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getNotes", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getParentMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getParent", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getPredecessorsMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getPredecessors", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getProgressMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getProgress", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getResourceMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getResource", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getScopedIDMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getScopedID", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getStartDateMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getStartDate", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getStateMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getState", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getSuccessorsMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getSuccessors", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getTemplateIdMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getTemplateId", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getTemplateUIDMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getTemplateUID", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.getWorkflowMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getWorkflow", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.isRootMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("isRoot", (Class<?>[])new Class [0]);
            DralaXorTaskImpl_Stub.removeAttributeMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("removeAttribute", (Class<?>[])new Class [] { (DralaXorTaskImpl_Stub.class$java$lang$String == null) ? (DralaXorTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")) : DralaXorTaskImpl_Stub.class$java$lang$String });
            DralaXorTaskImpl_Stub.removePredecessorMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("removePredecessor", (Class<?>[])new Class [] { (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask = class$("com.cymelia.docushare.workflow.DSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask });
            // The two setAttribute lookups differ only by the trailing Class parameter on the next
            // line, and that difference decides which overload each field holds.
            DralaXorTaskImpl_Stub.setAttributeMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setAttribute", (Class<?>[])new Class [] { (DralaXorTaskImpl_Stub.class$java$lang$String == null) ? (DralaXorTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")) : DralaXorTaskImpl_Stub.class$java$lang$String, (DralaXorTaskImpl_Stub.class$java$io$Serializable == null) ? (DralaXorTaskImpl_Stub.class$java$io$Serializable = class$("java.io.Serializable")) : DralaXorTaskImpl_Stub.class$java$io$Serializable });
            DralaXorTaskImpl_Stub.setAttributeWithTypeMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setAttribute", (Class<?>[])new Class [] { (DralaXorTaskImpl_Stub.class$java$lang$String == null) ? (DralaXorTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")) : DralaXorTaskImpl_Stub.class$java$lang$String, (DralaXorTaskImpl_Stub.class$java$io$Serializable == null) ? (DralaXorTaskImpl_Stub.class$java$io$Serializable = class$("java.io.Serializable")) : DralaXorTaskImpl_Stub.class$java$io$Serializable, (DralaXorTaskImpl_Stub.class$java$lang$Class == null) ? (DralaXorTaskImpl_Stub.class$java$lang$Class = class$("java.lang.Class")) : DralaXorTaskImpl_Stub.class$java$lang$Class });
            DralaXorTaskImpl_Stub.setDSGroupRoleMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setDSGroupRole", (Class<?>[])new Class [] { (DralaXorTaskImpl_Stub.class$com$xerox$docushare$DSHandle == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$DSHandle });
            DralaXorTaskImpl_Stub.setDoneMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setDone", (Class<?>[])new Class [0]);
            // Primitive parameters must be given as Long.TYPE, not the Long wrapper class.
            // getMethod matches parameter types exactly, so the wrapper would find no method and
            // initialization would fail.
            DralaXorTaskImpl_Stub.setDurationMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setDuration", (Class<?>[])new Class [] { Long.TYPE });
            DralaXorTaskImpl_Stub.setEarliestStartDateMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setEarliestStartDate", (Class<?>[])new Class [] { (DralaXorTaskImpl_Stub.class$java$util$Date == null) ? (DralaXorTaskImpl_Stub.class$java$util$Date = class$("java.util.Date")) : DralaXorTaskImpl_Stub.class$java$util$Date });
            // Two Integer.TYPE entries select the two-int overload. The next line selects the
            // Point overload by the Point class, giving the two setLocation stubs distinct Method
            // fields.
            DralaXorTaskImpl_Stub.setLocationMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setLocation", (Class<?>[])new Class [] { Integer.TYPE, Integer.TYPE });
            DralaXorTaskImpl_Stub.setLocationPointMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setLocation", (Class<?>[])new Class [] { (DralaXorTaskImpl_Stub.class$java$awt$Point == null) ? (DralaXorTaskImpl_Stub.class$java$awt$Point = class$("java.awt.Point")) : DralaXorTaskImpl_Stub.class$java$awt$Point });
            DralaXorTaskImpl_Stub.setNameMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setName", (Class<?>[])new Class [] { (DralaXorTaskImpl_Stub.class$java$lang$String == null) ? (DralaXorTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")) : DralaXorTaskImpl_Stub.class$java$lang$String });
            DralaXorTaskImpl_Stub.setNotesMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setNotes", (Class<?>[])new Class [] { (DralaXorTaskImpl_Stub.class$java$lang$String == null) ? (DralaXorTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")) : DralaXorTaskImpl_Stub.class$java$lang$String });
            // Float.TYPE is given for the primitive float parameter, as Long.TYPE is for
            // setDuration.
            DralaXorTaskImpl_Stub.setProgressMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setProgress", (Class<?>[])new Class [] { Float.TYPE });
            DralaXorTaskImpl_Stub.setResourceMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setResource", (Class<?>[])new Class [] { (DralaXorTaskImpl_Stub.class$com$xerox$docushare$DSHandle == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$DSHandle });
            DralaXorTaskImpl_Stub.setScopedIDMethod = ((DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) ? (DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : DralaXorTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setScopedID", (Class<?>[])new Class [] { Integer.TYPE });
        }
        catch (final NoSuchMethodException e) {
            // A missing method becomes NoSuchMethodError, and the lost method name is not kept in
            // the message. Being an Error, it leaves the initializer unwrapped. The class fails to
            // initialize, and later uses of it fail with NoClassDefFoundError.
            throw new NoSuchMethodError ("stub class initialization failed");
        }
    }

    /**
     * Fixed serial version for the stub, which is serializable through RemoteStub so it can be
     * sent between virtual machines. Both ends must have the same value to deserialize it.
     */
    private static final long serialVersionUID = 2L;
    /**
     * The Method fields are declared after the static block and have no initializers. Static
     * initializers run in textual order, so adding an initializer such as = null here would run
     * after the block and wipe out the value it stored.
     */
    private static Method abortMethod;
    private static Method addPredecessorMethod;
    private static Method forceDoneMethod;
    private static Method forceReadyMethod;
    private static Method getAttributeMethod;
    private static Method getDSGroupRoleMethod;
    private static Method getDSTaskIDMethod;
    private static Method getDurationMethod;
    private static Method getEarliestStartDateMethod;
    private static Method getEndDateMethod;
    private static Method getLocationMethod;
    private static Method getNameMethod;
    private static Method getNotesMethod;
    private static Method getParentMethod;
    private static Method getPredecessorsMethod;
    private static Method getProgressMethod;
    private static Method getResourceMethod;
    private static Method getScopedIDMethod;
    private static Method getStartDateMethod;
    private static Method getStateMethod;
    private static Method getSuccessorsMethod;
    private static Method getTemplateIdMethod;
    private static Method getTemplateUIDMethod;
    private static Method getWorkflowMethod;
    private static Method isRootMethod;
    private static Method removeAttributeMethod;
    private static Method removePredecessorMethod;
    /**
     * Holds the two-parameter setAttribute Method; its counterpart on the next line holds the
     * three-parameter overload.
     */
    private static Method setAttributeMethod;
    private static Method setAttributeWithTypeMethod;
    private static Method setDSGroupRoleMethod;
    private static Method setDoneMethod;
    private static Method setDurationMethod;
    private static Method setEarliestStartDateMethod;
    /**
     * Holds the two-int setLocation Method, kept separate from setLocationPointMethod on the next
     * line.
     */
    private static Method setLocationMethod;
    private static Method setLocationPointMethod;
    private static Method setNameMethod;
    private static Method setNotesMethod;
    private static Method setProgressMethod;
    private static Method setResourceMethod;
    private static Method setScopedIDMethod;
    /**
     * Lazily filled Class cache fields used only by the static block, null until the first lookup
     * that needs each class. Like the Method fields they must stay without initializers, for the
     * same textual-order reason.
     */
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
    /**
     * Cache for DSTask, used by the addPredecessor and removePredecessor lookups.
     */
    static Class class$com$xerox$docushare$workflow$DSTask;
    static Class class$java$lang$String;
    /**
     * Cache for Serializable, used by both setAttribute lookups.
     */
    static Class class$java$io$Serializable;
    /**
     * Cache for Class, needed only as the third parameter type of the typed setAttribute lookup.
     */
    static Class class$java$lang$Class;
    /**
     * Cache for DSHandle, used by the setDSGroupRole and setResource lookups.
     */
    static Class class$com$xerox$docushare$DSHandle;
    /**
     * Cache for Date, used only by the setEarliestStartDate lookup; the Date getters take no
     * parameters.
     */
    static Class class$java$util$Date;
    /**
     * Cache for Point, used only by the setLocation(Point) lookup.
     */
    static Class class$java$awt$Point;
}
