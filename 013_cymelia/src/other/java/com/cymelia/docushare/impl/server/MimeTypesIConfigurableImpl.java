/*
 * Exposes the MIME types configuration as a remote IConfigurable. Each get and set is passed
 * straight to BackendServerImpl along with the caller's credential.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.config.IConfigurable;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * MIME types administration configuration support. Use this class to
 * configure the MimeTypesBean.
 */
public class MimeTypesIConfigurableImpl extends UnicastRemoteObject implements IConfigurable {

  private BackendServerImpl bserver;

  public MimeTypesIConfigurableImpl(BackendServerImpl bserver) throws RemoteException {
    this.bserver = bserver;
  }

  public Object getConfig(Object credential) throws Exception {
    return bserver.getMimeTypesConfig(credential);
  }

  public void setConfig(Object configData, Object credential) throws Exception {
    // Any config object other than a MimeTypesBean fails the cast with a ClassCastException.
    bserver.setMimeTypesConfig((MimeTypesBean)configData, credential);
  }

}
