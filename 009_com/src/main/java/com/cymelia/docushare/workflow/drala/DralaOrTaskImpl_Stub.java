/*
 * Client-side proxy for a remote workflow task: each public method forwards its call through the
 * RemoteRef inherited from RemoteStub, naming the target by a Method object resolved in the static
 * initializer together with a fixed method hash. Primitive arguments are boxed into the Object[]
 * that RemoteRef.invoke takes, and primitive results are cast back and unboxed. Each method
 * rethrows RuntimeException, RemoteException and DSException as they arrive and wraps any other
 * checked exception in UnexpectedException, so callers see only what the remote interface
 * declares. No state is shared between calls beyond the static Method table and the reference
 * given to the constructor.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSOrTask;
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
 * Implements three remote interfaces, but every Method it forwards through is resolved on
 * RemoteDSTask, so that interface must declare all forty operations or class initialization fails.
 */
public final class DralaOrTaskImpl_Stub
    extends RemoteStub
    implements RemoteDSOrTask, RemoteDSSynchronousTask, RemoteDSTask
{
    /**
     * Stub instances are serialized when they are handed to clients; changing this value makes
     * previously serialized stubs incompatible with this class.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Reflective handles for the remote operations, one per overload, assigned only in the static
     * initializer and passed as the Method argument of RemoteRef.invoke on each call.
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
     * Holds setAttribute(String, Serializable); the overload with a trailing Class is kept in the
     * next field.
     */
    private static Method setAttributeMethod;
    /**
     * A separate field is needed because both overloads share a name and are told apart only by
     * their parameter lists.
     */
    private static Method setAttributeWithTypeMethod;
    private static Method setDSGroupRoleMethod;
    private static Method setDoneMethod;
    private static Method setDurationMethod;
    private static Method setEarliestStartDateMethod;
    /**
     * Holds setLocation(int, int); the Point overload is kept in setLocationPointMethod.
     */
    private static Method setLocationMethod;
    private static Method setLocationPointMethod;
    private static Method setNameMethod;
    private static Method setNotesMethod;
    private static Method setProgressMethod;
    private static Method setResourceMethod;
    private static Method setScopedIDMethod;
    
    /**
     * Cache for Class objects used while building the Method table; each starts null and is filled
     * by the first lookup that needs it through class$, after which later lookups reuse it.
     */
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
    static Class class$com$xerox$docushare$workflow$DSTask;
    static Class class$java$lang$String;
    static Class class$java$io$Serializable;
    static Class class$java$lang$Class;
    static Class class$com$xerox$docushare$DSHandle;
    static Class class$java$util$Date;
    static Class class$java$awt$Point;
    
    // Resolves the remote interface methods once; the interface classes are loaded lazily by name.
    static 
    {
        try
        {
            // Each lookup tests the cached Class first, loads it through class$ only while it is
            // still null, and stores it, so RemoteDSTask is loaded once however many lines need
            // it. A missing class ends initialization with NoClassDefFoundError.
            abortMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new Class [] {});
            // getMethod matches parameter types exactly, so the DSTask class here must be the
            // declared parameter type of addPredecessor, not a subtype or supertype of it.
            addPredecessorMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class [] {(class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (class$com$xerox$docushare$workflow$DSTask = class$("com.cymelia.docushare.workflow.DSTask")))});
            forceDoneMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new Class [] {});
            forceReadyMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new Class [] {});
            // String, like the other reference parameter types, comes from the same cache-or-load
            // pattern as the interface class.
            getAttributeMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class [] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
            getDSGroupRoleMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new Class [] {});
            getDSTaskIDMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new Class [] {});
            getDurationMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new Class [] {});
            getEarliestStartDateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new Class [] {});
            getEndDateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new Class [] {});
            getLocationMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new Class [] {});
            getNameMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new Class [] {});
            getNotesMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new Class [] {});
            getParentMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new Class [] {});
            getPredecessorsMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new Class [] {});
            getProgressMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new Class [] {});
            getResourceMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new Class [] {});
            getScopedIDMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new Class [] {});
            getStartDateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new Class [] {});
            getStateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new Class [] {});
            getSuccessorsMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new Class [] {});
            getTemplateIdMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new Class [] {});
            getTemplateUIDMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new Class [] {});
            getWorkflowMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new Class [] {});
            isRootMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new Class [] {});
            removeAttributeMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class [] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
            removePredecessorMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class [] {(class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (class$com$xerox$docushare$workflow$DSTask = class$("com.cymelia.docushare.workflow.DSTask")))});
            // The parameter list alone decides which overload getMethod returns; here it is the
            // String and Serializable form.
            setAttributeMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class [] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = class$("java.io.Serializable")))});
            // Adding Class as a third parameter selects the typed overload, so the two
            // setAttribute forms are invoked with different Method objects and hashes.
            setAttributeWithTypeMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class [] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = class$("java.io.Serializable"))), (class$java$lang$Class != null ? class$java$lang$Class : (class$java$lang$Class = class$("java.lang.Class")))});
            setDSGroupRoleMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class [] {(class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle")))});
            setDoneMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new Class [] {});
            // Long.TYPE is the class of primitive long; Long.class would not match a long
            // parameter and getMethod would throw.
            setDurationMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class [] {Long.TYPE});
            setEarliestStartDateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class [] {(class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date")))});
            // Two Integer.TYPE entries select setLocation(int, int) rather than the Point overload
            // resolved on the next line.
            setLocationMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class [] {Integer.TYPE, Integer.TYPE});
            setLocationPointMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class [] {(class$java$awt$Point != null ? class$java$awt$Point : (class$java$awt$Point = class$("java.awt.Point")))});
            setNameMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class [] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
            setNotesMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class [] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
            // Float.TYPE matches the primitive float parameter of setProgress.
            setProgressMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class [] {Float.TYPE});
            setResourceMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class [] {(class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle")))});
            setScopedIDMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class [] {Integer.TYPE});
        }
        catch (NoSuchMethodException e)
        {
            // A missing method aborts class initialization; as an Error it propagates unwrapped,
            // and later attempts to use the class fail with NoClassDefFoundError, so no stub with
            // a partial Method table can exist.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    /**
     * The one-argument RemoteRef constructor is the form RMI uses to build stubs; RemoteStub keeps
     * the reference in the inherited ref field that every forwarding method reads.
     */
    public DralaOrTaskImpl_Stub(RemoteRef ref)
    {
        super(ref);
    }
    
    /**
     * Asks the remote task to abort; there are no arguments, so null stands in for the parameter
     * list, and the value invoke returns is discarded.
     */
    public void abort()
        throws DSException, RemoteException
    {
        try
        {
            // The long is the method hash RemoteRef.invoke sends as the operation identifier; the
            // server looks the method up by it, so a value that does not match the server's hash
            // for this signature makes the call fail.
            ref.invoke(this, abortMethod, null, 3595063641135311172L);
        }
        catch (RuntimeException e)
        {
            // Unchecked exceptions from invoke pass through unchanged; this clause has to precede
            // the catch of Exception, which Java enforces because the later clause would otherwise
            // make it unreachable.
            throw e;
        }
        catch (RemoteException e)
        {
            // Transport failures and RMI errors reported by the server keep their own
            // RemoteException subtype for the caller.
            throw e;
        }
        catch (DSException e)
        {
            // A DSException raised by the remote implementation is carried back through invoke and
            // rethrown here as the declared type.
            throw e;
        }
        catch (Exception e)
        {
            // RemoteRef.invoke is declared to throw Exception, so only checked exceptions outside
            // this method's throws clause land here; UnexpectedException is itself a
            // RemoteException, keeping the signature intact.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Sends the given task as the only element of the argument array; RMI marshals it as a stub if
     * it is an exported remote object and otherwise as a serialized copy, so later local changes
     * to a copied task are not seen remotely.
     */
    public void addPredecessor(DSTask task)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, addPredecessorMethod, new Object[] {task}, -4056868999967420665L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Loads a class by name with this class's loader for the static initializer; turning
     * ClassNotFoundException into NoClassDefFoundError, an Error, lets the lookups run with no
     * checked exception, so the static block only needs to catch NoSuchMethodException. Only the
     * message of the original exception is carried over.
     */
    static Class class$(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Same shape as abort: no arguments, a void result and its own method hash; a DSException
     * raised remotely reaches the caller unchanged.
     */
    public void forceDone()
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, forceDoneMethod, null, 806606541864827552L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Remote state change with no arguments; the caller learns of success only by the absence of
     * an exception, since the return value of invoke is ignored.
     */
    public void forceReady()
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, forceReadyMethod, null, 6850469515934230198L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Passes the attribute name and returns the reply with no cast, so the caller gets the
     * unmarshalled value in its concrete type, or null if the server returned null.
     */
    public Object getAttribute(String name)
        throws DSException, RemoteException
    {
        try
        {
            return ref.invoke(this, getAttributeMethod, new Object[] {name}, -7800346774713984066L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The reply is cast to DSHandle; a reply of another type would raise ClassCastException here,
     * which the first handler rethrows unchanged, while a null reply stays null.
     */
    public DSHandle getDSGroupRole()
        throws DSException, RemoteException
    {
        try
        {
            return (DSHandle)ref.invoke(this, getDSGroupRoleMethod, null, -7414439970292929908L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Like the other reference-typed getters, casts the reply without checking it and passes null
     * through.
     */
    public DSTaskID getDSTaskID()
        throws DSException, RemoteException
    {
        try
        {
            return (DSTaskID)ref.invoke(this, getDSTaskIDMethod, null, -3389127895960926985L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The reply arrives boxed because invoke returns Object; it is cast to Long and unboxed, and a
     * null reply would make longValue() throw NullPointerException, which leaves as a
     * RuntimeException.
     */
    public long getDuration()
        throws DSException, RemoteException
    {
        try
        {
            return ((Long)ref.invoke(this, getDurationMethod, null, -8674195604702705958L)).longValue();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The Date is an unmarshalled copy of the server's value, so changing it locally does not
     * alter the remote task; setEarliestStartDate is the way to send a new value.
     */
    public Date getEarliestStartDate()
        throws DSException, RemoteException
    {
        try
        {
            return (Date)ref.invoke(this, getEarliestStartDateMethod, null, 3459002881962925184L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Fetches the end date from the remote task and casts it to Date; as with the other date
     * getters, the object returned is a local copy.
     */
    public Date getEndDate()
        throws DSException, RemoteException
    {
        try
        {
            return (Date)ref.invoke(this, getEndDateMethod, null, -4343768589053738267L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Point is serializable, so the reply is a local copy; moving it changes nothing remotely
     * until it is passed to setLocation(Point).
     */
    public Point getLocation()
        throws DSException, RemoteException
    {
        try
        {
            return (Point)ref.invoke(this, getLocationMethod, null, -1822269378855733364L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Nothing is cached in the stub, so each call to read the name makes a fresh remote
     * invocation.
     */
    public String getName()
        throws DSException, RemoteException
    {
        try
        {
            return (String)ref.invoke(this, getNameMethod, null, 6317137956467216454L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Reads the notes text through the hash for getNotes(); setNotes sends a replacement string
     * through its own Method.
     */
    public String getNotes()
        throws DSException, RemoteException
    {
        try
        {
            return (String)ref.invoke(this, getNotesMethod, null, 1439440066336720400L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Casts the reply to DSTask; the object is whatever RMI unmarshals, so for an exported parent
     * it is another stub and calls on it also go over the network.
     */
    public DSTask getParent()
        throws DSException, RemoteException
    {
        try
        {
            return (DSTask)ref.invoke(this, getParentMethod, null, -5576154698288760062L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Returns the raw ArrayList unmarshalled from the reply; it is a copy, so adding or removing
     * elements locally does not change the remote links, which addPredecessor and
     * removePredecessor are there for.
     */
    public ArrayList getPredecessors()
        throws DSException, RemoteException
    {
        try
        {
            return (ArrayList)ref.invoke(this, getPredecessorsMethod, null, -8892609140551249114L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The boxed reply is cast to Float and unboxed; setProgress boxes a float the same way on the
     * way out.
     */
    public float getProgress()
        throws DSException, RemoteException
    {
        try
        {
            return ((Float)ref.invoke(this, getProgressMethod, null, 7760517389683041827L)).floatValue();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Casts the reply to DSHandle, the same type that setResource sends.
     */
    public DSHandle getResource()
        throws DSException, RemoteException
    {
        try
        {
            return (DSHandle)ref.invoke(this, getResourceMethod, null, 4882999769776515960L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * An Integer reply is unboxed to int; the stub places no range limit on it, so any int the
     * server returns is passed on.
     */
    public int getScopedID()
        throws DSException, RemoteException
    {
        try
        {
            return ((Integer)ref.invoke(this, getScopedIDMethod, null, 7965220928974192445L)).intValue();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Separate from getEarliestStartDate: each uses its own Method and hash, so they are distinct
     * remote operations.
     */
    public Date getStartDate()
        throws DSException, RemoteException
    {
        try
        {
            return (Date)ref.invoke(this, getStartDateMethod, null, -4207498389847345344L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Casts the reply to DSTaskState; the stub adds no interpretation of the state.
     */
    public DSTaskState getState()
        throws DSException, RemoteException
    {
        try
        {
            return (DSTaskState)ref.invoke(this, getStateMethod, null, -7122574120112567347L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Counterpart of getPredecessors with its own hash; the stub has no method that changes
     * successors, so this list too is only a local copy.
     */
    public ArrayList getSuccessors()
        throws DSException, RemoteException
    {
        try
        {
            return (ArrayList)ref.invoke(this, getSuccessorsMethod, null, -6964904694839780212L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Unboxes an Integer reply; distinct from getTemplateUID, which returns a String.
     */
    public int getTemplateId()
        throws DSException, RemoteException
    {
        try
        {
            return ((Integer)ref.invoke(this, getTemplateIdMethod, null, -5863628649201522130L)).intValue();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Returns the reply cast to String; a null reply passes through unchanged.
     */
    public String getTemplateUID()
        throws DSException, RemoteException
    {
        try
        {
            return (String)ref.invoke(this, getTemplateUIDMethod, null, 3731141152128643650L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Casts the reply to DSWorkflow; as with getParent, the object may be a stub whose own calls
     * are remote.
     */
    public DSWorkflow getWorkflow()
        throws DSException, RemoteException
    {
        try
        {
            return (DSWorkflow)ref.invoke(this, getWorkflowMethod, null, 5473626389812657762L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * A Boolean reply is unboxed; a null reply would throw NullPointerException at booleanValue().
     */
    public boolean isRoot()
        throws DSException, RemoteException
    {
        try
        {
            return ((Boolean)ref.invoke(this, isRootMethod, null, 7675313907183588990L)).booleanValue();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Sends only the attribute name; any failure the remote side reports comes back as DSException
     * or RemoteException.
     */
    public void removeAttribute(String name)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, removeAttributeMethod, new Object[] {name}, 6567373935094810102L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Mirror of addPredecessor with its own Method and hash; the task argument is marshalled by
     * the same RMI rules.
     */
    public void removePredecessor(DSTask task)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, removePredecessorMethod, new Object[] {task}, 7356585080390114740L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Two-argument form; the value must be Serializable so RMI can marshal it, and the target is
     * fixed by setAttributeMethod, not the typed overload.
     */
    public void setAttribute(String name, Serializable value)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setAttributeMethod, new Object[] {name, value}, -1868305656361294420L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Routed through setAttributeWithTypeMethod and a different hash; the Class argument is itself
     * serialized as a class descriptor, so the receiving side must be able to load that class.
     */
    public void setAttribute(String name, Serializable value, Class type)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setAttributeWithTypeMethod, new Object[] {name, value, type}, -1705197839865830924L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Sends the handle as the only argument; getDSGroupRole reads it back as a DSHandle.
     */
    public void setDSGroupRole(DSHandle groupRole)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setDSGroupRoleMethod, new Object[] {groupRole}, 8455760448167682493L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * No arguments and no result; distinct from forceDone, which has its own Method and hash.
     */
    public void setDone()
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setDoneMethod, null, 5780135415828257098L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The long is boxed into a Long because invoke takes an Object[]; the lookup used Long.TYPE,
     * so the remote method receives a primitive parameter.
     */
    public void setDuration(long duration)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setDurationMethod, new Object[] {new Long(duration)}, -6704128985975431065L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Sends a serialized copy of the Date, so changing the caller's Date after the call does not
     * affect the value the server received.
     */
    public void setEarliestStartDate(Date date)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setEarliestStartDateMethod, new Object[] {date}, 6994499590828868465L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Boxes both coordinates; the array order, x then y, must match the parameter order of the
     * int, int method held in setLocationMethod.
     */
    public void setLocation(int x, int y)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setLocationMethod, new Object[] {new Integer(x), new Integer(y)}, 1584955867090452863L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Point overload with its own Method and hash; the Point travels as a serialized copy.
     */
    public void setLocation(Point location)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setLocationPointMethod, new Object[] {location}, -5298477244402239479L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Sends the new name; the stub performs no check on it, so null is marshalled as null.
     */
    public void setName(String name)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setNameMethod, new Object[] {name}, 1344297395548290975L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The replacement notes text is sent as is, with no length or null check before the remote
     * call.
     */
    public void setNotes(String notes)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setNotesMethod, new Object[] {notes}, 8571358273891748051L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Boxes the float into a Float to fit the argument array; the stub enforces no range, so any
     * float, NaN included, reaches the server unchanged.
     */
    public void setProgress(float progress)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setProgressMethod, new Object[] {new Float(progress)}, -7148391885744113496L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Sends the resource handle as the only argument, the counterpart of getResource.
     */
    public void setResource(DSHandle resource)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setResourceMethod, new Object[] {resource}, 1458478240053798885L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Boxes the int into an Integer; the remote method was resolved with Integer.TYPE, so it
     * receives a primitive int.
     */
    public void setScopedID(int scopedID)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setScopedIDMethod, new Object[] {new Integer(scopedID)}, -9199472327722417171L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
