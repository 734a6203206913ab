package com.cymelia.docushare.monitor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.testing.CoreServer;

import java.rmi.Naming;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The README's server: a session's full-text search answers, the search server is stopped and
 * started again through the monitor's control (monitor.ops), and the same search answers again,
 * as the monitor tells the core server to look the search server up anew.
 */
public class ServiceStartedAgainTest {

    @Test
    public void aSearchAnswersAfterTheSearchServerIsStartedAgain() throws Exception {
        DSSession admin = CoreServer.adminSession();
        try {
            List<DSHandle> before = search(admin, "Content");
            // The search must find something before the restart, or the equality check after it
            // would prove nothing.
            assertTrue(before.toString(), before.contains(new DSHandle("Group-2")));
            // The monitor's control object in the RMI registry on port 1099.
            MonitorServiceControl monitor = (MonitorServiceControl) Naming.lookup("//localhost:1099/monitor.ops");
            assertTrue(monitor.stopService("123", "SearchServer"));
            assertTrue(monitor.startService("123", "SearchServer"));
            // List equality also compares order, so the same hits must come back in the same
            // order.
            assertEquals(before, search(admin, "Content"));
        } finally {
            // The session is closed even when an assertion fails.
            admin.close();
        }
    }

    private static List<DSHandle> search(DSSession session, String word) throws Exception {
        DSQuery query = new DSQuery(DSQuery.contains(word));
        // Both searches use the same cap of 50 hits.
        query.setLimit(50);
        List<DSHandle> found = new ArrayList<DSHandle>();
        DSResultIterator hits = session.search(query).iterator();
        while (hits.hasNext()) {
            found.add(hits.nextObject().getObject().getHandle());
        }
        return found;
    }
}
