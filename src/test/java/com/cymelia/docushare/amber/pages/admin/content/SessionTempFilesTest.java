/*
 * Checks that state a session-scoped holder leaves behind when unbound comes back only for an HTTP
 * session with the same id. Each test binds a first holder under id A, seeds or changes its state,
 * and unbinds it. It then binds a new holder under id B and expects empty or default state. Every
 * holder in one test gets the same temporary folder, so B could find A's state if it were not kept
 * apart by id.
 */
package com.cymelia.docushare.amber.pages.admin.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cymelia.docushare.amber.pages.admin.services.workflow.WorkflowSession;
import com.cymelia.docushare.amber.pages.common.BrowseSession;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SessionTempFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DSLogger logger = DSLogger.getInstance(getClass());

    /**
     * Builds an HttpSession from a dynamic proxy whose getId returns the given id and whose other
     * methods return null; the event names the attribute "attr".
     */
    private static HttpSessionBindingEvent event(String id) {
        HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
            new Class[] {HttpSession.class}, (p, m, a) -> "getId".equals(m.getName()) ? id : null);
        return new HttpSessionBindingEvent(session, "attr");
    }

    /**
     * The root of this test's temporary folder, ending in a separator; every holder in one test
     * gets the same path.
     */
    private String dir() {
        return folder.getRoot().getPath() + File.separator;
    }

    @Test
    public void aSessionLoadsOnlyItsOwnSavedBreadcrumbs() {
        BreadcrumbSession first = new BreadcrumbSession(new ArrayList(Arrays.asList("Collection-1")), dir(), logger);
        first.valueBound(event("A"));
        first.valueUnbound(event("A"));

        // This holder starts with no list, so anything it returns after binding under B would have
        // come from A.
        BreadcrumbSession second = new BreadcrumbSession(null, dir(), logger);
        second.valueBound(event("B"));
        assertNull(second.getBreadcrumbList());

        // A new holder bound again under A gets back the list the first holder had when it was
        // unbound.
        BreadcrumbSession again = new BreadcrumbSession(null, dir(), logger);
        again.valueBound(event("A"));
        assertEquals(Arrays.asList("Collection-1"), again.getBreadcrumbList());
    }

    @Test
    public void trashCanListStaysInItsSession() {
        TrashCanSession first = new TrashCanSession(new TrashCanInformation(
            new ArrayList(Arrays.asList("Item-1")), new ArrayList(Arrays.asList("Document-1"))), dir(), logger);
        first.valueBound(event("A"));
        first.valueUnbound(event("A"));

        TrashCanSession second = new TrashCanSession(new TrashCanInformation(null, null), dir(), logger);
        second.valueBound(event("B"));
        assertNull(second.getTrashCanItems());

        // A breadcrumb holder bound under A finds nothing, so the trash-can data saved for A stays
        // apart from breadcrumb data.
        BreadcrumbSession crumbs = new BreadcrumbSession(null, dir(), logger);
        crumbs.valueBound(event("A"));
        assertNull(crumbs.getBreadcrumbList());
    }

    @Test
    public void orphanListStaysInItsSession() {
        ListOrphansSession first = new ListOrphansSession(new ArrayList(Arrays.asList("Document-1")), dir(), logger);
        first.valueBound(event("A"));
        first.valueUnbound(event("A"));

        ListOrphansSession second = new ListOrphansSession(null, dir(), logger);
        second.valueBound(event("B"));
        assertNull(second.getListOrphanItems());
    }

    @Test
    public void workflowFiltersStayInTheirSession() {
        WorkflowSession first = new WorkflowSession(dir(), logger);
        first.valueBound(event("A"));
        // The flag is set after binding, so the false that B reads shows the change did not carry
        // over.
        first.setShowCompleted(true);
        first.valueUnbound(event("A"));

        WorkflowSession second = new WorkflowSession(dir(), logger);
        second.valueBound(event("B"));
        assertFalse(second.getShowCompleted());
    }

    @Test
    public void schemaEditsStayInTheirSession() throws Exception {
        // Points the amber.home.temp system property at the temporary folder; finally puts back
        // the earlier value, or clears it when there was none.
        String old = System.setProperty("amber.home.temp", dir());
        try {
            BrowseSession first = new BrowseSession(logger, dir());
            first.valueBound(event("A"));
            first.setRemoveProp("Document", "title");
            first.valueUnbound(event("A"));

            BrowseSession second = new BrowseSession(logger, dir());
            second.valueBound(event("B"));
            assertNull(second.getRemoveProps("Document"));
        } finally {
            if (old == null) System.clearProperty("amber.home.temp"); else System.setProperty("amber.home.temp", old);
        }
    }
}
