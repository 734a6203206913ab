/*
 * Keeps named AtomicValueCounter instances in a concurrent map and creates a new counter the first
 * time an unknown name is asked for.
 */
package com.cymelia.raptor.kite.intake;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ValueCountersContainer {
    
    private final ConcurrentMap<String, AtomicValueCounter> counters = 
            new ConcurrentHashMap<String, AtomicValueCounter>();
    
    /**
     * Never returns null for a non-null key. A null key makes ConcurrentHashMap throw
     * NullPointerException.
     */
    public AtomicValueCounter get(String key) {
        if (!counters.containsKey(key)) {
            counters.put(key, new AtomicValueCounter());
        }
        
        return counters.get(key);
    }

    public AtomicValueCounter put(String key, AtomicValueCounter value) {
        // Replaces any counter under this key and returns the previous one, or null if there was
        // none.
        return counters.put(key, value);
    }
    
}
