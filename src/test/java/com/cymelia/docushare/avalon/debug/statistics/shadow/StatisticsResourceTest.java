package com.cymelia.docushare.avalon.debug.statistics.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cymelia.docushare.shadow.ShadowPlatform;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;
import org.restlet.Response;
import org.restlet.data.Method;

/**
 * The statistics of the HTTP session's requests: clearing the history keeps the clearing
 * request's own statistics, which are then listed and found again under their session id, with
 * the children's durations added up when asked; "current" is the asking request's own.
 */
public class StatisticsResourceTest {

    /**
     * A status other than 200 fails with the response text as the message, so the server's answer
     * shows in the failure.
     */
    private static Document get(String path) throws Exception {
        Response response = ShadowPlatform.get().handle(Method.GET, path, null);
        assertEquals(ShadowPlatform.text(response), 200, response.getStatus().getCode());
        return JDOMUtil.jdomParse(ShadowPlatform.text(response));
    }

    @Test
    public void listsAndFindsTheStatisticsOfEarlierRequests() throws Exception {
        // Clearing first keeps entries from earlier requests out; the clearing request's own
        // statistics are kept, hence exactly one entry.
        ShadowPlatform.get().handle(Method.DELETE, "/statistics", null);
        List<?> history = get("/statistics").getRootElement().getChildren("statistics");
        assertEquals(1, history.size());
        String uid = ((Element) history.get(0)).getAttributeValue("sessionUID");

        Element found = get("/statistics/" + uid + "?totals=true").getRootElement();
        assertEquals(uid, found.getAttributeValue("sessionUID"));
        // With totals=true the children's durations are added up; for the clearing request that
        // sum is 0.
        assertEquals("0", found.getAttributeValue("childDuration"));
        // "current" answers the asking request's own statistics, so its id differs from the
        // clearing request's.
        assertNotEquals(uid, get("/statistics/current").getRootElement().getAttributeValue("sessionUID"));
    }
}
