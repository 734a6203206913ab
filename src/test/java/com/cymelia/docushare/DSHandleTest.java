package com.cymelia.docushare;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Handles of two servers with the same class and index. */
public class DSHandleTest {

    @Test
    public void handlesOfDifferentServersAreNotEqual() {
        // Class and index are the same, so only the server id can make the two handles unequal.
        assertFalse(new DSHandle("Document-42", new DSServerID("site1"))
            .equals(new DSHandle("Document-42", new DSServerID("site2"))));
    }
}
