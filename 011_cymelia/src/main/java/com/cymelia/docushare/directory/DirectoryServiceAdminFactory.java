package com.cymelia.docushare.directory;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote factory that hands out the administration service of a directory provider.
 */
public interface DirectoryServiceAdminFactory extends Remote {

    /**
     * @param sProvider the directory provider's name
     * @param sPassword the service password
     * @return the provider's administration service
     */
    public DirectoryServiceAdmin getAdminService(String sProvider, String sPassword)
        throws DirectoryException, RemoteException;
}
