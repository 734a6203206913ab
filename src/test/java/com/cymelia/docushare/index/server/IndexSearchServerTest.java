package com.cymelia.docushare.index.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.testing.CoreServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The classic index server and search server as the README's start runs them, on the Lucene
 * engine the install's settings choose: on its first start the index server indexes the site (the
 * install's genesis file), whose seeded groups and users are all the objects a site running expired
 * has, and a full-text search of a session, which the core server hands to the search server, finds
 * each object by a word of its title and nothing by a word of none.
 */
public class IndexSearchServerTest {

    @Test
    public void aSessionSearchFindsTheIndexedObjectsByTheirTitles() throws Exception {
        String started = CoreServer.start();
        // start returns the startup output, which must report both servers running.
        assertTrue(started, started.contains("IndexServer is running"));
        assertTrue(started, started.contains("SearchServer is running"));
        // Once the first start has indexed the site, the genesis file is gone.
        assertFalse(new File(CoreServer.HOME, "config/genesis").exists());

        DSSession admin = CoreServer.adminSession();
        try {
            // "Content" matches only Group-2's title and "Guest" only User-1's, so each search
            // must miss the other's object.
            Map<DSHandle, String> content = search(admin, "Content");
            assertEquals("Content Administrators", content.get(new DSHandle("Group-2")));
            Map<DSHandle, String> guest = search(admin, "Guest");
            assertEquals("Guest", guest.get(new DSHandle("User-1")));
            assertFalse(content.containsKey(new DSHandle("User-1")));
            assertFalse(guest.containsKey(new DSHandle("Group-2")));
            // A word in no title gives an empty map, not an error.
            assertEquals(0, search(admin, "zebra").size());
        } finally {
            // The session is closed even when an assertion above fails.
            admin.close();
        }
    }

    /**
     * Each hit's handle is collected with its title. If a handle comes back twice, the last title
     * wins.
     */
    private static Map<DSHandle, String> search(DSSession session, String word) throws Exception {
        DSQuery query = new DSQuery(DSQuery.contains(word));
        query.setLimit(50);
        Map<DSHandle, String> found = new HashMap<DSHandle, String>();
        DSResultIterator hits = session.search(query).iterator();
        while (hits.hasNext()) {
            DSObject o = hits.nextObject().getObject();
            found.put(o.getHandle(), o.getTitle());
        }
        return found;
    }
}
