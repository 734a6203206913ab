/*
 * Formats an ISO 8601 string in the short style, choosing how to parse it by whether it contains a
 * T, then passing the Calendar through getCalendarInTimeZone to calendarToStringShort.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.features.DateLocalizer;

import java.util.Calendar;

public class DateFormatShort extends BaseDateLocalizerFunction implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;
	
	@Inject
	DateFormatShort() {
		super("iso8601StringToShort");
	}

	
	@Override
	public String call(String arg, DateLocalizer dateLocalizer) {
		
		Calendar c;
		
		//if the input has no time part, use the time zone set by server admin
		if(arg.indexOf("T") != -1){
		
			// A value such as 2011-05-03T10:00 takes this one-argument parse, while 2011-05-03
			// takes the else branch.
			c = dateLocalizer.stringToCalendar(arg);
		}
		else{
			c = dateLocalizer.stringToCalendar(arg, getTimeZone());
		}
		
		return dateLocalizer.calendarToStringShort(getCalendarInTimeZone(c));
	}
	
}
