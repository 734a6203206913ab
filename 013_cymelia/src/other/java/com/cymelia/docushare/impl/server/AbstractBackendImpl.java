/*
 * Tracks whether this backend is exported through RMI's UnicastRemoteObject, so repeated export or
 * unexport calls do nothing. Each method is synchronized on the instance and checks the flag
 * first, so the flag and the RMI export change together.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.impl.Backend;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

public class AbstractBackendImpl implements Backend {

	protected boolean exported = false;

	protected AbstractBackendImpl() {
	}

	public boolean isExported() {
		return exported;
	}

	public synchronized void exportObject() throws RemoteException {

		if (exported) {
			return;
		}

		UnicastRemoteObject.exportObject(this);

		exported = true;
	}

	public synchronized void exportObject(
		int port,
		RMIClientSocketFactory clientsocketfactory,
		RMIServerSocketFactory serversocketfactory)
		throws RemoteException {

		if (exported) {
			return;
		}

		UnicastRemoteObject.exportObject(
			this,
			port,
			clientsocketfactory,
			serversocketfactory);

		exported = true;
	}

	public synchronized void unexportObject() throws RemoteException {
		if (!exported) {
			return;
		}

		try {
			// A non-forced unexport returns false while calls are in progress, so the loop yields
			// and retries until they end. NoSuchObjectException means RMI no longer holds the
			// object, and the flag is still cleared.
			while (!UnicastRemoteObject.unexportObject(this, false)) {
				Thread.yield();
			}
		} catch (NoSuchObjectException ignored) {
		}

		exported = false;

	}

}
