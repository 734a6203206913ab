/*
 * Client-side proxy for a remote placeholder-document workflow task. Each interface method
 * forwards its call over Java RMI through the RemoteRef held by RemoteStub and returns the
 * server's reply. A static initializer resolves a reflective Method handle for every forwarded
 * operation once, when the class loads. The four creation-specific operations are looked up on
 * RemoteDSCreatePlaceholderDocumentTask and all others on RemoteDSTask. Each method passes its
 * handle, its boxed arguments and a fixed method hash to RemoteRef.invoke, then casts or unboxes
 * the Object result to the declared type, so the handles must be set before any call can work.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSCreatePlaceholderDocumentTask;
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
 * Declares no instance fields of its own, so the stub carries no task state. Every read and write
 * goes to the remote object through the inherited ref.
 */
public final class DralaCreatePlaceholderDocumentTaskImpl_Stub extends RemoteStub implements RemoteDSCreatePlaceholderDocumentTask, RemoteDSSynchronousTask, RemoteDSTask {
    /**
     * Stubs are marshalled to clients as serialized objects, so this value must agree between the
     * writing and reading sides or deserialization fails with InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    /**
     * One handle per forwarded operation, assigned in the static initializer and read only by the
     * matching method. The numeric suffixes follow the method names in alphabetical order, and the
     * paired setAttribute and setLocation handles tell overloads apart by parameter list.
     */
    private static Method $method_abort_0;
    private static Method $method_addPredecessor_1;
    private static Method $method_forceDone_2;
    private static Method $method_forceReady_3;
    private static Method $method_getAttribute_4;
    private static Method $method_getCreatedDocumentHandle_5;
    private static Method $method_getDSGroupRole_6;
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
    private static Method $method_setAttribute_28;
    private static Method $method_setAttribute_29;
    private static Method $method_setDSGroupRole_30;
    private static Method $method_setDocumentTitle_31;
    private static Method $method_setDone_32;
    private static Method $method_setDuration_33;
    private static Method $method_setEarliestStartDate_34;
    private static Method $method_setLocation_35;
    private static Method $method_setLocation_36;
    private static Method $method_setName_37;
    private static Method $method_setNotes_38;
    private static Method $method_setParentCollectionHandle_39;
    private static Method $method_setProgress_40;
    private static Method $method_setProperty_41;
    private static Method $method_setResource_42;
    private static Method $method_setScopedID_43;
    /**
     * Class caches for interface and parameter types. Each starts null and is filled by class$ the
     * first time the static initializer needs that type, and later lookups in the same block reuse
     * the stored value.
     */
    static Class class$com$xerox$docushare$DSHandle;
    static Class class$com$xerox$docushare$workflow$DSTask;
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSCreatePlaceholderDocumentTask;
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
    static Class class$java$awt$Point;
    static Class class$java$io$Serializable;
    static Class class$java$lang$Class;
    static Class class$java$lang$String;
    static Class class$java$util$Date;

    // Resolves the remote interface methods once; the stub invokes them by these handles.
    static {
        try {
            Class remoteTaskClass;
            Class paramClass;
            // The interface is loaded by name only while its cache is still null. A failed load
            // throws NoClassDefFoundError out of class$, which stops initialization of this stub
            // class before any handle is used.
            if (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) {
                remoteTaskClass = class$com$xerox$docushare$workflow$impl$RemoteDSTask;
            } else {
                remoteTaskClass = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSTask = remoteTaskClass;
            }
            // An empty parameter array selects the no-argument form. getMethod also finds public
            // methods inherited from superinterfaces, so the lookup succeeds wherever in the
            // interface hierarchy abort is declared.
            $method_abort_0 = remoteTaskClass.getMethod("abort", new Class[0]);
            // addPredecessor takes a DSTask, so its one-slot parameter array is filled only after
            // DSTask has gone through the same cache-or-load step.
            Class[] addPredecessorParams = new Class[1];
            if (class$com$xerox$docushare$workflow$DSTask != null) {
                paramClass = class$com$xerox$docushare$workflow$DSTask;
            } else {
                paramClass = class$("com.cymelia.docushare.workflow.DSTask");
                class$com$xerox$docushare$workflow$DSTask = paramClass;
            }
            addPredecessorParams[0] = paramClass;
            $method_addPredecessor_1 = remoteTaskClass.getMethod("addPredecessor", addPredecessorParams);
            $method_forceDone_2 = remoteTaskClass.getMethod("forceDone", new Class[0]);
            $method_forceReady_3 = remoteTaskClass.getMethod("forceReady", new Class[0]);
            // The String class is cached inside the conditional expression on first use, so every
            // later String lookup in this block skips class$.
            $method_getAttribute_4 = remoteTaskClass.getMethod("getAttribute", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))});
            // The placeholder interface is loaded lazily like the base interface. It supplies
            // getCreatedDocumentHandle, setDocumentTitle, setParentCollectionHandle and
            // setProperty, and every other handle comes from RemoteDSTask.
            Class placeholderTaskClass = class$com$xerox$docushare$workflow$impl$RemoteDSCreatePlaceholderDocumentTask;
            if (placeholderTaskClass == null) {
                placeholderTaskClass = class$("com.cymelia.docushare.workflow.impl.RemoteDSCreatePlaceholderDocumentTask");
                class$com$xerox$docushare$workflow$impl$RemoteDSCreatePlaceholderDocumentTask = placeholderTaskClass;
            }
            $method_getCreatedDocumentHandle_5 = placeholderTaskClass.getMethod("getCreatedDocumentHandle", new Class[0]);
            // These getters take no arguments and are each resolved on RemoteDSTask with an empty
            // parameter array.
            $method_getDSGroupRole_6 = remoteTaskClass.getMethod("getDSGroupRole", new Class[0]);
            $method_getDSTaskID_7 = remoteTaskClass.getMethod("getDSTaskID", new Class[0]);
            $method_getDuration_8 = remoteTaskClass.getMethod("getDuration", new Class[0]);
            $method_getEarliestStartDate_9 = remoteTaskClass.getMethod("getEarliestStartDate", new Class[0]);
            $method_getEndDate_10 = remoteTaskClass.getMethod("getEndDate", new Class[0]);
            $method_getLocation_11 = remoteTaskClass.getMethod("getLocation", new Class[0]);
            $method_getName_12 = remoteTaskClass.getMethod("getName", new Class[0]);
            $method_getNotes_13 = remoteTaskClass.getMethod("getNotes", new Class[0]);
            $method_getParent_14 = remoteTaskClass.getMethod("getParent", new Class[0]);
            $method_getPredecessors_15 = remoteTaskClass.getMethod("getPredecessors", new Class[0]);
            $method_getProgress_16 = remoteTaskClass.getMethod("getProgress", new Class[0]);
            $method_getResource_17 = remoteTaskClass.getMethod("getResource", new Class[0]);
            $method_getScopedID_18 = remoteTaskClass.getMethod("getScopedID", new Class[0]);
            $method_getStartDate_19 = remoteTaskClass.getMethod("getStartDate", new Class[0]);
            $method_getState_20 = remoteTaskClass.getMethod("getState", new Class[0]);
            $method_getSuccessors_21 = remoteTaskClass.getMethod("getSuccessors", new Class[0]);
            $method_getTemplateId_22 = remoteTaskClass.getMethod("getTemplateId", new Class[0]);
            $method_getTemplateUID_23 = remoteTaskClass.getMethod("getTemplateUID", new Class[0]);
            $method_getWorkflow_24 = remoteTaskClass.getMethod("getWorkflow", new Class[0]);
            $method_isRoot_25 = remoteTaskClass.getMethod("isRoot", new Class[0]);
            $method_removeAttribute_26 = remoteTaskClass.getMethod("removeAttribute", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))});
            // DSTask was already cached for addPredecessor above, so the cached branch is the one
            // taken here.
            Class[] removePredecessorParams = new Class[1];
            if (class$com$xerox$docushare$workflow$DSTask != null) {
                paramClass = class$com$xerox$docushare$workflow$DSTask;
            } else {
                paramClass = class$("com.cymelia.docushare.workflow.DSTask");
                class$com$xerox$docushare$workflow$DSTask = paramClass;
            }
            removePredecessorParams[0] = paramClass;
            $method_removePredecessor_27 = remoteTaskClass.getMethod("removePredecessor", removePredecessorParams);
            // The two setAttribute overloads differ only by the trailing Class parameter. Each
            // gets its own handle here and its own method hash in the forwarding methods below.
            $method_setAttribute_28 = remoteTaskClass.getMethod("setAttribute", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = class$("java.io.Serializable"))});
            $method_setAttribute_29 = remoteTaskClass.getMethod("setAttribute", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = class$("java.io.Serializable")), class$java$lang$Class != null ? class$java$lang$Class : (class$java$lang$Class = class$("java.lang.Class"))});
            // setDSGroupRole and setResource both take a DSHandle. This first resolution fills the
            // cache that the setResource lookup later reuses.
            Class[] setDSGroupRoleParams = new Class[1];
            if (class$com$xerox$docushare$DSHandle != null) {
                paramClass = class$com$xerox$docushare$DSHandle;
            } else {
                paramClass = class$("com.cymelia.docushare.DSHandle");
                class$com$xerox$docushare$DSHandle = paramClass;
            }
            setDSGroupRoleParams[0] = paramClass;
            $method_setDSGroupRole_30 = remoteTaskClass.getMethod("setDSGroupRole", setDSGroupRoleParams);
            $method_setDocumentTitle_31 = placeholderTaskClass.getMethod("setDocumentTitle", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))});
            $method_setDone_32 = remoteTaskClass.getMethod("setDone", new Class[0]);
            // Primitive parameters are matched with the wrapper's TYPE constant. Using Long.class
            // instead of Long.TYPE would not match setDuration(long) and would raise
            // NoSuchMethodException.
            $method_setDuration_33 = remoteTaskClass.getMethod("setDuration", new Class[]{Long.TYPE});
            $method_setEarliestStartDate_34 = remoteTaskClass.getMethod("setEarliestStartDate", new Class[]{class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))});
            // setLocation has two overloads: one takes two ints (handle 35) and one takes a Point
            // (handle 36). Both int slots share the single Integer.TYPE value.
            Class[] setLocationXYParams = new Class[2];
            Class intType = Integer.TYPE;
            setLocationXYParams[0] = intType;
            setLocationXYParams[1] = intType;
            $method_setLocation_35 = remoteTaskClass.getMethod("setLocation", setLocationXYParams);
            Class[] setLocationPointParams = new Class[1];
            if (class$java$awt$Point != null) {
                paramClass = class$java$awt$Point;
            } else {
                paramClass = class$("java.awt.Point");
                class$java$awt$Point = paramClass;
            }
            setLocationPointParams[0] = paramClass;
            $method_setLocation_36 = remoteTaskClass.getMethod("setLocation", setLocationPointParams);
            $method_setName_37 = remoteTaskClass.getMethod("setName", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))});
            $method_setNotes_38 = remoteTaskClass.getMethod("setNotes", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))});
            $method_setParentCollectionHandle_39 = placeholderTaskClass.getMethod("setParentCollectionHandle", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))});
            // setProgress declares a primitive float parameter, so it is matched through
            // Float.TYPE rather than the Float class.
            $method_setProgress_40 = remoteTaskClass.getMethod("setProgress", new Class[]{Float.TYPE});
            $method_setProperty_41 = placeholderTaskClass.getMethod("setProperty", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = class$("java.io.Serializable"))});
            Class[] setResourceParams = new Class[1];
            if (class$com$xerox$docushare$DSHandle != null) {
                paramClass = class$com$xerox$docushare$DSHandle;
            } else {
                paramClass = class$("com.cymelia.docushare.DSHandle");
                class$com$xerox$docushare$DSHandle = paramClass;
            }
            setResourceParams[0] = paramClass;
            $method_setResource_42 = remoteTaskClass.getMethod("setResource", setResourceParams);
            // setScopedID is the last handle. If it resolves, every forwarding method has a
            // non-null handle to pass to invoke.
            $method_setScopedID_43 = remoteTaskClass.getMethod("setScopedID", new Class[]{Integer.TYPE});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * RemoteStub keeps the given RemoteRef in its protected ref field, which is the only path
     * every forwarding method uses to reach the server object.
     */
    public DralaCreatePlaceholderDocumentTaskImpl_Stub(RemoteRef remoteRef) {
        super(remoteRef);
    }

    /**
     * Static initializers may not throw checked exceptions, so ClassNotFoundException from
     * Class.forName is turned into NoClassDefFoundError carrying the original message.
     */
    static Class class$(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Passes a null argument array, which RemoteRef.invoke accepts for no-argument operations, and
     * ignores the returned Object because abort is void.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void abort() throws DSException, RemoteException {
        try {
            // The trailing long is the method hash RMI uses to identify the operation on the
            // server. It belongs to this exact signature, so renaming the method or changing its
            // parameter list without changing the hash breaks dispatch.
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
     * Puts the single DSTask argument into a one-element array that matches addPredecessor's
     * parameter list. The predecessor link is kept by the remote task, not by this stub.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void addPredecessor(DSTask task) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_addPredecessor_1, new Object[]{task}, -4056868999967420665L);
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
     * Takes no arguments and returns nothing, so a caller can observe only normal return or one of
     * the three rethrown exception kinds.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void forceDone() throws DSException, RemoteException {
        try {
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
     * Built like forceDone, with its own handle and method hash. Swapping the hashes of the two
     * would run the wrong operation on the server.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void forceReady() throws DSException, RemoteException {
        try {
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
     * Returns the reply without a cast because the interface declares Object. The name, null
     * included, goes to the server unchecked.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public Object getAttribute(String name) throws DSException, RemoteException {
        try {
            return this.ref.invoke(this, $method_getAttribute_4, new Object[]{name}, -7800346774713984066L);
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
     * A placeholder-specific call resolved on the placeholder interface. The reply is cast to
     * String, so a reply of another type surfaces as ClassCastException through the
     * RuntimeException clause.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSCreatePlaceholderDocumentTask
    public String getCreatedDocumentHandle() throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, $method_getCreatedDocumentHandle_5, null, -2514185103198524122L);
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
     * The reply is cast to DSHandle. A null reply stays null, since casting null never fails.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public DSHandle getDSGroupRole() throws DSException, RemoteException {
        try {
            return (DSHandle) this.ref.invoke(this, $method_getDSGroupRole_6, null, -7414439970292929908L);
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
     * The cast to DSTaskID happens after the remote call returns, so a type mismatch is reported
     * only once the server has already answered.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public DSTaskID getDSTaskID() throws DSException, RemoteException {
        try {
            return (DSTaskID) this.ref.invoke(this, $method_getDSTaskID_7, null, -3389127895960926985L);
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
     * The primitive long comes back boxed as a Long and is unboxed with longValue(). A null reply
     * would throw NullPointerException, which the RuntimeException clause rethrows as it is.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public long getDuration() throws DSException, RemoteException {
        try {
            return ((Long) this.ref.invoke(this, $method_getDuration_8, null, -8674195604702705958L)).longValue();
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
     * Date is not a remote type, so RMI returns it by value. Changing the returned Date on the
     * client does not change the task; setEarliestStartDate does that.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public Date getEarliestStartDate() throws DSException, RemoteException {
        try {
            return (Date) this.ref.invoke(this, $method_getEarliestStartDate_9, null, 3459002881962925184L);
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
     * Same cast-and-return pattern as getStartDate, but with a separate handle and hash for the
     * end date.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public Date getEndDate() throws DSException, RemoteException {
        try {
            return (Date) this.ref.invoke(this, $method_getEndDate_10, null, -4343768589053738267L);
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
     * Cast to java.awt.Point. The value can be set through either setLocation overload below,
     * which share no handle with this getter.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public Point getLocation() throws DSException, RemoteException {
        try {
            return (Point) this.ref.invoke(this, $method_getLocation_11, null, -1822269378855733364L);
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
     * The String reply is returned as received. No trimming or default is applied on this side.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public String getName() throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, $method_getName_12, null, 6317137956467216454L);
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
     * Forwards with no arguments and casts the reply to String. A null reply is passed back to the
     * caller unchanged.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public String getNotes() throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, $method_getNotes_13, null, 1439440066336720400L);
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
     * The reply is cast to DSTask and returned with no check on this side for a task without a
     * parent.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public DSTask getParent() throws DSException, RemoteException {
        try {
            return (DSTask) this.ref.invoke(this, $method_getParent_14, null, -5576154698288760062L);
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
     * Returned as a raw ArrayList. The stub does not check element types, so callers cast the
     * elements themselves.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public ArrayList getPredecessors() throws DSException, RemoteException {
        try {
            return (ArrayList) this.ref.invoke(this, $method_getPredecessors_15, null, -8892609140551249114L);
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
     * Unboxes a Float reply with floatValue(). As with the other primitive getters, a null reply
     * ends in NullPointerException.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public float getProgress() throws DSException, RemoteException {
        try {
            return ((Float) this.ref.invoke(this, $method_getProgress_16, null, 7760517389683041827L)).floatValue();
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
     * Cast to DSHandle, the same type setResource sends, so a value read here can be passed back
     * unchanged.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public DSHandle getResource() throws DSException, RemoteException {
        try {
            return (DSHandle) this.ref.invoke(this, $method_getResource_17, null, 4882999769776515960L);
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
     * The int result comes back as an Integer and is unboxed with intValue(). It pairs with
     * setScopedID, which boxes the same type on the way out.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public int getScopedID() throws DSException, RemoteException {
        try {
            return ((Integer) this.ref.invoke(this, $method_getScopedID_18, null, 7965220928974192445L)).intValue();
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
     * The reply is cast to Date. It has its own handle, separate from getEarliestStartDate, though
     * both return the same type.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public Date getStartDate() throws DSException, RemoteException {
        try {
            return (Date) this.ref.invoke(this, $method_getStartDate_19, null, -4207498389847345344L);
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
     * Cast to DSTaskState. The stub never caches state, so each call makes a fresh round trip to
     * the server.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public DSTaskState getState() throws DSException, RemoteException {
        try {
            return (DSTaskState) this.ref.invoke(this, $method_getState_20, null, -7122574120112567347L);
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
     * Mirrors getPredecessors with a separate handle and hash. It also returns an unchecked raw
     * ArrayList.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public ArrayList getSuccessors() throws DSException, RemoteException {
        try {
            return (ArrayList) this.ref.invoke(this, $method_getSuccessors_21, null, -6964904694839780212L);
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
     * Returns a primitive int unboxed from Integer. getTemplateUID below returns a String, and the
     * two are separate remote operations.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public int getTemplateId() throws DSException, RemoteException {
        try {
            return ((Integer) this.ref.invoke(this, $method_getTemplateId_22, null, -5863628649201522130L)).intValue();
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
     * Cast to String after the call. It is resolved on RemoteDSTask, not on the placeholder
     * interface.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public String getTemplateUID() throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, $method_getTemplateUID_23, null, 3731141152128643650L);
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
     * The reply is cast to DSWorkflow and returned without a local null check.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public DSWorkflow getWorkflow() throws DSException, RemoteException {
        try {
            return (DSWorkflow) this.ref.invoke(this, $method_getWorkflow_24, null, 5473626389812657762L);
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
     * Unboxes a Boolean reply with booleanValue(). A null reply would raise NullPointerException
     * instead of reading as false.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public boolean isRoot() throws DSException, RemoteException {
        try {
            return ((Boolean) this.ref.invoke(this, $method_isRoot_25, null, 7675313907183588990L)).booleanValue();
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
     * Sends only the attribute name. Whether an absent name is an error is decided on the server
     * and would arrive as DSException.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void removeAttribute(String name) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_removeAttribute_26, new Object[]{name}, 6567373935094810102L);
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
     * The counterpart of addPredecessor: it passes the same one-element DSTask array shape, but
     * with its own handle and hash.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void removePredecessor(DSTask task) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_removePredecessor_27, new Object[]{task}, 7356585080390114740L);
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
     * The value must be Serializable so RMI can marshal it. If marshalling fails, the call fails
     * with a RemoteException before the server runs the operation.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setAttribute(String name, Serializable value) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setAttribute_28, new Object[]{name, value}, -1868305656361294420L);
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
     * The three-argument overload also sends a Class object. It goes out under handle 29 and a
     * different hash from the two-argument form.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setAttribute(String name, Serializable value, Class type) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setAttribute_29, new Object[]{name, value, type}, -1705197839865830924L);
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
     * Sends one DSHandle. The matching getter, getDSGroupRole, reads it back as a separate remote
     * call.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setDSGroupRole(DSHandle handle) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDSGroupRole_30, new Object[]{handle}, 8455760448167682493L);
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
     * A placeholder-specific setter resolved on the placeholder interface. The title String goes
     * to the server as given.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSCreatePlaceholderDocumentTask
    public void setDocumentTitle(String title) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDocumentTitle_31, new Object[]{title}, 6753063017951056247L);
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
     * A no-argument, void call. Any refusal by the server comes back as DSException, which is
     * rethrown unchanged.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setDone() throws DSException, RemoteException {
        try {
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
     * The long is boxed into a Long because invoke takes an Object array. RMI unboxes it on the
     * server to match setDuration(long).
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setDuration(long duration) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDuration_33, new Object[]{new Long(duration)}, -6704128985975431065L);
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
     * Sends the Date by value. Changing the caller's Date after the call does not reach the
     * server.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setEarliestStartDate(Date date) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setEarliestStartDate_34, new Object[]{date}, 6994499590828868465L);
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
     * Both coordinates are boxed separately. For example, setLocation(10, 20) sends the array
     * {Integer 10, Integer 20} under handle 35, not the Point overload.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setLocation(int x, int y) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setLocation_35, new Object[]{new Integer(x), new Integer(y)}, 1584955867090452863L);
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
     * Sends the whole Point as one argument under handle 36. The Point must be serializable for
     * marshalling, which java.awt.Point is.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setLocation(Point point) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setLocation_36, new Object[]{point}, -5298477244402239479L);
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
     * The name String is sent as given. No length or null check happens on this side.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setName(String name) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setName_37, new Object[]{name}, 1344297395548290975L);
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
     * Same single-String shape as setName. The operations are kept apart only by their handles and
     * hashes.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setNotes(String notes) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setNotes_38, new Object[]{notes}, 8571358273891748051L);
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
     * Names the parent collection by a String, unlike setResource and setDSGroupRole, which take a
     * DSHandle.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSCreatePlaceholderDocumentTask
    public void setParentCollectionHandle(String handle) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setParentCollectionHandle_39, new Object[]{handle}, 708050999794717163L);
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
     * The float is boxed into a Float; for example, 0.5f is sent as Float 0.5. No range check is
     * made before sending.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setProgress(float progress) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setProgress_40, new Object[]{new Float(progress)}, -7148391885744113496L);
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
     * Has the same (String, Serializable) shape as setAttribute, but is declared on the
     * placeholder interface and resolved there with its own handle and hash.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSCreatePlaceholderDocumentTask
    public void setProperty(String name, Serializable value) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setProperty_41, new Object[]{name, value}, -4901960947764101996L);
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
     * Wraps the DSHandle in a one-element array. Its handle was resolved after setDSGroupRole had
     * already cached the DSHandle class.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setResource(DSHandle handle) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setResource_42, new Object[]{handle}, 1458478240053798885L);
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
     * The int is boxed into an Integer for transport. Together with getScopedID, it reads and
     * writes the same task property remotely.
     */
    @Override // com.cymelia.docushare.workflow.impl.RemoteDSTask
    public void setScopedID(int scopedID) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setScopedID_43, new Object[]{new Integer(scopedID)}, -9199472327722417171L);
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
}
