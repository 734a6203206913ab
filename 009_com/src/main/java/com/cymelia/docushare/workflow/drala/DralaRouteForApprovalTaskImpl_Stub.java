/*
 * Client-side RMI proxy for a route-for-approval workflow task: each interface method packs its
 * arguments into an Object array and hands them, with a reflective Method and a long operation
 * hash, to the inherited RemoteRef, then returns whatever the server replied. The static
 * initializer must finish before any call, because it fills the static Method fields that every
 * forwarding method reads; after that those fields are only read, so one set serves all stub
 * instances. The only per-instance state is the RemoteRef given to the constructor. Failures come
 * back as RuntimeException, RemoteException or DSException unchanged, and any other checked
 * exception is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSRouteForApprovalTask;
import com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;

import java.awt.Point;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;
import java.util.Date;

/**
 * Final proxy whose public methods carry no logic of their own: they translate a local call into a
 * remote invocation through the reference held by RemoteObject, so behaviour, validation and state
 * all live on the server object behind that reference.
 */
public final class DralaRouteForApprovalTaskImpl_Stub extends RemoteStub implements RemoteDSRouteForApprovalTask, RemoteDSSynchronousTask, RemoteDSTask {

    /**
     * The RemoteRef passed in is stored by RemoteObject and used by every call below; nothing here
     * checks it, so a stub built with a null reference fails with NullPointerException on its
     * first call rather than here.
     */
    public DralaRouteForApprovalTaskImpl_Stub(RemoteRef remoteref) {
        // Delegating to RemoteStub keeps the reference in the field that equals, hashCode and
        // serialization of remote objects read, so two stubs for the same remote object compare
        // equal.
        super(remoteref);
    }

    /**
     * No-argument operation: it passes null instead of an empty array as the parameter list, which
     * RemoteRef.invoke accepts for methods that take nothing; the catch ladder below is the same
     * in every method of this class.
     */
    public void abort()
        throws RemoteException, DSException {
        try {
            // The long is the operation hash that RemoteRef.invoke sends with the call; the server
            // side uses it to pick which method to run, so it must stay paired with the Method
            // object named beside it, and changing the remote method's signature means this number
            // no longer matches.
            super.ref.invoke(this, abortMethod, null, 3595063641135311172L);
        }
        catch(RuntimeException _ex) {
            // Runtime exceptions are rethrown first and untouched, so a ClassCastException or
            // NullPointerException raised while converting a reply reaches the caller as itself
            // instead of being wrapped by the final catch.
            throw _ex;
        }
        catch(RemoteException _ex) {
            // RemoteException covers transport and marshalling failures as well as any
            // RemoteException the server method itself threw; it is declared by the interface, so
            // it passes through as is.
            throw _ex;
        }
        catch(DSException _ex) {
            // A DSException thrown by the remote implementation is delivered to the client by RMI
            // and rethrown here, keeping the server's own error visible to callers of the
            // interface.
            throw _ex;
        }
        catch(Exception _ex) {
            // Catch-all for anything else invoke can raise, since its signature declares plain
            // Exception; wrapping in UnexpectedException, with the original as cause, keeps the
            // method's throws clause limited to the two declared types. This catch must stay last
            // or the narrower ones above would be unreachable.
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    /**
     * Unlike most methods here, this one belongs to the route-for-approval interface, and its
     * Method object is resolved from that interface in the static initializer.
     */
    public void addDocument(String s)
        throws RemoteException, DSException {
        try {
            // The single String argument goes in a one-element array; a null string is passed as
            // null and it is up to the server what that means.
            super.ref.invoke(this, addDocumentMethod, new Object[] {
                s
            }, 3707988579457228026L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    /**
     * The DSTask argument is marshalled by the normal RMI rules: an exported remote object travels
     * as its stub, anything else must be serializable or the call fails with a marshalling
     * RemoteException before reaching the server.
     */
    public void addPredecessor(DSTask dstask)
        throws RemoteException, DSException {
        try {
            super.ref.invoke(this, addPredecessorMethod, new Object[] {
                dstask
            }, -4056868999967420665L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    /**
     * Helper for the static initializer: resolves a class by name and turns the checked
     * ClassNotFoundException into an Error, so it can be used inside the inline expressions that
     * fill the Class cache fields.
     */
    static java.lang.Class loadClass(String name) {
        try {
          return (Class.forName(name));
        } catch (ClassNotFoundException e) {
          // Only the message of the ClassNotFoundException is kept; the original exception is not
          // attached as a cause, so the stack of the lookup failure is lost.
          throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Forwards with no arguments and returns nothing; any state change happens on the server
     * object, and the caller learns of refusal only through an exception.
     */
    public void forceDone()
        throws RemoteException, DSException {
        try {
            // Same null-parameter form as abort, but with its own Method and hash so the server
            // dispatches to the matching operation.
            super.ref.invoke(this, forceDoneMethod, null, 806606541864827552L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    /**
     * Another argument-free command; like forceDone it has no return value to cast, so only the
     * exception ladder applies.
     */
    public void forceReady()
        throws RemoteException, DSException {
        try {
            super.ref.invoke(this, forceReadyMethod, null, 6850469515934230198L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    /**
     * The result is returned as the raw Object from invoke without any cast, so whatever
     * serializable value the server stored under that name, including null, reaches the caller
     * with its runtime type intact.
     */
    public Object getAttribute(String s)
        throws RemoteException, DSException {
        try {
            return(super.ref.invoke(this, getAttributeMethod, new Object[] {
                s
            }, -7800346774713984066L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public DSHandle getDSGroupRole()
        throws RemoteException, DSException {
        try {
            // The reply is cast to DSHandle; a null reply casts to null without error, while a
            // reply of another type throws ClassCastException, which the first catch passes
            // through.
            return((DSHandle)super.ref.invoke(this, getDSGroupRoleMethod, null, -7414439970292929908L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public DSTaskID getDSTaskID()
        throws RemoteException, DSException {
        try {
            // Same cast-on-return pattern: the server's reply object is unmarshalled and narrowed
            // to DSTaskID before being returned.
            return((DSTaskID)super.ref.invoke(this, getDSTaskIDMethod, null, -3389127895960926985L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public long getDuration()
        throws RemoteException, DSException {
        try {
            // invoke returns the long boxed as a Long, which is unboxed here; if the reply were
            // null the unboxing would throw NullPointerException, passed on by the
            // RuntimeException catch. This method and several below use ref rather than super.ref,
            // which is the same inherited field.
            return(((Long)ref.invoke(this, getDurationMethod, null, -8674195604702705958L)).longValue());
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public Date getEarliestStartDate()
        throws RemoteException, DSException {
        try {
            // The Date arrives as a deserialized copy, so changing the returned object on the
            // client does not alter the task; a setter must be called to push a new value.
            return((Date)ref.invoke(this, getEarliestStartDateMethod, null, 3459002881962925184L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public Date getEndDate()
        throws RemoteException, DSException {
        try {
            // Like getEarliestStartDate, returns an unmarshalled Date and may return null if the
            // server holds none.
            return((Date)ref.invoke(this, getEndDateMethod, null, -4343768589053738267L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public Point getLocation()
        throws RemoteException, DSException {
        try {
            // The Point is also a deserialized copy; moving it locally has no effect on the server
            // until setLocation is called.
            return((Point)ref.invoke(this, getLocationMethod, null, -1822269378855733364L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public String getName()
        throws RemoteException, DSException {
        try {
            // super.ref here and plain ref elsewhere name the same protected field inherited from
            // RemoteObject, so the two spellings behave identically.
            return((String)super.ref.invoke(this, getNameMethod, null, 6317137956467216454L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public String getNotes()
        throws RemoteException, DSException {
        try {
            // Returns the server's notes string as is; a null reply is returned as null.
            return((String)super.ref.invoke(this, getNotesMethod, null, 1439440066336720400L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public DSTask getParent()
        throws RemoteException, DSException {
        try {
            // The parent comes back as whatever the server sends for a DSTask, typically a stub if
            // the parent is an exported remote object, so further calls on it may again go over
            // the network.
            return((DSTask)super.ref.invoke(this, getParentMethod, null, -5576154698288760062L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public ArrayList getPredecessors()
        throws RemoteException, DSException {
        try {
            // The list is returned under the raw ArrayList type; its element types are whatever
            // the server placed in it, and the list itself is a client-side copy, so adding or
            // removing entries changes nothing remotely.
            return((ArrayList)ref.invoke(this, getPredecessorsMethod, null, -8892609140551249114L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public float getProgress()
        throws RemoteException, DSException {
        try {
            // The float reply arrives boxed as a Float and is unboxed; as with the other primitive
            // getters, a null reply would surface as NullPointerException.
            return(((Float)ref.invoke(this, getProgressMethod, null, 7760517389683041827L)).floatValue());
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public DSHandle getResource()
        throws RemoteException, DSException {
        try {
            // Returns the handle the server reports as the task's resource, narrowed to DSHandle;
            // null passes through.
            return((DSHandle)ref.invoke(this, getResourceMethod, null, 4882999769776515960L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public int getScopedID()
        throws RemoteException, DSException {
        try {
            // Unboxes an Integer reply into int, following the same rule as getDuration for a null
            // reply.
            return(((Integer)ref.invoke(this, getScopedIDMethod, null, 7965220928974192445L)).intValue());
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public Date getStartDate()
        throws RemoteException, DSException {
        try {
            return((Date)ref.invoke(this, getStartDateMethod, null, -4207498389847345344L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public DSTaskState getState()
        throws RemoteException, DSException {
        try {
            // The state object is unmarshalled and cast to DSTaskState; equality with locally held
            // state values depends on how that type defines equals, not on identity.
            return((DSTaskState)ref.invoke(this, getStateMethod, null, -7122574120112567347L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public ArrayList getSuccessors()
        throws RemoteException, DSException {
        try {
            // Same contract as getPredecessors: a raw, locally owned copy of the server's
            // successor list.
            return((ArrayList)ref.invoke(this, getSuccessorsMethod, null, -6964904694839780212L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public int getTemplateId()
        throws RemoteException, DSException {
        try {
            // Resolved under the exact name getTemplateId on the task interface, while the setter
            // below is resolved as setTemplateID on the route-for-approval interface; each lookup
            // string must match its interface's spelling exactly.
            return(((Integer)ref.invoke(this, getTemplateIdMethod, null, -5863628649201522130L)).intValue());
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public String getTemplateUID()
        throws RemoteException, DSException {
        try {
            // Plain String reply, returned without conversion.
            return((String)ref.invoke(this, getTemplateUIDMethod, null, 3731141152128643650L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public DSWorkflow getWorkflow()
        throws RemoteException, DSException {
        try {
            // The workflow object is cast to DSWorkflow; as with getParent, if the server returns
            // a remote object it arrives as a stub.
            return((DSWorkflow)ref.invoke(this, getWorkflowMethod, null, 5473626389812657762L));
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public boolean isRoot()
        throws RemoteException, DSException {
        try {
            // A Boolean reply is unboxed; null would throw NullPointerException, passed through as
            // a RuntimeException.
            return(((Boolean)ref.invoke(this, isRootMethod, null, 7675313907183588990L)).booleanValue());
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public void removeAttribute(String s)
        throws RemoteException, DSException {
        try {
            // Sends only the attribute name; whether removing a missing name is an error is
            // decided by the server and would show up as DSException.
            super.ref.invoke(this, removeAttributeMethod, new Object[] {
                s
            }, 6567373935094810102L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public void removePredecessor(DSTask dstask)
        throws RemoteException, DSException {
        try {
            // Mirror of addPredecessor: the DSTask is marshalled the same way, so the server must
            // be able to recognise the task it receives as one already linked.
            super.ref.invoke(this, removePredecessorMethod, new Object[] {
                dstask
            }, 7356585080390114740L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    /**
     * Two-argument overload: name and value travel in one array, and the value must be
     * serializable in practice, since it is written to the call stream.
     */
    public void setAttribute(String s, Serializable serializable)
        throws RemoteException, DSException {
        try {
            // Uses setAttributeMethod, the Method resolved with (String, Serializable), so it is
            // dispatched separately from the three-argument overload below.
            super.ref.invoke(this, setAttributeMethod, new Object[] {
                s, serializable
            }, -1868305656361294420L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    /**
     * Three-argument overload that also sends a Class object; Class is serializable, so the class
     * itself is sent by name and must be loadable on the server.
     */
    public void setAttribute(String s, Serializable serializable, Class class1)
        throws RemoteException, DSException {
        try {
            // Uses setAttributeWithClassMethod and its own hash; mixing the two setAttribute
            // Method fields would send a call whose argument count does not match the method the
            // server runs.
            super.ref.invoke(this, setAttributeWithClassMethod, new Object[] {
                s, serializable, class1
            }, -1705197839865830924L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public void setDSGroupRole(DSHandle dshandle)
        throws RemoteException, DSException {
        try {
            // Sends the handle as the single argument; a null handle is passed as null.
            super.ref.invoke(this, setDSGroupRoleMethod, new Object[] {
                dshandle
            }, 8455760448167682493L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public void setDone()
        throws RemoteException, DSException {
        try {
            // Argument-free command forwarded with null parameters like abort and forceDone.
            super.ref.invoke(this, setDoneMethod, null, 5780135415828257098L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public void setDuration(long l)
        throws RemoteException, DSException {
        try {
            // The long is boxed into a Long because the parameter array holds Objects; the Method
            // object's declared parameter type long is what tells the reference to write it as a
            // primitive. For example, setDuration(5000L) sends the value 5000 as a long, not as a
            // Long object.
            super.ref.invoke(this, setDurationMethod, new Object[] {
                new Long(l)
            }, -6704128985975431065L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public void setEarliestStartDate(Date date)
        throws RemoteException, DSException {
        try {
            // The Date is serialized, so the server gets a copy and later changes to the caller's
            // Date object are not seen remotely.
            super.ref.invoke(this, setEarliestStartDateMethod, new Object[] {
                date
            }, 6994499590828868465L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public void setLocation(int i, int j)
        throws RemoteException, DSException {
        try {
            // Both ints are boxed into Integers in x, y order, matching the (int, int) signature
            // resolved into setLocationIntsMethod; swapping them here would swap coordinates on
            // the server.
            super.ref.invoke(this, setLocationIntsMethod, new Object[] {
                new Integer(i), new Integer(j)
            }, 1584955867090452863L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public void setLocation(Point point)
        throws RemoteException, DSException {
        try {
            // The Point overload uses its own Method field and hash, so a Point and a pair of ints
            // reach two distinct server methods.
            super.ref.invoke(this, setLocationPointMethod, new Object[] {
                point
            }, -5298477244402239479L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public void setName(String s)
        throws RemoteException, DSException {
        try {
            // Forwards the new name as the single argument; validation, if any, happens on the
            // server.
            super.ref.invoke(this, setNameMethod, new Object[] {
                s
            }, 1344297395548290975L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public void setNotes(String s)
        throws RemoteException, DSException {
        try {
            // Same one-string pattern as setName, dispatched through setNotesMethod.
            super.ref.invoke(this, setNotesMethod, new Object[] {
                s
            }, 8571358273891748051L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public void setProgress(float f)
        throws RemoteException, DSException {
        try {
            // The float is boxed into a Float for the Object array; setProgress(0.5f) sends 0.5
            // written as a float, as the Method's parameter type is float.
            super.ref.invoke(this, setProgressMethod, new Object[] {
                new Float(f)
            }, -7148391885744113496L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public void setResource(DSHandle dshandle)
        throws RemoteException, DSException {
        try {
            // The resource handle travels as the sole argument, mirroring getResource.
            super.ref.invoke(this, setResourceMethod, new Object[] {
                dshandle
            }, 1458478240053798885L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public void setScopedID(int i)
        throws RemoteException, DSException {
        try {
            // The int is boxed into an Integer; the value is sent as given, with no range check on
            // the client.
            super.ref.invoke(this, setScopedIDMethod, new Object[] {
                new Integer(i)
            }, -9199472327722417171L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    public void setTemplateID(int i)
        throws RemoteException, DSException {
        try {
            // Dispatched through a Method resolved from the route-for-approval interface rather
            // than the task interface.
            super.ref.invoke(this, setTemplateIDMethod, new Object[] {
                new Integer(i)
            }, 4991623946716113189L);
        }
        catch(RuntimeException _ex) {
            throw _ex;
        }
        catch(RemoteException _ex) {
            throw _ex;
        }
        catch(DSException _ex) {
            throw _ex;
        }
        catch(Exception _ex) {
            throw new UnexpectedException("undeclared checked exception", _ex);
        }
    }

    /**
     * Fixed serialization version for the stub class, which is itself serialized whenever a
     * reference to the remote task is passed between JVMs; both ends must agree on it to read the
     * stub.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Reflective handles for each remote operation, filled once by the static initializer and
     * afterwards only read; every forwarding method passes its own one to invoke.
     */
    private static java.lang.reflect.Method abortMethod;

    private static java.lang.reflect.Method addDocumentMethod;

    private static java.lang.reflect.Method addPredecessorMethod;

    private static java.lang.reflect.Method forceDoneMethod;

    private static java.lang.reflect.Method forceReadyMethod;

    private static java.lang.reflect.Method getAttributeMethod;

    private static java.lang.reflect.Method getDSGroupRoleMethod;

    private static java.lang.reflect.Method getDSTaskIDMethod;

    private static java.lang.reflect.Method getDurationMethod;

    private static java.lang.reflect.Method getEarliestStartDateMethod;

    private static java.lang.reflect.Method getEndDateMethod;

    private static java.lang.reflect.Method getLocationMethod;

    private static java.lang.reflect.Method getNameMethod;

    private static java.lang.reflect.Method getNotesMethod;

    private static java.lang.reflect.Method getParentMethod;

    private static java.lang.reflect.Method getPredecessorsMethod;

    private static java.lang.reflect.Method getProgressMethod;

    private static java.lang.reflect.Method getResourceMethod;

    private static java.lang.reflect.Method getScopedIDMethod;

    private static java.lang.reflect.Method getStartDateMethod;

    private static java.lang.reflect.Method getStateMethod;

    private static java.lang.reflect.Method getSuccessorsMethod;

    private static java.lang.reflect.Method getTemplateIdMethod;

    private static java.lang.reflect.Method getTemplateUIDMethod;

    private static java.lang.reflect.Method getWorkflowMethod;

    private static java.lang.reflect.Method isRootMethod;

    private static java.lang.reflect.Method removeAttributeMethod;

    private static java.lang.reflect.Method removePredecessorMethod;

    /**
     * Bound to setAttribute(String, Serializable); kept apart from the next field because both
     * overloads share a name.
     */
    private static java.lang.reflect.Method setAttributeMethod;

    /**
     * Bound to setAttribute(String, Serializable, Class).
     */
    private static java.lang.reflect.Method setAttributeWithClassMethod;

    private static java.lang.reflect.Method setDSGroupRoleMethod;

    private static java.lang.reflect.Method setDoneMethod;

    private static java.lang.reflect.Method setDurationMethod;

    private static java.lang.reflect.Method setEarliestStartDateMethod;

    /**
     * Bound to setLocation(int, int), resolved with primitive int types.
     */
    private static java.lang.reflect.Method setLocationIntsMethod;

    /**
     * Bound to setLocation(Point).
     */
    private static java.lang.reflect.Method setLocationPointMethod;

    private static java.lang.reflect.Method setNameMethod;

    private static java.lang.reflect.Method setNotesMethod;

    private static java.lang.reflect.Method setProgressMethod;

    private static java.lang.reflect.Method setResourceMethod;

    private static java.lang.reflect.Method setScopedIDMethod;

    private static java.lang.reflect.Method setTemplateIDMethod;

    /**
     * Lazily filled Class cache used only by the static initializer: each field starts null, is
     * set by loadClass on first use, and is reused by later lookups that need the same parameter
     * or interface type.
     */
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
    static Class class$com$xerox$docushare$workflow$impl$RemoteDSRouteForApprovalTask;
    static Class class$java$lang$String;
    static Class class$com$xerox$docushare$workflow$DSTask;
    static Class class$java$io$Serializable;
    static Class class$java$lang$Class;
    static Class class$com$xerox$docushare$DSHandle;
    static Class class$java$util$Date;
    static Class class$java$awt$Point;

    static {
        // Runs once when the class is initialized; if any lookup fails, initialization fails and
        // no stub of this class can be used.
        try {
            // Pattern repeated for every field below: take the cached interface Class if already
            // loaded, otherwise load and cache it, then ask getMethod for the public method with
            // exactly these parameter types; an empty Class array means a method that takes no
            // arguments.
            abortMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new Class[0]);
            // The route-for-approval interface is loaded into its own cache field here;
            // addDocument has to be resolved from it rather than from the task interface.
            addDocumentMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSRouteForApprovalTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSRouteForApprovalTask : (class$com$xerox$docushare$workflow$impl$RemoteDSRouteForApprovalTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSRouteForApprovalTask"))).getMethod("addDocument", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))
            });
            // The parameter type is looked up by name and cached, so the later removePredecessor
            // lookup reuses it without loading again.
            addPredecessorMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[] {
                class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (class$com$xerox$docushare$workflow$DSTask = loadClass("com.cymelia.docushare.workflow.DSTask"))
            });
            forceDoneMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new Class[0]);
            forceReadyMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new Class[0]);
            getAttributeMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))
            });
            getDSGroupRoleMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new Class[0]);
            getDSTaskIDMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new Class[0]);
            getDurationMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new Class[0]);
            getEarliestStartDateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new Class[0]);
            getEndDateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new Class[0]);
            getLocationMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new Class[0]);
            getNameMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new Class[0]);
            getNotesMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new Class[0]);
            getParentMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new Class[0]);
            getPredecessorsMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new Class[0]);
            getProgressMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new Class[0]);
            getResourceMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new Class[0]);
            getScopedIDMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new Class[0]);
            getStartDateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new Class[0]);
            getStateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new Class[0]);
            getSuccessorsMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new Class[0]);
            getTemplateIdMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new Class[0]);
            getTemplateUIDMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new Class[0]);
            getWorkflowMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new Class[0]);
            isRootMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new Class[0]);
            removeAttributeMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))
            });
            removePredecessorMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[] {
                class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (class$com$xerox$docushare$workflow$DSTask = loadClass("com.cymelia.docushare.workflow.DSTask"))
            });
            // getMethod matches parameter types exactly, so this lookup finds only the
            // two-argument setAttribute and not the three-argument one.
            setAttributeMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")), class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = loadClass("java.io.Serializable"))
            });
            // Same name with an added Class parameter, which selects the other overload and stores
            // it in a separate field.
            setAttributeWithClassMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")), class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = loadClass("java.io.Serializable")), class$java$lang$Class != null ? class$java$lang$Class : (class$java$lang$Class = loadClass("java.lang.Class"))
            });
            setDSGroupRoleMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[] {
                class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = loadClass("com.cymelia.docushare.DSHandle"))
            });
            setDoneMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new Class[0]);
            // Long.TYPE is the Class for primitive long; using the Long wrapper class instead
            // would make getMethod fail, since the interface method takes a primitive.
            setDurationMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[] {
                Long.TYPE
            });
            setEarliestStartDateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[] {
                class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = loadClass("java.util.Date"))
            });
            // Two Integer.TYPE entries select setLocation(int, int) and not the Point overload.
            setLocationIntsMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {
                Integer.TYPE, Integer.TYPE
            });
            setLocationPointMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {
                class$java$awt$Point != null ? class$java$awt$Point : (class$java$awt$Point = loadClass("java.awt.Point"))
            });
            setNameMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))
            });
            setNotesMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))
            });
            // Float.TYPE selects the primitive float parameter of setProgress.
            setProgressMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[] {
                Float.TYPE
            });
            setResourceMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[] {
                class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = loadClass("com.cymelia.docushare.DSHandle"))
            });
            setScopedIDMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class[] {
                Integer.TYPE
            });
            // Resolved from the route-for-approval interface, which is already cached from the
            // addDocument lookup above.
            setTemplateIDMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSRouteForApprovalTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSRouteForApprovalTask : (class$com$xerox$docushare$workflow$impl$RemoteDSRouteForApprovalTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSRouteForApprovalTask"))).getMethod("setTemplateID", new Class[] {
                Integer.TYPE
            });
        }
        catch(NoSuchMethodException nosuchmethodexception) {
            // A missing method becomes NoSuchMethodError, which aborts class initialization; later
            // attempts to use the class then fail with NoClassDefFoundError under standard JVM
            // rules. The original NoSuchMethodException is not attached, so the method name is
            // lost from the error.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
