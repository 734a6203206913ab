package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote access to the logins of the web UI (bound as "amber.servlet.api"), for web
 * applications beside it that log users in for it (DSServletCredentialMgr): a registered login
 * gets the value of the "AmberUser" cookie that names it.
 */
public interface AmberCredentialMgr extends Remote
{
    /**
     * Keeps the login and returns the value of the cookie that names it.
     */
    public String registerCredential(DSCredential credential, String realm, String user,
                                     String password, boolean isPersistent)
        throws RemoteException, DSException;

    /**
     * The credential of the login the cookie value names, or null.
     */
    public DSCredential lookupCredential(String tracker) throws RemoteException, DSException;

    /**
     * The base URL path of the web UI.
     */
    public String getAmberBase() throws RemoteException, DSException;
}
