package com.cymelia.docushare.db.util.fixupMimeTypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;

import org.junit.Test;

/**
 * The MIME type report (fixupMimeTypes -r) run in the install home against the running core
 * server, whose admin session it opens, and against its database.
 */
public class FixupMimeTypesTest {

    @Test
    public void reportsTheContentElementsOfTheSite() throws Exception {
        CoreServer.start();
        // The report opens an admin session, so the core server must run and the tool gets the
        // server's options.
        JavaRun.Result r = JavaRun.run(CoreServer.HOME, null, CoreServer.OPTIONS, fixupMimeTypes.class.getName(), "-r");
        assertEquals(r.output, 0, r.exitCode);
        // A fresh site has no content elements, but the type table still lists text/plain.
        assertTrue(r.output, r.output.contains("There are 0 content elements total"));
        assertTrue(r.output, r.output.contains("text/plain, true, txt"));
        assertTrue(r.output, r.output.contains("Total time to process 0 objects"));
    }
}
