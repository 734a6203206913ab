/*
 * Base remote interface whose single call reports whether the object is exported.
 */
package com.cymelia.docushare.impl;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Backend extends Remote
{

	public boolean isExported() throws RemoteException;
}
