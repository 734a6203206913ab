package com.cymelia.docushare.shadow.jdom;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.application.config.ConfigReset;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;

@ShadowSessionScoped
public class RNCValidatorCache implements ConfigReset {

    private static final int SIZE = 3;

    /**
     * Keys are Elements, so lookups use Element equality; at most SIZE results are kept per
     * session.
     */
    private Map<Element, Boolean> map;

    @Inject
    RNCValidatorCache() {
        map = new LRICache<Element, Boolean>(SIZE);
    }

    public Boolean get(final Element element) {
        return map.get(element);
    }

    public void put(final Element element, final boolean isValid) {
        map.put(element, isValid);
    }

    @Override
    public void reset() {
        // Swaps in a new map instead of clearing the old one; no synchronization is used.
        map = new LRICache<Element, Boolean>(SIZE);
    }

    /**
     * LRICache - A capacity constrained LinkedHashMap for a Last Recently Inserted Cache The oldest
     * element that was inserted is removed when a new element is added once the capacity has been
     * exceeded.
     * 
     * This Cache has no synchronization.
     * 
     */
    static class LRICache<K, V> extends LinkedHashMap<K, V> {

        private static final long serialVersionUID = -1L;
        private final int maxEntries;

        public LRICache(final int maxEntries) {
            // The third argument false keeps insertion order, so reads do not refresh an entry and
            // the first one inserted is evicted first.
            super(maxEntries + 1, 1, false); // initial capacity, load factor, insertion ordering
            this.maxEntries = maxEntries;
        }

        /**
         * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
         */
        @Override
        protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
            // Checked after each put, so the map briefly holds maxEntries + 1 before the oldest
            // entry is dropped.
            return size() > maxEntries;
        }
    }
}
