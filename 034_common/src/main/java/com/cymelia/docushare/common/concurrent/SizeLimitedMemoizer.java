package com.cymelia.docushare.common.concurrent;

import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;

/**
 * A Memoizer that holds at most a given number of results: when a new
 * argument would pass the limit, the results cached first are dropped.
 */
public class SizeLimitedMemoizer<A, V> extends Memoizer<A, V> {

    private final int sizeLimit;
    private final Queue<A> order = new ConcurrentLinkedQueue<A>();

    /**
     * @param c the computation to cache
     * @param concurrency the number of threads expected to update the cache at once
     * @param sizeLimit the largest number of results kept
     */
    public SizeLimitedMemoizer(Computable<A, V> c, int concurrency, int sizeLimit) {
        super(c, new ConcurrentHashMap<A, Future<V>>(Math.max(16, sizeLimit), 0.75f, concurrency));
        this.sizeLimit = sizeLimit;
    }

    @Override
    protected void added(A arg) {
        order.add(arg);
        while (cache.size() > sizeLimit) {
            A oldest = order.poll();
            if (oldest == null) {
                break;
            }
            cache.remove(oldest);
        }
    }

    @Override
    public void clear() {
        super.clear();
        order.clear();
    }
}
