package com.cymelia.docushare.avalon.elfbase.submissionStore.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.shadow.ShadowPlatform;
import com.cymelia.docushare.util.JDOMUtil;

import org.junit.Test;
import org.restlet.data.Method;

/**
 * The session store keeps a submission under the key given, or one it makes up, for later
 * requests of the same HTTP session, and hands it back once when it is deleted.
 */
public class SubmissionStoreResourceTest {

    /**
     * Sends the request to the session store and returns the text at /submission/key of the
     * answer.
     */
    private static String key(Method method, String query, String body) throws Exception {
        return JDOMUtil.ref(JDOMUtil.jdomParse(ShadowPlatform.text(
                ShadowPlatform.get().handle(method, "/elf/sessionStore" + query, body))), "/submission/key", null);
    }

    @Test
    public void keepsASubmissionUntilItIsTakenBack() throws Exception {
        assertEquals("form1", key(Method.POST, "?submission=form1", "<form><field>v</field></form>"));
        assertEquals("form1", key(Method.GET, "?submission=form1", null));
        // DELETE answers with the stored submission itself, so the form comes back as it was
        // posted.
        String taken = ShadowPlatform.text(ShadowPlatform.get().handle(Method.DELETE, "/elf/sessionStore?submission=form1", null));
        assertTrue(taken, taken.contains("<field>v</field>"));
        // Once taken back, the submission is gone and its key reads back as an empty string.
        assertEquals("", key(Method.GET, "?submission=form1", null));
    }

    @Test
    public void makesUpAKeyWhenNoneIsGiven() throws Exception {
        String key = key(Method.POST, "", "<form/>");
        // With no submission parameter, a 36-character key of hex digits and dashes is made up,
        // the length of a UUID in its usual text form.
        assertTrue(key, key.matches("[0-9a-f-]{36}"));
        assertEquals(key, key(Method.GET, "?submission=" + key, null));
    }
}
