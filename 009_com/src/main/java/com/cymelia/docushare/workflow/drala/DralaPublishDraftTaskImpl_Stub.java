/*
 * Forwards every task operation (state changes, predecessor links, attributes, dates, layout
 * position) to a server-side object through Java RMI. Each method packs its arguments into an
 * Object array and passes them to the inherited RemoteRef, together with a cached reflective
 * Method and a fixed long operation hash. It then casts or unboxes whatever the reference returns.
 * The Method objects are looked up once in the static initializer, which must finish before any
 * instance can be built, and all instances share them; each instance holds only its RemoteRef.
 * Every call lets RuntimeException, RemoteException and DSException through unchanged and wraps
 * any other checked exception in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSPublishDraftTask;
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
 * Implements three remote interfaces so one stub can be cast to any of them. Every Method used
 * below is resolved from RemoteDSTask except setDSObjectHandle's, which comes from
 * RemoteDSPublishDraftTask.
 */
public final class DralaPublishDraftTaskImpl_Stub extends RemoteStub implements RemoteDSPublishDraftTask, RemoteDSSynchronousTask, RemoteDSTask {
	/**
	 * Stubs travel between JVMs in serialized form, so this value must be the same on both sides
	 * or deserialization fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 2;
	/**
	 * Each of these Method fields is assigned only in the static initializer and then passed to
	 * RemoteRef.invoke, so one lookup serves every instance and every call.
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
	 * Two fields are needed for the two setAttribute overloads, because reflection and the remote
	 * protocol tell overloads apart by parameter list, not by name.
	 */
	private static Method setAttributeMethod;
	private static Method setAttributeWithClassMethod;
	private static Method setDSGroupRoleMethod;
	private static Method setDSObjectHandleMethod;
	private static Method setDoneMethod;
	private static Method setDurationMethod;
	private static Method setEarliestStartDateMethod;
	/**
	 * Likewise split by overload: the (int, int) and Point versions of setLocation each need their
	 * own Method and hash.
	 */
	private static Method setLocationXYMethod;
	private static Method setLocationPointMethod;
	private static Method setNameMethod;
	private static Method setNotesMethod;
	private static Method setProgressMethod;
	private static Method setResourceMethod;
	private static Method setScopedIDMethod;
	/**
	 * Class objects that start null and are filled on first use by the static initializer, so each
	 * named class goes through loadClass at most once however many lookups need it.
	 */
	static Class remoteDSTaskClass;
	static Class dsTaskClass;
	static Class stringClass;
	static Class serializableClass;
	static Class classClass;
	static Class dsHandleClass;
	static Class remoteDSPublishDraftTaskClass;
	static Class dateClass;
	static Class pointClass;

	/**
	 * Keeps the remote reference in the inherited ref field that every method below dispatches
	 * through; the RMI runtime supplies it when it builds the stub for a remote object.
	 */
	public DralaPublishDraftTaskImpl_Stub(RemoteRef ref) {
		super(ref);
	}

	/**
	 * A no-argument operation, so null is passed as the argument array; the server runs the call
	 * and nothing is returned to the caller.
	 */
	@Override
	public void abort() throws DSException, RemoteException {
		try {
			// The long constant is the operation hash RemoteRef.invoke sends to name the method on
			// the server; it belongs to this exact signature, so changing the signature means
			// changing the hash too.
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.abortMethod, null, 3595063641135311172L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			// RemoteRef.invoke is declared to throw Exception, so this clause turns any checked
			// exception the interface does not declare into an UnexpectedException, keeping the
			// original as its cause.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The task argument is marshalled by RMI. An exported remote object travels as its stub, and a
	 * plain serializable one travels as a copy, so which happens depends on the object the caller
	 * passes.
	 */
	@Override
	public void addPredecessor(DSTask task) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.addPredecessorMethod, new Object[] { task }, -4056868999967420665L);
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
	 * Called by the static initializer to fill the cached Class fields. It turns
	 * ClassNotFoundException into NoClassDefFoundError, so it can be used inside expressions
	 * without a checked clause; that Error then fails class initialization.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Same pattern as abort: no arguments, no result. Only the Method field and the hash differ,
	 * so the two must stay paired line by line.
	 */
	@Override
	public void forceDone() throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.forceDoneMethod, null, 806606541864827552L);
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
	 * No-argument call with no result; any DSException the server raises reaches the caller
	 * unchanged through the third catch clause.
	 */
	@Override
	public void forceReady() throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.forceReadyMethod, null, 6850469515934230198L);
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
	 * Returns the remote result without a cast, so the caller receives whatever object the server
	 * sent back, including null.
	 */
	@Override
	public Object getAttribute(String name) throws DSException, RemoteException {
		try {
			return ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getAttributeMethod, new Object[] { name }, -7800346774713984066L);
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
	 * The cast runs inside the try, so a result of another type raises ClassCastException, which
	 * leaves unchanged through the RuntimeException clause.
	 */
	@Override
	public DSHandle getDSGroupRole() throws DSException, RemoteException {
		try {
			return (DSHandle) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getDSGroupRoleMethod, null, -7414439970292929908L);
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
	 * Returns the deserialized DSTaskID; a null reply passes through the cast as null.
	 */
	@Override
	public DSTaskID getDSTaskID() throws DSException, RemoteException {
		try {
			return (DSTaskID) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getDSTaskIDMethod, null, -3389127895960926985L);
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
	 * The Long result is unboxed on return. For example, a reply of Long 3600 yields the primitive
	 * 3600, while a null reply raises NullPointerException, which also leaves through the
	 * RuntimeException clause.
	 */
	@Override
	public long getDuration() throws DSException, RemoteException {
		try {
			return (Long) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getDurationMethod, null, -8674195604702705958L);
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
	 * A Date comes back as a deserialized copy, so changing it on the client does not change the
	 * remote task; use setEarliestStartDate for that.
	 */
	@Override
	public Date getEarliestStartDate() throws DSException, RemoteException {
		try {
			return (Date) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getEarliestStartDateMethod, null, 3459002881962925184L);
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
	 * Returns a deserialized Date; a null reply is passed through as null, because casting null
	 * never fails.
	 */
	@Override
	public Date getEndDate() throws DSException, RemoteException {
		try {
			return (Date) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getEndDateMethod, null, -4343768589053738267L);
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
	 * The Point is a local copy after deserialization; moving it has no remote effect until it is
	 * sent back through setLocation.
	 */
	@Override
	public Point getLocation() throws DSException, RemoteException {
		try {
			return (Point) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getLocationMethod, null, -1822269378855733364L);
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
	 * String result cast from the remote reply; any cast or transport failure surfaces through the
	 * catch clauses below.
	 */
	@Override
	public String getName() throws DSException, RemoteException {
		try {
			return (String) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getNameMethod, null, 6317137956467216454L);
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
	 * Same dispatch as getName, with its own Method field and hash.
	 */
	@Override
	public String getNotes() throws DSException, RemoteException {
		try {
			return (String) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getNotesMethod, null, 1439440066336720400L);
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
	 * The parent arrives as whatever RMI deserializes. If the server returns an exported remote
	 * object, the caller gets that object's stub, so calls on it are remote too.
	 */
	@Override
	public DSTask getParent() throws DSException, RemoteException {
		try {
			return (DSTask) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getParentMethod, null, -5576154698288760062L);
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
	 * Raw ArrayList cast: element types are not checked here, so an unexpected element type only
	 * shows up when the caller casts an element.
	 */
	@Override
	public ArrayList getPredecessors() throws DSException, RemoteException {
		try {
			return (ArrayList) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getPredecessorsMethod, null, -8892609140551249114L);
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
	 * The Float reply is unboxed to a primitive float on return; a null reply would raise
	 * NullPointerException inside the try.
	 */
	@Override
	public float getProgress() throws DSException, RemoteException {
		try {
			return (Float) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getProgressMethod, null, 7760517389683041827L);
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
	 * Returns the deserialized DSHandle; the counterpart setter is setResource.
	 */
	@Override
	public DSHandle getResource() throws DSException, RemoteException {
		try {
			return (DSHandle) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getResourceMethod, null, 4882999769776515960L);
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
	 * Integer reply unboxed on return; for example Integer 7 becomes int 7, and the value pairs
	 * with what setScopedID sends.
	 */
	@Override
	public int getScopedID() throws DSException, RemoteException {
		try {
			return (Integer) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getScopedIDMethod, null, 7965220928974192445L);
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
	 * Returns a deserialized Date copy, like getEndDate and getEarliestStartDate.
	 */
	@Override
	public Date getStartDate() throws DSException, RemoteException {
		try {
			return (Date) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getStartDateMethod, null, -4207498389847345344L);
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
	 * The DSTaskState reply is cast inside the try, so a wrong type fails as ClassCastException
	 * rather than UnexpectedException.
	 */
	@Override
	public DSTaskState getState() throws DSException, RemoteException {
		try {
			return (DSTaskState) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getStateMethod, null, -7122574120112567347L);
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
	 * Raw ArrayList like getPredecessors, with the same lack of element type checks.
	 */
	@Override
	public ArrayList getSuccessors() throws DSException, RemoteException {
		try {
			return (ArrayList) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getSuccessorsMethod, null, -6964904694839780212L);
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
	 * Integer reply unboxed to int, with the same null behaviour as getScopedID.
	 */
	@Override
	public int getTemplateId() throws DSException, RemoteException {
		try {
			return (Integer) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getTemplateIdMethod, null, -5863628649201522130L);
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
	 * String result; it is fetched with its own Method and hash, separate from the int returned by
	 * getTemplateId.
	 */
	@Override
	public String getTemplateUID() throws DSException, RemoteException {
		try {
			return (String) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getTemplateUIDMethod, null, 3731141152128643650L);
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
	 * Returns the deserialized DSWorkflow, which may itself be a stub if the server sends a remote
	 * object.
	 */
	@Override
	public DSWorkflow getWorkflow() throws DSException, RemoteException {
		try {
			return (DSWorkflow) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.getWorkflowMethod, null, 5473626389812657762L);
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
	 * Boolean reply unboxed on return; a null reply would raise NullPointerException rather than
	 * yield false.
	 */
	@Override
	public boolean isRoot() throws DSException, RemoteException {
		try {
			return (Boolean) ref.invoke(this, DralaPublishDraftTaskImpl_Stub.isRootMethod, null, 7675313907183588990L);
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
	 * Sends the attribute name as the only element of the argument array; the Method was resolved
	 * with a single String parameter.
	 */
	@Override
	public void removeAttribute(String name) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.removeAttributeMethod, new Object[] { name }, 6567373935094810102L);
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
	 * Counterpart of addPredecessor, resolved with the same DSTask parameter type; the task
	 * argument is marshalled the same way.
	 */
	@Override
	public void removePredecessor(DSTask task) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.removePredecessorMethod, new Object[] { task }, 7356585080390114740L);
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
	 * Uses the two-parameter overload's Method. The value must be Serializable so RMI can marshal
	 * it to the server.
	 */
	@Override
	public void setAttribute(String name, Serializable value) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.setAttributeMethod, new Object[] { name, value }, -1868305656361294420L);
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
	 * Sends name, value and valueClass in that order, matching the String, Serializable, Class
	 * parameter list this Method was resolved with.
	 */
	@Override
	public void setAttribute(String name, Serializable value, Class valueClass) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.setAttributeWithClassMethod, new Object[] { name, value, valueClass }, -1705197839865830924L);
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
	 * The DSHandle argument is marshalled and sent; the result, if any, is discarded since the
	 * method is void.
	 */
	@Override
	public void setDSGroupRole(DSHandle handle) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.setDSGroupRoleMethod, new Object[] { handle }, 8455760448167682493L);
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
	 * The only call here whose Method comes from RemoteDSPublishDraftTask rather than
	 * RemoteDSTask. It takes the handle as a String, unlike setResource and setDSGroupRole, which
	 * take a DSHandle.
	 */
	@Override
	public void setDSObjectHandle(String handle) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.setDSObjectHandleMethod, new Object[] { handle }, 7104982885628944074L);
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
	 * No-argument call dispatched separately from forceDone, through its own Method and hash.
	 */
	@Override
	public void setDone() throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.setDoneMethod, null, 5780135415828257098L);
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
	 * The argument array can only hold objects, so the long is boxed here; setDurationMethod was
	 * resolved with Long.TYPE to match the primitive parameter.
	 */
	@Override
	public void setDuration(long duration) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.setDurationMethod, new Object[] { (Long) duration }, -6704128985975431065L);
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
	 * The Date is serialized when sent, so later changes to the caller's Date object do not reach
	 * the server.
	 */
	@Override
	public void setEarliestStartDate(Date date) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.setEarliestStartDateMethod, new Object[] { date }, 6994499590828868465L);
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
	 * x and y are autoboxed in order: setLocation(120, 40) sends {120, 40}, matching the two
	 * Integer.TYPE parameters, so swapping them would swap the coordinates.
	 */
	@Override
	public void setLocation(int x, int y) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.setLocationXYMethod, new Object[] { x, y }, 1584955867090452863L);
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
	 * Point overload, sent through setLocationPointMethod. The Point is marshalled as a copy, just
	 * like the one getLocation returns.
	 */
	@Override
	public void setLocation(Point point) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.setLocationPointMethod, new Object[] { point }, -5298477244402239479L);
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
	 * Single String argument, sent through the Method resolved with a String parameter.
	 */
	@Override
	public void setName(String name) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.setNameMethod, new Object[] { name }, 1344297395548290975L);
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
	 * Same shape as setName, but with its own Method field and hash, so the two calls stay
	 * distinct on the server.
	 */
	@Override
	public void setNotes(String notes) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.setNotesMethod, new Object[] { notes }, 8571358273891748051L);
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
	 * Boxes the float explicitly for the argument array; setProgressMethod was resolved with
	 * Float.TYPE, the primitive parameter type.
	 */
	@Override
	public void setProgress(float progress) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.setProgressMethod, new Object[] { (Float) progress }, -7148391885744113496L);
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
	 * Sends a DSHandle; the matching read is getResource.
	 */
	@Override
	public void setResource(DSHandle handle) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.setResourceMethod, new Object[] { handle }, 1458478240053798885L);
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
	 * Boxes the int for the argument array; a value such as 7 travels as Integer 7, and the
	 * Method's Integer.TYPE parameter matches the primitive int.
	 */
	@Override
	public void setScopedID(int scopedId) throws DSException, RemoteException {
		try {
			ref.invoke(this, DralaPublishDraftTaskImpl_Stub.setScopedIDMethod, new Object[] { (Integer) scopedId }, -9199472327722417171L);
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

	// Resolves the remote interface methods that are dispatched through the RemoteRef
	static {
		// Each line repeats the check-then-load pattern, so the first line loads RemoteDSTask and
		// later lines reuse the cached Class. All of this runs once during class initialization,
		// before any constructor of the stub can run.
		try {
			// A null parameter array makes getMethod look up the zero-argument method, the same as
			// an empty array would.
			Class[] noParameters = null;
			DralaPublishDraftTaskImpl_Stub.abortMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", noParameters);
			DralaPublishDraftTaskImpl_Stub.addPredecessorMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[] { DralaPublishDraftTaskImpl_Stub.dsTaskClass != null ? DralaPublishDraftTaskImpl_Stub.dsTaskClass : (DralaPublishDraftTaskImpl_Stub.dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask")) });
			DralaPublishDraftTaskImpl_Stub.forceDoneMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", noParameters);
			DralaPublishDraftTaskImpl_Stub.forceReadyMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", noParameters);
			DralaPublishDraftTaskImpl_Stub.getAttributeMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[] { DralaPublishDraftTaskImpl_Stub.stringClass != null ? DralaPublishDraftTaskImpl_Stub.stringClass : (DralaPublishDraftTaskImpl_Stub.stringClass = loadClass("java.lang.String")) });
			DralaPublishDraftTaskImpl_Stub.getDSGroupRoleMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", noParameters);
			DralaPublishDraftTaskImpl_Stub.getDSTaskIDMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", noParameters);
			DralaPublishDraftTaskImpl_Stub.getDurationMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", noParameters);
			DralaPublishDraftTaskImpl_Stub.getEarliestStartDateMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", noParameters);
			DralaPublishDraftTaskImpl_Stub.getEndDateMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", noParameters);
			DralaPublishDraftTaskImpl_Stub.getLocationMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", noParameters);
			DralaPublishDraftTaskImpl_Stub.getNameMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", noParameters);
			DralaPublishDraftTaskImpl_Stub.getNotesMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", noParameters);
			DralaPublishDraftTaskImpl_Stub.getParentMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", noParameters);
			DralaPublishDraftTaskImpl_Stub.getPredecessorsMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", noParameters);
			DralaPublishDraftTaskImpl_Stub.getProgressMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", noParameters);
			DralaPublishDraftTaskImpl_Stub.getResourceMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", noParameters);
			DralaPublishDraftTaskImpl_Stub.getScopedIDMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", noParameters);
			DralaPublishDraftTaskImpl_Stub.getStartDateMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", noParameters);
			DralaPublishDraftTaskImpl_Stub.getStateMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", noParameters);
			DralaPublishDraftTaskImpl_Stub.getSuccessorsMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", noParameters);
			DralaPublishDraftTaskImpl_Stub.getTemplateIdMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", noParameters);
			DralaPublishDraftTaskImpl_Stub.getTemplateUIDMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", noParameters);
			DralaPublishDraftTaskImpl_Stub.getWorkflowMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", noParameters);
			DralaPublishDraftTaskImpl_Stub.isRootMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", noParameters);
			DralaPublishDraftTaskImpl_Stub.removeAttributeMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[] { DralaPublishDraftTaskImpl_Stub.stringClass != null ? DralaPublishDraftTaskImpl_Stub.stringClass : (DralaPublishDraftTaskImpl_Stub.stringClass = loadClass("java.lang.String")) });
			DralaPublishDraftTaskImpl_Stub.removePredecessorMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[] { DralaPublishDraftTaskImpl_Stub.dsTaskClass != null ? DralaPublishDraftTaskImpl_Stub.dsTaskClass : (DralaPublishDraftTaskImpl_Stub.dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask")) });
			// The next line looks up the same name; only the parameter arrays tell the two
			// setAttribute overloads apart, so each line must keep its own Class list.
			DralaPublishDraftTaskImpl_Stub.setAttributeMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] { DralaPublishDraftTaskImpl_Stub.stringClass != null ? DralaPublishDraftTaskImpl_Stub.stringClass : (DralaPublishDraftTaskImpl_Stub.stringClass = loadClass("java.lang.String")), DralaPublishDraftTaskImpl_Stub.serializableClass != null ? DralaPublishDraftTaskImpl_Stub.serializableClass : (DralaPublishDraftTaskImpl_Stub.serializableClass = loadClass("java.io.Serializable")) });
			DralaPublishDraftTaskImpl_Stub.setAttributeWithClassMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] { DralaPublishDraftTaskImpl_Stub.stringClass != null ? DralaPublishDraftTaskImpl_Stub.stringClass : (DralaPublishDraftTaskImpl_Stub.stringClass = loadClass("java.lang.String")), DralaPublishDraftTaskImpl_Stub.serializableClass != null ? DralaPublishDraftTaskImpl_Stub.serializableClass : (DralaPublishDraftTaskImpl_Stub.serializableClass = loadClass("java.io.Serializable")), DralaPublishDraftTaskImpl_Stub.classClass != null ? DralaPublishDraftTaskImpl_Stub.classClass : (DralaPublishDraftTaskImpl_Stub.classClass = loadClass("java.lang.Class")) });
			DralaPublishDraftTaskImpl_Stub.setDSGroupRoleMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[] { DralaPublishDraftTaskImpl_Stub.dsHandleClass != null ? DralaPublishDraftTaskImpl_Stub.dsHandleClass : (DralaPublishDraftTaskImpl_Stub.dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")) });
			// Resolved from RemoteDSPublishDraftTask, which also fills the
			// remoteDSPublishDraftTaskClass cache on this first use.
			DralaPublishDraftTaskImpl_Stub.setDSObjectHandleMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSPublishDraftTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSPublishDraftTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSPublishDraftTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSPublishDraftTask"))).getMethod("setDSObjectHandle", new Class[] { DralaPublishDraftTaskImpl_Stub.stringClass != null ? DralaPublishDraftTaskImpl_Stub.stringClass : (DralaPublishDraftTaskImpl_Stub.stringClass = loadClass("java.lang.String")) });
			DralaPublishDraftTaskImpl_Stub.setDoneMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", noParameters);
			// Long.TYPE stands for the primitive long; passing Long.class here would not match the
			// long parameter and getMethod would throw NoSuchMethodException.
			DralaPublishDraftTaskImpl_Stub.setDurationMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[] { Long.TYPE });
			DralaPublishDraftTaskImpl_Stub.setEarliestStartDateMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[] { DralaPublishDraftTaskImpl_Stub.dateClass != null ? DralaPublishDraftTaskImpl_Stub.dateClass : (DralaPublishDraftTaskImpl_Stub.dateClass = loadClass("java.util.Date")) });
			// Two Integer.TYPE entries select the (int, int) overload rather than the Point one on
			// the next line.
			DralaPublishDraftTaskImpl_Stub.setLocationXYMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] { Integer.TYPE, Integer.TYPE });
			DralaPublishDraftTaskImpl_Stub.setLocationPointMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] { DralaPublishDraftTaskImpl_Stub.pointClass != null ? DralaPublishDraftTaskImpl_Stub.pointClass : (DralaPublishDraftTaskImpl_Stub.pointClass = loadClass("java.awt.Point")) });
			DralaPublishDraftTaskImpl_Stub.setNameMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[] { DralaPublishDraftTaskImpl_Stub.stringClass != null ? DralaPublishDraftTaskImpl_Stub.stringClass : (DralaPublishDraftTaskImpl_Stub.stringClass = loadClass("java.lang.String")) });
			DralaPublishDraftTaskImpl_Stub.setNotesMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[] { DralaPublishDraftTaskImpl_Stub.stringClass != null ? DralaPublishDraftTaskImpl_Stub.stringClass : (DralaPublishDraftTaskImpl_Stub.stringClass = loadClass("java.lang.String")) });
			DralaPublishDraftTaskImpl_Stub.setProgressMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[] { Float.TYPE });
			DralaPublishDraftTaskImpl_Stub.setResourceMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[] { DralaPublishDraftTaskImpl_Stub.dsHandleClass != null ? DralaPublishDraftTaskImpl_Stub.dsHandleClass : (DralaPublishDraftTaskImpl_Stub.dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")) });
			DralaPublishDraftTaskImpl_Stub.setScopedIDMethod = (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass != null ? DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass : (DralaPublishDraftTaskImpl_Stub.remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class[] { Integer.TYPE });
		} catch (NoSuchMethodException e) {
			// Any failed lookup aborts class initialization with this Error. Because it is an
			// Error, it is thrown as-is rather than wrapped in ExceptionInInitializerError, and
			// later uses of the class fail with NoClassDefFoundError.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}
}
