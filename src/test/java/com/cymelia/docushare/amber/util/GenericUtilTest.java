package com.cymelia.docushare.amber.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/**
 * Parsing of the ISO 8601 date strings: the hour is read on the 24-hour clock.
 */
public class GenericUtilTest {

	@Test
	public void isoDateTimeKeepsTheAfternoonHour() throws Exception {
		// Hour 12 is the value a 12-hour field would read as midnight, so it tells the two clocks
		// apart.
		Date date = GenericUtil.stringToDate("2020-05-01T12:30:00", Locale.US);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		assertEquals(12, calendar.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, calendar.get(Calendar.MINUTE));
	}
}
