package com.cymelia.docushare.shadow.session;

/**
 * Exposed interface for shadow session
 */
public interface ShadowSession {
    /**
     * Distinguishes admin session from other sessions. 
     */
    public boolean isAdminSession();
}
