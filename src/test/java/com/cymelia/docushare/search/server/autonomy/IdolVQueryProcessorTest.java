/*
 * Checks two rewrites the IDOL searcher makes to date comparisons on a day outside the window. A
 * not-equal on such a day must become an or of before its start and after its end, whether it is
 * written as NOTEQUAL or as EQUAL with modifier 1. Separately, transformQ must flip the modifier
 * of each child under a negated AND.
 */
package com.cymelia.docushare.search.server.autonomy;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.query.DSDateRelExp;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSRelationalExp;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Query expressions as the IDOL searcher turns them into query text, without a server.
 */
public class IdolVQueryProcessorTest {
    /** a day outside the window of 1970 to 2037, so the whole day is compared */
    private static final Date DAY = new GregorianCalendar(1960, 4, 3, 12, 0).getTime();

    @Test
    public void aDayOutsideTheWindowIsNotEqualToEveryOtherDate() throws Exception {
        // The day is bracketed by 00:00:00 and 23:59:00. DAY is built with month index 4, which
        // GregorianCalendar counts from 0 as May, hence 05/03/1960.
        String outside = "<or>(date_due < 05/03/1960 00:00:00, date_due > 05/03/1960 23:59:00)";
        assertEquals(outside, IdolVQueryProcessor.toQueryStringExt(
                new DSDateRelExp(DSRelationalExp.NOTEQUAL, "due", DAY)));
        DSDateRelExp notEqual = new DSDateRelExp(DSRelationalExp.EQUAL, "due", DAY);
        // Modifier 1 marks this EQUAL as negated, so it must give the same text as the NOTEQUAL
        // above.
        notEqual.modifier = 1;
        assertEquals(outside, IdolVQueryProcessor.toQueryStringExt(notEqual));
    }

    @Test
    public void negatingAGroupFlipsAChildThatIsAlreadyNegated() {
        DSDateRelExp a = new DSDateRelExp(DSRelationalExp.EQUAL, "due", DAY);
        DSDateRelExp b = new DSDateRelExp(DSRelationalExp.EQUAL, "created", DAY);
        b.modifier = 1;
        DSLogicalExp not = new DSLogicalExp(DSLogicalExp.NOT,
                new DSQueryExp[] {new DSLogicalExp(DSLogicalExp.AND, new DSQueryExp[] {a, b})});
        // transformQ changes the expressions in place, so a and b are read back directly
        // afterwards.
        IdolVQueryProcessor.transformQ(not);
        assertEquals(1, a.modifier);
        assertEquals(0, b.modifier);
    }
}
