package com.cymelia.docushare.shadow.restlet;

import com.google.inject.Inject;
import com.cymelia.docushare.common.CookieSetter;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CookieSetting;

/**
 * The CookieAdapter adapts the Restlet Response and Request to meet the requirements of the generic
 * CookieSetter.
 *
 */
public class CookieAdapter implements CookieSetter {

    // Number of seconds for cookie age of 1826 days (about 5 years). Used for persistent login.
    private static final int PERSISTENT_LOGIN_EXPIRE = 157766400;
    
    // Cookie will not be persisted at client unless Max-Age is zero or positive (Rfc 2965)
    private static final int TRANSIENT_COOKIE = -1; 

    /**
     * Version 0 cookies in the Netscape style are written for both add and remove.
     */
    private static final int version = 0;
    
    private final Request request;
    private final Response response;
   
    
    @Inject
    public CookieAdapter(Request request, Response response) {
        this.request = request;
        this.response = response;
    }

    /**
     * {@inheritDoc}
     */
    public void addCookie(String name, String value, String path, boolean isPersistent) {
        // The value is written as given; it is not encoded or checked here.
        CookieSetting cookieSetting = new CookieSetting(version, name, value);
        cookieSetting.setPath(path);
        if (isPersistent) {
            // 1826 days times 86400 seconds gives 157766400.
            cookieSetting.setMaxAge(PERSISTENT_LOGIN_EXPIRE);
        } else {
            // Cookies default to persist on client during browser session.
            // In order to persist only for browser session we set the MaxAge to negative.
            cookieSetting.setMaxAge(TRANSIENT_COOKIE); 
        }
        addCookieToResponse(cookieSetting);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeCookie(String cookieName, String cookiePath) {
        // Max-Age 0 tells the client to discard the cookie at once; the "0" value is only filler.
        CookieSetting cookieSetting = new CookieSetting(version, cookieName, "0");
        cookieSetting.setPath(cookiePath);
        cookieSetting.setMaxAge(0);
        addCookieToResponse(cookieSetting);
    }

    /**
     * Adds the cookie to the response, restricting access on confidential connections.
     * @param cookieSetting
     */
    private void addCookieToResponse(CookieSetting cookieSetting) {
        // The access restriction (HttpOnly) is added only on confidential connections, so plain
        // HTTP cookies stay readable by script.
        if (response.isConfidential()) {
            cookieSetting.setAccessRestricted(true);
        }
        response.getCookieSettings().add(cookieSetting);
    }

    @Override
    public String getCookieValue(String cookieName) {
        // Returns null when no cookie by that name was sent; with duplicates the first one wins.
        return request.getCookies().getFirstValue(cookieName);
    }
}
