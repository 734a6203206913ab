/*
 * Declares RMI-callable operations on a subscription service for statistics, event updates, an
 * activity check and queue teardown; each can throw RemoteException, and all but isServiceActive
 * can also throw DSException.
 */
package com.cymelia.docushare.subscription;

import com.cymelia.docushare.DSException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DSSubscriptionSvcOps extends Remote {
    public DSSubscriptionStats getSubscriptionStats() throws DSException, RemoteException;
    public void updateSubscriptionEvents(int newEvents, boolean replace) throws DSException, RemoteException;
    public boolean isServiceActive() throws RemoteException;
    public void destroyQueue() throws DSException, RemoteException;
}
