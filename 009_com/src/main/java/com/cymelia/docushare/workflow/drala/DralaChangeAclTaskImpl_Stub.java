/*
 * Forwards each call on a remote change-ACL workflow task to a server object over Java RMI, so a
 * client can use it through its remote interfaces as if it were a local task. When the class
 * loads, a static initializer resolves one reflective Method per remote operation. Each public
 * method passes that Method, its boxed arguments and a fixed long identifier to the inherited
 * RemoteRef, which marshals the call, waits for the reply and returns the result; the method then
 * casts or unboxes it. The only state is the static Method and Class fields and the RemoteRef
 * given at construction, and calls need no particular order.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSChangeAclTask;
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
 * Client-side proxy that holds no task data itself, only the RemoteRef inherited from RemoteStub.
 * It implements all three remote interfaces, so a caller can type it as any of them. Being final,
 * it cannot be subclassed to change how calls are forwarded. Each public method is one blocking
 * round trip and keeps no result between calls, so two reads in a row both go to the server.
 */
public final class DralaChangeAclTaskImpl_Stub
extends RemoteStub
implements RemoteDSChangeAclTask, RemoteDSSynchronousTask, RemoteDSTask
{
    /**
     * Fixed serialization version for the stub itself, which travels in serialized form whenever a
     * task reference is passed between JVMs. Keeping the value unchanged lets a previously
     * serialized stub be read back by this class. Changing it makes such streams fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    /**
     * Reflective handles for the remote operations. The static initializer fills them once, and
     * after that they are only read. The numeric suffix only keeps the names unique, so the two
     * setAttribute overloads and the two setLocation overloads each get their own field. They are
     * never null once the class is usable, because any failed lookup aborts class initialization
     * as a whole.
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
    /**
     * Resolved from RemoteDSChangeAclTask, not from RemoteDSTask, as are the setContainerRule and
     * setDSObjectHandle handles. If that interface loses the method, the whole class fails to
     * load.
     */
    private static Method $method_setAclChanges_27;
    /**
     * Two-argument setAttribute. The next field holds the three-argument overload, which adds a
     * Class parameter, so the two must stay paired with their matching forwarding methods.
     */
    private static Method $method_setAttribute_28;
    private static Method $method_setAttribute_29;
    private static Method $method_setContainerRule_30;
    private static Method $method_setDSGroupRole_31;
    private static Method $method_setDSObjectHandle_32;
    private static Method $method_setDone_33;
    private static Method $method_setDuration_34;
    private static Method $method_setEarliestStartDate_35;
    /**
     * setLocation taking two ints. The following field is the overload that takes a Point.
     */
    private static Method $method_setLocation_36;
    private static Method $method_setLocation_37;
    private static Method $method_setName_38;
    private static Method $method_setNotes_39;
    private static Method $method_setProgress_40;
    private static Method $method_setResource_41;
    private static Method $method_setScopedID_42;
    /**
     * Class objects cached by the static initializer, so each class name goes through class$ at
     * most once during that block. They stay null until first needed. The string passed to class$
     * at each lookup decides which class is loaded, not the field name.
     */
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
    static Class class$com$xerox$docushare$workflow$DSTask;
    static Class class$java$lang$String;
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSChangeAclTask;
    static Class class$java$io$Serializable;
    static Class class$java$lang$Class;
    static Class class$com$xerox$docushare$DSHandle;
    static Class class$java$util$Date;
    static Class class$java$awt$Point;
    
    /**
     * Stores the remote reference in the inherited ref field, which every forwarding method uses.
     * A stub built with a null reference fails with NullPointerException at its first call, not
     * here.
     */
    public DralaChangeAclTaskImpl_Stub(final RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Sends abort with no arguments and discards the reply. Like every method below, it blocks for
     * one RMI round trip and returns normally only after the server method has returned.
     */
    public void abort() throws DSException, RemoteException {
        try {
            // The null array stands for the empty argument list of a parameterless method, so the
            // runtime has nothing to marshal. The long constant is the operation number
            // RemoteRef.invoke takes to identify the method to the server. It belongs to this
            // exact signature, so changing the remote method's name or parameters without a
            // matching constant makes the server reject the call as an unrecognized method.
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_abort_0, (Object[])null, 3595063641135311172L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * The given task becomes the only element of the argument array and is marshalled by the RMI
     * runtime. A null argument is sent as null, and any check on it happens on the server.
     */
    public void addPredecessor(final DSTask dsTask) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_addPredecessor_1, new Object[] { dsTask }, -4056868999967420665L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Loads a class by name for the static initializer's lookups. Class.forName here uses the
     * loader that defined this stub, so the remote interfaces and parameter types must be visible
     * to that loader.
     */
    static Class class$(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // Turns the checked ClassNotFoundException into an Error with the same message, so the
            // static initializer needs no separate catch for it. Thrown during class
            // initialization, it leaves the stub class unusable.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    /**
     * Sends forceDone with no arguments and ignores the reply. It fails with the same exception
     * sorting as abort, so a DSException from the server reaches the caller unchanged.
     */
    public void forceDone() throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_forceDone_2, (Object[])null, 806606541864827552L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Same shape as forceDone but bound to its own Method field and constant. Each forwarding
     * method must pair the field and constant of one and the same operation, because the RemoteRef
     * receives both.
     */
    public void forceReady() throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_forceReady_3, (Object[])null, 6850469515934230198L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * The declared return type is Object, so no cast is applied. Any serializable value the server
     * sends, including null, reaches the caller as is, and checking its type is left to the
     * caller.
     */
    public Object getAttribute(final String str) throws DSException, RemoteException {
        try {
            final Object invoke = ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getAttribute_4, new Object[] { str }, -7800346774713984066L);
            return invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * The reply is cast to DSHandle. If the server sends another type, the resulting
     * ClassCastException is unchecked and leaves through the first catch unchanged. A null reply
     * is returned as null.
     */
    public DSHandle getDSGroupRole() throws DSException, RemoteException {
        try {
            final DSHandle dsHandle = (DSHandle)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getDSGroupRole_5, (Object[])null, -7414439970292929908L);
            return dsHandle;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * The task identifier is cast the same way. A ClassCastException here would mean the two sides
     * disagree on the identifier type.
     */
    public DSTaskID getDSTaskID() throws DSException, RemoteException {
        try {
            final DSTaskID dsTaskID = (DSTaskID)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getDSTaskID_6, (Object[])null, -3389127895960926985L);
            return dsTaskID;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Casting the Object reply to long unboxes a Long: a reply of Long 3600 returns 3600L. A null
     * reply throws NullPointerException, and a reply of another wrapper type, such as Integer,
     * throws ClassCastException rather than being widened. Both are unchecked and both are
     * rethrown by the first catch.
     */
    public long getDuration() throws DSException, RemoteException {
        try {
            final long longValue = (long)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getDuration_7, (Object[])null, -8674195604702705958L);
            return longValue;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Date replies are cast, not converted or copied here, and null passes through. The caller
     * gets the Date object the runtime unmarshalled for this call.
     */
    public Date getEarliestStartDate() throws DSException, RemoteException {
        try {
            final Date date = (Date)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getEarliestStartDate_8, (Object[])null, 3459002881962925184L);
            return date;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Same cast as getEarliestStartDate. Each call makes a new round trip, so two calls can return
     * different dates if the server changes in between.
     */
    public Date getEndDate() throws DSException, RemoteException {
        try {
            final Date date = (Date)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getEndDate_9, (Object[])null, -4343768589053738267L);
            return date;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * The reply is a java.awt.Point carried as a serializable value and cast on return.
     * setLocation has matching overloads below for writing it.
     */
    public Point getLocation() throws DSException, RemoteException {
        try {
            final Point point = (Point)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getLocation_10, (Object[])null, -1822269378855733364L);
            return point;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * String reply cast and returned. Nothing here trims or checks it, and null passes through.
     */
    public String getName() throws DSException, RemoteException {
        try {
            final String s = (String)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getName_11, (Object[])null, 6317137956467216454L);
            return s;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Same as getName but for the notes operation. It has its own Method field and constant.
     */
    public String getNotes() throws DSException, RemoteException {
        try {
            final String s = (String)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getNotes_12, (Object[])null, 1439440066336720400L);
            return s;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * The parent comes back cast to DSTask. A null reply is returned as null, and isRoot is a
     * separate round trip, not derived from this result.
     */
    public DSTask getParent() throws DSException, RemoteException {
        try {
            final DSTask dsTask = (DSTask)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getParent_13, (Object[])null, -5576154698288760062L);
            return dsTask;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Returns a raw ArrayList. Its element types are whatever the server put in the list, and
     * nothing here checks them.
     */
    public ArrayList getPredecessors() throws DSException, RemoteException {
        try {
            final ArrayList list = (ArrayList)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getPredecessors_14, (Object[])null, -8892609140551249114L);
            return list;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Unboxes a Float reply: a reply of Float 0.5 returns 0.5f. A Double reply does not narrow to
     * float; it fails with ClassCastException, and null fails with NullPointerException.
     */
    public float getProgress() throws DSException, RemoteException {
        try {
            final float floatValue = (float)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getProgress_15, (Object[])null, 7760517389683041827L);
            return floatValue;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * DSHandle reply cast like getDSGroupRole, through a separate Method field and constant.
     */
    public DSHandle getResource() throws DSException, RemoteException {
        try {
            final DSHandle dsHandle = (DSHandle)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getResource_16, (Object[])null, 4882999769776515960L);
            return dsHandle;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * int unboxing of an Integer reply. A Long reply, even a small value such as 7, fails with
     * ClassCastException instead of being narrowed.
     */
    public int getScopedID() throws DSException, RemoteException {
        try {
            final int intValue = (int)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getScopedID_17, (Object[])null, 7965220928974192445L);
            return intValue;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Date cast as in getEndDate. No relation between the start, end and earliest start dates is
     * checked on this side.
     */
    public Date getStartDate() throws DSException, RemoteException {
        try {
            final Date date = (Date)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getStartDate_18, (Object[])null, -4207498389847345344L);
            return date;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * The task state is cast to DSTaskState, so it must be a serializable type on both sides of
     * the connection.
     */
    public DSTaskState getState() throws DSException, RemoteException {
        try {
            final DSTaskState dsTaskState = (DSTaskState)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getState_19, (Object[])null, -7122574120112567347L);
            return dsTaskState;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Raw ArrayList, as with getPredecessors. Element types are not checked here.
     */
    public ArrayList getSuccessors() throws DSException, RemoteException {
        try {
            final ArrayList list = (ArrayList)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getSuccessors_20, (Object[])null, -6964904694839780212L);
            return list;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * int unboxing, as in getScopedID. Only an Integer reply succeeds.
     */
    public int getTemplateId() throws DSException, RemoteException {
        try {
            final int intValue = (int)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getTemplateId_21, (Object[])null, -5863628649201522130L);
            return intValue;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * String reply cast and returned unchanged. It is fetched separately from getTemplateId, so
     * the two values come from separate calls.
     */
    public String getTemplateUID() throws DSException, RemoteException {
        try {
            final String s = (String)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getTemplateUID_22, (Object[])null, 3731141152128643650L);
            return s;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Cast to DSWorkflow. The object returned is whatever the runtime unmarshalled, which may
     * itself be a stub.
     */
    public DSWorkflow getWorkflow() throws DSException, RemoteException {
        try {
            final DSWorkflow dsWorkflow = (DSWorkflow)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_getWorkflow_23, (Object[])null, 5473626389812657762L);
            return dsWorkflow;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Unboxes a Boolean reply. A null reply throws NullPointerException instead of reading as
     * false.
     */
    public boolean isRoot() throws DSException, RemoteException {
        try {
            final boolean booleanValue = (boolean)ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_isRoot_24, (Object[])null, 7675313907183588990L);
            return booleanValue;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Sends the attribute name as the only argument. The method is void, so the reply is discarded
     * and only an exception reports failure.
     */
    public void removeAttribute(final String str) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_removeAttribute_25, new Object[] { str }, 6567373935094810102L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Mirror of addPredecessor: the task is the single marshalled argument, and the matching on
     * the server decides what counts as the same predecessor.
     */
    public void removePredecessor(final DSTask dsTask) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_removePredecessor_26, new Object[] { dsTask }, 7356585080390114740L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Forwards the ACL change text without parsing it. Any format rules are applied on the server
     * side, and a rejection comes back as DSException.
     */
    public void setAclChanges(final String str) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setAclChanges_27, new Object[] { str }, 3597722814451109564L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * The value's static type must be Serializable. Objects it contains can still fail at marshal
     * time, which surfaces as a RemoteException subclass before the server is reached.
     */
    public void setAttribute(final String s, final Serializable serializable) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setAttribute_28, new Object[] { s, serializable }, -1868305656361294420L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Adds a Class argument to the two-argument form. Class objects are serializable, so the
     * runtime sends all three values, and this overload uses its own Method field and constant.
     */
    public void setAttribute(final String s, final Serializable serializable, final Class clazz) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setAttribute_29, new Object[] { s, serializable, clazz }, -1705197839865830924L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Sends the rule text as the single argument and discards the reply. Its Method is taken from
     * RemoteDSChangeAclTask.
     */
    public void setContainerRule(final String str) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setContainerRule_30, new Object[] { str }, -5015762325785231053L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Sends the handle as the single argument. DSHandle must be serializable or remote for the
     * runtime to marshal it.
     */
    public void setDSGroupRole(final DSHandle dsHandle) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setDSGroupRole_31, new Object[] { dsHandle }, 8455760448167682493L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Takes the handle as a String, not a DSHandle, and sends it unchanged. Any parsing happens on
     * the server.
     */
    public void setDSObjectHandle(final String str) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setDSObjectHandle_32, new Object[] { str }, 7104982885628944074L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Parameterless like abort. The null argument array is again valid because the remote method
     * takes no arguments.
     */
    public void setDone() throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setDone_33, (Object[])null, 5780135415828257098L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * The primitive is boxed because invoke takes an Object array. The runtime writes it as a
     * primitive long, since the Method's parameter type is Long.TYPE, so setDuration(90) sends the
     * value 90.
     */
    public void setDuration(final long n) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setDuration_34, new Object[] { new Long(n) }, -6704128985975431065L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Sends the Date as given, and a null date is sent as null.
     */
    public void setEarliestStartDate(final Date date) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setEarliestStartDate_35, new Object[] { date }, 6994499590828868465L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Both values are boxed into separate Integer elements in parameter order, so setLocation(10,
     * 20) sends 10 then 20. Swapping them in the array would swap the two values on the server.
     */
    public void setLocation(final int i, final int j) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setLocation_36, new Object[] { new Integer(i), new Integer(j) }, 1584955867090452863L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Point overload of setLocation. Its Method was looked up with java.awt.Point as the parameter
     * type, so it never collides with the int,int form.
     */
    public void setLocation(final Point point) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setLocation_37, new Object[] { point }, -5298477244402239479L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Sends the name string as the only argument. Reads through getName make a separate call.
     */
    public void setName(final String str) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setName_38, new Object[] { str }, 1344297395548290975L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Same shape as setName, with its own Method field and constant.
     */
    public void setNotes(final String str) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setNotes_39, new Object[] { str }, 8571358273891748051L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Boxed as Float to match the Float.TYPE lookup, so setProgress(0.75f) sends 0.75. No range
     * check is made here.
     */
    public void setProgress(final float f) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setProgress_40, new Object[] { new Float(f) }, -7148391885744113496L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Sends the handle as the single argument, paired with getResource for reading it back.
     */
    public void setResource(final DSHandle dsHandle) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setResource_41, new Object[] { dsHandle }, 1458478240053798885L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Boxed as Integer to match the Integer.TYPE lookup. setScopedID(5) sends 5.
     */
    public void setScopedID(final int i) throws DSException, RemoteException {
        try {
            ref.invoke(this, DralaChangeAclTaskImpl_Stub.$method_setScopedID_42, new Object[] { new Integer(i) }, -9199472327722417171L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (DSException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    // Looks up the remote interface methods that this stub forwards to.
    static {
        // All lookups share one try, so the first missing method stops the rest and the class
        // fails to initialize. The stub is never usable with some Method fields left null.
        try {
            // Each expression reads the cached Class field and only calls class$ and stores the
            // result while the field is still null, so this first lookup loads RemoteDSTask and
            // the later ones reuse it. getMethod with an empty type array finds the public
            // no-argument method, including one inherited from a superinterface.
            DralaChangeAclTaskImpl_Stub.$method_abort_0 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new Class[0]);
            // Parameter types are listed in declaration order and must match exactly. getMethod
            // does no widening or subtype matching, so a remote signature taking a supertype of
            // DSTask would not be found.
            DralaChangeAclTaskImpl_Stub.$method_addPredecessor_1 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[] { (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask = class$("com.cymelia.docushare.workflow.DSTask")) });
            DralaChangeAclTaskImpl_Stub.$method_forceDone_2 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_forceReady_3 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new Class[0]);
            // java.lang.String is loaded and cached here on first use, and every later String
            // parameter reuses the cached Class.
            DralaChangeAclTaskImpl_Stub.$method_getAttribute_4 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[] { (DralaChangeAclTaskImpl_Stub.class$java$lang$String != null) ? DralaChangeAclTaskImpl_Stub.class$java$lang$String : (DralaChangeAclTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")) });
            DralaChangeAclTaskImpl_Stub.$method_getDSGroupRole_5 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getDSTaskID_6 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getDuration_7 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getEarliestStartDate_8 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getEndDate_9 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getLocation_10 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getName_11 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getNotes_12 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getParent_13 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getPredecessors_14 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getProgress_15 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getResource_16 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getScopedID_17 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getStartDate_18 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getState_19 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getSuccessors_20 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getTemplateId_21 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getTemplateUID_22 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_getWorkflow_23 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_isRoot_24 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new Class[0]);
            DralaChangeAclTaskImpl_Stub.$method_removeAttribute_25 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[] { (DralaChangeAclTaskImpl_Stub.class$java$lang$String != null) ? DralaChangeAclTaskImpl_Stub.class$java$lang$String : (DralaChangeAclTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")) });
            DralaChangeAclTaskImpl_Stub.$method_removePredecessor_26 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[] { (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask = class$("com.cymelia.docushare.workflow.DSTask")) });
            // Looked up on RemoteDSChangeAclTask instead of RemoteDSTask, which loads and caches
            // that interface on first use.
            DralaChangeAclTaskImpl_Stub.$method_setAclChanges_27 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeAclTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeAclTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeAclTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSChangeAclTask"))).getMethod("setAclChanges", new Class[] { (DralaChangeAclTaskImpl_Stub.class$java$lang$String != null) ? DralaChangeAclTaskImpl_Stub.class$java$lang$String : (DralaChangeAclTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")) });
            // The parameter lists tell the two setAttribute overloads apart: this one ends with
            // Serializable.
            DralaChangeAclTaskImpl_Stub.$method_setAttribute_28 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] { (DralaChangeAclTaskImpl_Stub.class$java$lang$String != null) ? DralaChangeAclTaskImpl_Stub.class$java$lang$String : (DralaChangeAclTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")), (DralaChangeAclTaskImpl_Stub.class$java$io$Serializable != null) ? DralaChangeAclTaskImpl_Stub.class$java$io$Serializable : (DralaChangeAclTaskImpl_Stub.class$java$io$Serializable = class$("java.io.Serializable")) });
            // The three-argument form ends with java.lang.Class, so it resolves to a different
            // Method than the line before.
            DralaChangeAclTaskImpl_Stub.$method_setAttribute_29 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] { (DralaChangeAclTaskImpl_Stub.class$java$lang$String != null) ? DralaChangeAclTaskImpl_Stub.class$java$lang$String : (DralaChangeAclTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")), (DralaChangeAclTaskImpl_Stub.class$java$io$Serializable != null) ? DralaChangeAclTaskImpl_Stub.class$java$io$Serializable : (DralaChangeAclTaskImpl_Stub.class$java$io$Serializable = class$("java.io.Serializable")), (DralaChangeAclTaskImpl_Stub.class$java$lang$Class != null) ? DralaChangeAclTaskImpl_Stub.class$java$lang$Class : (DralaChangeAclTaskImpl_Stub.class$java$lang$Class = class$("java.lang.Class")) });
            DralaChangeAclTaskImpl_Stub.$method_setContainerRule_30 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeAclTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeAclTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeAclTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSChangeAclTask"))).getMethod("setContainerRule", new Class[] { (DralaChangeAclTaskImpl_Stub.class$java$lang$String != null) ? DralaChangeAclTaskImpl_Stub.class$java$lang$String : (DralaChangeAclTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")) });
            DralaChangeAclTaskImpl_Stub.$method_setDSGroupRole_31 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[] { (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$DSHandle != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$DSHandle : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle")) });
            DralaChangeAclTaskImpl_Stub.$method_setDSObjectHandle_32 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeAclTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeAclTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSChangeAclTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSChangeAclTask"))).getMethod("setDSObjectHandle", new Class[] { (DralaChangeAclTaskImpl_Stub.class$java$lang$String != null) ? DralaChangeAclTaskImpl_Stub.class$java$lang$String : (DralaChangeAclTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")) });
            DralaChangeAclTaskImpl_Stub.$method_setDone_33 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new Class[0]);
            // Long.TYPE is the primitive long class, needed because the remote method takes long,
            // not Long. The boxed Long sent at call time is unwrapped to match it.
            DralaChangeAclTaskImpl_Stub.$method_setDuration_34 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[] { Long.TYPE });
            DralaChangeAclTaskImpl_Stub.$method_setEarliestStartDate_35 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[] { (DralaChangeAclTaskImpl_Stub.class$java$util$Date != null) ? DralaChangeAclTaskImpl_Stub.class$java$util$Date : (DralaChangeAclTaskImpl_Stub.class$java$util$Date = class$("java.util.Date")) });
            // Two Integer.TYPE entries select the int,int overload of setLocation, and the next
            // line selects the Point overload.
            DralaChangeAclTaskImpl_Stub.$method_setLocation_36 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] { Integer.TYPE, Integer.TYPE });
            DralaChangeAclTaskImpl_Stub.$method_setLocation_37 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] { (DralaChangeAclTaskImpl_Stub.class$java$awt$Point != null) ? DralaChangeAclTaskImpl_Stub.class$java$awt$Point : (DralaChangeAclTaskImpl_Stub.class$java$awt$Point = class$("java.awt.Point")) });
            DralaChangeAclTaskImpl_Stub.$method_setName_38 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[] { (DralaChangeAclTaskImpl_Stub.class$java$lang$String != null) ? DralaChangeAclTaskImpl_Stub.class$java$lang$String : (DralaChangeAclTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")) });
            DralaChangeAclTaskImpl_Stub.$method_setNotes_39 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[] { (DralaChangeAclTaskImpl_Stub.class$java$lang$String != null) ? DralaChangeAclTaskImpl_Stub.class$java$lang$String : (DralaChangeAclTaskImpl_Stub.class$java$lang$String = class$("java.lang.String")) });
            // Float.TYPE picks the primitive float parameter. A lookup with Float.class would not
            // match it.
            DralaChangeAclTaskImpl_Stub.$method_setProgress_40 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[] { Float.TYPE });
            DralaChangeAclTaskImpl_Stub.$method_setResource_41 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[] { (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$DSHandle != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$DSHandle : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle")) });
            // Last lookup. It reuses the cached RemoteDSTask class and Integer.TYPE.
            DralaChangeAclTaskImpl_Stub.$method_setScopedID_42 = ((DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask != null) ? DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaChangeAclTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class[] { Integer.TYPE });
        }
        catch (NoSuchMethodException ex) {
            // A missing method becomes NoSuchMethodError. Being an Error thrown from a static
            // initializer, it propagates unwrapped, the class is left in an error state, and later
            // attempts to use it fail with NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
