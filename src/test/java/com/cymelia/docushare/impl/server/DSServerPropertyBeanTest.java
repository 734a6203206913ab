package com.cymelia.docushare.impl.server;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Names stored by the server bean's list setters and read back by their getters. */
public class DSServerPropertyBeanTest {

    @Test
    public void readsBackTheQueueNamesItStored() {
        DSServerPropertyBean b = new DSServerPropertyBean();
        String[] queues = {"indexingQ", "mailQ"};
        // The array read back must hold the same names in the same order as the one stored.
        b.setQueuesNotWantingUnindexedProperties(queues);
        assertArrayEquals(queues, b.getQueuesNotWantingUnindexedProperties());
    }
}
