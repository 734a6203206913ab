package com.cymelia.docushare.recordsmgmt;

import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;

/**
 * This interface describes the operations that are supported for the
 * DSC Server.
 */
public interface DSRMEServer extends Remote
{

    /***
     * Request a new session for the specified user(s).
     *
     * @param context a handle to the context to issue the session in.
     * @param locale the locale to use for this session
     * @param username the username for the primary user credentials for the
     *        session
     */
    public DSRMESession getDSRMESession(DSHandle context,
                                        Locale locale,
                                        String username)
        throws RemoteException,DSRMEException;
}
