package com.cymelia.docushare.shadow.features;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public interface DateLocalizer {

	/**
	 * Clear the cached "resource bundle" format strings, so that they can be
	 * reloaded if they have changed (i.e. if the resource bundles are in an
	 * external directory). This method is not automatically called by the code
	 * in this class.
	 */
	public void clearFormatCache();


	/**
	 * @deprecated
	 * Convert the given string into a date.
	 * @param dateString The string to be converted.
	 * @return The date represented by the string.
	 */
	@Deprecated
	public Date stringToDate(String dateString);


	/**
	 * Returns a date which is a representation of a string. The string
	 * must be of the format used by dateToString() below. That includes
	 * a measurement between UTC timezone. For example, a 'date' is:
	 * 		20020427T210000+0100
	 * or 2002-04-27T210000+01:00
	 *
	 * @param dateString 	 a string representing a date. see above.
	 *
	 * @return a Calendar representing the 'dateString'
	 */
	public Calendar stringToCalendar(String dateString);


	/**
	 * Returns a date which is a representation of a string. The string
	 * must be of the format used by dateToString() below. That includes
	 * a measurement between UTC timezone. For example, a 'date' is:
	 * 		20020427T210000+0100
	 * or 2002-04-27T210000+01:00
	 *
	 * @param dateString  	a string representing a date. see above.
	 * @param defaultTimeZone  	the time zone to use if the 'dateString' does not specify a timeZone.
	 *
	 * @return a Calendar representing the 'dateString'
	 */
	public Calendar stringToCalendar(String dateString, TimeZone defaultTimeZone);


	/**
	 * @deprecated use calendarFullToString (because the date can span time zones).
	 * Convert the given date into a string with long date and long time representations.
	 * @param date The date to be converted.
	 * @return The string representation of the date.
	 */
	@Deprecated
	public String dateToString(Date date);

	/**
	 * @deprecated use calendarToStringMedium (because the date can span time zones).
	 * @return a medium date/time format such as 'Jan 01, 2016 12:00 PM'
	 */
	@Deprecated
	public String dateTimeShortToString(Date date);


	/**
	 * @deprecated use calendarToStringMedium (because the date can span time zones).
	 * @return a medium date format such as 'Jan 01, 2016'
	 */
	@Deprecated
	public String dateToStringMedium(Date date);

	/**
	 * @deprecated use calendarToStringShort (because the date can span time zones).
	 * @return a short date format such as '1/1/16'
	 */
	@Deprecated
	public String dateToStringShort(Date date);

	/**
	 * @deprecated use calendarToStringShort2 (because the date can span time zones).
	 * @return a short date format such as '01/05/16'
	 */
	@Deprecated
	public String dateToStringShort2(Date date);

	/**
	 * @deprecated use calendarToStringLong (because the date can span time zones).
	 * @return a long date format such as 'January 01, 2016'
	 */
	@Deprecated
	public String dateToStringLong(Date date);

	/**
	 * @deprecated use calendarToStringTime (because the date can span time zones).
	 * @return a long time format such as '12:01:31 PM'
	 */
	@Deprecated
	public String dateToStringTime(Date date);

	/**
	 * @deprecated use calendarToStringTimeShort (because the date can span time zones).
	 * @return a short time format such as '12:01 PM'
	 */
	@Deprecated
	public String dateToStringTimeShort(Date date);

	/**
	 * @deprecated use calendarToStringTimeZone (because the date can span time zones).
	 * @return a time format with expanded timezone, such as '12:01:31 PM GMT-8:00'
	 */
	@Deprecated
	public String dateToStringTimeZone(Date date);

	/**
	 * @deprecated use calendarToStringTimeZoneShort (because the date can span time zones).
	 * @return a timezone string such as 'GMT-8:00'
	 */
	@Deprecated
	public String dateToStringTimeZoneShort(Date date);

	/**
	 * Return a string for a calendar with long date and long time representations.
	 * The string is generated using the TimeZone of the calendar.
	 * @param calendar a calendar containing the date to be converted.
	 * @return The string representation of the date.
	 */
	public String calendarFullToString(Calendar calendar);

	/**
	 * Return a string for a calendar with a full date representation.
	 * The string is generated using the TimeZone of the calendar.
	 * @param calendar a calendar containing the date to be converted.
	 * @return The string representation of the date.
	 */
	public String calendarFullDateToString(Calendar calendar);

	/**
	 * Return a string for a calendar with traditional time and date representations.
	 * The string is generated using the TimeZone of the calendar.
	 * @param calendar a calendar containing the date to be converted.
	 * @return The string representation of the date.
	 */
	public String calendarRegularToString(Calendar calendar);

	/**
	 * @return a medium date/time format such as 'Jan 01, 2016 12:00 PM' <p>
	 * The 'Calendar' parameter should have the desired TimeZone set.
	 * The TimeZone is not output.
	 *
	 * @param calendar the date/time to render and the TimeZone to use
	 */
	public String calendarToStringMedium(Calendar calendar);

	/**
	 * @return a short date format such as '1/1/16' <p>
	 * The 'Calendar' parameter should have the desired TimeZone set.
	 * The TimeZone is not output.
	 *
	 * @param calendar the date/time to render and the TimeZone to use
	 */
	public String calendarToStringShort(Calendar calendar);

	/**
	 * @return a short date format such as '01/05/16'
	 * The 'Calendar' parameter should have the desired TimeZone set.
	 * Note that the additional '0' in the month and day is intentional
	 * over calendarToStringShort.
	 *
	 * @param calendar the date/time to render and the TimeZone to use
	 */
	public String calendarToStringShort2(Calendar calendar);

	/**
	 * @return a long date format such as 'January 01, 2016' <p>
	 * The 'Calendar' parameter should have the desired TimeZone set.
	 *
	 * @param calendar the date/time to render and the TimeZone to use
	 */
	public String calendarToStringLong(Calendar calendar);

	/**
	 * @return a time format such as '12:01:31 PM' <p>
	 * The 'Calendar' parameter should have the desired TimeZone set.
	 * The TimeZone is not output.
	 *
	 * @param calendar the date/time to render and the TimeZone to use
	 */
	public String calendarToStringTime(Calendar calendar);

	/**
	 * @return a time format such as '12:01 AM' <p>
	 * The 'Calendar' parameter should have the desired TimeZone set.
	 * The TimeZone is not included in the resulting string.
	 *
	 * @param calendar the date/time to render and the TimeZone to use
	 */
	public String calendarToStringTimeShort(Calendar calendar);

	/**
	 * @return a 24-hour time format such as '15:01' <p>
	 * The 'Calendar' parameter should have the desired TimeZone set.
	 * The TimeZone is not included in the resulting string.
	 *
	 * @param calendar the date/time to render and the TimeZone to use
	 */
	public String calendarToStringTimeShort2(Calendar calendar);

	/**
	 * @return an AM/PM marker such as 'AM' <p>
	 * The 'Calendar' parameter should have the desired TimeZone set.
	 *
	 * @param calendar the date/time to render and the TimeZone to use
	 */
	public String calendarToStringTimeMarker(Calendar calendar);

	/**
	 * @return a calendarToStringTime format with the full timezone name, such as '12:01:31 PM GMT-8:00' <p>
	 * The 'Calendar' parameter should have the desired TimeZone set.
	 *
	 * @param calendar the date/time to render and the TimeZone to use
	 */
	public String calendarToStringTimeZone(Calendar calendar);

	/**
	 * @return a timezone string such as 'GMT-8:00'
	 * The 'Calendar' parameter should have the desired TimeZone set.
	 *
	 * @param calendar the date/time to render and the TimeZone to use
	 */
	public String calendarToStringTimeZoneShort(Calendar calendar);

	/**
	 * Get the resource file value for the given dateTimeStringXXX format.
	 * @param formatName The name of the format values to retrieve.
	 * @return The time format string from the resource file.
	 */
	public String getDateTimeStringFormat(String formatName);


}
