/*
 * Turns a date-time string into time-zone text for XSLT. DateLocalizer parses it into a Calendar,
 * and calendarToStringTimeZone formats that Calendar as parsed, without the getCalendarInTimeZone
 * step the time formatters apply.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.features.DateLocalizer;

import java.util.Calendar;

public class TimeZoneFormatLong extends
      BaseDateLocalizerFunction implements
      ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;

	@Inject
	TimeZoneFormatLong() {
		super("iso8601StringToTimeZoneLong");
	}

	@Override
	public String call(String arg, DateLocalizer dateLocalizer) {
		Calendar c = dateLocalizer.stringToCalendar(arg);
		String timeZone = dateLocalizer.calendarToStringTimeZone(c);
		return timeZone;
	}
}
