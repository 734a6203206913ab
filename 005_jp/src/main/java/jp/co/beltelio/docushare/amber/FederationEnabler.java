package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * What a member site of a federation offers the others over RMI (bound as
 * "DSWebServlet.ops.enabler"): a click-through, which lets a user logged in on another site
 * follow a link to this one without logging in again.
 */
public interface FederationEnabler extends Remote
{
    /**
     * Prepares the click-through of the user (a user of this site) to the URL of this site;
     * returns the URL the browser is to go to: it logs the user in once, then leads to url.
     */
    public String setupClickthrough(DSHandle user, String url) throws RemoteException, DSException;
}
