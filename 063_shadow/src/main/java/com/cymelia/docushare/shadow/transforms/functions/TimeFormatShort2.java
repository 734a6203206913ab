/*
 * Turns a date-time string into the second short time format for XSLT. DateLocalizer parses the
 * argument into a Calendar, the inherited getCalendarInTimeZone converts it, and
 * calendarToStringTimeShort2 renders it.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.features.DateLocalizer;

import java.util.Calendar;

public class TimeFormatShort2 extends
      BaseDateLocalizerFunction implements
      ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;

	@Inject
	TimeFormatShort2() {
		super("iso8601StringToTimeShort2");
	}

	@Override
	public String call(String arg, DateLocalizer dateLocalizer) {
		Calendar c = dateLocalizer.stringToCalendar(arg);
		String timeShort = dateLocalizer.calendarToStringTimeShort2(
			this.getCalendarInTimeZone(c)
		);
		return timeShort;
	}
}
