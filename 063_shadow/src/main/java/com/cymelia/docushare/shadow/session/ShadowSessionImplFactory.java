package com.cymelia.docushare.shadow.session;

/**
 * Factory for ShadowSessionImpl.
 * Allows for construction of ShadowSessionImpl with injected dependencies
 */
public interface ShadowSessionImplFactory {
    /**
     * Each call creates a session and makes it current on the calling thread.
     */
    ShadowSessionImpl associate();
}
