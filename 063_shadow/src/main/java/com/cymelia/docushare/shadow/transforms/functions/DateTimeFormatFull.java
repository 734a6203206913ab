/*
 * Formats an ISO 8601 date-time in the full style: call parses it with the one-argument
 * stringToCalendar, passes the Calendar through getCalendarInTimeZone, and hands the result to
 * calendarFullToString.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.features.DateLocalizer;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class DateTimeFormatFull extends BaseDateLocalizerFunction implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;
	
	/** The logger. */
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
	
	@Inject
	DateTimeFormatFull() {
		super("iso8601StringToDateTimeFull");
	}

	@Override
	public String call(String arg, DateLocalizer dateLocalizer) {
		
		// Unlike DateFormatFull, no time zone argument is passed to this parse.
		Calendar c = dateLocalizer.stringToCalendar(arg);
		return dateLocalizer.calendarFullToString(getCalendarInTimeZone(c));
	}
	
}
