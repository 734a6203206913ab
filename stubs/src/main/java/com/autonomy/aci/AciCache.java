/*
 * Stand-in for com.autonomy.aci.AciCache of the search-server (ACI) client library, which no
 * public registry serves: the shared cache of action responses. A response is reused for the
 * same server and request while it is younger than the maximum caching time; a time of 0 (the
 * start value) turns caching off.
 */
package com.autonomy.aci;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AciCache {

    private static final AciCache instance = new AciCache();

    private volatile long maxCachingTime = 0;
    private final Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

    private static class Entry {
        final long time;
        final String body;

        Entry(long time, String body) {
            this.time = time;
            this.body = body;
        }
    }

    private AciCache() {
    }

    public static AciCache getInstance() {
        return instance;
    }

    /** @param millis how long a response may be reused, in milliseconds */
    public void setMaxCachingTime(long millis) {
        maxCachingTime = millis;
    }

    String get(String key) {
        long now = System.currentTimeMillis();
        for (Iterator<Entry> it = entries.values().iterator(); it.hasNext();) {
            if (now - it.next().time >= maxCachingTime) {
                it.remove();
            }
        }
        Entry e = entries.get(key);
        return (e == null) ? null : e.body;
    }

    void put(String key, String body) {
        if (maxCachingTime > 0) {
            entries.put(key, new Entry(System.currentTimeMillis(), body));
        }
    }
}
