package com.cymelia.docushare.amber.pages.admin.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

public class BreadcrumbSessionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static HttpSessionBindingEvent event(String id) {
        HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
            new Class[] {HttpSession.class}, (p, m, a) -> "getId".equals(m.getName()) ? id : null);
        return new HttpSessionBindingEvent(session, "TrashCanBreadcrumbs");
    }

    @Test
    public void aSessionLoadsOnlyItsOwnSavedBreadcrumbs() {
        String dir = folder.getRoot().getPath() + File.separator;
        DSLogger logger = DSLogger.getInstance(getClass());
        BreadcrumbSession first = new BreadcrumbSession(new ArrayList(Arrays.asList("Collection-1")), dir, logger);
        first.valueBound(event("A"));
        first.valueUnbound(event("A"));

        BreadcrumbSession second = new BreadcrumbSession(null, dir, logger);
        second.valueBound(event("B"));
        assertNull(second.getBreadcrumbList());

        BreadcrumbSession again = new BreadcrumbSession(null, dir, logger);
        again.valueBound(event("A"));
        assertEquals(Arrays.asList("Collection-1"), again.getBreadcrumbList());
    }
}
