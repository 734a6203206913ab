/*
 * Formats an ISO 8601 date-time in the short style along the same path as DateTimeFormatFull:
 * one-argument stringToCalendar, then getCalendarInTimeZone, then calendarRegularToString in place
 * of calendarFullToString.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.features.DateLocalizer;

import java.util.Calendar;

public class DateTimeFormatShort extends BaseDateLocalizerFunction implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;
	
	@Inject
	DateTimeFormatShort() {
		super("iso8601StringToDateTimeShort");
	}

	@Override
	public String call(String arg, DateLocalizer dateLocalizer) {
		
		Calendar c = dateLocalizer.stringToCalendar(arg);
		return dateLocalizer.calendarRegularToString(getCalendarInTimeZone(c));
	}
	
}
