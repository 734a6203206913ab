/*
 * Exposes the handle of the login principal; fetching it may throw DSException.
 */
package com.cymelia.docushare;

public interface DSCredential {

    public DSHandle getLoginPrincipalHandle() throws DSException;
}
