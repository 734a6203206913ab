/*
 * Implements a Guice scope that caches instances in the attributes of the ShadowSessionImpl
 * current on the calling thread, keyed by the text of the binding key, and throws when there is no
 * current session.
 */
package com.cymelia.docushare.shadow.session;

import com.google.inject.Key;
import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;
import com.google.inject.Scope;

/**
 * Scopes for each shadow session
 */
public class ShadowScopes {
    private ShadowScopes() {
    }
    
    /**
     * Scoped to a Shadow Session
     */
    public static final Scope SESSION = new Scope() {
        public <T> Provider<T> scope(final Key<T> key, final Provider<T> creator) {
            // Key.toString() is the attribute name for the life of this provider.
            final String name = key.toString();
            return new Provider<T>() {
                public T get() {
                    ShadowSessionImpl shadowSessionImpl = ShadowSessionImpl.getCurrent();
                    if (shadowSessionImpl == null) {
                        throw new OutOfScopeException("Not in ShadowSessionScope: " + name);
                    }

                    // Locking the session makes check-then-create atomic, so concurrent gets for
                    // one key in one session create a single instance. A creator that returns null
                    // leaves nothing cached, so it is called again on every get.
                    synchronized (shadowSessionImpl) {
                        @SuppressWarnings("unchecked")
                        T t = (T) shadowSessionImpl.getAttribute(name);
                        if (t == null) {
                            // TODO if creation fails, object will never be set
                            t = creator.get();
                            shadowSessionImpl.setAttribute(name, t);
                        }
                           return t; 
                    }
                }

                @Override
                public String toString() {
                    return String.format("%s[%s]", creator, ShadowScopes.SESSION);
                }
            };
        }

        @Override
        public String toString() {
            return "ShadowScopes.SESSION";
        }
    };
}
