/*
 * Turns a date-time string into time-marker text for XSLT. DateLocalizer parses the argument into
 * a Calendar, the inherited getCalendarInTimeZone converts it, and calendarToStringTimeMarker
 * renders the result.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.features.DateLocalizer;

import java.util.Calendar;

public class TimeFormatMarker extends
      BaseDateLocalizerFunction implements
      ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;

	@Inject
	TimeFormatMarker() {
		super("iso8601StringToTimeMarker");
	}

	@Override
	public String call(String arg, DateLocalizer dateLocalizer) {
		Calendar c = dateLocalizer.stringToCalendar(arg);
		String timeMarker = dateLocalizer.calendarToStringTimeMarker(
			this.getCalendarInTimeZone(c)
		);
		return timeMarker;
	}
}
