/*
 * Sorts three TrashCanItem objects that share creation and modification times with a
 * TrashCanContentsComparator keyed on "dateDeleted" and expects them back in their original order.
 * Collections.sort is stable, so this holds as long as the comparator reports the tied items as
 * equal. item varies only the title and the two times and fixes every other constructor argument.
 */
package com.cymelia.docushare.amber.pages.admin.content;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class TrashCanContentsComparatorTest {

    private static TrashCanItem item(String title, long createTime, long modTime) {
        return new TrashCanItem(null, "doc.gif", title, "admin", "User-2", "", createTime,
                "admin", "User-2", "", "", modTime, "", 0L, "Document", "Document", false, null);
    }

    @Test
    public void itemsDeletedAtTheSameTimeKeepTheirOrderWhenSortedByDateDeleted() {
        TrashCanItem a = item("a", 500L, 1000L);
        TrashCanItem b = item("b", 500L, 1000L);
        TrashCanItem c = item("c", 500L, 1000L);
        List list = new ArrayList(Arrays.asList(a, b, c));

        Collections.sort(list, new TrashCanContentsComparator("dateDeleted", 0, Locale.ENGLISH));

        assertEquals(Arrays.asList(a, b, c), list);
    }
}
