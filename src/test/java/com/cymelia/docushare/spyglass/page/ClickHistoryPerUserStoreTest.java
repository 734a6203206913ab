package com.cymelia.docushare.spyglass.page;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A click repeating the latest one is not added again, also for items without description and
 * property.
 */
public class ClickHistoryPerUserStoreTest {

    @Test
    public void repeatOfAnItemWithoutDescriptionOrPropertyIsSkipped() {
        ClickHistoryPerUserStore store = new ClickHistoryPerUserStore(30);
        store.add(new ClickHistoryItem(null, null, "/spyglass/Home", null, "app"));
        // Same URL, with description and property both null: the nulls must compare as equal for
        // the repeat to be skipped.
        store.add(new ClickHistoryItem(null, null, "/spyglass/Home", null, "app"));
        assertEquals(1, store.getClickHistory().size());
    }
}
