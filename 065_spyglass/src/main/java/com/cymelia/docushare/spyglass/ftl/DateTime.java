package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.iso8601.DateParser;

import java.text.ParseException;

public class DateTime {

	@Inject
	public DateTime() {
	}

	/**
	 * returns difference in seconds between date entered in iso8601 format and current system time.
	 * @param isoDate
	 * @return duration seconds
	 * @throws ParseException 
	 */
	public long durationSeconds(String isoDate) throws ParseException {
		// Positive when the date is in the past; rounds to the nearest second, e.g. 1500 ms gives
		// 2.
		return Math.round((System.currentTimeMillis() - DateParser.toLong(isoDate)) / 1000d);
	}

	public String today() {
		// Today's date as an ISO 8601 string from the current system time.
		return DateParser.getIsoDate(System.currentTimeMillis());
	}
}
