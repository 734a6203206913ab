package com.cymelia.docushare.jsr168portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.util.Collections;

import org.junit.Test;

/**
 * LoadDocushareObject in the example portal: its first view renders the view page with the form
 * that keeps the portal's address, the view after that form's action frames the selected object
 * of the web UI, and edit mode renders the edit page offering the objects.
 */
public class PortalExampleTest {

    @Test
    public void rendersThePagesThenTheFrame() throws Exception {
        // It runs with the source home and the portal's base address. The last two arguments are
        // the objects offered.
        JavaRun.Result r = JavaRun.run(new File("target"), null, Collections.<String>emptyList(), PortalExample.class.getName(),
            new File("src/main/home").getAbsolutePath(), "http://localhost:8080/docushare/", "User-2(Administrator)",
            "Group-2(Content Administrators)");
        assertEquals(r.output, 0, r.exitCode);
        // Each page follows a "== " header, so pages[0] is whatever comes before the first one.
        String[] pages = r.output.split("== ");
        // The first view's form keeps the portal address and preselects User-2.
        assertTrue(r.output, pages[1].startsWith("view\n<form") && pages[1].contains("name=\"portalAddress\"")
            && pages[1].contains("name=\"objectSelected_edit_view\" value=\"User-2\""));
        // The frame's URL carries portalStyle=naked and the encoded portal address, with & written
        // as &amp; inside the attribute.
        assertTrue(r.output, pages[2].contains("<iframe src=\"http://localhost:8080/docushare/dsweb/View/User-2?portalStyle=naked"
            + "&amp;portalAddress=http%3A%2F%2Flocalhost%3A"));
        // Edit mode lists both objects, with User-2 selected.
        assertTrue(r.output, pages[3].contains("<option value=\"User-2\" selected>Administrator</option>")
            && pages[3].contains("<option value=\"Group-2\">Content Administrators</option>"));
    }
}
