/*
 * Declares a keyed store of Stuple values with lookup, insertion, expiry, clearing and a report
 * returned as a JDOM Element.
 */
package com.cymelia.docushare.shadow.resource;

import com.cymelia.docushare.pipeline.restlet.Stuple;

import org.jdom.Element;

/**
 * Interface to the Resource-level cache.
 */
public interface ResourceCache {

    public Stuple get(String key);

    public void put(String key, Stuple stuple);

    public void expire();

    public void clear();

    public Element report();

}
