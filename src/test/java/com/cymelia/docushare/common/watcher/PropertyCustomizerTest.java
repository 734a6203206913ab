/*
 * Calls the private static parseDate of PropertyCustomizer through reflection with a string as
 * Date.toString prints it, and checks that the same instant comes back.
 */
package com.cymelia.docushare.common.watcher;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/**
 * Date cells of the metadata CSV are read in the formats the class lists.
 */
public class PropertyCustomizerTest {

	@Test
	public void standardDateStringAtNoonKeepsItsHour() throws Exception {
		Calendar cal = Calendar.getInstance();
		// At 12:30 the hour 12 must be read as noon; read as midnight, the result would be twelve
		// hours early.
		cal.set(2004, Calendar.MARCH, 5, 12, 30, 15);
		// Date.toString prints no milliseconds, so they are cleared here for the parsed date to
		// compare equal.
		cal.set(Calendar.MILLISECOND, 0);
		Date noon = cal.getTime();

		Method parseDate = PropertyCustomizer.class.getDeclaredMethod("parseDate", Locale.class, String.class);
		parseDate.setAccessible(true);
		assertEquals(noon, parseDate.invoke(null, Locale.US, noon.toString()));
	}
}
