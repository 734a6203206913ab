/*
 * Exposes a BackendServerImpl's common configuration over RMI as an IConfigurable, and is exported
 * on construction as a UnicastRemoteObject. getConfig rewraps a DSException as a plain Exception
 * that keeps only its message. setConfig casts configData to DSCommonPropsBean, so any other type
 * fails with ClassCastException.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.IConfigurable;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * DocuShare Server Side Implementation class
 */
public class CommonPropsIConfigurableImpl extends UnicastRemoteObject
	implements IConfigurable {

	private BackendServerImpl bserver;

	public CommonPropsIConfigurableImpl(BackendServerImpl bserver) throws RemoteException {
		this.bserver = bserver;
	}

	public Object getConfig(Object credential) throws Exception {
		try {
			return bserver.getCommonConfig(credential);
		} catch (DSException e) {
			throw new Exception("Failed to load the common configuration, and got this message: " + e.getMessage());
		}
	}

	public void setConfig(Object configData, Object credential) throws Exception {
		bserver.setCommonConfig((DSCommonPropsBean) configData, credential);
	}

}
