/*
 * Client-side proxy for a remote subflow task: each public method packs its arguments into an
 * Object array and passes them, with a cached reflective Method and a fixed long hash, to the
 * inherited RemoteRef. It then converts the returned Object back to the declared return type. The
 * static initializer runs before any instance can be used and resolves 43 Method objects from the
 * RemoteDSTask and RemoteDSSubflowTask interfaces into the $method_ fields that the calls read.
 * Class objects needed as parameter types are loaded once and cached in package-level static
 * fields that every lookup shares. Every stub method rethrows runtime, remote and DSException
 * failures unchanged and wraps any other checked exception in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.impl.RemoteDSSubflowTask;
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
 * The only per-instance state is the RemoteRef inherited from RemoteStub; everything else is
 * static and written once during class initialization. Implementing the three remote interfaces
 * lets a caller hold the stub as any of them, and each method shown forwards its call through that
 * reference.
 */
public final class DralaSubflowTaskImpl_Stub
	extends RemoteStub
	implements RemoteDSSubflowTask, RemoteDSSynchronousTask, RemoteDSTask
{
	/**
	 * Fixed serialization version for the stub class; a stub serialized with one value cannot be
	 * read back by a class that declares a different one.
	 */
	private static final long serialVersionUID = 2L;
	/**
	 * Reflective handle for abort(), copied from $m[0] in the static initializer. The numeric
	 * suffix on every $method_ field equals its index in that array, and each field is read only
	 * by the stub method of the same name, as the Method argument of ref.invoke.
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
    private static Method $method_getTargetTemplate_21;
    private static Method $method_getTargetTemplateId_22;
    private static Method $method_getTemplateId_23;
    private static Method $method_getTemplateUID_24;
    private static Method $method_getWorkflow_25;
    private static Method $method_isRoot_26;
    private static Method $method_removeAttribute_27;
    private static Method $method_removePredecessor_28;
    private static Method $method_setAttribute_29;
    /**
     * Second setAttribute handle, for the three-argument overload that adds a Class; it needs its
     * own field because a Method object stands for one exact parameter list.
     */
    private static Method $method_setAttribute_30;
    private static Method $method_setDSGroupRole_31;
    private static Method $method_setDone_32;
    private static Method $method_setDuration_33;
    private static Method $method_setEarliestStartDate_34;
    private static Method $method_setLocation_35;
    /**
     * Handle for setLocation(Point), kept apart from the two-int overload in the field above for
     * the same reason as the two setAttribute handles.
     */
    private static Method $method_setLocation_36;
    private static Method $method_setName_37;
    private static Method $method_setNotes_38;
    private static Method $method_setProgress_39;
    private static Method $method_setResource_40;
    private static Method $method_setScopedID_41;
    private static Method $method_setTargetTemplateId_42;

    /**
     * Cache of Class objects used only while the static initializer builds the method table. Each
     * is loaded on first need through loadClass and reused afterwards, so RemoteDSTask is resolved
     * once although 40 of the 43 entries look methods up on it.
     */
    static Class remoteDSTaskClass;
    static Class dsTaskClass;
    static Class stringClass;
    static Class remoteDSSubflowTaskClass;
    static Class serializableClass;
    /**
     * Holds java.lang.Class itself, needed only as the third parameter type of the three-argument
     * setAttribute.
     */
    static Class classClass;
    static Class dsHandleClass;
    static Class dateClass;
    static Class pointClass;
    static Class dsWorkflowIdClass;

    /**
     * Resolves a class by fully qualified name with Class.forName. A missing class turns the
     * checked ClassNotFoundException into the unchecked NoClassDefFoundError, keeping only its
     * message, so the conditional expressions in the static initializer can call this without a
     * try block of their own.
     */
    static Class loadClass(String class_)
    {
        try
        {
            return Class.forName(class_);

        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Runs once when the class is initialized, before the constructor or any stub method can run.
     * Looking each method up by name and exact parameter types ties every entry to one signature,
     * so if an interface renames a method or changes a parameter type, getMethod fails here rather
     * than at the first remote call.
     */
    static
    {
        try
        {
            // Scratch array with one slot per remote operation; indices 0 to 42 follow the method
            // names in alphabetical order and match the suffixes of the fields they are copied
            // into below.
            java.lang.reflect.Method[] $m = new java.lang.reflect.Method[43];
            // Every entry follows one pattern: reuse the cached Class when it is non-null,
            // otherwise load it and store it in the cache within the same expression, then call
            // getMethod. For abort the empty Class array selects the no-argument method.
            $m[0] = (remoteDSTaskClass != null?  remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new Class[]{});
            // Parameter types go through the same caching, so DSTask is loaded here and reused by
            // removePredecessor at index 28.
            $m[1] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[]{
                 dsTaskClass != null? dsTaskClass : (dsTaskClass =
                    loadClass("com.cymelia.docushare.workflow.DSTask"))
            });
            $m[2] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new Class[]{});
            $m[3] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new Class[]{});
            // getAttribute takes one String; stringClass is cached here and reused by
            // removeAttribute, both setAttribute overloads, setName and setNotes.
            $m[4] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[]{
                stringClass != null? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            $m[5] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new Class[]{});
            $m[6] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new Class[]{});
            $m[7] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new Class[]{});
            $m[8] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate",
                new Class[]{});
            $m[9] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new Class[]{});
            $m[10] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new Class[]{});
            $m[11] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new Class[]{});
            $m[12] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new Class[]{});
            $m[13] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new Class[]{});
            $m[14] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new Class[]{});
            $m[15] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new Class[]{});
            $m[16] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new Class[]{});
            $m[17] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new Class[]{});
            $m[18] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new Class[]{});
            $m[19] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new Class[]{});
            $m[20] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new Class[]{});
            // getTargetTemplate is looked up on RemoteDSSubflowTask instead of RemoteDSTask;
            // entries 21, 22 and 42 are the only ones that use that interface.
            $m[21] = (remoteDSSubflowTaskClass != null? remoteDSSubflowTaskClass : (remoteDSSubflowTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSubflowTask"))).getMethod("getTargetTemplate",
                new Class[]{});
            $m[22] = (remoteDSSubflowTaskClass != null? remoteDSSubflowTaskClass : (remoteDSSubflowTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSubflowTask"))).getMethod("getTargetTemplateId",
                new Class[]{});
            $m[23] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new Class[]{});
            $m[24] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new Class[]{});
            $m[25] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new Class[]{});
            $m[26] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new Class[]{});
            $m[27] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[]{
                stringClass != null? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            $m[28] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[]{
                 dsTaskClass != null? dsTaskClass : (dsTaskClass =
                    loadClass("com.cymelia.docushare.workflow.DSTask"))
            });
            // The two setAttribute entries differ only by arity: index 29 takes String and
            // Serializable, index 30 adds a Class, and getMethod needs the full list to pick the
            // right overload.
            $m[29] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[]{
                stringClass != null? stringClass : (stringClass = loadClass("java.lang.String")),
                serializableClass != null? serializableClass : (serializableClass =
                    loadClass("java.io.Serializable"))
            });
            $m[30] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[]{
                stringClass != null? stringClass : (stringClass = loadClass("java.lang.String")),
                serializableClass != null? serializableClass : (serializableClass =
                    loadClass("java.io.Serializable")),
                classClass != null? classClass : (classClass = loadClass("java.lang.Class"))
            });
            $m[31] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[]{
                dsHandleClass != null? dsHandleClass : (dsHandleClass =
                    loadClass("com.cymelia.docushare.DSHandle"))
            });
            $m[32] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new Class[]{});
            // Primitive parameter types such as long.class are class literals that need no
            // loading, so they skip the cache; the stub method later boxes the primitive argument
            // to match.
            $m[33] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration",
                new Class[]{long.class});
            $m[34] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate",
                new Class[]{
                dateClass != null? dateClass : (dateClass = loadClass("java.util.Date"))
            });
            // setLocation also has two overloads: two ints at this index and a java.awt.Point at
            // index 36.
            $m[35] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation",
                new Class[]{int.class, int.class});
            $m[36] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[]{
                pointClass != null? pointClass : (pointClass = loadClass("java.awt.Point"))
            });
            $m[37] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[]{
                stringClass != null? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            $m[38] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[]{
                stringClass != null? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            // setProgress is matched on a primitive float, so its stub must box the value as a
            // Float before sending it.
            $m[39] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress",
                new Class[]{float.class});
            $m[40] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[]{
                dsHandleClass != null? dsHandleClass : (dsHandleClass =
                    loadClass("com.cymelia.docushare.DSHandle"))
            });
            // setScopedID takes a primitive int, matched by int.class and boxed as an Integer in
            // its stub method.
            $m[41] = (remoteDSTaskClass != null? remoteDSTaskClass : (remoteDSTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID",
                new Class[]{int.class});
            // The last entry needs DSWorkflowID as its parameter type; it is the only lookup that
            // loads that class.
            $m[42] = (remoteDSSubflowTaskClass != null? remoteDSSubflowTaskClass : (remoteDSSubflowTaskClass =
                loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSubflowTask"))).getMethod("setTargetTemplateId",
                new Class[]{
                 dsWorkflowIdClass != null? dsWorkflowIdClass : (dsWorkflowIdClass =
                    loadClass("com.cymelia.docushare.workflow.DSWorkflowID"))
            });
            // The fields are assigned only after all 43 lookups have succeeded, so a failure part
            // way through leaves none of them set.
            $method_abort_0 = $m[0];
            $method_addPredecessor_1 = $m[1];
            $method_forceDone_2 = $m[2];
            $method_forceReady_3 = $m[3];
            $method_getAttribute_4 = $m[4];
            $method_getDSGroupRole_5 = $m[5];
            $method_getDSTaskID_6 = $m[6];
            $method_getDuration_7 = $m[7];
            $method_getEarliestStartDate_8 = $m[8];
            $method_getEndDate_9 = $m[9];
            $method_getLocation_10 = $m[10];
            $method_getName_11 = $m[11];
            $method_getNotes_12 = $m[12];
            $method_getParent_13 = $m[13];
            $method_getPredecessors_14 = $m[14];
            $method_getProgress_15 = $m[15];
            $method_getResource_16 = $m[16];
            $method_getScopedID_17 = $m[17];
            $method_getStartDate_18 = $m[18];
            $method_getState_19 = $m[19];
            $method_getSuccessors_20 = $m[20];
            $method_getTargetTemplate_21 = $m[21];
            $method_getTargetTemplateId_22 = $m[22];
            $method_getTemplateId_23 = $m[23];
            $method_getTemplateUID_24 = $m[24];
            $method_getWorkflow_25 = $m[25];
            $method_isRoot_26 = $m[26];
            $method_removeAttribute_27 = $m[27];
            $method_removePredecessor_28 = $m[28];
            $method_setAttribute_29 = $m[29];
            $method_setAttribute_30 = $m[30];
            $method_setDSGroupRole_31 = $m[31];
            $method_setDone_32 = $m[32];
            $method_setDuration_33 = $m[33];
            $method_setEarliestStartDate_34 = $m[34];
            $method_setLocation_35 = $m[35];
            $method_setLocation_36 = $m[36];
            $method_setName_37 = $m[37];
            $method_setNotes_38 = $m[38];
            $method_setProgress_39 = $m[39];
            $method_setResource_40 = $m[40];
            $method_setScopedID_41 = $m[41];
            $method_setTargetTemplateId_42 = $m[42];
        }
        catch (NoSuchMethodException e)
        {
            // A missing method becomes a NoSuchMethodError with a fixed message and no cause.
            // Because it is an Error thrown from a static initializer it propagates unwrapped, the
            // class is marked as failed, and any later attempt to use it throws
            // NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Wraps an existing remote reference; RemoteStub stores it in the inherited ref field that
     * every method below calls.
     */
    public DralaSubflowTaskImpl_Stub(RemoteRef remoteRef)
    {
        super(remoteRef);
    }

    /**
     * Takes no arguments, so null is passed instead of an argument array, and the result of invoke
     * is discarded because the method is void.
     */
    public void abort()
        throws DSException, RemoteException
    {
        try
        {
            // The long constant is the method hash that RemoteRef.invoke sends so the receiving
            // side can select the operation; it has to agree with the hash computed there for the
            // same signature, or the call cannot be matched.
            ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
        }
        catch (RuntimeException exception)
        {
            // Unchecked exceptions, including any raised on the server and re-raised by invoke,
            // reach the caller unchanged.
            throw exception;
        }
        catch (RemoteException exception)
        {
            // RemoteException covers transport and marshalling failures; it is declared in the
            // throws clause, so it is rethrown as is.
            throw exception;
        }
        catch (DSException exception)
        {
            // DSException is the application error declared by the remote interface, so one raised
            // by the remote task reaches the caller unchanged.
            throw exception;
        }
        catch (Exception exception)
        {
            // Any other checked exception is not allowed by the throws clause, so it is wrapped in
            // UnexpectedException; since that class extends RemoteException, callers see it
            // through the same catch as transport failures.
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    /**
     * Sends the given task as the only argument. It has to be marshalled with the call, so a
     * DSTask that is neither serializable nor a remote object makes the call fail with a
     * RemoteException before it reaches the server.
     */
    public void addPredecessor(DSTask dstask)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, $method_addPredecessor_1, new Object[]{
                    dstask
           }, -4056868999967420665L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void forceDone()
        throws DSException, RemoteException
    {
        try
        {
            // Same no-argument path as abort, told apart on the remote side only by its Method and
            // hash.
            ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void forceReady()
        throws DSException, RemoteException
    {
        try
        {
            // Another void, no-argument call; the catch order below matches the other stub
            // methods, with the specific types ahead of the Exception catch-all that would
            // otherwise absorb them.
            ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    /**
     * Returns whatever object the remote side sends back for the attribute name, which may be
     * null.
     */
    public Object getAttribute(String string)
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getAttribute_4, new Object[]{
                    string
            }, -7800346774713984066L);
            // The cast to Object changes nothing; interpreting the value is left to the caller.
            return ((Object) (object));
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    /**
     * Returns the result cast to DSHandle. A null result passes through, while a value of another
     * type fails the cast with ClassCastException, which the first catch rethrows.
     */
    public DSHandle getDSGroupRole()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getDSGroupRole_5, null, -7414439970292929908L);
            return (DSHandle)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public DSTaskID getDSTaskID()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getDSTaskID_6, null, -3389127895960926985L);
            // The task identifier is returned only as the cast of the unmarshalled object; no
            // local caching, so each call is a fresh round trip.
            return (DSTaskID)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public long getDuration()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getDuration_7, null, -8674195604702705958L);
            // The duration travels as a boxed Long; unboxing with longValue throws
            // NullPointerException if the server sent null, and the first catch rethrows that
            // unchanged.
            return ((Long)object).longValue();
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public Date getEarliestStartDate()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getEarliestStartDate_8, null, 3459002881962925184L);
            // Returned as the Date that invoke unmarshalled; the server's value can be changed
            // only through setEarliestStartDate.
            return (Date)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public Date getEndDate()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getEndDate_9, null, -4343768589053738267L);
            // Same pattern as getStartDate, with its own Method and hash; a null Date passes
            // through the cast.
            return (Date)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public Point getLocation()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getLocation_10, null, -1822269378855733364L);
            // Reads the location as a java.awt.Point; setLocation offers two ways to write it.
            return (Point)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public String getName()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getName_11, null, 6317137956467216454L);
            // The name comes back as a String cast from the invoke result; null passes through.
            return (String)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public String getNotes()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getNotes_12, null, 1439440066336720400L);
            // Notes are fetched on every call, with no value kept in the stub.
            return (String)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public DSTask getParent()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getParent_13, null, -5576154698288760062L);
            // The parent is returned as a DSTask; the stub does no checking beyond the cast.
            return (DSTask)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public ArrayList getPredecessors()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getPredecessors_14, null, -8892609140551249114L);
            // Returns a raw ArrayList, so the element type is not checked here and callers cast
            // each element themselves.
            return (ArrayList)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public float getProgress()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getProgress_15, null, 7760517389683041827L);
            // Progress arrives as a boxed Float and is unboxed with floatValue; a null result
            // raises NullPointerException, rethrown by the first catch.
            return ((Float)object).floatValue();
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public DSHandle getResource()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getResource_16, null, 4882999769776515960L);
            // Returns the resource handle written by setResource, cast to DSHandle.
            return (DSHandle)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public int getScopedID()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getScopedID_17, null, 7965220928974192445L);
            // The scoped id arrives as a boxed Integer; intValue unboxes it, so a null or
            // non-Integer result becomes an unchecked exception rethrown by the first catch.
            return ((Integer)object).intValue();
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public Date getStartDate()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getStartDate_18, null, -4207498389847345344L);
            // Start date read via its own Method handle; like the other getters it adds no
            // conversion beyond the cast.
            return (Date)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public DSTaskState getState()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getState_19, null, -7122574120112567347L);
            // State is cast to DSTaskState; a result of another type raises ClassCastException.
            return (DSTaskState)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public ArrayList getSuccessors()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getSuccessors_20, null, -6964904694839780212L);
            // Successors come back as a raw ArrayList, like getPredecessors.
            return (ArrayList)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public DSWorkflow getTargetTemplate()
        throws DSException, RemoteException
    {
        try
        {
            // Uses a Method resolved from RemoteDSSubflowTask rather than RemoteDSTask; the result
            // is cast to DSWorkflow.
            Object object = ref.invoke(this, $method_getTargetTemplate_21, null, -6831881323363379381L);
            return (DSWorkflow)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public DSWorkflowID getTargetTemplateId()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getTargetTemplateId_22, null, 2522878894141586587L);
            // Returns the identifier that setTargetTemplateId sends, cast to DSWorkflowID.
            return (DSWorkflowID)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public int getTemplateId()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getTemplateId_23, null, -5863628649201522130L);
            // Unboxes an Integer into the primitive int return type, as getScopedID does.
            return ((Integer)object).intValue();
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public String getTemplateUID()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getTemplateUID_24, null, 3731141152128643650L);
            // Returns the template UID String unchanged; null passes through.
            return (String)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public DSWorkflow getWorkflow()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_getWorkflow_25, null, 5473626389812657762L);
            // Returns the owning workflow cast to DSWorkflow.
            return (DSWorkflow)object;
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public boolean isRoot()
        throws DSException, RemoteException
    {
        try
        {
            Object object = ref.invoke(this, $method_isRoot_26, null, 7675313907183588990L);
            // The flag arrives as a boxed Boolean; booleanValue unboxes it, and a null result
            // raises NullPointerException rather than returning false.
            return ((Boolean)object).booleanValue();
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void removeAttribute(String string)
        throws DSException, RemoteException
    {
        try
        {
            // The attribute name is the only element of the argument array; a null name is sent as
            // a null element rather than rejected here.
            ref.invoke(this, $method_removeAttribute_27, new Object[]{
                    string
           }, 6567373935094810102L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void removePredecessor(DSTask dstask)
        throws DSException, RemoteException
    {
        try
        {
            // Mirrors addPredecessor, with the same marshalling requirement on the DSTask
            // argument.
            ref.invoke(this, $method_removePredecessor_28, new Object[]{
                    dstask
            }, 7356585080390114740L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void setAttribute(String string, Serializable serializable)
        throws DSException, RemoteException
    {
        try
        {
            // Sends the name and value in that order, matching the String, Serializable parameter
            // list resolved at index 29.
            ref.invoke(this, $method_setAttribute_29, new Object[]{
                    string,
                    serializable
            }, -1868305656361294420L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void setAttribute(String string, Serializable serializable, Class class_)
        throws DSException, RemoteException
    {
        try
        {
            // The third element is a Class object; it is serialized with the call, so the
            // receiving side has to be able to load that class for the call to go through.
            ref.invoke(this, $method_setAttribute_30, new Object[]{
                    string,
                    serializable,
                    class_
            }, -1705197839865830924L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void setDSGroupRole(DSHandle dshandle)
        throws DSException, RemoteException
    {
        try
        {
            // Sends the group role handle as the single argument; getDSGroupRole reads it back.
            ref.invoke(this, $method_setDSGroupRole_31, new Object[]{
                    dshandle
            }, 8455760448167682493L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void setDone()
        throws DSException, RemoteException
    {
        try
        {
            // Void, no-argument call like abort, forceDone and forceReady, distinguished only by
            // its Method and hash.
            ref.invoke(this, $method_setDone_32, null, 5780135415828257098L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void setDuration(long l)
        throws DSException, RemoteException
    {
        try
        {
            // The primitive long is boxed because invoke takes an Object array; for example
            // setDuration(3600L) sends one Long holding 3600.
            ref.invoke(this, $method_setDuration_33, new Object[]{
                    new Long(l)
            }, -6704128985975431065L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void setEarliestStartDate(Date date)
        throws DSException, RemoteException
    {
        try
        {
            // The Date is marshalled with the call; a null Date is sent as a null element.
            ref.invoke(this, $method_setEarliestStartDate_34, new Object[]{
                    date
            }, 6994499590828868465L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void setLocation(int i, int j)
        throws DSException, RemoteException
    {
        try
        {
            // Both ints are boxed and sent in parameter order: setLocation(10, 20) sends Integer
            // 10 then Integer 20, matching the int, int signature at index 35.
            ref.invoke(this, $method_setLocation_35, new Object[]{
                    new Integer(i),
                    new Integer(j)
            }, 1584955867090452863L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void setLocation(Point point)
        throws DSException, RemoteException
    {
        try
        {
            // The Point overload uses its own Method handle, so the remote side dispatches it
            // apart from the two-int form.
            ref.invoke(this, $method_setLocation_36, new Object[]{
                    point
           }, -5298477244402239479L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void setName(String string)
        throws DSException, RemoteException
    {
        try
        {
            // Sends the new name as one String argument; getName reads it back.
            ref.invoke(this, $method_setName_37, new Object[]{
                    string
            }, 1344297395548290975L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void setNotes(String string)
        throws DSException, RemoteException
    {
        try
        {
            // Sends the notes text as one String argument; getNotes reads it back.
            ref.invoke(this, $method_setNotes_38, new Object[]{
                    string
            }, 8571358273891748051L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void setProgress(float f)
        throws DSException, RemoteException
    {
        try
        {
            // The float is boxed as a Float to fit the argument array, matching the float.class
            // parameter looked up for index 39.
            ref.invoke(this, $method_setProgress_39, new Object[]{
                    new Float(f)
            }, -7148391885744113496L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void setResource(DSHandle dshandle)
        throws DSException, RemoteException
    {
        try
        {
            // Sends the resource handle as the single argument; getResource reads it back.
            ref.invoke(this, $method_setResource_40, new Object[]{
                    dshandle
            }, 1458478240053798885L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void setScopedID(int i)
        throws DSException, RemoteException
    {
        try
        {
            // The int is boxed as an Integer; for example setScopedID(7) sends Integer 7.
            ref.invoke(this, $method_setScopedID_41, new Object[]{
                new Integer(i)
           }, -9199472327722417171L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

    public void setTargetTemplateId(DSWorkflowID dsworkflowid)
        throws DSException, RemoteException
    {
        try
        {
            // Uses the third Method resolved from RemoteDSSubflowTask; the workflow identifier is
            // marshalled as the only argument.
            ref.invoke(this, $method_setTargetTemplateId_42, new Object[] {
                dsworkflowid
            }, -8466778837921630935L);
        }
        catch (RuntimeException exception)
        {
            throw exception;
        }
        catch (RemoteException exception)
        {
            throw exception;
        }
        catch (DSException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }

    }

}
