/*
 * Formats an ISO 8601 string as a full date: call parses it into a Calendar in the zone from the
 * injected TimeZone provider, then hands that Calendar to calendarFullDateToString.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.features.DateLocalizer;

import java.util.TimeZone;

public class DateFormatFull extends BaseDateLocalizerFunction implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;

	/**
	 * Queried on every call, so each parse uses the zone the provider returns at that time.
	 */
	private final Provider<TimeZone> timeZoneProvider;

	@Inject
	DateFormatFull(Provider<TimeZone> timeZoneProvider) {
		super("iso8601StringToFull");
		this.timeZoneProvider = timeZoneProvider;
	}

	@Override
	public String call(String arg, DateLocalizer dateLocalizer) {
		return dateLocalizer.calendarFullDateToString(dateLocalizer.stringToCalendar(arg, this.timeZoneProvider.get()));
	}
}
