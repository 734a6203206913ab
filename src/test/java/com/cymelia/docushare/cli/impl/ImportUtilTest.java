/*
 * Checks that a date turned into text by Date.toString comes back from ImportUtil.convertValue,
 * with type argument 4, as the same instant.
 */
package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** Import value conversion of exported property text. */
public class ImportUtilTest {

    @Test
    public void dateInTheNoonHourKeepsItsTime() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds, which Date.toString does not print, so equality can
        // hold after the round trip. 12:30:15 shows as 12 in the 24-hour field.
        c.clear();
        c.set(2004, Calendar.JANUARY, 5, 12, 30, 15);
        Date noon = c.getTime();
        assertEquals(noon, ImportUtil.convertValue(noon.toString(), 4));
    }
}
