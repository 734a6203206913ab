/*
 * Client-side proxy for a remote workflow task that sets a relative date: every public task method
 * packs its arguments into an Object array and passes them to the inherited RemoteRef. Along with
 * the arguments it passes a pre-resolved Method and a fixed long hash; the RemoteRef carries out
 * the call on the server and hands back the result. The static initializer runs before any
 * instance can exist and resolves each Method by reflection against the two remote interfaces,
 * keeping loaded Class objects in static fields. Results arrive as Object and are cast or unboxed
 * to the declared return type. Every method shares one exception policy: runtime, remote and
 * DSException failures pass through, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSSetRelativeDateTask;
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
 * RMI client stub; each call is forwarded through the remote reference
 * together with the method's RMI hash.
 */
public final class DralaSetRelativeDateTaskImpl_Stub
extends RemoteStub
implements RemoteDSSetRelativeDateTask, RemoteDSSynchronousTask, RemoteDSTask {
    /**
     * Stub instances are serialized whenever a remote reference crosses between JVMs, so this
     * value has to match the class on the receiving side, or deserialization fails with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    /**
     * Each field holds the Method passed to RemoteRef.invoke for one remote operation. All stay
     * null until the static initializer assigns them, and they are shared by every stub instance.
     * Overloads such as setAttribute (27, 28) and setLocation (36, 37) get separate fields because
     * their parameter types, and therefore their Method objects, differ.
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
    private static Method $method_setBeforeAfter_29;
    private static Method $method_setDSGroupRole_30;
    private static Method $method_setDSObjectHandle_31;
    private static Method $method_setDayStart_32;
    private static Method $method_setDone_33;
    private static Method $method_setDuration_34;
    private static Method $method_setEarliestStartDate_35;
    private static Method $method_setLocation_36;
    private static Method $method_setLocation_37;
    private static Method $method_setMonthStart_38;
    private static Method $method_setName_39;
    private static Method $method_setNotes_40;
    private static Method $method_setPeriodQuantity_41;
    private static Method $method_setPeriodUnits_42;
    private static Method $method_setProgress_43;
    private static Method $method_setProperty_44;
    private static Method $method_setRelativeDate_45;
    private static Method $method_setResource_46;
    private static Method $method_setScopedID_47;
    /**
     * These are a lazily filled Class cache used only while the static initializer runs. Each
     * lookup expression tests its field for null, loads the class through class$ on first use and
     * stores it, so later lookups reuse that Class instead of loading it again by name.
     */
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
    static Class class$com$xerox$docushare$workflow$DSTask;
    static Class class$java$lang$String;
    static Class class$java$io$Serializable;
    static Class class$java$lang$Class;
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask;
    static Class class$com$xerox$docushare$DSHandle;
    static Class class$java$util$Date;
    static Class class$java$awt$Point;

    /**
     * The RemoteRef is supplied by the RMI runtime and stored in the inherited ref field. Every
     * method below sends its call through that field, and the stub keeps no other per-instance
     * state.
     */
    public DralaSetRelativeDateTaskImpl_Stub(RemoteRef remoteRef) {
        super(remoteRef);
    }

    /**
     * This call takes no arguments, so null is passed where the argument array would go and
     * nothing is returned. The long must equal the hash the server side derives for abort(),
     * otherwise the call cannot be matched to the right method there.
     */
    @Override
    public void abort() throws DSException, RemoteException {
        // RemoteRef.invoke is declared to throw Exception, so the catch chain below narrows
        // whatever it throws to the types this interface method is allowed to throw.
        try {
            this.ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The task is the single element of the argument array and is marshalled by the RMI runtime.
     * The Method was resolved with DSTask as the parameter type, which must match the interface
     * signature exactly, or the static initializer would fail.
     */
    @Override
    public void addPredecessor(DSTask task) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_addPredecessor_1, new Object[]{task}, -4056868999967420665L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This loads a class by its fully qualified name for the static initializer. It turns the
     * checked ClassNotFoundException into an unchecked Error, so the call can sit inside the
     * conditional expressions that fill the Class cache.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException classNotFoundException) {
            // NoClassDefFoundError is an Error, so the static initializer's NoSuchMethodException
            // handler does not catch it. A class that cannot be loaded therefore stops
            // initialization of this stub class, and the loader's message is kept.
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }

    /**
     * This is a no-argument, no-result call like abort. It sends null arguments under its own hash
     * and discards the value from invoke. Exceptions follow the same four-clause policy.
     */
    @Override
    public void forceDone() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This is another no-argument, void operation resolved against the base task interface. Only
     * the Method and hash differ from forceDone, and mixing them up between methods would run the
     * wrong server operation.
     */
    @Override
    public void forceReady() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The name travels as the only argument, and the result is returned as invoke produced it,
     * with no cast. Any attribute type, including null, therefore reaches the caller without a
     * ClassCastException being possible here.
     */
    @Override
    public Object getAttribute(String name) throws DSException, RemoteException {
        try {
            return this.ref.invoke(this, $method_getAttribute_4, new Object[]{name}, -7800346774713984066L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * invoke returns Object, which is cast to DSHandle. A null result stays null. A value of
     * another type raises ClassCastException, which leaves through the RuntimeException clause
     * unchanged rather than being wrapped.
     */
    @Override
    public DSHandle getDSGroupRole() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getDSGroupRole_5, null, -7414439970292929908L);
            return (DSHandle)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The result is cast to DSTaskID, and a null result passes through as null. Like the other
     * getters, this sends null arguments because the interface method takes none.
     */
    @Override
    public DSTaskID getDSTaskID() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getDSTaskID_6, null, -3389127895960926985L);
            return (DSTaskID)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Primitive results travel as wrapper objects, so the result is cast to Long and auto-unboxed
     * to long. A null result would raise NullPointerException during unboxing, and the
     * RuntimeException clause would rethrow it unchanged.
     */
    @Override
    public long getDuration() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getDuration_7, null, -8674195604702705958L);
            return (Long)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The Date returned by invoke is cast and handed back to the caller. This Method was resolved
     * with an empty parameter list, matching the null argument array sent here.
     */
    @Override
    public Date getEarliestStartDate() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getEarliestStartDate_8, null, 3459002881962925184L);
            return (Date)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This follows the same pattern as getStartDate and getEarliestStartDate: there are no
     * arguments, its own hash is used, and the Object result is cast to Date.
     */
    @Override
    public Date getEndDate() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getEndDate_9, null, -4343768589053738267L);
            return (Date)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The result is cast to java.awt.Point. The matching setters are the two setLocation overloads
     * further down, which send either two boxed ints or a Point.
     */
    @Override
    public Point getLocation() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getLocation_10, null, -1822269378855733364L);
            return (Point)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The result is cast to String. As with every getter, a failure inside the server method comes
     * back as DSException rather than as a null name.
     */
    @Override
    public String getName() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getName_11, null, 6317137956467216454L);
            return (String)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This is a no-argument String getter. The cast accepts null, so a task with no notes can be
     * returned as null without an exception in this stub.
     */
    @Override
    public String getNotes() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getNotes_12, null, 1439440066336720400L);
            return (String)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The result is cast to DSTask. The static initializer resolves this Method on the base remote
     * task interface, not on the relative-date interface.
     */
    @Override
    public DSTask getParent() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getParent_13, null, -5576154698288760062L);
            return (DSTask)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The result is cast to the raw ArrayList type. Element types are not checked here, so a
     * caller's cast of the elements is where a type mismatch would first surface.
     */
    @Override
    public ArrayList getPredecessors() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getPredecessors_14, null, -8892609140551249114L);
            return (ArrayList)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Float is unboxed explicitly through floatValue(), which has the same effect as the
     * auto-unboxing used by the other primitive getters. A null result would throw
     * NullPointerException at this point.
     */
    @Override
    public float getProgress() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getProgress_15, null, 7760517389683041827L);
            return ((Float)object).floatValue();
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The result is cast to DSHandle, just as getDSGroupRole does, but this call uses its own
     * Method and hash, so the two cannot be exchanged.
     */
    @Override
    public DSHandle getResource() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getResource_16, null, 4882999769776515960L);
            return (DSHandle)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The Integer result is auto-unboxed to int. A missing or null value would surface as
     * NullPointerException, and a result of another type as ClassCastException, both through the
     * RuntimeException clause.
     */
    @Override
    public int getScopedID() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getScopedID_17, null, 7965220928974192445L);
            return (Integer)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This is a no-argument Date getter like getEndDate. The cast allows null, so an unset start
     * date can reach the caller as null.
     */
    @Override
    public Date getStartDate() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getStartDate_18, null, -4207498389847345344L);
            return (Date)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The result is cast to DSTaskState. That type has to be available on the client, or
     * unmarshalling inside invoke would fail before the cast is reached.
     */
    @Override
    public DSTaskState getState() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getState_19, null, -7122574120112567347L);
            return (DSTaskState)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This mirrors getPredecessors: the result is cast to the raw ArrayList type with its elements
     * unchecked, and its own hash selects the server method.
     */
    @Override
    public ArrayList getSuccessors() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getSuccessors_20, null, -6964904694839780212L);
            return (ArrayList)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The result is unboxed from Integer, as in getScopedID. Its String counterpart getTemplateUID
     * follows as a separate remote call with its own hash.
     */
    @Override
    public int getTemplateId() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getTemplateId_21, null, -5863628649201522130L);
            return (Integer)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The result is cast to String. Its Method is resolved on the base remote task interface with
     * no parameters.
     */
    @Override
    public String getTemplateUID() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getTemplateUID_22, null, 3731141152128643650L);
            return (String)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The result is cast to DSWorkflow. DSWorkflow is named here only in this cast, not in the
     * static initializer's lookups, because the method has no parameters.
     */
    @Override
    public DSWorkflow getWorkflow() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_getWorkflow_23, null, 5473626389812657762L);
            return (DSWorkflow)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The Boolean result is auto-unboxed to boolean. A null result would throw
     * NullPointerException instead of being read as false.
     */
    @Override
    public boolean isRoot() throws DSException, RemoteException {
        try {
            Object object = this.ref.invoke(this, $method_isRoot_24, null, 7675313907183588990L);
            return (Boolean)object;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The name is the single argument. The Method was resolved with a String parameter, which is
     * why the static initializer has to load String before this lookup.
     */
    @Override
    public void removeAttribute(String name) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_removeAttribute_25, new Object[]{name}, 6567373935094810102L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This is the counterpart of addPredecessor: the same DSTask parameter type is used in the
     * lookup, but with a distinct hash, so the server can tell adding from removing.
     */
    @Override
    public void removePredecessor(DSTask task) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_removePredecessor_26, new Object[]{task}, 7356585080390114740L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This is the two-argument overload: name and value go in that order, matching the String and
     * Serializable parameter types used to resolve the Method. Swapping the array order would not
     * match the declared signature.
     */
    @Override
    public void setAttribute(String name, Serializable serializable) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setAttribute_27, new Object[]{name, serializable}, -1868305656361294420L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This is the three-argument overload. It adds a Class value as a third element, and its
     * lookup uses String, Serializable and Class. The distinct hash keeps it apart from the
     * two-argument setAttribute on the server.
     */
    @Override
    public void setAttribute(String name, Serializable serializable, Class type) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setAttribute_28, new Object[]{name, serializable, type}, -1705197839865830924L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This is the first of the operations resolved on the relative-date interface rather than the
     * base task interface. The single String argument is forwarded without any check in this stub.
     */
    @Override
    public void setBeforeAfter(String beforeAfter) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setBeforeAfter_29, new Object[]{beforeAfter}, 842183935453792315L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The handle is sent as the only argument. The Method was resolved with DSHandle as its
     * parameter type, the same class that getDSGroupRole and getResource cast their results to.
     */
    @Override
    public void setDSGroupRole(DSHandle handle) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDSGroupRole_30, new Object[]{handle}, 8455760448167682493L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The handle is passed as a String here, not as a DSHandle, and the lookup on the
     * relative-date interface uses String. A DSHandle-typed lookup would not find this method.
     */
    @Override
    public void setDSObjectHandle(String objectHandle) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDSObjectHandle_31, new Object[]{objectHandle}, 7104982885628944074L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This is a relative-date operation taking one String. Like the other setters, it sends
     * nothing back and discards the value returned by invoke.
     */
    @Override
    public void setDayStart(String dayStart) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDayStart_32, new Object[]{dayStart}, 6995916683518048027L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This is a no-argument, void operation on the base interface. It differs from forceDone only
     * by its Method and hash.
     */
    @Override
    public void setDone() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDone_33, null, 5780135415828257098L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The primitive long is boxed into a Long for the argument array, because invoke takes
     * Objects. The Method was resolved with Long.TYPE, so the lookup matches the primitive
     * parameter, not a Long one.
     */
    @Override
    public void setDuration(long duration) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDuration_34, new Object[]{new Long(duration)}, -6704128985975431065L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The Date is sent as the single argument, and the lookup uses java.util.Date as its parameter
     * type. A null date is placed in the array as null.
     */
    @Override
    public void setEarliestStartDate(Date date) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setEarliestStartDate_35, new Object[]{date}, 6994499590828868465L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The two ints are boxed into Integers, x first and then y. The lookup uses two Integer.TYPE
     * parameters, which is what separates this overload from setLocation(Point).
     */
    @Override
    public void setLocation(int x, int y) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setLocation_36, new Object[]{new Integer(x), new Integer(y)}, 1584955867090452863L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This overload sends a Point object. Its Method and hash differ from the two-int overload, so
     * the server distinguishes the two even though they share a name.
     */
    @Override
    public void setLocation(Point point) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setLocation_37, new Object[]{point}, -5298477244402239479L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This is a relative-date operation with one String argument. It follows the same pattern as
     * setDayStart but uses its own Method and hash.
     */
    @Override
    public void setMonthStart(String monthStart) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setMonthStart_38, new Object[]{monthStart}, -2745963344034347279L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The name is the only argument. As with every setter, a rejection by the server is reported
     * as DSException from the rethrow clause.
     */
    @Override
    public void setName(String name) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setName_39, new Object[]{name}, 1344297395548290975L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This is a one-String setter on the base interface, paired with getNotes. A null notes value
     * is sent as null in the array.
     */
    @Override
    public void setNotes(String notes) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setNotes_40, new Object[]{notes}, 8571358273891748051L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The int is boxed into an Integer for transport. The lookup on the relative-date interface
     * uses Integer.TYPE, so it matches the primitive int parameter.
     */
    @Override
    public void setPeriodQuantity(int quantity) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setPeriodQuantity_41, new Object[]{new Integer(quantity)}, 4017359859093926175L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The units are sent as a String. Together with setPeriodQuantity, setBeforeAfter and the
     * start settings, these are separate remote calls, each made on its own.
     */
    @Override
    public void setPeriodUnits(String units) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setPeriodUnits_42, new Object[]{units}, -8118839190661987346L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The float is boxed into a Float. The lookup uses Float.TYPE, the primitive type, and
     * getProgress unboxes the matching Float when reading the value back.
     */
    @Override
    public void setProgress(float progress) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setProgress_43, new Object[]{new Float(progress)}, -7148391885744113496L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This is a one-String operation resolved on the relative-date interface. The property string
     * is forwarded unchanged.
     */
    @Override
    public void setProperty(String property) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setProperty_44, new Object[]{property}, -3520578290190948783L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The relative date is passed as a String, and the stub does no parsing of it. Interpreting
     * the value is entirely up to the server implementation.
     */
    @Override
    public void setRelativeDate(String relativeDate) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setRelativeDate_45, new Object[]{relativeDate}, -3541631658177688877L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The handle is the single argument, and the lookup uses DSHandle as in setDSGroupRole. The
     * separate hash routes it to a different server method.
     */
    @Override
    public void setResource(DSHandle handle) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setResource_46, new Object[]{handle}, 1458478240053798885L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The int is boxed into an Integer. The static initializer resolves this Method with
     * Integer.TYPE, and it is the last assignment made in that block.
     */
    @Override
    public void setScopedID(int scopedID) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setScopedID_47, new Object[]{new Integer(scopedID)}, -9199472327722417171L);
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (RemoteException exception) {
            throw exception;
        }
        catch (DSException exception) {
            throw exception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    static {
        // Every getMethod call sits in one try, so any lookup that cannot be found stops the whole
        // block, and the class cannot be used at all. Each Method is looked up on the interface
        // that declares it, not on this stub class.
        try {
            // Each such expression reuses the cached Class if it is already set. Otherwise it
            // loads the class by name and stores it in the same step, so only the first lookup in
            // this block pays for loading.
            DralaSetRelativeDateTaskImpl_Stub.$method_abort_0 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new Class[0]);
            // This is the same cache check as the one-line form, split into locals so the
            // one-element parameter array can be filled with DSTask before getMethod is called.
            Class addPredecessorOwner = class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"));
            Class[] addPredecessorParams = new Class[1];
            Class addedTaskClass = DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.DSTask"));
            addPredecessorParams[0] = addedTaskClass;
            // getMethod finds public methods only, with parameter types matched exactly, so DSTask
            // has to be the declared parameter type of addPredecessor on the interface.
            $method_addPredecessor_1 = addPredecessorOwner.getMethod("addPredecessor", addPredecessorParams);
            $method_forceDone_2 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new Class[0]);
            $method_forceReady_3 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new Class[0]);
            // The parameter type array is built inline. The String class is loaded through the
            // same null-check-and-cache pattern as the owner interface.
            $method_getAttribute_4 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[]{class$java$lang$String != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String : (DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String = DralaSetRelativeDateTaskImpl_Stub.class$("java.lang.String"))});
            $method_getDSGroupRole_5 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new Class[0]);
            $method_getDSTaskID_6 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new Class[0]);
            $method_getDuration_7 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new Class[0]);
            $method_getEarliestStartDate_8 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new Class[0]);
            $method_getEndDate_9 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new Class[0]);
            $method_getLocation_10 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new Class[0]);
            $method_getName_11 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new Class[0]);
            $method_getNotes_12 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new Class[0]);
            $method_getParent_13 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new Class[0]);
            $method_getPredecessors_14 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new Class[0]);
            $method_getProgress_15 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new Class[0]);
            $method_getResource_16 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new Class[0]);
            $method_getScopedID_17 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new Class[0]);
            $method_getStartDate_18 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new Class[0]);
            $method_getState_19 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new Class[0]);
            $method_getSuccessors_20 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new Class[0]);
            $method_getTemplateId_21 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new Class[0]);
            $method_getTemplateUID_22 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new Class[0]);
            $method_getWorkflow_23 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new Class[0]);
            $method_isRoot_24 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new Class[0]);
            $method_removeAttribute_25 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[]{class$java$lang$String != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String : (DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String = DralaSetRelativeDateTaskImpl_Stub.class$("java.lang.String"))});
            // This uses the same split form as the addPredecessor lookup. The cached DSTask Class
            // from that earlier lookup is reused, so the class is not loaded again here.
            Class removePredecessorOwner = class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"));
            Class[] removePredecessorParams = new Class[1];
            Class removedTaskClass = DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$DSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.DSTask"));
            removePredecessorParams[0] = removedTaskClass;
            $method_removePredecessor_26 = removePredecessorOwner.getMethod("removePredecessor", removePredecessorParams);
            $method_setAttribute_27 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[]{class$java$lang$String != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String : (DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String = DralaSetRelativeDateTaskImpl_Stub.class$("java.lang.String")), class$java$io$Serializable != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$io$Serializable : (DralaSetRelativeDateTaskImpl_Stub.class$java$io$Serializable = DralaSetRelativeDateTaskImpl_Stub.class$("java.io.Serializable"))});
            // The three-parameter setAttribute overload needs String, Serializable and Class in
            // that order. Its parameter array is filled one slot at a time before the lookup.
            Class setAttributeOwner = class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"));
            Class[] setAttributeParams = new Class[3];
            Class stringClass = DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String != null ? class$java$lang$String : (DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String = DralaSetRelativeDateTaskImpl_Stub.class$("java.lang.String"));
            setAttributeParams[0] = stringClass;
            Class serializableClass = DralaSetRelativeDateTaskImpl_Stub.class$java$io$Serializable != null ? class$java$io$Serializable : (DralaSetRelativeDateTaskImpl_Stub.class$java$io$Serializable = DralaSetRelativeDateTaskImpl_Stub.class$("java.io.Serializable"));
            setAttributeParams[1] = serializableClass;
            Class classClass = DralaSetRelativeDateTaskImpl_Stub.class$java$lang$Class != null ? class$java$lang$Class : (DralaSetRelativeDateTaskImpl_Stub.class$java$lang$Class = DralaSetRelativeDateTaskImpl_Stub.class$("java.lang.Class"));
            setAttributeParams[2] = classClass;
            $method_setAttribute_28 = setAttributeOwner.getMethod("setAttribute", setAttributeParams);
            // Methods that belong to the relative-date operations are resolved on that interface
            // instead of the base task interface. A lookup on the wrong interface would throw
            // NoSuchMethodException.
            $method_setBeforeAfter_29 = (class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSSetRelativeDateTask"))).getMethod("setBeforeAfter", new Class[]{class$java$lang$String != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String : (DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String = DralaSetRelativeDateTaskImpl_Stub.class$("java.lang.String"))});
            $method_setDSGroupRole_30 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[]{class$com$xerox$docushare$DSHandle != null ? DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$DSHandle : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$DSHandle = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.DSHandle"))});
            $method_setDSObjectHandle_31 = (class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSSetRelativeDateTask"))).getMethod("setDSObjectHandle", new Class[]{class$java$lang$String != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String : (DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String = DralaSetRelativeDateTaskImpl_Stub.class$("java.lang.String"))});
            $method_setDayStart_32 = (class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSSetRelativeDateTask"))).getMethod("setDayStart", new Class[]{class$java$lang$String != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String : (DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String = DralaSetRelativeDateTaskImpl_Stub.class$("java.lang.String"))});
            $method_setDone_33 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new Class[0]);
            // Primitive parameters use Long.TYPE, Integer.TYPE and Float.TYPE rather than the
            // wrapper classes. getMethod would not match long against Long.
            $method_setDuration_34 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[]{Long.TYPE});
            $method_setEarliestStartDate_35 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[]{class$java$util$Date != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$util$Date : (DralaSetRelativeDateTaskImpl_Stub.class$java$util$Date = DralaSetRelativeDateTaskImpl_Stub.class$("java.util.Date"))});
            // The two-int setLocation overload is resolved with two Integer.TYPE entries. This is
            // what separates it from the Point overload resolved on the next line.
            Class setLocationOwner = class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"));
            Class[] setLocationParams = new Class[2];
            setLocationParams[0] = Integer.TYPE;
            setLocationParams[1] = Integer.TYPE;
            $method_setLocation_36 = setLocationOwner.getMethod("setLocation", setLocationParams);
            // The Point overload takes java.awt.Point as its parameter. Loading that class here
            // means it must be available on the client, or initialization ends with
            // NoClassDefFoundError.
            $method_setLocation_37 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[]{class$java$awt$Point != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$awt$Point : (DralaSetRelativeDateTaskImpl_Stub.class$java$awt$Point = DralaSetRelativeDateTaskImpl_Stub.class$("java.awt.Point"))});
            $method_setMonthStart_38 = (class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSSetRelativeDateTask"))).getMethod("setMonthStart", new Class[]{class$java$lang$String != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String : (DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String = DralaSetRelativeDateTaskImpl_Stub.class$("java.lang.String"))});
            $method_setName_39 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[]{class$java$lang$String != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String : (DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String = DralaSetRelativeDateTaskImpl_Stub.class$("java.lang.String"))});
            $method_setNotes_40 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[]{class$java$lang$String != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String : (DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String = DralaSetRelativeDateTaskImpl_Stub.class$("java.lang.String"))});
            // This lookup is on the relative-date interface with a primitive int parameter,
            // matching the boxed Integer that setPeriodQuantity sends.
            $method_setPeriodQuantity_41 = (class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSSetRelativeDateTask"))).getMethod("setPeriodQuantity", new Class[]{Integer.TYPE});
            $method_setPeriodUnits_42 = (class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSSetRelativeDateTask"))).getMethod("setPeriodUnits", new Class[]{class$java$lang$String != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String : (DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String = DralaSetRelativeDateTaskImpl_Stub.class$("java.lang.String"))});
            $method_setProgress_43 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[]{Float.TYPE});
            $method_setProperty_44 = (class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSSetRelativeDateTask"))).getMethod("setProperty", new Class[]{class$java$lang$String != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String : (DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String = DralaSetRelativeDateTaskImpl_Stub.class$("java.lang.String"))});
            $method_setRelativeDate_45 = (class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSSetRelativeDateTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSSetRelativeDateTask"))).getMethod("setRelativeDate", new Class[]{class$java$lang$String != null ? DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String : (DralaSetRelativeDateTaskImpl_Stub.class$java$lang$String = DralaSetRelativeDateTaskImpl_Stub.class$("java.lang.String"))});
            $method_setResource_46 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[]{class$com$xerox$docushare$DSHandle != null ? DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$DSHandle : (DralaSetRelativeDateTaskImpl_Stub.class$com$xerox$docushare$DSHandle = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.DSHandle"))});
            // The last lookup uses the split form with a single Integer.TYPE parameter. Once it
            // succeeds, every Method field is non-null for the life of the class.
            Class setScopedIDOwner = class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = DralaSetRelativeDateTaskImpl_Stub.class$("com.cymelia.docushare.workflow.impl.RemoteDSTask"));
            Class[] setScopedIDParams = new Class[1];
            setScopedIDParams[0] = Integer.TYPE;
            DralaSetRelativeDateTaskImpl_Stub.$method_setScopedID_47 = setScopedIDOwner.getMethod("setScopedID", setScopedIDParams);
        }
        catch (NoSuchMethodException noSuchMethodException) {
            // NoSuchMethodException is checked and cannot leave a static initializer, so it is
            // turned into NoSuchMethodError. That Error makes class initialization fail, and the
            // original exception is not attached.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
