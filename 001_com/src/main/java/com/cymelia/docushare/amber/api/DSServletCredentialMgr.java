package com.cymelia.docushare.amber.api;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;

import java.rmi.RemoteException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.AmberCredentialMgr;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import com.cymelia.docushare.config.ServiceLocator;

/*
 * DSServletCredentialMgr
 * Servlet extension to provide credential management for the Amber system
 */

public class DSServletCredentialMgr {
	
	/**
	 * A single shared instance. These statics are shared by every caller.
	 */
	private static DSServletCredentialMgr credentialMgr = null;
	private static DSServer dsserver      = null;
	private static AmberCredentialMgr amberCredentialMgr = null;

	private DSServletCredentialMgr() throws DSException {
	}
	
	/**
	 * Construct the Credential Manager using a DSServlet Connection
	 */
	public static DSServletCredentialMgr getServletCredentialMgr(DSServer server) throws DSException{

		// The server is replaced on every call, even after the instance exists, so getSession
		// always uses the most recently passed server.
		dsserver = server;
		if(credentialMgr == null) {
			try {
				// The remote manager is connected only while no instance exists. On failure
				// credentialMgr stays null, so the next call retries.
				amberCredentialMgr = (AmberCredentialMgr)DSConnect.connect("amber.servlet.api",ServiceLocator.OPS);
			}
			catch (Exception e) {
				throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
			}
			credentialMgr = new DSServletCredentialMgr();
		}
		return credentialMgr;
	}

	/**
	 * Get the credential associated with Servlet request, if any
	 */
	public DSCredential getRequestCredential(HttpServletRequest req) throws DSException, Exception {
		
		//Get the credential key from the cookie if it exists (may not if not yet logged in)
		String tracker = getCookieValue(req, "AmberUser");
		
		// No cookie means the user is not logged in, which gives null rather than an error.
		if(tracker!=null)
		    try {
		    	// The cookie value is the key that getSession registered.
		    	return amberCredentialMgr.lookupCredential(tracker);
		    } catch (RemoteException re) {
				throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
			}
	    else
			return null;
	}
	
	/**
	 * Returns the value of a cookie from the request given a cookie name.
	 * Returns null if cookie not found.
	 * 
	 * @param request an Http servlet request object
	 * @param cookiename the name of the cookie to retrieve
	 * @return the value of the cookie with specified cookie name
	 */
	private String getCookieValue (HttpServletRequest request, String cookiename) {
		Cookie[] cookies = request.getCookies();
		
		if (cookies != null) {
			for (int x = 0; x < cookies.length; x++) {
				// The first cookie with a matching name wins.
				if (cookies[x].getName().equals(cookiename))
					return cookies[x].getValue();
			}
		}
		return null;
	}
	
	/**
	 * Create a session with the given session properties
	 */
	public DSSession getSession(String user, String password, String realm, boolean isPersistent,
			HttpServletRequest request, HttpServletResponse response) throws DSException, Exception {
		// If session creation fails, the error propagates before any credential is registered or
		// any cookie is set.
		DSSession session = dsserver.createSession(realm, user, password, "Amber-Long-Lived");
		
		DSCredential cred = session.getCredential();
		
		//Get the unique key for the credential
		String tracker   = null;
		String amberBase = null;

		try {
			// Registration returns the key that goes into the cookie and ties later requests to
			// this credential.
			tracker   = amberCredentialMgr.registerCredential(cred, realm, user, password, isPersistent);
			amberBase = amberCredentialMgr.getAmberBase();
		}
		catch (RemoteException re) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
		}

		//Create a cookie containing the credential key (this cookie will be passed back to the server
		//with each request
		Cookie authCookie = new Cookie("AmberUser", tracker);
		
		// Over https the cookie is marked secure unless the configuration allows insecure cookies.
		// Over http it is never marked secure.
		if ("https".equalsIgnoreCase(request.getScheme())) {
		    DSConfig amberConfig = ConfigManager.getInstance().getDSConfig();
		    if (!amberConfig.getHttpsAllowInsecureCookies()) {
		        authCookie.setSecure(true);
		    }
		}
		
		// The cookie path is the context path, or the Amber base when the context path is blank.
		// This decides which requests send the cookie back.
		String context = request.getContextPath();
		 
		//set the cookie path to the amber base path when there is no context path.
		if(context.trim().length()==0)
		    authCookie.setPath(amberBase);
		else 
		    authCookie.setPath(request.getContextPath());
		authCookie.setVersion(0);
		if (isPersistent) {
		    // 157766400 s / 86400 = 1826 days, which is about 5 × 365.2. Without this, the cookie
		    // keeps the default lifetime and ends with the browser session.
		    authCookie.setMaxAge(157766400);  //about 5 years
		}
		response.addCookie(authCookie);
		
		return session;
	}
}
