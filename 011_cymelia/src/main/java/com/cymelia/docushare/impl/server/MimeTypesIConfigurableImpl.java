/*
 * Exposes the MIME type configuration over RMI through IConfigurable, passing each call straight
 * to the BackendServerImpl given at construction, with no checks of its own.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.config.IConfigurable;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class MimeTypesIConfigurableImpl implements IConfigurable {
    private BackendServerImpl bserver;
    public MimeTypesIConfigurableImpl(BackendServerImpl bserver) throws RemoteException {
	    String sFirewall = System.getProperty("com.cymelia.docushare.rmi.firewall");
	    if(sFirewall != null && sFirewall.equalsIgnoreCase("true")) {
	    	    // In firewall mode the export port comes from this property; if it is missing or
	    	    // not numeric, parseInt throws and construction fails.
	    	    String sPort = System.getProperty("com.cymelia.docushare.rmi.proxyport.mimeconfig");
			   int iPort = Integer.parseInt(sPort);
			   System.out.println("**** starting in firewall mode with port " + iPort + " ****");
			   UnicastRemoteObject.exportObject(this, iPort);
	    }
	    else {
			   UnicastRemoteObject.exportObject(this, 0);
	    }
        this.bserver = bserver;
    }

    public Object getConfig(Object credential) throws Exception {
        return bserver.getMimeTypesConfig(credential);
    }
    public void setConfig(Object configData, Object credential) throws Exception {
        // Here and in testConfig, configData must be a MimeTypesBean; any other type fails the
        // cast with ClassCastException before the server is called.
        bserver.setMimeTypesConfig((MimeTypesBean) configData, credential);
    }
    public boolean testConfig(Object configData, Object credential) throws Exception {
        return bserver.testMimeTypesConfig((MimeTypesBean) configData, credential);
    }
    public boolean canTestConfig(Object credential) throws Exception {
        return bserver.canTestMimeTypesConfig(credential);
    }
}
