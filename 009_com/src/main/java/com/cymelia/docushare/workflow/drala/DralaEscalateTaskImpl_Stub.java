/*
 * Client-side proxy for a remote escalate task: each task method is forwarded through the
 * inherited RemoteRef to an object on another JVM, its arguments packed into an Object array and
 * its result cast back to the declared return type. The static initializer looks up each interface
 * Method once, when the class loads. Each proxy method passes that Method and a fixed long hash,
 * which the RMI runtime uses to pick the operation on the server. Every method sorts failures the
 * same way: runtime, RemoteException and DSException pass through, and any other checked exception
 * is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSEscalateTask;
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
 * Implements all three remote task interfaces, so one proxy can be cast to any of them. RemoteStub
 * supplies the protected ref field, which every method here calls through, along with the equals
 * and hashCode behaviour that RemoteObject defines for remote references. The class is final and
 * holds no per-instance state of its own beyond that ref, so concurrent calls from several threads
 * share only the immutable static Method table.
 */
public final class DralaEscalateTaskImpl_Stub extends RemoteStub implements RemoteDSEscalateTask, RemoteDSSynchronousTask, RemoteDSTask
{
    /**
     * Stubs are serialized whenever they are passed or returned across the wire. Client and server
     * must therefore agree on this value, or deserializing a proxy fails with an
     * InvalidClassException on the side that holds the other value.
     */
    private static final long serialVersionUID = 2L;
    /**
     * The static Method fields start null and are filled in once by the static initializer, before
     * any instance can exist. The numeric suffix gives each field a unique name, so overloads with
     * the same method name still get separate fields. Each field must hold the Method from the
     * interface that declares the operation, because the RMI runtime uses it to marshal arguments
     * by parameter type.
     */
    private static Method $method_abort_0;
    private static Method $method_addPredecessor_1;
    private static Method $method_forceDone_2;
    private static Method $method_forceReady_3;
    private static Method $method_getAttribute_4;
    private static Method $method_getDSGroupRole_5;
    private static Method $method_getDSTaskID_6;
    /**
     * Resolved from RemoteDSEscalateTask, not RemoteDSTask, because the delay accessors are
     * declared only on the escalate interface.
     */
    private static Method $method_getDelay_7;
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
    /**
     * The target getters and setters also come from RemoteDSEscalateTask. The others in this group
     * come from the general task interface.
     */
    private static Method $method_getTarget_22;
    private static Method $method_getTargetId_23;
    private static Method $method_getTemplateId_24;
    private static Method $method_getTemplateUID_25;
    private static Method $method_getWorkflow_26;
    private static Method $method_isRoot_27;
    private static Method $method_removeAttribute_28;
    private static Method $method_removePredecessor_29;
    /**
     * This overload takes a name and a value, and the next field takes a name, a value and a
     * Class. Separate Method objects keep the two remote operations distinct even though they
     * share a name.
     */
    private static Method $method_setAttribute_30;
    private static Method $method_setAttribute_31;
    private static Method $method_setDSGroupRole_32;
    private static Method $method_setDelay_33;
    private static Method $method_setDone_34;
    private static Method $method_setDuration_35;
    private static Method $method_setEarliestStartDate_36;
    /**
     * The two setLocation overloads, one taking two ints and one taking a Point, likewise need
     * separate fields and separate hashes.
     */
    private static Method $method_setLocation_37;
    private static Method $method_setLocation_38;
    private static Method $method_setName_39;
    private static Method $method_setNotes_40;
    private static Method $method_setProgress_41;
    private static Method $method_setResource_42;
    private static Method $method_setScopedID_43;
    private static Method $method_setTarget_44;
    private static Method $method_setTargetId_45;
    
    /**
     * A no-argument operation passes null instead of an empty array. For a void method the value
     * that invoke returns is discarded.
     */
    public void abort() throws DSException, RemoteException {
        try {
            // The long literal is the method hash that identifies this operation to the server's
            // dispatcher. If the remote interface signature changes, the server computes a
            // different hash and rejects the call, which comes back as a RemoteException.
            this.ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Adds a predecessor task on the remote side. The argument travels in a one-element array.
     * Whether the server receives a copy or a remote reference depends on whether the runtime type
     * of dsTask is exported as a remote object; a value that is neither Remote nor Serializable
     * fails marshalling with a RemoteException.
     */
    public void addPredecessor(final DSTask dsTask) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_addPredecessor_1, new Object[] { dsTask }, -4056868999967420665L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Like abort, this takes no arguments and returns nothing, so the only client-visible outcome
     * is either a normal return or one of the four exception paths.
     */
    public void forceDone() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    public void forceReady() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Because the declared return type is Object, the unmarshalled result is returned directly
     * without a cast. A missing attribute therefore reaches the caller as whatever the server
     * returned, possibly null.
     */
    public Object getAttribute(final String s) throws DSException, RemoteException {
        try {
            return this.ref.invoke(this, $method_getAttribute_4, new Object[] { s }, -7800346774713984066L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Casting the unmarshalled result to DSHandle throws ClassCastException if the server returns
     * another type. That exception is a RuntimeException, so the first catch rethrows it
     * untouched.
     */
    public DSHandle getDSGroupRole() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getDSGroupRole_5, null, -7414439970292929908L);
            return (DSHandle)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Returns the server's DSTaskID as a deserialized value. Changes the caller makes to it are
     * not sent back to the server unless it is passed to another remote call.
     */
    public DSTaskID getDSTaskID() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getDSTaskID_6, null, -3389127895960926985L);
            return (DSTaskID)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * The result comes back boxed, and casting Object to long unboxes it through Long. A null
     * result would throw NullPointerException, which leaves through the RuntimeException catch.
     */
    public long getDelay() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getDelay_7, null, -1791196173500326617L);
            // For example, a server value of 3600000 arrives as a Long and is returned as the
            // primitive 3600000L with no change of unit.
            return (long)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Follows the same unboxing path as getDelay but resolves the method from RemoteDSTask, since
     * duration belongs to every task and not only to escalate tasks.
     */
    public long getDuration() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getDuration_8, null, -8674195604702705958L);
            return (long)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Date is Serializable, so the caller gets an independent Date copy. Mutating it does not
     * change the task's earliest start date on the server; setEarliestStartDate must be called for
     * that.
     */
    public Date getEarliestStartDate() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getEarliestStartDate_9, null, 3459002881962925184L);
            return (Date)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    public Date getEndDate() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getEndDate_10, null, -4343768589053738267L);
            return (Date)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Point arrives as a serialized copy. Moving the returned Point does not move the remote task;
     * one of the two setLocation overloads does that.
     */
    public Point getLocation() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getLocation_11, null, -1822269378855733364L);
            return (Point)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    public String getName() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getName_12, null, 6317137956467216454L);
            return (String)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    public String getNotes() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getNotes_13, null, 1439440066336720400L);
            return (String)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Returns the parent in whatever form the server marshals it, either a remote proxy or a
     * serialized DSTask. The cast only checks that the result implements DSTask.
     */
    public DSTask getParent() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getParent_14, null, -5576154698288760062L);
            return (DSTask)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * The list is raw and is returned without checking its elements. Callers must cast each
     * element themselves, and a failed cast surfaces at that point rather than here.
     */
    public ArrayList getPredecessors() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getPredecessors_15, null, -8892609140551249114L);
            return (ArrayList)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Casting to float unboxes through Float. The value keeps whatever range the server uses for
     * progress, since no clamping happens on this side.
     */
    public float getProgress() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getProgress_16, null, 7760517389683041827L);
            return (float)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    public DSHandle getResource() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getResource_17, null, 4882999769776515960L);
            return (DSHandle)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * The int result unboxes through Integer, so a null from the server ends in a
     * NullPointerException rethrown as a runtime failure.
     */
    public int getScopedID() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getScopedID_18, null, 7965220928974192445L);
            return (int)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    public Date getStartDate() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getStartDate_19, null, -4207498389847345344L);
            return (Date)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Returns the task state object the server marshalled. Comparing it to constants the client
     * holds needs equals, unless DSTaskState resolves deserialized instances to canonical ones.
     */
    public DSTaskState getState() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getState_20, null, -7122574120112567347L);
            return (DSTaskState)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Mirrors getPredecessors: a raw ArrayList with unchecked elements, deserialized fresh on each
     * call, so two calls return separate list objects.
     */
    public ArrayList getSuccessors() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getSuccessors_21, null, -6964904694839780212L);
            return (ArrayList)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * One of the four escalate-specific operations, resolved from RemoteDSEscalateTask in the
     * static initializer. It returns the task this one points at, cast to DSTask.
     */
    public DSTask getTarget() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getTarget_22, null, -2315803201408307575L);
            return (DSTask)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Returns the target as a DSTaskID instead of a task object, which lets callers identify the
     * target without fetching the task itself.
     */
    public DSTaskID getTargetId() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getTargetId_23, null, 4397414587908825366L);
            return (DSTaskID)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Another primitive return: the Integer result is unboxed, so the caller sees a plain int.
     */
    public int getTemplateId() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getTemplateId_24, null, -5863628649201522130L);
            return (int)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    public String getTemplateUID() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getTemplateUID_25, null, 3731141152128643650L);
            return (String)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * The cast checks only that the result implements DSWorkflow. The concrete class is whatever
     * the server marshalled.
     */
    public DSWorkflow getWorkflow() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_getWorkflow_26, null, 5473626389812657762L);
            return (DSWorkflow)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Casting Object to boolean unboxes through Boolean. A null result would throw
     * NullPointerException rather than yield false.
     */
    public boolean isRoot() throws DSException, RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, $method_isRoot_27, null, 7675313907183588990L);
            return (boolean)invoke;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * The name is sent as the sole element of the argument array, and any outcome for a name that
     * is not present is decided by the server.
     */
    public void removeAttribute(final String s) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_removeAttribute_28, new Object[] { s }, 6567373935094810102L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * The counterpart of addPredecessor, marshalling the DSTask the same way. It is a separate
     * remote call, so adding and then removing a predecessor takes two round trips and is not
     * atomic as a pair.
     */
    public void removePredecessor(final DSTask dsTask) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_removePredecessor_29, new Object[] { dsTask }, 7356585080390114740L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * The value parameter is typed Serializable, so marshalling sends a serialized copy of its
     * state at call time. Later changes to the caller's object are not seen by the server.
     */
    public void setAttribute(final String s, final Serializable serializable) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setAttribute_30, new Object[] { s, serializable }, -1868305656361294420L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * The third argument is a Class object, which serializes as a class descriptor. The server
     * must be able to load that class, or unmarshalling fails and surfaces here as a
     * RemoteException.
     */
    public void setAttribute(final String s, final Serializable serializable, final Class clazz) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setAttribute_31, new Object[] { s, serializable, clazz }, -1705197839865830924L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends the handle in a one-element array. Passing null is marshalled as null and sent to the
     * server like any other value.
     */
    public void setDSGroupRole(final DSHandle dsGroupRole) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDSGroupRole_32, new Object[] { dsGroupRole }, 8455760448167682493L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Object[] cannot hold a primitive, so the long is boxed. The runtime marshals it according to
     * the Method's Long.TYPE parameter, and the server receives a primitive long again.
     */
    public void setDelay(final long n) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDelay_33, new Object[] { new Long(n) }, -105582348148248819L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Unlike forceDone, this resolves a distinct operation with its own hash. The two are separate
     * remote calls, even though both take no arguments and return nothing.
     */
    public void setDone() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDone_34, null, 5780135415828257098L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Boxes the duration the same way as setDelay. For example, 5000L travels as
     * Long.valueOf-equivalent 5000 and arrives as the primitive 5000.
     */
    public void setDuration(final long n) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setDuration_35, new Object[] { new Long(n) }, -6704128985975431065L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * The Date is serialized at call time, so mutating it after the call returns does not affect
     * the stored value.
     */
    public void setEarliestStartDate(final Date date) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setEarliestStartDate_36, new Object[] { date }, 6994499590828868465L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Both ints are boxed and stored in parameter order. The runtime matches them to the two
     * Integer.TYPE parameters of the Method resolved for this overload.
     */
    public void setLocation(final int n, final int n2) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setLocation_37, new Object[] { new Integer(n), new Integer(n2) }, 1584955867090452863L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Uses a different Method field and hash from the two-int overload. The server therefore
     * dispatches it to the Point-taking implementation, even though both set the same location.
     */
    public void setLocation(final Point point) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setLocation_38, new Object[] { point }, -5298477244402239479L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends the name string as the sole argument. Any length or content rules are applied by the
     * server, not by this proxy.
     */
    public void setName(final String s) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setName_39, new Object[] { s }, 1344297395548290975L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Follows the same single-string path as setName but with its own hash, so the two calls
     * cannot be confused on the server side.
     */
    public void setNotes(final String s) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setNotes_40, new Object[] { s }, 8571358273891748051L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * The float is boxed into a Float to fit the argument array. Its value is sent without a range
     * check, so, for example, 1.5f goes through unchanged.
     */
    public void setProgress(final float n) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setProgress_41, new Object[] { new Float(n) }, -7148391885744113496L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Takes the same DSHandle type as setDSGroupRole, but uses a different Method field and hash,
     * which keeps the two setters apart on the server.
     */
    public void setResource(final DSHandle resource) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setResource_42, new Object[] { resource }, 1458478240053798885L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Boxes the int to match the Integer.TYPE parameter recorded for this Method in the static
     * initializer.
     */
    public void setScopedID(final int n) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setScopedID_43, new Object[] { new Integer(n) }, -9199472327722417171L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sets the escalation target from a task object. setTargetId below takes a DSTaskID instead,
     * and each overload has its own method hash.
     */
    public void setTarget(final DSTask dsTask) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setTarget_44, new Object[] { dsTask }, -158145688755958115L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * The last escalate-specific operation, resolved from RemoteDSEscalateTask. Its DSTaskID
     * argument is marshalled like any other serializable value.
     */
    public void setTargetId(final DSTaskID dsTaskID) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, $method_setTargetId_45, new Object[] { dsTaskID }, -8962116753554686065L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DSException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Loads a class by name for the static initializer. It turns the checked
     * ClassNotFoundException into NoClassDefFoundError so that static initialization fails with an
     * Error instead of needing a checked-exception path.
     */
    static Class class$(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    /**
     * The RMI runtime supplies the RemoteRef when it builds or deserializes a proxy. The
     * superclass stores it as ref, which every method above calls through.
     */
    public DralaEscalateTaskImpl_Stub(final RemoteRef ref) {
        super(ref);
    }
    
    static {
        // Runs once when the class is loaded. Each Method is looked up on the interface that
        // declares it by name and exact parameter types, so any change to a parameter type in the
        // interfaces makes a lookup fail here.
        try {
            // A zero-length Class array selects the no-argument overload. It is cast to Class<?>[]
            // so that getMethod's varargs parameter receives the array itself rather than a
            // one-element wrapper.
            DralaEscalateTaskImpl_Stub.$method_abort_0 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("abort", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_addPredecessor_1 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("addPredecessor", DSTask.class);
            DralaEscalateTaskImpl_Stub.$method_forceDone_2 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("forceDone", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_forceReady_3 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("forceReady", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getAttribute_4 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getAttribute", String.class);
            DralaEscalateTaskImpl_Stub.$method_getDSGroupRole_5 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getDSGroupRole", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getDSTaskID_6 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getDSTaskID", (Class<?>[])new Class[0]);
            // getDelay is looked up on RemoteDSEscalateTask because RemoteDSTask does not declare
            // it. Looking it up on the wrong interface would throw NoSuchMethodException.
            DralaEscalateTaskImpl_Stub.$method_getDelay_7 = class$("com.cymelia.docushare.workflow.impl.RemoteDSEscalateTask").getMethod("getDelay", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getDuration_8 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getDuration", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getEarliestStartDate_9 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getEarliestStartDate", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getEndDate_10 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getEndDate", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getLocation_11 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getLocation", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getName_12 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getName", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getNotes_13 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getNotes", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getParent_14 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getParent", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getPredecessors_15 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getPredecessors", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getProgress_16 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getProgress", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getResource_17 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getResource", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getScopedID_18 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getScopedID", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getStartDate_19 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getStartDate", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getState_20 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getState", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getSuccessors_21 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getSuccessors", (Class<?>[])new Class[0]);
            // getTarget and getTargetId resolve against the escalate interface for the same reason
            // as getDelay.
            DralaEscalateTaskImpl_Stub.$method_getTarget_22 = class$("com.cymelia.docushare.workflow.impl.RemoteDSEscalateTask").getMethod("getTarget", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getTargetId_23 = class$("com.cymelia.docushare.workflow.impl.RemoteDSEscalateTask").getMethod("getTargetId", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getTemplateId_24 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getTemplateId", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getTemplateUID_25 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getTemplateUID", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_getWorkflow_26 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getWorkflow", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_isRoot_27 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("isRoot", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_removeAttribute_28 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("removeAttribute", String.class);
            DralaEscalateTaskImpl_Stub.$method_removePredecessor_29 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("removePredecessor", DSTask.class);
            // The two setAttribute overloads are told apart only by their parameter type lists:
            // String and Serializable here, with Class added on the next line.
            DralaEscalateTaskImpl_Stub.$method_setAttribute_30 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setAttribute", String.class, Serializable.class);
            DralaEscalateTaskImpl_Stub.$method_setAttribute_31 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setAttribute", String.class, Serializable.class, Class.class);
            DralaEscalateTaskImpl_Stub.$method_setDSGroupRole_32 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setDSGroupRole", DSHandle.class);
            // Long.TYPE names the primitive long parameter. Long.class would look for a
            // setDelay(Long) overload and fail.
            DralaEscalateTaskImpl_Stub.$method_setDelay_33 = class$("com.cymelia.docushare.workflow.impl.RemoteDSEscalateTask").getMethod("setDelay", Long.TYPE);
            DralaEscalateTaskImpl_Stub.$method_setDone_34 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setDone", (Class<?>[])new Class[0]);
            DralaEscalateTaskImpl_Stub.$method_setDuration_35 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setDuration", Long.TYPE);
            DralaEscalateTaskImpl_Stub.$method_setEarliestStartDate_36 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setEarliestStartDate", Date.class);
            // Two Integer.TYPE entries select the two-int setLocation. The next line selects the
            // Point overload by Point.class.
            DralaEscalateTaskImpl_Stub.$method_setLocation_37 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setLocation", Integer.TYPE, Integer.TYPE);
            DralaEscalateTaskImpl_Stub.$method_setLocation_38 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setLocation", Point.class);
            DralaEscalateTaskImpl_Stub.$method_setName_39 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setName", String.class);
            DralaEscalateTaskImpl_Stub.$method_setNotes_40 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setNotes", String.class);
            // Float.TYPE matches setProgress's primitive float parameter. It is the runtime
            // counterpart of the Float boxing done in setProgress above.
            DralaEscalateTaskImpl_Stub.$method_setProgress_41 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setProgress", Float.TYPE);
            DralaEscalateTaskImpl_Stub.$method_setResource_42 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setResource", DSHandle.class);
            DralaEscalateTaskImpl_Stub.$method_setScopedID_43 = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setScopedID", Integer.TYPE);
            DralaEscalateTaskImpl_Stub.$method_setTarget_44 = class$("com.cymelia.docushare.workflow.impl.RemoteDSEscalateTask").getMethod("setTarget", DSTask.class);
            // The last lookup fills the final field, so by the time the initializer finishes
            // without error, every Method field is non-null.
            DralaEscalateTaskImpl_Stub.$method_setTargetId_45 = class$("com.cymelia.docushare.workflow.impl.RemoteDSEscalateTask").getMethod("setTargetId", DSTaskID.class);
        }
        catch (NoSuchMethodException ex) {
            // A missing method is turned into NoSuchMethodError, which aborts class
            // initialization. The first use then fails with ExceptionInInitializerError, and every
            // later use with NoClassDefFoundError, so no proxy can run with a null Method.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
