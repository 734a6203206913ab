package com.cymelia.docushare.impl.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.testing.CoreServer;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Class, property and link labels as the client reads them from the running server, in the
 * session's default locale, out of the seeded string table; and the create date of a seeded object.
 */
public class ClassLabelsTest {

    private static DSSession session;

    /**
     * All tests share one admin session, opened once for the class.
     */
    @BeforeClass
    public static void connect() throws Exception {
        session = CoreServer.adminSession();
    }

    @Test
    public void classPropertyAndLinkLabelsOfTheDefaultLocale() throws Exception {
        // The expected values are those of the seeded string table for the session's default
        // locale.
        Locale locale = session.getLocale();
        DSClass collection = session.getDSClass("Collection");
        assertEquals("Collection", collection.getLabel(locale));
        assertEquals("Collections", collection.getLabelPlural(locale));
        // Object.title is asked through the Collection class.
        assertEquals("title", collection.getPropLabel("Object.title", locale));
        // The menu item label equals its stored value, dsFull.
        assertEquals("dsFull", session.getDSClass("User").getMenuDescLabel("User.userLevel", "dsFull", locale));
        assertEquals("containment", session.getLinkDesc("containment").getSourceLabel(session));
    }

    @Test
    public void seededObjectsHaveACreateDate() throws Exception {
        // Only create_date is selected, so the create date must come from this load.
        assertNotNull(session.getObject(DSGroup.content_admin_handle, new DSSelectSet("create_date")).getCreateDate());
    }
}
