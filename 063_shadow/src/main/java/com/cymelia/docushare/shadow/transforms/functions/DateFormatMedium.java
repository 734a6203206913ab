/*
 * Formats an ISO 8601 string in the medium style: call parses the argument with the zone returned
 * by getTimeZone(), then passes the resulting Calendar to calendarToStringMedium.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.features.DateLocalizer;

public class DateFormatMedium extends BaseDateLocalizerFunction implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;
	
	@Inject
	DateFormatMedium() {
		super("iso8601StringToMedium");
	}

	
	@Override
	public String call(String arg, DateLocalizer dateLocalizer) {
		return dateLocalizer.calendarToStringMedium(dateLocalizer.stringToCalendar(arg, getTimeZone()));
	}
	
}
