/*
 * Checks how TimeInterval reads a duration before an end, and that it refuses text in which
 * neither part parses.
 */
package com.cymelia.docushare.shadow.iso8601;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;

import org.junit.Test;

/**
 * Intervals read from "start/end", "start/duration" and "duration/end" text.
 */
public class TimeIntervalTest {

    @Test
    public void aDurationBeforeAnEndEndsThere() throws Exception {
        // The "duration/end" form: the end is given and the start is derived from it.
        TimeInterval interval = new TimeInterval("PT1H/2020-01-02T00:00:00Z");
        assertEquals(DateParser.toLong("2020-01-02T00:00:00Z"), interval.getEndMillis());
        // The start is the end minus PT1H, so midnight becomes 23:00 on the day before.
        assertEquals(DateParser.toLong("2020-01-01T23:00:00Z"), interval.getStartMillis());
    }

    @Test(expected = ParseException.class)
    public void textThatIsNeitherDateNorDurationIsRefused() throws Exception {
        // Neither x nor y reads as a date or a duration, so the constructor throws ParseException.
        new TimeInterval("x/y");
    }
}
