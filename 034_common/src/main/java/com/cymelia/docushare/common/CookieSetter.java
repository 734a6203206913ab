/*
 * Adds, removes and reads named cookies, scoped by domain when set.
 */
package com.cymelia.docushare.common;

public interface CookieSetter
{
    void addCookie( String name, String value, String domain, boolean isSecure );

    void removeCookie( String name, String domain );

    String getCookieValue( String name );
}
