/*
 * Calls processSubsciptionFilter with a subscription whose stored filter XML is cut off
 * mid-element and expects false. The subscription and the document are dynamic proxies, and the
 * event is an anonymous DSEventObj, so the test runs with no server behind it.
 */
package com.cymelia.docushare.subscription.impl;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.apache.log4j.Logger;

import org.junit.Test;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.object.DSSubscription;

/** A content rule whose stored filter is not well-formed does not match every event. */
public class WrkflowFilterTest {

    @Test
    public void truncatedStoredFilterMatchesNothing() throws Exception {
        // the subscription service sets the logger when it starts, which no test does
        Field logger = WrkflowFilter.class.getDeclaredField("logger");
        // The logger field is private, so reflection must open it; it is set only while still
        // null, which leaves a logger set earlier in place.
        logger.setAccessible(true);
        if (logger.get(null) == null) {
            logger.set(null, Logger.getLogger("Subscription"));
        }
        DSSubscription sub = (DSSubscription) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { DSSubscription.class }, (p, m, a) -> {
                // Only getHandle and a get of the filter attribute have answers; every other call
                // on the proxy returns null.
                if (m.getName().equals("getHandle")) {
                    return new DSHandle("Subscription-7");
                }
                if (m.getName().equals("get") && "DSSubscription_Filter_".equals(a[0])) {
                    // The filter opens filter and typeCompare and never closes them, so it is not
                    // well-formed XML.
                    return "<filter><typeCompare><objectType>Document</objectType>";
                }
                return null;
            });
        DSObject doc = (DSObject) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { DSObject.class }, (p, m, a) -> null);
        DSEventObj event = new DSEventObj(new DSServerID("server"), DSEventObj.OBJECT_CREATED, new DSHandle("User-2")) {
            // toXML is overridden to answer an empty string instead of building the event's XML.
            public String toXML() throws DSException {
                return "";
            }
        };

        assertFalse(WrkflowFilter.processSubsciptionFilter(null, sub, doc, event));
    }
}
