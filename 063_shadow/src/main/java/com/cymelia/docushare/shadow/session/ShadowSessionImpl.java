/*
 * Tracks the current shadow session per thread as a linked stack. The constructor pushes the new
 * session and remembers the previous one, and dissociate restores it, so nested sessions unwind in
 * order.
 */
package com.cymelia.docushare.shadow.session;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

public class ShadowSessionImpl implements ShadowSession {
    private static final ThreadLocal<ShadowSessionImpl> currentStack = new ThreadLocal<ShadowSessionImpl>();
    private final ShadowSessionImpl old;
    /**
     * This is a plain HashMap; ShadowScopes guards access to it by locking the session instance.
     */
    private final Map<String, Object> attributes;

    @Inject public ShadowSessionImpl() {
        attributes = new HashMap<String, Object>();
        old = currentStack.get();
        currentStack.set(this);
    }
    
    public void dissociate() {
        currentStack.set(old);
    }
    
    static ShadowSessionImpl getCurrent() {
        return currentStack.get();
    }

    void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    Object getAttribute(String key) {
        return attributes.get(key);
    }
    
    @Override
    public boolean isAdminSession() {
        return false;
    }
}
