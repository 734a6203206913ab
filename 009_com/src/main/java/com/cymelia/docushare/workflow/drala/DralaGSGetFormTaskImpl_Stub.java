/*
 * Client-side RMI stub for a workflow task: each public method forwards its call through the
 * RemoteRef given to the constructor, so the work runs in the exported object and not in this
 * class. A static initializer resolves every remote operation into a Method field once, loading
 * the classes it needs through loadClass. Each stub method then passes that Method, its arguments
 * boxed into an Object array (null when there are none) and a fixed method hash to ref.invoke. It
 * casts or unboxes the reply back to the declared return type. All methods share one exception
 * policy: runtime, remote and DSException failures pass through unchanged, and any other checked
 * exception is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSGSGetFormTask;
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
 * Implements the three remote interfaces so a client can hold it under any of them, yet every
 * operation travels over the inherited RemoteRef and none runs locally. The class is final, so the
 * set of forwarded methods is fixed here.
 */
public final class DralaGSGetFormTaskImpl_Stub extends RemoteStub implements RemoteDSGSGetFormTask, RemoteDSSynchronousTask, RemoteDSTask {
    /**
     * RemoteStub is serializable, so instances of this stub are shipped to clients as objects; the
     * fixed UID keeps the serialized form accepted on both ends as long as they use this class.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Class caches read only while the static initializer runs. Each starts null, is filled by
     * loadClass on first use and reused by later lookups in the same block, so every named class
     * is resolved at most once.
     */
    static Class classRemoteDSTask;
    static Class classDSTask;
    static Class classString;
    static Class classRemoteDSGSGetFormTask;
    static Class classSerializable;
    static Class classClass;
    static Class classDSHandle;
    static Class classDate;
    static Class classPoint;
    /**
     * Reflective handles for the remote operations, one per overload, assigned only in the static
     * initializer and passed to ref.invoke. methodSetAttributeWithClass and methodSetLocationPoint
     * exist separately because getMethod tells overloads apart only by their parameter types.
     */
    private static Method methodAbort;
    private static Method methodAddPredecessor;
    private static Method methodForceDone;
    private static Method methodForceReady;
    private static Method methodGetAttribute;
    private static Method methodGetCreatedDocumentHandle;
    private static Method methodGetDSGroupRole;
    private static Method methodGetDSTaskID;
    private static Method methodGetDuration;
    private static Method methodGetEarliestStartDate;
    private static Method methodGetEndDate;
    private static Method methodGetLocation;
    private static Method methodGetName;
    private static Method methodGetNotes;
    private static Method methodGetParent;
    private static Method methodGetPredecessors;
    private static Method methodGetProgress;
    private static Method methodGetResource;
    private static Method methodGetScopedID;
    private static Method methodGetStartDate;
    private static Method methodGetState;
    private static Method methodGetSuccessors;
    private static Method methodGetTemplateId;
    private static Method methodGetTemplateUID;
    private static Method methodGetWorkflow;
    private static Method methodIsRoot;
    private static Method methodRemoveAttribute;
    private static Method methodRemovePredecessor;
    private static Method methodSetAttribute;
    private static Method methodSetAttributeWithClass;
    private static Method methodSetDSGroupRole;
    private static Method methodSetDSObjectHandle;
    private static Method methodSetDocumentTitle;
    private static Method methodSetDone;
    private static Method methodSetDuration;
    private static Method methodSetEarliestStartDate;
    private static Method methodSetLocation;
    private static Method methodSetLocationPoint;
    private static Method methodSetName;
    private static Method methodSetNotes;
    private static Method methodSetParentCollectionHandle;
    private static Method methodSetProgress;
    private static Method methodSetProperty;
    private static Method methodSetResource;
    private static Method methodSetScopedID;
    private static Method methodSetSuppliedDocument;

    // Resolves the remote interface methods once; each call below passes its RMI method hash.
    static {
        // Forty-five lookups in total: six (getCreatedDocumentHandle, setDSObjectHandle,
        // setDocumentTitle, setParentCollectionHandle, setProperty, setSuppliedDocument) use
        // RemoteDSGSGetFormTask and the rest use RemoteDSTask; none use RemoteDSSynchronousTask.
        // Their order does not matter, because each class cache is null-checked before use.
        try {
            methodAbort = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new Class[0]);
            methodAddPredecessor = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[]{classDSTask != null ? classDSTask : (classDSTask = loadClass("com.cymelia.docushare.workflow.DSTask"))});
            methodForceDone = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new Class[0]);
            methodForceReady = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new Class[0]);
            methodGetAttribute = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[]{classString != null ? classString : (classString = loadClass("java.lang.String"))});
            methodGetCreatedDocumentHandle = (classRemoteDSGSGetFormTask != null ? classRemoteDSGSGetFormTask : (classRemoteDSGSGetFormTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSGSGetFormTask"))).getMethod("getCreatedDocumentHandle", new Class[0]);
            methodGetDSGroupRole = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new Class[0]);
            methodGetDSTaskID = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new Class[0]);
            methodGetDuration = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new Class[0]);
            methodGetEarliestStartDate = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new Class[0]);
            methodGetEndDate = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new Class[0]);
            methodGetLocation = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new Class[0]);
            methodGetName = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new Class[0]);
            methodGetNotes = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new Class[0]);
            methodGetParent = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new Class[0]);
            methodGetPredecessors = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new Class[0]);
            methodGetProgress = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new Class[0]);
            methodGetResource = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new Class[0]);
            methodGetScopedID = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new Class[0]);
            methodGetStartDate = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new Class[0]);
            methodGetState = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new Class[0]);
            methodGetSuccessors = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new Class[0]);
            methodGetTemplateId = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new Class[0]);
            methodGetTemplateUID = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new Class[0]);
            methodGetWorkflow = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new Class[0]);
            methodIsRoot = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new Class[0]);
            methodRemoveAttribute = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[]{classString != null ? classString : (classString = loadClass("java.lang.String"))});
            methodRemovePredecessor = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[]{classDSTask != null ? classDSTask : (classDSTask = loadClass("com.cymelia.docushare.workflow.DSTask"))});
            methodSetAttribute = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[]{classString != null ? classString : (classString = loadClass("java.lang.String")), classSerializable != null ? classSerializable : (classSerializable = loadClass("java.io.Serializable"))});
            // Same method name as methodSetAttribute but with a third Class parameter, so it binds
            // the three-argument overload. Each of the two fields must stay paired with its own
            // stub overload and hash.
            methodSetAttributeWithClass = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[]{classString != null ? classString : (classString = loadClass("java.lang.String")), classSerializable != null ? classSerializable : (classSerializable = loadClass("java.io.Serializable")), classClass != null ? classClass : (classClass = loadClass("java.lang.Class"))});
            methodSetDSGroupRole = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[]{classDSHandle != null ? classDSHandle : (classDSHandle = loadClass("com.cymelia.docushare.DSHandle"))});
            methodSetDSObjectHandle = (classRemoteDSGSGetFormTask != null ? classRemoteDSGSGetFormTask : (classRemoteDSGSGetFormTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSGSGetFormTask"))).getMethod("setDSObjectHandle", new Class[]{classString != null ? classString : (classString = loadClass("java.lang.String"))});
            methodSetDocumentTitle = (classRemoteDSGSGetFormTask != null ? classRemoteDSGSGetFormTask : (classRemoteDSGSGetFormTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSGSGetFormTask"))).getMethod("setDocumentTitle", new Class[]{classString != null ? classString : (classString = loadClass("java.lang.String"))});
            methodSetDone = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new Class[0]);
            // Primitive parameters are described with the wrapper TYPE constants (long here, int
            // and float below), because getMethod matches the exact declared type. Passing
            // Long.class instead would not match a long parameter and would raise
            // NoSuchMethodException.
            methodSetDuration = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[]{Long.TYPE});
            methodSetEarliestStartDate = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[]{classDate != null ? classDate : (classDate = loadClass("java.util.Date"))});
            // Two int parameters select the coordinate overload of setLocation; the next line
            // binds the Point overload under a separate field.
            methodSetLocation = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[]{Integer.TYPE, Integer.TYPE});
            methodSetLocationPoint = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[]{classPoint != null ? classPoint : (classPoint = loadClass("java.awt.Point"))});
            methodSetName = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[]{classString != null ? classString : (classString = loadClass("java.lang.String"))});
            methodSetNotes = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[]{classString != null ? classString : (classString = loadClass("java.lang.String"))});
            methodSetParentCollectionHandle = (classRemoteDSGSGetFormTask != null ? classRemoteDSGSGetFormTask : (classRemoteDSGSGetFormTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSGSGetFormTask"))).getMethod("setParentCollectionHandle", new Class[]{classString != null ? classString : (classString = loadClass("java.lang.String"))});
            methodSetProgress = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[]{Float.TYPE});
            methodSetProperty = (classRemoteDSGSGetFormTask != null ? classRemoteDSGSGetFormTask : (classRemoteDSGSGetFormTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSGSGetFormTask"))).getMethod("setProperty", new Class[]{classString != null ? classString : (classString = loadClass("java.lang.String")), classSerializable != null ? classSerializable : (classSerializable = loadClass("java.io.Serializable"))});
            methodSetResource = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[]{classDSHandle != null ? classDSHandle : (classDSHandle = loadClass("com.cymelia.docushare.DSHandle"))});
            methodSetScopedID = (classRemoteDSTask != null ? classRemoteDSTask : (classRemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class[]{Integer.TYPE});
            methodSetSuppliedDocument = (classRemoteDSGSGetFormTask != null ? classRemoteDSGSGetFormTask : (classRemoteDSGSGetFormTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSGSGetFormTask"))).getMethod("setSuppliedDocument", new Class[]{classString != null ? classString : (classString = loadClass("java.lang.String"))});
        } catch (NoSuchMethodException e) {
            // Any unresolved method leaves the stub unusable: this Error, like the
            // NoClassDefFoundError from loadClass, escapes the static initializer. The class then
            // fails to initialize, and later attempts to use it fail as well.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Takes the reference to the exported remote object; RemoteStub keeps it in the inherited ref
     * field that every forwarding method dereferences. With a null reference, each call would end
     * in NullPointerException, which the first catch rethrows unchanged.
     */
    public DralaGSGetFormTaskImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * No arguments, so the params array is null. Catch order matters: RuntimeException comes first
     * so unchecked failures are not wrapped. RemoteException and DSException are rethrown as
     * declared. Only the leftover checked exceptions, which the throws clause cannot carry, become
     * UnexpectedException. Errors are not caught at all.
     */
    public void abort() throws DSException, RemoteException {
        try {
            // ref.invoke marshals the call, waits for the reply and rethrows whatever the remote
            // method threw. The long is this method's hash, which the receiving side must compute
            // identically for abort() or the call is rejected.
            this.ref.invoke(this, methodAbort, null, 3595063641135311172L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            // UnexpectedException is itself a RemoteException, so callers see an undeclared
            // checked failure as a remote failure, with the original exception kept as its cause.
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The task is sent as the single element of the params array. RMI marshalling decides its form
     * on the wire: an exported remote object travels as its stub, and any other object must be
     * serializable.
     */
    public void addPredecessor(DSTask toAdd) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodAddPredecessor, new Object[]{toAdd}, -4056868999967420665L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Used only by the static initializer. Class.forName resolves the name with the loader that
     * loaded this stub, and a checked ClassNotFoundException becomes NoClassDefFoundError with the
     * same message. A missing class therefore aborts initialization without a catch at every
     * lookup.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Same no-argument forwarding as abort; only the Method field and the hash differ. Copying
     * this shape for another operation means changing both together, since a mismatched pair
     * targets the wrong remote method.
     */
    public void forceDone() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodForceDone, null, 806606541864827552L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns nothing, and the stub holds no task state of its own. Any effect of this call is
     * visible only through later remote reads such as getState.
     */
    public void forceReady() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodForceReady, null, 6850469515934230198L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns the unmarshalled reply without any cast, so the caller receives whatever object the
     * remote method returns and must check its type before use. A null key is sent as null.
     */
    public Object getAttribute(String key) throws DSException, RemoteException {
        try {
            return this.ref.invoke(this, methodGetAttribute, new Object[]{key}, -7800346774713984066L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The reply is cast to String. Any other type would raise ClassCastException, a
     * RuntimeException, which leaves through the first catch without being wrapped.
     */
    public String getCreatedDocumentHandle() throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, methodGetCreatedDocumentHandle, null, -2514185103198524122L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Cast to DSHandle. A null reply stays null, because casting null never fails.
     */
    public DSHandle getDSGroupRole() throws DSException, RemoteException {
        try {
            return (DSHandle) this.ref.invoke(this, methodGetDSGroupRole, null, -7414439970292929908L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Each getter is its own network round trip. Reading several properties in a row gives values
     * taken at different moments, since nothing here snapshots the task.
     */
    public DSTaskID getDSTaskID() throws DSException, RemoteException {
        try {
            return (DSTaskID) this.ref.invoke(this, methodGetDSTaskID, null, -3389127895960926985L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The reply arrives boxed as a Long and is unboxed with longValue(). A null reply would throw
     * NullPointerException during unboxing, which passes through the RuntimeException branch.
     */
    public long getDuration() throws DSException, RemoteException {
        try {
            return ((Long) this.ref.invoke(this, methodGetDuration, null, -8674195604702705958L)).longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Of the three date getters, only this one has a matching setter in this stub
     * (setEarliestStartDate); getStartDate and getEndDate are read-only here.
     */
    public Date getEarliestStartDate() throws DSException, RemoteException {
        try {
            return (Date) this.ref.invoke(this, methodGetEarliestStartDate, null, 3459002881962925184L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Cast to Date like the other date getters. It is fetched independently of getStartDate, so
     * the two can come from different moments.
     */
    public Date getEndDate() throws DSException, RemoteException {
        try {
            return (Date) this.ref.invoke(this, methodGetEndDate, null, -4343768589053738267L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns a java.awt.Point. The two setLocation overloads below accept either a Point or
     * separate x and y values.
     */
    public Point getLocation() throws DSException, RemoteException {
        try {
            return (Point) this.ref.invoke(this, methodGetLocation, null, -1822269378855733364L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Null params array and a String cast; setName writes the value with its own call and hash.
     */
    public String getName() throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, methodGetName, null, 6317137956467216454L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Same shape as getName: no arguments, reply cast to String, paired with setNotes.
     */
    public String getNotes() throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, methodGetNotes, null, 1439440066336720400L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Cast to DSTask, the plain workflow interface. Reaching the remote-only operations of this
     * stub's interfaces through the result would need a further cast.
     */
    public DSTask getParent() throws DSException, RemoteException {
        try {
            return (DSTask) this.ref.invoke(this, methodGetParent, null, -5576154698288760062L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Raw ArrayList cast: element types are not checked here, so a wrong element type shows up
     * only when the caller reads and casts an element. After addPredecessor or removePredecessor,
     * the list must be fetched again to see the change.
     */
    public ArrayList getPredecessors() throws DSException, RemoteException {
        try {
            return (ArrayList) this.ref.invoke(this, methodGetPredecessors, null, -8892609140551249114L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Unboxed from Float with floatValue(). setProgress boxes its argument the same way, and this
     * stub enforces no range on either side.
     */
    public float getProgress() throws DSException, RemoteException {
        try {
            return ((Float) this.ref.invoke(this, methodGetProgress, null, 7760517389683041827L)).floatValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns a DSHandle like getDSGroupRole. Both have setters taking a DSHandle: setResource and
     * setDSGroupRole.
     */
    public DSHandle getResource() throws DSException, RemoteException {
        try {
            return (DSHandle) this.ref.invoke(this, methodGetResource, null, 4882999769776515960L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Unboxed from Integer with intValue(); setScopedID sends the value boxed the same way.
     */
    public int getScopedID() throws DSException, RemoteException {
        try {
            return ((Integer) this.ref.invoke(this, methodGetScopedID, null, 7965220928974192445L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Start and end dates come from separate calls with separate hashes, and this stub keeps
     * neither of them.
     */
    public Date getStartDate() throws DSException, RemoteException {
        try {
            return (Date) this.ref.invoke(this, methodGetStartDate, null, -4207498389847345344L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The only getter typed DSTaskState. abort, forceDone, forceReady and setDone return void, so
     * reading the state afterwards takes this separate call.
     */
    public DSTaskState getState() throws DSException, RemoteException {
        try {
            return (DSTaskState) this.ref.invoke(this, methodGetState, null, -7122574120112567347L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Raw ArrayList like getPredecessors. This stub has no call that adds or removes successors,
     * unlike predecessors.
     */
    public ArrayList getSuccessors() throws DSException, RemoteException {
        try {
            return (ArrayList) this.ref.invoke(this, methodGetSuccessors, null, -6964904694839780212L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * An int unboxed from Integer, while getTemplateUID returns a String. They are separate remote
     * calls with separate hashes.
     */
    public int getTemplateId() throws DSException, RemoteException {
        try {
            return ((Integer) this.ref.invoke(this, methodGetTemplateId, null, -5863628649201522130L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Cast to String. It is independent of getTemplateId, so reading both takes two round trips.
     */
    public String getTemplateUID() throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, methodGetTemplateUID, null, 3731141152128643650L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Cast to DSWorkflow. As with getParent, the result's behavior is decided by the object the
     * remote side returns.
     */
    public DSWorkflow getWorkflow() throws DSException, RemoteException {
        try {
            return (DSWorkflow) this.ref.invoke(this, methodGetWorkflow, null, 5473626389812657762L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Unboxed from Boolean with booleanValue(), so a null reply would end in NullPointerException
     * rather than false.
     */
    public boolean isRoot() throws DSException, RemoteException {
        try {
            return ((Boolean) this.ref.invoke(this, methodIsRoot, null, 7675313907183588990L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns nothing, so the caller cannot tell through this stub whether anything was stored
     * under key. Failures surface only as the exceptions sorted by the catches.
     */
    public void removeAttribute(String key) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodRemoveAttribute, new Object[]{key}, 6567373935094810102L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Mirror of addPredecessor, with its own Method field and hash; the task argument is
     * marshalled the same way.
     */
    public void removePredecessor(DSTask toRemove) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodRemovePredecessor, new Object[]{toRemove}, 7356585080390114740L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The value is typed Serializable so RMI can marshal it. Both arguments travel in one Object
     * array in declared order, key first, which is the order the remote method receives them.
     */
    public void setAttribute(String key, Serializable value) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetAttribute, new Object[]{key, value}, -1868305656361294420L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Three-argument overload bound to methodSetAttributeWithClass and its own hash. The Class
     * object is marshalled too, which works because Class is serializable.
     */
    public void setAttribute(String key, Serializable value, Class objectClass) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetAttributeWithClass, new Object[]{key, value, objectClass}, -1705197839865830924L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Forwards the handle unchanged as the only argument; getDSGroupRole reads it back with a
     * separate call.
     */
    public void setDSGroupRole(DSHandle dragId) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetDSGroupRole, new Object[]{dragId}, 8455760448167682493L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Handles here are plain Strings, unlike setResource and setDSGroupRole, which take DSHandle
     * objects. The stub does not check the string's form.
     */
    public void setDSObjectHandle(String objHandle) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetDSObjectHandle, new Object[]{objHandle}, 7104982885628944074L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Single String argument forwarded unchanged; nothing in this stub reads the title back.
     */
    public void setDocumentTitle(String title) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetDocumentTitle, new Object[]{title}, 6753063017951056247L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * No arguments, so params is null. Its effect can only be observed through later remote reads
     * such as getState.
     */
    public void setDone() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetDone, null, 5780135415828257098L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The long is boxed into a Long because invoke takes an Object array; the Method was resolved
     * with Long.TYPE, so the remote side receives it as a primitive long again.
     */
    public void setDuration(long duration) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetDuration, new Object[]{new Long(duration)}, -6704128985975431065L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The Date is sent as the single argument, and a null Date is forwarded as null.
     * getEarliestStartDate reads the value back.
     */
    public void setEarliestStartDate(Date earliest) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetEarliestStartDate, new Object[]{earliest}, 6994499590828868465L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Both coordinates are boxed in x, y order. This overload uses methodSetLocation and its own
     * hash, separate from the Point overload below.
     */
    public void setLocation(int x, int y) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetLocation, new Object[]{new Integer(x), new Integer(y)}, 1584955867090452863L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Point overload bound to methodSetLocationPoint. Swapping the Method fields between the two
     * overloads would pair one argument with a two-parameter method, or the reverse.
     */
    public void setLocation(Point location) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetLocationPoint, new Object[]{location}, -5298477244402239479L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Single String argument; getName reads the value back with its own call.
     */
    public void setName(String name) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetName, new Object[]{name}, 1344297395548290975L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Same shape as setName, with its own Method field and hash.
     */
    public void setNotes(String notes) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetNotes, new Object[]{notes}, 8571358273891748051L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * String handle forwarded unchanged. It is one of the six operations resolved on
     * RemoteDSGSGetFormTask, not on RemoteDSTask.
     */
    public void setParentCollectionHandle(String parentCollHandle) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetParentCollectionHandle, new Object[]{parentCollHandle}, 708050999794717163L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The float is boxed into a Float to fit the Object array. No range check happens here, so
     * values such as -1 or 2.5 are sent as given.
     */
    public void setProgress(float newProgress) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetProgress, new Object[]{new Float(newProgress)}, -7148391885744113496L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Same parameter shape as the two-argument setAttribute, but declared on RemoteDSGSGetFormTask
     * and sent with a different Method and hash, so the two reach different remote methods.
     */
    public void setProperty(String key, Serializable val) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetProperty, new Object[]{key, val}, -4901960947764101996L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * DSHandle argument forwarded unchanged; getResource reads it back.
     */
    public void setResource(DSHandle newResource) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetResource, new Object[]{newResource}, 1458478240053798885L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The int is boxed into an Integer. Any value, including negatives and zero, is sent
     * unchanged, since the stub validates nothing.
     */
    public void setScopedID(int id) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetScopedID, new Object[]{new Integer(id)}, -9199472327722417171L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Takes a String handle like setDSObjectHandle, but goes through a separate Method and hash,
     * so the two calls cannot be swapped. The stub does not check the string's form.
     */
    public void setSuppliedDocument(String objHandle) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, methodSetSuppliedDocument, new Object[]{objHandle}, -8809032645069029181L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }
}
