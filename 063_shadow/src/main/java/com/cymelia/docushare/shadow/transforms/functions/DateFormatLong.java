/*
 * Formats an ISO 8601 string in the long style: call parses the argument with the zone returned by
 * getTimeZone(), then passes the resulting Calendar to calendarToStringLong.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.features.DateLocalizer;

public class DateFormatLong extends BaseDateLocalizerFunction implements ExtensionFunctionDefinition {
	
	private static final long serialVersionUID = -1;
	
	@Inject
	DateFormatLong() {
		super("iso8601StringToLong");
	}

	
	@Override
	public String call(String arg, DateLocalizer dateLocalizer) {
		return dateLocalizer.calendarToStringLong(dateLocalizer.stringToCalendar(arg, getTimeZone()));
	}
	
}
