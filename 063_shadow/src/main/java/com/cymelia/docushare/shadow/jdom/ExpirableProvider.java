package com.cymelia.docushare.shadow.jdom;

import com.google.inject.Provider;
import com.cymelia.docushare.common.concurrent.Expirable;

/**
 * Wrapper class for Expirable objects which implements Injector's Provider
 * interface so it can be directly injected to constructors.
 *
 */
public class ExpirableProvider<T> implements Expirable, Provider<T> {

    /**
     * The value is handed out unchanged until and after expiry; callers must check isExpired
     * themselves.
     */
    private final T t;
    private final long expiration;

    /**
     * Constructor
     * @param t
     * @param expiration
     */
    ExpirableProvider(final T t, final long expiration) {
        this.t = t;
        this.expiration = expiration;
    }

    /** {@inheritDoc} */
    public T get() {
        return t;
    }

    /** {@inheritDoc} */
    public boolean isExpired() {
        // Expiry is inclusive: at exactly the expiration millisecond the value counts as expired.
        return System.currentTimeMillis() >= expiration;
    }

}
