package com.cymelia.docushare.common.concurrent;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A thread-safe cache in front of a Computable: each argument is computed at
 * most once, and threads asking for an argument that is being computed wait
 * for that computation instead of starting another. A computation that
 * fails is not cached, so the next call tries again.
 */
public class Memoizer<A, V> implements Computable<A, V> {

    protected final ConcurrentMap<A, Future<V>> cache;
    private final Computable<A, V> c;

    public Memoizer(Computable<A, V> c) {
        this(c, new ConcurrentHashMap<A, Future<V>>());
    }

    protected Memoizer(Computable<A, V> c, ConcurrentMap<A, Future<V>> cache) {
        this.c = c;
        this.cache = cache;
    }

    @Override
    public V compute(final A arg) throws InterruptedException {
        while (true) {
            Future<V> f = cache.get(arg);
            if (f == null) {
                FutureTask<V> ft = new FutureTask<V>(new Callable<V>() {
                    public V call() throws InterruptedException {
                        return c.compute(arg);
                    }
                });
                f = cache.putIfAbsent(arg, ft);
                if (f == null) {
                    f = ft;
                    added(arg);
                    ft.run();
                }
            }
            try {
                return f.get();
            } catch (CancellationException e) {
                cache.remove(arg, f);
            } catch (ExecutionException e) {
                cache.remove(arg, f);
                throw LaunderThrowable.launderThrowable(e.getCause());
            }
        }
    }

    /**
     * Called once a new computation for arg has been entered in the cache,
     * before it runs.
     */
    protected void added(A arg) {
    }

    /**
     * Forgets every cached result.
     */
    public void clear() {
        cache.clear();
    }

    /**
     * Returns the arguments that are cached or being computed.
     */
    public Set<A> keySet() {
        return cache.keySet();
    }
}
