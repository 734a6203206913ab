/*
 * Reads and writes cookies for one HTTP request, with Guice supplying that request's servlet
 * request and response objects. Setting adds a cookie to the response, removing sends a zero-age
 * replacement, and reading scans the request's cookies.
 */
package com.cymelia.docushare.routing;

import com.google.inject.Inject;
import com.google.inject.servlet.RequestScoped;
import com.cymelia.docushare.common.CookieSetter;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RequestScoped
public class RoutingCookieSetter implements CookieSetter {
    /**
     * 60 × 60 × 24 × 1826 = 157,766,400 seconds.
     */
    public static final int PERSISTENT_LOGIN_EXPIRE = 60 * 60 * 24 * 1826; /* about 5 years */
    /**
     * A negative max age keeps the cookie only for the browser session.
     */
    private static final int TRANSIENT_COOKIE = -1; /* do not write to disk */

    private final HttpServletRequest request;
    private final HttpServletResponse response;

    @Inject
    public RoutingCookieSetter(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public void addCookie(String name, String value, String path, boolean persist) {
        Cookie cookie = new Cookie(name, value);
        cookie.setVersion(0); /* Netscape style */
        cookie.setPath(path);
        if (persist) {
            cookie.setMaxAge(RoutingCookieSetter.PERSISTENT_LOGIN_EXPIRE);
        } else {
            cookie.setMaxAge(RoutingCookieSetter.TRANSIENT_COOKIE);
        }
        response.addCookie(cookie);
    }

    public void removeCookie(String name, String path) {
        // The value is a placeholder. The path must equal the one used when the cookie was set, or
        // the browser keeps the original.
        Cookie removeCookie = new Cookie(name, "0");

        removeCookie.setVersion(0); /* Netscape style */
        removeCookie.setPath(path);
        removeCookie.setMaxAge(0); /* age = 0 causes cookie to be deleted */
        response.addCookie(removeCookie);
    }

    public String getCookieValue(String cookieNameLower) {
        Cookie[] cookies;

        if (null == (cookies = request.getCookies())) {
            return null;
        }

        for (Cookie cookie : cookies) {
            // Matching is exact and case-sensitive. The first match wins, and null is returned
            // when the request has no cookies or none match.
            if (cookie.getName().equals(cookieNameLower)) {
                return cookie.getValue();
            }
        }
        return null;
    }
}
