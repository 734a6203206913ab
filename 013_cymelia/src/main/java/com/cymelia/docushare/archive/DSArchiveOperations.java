package com.cymelia.docushare.archive;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Archive Operations contains the remote
 * functions needed by the ArchiveOperations
 * local object passed to the client. This
 * interface is not Object bound interface.
 */
public interface DSArchiveOperations extends Remote {
    /**
     * This call executes the Archive route for the Object
     * the handle points to.
     *
     * @param hArchiveObject
     * @param hArchiveTo
     */
    public void archiveNow(DSHandle hArchiveObject,
			   DSHandle hArchiveTo)
	throws DSException, RemoteException;

    /**
     * Returns the credential for the archive the handle points to. As with every method of this
     * Remote interface, a call goes over RMI. Callers must handle RemoteException, which covers
     * transport failures, separately from DSException. DSHandle and DSCredential cross the wire,
     * so they must stay serializable or remote, or calls fail at marshalling.
     */
    public DSCredential getArchiveCredential(DSHandle hArchive)
	throws DSException, RemoteException;

    /**
     * This operation ensures that any schemas not present on the
     * remote system are created.
     */
    public void synchSchemas()
	throws DSException, RemoteException;

    /**
     * @return Returns the address for this archive
     */
    public String getAddress()
		throws DSException, RemoteException;
    /**
     * This call triggers the synchronization of the categories and
     * users on the remote system
     */
    public void synchUsersAndGroups()
	throws DSException, RemoteException;




    /**
     * 	Returns a list of Objects that, when restored,
     * 	would fill all space acquired by this archive operation
     *
     *  Returns a fully synchronized list of objects as seen on
     *  the archive.
     *
     */
    public DSHandle[] getTopLevelRestoreHandles(DSHandle[] dsh)
    throws DSException, RemoteException;


    /**
     *  Restores the objectHandle point to only if it points to
     *  an Archive object that this handle created.
     */
    public DSHandle restoreFromArchive(DSHandle dsArchiveHandle,
				       DSHandle dsDestinationLocation)
	throws DSException, RemoteException;

    /**
     * Returns the class names that determine if an object
     * is considered a 'top level' object.
     */
    public String[] getTopLevelArchiveClassnames()
	throws DSException, RemoteException;

}
