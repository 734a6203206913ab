/*
 * Writes a meeting request with ICanlendarUtil.createRFC2445CalendarFile into a temporary file and
 * reads it back line by line. The test checks that the calendar block is opened and closed, that
 * the start time appears as given, and that no line is empty. The TemporaryFolder rule removes the
 * file afterwards.
 */
package com.cymelia.docushare.amber.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The iCalendar file of a meeting request: one property a line, no empty lines between them.
 */
public class ICanlendarUtilTest {

	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	@Test
	public void calendarFileHasNoEmptyLines() throws Exception {
		File ics = root.newFile("meeting.ics");
		Properties attendees = new Properties();
		attendees.put("bob@example.com", "Bob");
		// The three time stamps are passed in the basic UTC form YYYYMMDDTHHMMSSZ, and the DTSTART
		// check expects the first one copied unchanged.
		ICanlendarUtil.createRFC2445CalendarFile("20200501T120000Z", "20200501T123000Z", "20200430T090000Z", ics,
				attendees, "Alice", "alice@example.com", "Review", "Quarterly review");
		List<String> lines = Files.readAllLines(ics.toPath());
		assertTrue(lines.toString(), lines.contains("BEGIN:VCALENDAR") && lines.contains("DTSTART:20200501T120000Z")
				&& lines.contains("END:VCALENDAR"));
		// readAllLines gives an empty string for each blank line; a trailing line break alone does
		// not produce one.
		assertFalse(lines.toString(), lines.contains(""));
	}
}
