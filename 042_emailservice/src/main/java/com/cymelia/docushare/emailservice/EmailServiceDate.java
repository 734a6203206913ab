package com.cymelia.docushare.emailservice;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates written into the service diagnostics.
 */
public class EmailServiceDate {

	/**
	 * z adds the time zone name; the time is shown in the default zone of the JVM.
	 */
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss z";

	/**
	 * @return the current date and time as text
	 */
	public static String getDate() {
		// SimpleDateFormat is not thread-safe, so each call makes its own
		return new SimpleDateFormat(FORMAT).format(new Date());
	}
}
