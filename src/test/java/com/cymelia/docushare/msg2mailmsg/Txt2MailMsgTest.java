package com.cymelia.docushare.msg2mailmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Two converters built with two users' sessions each work in the session they were built with.
 */
public class Txt2MailMsgTest {

    /** A session that notes its name for each object it is asked for, and has none. */
    private static DSSession session(final String name, final List<String> asked) {
        // Every call except getObject returns null, so the converter can only be observed through
        // the getObject calls it makes.
        return (DSSession) Proxy.newProxyInstance(DSSession.class.getClassLoader(), new Class<?>[] { DSSession.class },
            (p, m, a) -> {
                if (m.getName().equals("getObject")) {
                    asked.add(name);
                    throw new DSException("no such object");
                }
                return null;
            });
    }

    @Test
    public void eachConverterUsesItsOwnSession() throws Exception {
        List<String> asked = new ArrayList<String>();
        Txt2MailMsg ann = new Txt2MailMsg(session("ann", asked));
        // Bob's converter is built after Ann's and never used. If converters shared one session,
        // Ann's call would go to Bob's session and record "bob".
        new Txt2MailMsg(session("bob", asked));
        assertFalse(ann.attachDocumentToMailMsgObj(new DSHandle("MailMessage-1"), "report.pdf", "report.pdf", null, null));
        // There is exactly one lookup, and it was made in Ann's session. Because the lookup
        // throws, the attach call answers false.
        assertEquals("[ann]", asked.toString());
    }
}
