/*
 * Keeps a map from resource strings to Stuple values held through soft references, so the garbage
 * collector may reclaim cached values when memory is short. It also counts gets, puts,
 * expirations, hits and losses, which report returns. expire walks the map and drops both entries
 * whose referent was reclaimed and entries whose Stuple reports itself expired. clear drops every
 * entry but leaves the counters as they are. The map is a plain HashMap and the counters are plain
 * ints, with no synchronization in this class.
 */
package com.cymelia.docushare.shadow.resource;

import com.cymelia.docushare.pipeline.restlet.Stuple;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * SoftReference based cache
 */
public class BaseCache implements ResourceCache {
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    private final Map<String, SoftReference<Stuple>> map = new HashMap<String, SoftReference<Stuple>>();
    private int gets = 0;
    private int puts = 0;
    private int expires = 0;
    /**
     * Counts lookups that found a map entry, even when its referent had already been reclaimed;
     * those lookups are also counted in losses.
     */
    private int hits = 0;
    private int losses = 0;

    public Element report() {
        return new Element("report")
            .setAttribute("gets", String.valueOf(this.gets))
            .setAttribute("puts", String.valueOf(this.puts))
            .setAttribute("expires", String.valueOf(this.expires))
            .setAttribute("hits", String.valueOf(this.hits))
            .setAttribute("losses", String.valueOf(this.losses))
        ;
    }

    public Stuple get(final String resource) {
        gets++;
        SoftReference<Stuple> ref = map.get(resource);
        if (ref == null) {
            return null;
        } else {
            hits++;
            Stuple stuple = ref.get();
            // A reclaimed referent returns null just as a missing key does, but the stale entry
            // stays in the map until expire removes it.
            if (stuple == null) {
                losses++;
            }
            return stuple;
        }
    }

    public void put(final String resource, final Stuple stuple) {
        puts++;
        map.put(resource, new SoftReference<Stuple>(stuple));
    }

    public void clear() {
        map.clear();
    }

    public void expire() {
        Iterator<Map.Entry<String, SoftReference<Stuple>>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, SoftReference<Stuple>> entry = entries.next();
            SoftReference<Stuple> value = entry.getValue();
            Stuple stuple = value.get();
            if (stuple == null) {
                if (logger.isTraceEnabled()) {
                    logger.trace("BaseCache: empty SoftReference " + entry.getKey());
                }
                // Reclaimed entries are removed without incrementing expires, so that counter only
                // reflects Stuples that reported themselves expired.
                entries.remove();
            } else if (stuple.isExpired()) {
                if (logger.isTraceEnabled()) {
                    logger.trace("BaseCache: expiring " + entry.getKey());
                }
                expires++;
                entries.remove();
            }
        }
    }
}
