package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * XPath extension beginningOfWeekLocalTime(): like beginningOfWeek(), but written in the user's
 * time zone with its offset, e.g. "2020-03-02T00:00:00+01:00".
 */
public class BeginningOfWeekLocalTime extends BeginningOfWeek {

	private static final long serialVersionUID = -1;

	@Inject
	BeginningOfWeekLocalTime(Provider<TimeZone> timeZoneProvider, Provider<Locale> localeProvider) {
		super("beginningOfWeekLocalTime", timeZoneProvider, localeProvider);
	}

	@Override
	protected String format(ZonedDateTime beginning) {
		// Keeps the user's wall clock and offset: "2020-03-02T00:00:00+01:00" is the same instant
		// as "2020-03-01T23:00:00Z".
		return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(beginning);
	}
}
