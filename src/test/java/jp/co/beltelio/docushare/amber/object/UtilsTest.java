package jp.co.beltelio.docushare.amber.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** Percent-encoding of characters outside ASCII as their UTF-8 bytes. */
public class UtilsTest {

	/** U+1F600 is one character of two UTF-16 units and four UTF-8 bytes. */
	private static final String EMOJI = "a\uD83D\uDE00";

	@Test
	public void redirectUrlEncodesSupplementaryCharacterAsFourBytes() {
		assertEquals("a%f0%9f%98%80", Utils.UTF8PercentEncode(EMOJI));
	}

	@Test
	public void urlEscapeEncodesSupplementaryCharacterAsFourBytes() {
		StringBuffer sb = new StringBuffer();
		Utils.append_or_escape_url(sb, EMOJI, null, null);
		assertEquals("a%f0%9f%98%80", sb.toString());
	}

	@Test
	public void isoDateTimeShowsMinutesAndSeconds() {
		Calendar c = new GregorianCalendar(2020, Calendar.MARCH, 4, 5, 6, 7);
		c.set(Calendar.MILLISECOND, 890);
		String iso = Utils.formatISODateTime(c.getTime());
		assertTrue(iso, iso.startsWith("2020-03-04T05:06:07"));
	}
}
