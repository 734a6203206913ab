/*
 * Covers two parts of DSQuery: the printed form of a negated number comparison, and the offset and
 * range that a LIKE example keeps.
 */
package com.cymelia.docushare.query;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/** Building query expressions, and the readable form of a query as shown for a saved search. */
public class DSQueryTest {

    @Test
    public void aNegatedNumberComparisonPrintsTheOppositeOperator() {
        DSQuery query = new DSQuery(DSQuery.not(
            new DSNumberRelExp(DSRelationalExp.GREATERTHAN, "size", Integer.valueOf(10))));
        // Negating size > 10 gives size <= 10, printed with the operator name LESS_THAN_OR_EQUALS.
        assertEquals("size LESS_THAN_OR_EQUALS 10", query.toPrintString(null, "yyyy-MM-dd", Locale.US));
    }

    @Test
    public void aLikeWithARangeKeepsItsOffsetAndRange() throws Exception {
        DSTextLikeExp like = DSQuery.like(DSTextLikeData.POSEX, DSTextLikeData.TEXT, "budget", 2, 5);
        // The first example of the expression holds the values 2 and 5 passed as offset and range.
        DSTextLikeData data = (DSTextLikeData) like.examples.get(0);
        assertEquals(2, data.offset);
        assertEquals(5, data.range);
    }
}
