package com.cymelia.docushare.shadow.iso8601;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Durations written back as they are read, and compared by length.
 */
public class TimeDurationTest {

    @Test
    public void aTimeOnlyDurationIsWrittenAsItIsRead() throws Exception {
        // The missing minutes must not be filled in as 0M when the duration is written back.
        assertEquals("PT1H30S", new TimeDuration("PT1H30S").toString());
    }

    @Test
    public void oneMonthIsLongerThanNothing() throws Exception {
        assertTrue(new TimeDuration("P1M").isLongerThan(TimeDuration.ZERO));
    }
}
