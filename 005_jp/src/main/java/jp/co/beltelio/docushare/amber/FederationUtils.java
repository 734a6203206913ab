package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Click-through between the sites of a federation. The site the user comes from asks this site
 * (through its FederationEnabler) for a click-through; this site keeps a one-time ticket for
 * the user and the URL, and answers with the URL of its "clickto" command carrying the ticket.
 * When the browser comes with the ticket, the user is logged in here and sent on to the URL.
 */
public class FederationUtils
{
    /** The command that takes a click-through ticket. */
    public static final String CLICKTO_COMMAND = "clickto";

    /** How long a ticket may be used. */
    private static final long TICKET_LIFETIME = 60000;

    private static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    private final AmberDSService service;
    private final SecureRandom random = new SecureRandom();
    /** ticket -> Ticket */
    private final Map tickets = new HashMap();
    /** server id -> FederationEnabler of that site */
    private final Map enablers = new HashMap();
    /**
     * Created and exported once by exportEnabler; null until then.
     */
    private Enabler enabler = null;

    /**
     * The browser was already sent elsewhere; the request ends here.
     */
    public static class ClickThroughRedirectException extends Exception
    {
        public ClickThroughRedirectException(String message)
        {
            super(message);
        }
    }

    private static class Ticket
    {
        DSHandle user;
        String url;
        long expires;
    }

    /**
     * This site's FederationEnabler, exported for the other sites.
     */
    private class Enabler extends UnicastRemoteObject implements FederationEnabler
    {
        Enabler() throws RemoteException
        {
            super();
        }

        public String setupClickthrough(DSHandle user, String url) throws DSException
        {
            return createClickthrough(user, url);
        }
    }

    public FederationUtils(AmberDSService service)
    {
        this.service = service;
    }

    /**
     * Exports this site's FederationEnabler (bound as "DSWebServlet.ops.enabler").
     */
    public synchronized void exportEnabler() throws RemoteException, DSException
    {
        // The method lock makes concurrent calls export a single Enabler.
        if (enabler == null) {
            enabler = new Enabler();
            DSConnect.export("DSWebServlet", ServiceLocator.OPS_ENABLER, enabler);
        }
    }

    /**
     * The FederationEnabler of the site with that server id (host[:port]).
     */
    public FederationEnabler getFederationEnabler(String serverIDString) throws DSException
    {
        // The lock is held across the remote connect, so lookups of other sites wait while one
        // site is slow to answer.
        synchronized (enablers) {
            FederationEnabler e = (FederationEnabler) enablers.get(serverIDString);
            if (e != null) {
                return e;
            }
            // With no port given, 1099 is used, the default RMI registry port. The cache key stays
            // the id as given, so "host" and "host:1099" are cached apart.
            String hostPort = (serverIDString.indexOf(":") == -1) ? serverIDString + ":1099" : serverIDString;
            try {
                e = (FederationEnabler) DSConnect.connect("//" + hostPort + "/DSWebServlet.ops.enabler");
            } catch (Exception exception) {
                // A failed connect is not cached; the next call tries again.
                throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "Cannot reach the federation enabler of " + serverIDString, exception);
            }
            enablers.put(serverIDString, e);
            return e;
        }
    }

    /**
     * Keeps a one-time ticket for the user and the URL; returns the URL that uses it.
     */
    String createClickthrough(DSHandle user, String url) throws DSException
    {
        // 20 random bytes give a 40-digit lowercase hex ticket. The mask undoes sign extension:
        // byte 0xA7 (-89) >> 4 is -6, and -6 & 0xf is 10, so the byte prints "a7".
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuffer id = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            id.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
            id.append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        Ticket ticket = new Ticket();
        ticket.user = user;
        ticket.url = url;
        ticket.expires = System.currentTimeMillis() + TICKET_LIFETIME;
        synchronized (tickets) {
            // Expired tickets are purged only here, when another ticket is made. After this the
            // map holds only tickets made in the last minute, plus the new one.
            for (Iterator it = tickets.values().iterator(); it.hasNext();) {
                if (((Ticket) it.next()).expires < System.currentTimeMillis()) {
                    it.remove();
                }
            }
            tickets.put(id.toString(), ticket);
        }
        try {
            DSURLInfoImpl info = service.getDSUrlInfo();
            // The ticket is already stored; if building the URL fails, the ticket stays until a
            // later purge finds it expired.
            return info.getPrefix() + info.getCommandBase() + CLICKTO_COMMAND + "/" + id;
        } catch (RemoteException e) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e.getMessage(), e);
        }
    }

    /**
     * For the "clickto" command: logs the user of the ticket (the first argument) in and sends
     * the browser to the URL of the ticket; true then. An unknown or used ticket sends the
     * browser to the start page (ClickThroughRedirectException). Other commands: false.
     */
    public boolean redirectIfClickto(HttpServletRequest request, HttpServletResponse response,
                                     String commandName, String[] commandArgs, boolean isXml)
        throws ClickThroughRedirectException, DSException, IOException
    {
        if (!CLICKTO_COMMAND.equals(commandName)) {
            return false;
        }
        Ticket ticket = null;
        if (commandArgs != null && commandArgs.length > 0) {
            synchronized (tickets) {
                // The ticket is removed before the expiry check, so it is used at most once, even
                // when it turns out to be expired.
                ticket = (Ticket) tickets.remove(commandArgs[0]);
            }
        }
        // An expired ticket may still be in the map, since purging happens only when a ticket is
        // created.
        if (ticket == null || ticket.expires < System.currentTimeMillis()) {
            mLogger.info("FederationUtils: click-through with an unknown or expired ticket");
            response.sendRedirect(request.getContextPath() + request.getServletPath() + "/");
            // Thrown after the redirect so the caller stops handling the request.
            throw new ClickThroughRedirectException("unknown or expired click-through ticket");
        }
        DSSession admin = service.getAdminSession();
        // The ticket's user is logged in with a credential fetched through the admin session; no
        // password is asked.
        DSCredential credential = admin.getAdminSession().getCredential(ticket.user);
        DSSession session = admin.getServer().createSession(credential, "Amber");
        try {
            DSSessionManager.getInstance().updateMapsAndCookie(request, response, session, credential, false);
        } finally {
            // Closed even when the cookie update fails.
            session.close();
        }
        response.sendRedirect(ticket.url);
        return true;
    }
}
