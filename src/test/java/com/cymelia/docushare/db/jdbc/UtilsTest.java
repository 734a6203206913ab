/*
 * Checks Utils.removeTheseParents: given parent handles and link tuples, it returns only the
 * tuples whose second handle is not listed. Here both owner links to User 5 are dropped and the
 * container link to Collection 7 is the one tuple left.
 */
package com.cymelia.docushare.db.jdbc;

import static org.junit.Assert.assertArrayEquals;

import com.cymelia.docushare.DSHandle;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void removeTheseParentsDropsEveryTupleOfAListedParent() {
        DSHandle user = new DSHandle("User", 5);
        HandleLinkTuple kept = new HandleLinkTuple(new DSHandle("Document", 3), new DSHandle("Collection", 7), "container");
        HandleLinkTuple[] rest = Utils.removeTheseParents(new DSHandle[] {user}, new HandleLinkTuple[] {
            new HandleLinkTuple(new DSHandle("Document", 1), user, "owner"),
            new HandleLinkTuple(new DSHandle("Document", 2), user, "owner"), kept});
        assertArrayEquals(new HandleLinkTuple[] {kept}, rest);
    }
}
