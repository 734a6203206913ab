package com.cymelia.docushare.common.concurrent;

import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * A Memoizer of Expirable results, whose expired results can be dropped so
 * that they are computed again.
 */
public class ExpirableMemoizer<A, V extends Expirable> extends Memoizer<A, V> {

    public ExpirableMemoizer(Computable<A, V> c) {
        super(c);
    }

    /**
     * Drops the result cached for arg, whether or not it has expired.
     */
    public void expire(A arg) {
        cache.remove(arg);
    }

    /**
     * Drops every cached result that has expired. Waits for the results
     * still being computed.
     */
    public void expire() throws InterruptedException {
        for (Map.Entry<A, Future<V>> entry : cache.entrySet()) {
            Future<V> f = entry.getValue();
            try {
                V value = f.get();
                if (value != null && value.isExpired()) {
                    cache.remove(entry.getKey(), f);
                }
            } catch (CancellationException e) {
                cache.remove(entry.getKey(), f);
            } catch (ExecutionException e) {
                cache.remove(entry.getKey(), f);
            }
        }
    }
}
