/*
 * Checks one ordering rule of SubscriptionImpl.sortHandles: the handle equal to the event's object
 * ends up at index 0.
 */
package com.cymelia.docushare.subscription.impl;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.DSHandle;

import org.junit.Test;

/** The event's own object goes first among the event's handles. */
public class SubscriptionImplTest {

    @Test
    public void theEventObjectIsSortedToTheFront() {
        DSHandle doc = new DSHandle("Document-7");
        // Document-7 starts second of the two handles, so the test passes only if sortHandles
        // moves it.
        DSHandle[] sorted = new SubscriptionImpl(null).sortHandles(
            new DSHandle[] { new DSHandle("Collection-3"), doc }, doc);
        assertEquals(doc, sorted[0]);
    }
}
