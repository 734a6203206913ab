package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

// Helper class to implement the real one-way listening.
public class DSClientEventListenerProxyImpl implements DSClientEventListenerProxy, Remote {
    DSListener theRealListener;
    int ID;

    // Exports this object for RMI, on the port from the system property if it is set.
    public DSClientEventListenerProxyImpl(DSListener l, int ID) throws RemoteException {
        theRealListener = l;
        this.ID = ID;
        // Unset property exports on an anonymous port; a non-numeric value makes parseInt throw
        // and the constructor fail.
        String portString = System.getProperty("com.cymelia.docushare.rmi.proxyport.events");
        if (portString == null) {
            UnicastRemoteObject.exportObject(this);
        } else {
            UnicastRemoteObject.exportObject(this, Integer.parseInt(portString));
        }
    }

    public void unexportObject() throws NoSuchObjectException {
        // Passing true forces unexport even while calls are in progress, so a remote event
        // delivery can be cut off.
        UnicastRemoteObject.unexportObject(this, true);
    }

    
    DSListener getListener() {
        return theRealListener;
    }

    int getID() {
        return ID;
    }

    public boolean doProcessProxy(DSEventObj eo) throws Exception, RemoteException {
        return theRealListener.doProcess(eo);
    }

    /**
     * Callers use a successful return only as proof that the exported object is still reachable.
     */
    public void ping() throws RemoteException {
        // No-op; only the remote call itself matters.
    }

}
