/*
 * Exercises the client API over one admin session opened once for the whole class. The helpers
 * build prototypes from a DSClass, set their titles, and create objects through the session.
 * Against the running server these writes end in DSLicenseException with error code 58, while the
 * read tests check seeded users, groups, links, ACLs and the trash. The write test also reads a
 * title afterwards to show that no refused write took effect.
 */
package com.cymelia.docushare.impl.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.testing.CoreServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the client API through an admin session (DSSessionImpl) on the running core server,
 * which runs with its licence expired: the writes stop at the licence check; properties, links,
 * ACLs and permissions, users found by property and the trash are read from the seeded database.
 */
public class DSSessionImplTest {

    private static DSSession session;
    /**
     * Incremented by unique, so two names made within the same nanosecond still differ, e.g.
     * "Coll-123456789-1" and "Coll-123456789-2".
     */
    private static int counter;

    @BeforeClass
    public static void connect() throws Exception {
        session = CoreServer.adminSession();
    }

    private static String unique(String name) {
        return name + "-" + System.nanoTime() + "-" + (++counter);
    }

    /**
     * A Collection prototype with only its title set, created under the "containment" link type
     * with every remaining argument null.
     */
    private static DSHandle collection(String title) throws Exception {
        DSProperties p = session.getDSClass("Collection").createPrototype();
        p.setPropValue("title", title);
        return session.createObject(p, "containment", null, null, null);
    }

    /**
     * Writes the text as UTF-8 to a temp file deleted when the JVM exits, and wraps that path as
     * content.
     */
    private static FileContentElement content(String text) throws Exception {
        File f = File.createTempFile("content", ".txt");
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return new FileContentElement(f.getPath(), false);
    }

    /**
     * A document needs three prototypes (Document, Version and Rendition), each given the same
     * title, plus one content element.
     */
    private static DSHandle document(String title, String text) throws Exception {
        DSProperties doc = session.getDSClass("Document").createPrototype();
        doc.setPropValue("title", title);
        DSProperties ver = session.getDSClass("Version").createPrototype();
        ver.setPropValue("title", title);
        DSProperties ren = session.getDSClass("Rendition").createPrototype();
        ren.setPropValue("title", title);
        return session.createDocument(doc, ver, ren, new DSContentElement[] {content(text)}, null,
            "containment", null, null, null);
    }

    /**
     * Drains the iterator, so the iterator cannot be read again afterwards.
     */
    private static List<DSHandle> handles(DSObjectIterator it) throws Exception {
        List<DSHandle> list = new ArrayList<DSHandle>();
        while (it.hasNext()) {
            list.add(it.nextObject().getHandle());
        }
        return list;
    }

    /** Every write job stops at the licence check of the server, which runs expired. */
    @Test
    public void writesAreRefusedWhileTheLicenceIsExpired() throws Exception {
        // Each write has its own try block and fail message, so a write that gets through is named
        // on its own.
        try {
            collection(unique("Coll"));
            fail("a collection was created without a licence");
        } catch (DSLicenseException e) {
            assertEquals(58, e.getErrorCode());
        }
        try {
            document(unique("Doc"), "content");
            fail("a document was created without a licence");
        } catch (DSLicenseException e) {
            assertEquals(58, e.getErrorCode());
        }
        // Fetching the object and calling setSummary succeed; only save reaches the licence check.
        DSObject group = session.getObject(DSGroup.content_admin_handle);
        group.setSummary("changed");
        try {
            group.save();
            fail("properties were saved without a licence");
        } catch (DSLicenseException e) {
            assertEquals(58, e.getErrorCode());
        }
        try {
            session.deleteObject(DSGroup.content_admin_handle, null);
            fail("an object was deleted without a licence");
        } catch (DSLicenseException e) {
            assertEquals(58, e.getErrorCode());
        }
        // The title is still the seeded one, so neither the refused save nor the refused delete
        // changed the group.
        assertEquals("Content Administrators", session.getObject(DSGroup.content_admin_handle).getTitle());
    }

    /** Loading other properties keeps an unsaved edit, so the save still reaches the server. */
    @Test
    public void anEditSurvivesALoadOfOtherProperties() throws Exception {
        // The summary is edited before loading the title. If the load discarded the edit, save
        // would have nothing to send and fail() would run instead of the licence exception.
        DSObject group = session.getObject(DSGroup.content_admin_handle);
        group.setSummary("changed");
        group.load(new DSSelectSet("title"));
        try {
            group.save();
            fail("the edit was dropped by the load");
        } catch (DSLicenseException e) {
            assertEquals(58, e.getErrorCode());
        }
    }

    @Test
    public void propertiesOfTheSeedAreRead() throws Exception {
        // The select set names the three properties to fetch, separated by commas.
        DSObject admin = session.getObject(DSUser.admin_handle, new DSSelectSet("username,domain,title"));
        assertEquals("admin", admin.get("username"));
        assertEquals(session.getDomain(), admin.get("domain"));
        assertEquals("Administrator", admin.getTitle());
    }

    @Test
    public void membershipAndOwnerLinksAreFollowedBothWays() throws Exception {
        List<DSHandle> members = handles(((DSGroup) session.getObject(DSGroup.site_admin_handle)).getMembers(null));
        assertEquals(Collections.singletonList(DSUser.admin_handle), members);

        // Follows membership links backwards from admin to the groups that contain it: exactly
        // three, one of them Content Administrators.
        List<DSHandle> groups = handles(session.getObject(DSUser.admin_handle).getSources("membership", false, null));
        assertEquals(3, groups.size());
        assertTrue(groups.toString(), groups.contains(DSGroup.content_admin_handle));

        assertEquals(DSUser.admin_handle, session.getObject(DSGroup.all_users_handle).getOwner().getHandle());
    }

    @Test
    public void aclEntriesAndPermissions() throws Exception {
        // The minimum users group has exactly two entries: site admins may manage and write, and
        // all users may read only.
        DSObject group = session.getObject(DSGroup.minimum_users_handle);
        DSAclEntry[] acl = group.getAclEntries();
        assertEquals(2, acl.length);
        for (DSAclEntry e : acl) {
            if (e.principal.equals(DSGroup.site_admin_handle)) {
                assertTrue(e.toString(), e.hasManagePermission() && e.hasWritePermission());
            } else {
                assertEquals(DSGroup.all_users_handle, e.principal);
                assertTrue(e.toString(), e.hasReadPermission() && !e.hasWritePermission() && !e.hasManagePermission());
            }
        }
        // canManage is answered for the admin session's own user.
        assertTrue(group.canManage());
    }

    @Test
    public void usersAreFoundByProperty() throws Exception {
        // lookupUser goes by domain and username, while instances filters the User class by one
        // property value and must find guest alone.
        assertEquals(DSUser.admin_handle, session.lookupUser(session.getDomain(), "admin"));
        assertEquals(Collections.singletonList(DSUser.guest_handle),
            handles(session.instances("User", null, "username", "guest")));
    }

    @Test
    public void theTrashOfAFreshSiteIsEmpty() throws Exception {
        // The empty trash is checked by count, then the seeded group must be both not deleted and
        // present.
        assertEquals(0, session.getDeletedObjectCount());
        assertFalse(session.isDeletedObject(DSGroup.all_users_handle));
        assertTrue(session.containsObject(DSGroup.all_users_handle));
    }
}
