package com.cymelia.docushare.common;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface, so every call may cross an RMI boundary; each method must declare
 * RemoteException and its arguments and results must be serializable or remote.
 */
public interface AmberAPI extends Remote
{
		
	/***********************************************************************
	* Create a new Collection to contain the specified item.
	* This Collection is an association between the new Collection and the
	* specified item.  If the association is deleted or updated, then the
	* new Collection will be removed or moved as well.
	*
	* To create a new (unassociated) Collection, use the createDocument
	* interface with knownType of dstypes.COLLECTION.
	* Rules for Collection membership still apply:
	* A Collection can not be contained in a Workarea.  If the parent
	* is another Collection, the newly created Collection will have
	* the same access control list as its parent.
	* If the parent of the specifed target is a Workarea, the newly
	* created Collection will have an access control list that
	* contains the Author and Principal of the parent Workarea.
    *
    * @param cred <tt>Credential</tt> of the user attempting
    * to create a Collection.
    *
    * @param associationId Identifier of the existing item for
    * which a new associated Collection is to be created.
    *
    * @return Handle for the new Collection, when successful.
    *
    * @throws RemoteException If there is a problem with the RMI infrastructure.
    * @throws DSException If the Collection cannot be created.
	**********************************************************************/
	public DSHandle createAssociatedCollection(DSCredential cred,
                                               String associationId)
            throws RemoteException, DSException;
}
