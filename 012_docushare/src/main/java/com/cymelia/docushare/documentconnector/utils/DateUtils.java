package com.cymelia.docushare.documentconnector.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class used to convert a date string into a java.util.Date object
 * 
 */
public class DateUtils {

	private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(
			"MM/dd/yyyy");

	public static Date convertStringToDate(String dateString) {
		Date date = null;
		try {
			// An empty string gives null without parsing. A null argument or unparseable text is
			// caught and also gives null.
			if (!dateString.equals("")) {

				synchronized (DATE_FORMATTER) {
					date = DATE_FORMATTER.parse(dateString);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

}
