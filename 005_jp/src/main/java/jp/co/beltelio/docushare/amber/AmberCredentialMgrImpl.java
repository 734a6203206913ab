/*
 * Lets web applications beside the web UI register and look up logins remotely by handing the
 * calls to the DSSessionManager singleton, so remote and local logins share one store.
 * Constructing the object also exports it under BIND_NAME.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.connect.DSConnect;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * The AmberCredentialMgr of this web UI: the logins are those of the DSSessionManager. The
 * object is exported as "amber.servlet.api" when it is made.
 */
public class AmberCredentialMgrImpl extends UnicastRemoteObject implements AmberCredentialMgr
{
    public static final String BIND_NAME = "amber.servlet.api";

    public AmberCredentialMgrImpl() throws RemoteException, DSException
    {
        super();
        // Creating the object is enough to offer it remotely; there is no separate bind step.
        DSConnect.export(BIND_NAME, ServiceLocator.OPS, this);
    }

    public String registerCredential(DSCredential credential, String realm, String user,
                                     String password, boolean isPersistent) throws DSException
    {
        DSSessionManager manager = DSSessionManager.getInstance();
        // The login is kept first, and its new session id is then sealed with this JVM's key as
        // the cookie value; the password is not put in the cookie.
        String sessionId = manager.addCredential(credential, realm, user, password, isPersistent, null);
        return manager.encryptAuthData(null, realm, user, password, isPersistent, sessionId);
    }

    public DSCredential lookupCredential(String tracker) throws DSException
    {
        // Null when the value does not decrypt with this JVM's key or its login has been removed.
        return DSSessionManager.getInstance().lookupCredential(tracker);
    }

    public String getAmberBase()
    {
        return ConfigManager.getInstance().getDSConfig().getUrlAmberBase();
    }
}
