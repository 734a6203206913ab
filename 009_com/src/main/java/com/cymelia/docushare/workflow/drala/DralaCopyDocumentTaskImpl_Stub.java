package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSCopyDocumentTask;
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
 * RMI stub that forwards copy-document task calls to the remote object.
 */
public final class DralaCopyDocumentTaskImpl_Stub extends RemoteStub
	implements RemoteDSCopyDocumentTask, RemoteDSSynchronousTask, RemoteDSTask {

	/**
	 * serial version id
	 */
	private static final long serialVersionUID = 2;

	/** method descriptor for abort */
	private static Method abortMethod;

	/** method descriptor for addPredecessor */
	private static Method addPredecessorMethod;

	/** method descriptor for forceDone */
	private static Method forceDoneMethod;

	/** method descriptor for forceReady */
	private static Method forceReadyMethod;

	/** method descriptor for getAttribute */
	private static Method getAttributeMethod;

	/** method descriptor for getDSGroupRole */
	private static Method getDSGroupRoleMethod;

	/** method descriptor for getDSTaskID */
	private static Method getDSTaskIDMethod;

	/** method descriptor for getDuration */
	private static Method getDurationMethod;

	/** method descriptor for getEarliestStartDate */
	private static Method getEarliestStartDateMethod;

	/** method descriptor for getEndDate */
	private static Method getEndDateMethod;

	/** method descriptor for getLocation */
	private static Method getLocationMethod;

	/** method descriptor for getName */
	private static Method getNameMethod;

	/** method descriptor for getNotes */
	private static Method getNotesMethod;

	/** method descriptor for getParent */
	private static Method getParentMethod;

	/** method descriptor for getPredecessors */
	private static Method getPredecessorsMethod;

	/** method descriptor for getProgress */
	private static Method getProgressMethod;

	/** method descriptor for getResource */
	private static Method getResourceMethod;

	/** method descriptor for getScopedID */
	private static Method getScopedIDMethod;

	/** method descriptor for getStartDate */
	private static Method getStartDateMethod;

	/** method descriptor for getState */
	private static Method getStateMethod;

	/** method descriptor for getSuccessors */
	private static Method getSuccessorsMethod;

	/** method descriptor for getTemplateId */
	private static Method getTemplateIdMethod;

	/** method descriptor for getTemplateUID */
	private static Method getTemplateUIDMethod;

	/** method descriptor for getWorkflow */
	private static Method getWorkflowMethod;

	/** method descriptor for isRoot */
	private static Method isRootMethod;

	/** method descriptor for removeAttribute */
	private static Method removeAttributeMethod;

	/** method descriptor for removePredecessor */
	private static Method removePredecessorMethod;

	/** method descriptor for setAttribute */
	private static Method setAttributeMethod;

	/** method descriptor for setAttribute with a class argument */
	private static Method setAttributeWithClassMethod;

	/** method descriptor for setCollectionHandle */
	private static Method setCollectionHandleMethod;

	/** method descriptor for setDSGroupRole */
	private static Method setDSGroupRoleMethod;

	/** method descriptor for setDSObjectHandle */
	private static Method setDSObjectHandleMethod;

	/** method descriptor for setDone */
	private static Method setDoneMethod;

	/** method descriptor for setDuration */
	private static Method setDurationMethod;

	/** method descriptor for setEarliestStartDate */
	private static Method setEarliestStartDateMethod;

	/** method descriptor for setLocation */
	private static Method setLocationMethod;

	/** method descriptor for setLocation with a point */
	private static Method setLocationPointMethod;

	/** method descriptor for setName */
	private static Method setNameMethod;

	/** method descriptor for setNotes */
	private static Method setNotesMethod;

	/** method descriptor for setProgress */
	private static Method setProgressMethod;

	/** method descriptor for setResource */
	private static Method setResourceMethod;

	/** method descriptor for setScopedID */
	private static Method setScopedIDMethod;

	/**
	 * cached class reference
	 */
	static Class remoteDSTaskClass;

	/**
	 * cached class reference
	 */
	static Class dsTaskClass;

	/**
	 * cached class reference
	 */
	static Class stringClass;

	/**
	 * cached class reference
	 */
	static Class serializableClass;

	/**
	 * cached class reference
	 */
	static Class classClass;

	/**
	 * cached class reference
	 */
	static Class remoteDSCopyDocumentTaskClass;

	/**
	 * cached class reference
	 */
	static Class dsHandleClass;

	/**
	 * cached class reference
	 */
	static Class dateClass;

	/**
	 * cached class reference
	 */
	static Class pointClass;

	/*
	 * Resolves the remote method descriptors.
	 */
	static {
		// Every descriptor is resolved once, when the class loads. If any lookup fails, the class
		// cannot initialize and no stub instance can exist.
		try {
			// Each lookup reuses the cached Class field if it is already set and otherwise loads
			// the class and stores it. Only the first descriptor pays for loading RemoteDSTask.
			abortMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("abort", new Class[] {
						});

			// The parameter list must match the remote interface exactly. getMethod finds a method
			// only by exact parameter types, so DSTask here cannot be replaced by a subtype.
			addPredecessorMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("addPredecessor",
							new Class[] {
								(dsTaskClass != null
									? dsTaskClass
									: (dsTaskClass =
											classForName("com.cymelia.docushare.workflow.DSTask")))
						});

			forceDoneMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("forceDone", new Class[] {
						});

			forceReadyMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("forceReady", new Class[] {
						});

			getAttributeMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getAttribute",
							new Class[] {
								(stringClass != null
									? stringClass
									: (stringClass =
											classForName("java.lang.String")))
						});

			getDSGroupRoleMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getDSGroupRole", new Class[] {
						});

			getDSTaskIDMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getDSTaskID", new Class[] {
						});

			getDurationMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getDuration", new Class[] {
						});

			getEarliestStartDateMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getEarliestStartDate", new Class[] {
						});

			getEndDateMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getEndDate", new Class[] {
						});

			getLocationMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getLocation", new Class[] {
						});

			getNameMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getName", new Class[] {
						});

			getNotesMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getNotes", new Class[] {
						});

			getParentMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getParent", new Class[] {
						});

			getPredecessorsMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getPredecessors", new Class[] {
						});

			getProgressMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getProgress", new Class[] {
						});

			getResourceMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getResource", new Class[] {
						});

			getScopedIDMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getScopedID", new Class[] {
						});

			getStartDateMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getStartDate", new Class[] {
						});

			getStateMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getState", new Class[] {
						});

			getSuccessorsMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getSuccessors", new Class[] {
						});

			getTemplateIdMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getTemplateId", new Class[] {
						});

			getTemplateUIDMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getTemplateUID", new Class[] {
						});

			getWorkflowMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("getWorkflow", new Class[] {
						});

			isRootMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("isRoot", new Class[] {
						});

			removeAttributeMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("removeAttribute",
							new Class[] {
								(stringClass != null
									? stringClass
									: (stringClass =
											classForName("java.lang.String")))
						});

			removePredecessorMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("removePredecessor",
							new Class[] {
								(dsTaskClass != null
									? dsTaskClass
									: (dsTaskClass =
											classForName("com.cymelia.docushare.workflow.DSTask")))
						});

			// This two-argument overload and the three-argument one below share the name
			// setAttribute. Only the parameter arrays tell them apart, so each must keep its own
			// descriptor field.
			setAttributeMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("setAttribute",
							new Class[] {
								(stringClass != null
									? stringClass
									: (stringClass =
											classForName("java.lang.String"))),
								(serializableClass != null
									? serializableClass
									: (serializableClass =
											classForName("java.io.Serializable")))
						});

			// This descriptor is the one with the extra Class parameter. Mixing it up with
			// setAttributeMethod would send the wrong method identity to the server.
			setAttributeWithClassMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("setAttribute",
							new Class[] {
								(stringClass != null
									? stringClass
									: (stringClass =
											classForName("java.lang.String"))),
								(serializableClass != null
									? serializableClass
									: (serializableClass =
											classForName("java.io.Serializable"))),
								(classClass != null
									? classClass
									: (classClass =
											classForName("java.lang.Class")))
						});

			// setCollectionHandle is looked up on RemoteDSCopyDocumentTask, not RemoteDSTask,
			// because only the copy-document interface declares it.
			setCollectionHandleMethod =
				(remoteDSCopyDocumentTaskClass != null
					? remoteDSCopyDocumentTaskClass
					: (remoteDSCopyDocumentTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSCopyDocumentTask")))
						.getMethod("setCollectionHandle",
							new Class[] {
								(stringClass != null
									? stringClass
									: (stringClass =
											classForName("java.lang.String")))
						});

			setDSGroupRoleMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("setDSGroupRole",
							new Class[] {
								(dsHandleClass != null
									? dsHandleClass
									: (dsHandleClass =
											classForName("com.cymelia.docushare.DSHandle")))
						});

			// setDSObjectHandle is also declared only on the copy-document interface. It takes a
			// String handle, not a DSHandle.
			setDSObjectHandleMethod =
				(remoteDSCopyDocumentTaskClass != null
					? remoteDSCopyDocumentTaskClass
					: (remoteDSCopyDocumentTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSCopyDocumentTask")))
						.getMethod("setDSObjectHandle",
							new Class[] {
								(stringClass != null
									? stringClass
									: (stringClass =
											classForName("java.lang.String")))
						});

			setDoneMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("setDone", new Class[] {
						});

			// Primitive parameters are matched with the wrapper TYPE constants. Long.class would
			// not match setDuration(long), and the lookup would fail.
			setDurationMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("setDuration",
							new Class[] { Long.TYPE });

			setEarliestStartDateMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("setEarliestStartDate",
							new Class[] {
								(dateClass != null
									? dateClass
									: (dateClass =
											classForName("java.util.Date")))
						});

			// The int pair overload is told apart from setLocation(Point) only by these primitive
			// parameter types.
			setLocationMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("setLocation",
							new Class[] { Integer.TYPE, Integer.TYPE });

			setLocationPointMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("setLocation",
							new Class[] {
								(pointClass != null
									? pointClass
									: (pointClass =
											classForName("java.awt.Point")))
						});

			setNameMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("setName",
							new Class[] {
								(stringClass != null
									? stringClass
									: (stringClass =
											classForName("java.lang.String")))
						});

			setNotesMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("setNotes",
							new Class[] {
								(stringClass != null
									? stringClass
									: (stringClass =
											classForName("java.lang.String")))
						});

			// Float.TYPE matches the primitive float parameter of setProgress.
			setProgressMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("setProgress",
							new Class[] { Float.TYPE });

			setResourceMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("setResource",
							new Class[] {
								(dsHandleClass != null
									? dsHandleClass
									: (dsHandleClass =
											classForName("com.cymelia.docushare.DSHandle")))
						});

			// Integer.TYPE matches setScopedID(int).
			setScopedIDMethod =
				(remoteDSTaskClass != null
					? remoteDSTaskClass
					: (remoteDSTaskClass =
							classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
						.getMethod("setScopedID",
							new Class[] { Integer.TYPE });

		} catch (NoSuchMethodException e) {
			// A missing method means the stub and the interface it was built against have
			// diverged. The error ends class initialization, and later uses of the class fail as
			// well.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

	// constructors
	/**
	 * Stub constructor takes remote object reference and
	 * passes it to the superclass.
	 *
	 * @param ref java.rmi.server.RemoteRef
	 */
	public DralaCopyDocumentTaskImpl_Stub(RemoteRef ref) {
		// The RemoteRef passed in is kept by RemoteStub as ref, and every invoke below goes
		// through it.
		super(ref);
	}
	// methods from remote interfaces

	/**
	 * Implementation of the abort method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#abort
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void abort() throws DSException, RemoteException {
		try {
			// A method with no arguments passes null as the argument array. The long is the method
			// hash given to RemoteRef.invoke, and it must stay paired with this descriptor for the
			// server to dispatch the call.
			ref.invoke(this, abortMethod, null, 3595063641135311172L);
		} catch (RuntimeException e) {
			// RuntimeException is rethrown untouched and caught first. Otherwise the generic
			// Exception clause would wrap unchecked failures as UnexpectedException.
			throw e;
		} catch (RemoteException e) {
			// RemoteException is rethrown as is so that callers see transport and server failures
			// under the declared type.
			throw e;
		} catch (DSException e) {
			// DSException is the only application exception the interface declares, so it passes
			// through unchanged.
			throw e;
		} catch (Exception e) {
			// Any other checked exception is not declared by this method. It is wrapped in
			// UnexpectedException, a RemoteException, so the throws clause still holds.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Implementation of the addPredecessor method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#addPredecessor
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void addPredecessor(DSTask task) throws DSException, RemoteException {
		try {
			// The argument is sent inside a one-element array. RMI marshals each element by its
			// own rules, so the DSTask must be serializable or remote.
			ref.invoke(this, addPredecessorMethod, new Object[] { task }, -4056868999967420665L);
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
	 * Loads a class by name.
	 *
	 * @param name java.lang.String
	 * @return java.lang.Class
	 */
	static Class classForName(String name) {
		try {
			// The class is loaded with Class.forName on the given name.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// ClassNotFoundException is turned into NoClassDefFoundError. Inside the static
			// initializer this fails class loading instead of needing a checked-exception path.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Implementation of the forceDone method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#forceDone
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void forceDone() throws DSException, RemoteException {
		try {
			ref.invoke(this, forceDoneMethod, null, 806606541864827552L);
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
	 * Implementation of the forceReady method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#forceReady
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void forceReady() throws DSException, RemoteException {
		try {
			ref.invoke(this, forceReadyMethod, null, 6850469515934230198L);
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
	 * Implementation of the getAttribute method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getAttribute
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public Object getAttribute(String name) throws DSException, RemoteException {
		try {
			// The result is returned as a plain Object. Whatever type the server marshals back
			// reaches the caller unchanged.
			return ref.invoke(this, getAttributeMethod, new Object[] { name }, -7800346774713984066L);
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
	 * Implementation of the getDSGroupRole method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getDSGroupRole
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public DSHandle getDSGroupRole() throws DSException, RemoteException {
		try {
			// The cast trusts the server's return type. A mismatch surfaces as ClassCastException,
			// which the RuntimeException clause rethrows.
			return (DSHandle) ref.invoke(this, getDSGroupRoleMethod, null, -7414439970292929908L);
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
	 * Implementation of the getDSTaskID method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getDSTaskID
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public DSTaskID getDSTaskID() throws DSException, RemoteException {
		try {
			return (DSTaskID) ref.invoke(this, getDSTaskIDMethod, null, -3389127895960926985L);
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
	 * Implementation of the getDuration method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getDuration
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public long getDuration() throws DSException, RemoteException {
		try {
			// A primitive return comes back boxed, so it is cast to Long and unboxed. A null
			// result would throw NullPointerException here.
			return ((Long) ref.invoke(this, getDurationMethod, null, -8674195604702705958L)).longValue();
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
	 * Implementation of the getEarliestStartDate method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getEarliestStartDate
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public Date getEarliestStartDate() throws DSException, RemoteException {
		try {
			return (Date) ref.invoke(this, getEarliestStartDateMethod, null, 3459002881962925184L);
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
	 * Implementation of the getEndDate method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getEndDate
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public Date getEndDate() throws DSException, RemoteException {
		try {
			return (Date) ref.invoke(this, getEndDateMethod, null, -4343768589053738267L);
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
	 * Implementation of the getLocation method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getLocation
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public Point getLocation() throws DSException, RemoteException {
		try {
			return (Point) ref.invoke(this, getLocationMethod, null, -1822269378855733364L);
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
	 * Implementation of the getName method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getName
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public String getName() throws DSException, RemoteException {
		try {
			return (String) ref.invoke(this, getNameMethod, null, 6317137956467216454L);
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
	 * Implementation of the getNotes method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getNotes
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public String getNotes() throws DSException, RemoteException {
		try {
			return (String) ref.invoke(this, getNotesMethod, null, 1439440066336720400L);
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
	 * Implementation of the getParent method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getParent
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public DSTask getParent() throws DSException, RemoteException {
		try {
			return (DSTask) ref.invoke(this, getParentMethod, null, -5576154698288760062L);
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
	 * Implementation of the getPredecessors method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getPredecessors
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public ArrayList getPredecessors() throws DSException, RemoteException {
		try {
			return (ArrayList) ref.invoke(this, getPredecessorsMethod, null, -8892609140551249114L);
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
	 * Implementation of the getProgress method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getProgress
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public float getProgress() throws DSException, RemoteException {
		try {
			// The float result arrives as a Float and is unboxed. A null result throws
			// NullPointerException.
			return ((Float) ref.invoke(this, getProgressMethod, null, 7760517389683041827L)).floatValue();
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
	 * Implementation of the getResource method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getResource
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public DSHandle getResource() throws DSException, RemoteException {
		try {
			return (DSHandle) ref.invoke(this, getResourceMethod, null, 4882999769776515960L);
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
	 * Implementation of the getScopedID method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getScopedID
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public int getScopedID() throws DSException, RemoteException {
		try {
			// The int result arrives as an Integer and is unboxed. A null result throws
			// NullPointerException.
			return ((Integer) ref.invoke(this, getScopedIDMethod, null, 7965220928974192445L)).intValue();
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
	 * Implementation of the getStartDate method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getStartDate
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public Date getStartDate() throws DSException, RemoteException {
		try {
			return (Date) ref.invoke(this, getStartDateMethod, null, -4207498389847345344L);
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
	 * Implementation of the getState method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getState
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public DSTaskState getState() throws DSException, RemoteException {
		try {
			return (DSTaskState) ref.invoke(this, getStateMethod, null, -7122574120112567347L);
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
	 * Implementation of the getSuccessors method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getSuccessors
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public ArrayList getSuccessors() throws DSException, RemoteException {
		try {
			return (ArrayList) ref.invoke(this, getSuccessorsMethod, null, -6964904694839780212L);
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
	 * Implementation of the getTemplateId method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getTemplateId
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public int getTemplateId() throws DSException, RemoteException {
		try {
			// The template id is also unboxed from Integer, with the same null rule as
			// getScopedID.
			return ((Integer) ref.invoke(this, getTemplateIdMethod, null, -5863628649201522130L))
				.intValue();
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
	 * Implementation of the getTemplateUID method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getTemplateUID
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public String getTemplateUID() throws DSException, RemoteException {
		try {
			return (String) ref.invoke(this, getTemplateUIDMethod, null, 3731141152128643650L);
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
	 * Implementation of the getWorkflow method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#getWorkflow
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public DSWorkflow getWorkflow() throws DSException, RemoteException {
		try {
			return (DSWorkflow) ref.invoke(this, getWorkflowMethod, null, 5473626389812657762L);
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
	 * Implementation of the isRoot method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#isRoot
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public boolean isRoot() throws DSException, RemoteException {
		try {
			// The boolean result is unboxed from Boolean. A null result throws
			// NullPointerException.
			return ((Boolean) ref.invoke(this, isRootMethod, null, 7675313907183588990L)).booleanValue();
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
	 * Implementation of the removeAttribute method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#removeAttribute
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void removeAttribute(String name) throws DSException, RemoteException {
		try {
			ref.invoke(this, removeAttributeMethod, new Object[] { name }, 6567373935094810102L);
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
	 * Implementation of the removePredecessor method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#removePredecessor
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void removePredecessor(DSTask task) throws DSException, RemoteException {
		try {
			ref.invoke(this, removePredecessorMethod, new Object[] { task }, 7356585080390114740L);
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
	 * Implementation of the setAttribute method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#setAttribute
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setAttribute(String name, Serializable value)
		throws DSException, RemoteException {
		try {
			// The name and value are sent in declaration order. The array order must match the
			// parameter order of setAttributeMethod.
			ref.invoke(this, setAttributeMethod, new Object[] { name, value }, -1868305656361294420L);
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
	 * Implementation of the setAttribute method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#setAttribute
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setAttribute(String name, Serializable value, Class type)
		throws DSException, RemoteException {
		try {
			// This uses the three-parameter descriptor and its own hash. The array holds name,
			// value and type in that order.
			ref.invoke(
				this,
				setAttributeWithClassMethod,
				new Object[] { name, value, type },
				-1705197839865830924L);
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
	 * Implementation of the setCollectionHandle method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSCopyDocumentTask#setCollectionHandle
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setCollectionHandle(String handle)
		throws DSException, RemoteException {
		try {
			// The handle is sent as a String, matching the String parameter used in the lookup for
			// setCollectionHandle.
			ref.invoke(this, setCollectionHandleMethod, new Object[] { handle }, -1038994004753793777L);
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
	 * Implementation of the setDSGroupRole method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#setDSGroupRole
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setDSGroupRole(DSHandle handle) throws DSException, RemoteException {
		try {
			ref.invoke(this, setDSGroupRoleMethod, new Object[] { handle }, 8455760448167682493L);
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
	 * Implementation of the setDSObjectHandle method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSCopyDocumentTask#setDSObjectHandle
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setDSObjectHandle(String handle)
		throws DSException, RemoteException {
		try {
			ref.invoke(this, setDSObjectHandleMethod, new Object[] { handle }, 7104982885628944074L);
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
	 * Implementation of the setDone method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#setDone
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setDone() throws DSException, RemoteException {
		try {
			ref.invoke(this, setDoneMethod, null, 5780135415828257098L);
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
	 * Implementation of the setDuration method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#setDuration
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setDuration(long duration) throws DSException, RemoteException {
		try {
			// A primitive argument must be boxed to enter the Object array. It is unboxed again on
			// the server, so a Long is required here.
			ref.invoke(this, setDurationMethod, new Object[] { new Long(duration)}, -6704128985975431065L);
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
	 * Implementation of the setEarliestStartDate method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#setEarliestStartDate
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setEarliestStartDate(Date date)
		throws DSException, RemoteException {
		try {
			ref.invoke(
				this,
				setEarliestStartDateMethod,
				new Object[] { date },
				6994499590828868465L);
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
	 * Implementation of the setLocation method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#setLocation
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setLocation(int x, int y) throws DSException, RemoteException {
		try {
			// Both coordinates are boxed as Integer, in x then y order, to match the int, int
			// descriptor.
			ref.invoke(
				this,
				setLocationMethod,
				new Object[] { new Integer(x), new Integer(y)},
				1584955867090452863L);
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
	 * Implementation of the setLocation method on the stub with a point
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#setLocation
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setLocation(Point point) throws DSException, RemoteException {
		try {
			// The Point overload has its own descriptor and hash, separate from the int pair
			// version.
			ref.invoke(
				this,
				setLocationPointMethod,
				new Object[] { point },
				-5298477244402239479L);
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
	 * Implementation of the setName method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#setName
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setName(String name) throws DSException, RemoteException {
		try {
			ref.invoke(this, setNameMethod, new Object[] { name }, 1344297395548290975L);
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
	 * Implementation of the setNotes method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#setNotes
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setNotes(String notes) throws DSException, RemoteException {
		try {
			ref.invoke(this, setNotesMethod, new Object[] { notes }, 8571358273891748051L);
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
	 * Implementation of the setProgress method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#setProgress
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setProgress(float progress) throws DSException, RemoteException {
		try {
			// Progress is boxed as a Float to match the float parameter in the descriptor.
			ref.invoke(this, setProgressMethod, new Object[] { new Float(progress)}, -7148391885744113496L);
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
	 * Implementation of the setResource method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#setResource
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setResource(DSHandle handle) throws DSException, RemoteException {
		try {
			ref.invoke(this, setResourceMethod, new Object[] { handle }, 1458478240053798885L);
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
	 * Implementation of the setScopedID method on the stub
	 *
	 * @see com.cymelia.docushare.workflow.impl.RemoteDSTask#setScopedID
	 *
	 * @exception com.cymelia.docushare.DSException
	 * @exception java.rmi.RemoteException
	 */
	public void setScopedID(int scopedID) throws DSException, RemoteException {
		try {
			// The scoped id is boxed as an Integer to match the int parameter of setScopedID.
			ref.invoke(this, setScopedIDMethod, new Object[] { new Integer(scopedID)}, -9199472327722417171L);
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
