package com.cymelia.docushare.util.guice;

import com.google.inject.Provider;

/**
 * A Guice provider whose provided instance can be changed by the user.
 * Ensure that the type given in the binding is a parameterized type, e.g.
 * MutableProvider&lt;Map&lt;String, Object&gt;&gt;, and not the erased
 * MutableProvider, e.g. MutableProvider. Without the parameterized type,
 * Guice will just see MutableProvider and think it cannot be injected.
 *
 * @param <T> is the type of instance
 */
public interface MutableProvider<T> extends Provider<T> {
    /**
     * Resets the instance that will be provided by {@link #get}.
     *
     * @param instance the new instance to provide
     */
    public void set(final T instance);
}
