/*
 * Exposes the server's common configuration over RMI through the IConfigurable interface, handing
 * each call to the BackendServerImpl passed in. In firewall mode the object is exported on a port
 * read from a system property, and otherwise on any free port. Before saving, setConfig rejects a
 * host or port change while an SMTP session exists.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.emailService.SMTPSenderUtil;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class CommonPropsIConfigurableImpl implements IConfigurable {
 
    private BackendServerImpl bserver;
    public CommonPropsIConfigurableImpl(BackendServerImpl bserver) throws RemoteException {
	     String sFirewall = System.getProperty("com.cymelia.docushare.rmi.firewall");
	     if(sFirewall != null && sFirewall.equalsIgnoreCase("true")) {
	    	    String sPort = System.getProperty("com.cymelia.docushare.rmi.proxyport.commonconfig");
			   // A missing or non-numeric port property makes parseInt throw
			   // NumberFormatException, so construction fails.
			   int iPort = Integer.parseInt(sPort);
			   System.out.println("**** starting in firewall mode with port " + iPort + " ****");
			   UnicastRemoteObject.exportObject(this, iPort);
	     }
	     else {
			   // Port 0 lets the RMI runtime pick an anonymous port.
			   UnicastRemoteObject.exportObject(this, 0);
	     }
        this.bserver = bserver;
    }
    public Object getConfig(Object credential) throws Exception {
        try {
            return bserver.getCommonConfig(credential);
        } catch (DSException e) {
            // Only DSException is wrapped, and only its message is kept; other exceptions pass
            // through unchanged.
            throw new Exception("Failed to load the common configuration, " +
                "and got this message: " + e.getMessage());
        }
    }
    public void setConfig(Object configData, Object credential)
        throws Exception {
		// this is to check that SMTP Host and Port are not changed when SSL(TLS)
		if (SMTPSenderUtil.getSession() != null) { // SSL/TLS Support is enabled
			DSCommonPropsBean newConfigBean = (DSCommonPropsBean)configData;
			DSCommonPropsBean oldConfigBean = bserver.getCommonConfig(credential);
			
			// The comparison ignores case, so changing only the letter case of the host passes;
			// any other host or port change throws before anything is saved.
			if(!newConfigBean.getSMTP_HOST().equalsIgnoreCase(oldConfigBean.getSMTP_HOST())||
			   !newConfigBean.getSMTP_PORT().equalsIgnoreCase(oldConfigBean.getSMTP_PORT())) {
				throw new Exception("SMTP Host/Port cannot be modified when SSL/TLS Support is enabled!");	
			}
		}
		bserver.setCommonConfig((DSCommonPropsBean) configData, credential);
    }

    public boolean testConfig(Object configData, Object credential)
        throws Exception {
        return bserver.testCommonConfig(
            (DSCommonPropsBean) configData, credential);
    }

    public boolean canTestConfig(Object credential) throws Exception {
        return bserver.canTestCommonConfig(credential);
    }
}
