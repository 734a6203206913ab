package com.cymelia.docushare.routing;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A reply not yet answered has no status time; it is still written out, and read back without one.
 */
public class ReplyBeanTest {

    @Test
    public void replyWithoutStatusTimeIsWrittenAndReadBack() {
        ReplyBean reply = new ReplyBean();
        reply.setRecipientHandle("User-6767");
        String xml = reply.toString();
        // A missing status time is written as an empty element rather than left out, and it reads
        // back as null.
        assertTrue(xml, xml.contains("<RecipientStatusTime></RecipientStatusTime>"));
        assertNull(new ReplyBean(xml).getRecipientStatusTime());
    }
}
