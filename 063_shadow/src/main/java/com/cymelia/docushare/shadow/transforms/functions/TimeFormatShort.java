/*
 * Turns a date-time string into short time text for XSLT. DateLocalizer parses the argument into a
 * Calendar, the inherited getCalendarInTimeZone converts it, and calendarToStringTimeShort renders
 * the result.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.features.DateLocalizer;

import java.util.Calendar;

public class TimeFormatShort extends
      BaseDateLocalizerFunction implements
      ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;

	@Inject
	TimeFormatShort() {
		super("iso8601StringToTimeShort");
	}

	@Override
	public String call(String arg, DateLocalizer dateLocalizer) {
		Calendar c = dateLocalizer.stringToCalendar(arg);
		String timeShort = dateLocalizer.calendarToStringTimeShort(
			this.getCalendarInTimeZone(c)
		);
		return timeShort;
	}
}
