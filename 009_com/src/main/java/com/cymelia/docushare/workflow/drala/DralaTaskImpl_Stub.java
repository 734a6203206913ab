/*
 * Acts as the client-side proxy for a remote workflow task. Each RemoteDSTask method packs its
 * arguments into an Object array, boxing primitives. It passes them, with a cached
 * java.lang.reflect.Method and a fixed 64-bit method hash, to the inherited RemoteRef, whose
 * invoke marshals the request, waits for the reply and returns the unmarshaled result. Results are
 * cast back to the declared type, and Long, Float, Integer and Boolean are unboxed for primitive
 * returns. The static initializer must succeed before any call, because it fills the forty Method
 * fields the calls pass. Each of the forty remote calls lets runtime, remote and DSException
 * failures through unchanged and wraps any other checked exception in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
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

public final class DralaTaskImpl_Stub
    extends RemoteStub
    implements RemoteDSTask
{

    /**
     * Passes null rather than an empty array as the argument list because abort takes no
     * parameters; every no-argument call in this class does the same.
     */
    public void abort()
        throws DSException, RemoteException
    {
        try
        {
            // The long constant is the method hash the server-side dispatcher uses to find
            // abort(). It and the Method in $method_abort_0 must describe the same signature, or
            // the server cannot match the call.
            ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            // RuntimeException is caught first and rethrown so that the broad Exception clause
            // below never wraps it; unchecked failures reach the caller as their own type.
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            // RemoteException covers transport and marshaling failures raised by invoke and passes
            // through as the method declares.
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            // DSException raised by the remote task implementation is rethrown unchanged, so
            // callers can handle it as the interface's throws clause promises.
            throw dsexception;
        }
        catch(Exception exception)
        {
            // Any remaining checked exception is not declared by abort, so it is wrapped in
            // java.rmi.UnexpectedException, a RemoteException subclass, and the original is kept
            // as the cause; this keeps the method within its throws clause.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends the given task as the single argument. RMI marshals it by its runtime type: an
     * exported remote object is replaced by its stub, and any other Serializable object is copied
     * by value.
     */
    public void addPredecessor(DSTask dstask)
        throws DSException, RemoteException
    {
        try
        {
            // The one-element array must list arguments in the parameter order of the Method
            // resolved for index 1, which takes a single DSTask.
            ref.invoke(this, $method_addPredecessor_1, new Object[] {dstask}, -4056868999967420665L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    // Loads a class by name for the method lookups in the static initializer.
    static Class classForName(String s)
    {
        Class class1;
        try
        {
            // Class.forName with one argument uses this class's own defining loader, so the named
            // interface and parameter types must be visible to it.
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Turns the checked ClassNotFoundException into an Error so it can escape the static
            // initializer, which catches only NoSuchMethodException; class initialization then
            // fails and the stub cannot be used.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    /**
     * A no-argument void call shaped like abort, differing only in its Method field and hash; the
     * reply carries no value, so the result of invoke is discarded.
     */
    public void forceDone()
        throws DSException, RemoteException
    {
        try
        {
            // This hash must stay paired with $method_forceDone_2; a hash taken from another
            // method would make the server look up the wrong operation or none.
            ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Another no-argument void call; as with forceDone, any failure on the server surfaces through
     * the same four catch clauses.
     */
    public void forceReady()
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Returns whatever Object the server sends back for the key, with no cast. The stub does no
     * checking of the key, so a null key is sent as null.
     */
    public Object getAttribute(String s)
        throws DSException, RemoteException
    {
        Object obj;
        try
        {
            // The String key travels in a one-element array matching the single String parameter
            // of the Method at index 4.
            obj = ref.invoke(this, $method_getAttribute_4, new Object[] {
                s
            }, -7800346774713984066L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return obj;
    }

    /**
     * The reply is cast to DSHandle. A reply of another type would raise ClassCastException inside
     * the try, and the first catch clause rethrows it unchanged.
     */
    public DSHandle getDSGroupRole()
        throws DSException, RemoteException
    {
        DSHandle dshandle;
        try
        {
            dshandle = (DSHandle)ref.invoke(this, $method_getDSGroupRole_5, null, -7414439970292929908L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return dshandle;
    }

    /**
     * Follows the same cast-and-return pattern as getDSGroupRole, with DSTaskID as the expected
     * reply type.
     */
    public DSTaskID getDSTaskID()
        throws DSException, RemoteException
    {
        DSTaskID dstaskid;
        try
        {
            dstaskid = (DSTaskID)ref.invoke(this, $method_getDSTaskID_6, null, -3389127895960926985L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return dstaskid;
    }

    /**
     * The interface method returns a primitive long, so the reply arrives boxed as a Long and is
     * unwrapped here; for example, a duration of 3600 comes back as Long 3600 and is returned as
     * 3600L.
     */
    public long getDuration()
        throws DSException, RemoteException
    {
        long l;
        try
        {
            l = ((Long)ref.invoke(this, $method_getDuration_7, null, -8674195604702705958L)).longValue();
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return l;
    }

    /**
     * Date is Serializable, not remote, so the returned Date is a client-side copy. Changing it
     * alters nothing on the server; setEarliestStartDate sends a new value.
     */
    public Date getEarliestStartDate()
        throws DSException, RemoteException
    {
        Date date;
        try
        {
            date = (Date)ref.invoke(this, $method_getEarliestStartDate_8, null, 3459002881962925184L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return date;
    }

    /**
     * Returns a copied Date in the same way as getEarliestStartDate; no setter for this value
     * appears among the stub's methods.
     */
    public Date getEndDate()
        throws DSException, RemoteException
    {
        Date date;
        try
        {
            date = (Date)ref.invoke(this, $method_getEndDate_9, null, -4343768589053738267L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return date;
    }

    /**
     * java.awt.Point is Serializable, so the reply is a copy owned by the caller; moving it has no
     * effect until it is sent back through setLocation.
     */
    public Point getLocation()
        throws DSException, RemoteException
    {
        Point point;
        try
        {
            point = (Point)ref.invoke(this, $method_getLocation_10, null, -1822269378855733364L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return point;
    }

    /**
     * The reply is cast to String; strings cross the wire by value.
     */
    public String getName()
        throws DSException, RemoteException
    {
        String s;
        try
        {
            s = (String)ref.invoke(this, $method_getName_11, null, 6317137956467216454L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return s;
    }

    /**
     * The same String round trip as getName, bound to its own Method field and hash.
     */
    public String getNotes()
        throws DSException, RemoteException
    {
        String s;
        try
        {
            s = (String)ref.invoke(this, $method_getNotes_12, null, 1439440066336720400L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return s;
    }

    /**
     * The reply is cast to DSTask. If the server's parent object is exported, RMI delivers a stub
     * for it, so calls on the result are again remote.
     */
    public DSTask getParent()
        throws DSException, RemoteException
    {
        DSTask dstask;
        try
        {
            dstask = (DSTask)ref.invoke(this, $method_getParent_13, null, -5576154698288760062L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return dstask;
    }

    /**
     * The raw ArrayList is returned as received; its element types are not checked here, and edits
     * to the list change only the client's copy.
     */
    public ArrayList getPredecessors()
        throws DSException, RemoteException
    {
        ArrayList arraylist;
        try
        {
            arraylist = (ArrayList)ref.invoke(this, $method_getPredecessors_14, null, -8892609140551249114L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return arraylist;
    }

    /**
     * A primitive float return arrives as a boxed Float and is unwrapped; for example, 0.5f on the
     * server comes back as 0.5f here.
     */
    public float getProgress()
        throws DSException, RemoteException
    {
        float f;
        try
        {
            f = ((Float)ref.invoke(this, $method_getProgress_15, null, 7760517389683041827L)).floatValue();
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return f;
    }

    /**
     * The reply is cast to DSHandle, like getDSGroupRole, but it is resolved through
     * $method_getResource_16 and its own hash.
     */
    public DSHandle getResource()
        throws DSException, RemoteException
    {
        DSHandle dshandle;
        try
        {
            dshandle = (DSHandle)ref.invoke(this, $method_getResource_16, null, 4882999769776515960L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return dshandle;
    }

    /**
     * A primitive int return arrives as a boxed Integer and is unwrapped before returning.
     */
    public int getScopedID()
        throws DSException, RemoteException
    {
        int i;
        try
        {
            i = ((Integer)ref.invoke(this, $method_getScopedID_17, null, 7965220928974192445L)).intValue();
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return i;
    }

    /**
     * Returns a copied Date, as getEndDate does.
     */
    public Date getStartDate()
        throws DSException, RemoteException
    {
        Date date;
        try
        {
            date = (Date)ref.invoke(this, $method_getStartDate_18, null, -4207498389847345344L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return date;
    }

    /**
     * The reply is cast to DSTaskState; that type has to be loadable on the client for
     * unmarshaling to succeed.
     */
    public DSTaskState getState()
        throws DSException, RemoteException
    {
        DSTaskState dstaskstate;
        try
        {
            dstaskstate = (DSTaskState)ref.invoke(this, $method_getState_19, null, -7122574120112567347L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return dstaskstate;
    }

    /**
     * Returns an ArrayList by value, as getPredecessors does, with no check on element types.
     */
    public ArrayList getSuccessors()
        throws DSException, RemoteException
    {
        ArrayList arraylist;
        try
        {
            arraylist = (ArrayList)ref.invoke(this, $method_getSuccessors_20, null, -6964904694839780212L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return arraylist;
    }

    /**
     * Unboxes an Integer reply the same way getScopedID does; the result is a separate value from
     * the String that getTemplateUID returns.
     */
    public int getTemplateId()
        throws DSException, RemoteException
    {
        int i;
        try
        {
            i = ((Integer)ref.invoke(this, $method_getTemplateId_21, null, -5863628649201522130L)).intValue();
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return i;
    }

    /**
     * The reply is cast to String and returned unchanged.
     */
    public String getTemplateUID()
        throws DSException, RemoteException
    {
        String s;
        try
        {
            s = (String)ref.invoke(this, $method_getTemplateUID_22, null, 3731141152128643650L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return s;
    }

    /**
     * The reply is cast to DSWorkflow; as with getParent, an exported server object arrives as a
     * stub.
     */
    public DSWorkflow getWorkflow()
        throws DSException, RemoteException
    {
        DSWorkflow dsworkflow;
        try
        {
            dsworkflow = (DSWorkflow)ref.invoke(this, $method_getWorkflow_23, null, 5473626389812657762L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return dsworkflow;
    }

    /**
     * A primitive boolean return arrives as a boxed Boolean and is unwrapped before returning.
     */
    public boolean isRoot()
        throws DSException, RemoteException
    {
        boolean flag;
        try
        {
            flag = ((Boolean)ref.invoke(this, $method_isRoot_24, null, 7675313907183588990L)).booleanValue();
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return flag;
    }

    /**
     * The key is sent as the only argument, matching the single String parameter of the Method at
     * index 25.
     */
    public void removeAttribute(String s)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, $method_removeAttribute_25, new Object[] {
                s
            }, 6567373935094810102L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The counterpart of addPredecessor, with the same DSTask parameter type but its own Method
     * field at index 26 and its own hash.
     */
    public void removePredecessor(DSTask dstask)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, $method_removePredecessor_26, new Object[] {
                dstask
            }, 7356585080390114740L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Two-argument overload resolved at index 27. The value is typed Serializable, but
     * serialization of its contents can still fail at run time, and invoke then reports this as a
     * RemoteException.
     */
    public void setAttribute(String s, Serializable serializable)
        throws DSException, RemoteException
    {
        try
        {
            // Arguments go in declared order: the key first, then the value.
            ref.invoke(this, $method_setAttribute_27, new Object[] {
                s, serializable
            }, -1868305656361294420L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Three-argument overload resolved at index 28, with a separate hash from the two-argument
     * form. The Class argument is serialized as a class descriptor, so the receiving side has to
     * be able to load that class.
     */
    public void setAttribute(String s, Serializable serializable, Class class1)
        throws DSException, RemoteException
    {
        try
        {
            // The array order key, value, class must match the parameter list given for index 28
            // in the static initializer.
            ref.invoke(this, $method_setAttribute_28, new Object[] {
                s, serializable, class1
            }, -1705197839865830924L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends one DSHandle argument; it pairs with getDSGroupRole but uses its own Method at index
     * 29.
     */
    public void setDSGroupRole(DSHandle dshandle)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, $method_setDSGroupRole_29, new Object[] {
                dshandle
            }, 8455760448167682493L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * A no-argument void call with its own hash, separate from forceDone; the two are not
     * interchangeable at the dispatch level.
     */
    public void setDone()
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, $method_setDone_30, null, 5780135415828257098L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sets the long value that getDuration reads back.
     */
    public void setDuration(long l)
        throws DSException, RemoteException
    {
        try
        {
            // invoke takes Object[], so the primitive is boxed. Because the Method's parameter
            // type is the primitive long, the marshaller writes a raw long; for example, 3600
            // reaches the server as the long 3600.
            ref.invoke(this, $method_setDuration_31, new Object[] {
                new Long(l)
            }, -6704128985975431065L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The Date is copied by value during marshaling, so changing it on the client after the call
     * does not affect the server.
     */
    public void setEarliestStartDate(Date date)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, $method_setEarliestStartDate_32, new Object[] {
                date
            }, 6994499590828868465L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Overload taking two ints, resolved at index 33 with Integer.TYPE parameters; both are boxed
     * and sent in the order given.
     */
    public void setLocation(int i, int j)
        throws DSException, RemoteException
    {
        try
        {
            // Each int is boxed separately, and the primitive parameter types make the marshaller
            // write them as raw ints.
            ref.invoke(this, $method_setLocation_33, new Object[] {
                new Integer(i), new Integer(j)
            }, 1584955867090452863L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Overload taking a Point, resolved at index 34 with its own hash; the Point is sent as a
     * serialized copy.
     */
    public void setLocation(Point point)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, $method_setLocation_34, new Object[] {
                point
            }, -5298477244402239479L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends one String argument through the Method at index 35.
     */
    public void setName(String s)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, $method_setName_35, new Object[] {
                s
            }, 1344297395548290975L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends one String argument, matching the setName pattern but with its own Method field and
     * hash.
     */
    public void setNotes(String s)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, $method_setNotes_36, new Object[] {
                s
            }, 8571358273891748051L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sets the float value that getProgress reads back.
     */
    public void setProgress(float f)
        throws DSException, RemoteException
    {
        try
        {
            // The float is boxed for the Object array and written as a raw float because of the
            // Float.TYPE parameter; for example, 0.75f arrives as 0.75f.
            ref.invoke(this, $method_setProgress_37, new Object[] {
                new Float(f)
            }, -7148391885744113496L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends one DSHandle argument through the Method at index 38.
     */
    public void setResource(DSHandle dshandle)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, $method_setResource_38, new Object[] {
                dshandle
            }, 1458478240053798885L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The int is boxed here and written as a raw int because the Method at index 39 takes
     * Integer.TYPE.
     */
    public void setScopedID(int i)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, $method_setScopedID_39, new Object[] {
                new Integer(i)
            }, -9199472327722417171L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(DSException dsexception)
        {
            throw dsexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Stores the given RemoteRef through RemoteStub in the inherited ref field that every call
     * uses. The stub has no other per-instance state, so all instances share the static Method
     * table.
     */
    public DralaTaskImpl_Stub(RemoteRef remoteref)
    {
        super(remoteref);
    }

    /**
     * A fixed value keeps the serialized form of the stub, which is written whenever a task
     * reference is passed over RMI, compatible between the sending and receiving copies of this
     * class.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Each $method_ field holds the interface Method for one remote call. It is set once in the
     * static initializer from the array entry whose index equals its numeric suffix and is read by
     * the matching stub method.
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
    private static Method $method_setAttribute_27;
    private static Method $method_setAttribute_28;
    private static Method $method_setDSGroupRole_29;
    private static Method $method_setDone_30;
    private static Method $method_setDuration_31;
    private static Method $method_setEarliestStartDate_32;
    private static Method $method_setLocation_33;
    private static Method $method_setLocation_34;
    private static Method $method_setName_35;
    private static Method $method_setNotes_36;
    private static Method $method_setProgress_37;
    private static Method $method_setResource_38;
    private static Method $method_setScopedID_39;
    /**
     * These Class fields start null and are filled on first use in the static initializer, so each
     * class name goes through classForName at most once.
     */
    static Class remoteDSTaskClass;
    static Class dsTaskClass;
    static Class stringClass;
    static Class serializableClass;
    static Class classClass;
    static Class dsHandleClass;
    static Class dateClass;
    static Class pointClass;

    // Resolves the remote interface methods invoked through the remote reference.
    static 
    {
        // If any lookup in this block fails, class initialization fails and no stub instance can
        // be created; there is no partial success.
        try
        {
            // The array holds forty entries, indices 0 through 39, one per remote method, and each
            // Method field below is read back from the same index.
            Method methods[] = new Method[40];
            // getMethod also finds public methods inherited from superinterfaces of RemoteDSTask.
            // An empty Class array selects the no-argument form.
            methods[0] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("abort", new Class[0]);
            // Parameter types are given as Class objects, so this finds addPredecessor taking
            // exactly a DSTask and not some other overload.
            methods[1] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("addPredecessor", new Class[] {
                dsTaskClass == null ? (dsTaskClass = classForName("com.cymelia.docushare.workflow.DSTask")) : dsTaskClass
            });
            methods[2] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("forceDone", new Class[0]);
            methods[3] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("forceReady", new Class[0]);
            methods[4] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getAttribute", new Class[] {
                stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass
            });
            methods[5] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getDSGroupRole", new Class[0]);
            methods[6] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getDSTaskID", new Class[0]);
            methods[7] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getDuration", new Class[0]);
            methods[8] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getEarliestStartDate", new Class[0]);
            methods[9] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getEndDate", new Class[0]);
            methods[10] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getLocation", new Class[0]);
            methods[11] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getName", new Class[0]);
            methods[12] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getNotes", new Class[0]);
            methods[13] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getParent", new Class[0]);
            methods[14] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getPredecessors", new Class[0]);
            methods[15] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getProgress", new Class[0]);
            methods[16] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getResource", new Class[0]);
            methods[17] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getScopedID", new Class[0]);
            methods[18] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getStartDate", new Class[0]);
            methods[19] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getState", new Class[0]);
            methods[20] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getSuccessors", new Class[0]);
            methods[21] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getTemplateId", new Class[0]);
            methods[22] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getTemplateUID", new Class[0]);
            methods[23] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("getWorkflow", new Class[0]);
            methods[24] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("isRoot", new Class[0]);
            methods[25] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("removeAttribute", new Class[] {
                stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass
            });
            methods[26] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("removePredecessor", new Class[] {
                dsTaskClass == null ? (dsTaskClass = classForName("com.cymelia.docushare.workflow.DSTask")) : dsTaskClass
            });
            // The two setAttribute overloads are told apart only by these parameter arrays: index
            // 27 takes String and Serializable, and index 28 adds a Class.
            methods[27] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("setAttribute", new Class[] {
                stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, serializableClass == null ? (serializableClass = classForName("java.io.Serializable")) : serializableClass
            });
            methods[28] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("setAttribute", new Class[] {
                stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, serializableClass == null ? (serializableClass = classForName("java.io.Serializable")) : serializableClass, classClass == null ? (classClass = classForName("java.lang.Class")) : classClass
            });
            methods[29] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("setDSGroupRole", new Class[] {
                dsHandleClass == null ? (dsHandleClass = classForName("com.cymelia.docushare.DSHandle")) : dsHandleClass
            });
            methods[30] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("setDone", new Class[0]);
            // Long.TYPE is the primitive long class, so this resolves setDuration(long) and not a
            // boxed Long overload; Integer.TYPE and Float.TYPE below work the same way.
            methods[31] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("setDuration", new Class[] {
                Long.TYPE
            });
            methods[32] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("setEarliestStartDate", new Class[] {
                dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass
            });
            // The two setLocation overloads differ only in parameter types, two primitive ints
            // here and a Point at index 34, and each keeps its own Method and hash.
            methods[33] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("setLocation", new Class[] {
                Integer.TYPE, Integer.TYPE
            });
            methods[34] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("setLocation", new Class[] {
                pointClass == null ? (pointClass = classForName("java.awt.Point")) : pointClass
            });
            methods[35] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("setName", new Class[] {
                stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass
            });
            methods[36] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("setNotes", new Class[] {
                stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass
            });
            methods[37] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("setProgress", new Class[] {
                Float.TYPE
            });
            methods[38] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("setResource", new Class[] {
                dsHandleClass == null ? (dsHandleClass = classForName("com.cymelia.docushare.DSHandle")) : dsHandleClass
            });
            methods[39] = (remoteDSTaskClass == null ? (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : remoteDSTaskClass).getMethod("setScopedID", new Class[] {
                Integer.TYPE
            });
            // The second array reference points to the same array. Each field below takes the
            // entry at its own index, so the indices above and these assignments have to stay in
            // step.
            Method resolved[] = methods;
            $method_abort_0 = resolved[0];
            $method_addPredecessor_1 = resolved[1];
            $method_forceDone_2 = resolved[2];
            $method_forceReady_3 = resolved[3];
            $method_getAttribute_4 = resolved[4];
            $method_getDSGroupRole_5 = resolved[5];
            $method_getDSTaskID_6 = resolved[6];
            $method_getDuration_7 = resolved[7];
            $method_getEarliestStartDate_8 = resolved[8];
            $method_getEndDate_9 = resolved[9];
            $method_getLocation_10 = resolved[10];
            $method_getName_11 = resolved[11];
            $method_getNotes_12 = resolved[12];
            $method_getParent_13 = resolved[13];
            $method_getPredecessors_14 = resolved[14];
            $method_getProgress_15 = resolved[15];
            $method_getResource_16 = resolved[16];
            $method_getScopedID_17 = resolved[17];
            $method_getStartDate_18 = resolved[18];
            $method_getState_19 = resolved[19];
            $method_getSuccessors_20 = resolved[20];
            $method_getTemplateId_21 = resolved[21];
            $method_getTemplateUID_22 = resolved[22];
            $method_getWorkflow_23 = resolved[23];
            $method_isRoot_24 = resolved[24];
            $method_removeAttribute_25 = resolved[25];
            $method_removePredecessor_26 = resolved[26];
            $method_setAttribute_27 = resolved[27];
            $method_setAttribute_28 = resolved[28];
            $method_setDSGroupRole_29 = resolved[29];
            $method_setDone_30 = resolved[30];
            $method_setDuration_31 = resolved[31];
            $method_setEarliestStartDate_32 = resolved[32];
            $method_setLocation_33 = resolved[33];
            $method_setLocation_34 = resolved[34];
            $method_setName_35 = resolved[35];
            $method_setNotes_36 = resolved[36];
            $method_setProgress_37 = resolved[37];
            $method_setResource_38 = resolved[38];
            $method_setScopedID_39 = resolved[39];
        }
        catch(NoSuchMethodException nosuchmethodexception)
        {
            // A missing method becomes NoSuchMethodError. Because it is an Error, it leaves class
            // initialization unchanged, later uses of the class fail with NoClassDefFoundError,
            // and no call ever runs with a null Method field.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
