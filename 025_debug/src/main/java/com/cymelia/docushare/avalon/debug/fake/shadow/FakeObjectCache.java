/*
 * Holds documents in a concurrent map keyed by handle and hands out increasing numbers for new
 * handles. Because it is a Guice singleton, requests share one instance.
 */
package com.cymelia.docushare.avalon.debug.fake.shadow;

import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdom.Document;

@Singleton
public class FakeObjectCache {

    final private Map<String, Document> documents;

    private AtomicInteger counter;

    public FakeObjectCache() {
        documents = new ConcurrentHashMap<String, Document>();
        // The counter starts at 10, so the first getCounter call returns 11.
        counter = new AtomicInteger(10);
    }

    public Document get(String key) {
        return documents.get(key);
    }

    public Document put(String key, Document value) {

        return documents.put(key, value);

    }

    public int getCounter() {
        return counter.incrementAndGet();
    }
}
