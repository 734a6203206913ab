/*
 * Checks that removing a restriction, or setting the pattern flag, for a column that has none
 * leaves the other columns' restrictions as they were.
 */
package com.cymelia.docushare.jdbc.db2base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Restrictions of a result set filter, addressed by column.
 */
public class BaseResultSetFilterDescriptorTest {

    private BaseResultSetFilterDescriptor filter() {
        // Arrays line up by index: column 3 holds the pattern "a%" and column 5 the value "b".
        return new BaseResultSetFilterDescriptor(new int[] {3, 5}, new Object[] {"a%", "b"},
            new boolean[] {true, false}, false);
    }

    @Test
    public void removingAColumnWithoutRestrictionKeepsTheOthers() {
        BaseResultSetFilterDescriptor filter = filter();
        // Column 7 appears in none of the arrays.
        filter.removeRestriction(7);
        assertEquals("a%", filter.getRestriction(3));
        assertEquals("b", filter.getRestriction(5));
    }

    @Test
    public void patternOfAColumnWithoutRestrictionLeavesTheOthers() {
        BaseResultSetFilterDescriptor filter = filter();
        filter.setPattern(7, false);
        assertTrue(filter.isPattern(3));
    }
}
