/*
 * Gives a client a local RemoteDSWorkflow whose every operation runs on a remote workflow object
 * reached through the RemoteRef handed to the constructor. A static initializer first resolves
 * each interface operation to a java.lang.reflect.Method, caching the needed Class objects in
 * static fields along the way. Each public method then passes its Method, an argument array and a
 * fixed hash to the inherited ref.invoke, and where a value comes back it casts or unboxes it.
 * Exceptions are handled the same way in every method: unchecked ones, RemoteException and
 * DSException pass through unchanged, and any other checked exception is wrapped in
 * UnexpectedException. Instances keep no state of their own beyond the inherited reference, so
 * calls need no particular order.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowState;
import com.cymelia.docushare.workflow.impl.RemoteDSWorkflow;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Final and built only from a RemoteRef, so the class adds no behaviour beyond forwarding. The
 * interface it implements decides which operations exist, and the static Method table below must
 * name exactly those signatures.
 */
public final class DralaWorkflowImpl_Stub extends RemoteStub implements RemoteDSWorkflow {

    /**
     * Fixes the version of the serialized form. RemoteStub instances are Serializable, so changing
     * this value makes streams written with one value unreadable by a class carrying the other.
     */
    private static final long serialVersionUID = 2L;
    /**
     * One cached Method per remote operation. All are assigned once by the static block and never
     * reassigned, so the public methods can read them from any thread; class initialization
     * completes before any instance method can run.
     */
    private static Method deleteDocumentMethod;
    private static Method getAbortedTasksMethod;
    private static Method getAttributeMethod;
    private static Method getDSWorkflowIDMethod;
    private static Method getDocumentMethod;
    private static Method getDocumentTypeMethod;
    private static Method getDocumentsMethod;
    private static Method getNameMethod;
    private static Method getRootTaskMethod;
    private static Method getRootTaskOwnerMethod;
    private static Method getScopedTaskMethod;
    private static Method getStateMethod;
    private static Method getTaskMethod;
    private static Method getTasksMethod;
    private static Method getTasksIDNameMethod;
    private static Method getTemplateIdMethod;
    private static Method getTemplateUIDMethod;
    private static Method getUniqueKeyMethod;
    private static Method hasAbortedTasksMethod;
    private static Method isActivatedMethod;
    private static Method isDoneMethod;
    private static Method isTemplateMethod;
    private static Method isValidMethod;
    private static Method setAttributeMethod;
    private static Method setDocumentMethod;
    /**
     * A separate field for the three-argument setDocument overload. Both overloads share a name,
     * so only the parameter list given to getMethod tells them apart.
     */
    private static Method setDocumentWithTypeMethod;
    private static Method setNameMethod;
    private static Method setTemplateUIDMethod;
    private static Method setUniqueKeyMethod;

    /**
     * Passes the reference up to RemoteStub, which keeps it in the inherited ref field that every
     * forwarding method below calls invoke on.
     */
    public DralaWorkflowImpl_Stub(RemoteRef ref)
    {
        super(ref);
}


    /**
     * Turns a missing class into NoClassDefFoundError because a static initializer cannot throw
     * checked exceptions. The Error aborts initialization of this class, which then stays unusable
     * in this class loader. The one-argument Class.forName resolves names with the loader that
     * defined this class.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Class caches filled lazily inside the static block. They have no initializers, so they start
     * null, and loadClass runs for a name only the first time a signature needs it. For example,
     * remoteDSWorkflowClass is loaded on the first getMethod and reused by the remaining
     * twenty-eight lookups.
     */
    static Class remoteDSWorkflowClass;
    static Class stringClass;
    static Class dsTaskIDClass;
    static Class serializableClass;

    // Resolves the remote interface methods invoked through the remote reference
    static
    {
        try
        {
            // getMethod needs the exact parameter classes of the interface declaration. The String
            // class resolved here is reused for every later String parameter, and a wider type
            // such as Object would match nothing.
            deleteDocumentMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("deleteDocument", new Class[] {
                stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass
            });
            getAbortedTasksMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getAbortedTasks", new Class[0]);
            getAttributeMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getAttribute", new Class[] {
                stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass
            });
            getDSWorkflowIDMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getDSWorkflowID", new Class[0]);
            getDocumentMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getDocument", new Class[] {
                stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass
            });
            getDocumentTypeMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getDocumentType", new Class[] {
                stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass
            });
            getDocumentsMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getDocuments", new Class[0]);
            getNameMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getName", new Class[0]);
            getRootTaskMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getRootTask", new Class[0]);
            getRootTaskOwnerMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getRootTaskOwner", new Class[0]);
            // Integer.TYPE is the primitive int class, which is needed because the interface
            // parameter is int. Integer.class would find no method and fail class initialization.
            getScopedTaskMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getScopedTask", new Class[] {
                Integer.TYPE
            });
            getStateMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getState", new Class[0]);
            getTaskMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getTask", new Class[] {
                dsTaskIDClass == null ? (dsTaskIDClass = loadClass("com.cymelia.docushare.workflow.DSTaskID")) : dsTaskIDClass
            });
            getTasksMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getTasks", new Class[0]);
            getTasksIDNameMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getTasksIDName", new Class[0]);
            getTemplateIdMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getTemplateId", new Class[0]);
            getTemplateUIDMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getTemplateUID", new Class[0]);
            getUniqueKeyMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("getUniqueKey", new Class[0]);
            hasAbortedTasksMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("hasAbortedTasks", new Class[0]);
            isActivatedMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("isActivated", new Class[0]);
            isDoneMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("isDone", new Class[0]);
            isTemplateMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("isTemplate", new Class[0]);
            isValidMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("isValid", new Class[0]);
            // The second parameter is looked up as Serializable, the declared type, so the public
            // setAttribute accepts only serializable values for marshalling.
            setAttributeMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("setAttribute", new Class[] {
                stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, serializableClass == null ? (serializableClass = loadClass("java.io.Serializable")) : serializableClass
            });
            setDocumentMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("setDocument", new Class[] {
                stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, serializableClass == null ? (serializableClass = loadClass("java.io.Serializable")) : serializableClass
            });
            // Same name as the lookup just above, with a trailing String, so getMethod returns the
            // three-parameter overload. Keeping the two fields apart lets each public overload
            // marshal its own parameter list.
            setDocumentWithTypeMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("setDocument", new Class[] {
                stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, serializableClass == null ? (serializableClass = loadClass("java.io.Serializable")) : serializableClass, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass
            });
            setNameMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("setName", new Class[] {
                stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass
            });
            setTemplateUIDMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("setTemplateUID", new Class[] {
                stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass
            });
            setUniqueKeyMethod = (remoteDSWorkflowClass == null ? (remoteDSWorkflowClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflow")) : remoteDSWorkflowClass).getMethod("setUniqueKey", new Class[] {
                stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass
            });
        }
        catch(NoSuchMethodException nosuchmethodexception)
        {
            // Any lookup failure becomes NoSuchMethodError, an Error that can leave a static
            // initializer. A mismatch between this table and the interface therefore surfaces when
            // the class first initializes, not on some later call.
            throw new NoSuchMethodError("stub class initialization failed");
        }
}


    /**
     * Asks the remote workflow to delete the named document, sending the name as the only
     * argument. invoke's return value is ignored because the remote operation is void.
     */
    public void deleteDocument(String name)
        throws DSException, RemoteException
    {
        try
        {
            // The long constant is the operation hash that RemoteRef.invoke takes alongside the
            // Method. Each method passes its own fixed value, which must stay paired with the
            // matching Method field.
            ref.invoke(this, deleteDocumentMethod, new Object[] {
                name
            }, -1965946443992751193L);
            return;
        }
        catch(RuntimeException e)
        {
            // Unchecked exceptions pass through unwrapped, including a ClassCastException or
            // NullPointerException raised while handling a result. Each narrower clause has to
            // come before catch(Exception), so only checked exceptions outside the throws list
            // reach the wrapper.
            throw e;
        }
        catch(RemoteException e)
        {
            // Transport and remote-call failures are already a declared type, so they are rethrown
            // as they are.
            throw e;
        }
        catch(DSException e)
        {
            // A DSException raised by the remote workflow is declared by this method, so it
            // reaches the caller unchanged.
            throw e;
        }
        catch(Exception _ex)
        {
            // UnexpectedException is itself a RemoteException, so callers still see only the
            // declared types. The original exception is kept as its cause.
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Passes null as the argument array because the operation takes no parameters, then casts the
     * reply to DSTask[]. A null reply is returned as null, and a reply of another type raises
     * ClassCastException through the first catch clause.
     */
    public DSTask[] getAbortedTasks()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getAbortedTasksMethod, null, 736083218090348991L);
            return (DSTask[])result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Returns the attribute uncast, as whatever Object came back, so callers must cast it
     * themselves. A null reply passes straight through.
     */
    public Object getAttribute(String name)
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getAttributeMethod, new Object[] {
                name
            }, -7800346774713984066L);
            return result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Fetches the identifier from the remote side on every call. The stub caches nothing, so each
     * call costs a full round trip.
     */
    public DSWorkflowID getDSWorkflowID()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getDSWorkflowIDMethod, null, -5228067088217020544L);
            return (DSWorkflowID)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Sends the document name and casts the reply to Serializable, the same type the setDocument
     * overloads accept for a document.
     */
    public Serializable getDocument(String name)
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getDocumentMethod, new Object[] {
                name
            }, -979618680806160249L);
            return (Serializable)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Sends the document name and casts the reply to String. A null reply is returned as null
     * rather than rejected.
     */
    public String getDocumentType(String documentName)
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getDocumentTypeMethod, new Object[] {
                documentName
            }, -5517077490440916057L);
            return (String)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * The raw ArrayList cast checks only the list type. Element types are never checked here, only
     * later when a caller casts an element.
     */
    public ArrayList getDocuments()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getDocumentsMethod, null, 3788541290852182991L);
            return (ArrayList)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * No arguments are sent; the reply is cast to String, so any other type fails with
     * ClassCastException.
     */
    public String getName()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getNameMethod, null, 6317137956467216454L);
            return (String)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Returns the reply cast to a single DSTask. getTasks returns the full array through a
     * separate operation hash.
     */
    public DSTask getRootTask()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getRootTaskMethod, null, 733567622008181186L);
            return (DSTask)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Returns the reply cast to String. It uses its own Method and hash, separate from
     * getRootTask, so fetching the owner costs its own round trip.
     */
    public String getRootTaskOwner()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getRootTaskOwnerMethod, null, 3109120754832793626L);
            return (String)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * The int is boxed into an Integer because invoke takes an Object array. The Method, resolved
     * with Integer.TYPE, still describes the parameter as int.
     */
    public DSTask getScopedTask(int type)
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getScopedTaskMethod, new Object[] {
                new Integer(type)
            }, -8589808357487591100L);
            return (DSTask)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Casts the reply to DSWorkflowState. Each call asks the server again, so two calls may see
     * different states if the remote workflow changes in between.
     */
    public DSWorkflowState getState()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getStateMethod, null, 8633088615440846676L);
            return (DSWorkflowState)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Sends the task identifier as the only argument and casts the reply to DSTask. A null reply
     * is returned as null.
     */
    public DSTask getTask(DSTaskID taskID)
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getTaskMethod, new Object[] {
                taskID
            }, -8843428047476054823L);
            return (DSTask)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Returns the reply cast to DSTask[] with no copying or checking of its elements in this stub.
     */
    public DSTask[] getTasks()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getTasksMethod, null, 3508822508861002914L);
            return (DSTask[])result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * The raw HashMap cast checks only the map type. Key and value types are never verified here,
     * only when a caller casts them.
     */
    public HashMap getTasksIDName()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getTasksIDNameMethod, null, 1490578668641798541L);
            return (HashMap)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Returns a DSWorkflowID like getDSWorkflowID, but through its own Method and hash, so the two
     * operations cannot be confused on the wire.
     */
    public DSWorkflowID getTemplateId()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getTemplateIdMethod, null, -3602033446234188881L);
            return (DSWorkflowID)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Returns the reply cast to String; setTemplateUID sends a String through a separate
     * operation.
     */
    public String getTemplateUID()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getTemplateUIDMethod, null, 3731141152128643650L);
            return (String)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Returns the reply cast to String. Like every getter here, it holds no local copy, so each
     * call reaches the server.
     */
    public String getUniqueKey()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, getUniqueKeyMethod, null, 7296225238639951007L);
            return (String)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * The boolean arrives boxed as a Boolean and is unboxed here. A null reply would throw
     * NullPointerException, which leaves unchanged through the RuntimeException clause.
     */
    public boolean hasAbortedTasks()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, hasAbortedTasksMethod, null, 1179356784491571329L);
            return ((Boolean)result).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Unboxes the Boolean reply. A reply that is not a Boolean raises ClassCastException instead
     * of returning false.
     */
    public boolean isActivated()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, isActivatedMethod, null, 7758535211240410323L);
            return ((Boolean)result).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Same unboxing as the other boolean getters; the method has no local fallback value when the
     * call fails.
     */
    public boolean isDone()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, isDoneMethod, null, 4451682669232540140L);
            return ((Boolean)result).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Unboxes the reply. A RemoteException from the transport reaches the caller instead of a
     * default answer.
     */
    public boolean isTemplate()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, isTemplateMethod, null, -7170860060335320136L);
            return ((Boolean)result).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Unboxes the Boolean reply. Because the call itself goes over the reference, a broken
     * connection shows up as RemoteException, not as false.
     */
    public boolean isValid()
        throws DSException, RemoteException
    {
        try
        {
            Object result = ref.invoke(this, isValidMethod, null, -2493096053798336955L);
            return ((Boolean)result).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Places name and attribute in the argument array in declaration order. That order must match
     * the parameter order of setAttributeMethod for the arguments to marshal correctly.
     */
    public void setAttribute(String name, Serializable attribute)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setAttributeMethod, new Object[] {
                name, attribute
            }, -1868305656361294420L);
            return;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Sends the two-argument form using setDocumentMethod, the overload without a type string.
     */
    public void setDocument(String name, Serializable document)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setDocumentMethod, new Object[] {
                name, document
            }, 692775633762137398L);
            return;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Sends name, document and type through setDocumentWithTypeMethod in declaration order. Using
     * the two-parameter Method here would not match the three-element argument array.
     */
    public void setDocument(String name, Serializable document, String documentType)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setDocumentWithTypeMethod, new Object[] {
                name, document, documentType
            }, 2457935186217982358L);
            return;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Sends the new name as the only argument. Nothing is returned, so the only failure signals
     * are the exceptions below.
     */
    public void setName(String name)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setNameMethod, new Object[] {
                name
            }, 1344297395548290975L);
            return;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Sends the template UID as the single argument and ignores invoke's null return for this void
     * operation.
     */
    public void setTemplateUID(String templateUID)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setTemplateUIDMethod, new Object[] {
                templateUID
            }, -8972952539859385106L);
            return;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
}


    /**
     * Sends the key as the only argument through setUniqueKeyMethod and its hash, following the
     * same exception policy as every other method.
     */
    public void setUniqueKey(String uniqueKey)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, setUniqueKeyMethod, new Object[] {
                uniqueKey
            }, 8710982298242536926L);
            return;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DSException e)
        {
            throw e;
        }
        catch(Exception _ex)
        {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }
}
