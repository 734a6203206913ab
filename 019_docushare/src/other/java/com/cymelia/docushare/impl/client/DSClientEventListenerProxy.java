package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.event.DSEventObj;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This is the Callback interface for the DocuShare Java 
 * ClientEventListener Proxy Event object.
 */
 
public interface DSClientEventListenerProxy extends Remote
{
    /**
     * Remote callback for a listener, so callers must handle RemoteException as well as the
     * listener's own exceptions.
     */
    boolean doProcessProxy( DSEventObj e )
        throws Exception, RemoteException;
}
