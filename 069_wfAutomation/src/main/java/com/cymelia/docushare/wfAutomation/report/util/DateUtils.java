/*
 * Formats date values as text using a locale-specific short date pattern looked up in the
 * platform's message catalog. A request's locale takes priority over an explicit locale, and "MMM
 * dd, yyyy" is used when neither is given. The two pattern methods resolve a locale-dependent key
 * through GenericUtil and fetch the pattern string from MessageDB.
 */
package com.cymelia.docushare.wfAutomation.report.util;

import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.wfAutomation.logs.WFAutomationLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class DateUtils {
	/**
	 * Returns "" for null, "" or the string "null", and also when formatting throws, for example
	 * when the input is not a Date or the looked-up pattern is not valid for SimpleDateFormat.
	 */
	public static String getStringFromDate(Object inputDate, HttpServletRequest request, Locale obtainUserLocale) {

		String dateInString = "";
		try {
			if (inputDate == null || inputDate.equals("") || inputDate.equals("null")) {
				return dateInString;
			}

			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
			// get user specific date format
			if (null != request) {
				String dateFormat = getDateFormatFromLocaleForJava(Localized.getRequestLocale(request));
				sdf = new SimpleDateFormat(dateFormat);
			} else if (null != obtainUserLocale) {
				String dateFormat = getDateFormatFromLocaleForJava(obtainUserLocale);
				sdf = new SimpleDateFormat(dateFormat);
			}

			// The cast is checked only at runtime, so a non-Date input lands in the catch and
			// yields "".
			Date dateObj = (Date) inputDate;
			dateInString = sdf.format(dateObj);

		} catch (Exception e) {
			WFAutomationLog.logger.error("Exception in getStringFromDate: ", e);
		}
		return dateInString;
	}

	/**
	 * 
	 * @param locale
	 * @return date format in string
	 */
	public static String getDateFormatFromLocaleForUI(Locale locale) {

		// The base key "form.date.formatter.forDisplay" is mapped to a locale-specific key, whose
		// message value is the display pattern.
		String dateFormatKey = GenericUtil.getDateTimeStringFormat("form.date.formatter.forDisplay", locale);
		return MessageDB.get(dateFormatKey, locale);
	}

	/**
	 * returns date format in string from locale for java calendar
	 * 
	 * @param locale
	 * @return date format in string
	 */
	public static String getDateFormatFromLocaleForJava(Locale locale) {

		// The pattern found under the key derived from "date_short_4" is passed straight to new
		// SimpleDateFormat by getStringFromDate, so it must use that class's pattern syntax.
		String dateFormatKey = GenericUtil.getDateTimeStringFormat("date_short_4", locale);
		return MessageDB.get(dateFormatKey, locale);
	}
}
