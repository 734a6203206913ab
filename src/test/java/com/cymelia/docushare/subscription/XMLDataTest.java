/*
 * Checks XMLData after getXml has built its document: the subscriptions stay readable, and a
 * rebuild after clearSubsXml keeps the event.
 */
package com.cymelia.docushare.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.jdom.Element;
import org.junit.Test;

/** The subscription event document, built again for each object of an event. */
public class XMLDataTest {

    @Test
    public void theSubscriptionsCanBeReadAfterTheDocumentIsBuilt() {
        XMLData data = new XMLData();
        data.setEvent(new Element("event"));
        data.setSubscription(new Element("subscription"));
        // Only the build matters here; the returned document is not used.
        data.getXml();
        assertEquals(1, data.getSubsXml().getChildren("subscription").size());
    }

    @Test
    public void aRebuiltDocumentKeepsTheEvent() {
        XMLData data = new XMLData();
        data.setEvent(new Element("event"));
        data.setSubscription(new Element("subscription"));
        data.getXml();
        // The cleared subscriptions are replaced before getXml builds again.
        data.clearSubsXml();
        data.setSubscription(new Element("subscription"));
        assertNotNull(data.getXml().getRootElement().getChild("event"));
    }
}
