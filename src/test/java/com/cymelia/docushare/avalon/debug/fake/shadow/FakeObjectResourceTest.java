package com.cymelia.docushare.avalon.debug.fake.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cymelia.docushare.shadow.ShadowPlatform;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.junit.Test;
import org.restlet.data.Method;

/**
 * A posted fake object gets a handle of its class and a counter, and is found again under it;
 * posting the same object again stores a second copy under a new handle.
 */
public class FakeObjectResourceTest {

    /**
     * Posts the object and returns the handle attribute of the answer's root element, or null when
     * the answer has none.
     */
    private static String post(String object) throws Exception {
        Document answer = JDOMUtil.jdomParse(ShadowPlatform.text(
                ShadowPlatform.get().handle(Method.POST, "/fake/object", object)));
        return answer.getRootElement().getAttributeValue("handle");
    }

    @Test
    public void findsAPostedObjectUnderItsHandle() throws Exception {
        String handle = post("<object class=\"Collection\"><title>t</title></object>");
        // The handle begins with the class named in the posted object, followed by a dash.
        assertEquals(true, handle.startsWith("Collection-"));
        Document found = JDOMUtil.jdomParse(ShadowPlatform.text(
                ShadowPlatform.get().handle(Method.GET, "/fake/object/" + handle, null)));
        assertEquals("t", found.getRootElement().getChildText("title"));
        assertEquals(handle, found.getRootElement().getAttributeValue("handle"));
        // The same object posted twice gets a different handle, so posts are never merged.
        assertNotEquals(handle, post("<object class=\"Collection\"><title>t</title></object>"));
    }

    @Test
    public void answersNotFoundForAHandleNeverPosted() throws Exception {
        // Never-0 has the form of a handle but was never posted.
        assertEquals(404, ShadowPlatform.get().handle(Method.GET, "/fake/object/Never-0", null).getStatus().getCode());
    }
}
