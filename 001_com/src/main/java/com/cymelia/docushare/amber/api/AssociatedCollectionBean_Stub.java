/*
 * Forwards createAssociatedCollection calls to a remote AmberAPI object over Java RMI. A static
 * block resolves the interface Method once, when the class loads. Each call hands that Method and
 * the arguments to the RemoteRef, then casts the result to DSHandle.
 */
package com.cymelia.docushare.amber.api;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.common.AmberAPI;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class AssociatedCollectionBean_Stub extends RemoteStub implements AmberAPI, Remote {

	private static final long serialVersionUID = 2;

	private static Method $method_createAssociatedCollection_0;

	static {
		try {
			$method_createAssociatedCollection_0 = (AmberAPI.class)
					.getMethod(
							"createAssociatedCollection",
							new Class[] {
									(DSCredential.class),
									(java.lang.String.class) });
		} catch (java.lang.NoSuchMethodException e) {
			// If the lookup fails, class initialization fails with this Error, so no instance can
			// be used.
			throw new java.lang.NoSuchMethodError(
					"stub class initialization failed");
		}
	}

	// constructors
	public AssociatedCollectionBean_Stub(RemoteRef ref) {
		super(ref);
	}

	// methods

	public DSHandle createAssociatedCollection(DSCredential dsCredential, String s)
			throws DSException, RemoteException {
		try {
			// Argument order must match the parameter types given to getMethod above.
			Object $result = ref.invoke(
					this,
					$method_createAssociatedCollection_0,
					new java.lang.Object[] { dsCredential, s },
					-8830087603815368328L);
			return (DSHandle) $result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (DSException ex) {
			throw ex;
		} catch (java.lang.Exception e) {
			// Any other checked exception is wrapped, because this method cannot declare it.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


}
