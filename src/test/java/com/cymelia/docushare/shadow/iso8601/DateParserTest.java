/*
 * Exercises DateParser: reading ISO 8601 text into milliseconds, writing instants back in named
 * zones and formats, and moving a calendar back by a month or a second.
 */
package com.cymelia.docushare.shadow.iso8601;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * ISO 8601 text read into instants and written back, and calendars moved by a field.
 */
public class DateParserTest {

    @Test
    public void readsPartialDatesFractionsAndHourOffsets() throws Exception {
        // A year alone reads as the start of that year, midnight UTC on its first day.
        assertEquals("2020-01-01T00:00:00Z", DateParser.getIsoDate(DateParser.toLong("2020")));
        // The fraction .5 of a second gives 500 milliseconds past the whole second.
        assertEquals(500, DateParser.toLong("2020-01-02T03:04:05.5Z") % 1000);
        // An offset of +02 given as hours only: 10:00 at two hours ahead of UTC is 08:00 UTC.
        assertEquals("2020-01-02T08:00:00Z", DateParser.getIsoDate(DateParser.toLong("2020-01-02T10:00+02")));
    }

    @Test
    public void writesAfternoonTimesYearMonthsAndZonedDateTimes() throws Exception {
        Date date = new Date(DateParser.toLong("2020-07-01T14:00:00Z"));
        assertEquals("14:00:00", DateParser.formatIsoDate(date, "UTC", DateParser.XSD_TIME));
        assertEquals("2020-07", DateParser.formatIsoDate(date, "UTC", DateParser.XSD_G_YEAR_MONTH));
        // Paris in July is two hours ahead of UTC, so 14:00 UTC is written as 16:00+02:00.
        assertEquals("2020-07-01T16:00:00+02:00", DateParser.getIsoDate(date, "Europe/Paris"));
    }

    @Test
    public void stepsBackAcrossTheYearAndTheMinute() throws Exception {
        Calendar calendar = DateParser.toCalendar("2020-01-15T00:00:00Z");
        // One month back from mid-January crosses into December of the year before, keeping the
        // day and time.
        assertEquals("2019-12-15T00:00:00Z", DateParser.getIsoDate(DateParser.getPreviousMonth(calendar).getTime()));
        // The expected value is one second before mid-December, not mid-January. This shows
        // getPreviousMonth moved the calendar it was given, and subtractOneSecond then works on
        // that moved calendar.
        assertEquals("2019-12-14T23:59:59Z", DateParser.getIsoDate(DateParser.subtractOneSecond(calendar).getTime()));
    }
}
