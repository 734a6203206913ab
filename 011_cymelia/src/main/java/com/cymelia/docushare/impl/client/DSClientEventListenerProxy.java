/*
 * Remote interface through which an event object is passed to a client listener, plus a no-op
 * liveness call.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.event.DSEventObj;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DSClientEventListenerProxy extends Remote {

    boolean doProcessProxy (DSEventObj eo) throws Exception, RemoteException;

    void ping () throws RemoteException;
}
