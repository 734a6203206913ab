/*
 * Sorts three OrphanEntry objects that tie on size with a ListOrphanComparator keyed on "size" and
 * expects their original order back. Collections.sort is stable, so this holds as long as the
 * comparator rates the tied entries equal. entry fixes every other constructor argument, so only
 * title, modification time and size vary.
 */
package com.cymelia.docushare.amber.pages.admin.content;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class ListOrphanComparatorTest {

    private static OrphanEntry entry(String title, long modTime, long size) {
        return new OrphanEntry(title, "Document", "Document-" + title, "admin", "User-2",
                "doc.gif", "", modTime, "", "", size, false, true);
    }

    @Test
    public void orphansOfEqualSizeKeepTheirOrderWhenSortedBySize() {
        OrphanEntry a = entry("a", 1000L, 5L);
        OrphanEntry b = entry("b", 1000L, 5L);
        OrphanEntry c = entry("c", 1000L, 5L);
        List list = new ArrayList(Arrays.asList(a, b, c));

        // Sizes and modification times are all equal, so any nonzero result for a pair would
        // reorder the list.
        Collections.sort(list, new ListOrphanComparator("size", 0, Locale.ENGLISH));

        assertEquals(Arrays.asList(a, b, c), list);
    }
}
