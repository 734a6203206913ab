/*
 * Builds the property set for a calendar event from form parameters: start and end times in
 * minutes since midnight, the event date as day, month 1 to 12 and year, and a repeat count.
 * createPrototype starts from the base ApplyAdd prototype and converts 12-hour times when the
 * locale's message database does not select a 24-hour clock. It then derives the repeat count from
 * an end date via getRepeatNumberFromEndDate, from a period date via getNumRepeat, or from a typed
 * num_repeat value. A count of one turns the repeat property into None.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.property.DSProperties;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplyAddEvent extends ApplyAdd {
	/**
	 * getRepeatNumberFromEndDate ignores case and also accepts the Every_2_Weeks and
	 * Monthly_By_Date spellings, while getNumRepeat compares these values exactly.
	 */
	private static final String NONE = "None";
	private static final String DAILY = "Daily";
	private static final String WEEKLY = "Weekly";
	private static final String EVELY2WEEKS = "Every2Weeks";
	private static final String MONTHLY_BY_DATE = "MonthlyByDate";
	private static final String YEARLY = "Yearly";

	/**
	 * Counts occurrences from start to end, with the start counted as one. None and unknown kinds
	 * give one.
	 */
	public static int getRepeatNumberFromEndDate(Calendar startCal,
			Calendar endCal, String repeat) {

		long fromTime = startCal.getTime().getTime();
		long toTime = endCal.getTime().getTime();
		double difference = toTime - fromTime;
		// The millisecond gap is rounded to whole days, so a 23-hour daylight-saving day still
		// counts as one day. Because days is a long, the divisions below are integer divisions and
		// floor changes nothing. For example, 20 days Weekly gives 20/7 = 2, plus 1 = 3, and 730
		// days Yearly gives 730/365 = 2, plus 1 = 3.
		long days = Math.round(difference / (1000 * 60 * 60 * 24)); // days difference

		if (repeat.equalsIgnoreCase(NONE))
			return 1;
		else if (repeat.equalsIgnoreCase(DAILY))
			return (int) (java.lang.Math.floor(days) + 1);
		else if (repeat.equalsIgnoreCase(WEEKLY))
			return (int) (java.lang.Math.floor(days / 7) + 1);
		else if (repeat.equalsIgnoreCase(EVELY2WEEKS)
				|| repeat.equalsIgnoreCase("Every_2_Weeks"))
			return (int) (java.lang.Math.floor(days / 14) + 1);
		else if (repeat.equalsIgnoreCase(MONTHLY_BY_DATE)
				|| repeat.equalsIgnoreCase("Monthly_By_Date")) {
			// The start is rebuilt at midnight from its date alone, so its time of day plays no
			// part in the month count.
			int tempYear = startCal.get(Calendar.YEAR);
			int tempMonth = startCal.get(Calendar.MONTH);
			int tempDate = startCal.get(Calendar.DAY_OF_MONTH);
			Calendar tempCal = new GregorianCalendar(tempYear, tempMonth,
					tempDate);
			long tempTime = tempCal.getTime().getTime();
			int repeatNumber = 0;
			// Counts the month steps until the start date passes the end time; the start itself
			// is counted, like the other cases. Example: 15 Jan to 15 Mar gives 3.
			// GregorianCalendar rolls day 31 over into the next month.
			while (tempTime <= toTime) {
				if (tempMonth < 11)
					tempMonth++;
				else {
					tempYear++;
					tempMonth = 0;
				}
				tempCal = new GregorianCalendar(tempYear, tempMonth, tempDate);
				tempTime = tempCal.getTime().getTime();
				repeatNumber++;
			}
			return repeatNumber;
		} else if (repeat.equalsIgnoreCase(YEARLY))
			return (int) (java.lang.Math.floor(days / 365) + 1);
		else
			return 1;
	}

	public static DSProperties createPrototype(WebRequest r, DSClass dsclass)
			throws DSException, DSWebException {

		// Base properties come from ApplyAdd.createPrototype; this method adds the event times,
		// date and repeat count.
		DSProperties prop = ApplyAdd.createPrototype(r, dsclass);

		String hasTime = r.getParameter("has_time");
		if (hasTime != null && hasTime.equalsIgnoreCase("true")) {
			int startTime = getTime(r, "start_hour", "start_minute");
			int endTime = getTime(r, "end_hour", "end_minute");

			// The 24_hour_clock message for the session locale selects the clock; only "yes", in
			// any case, skips the am/pm adjustment.
			boolean im24HourClock = false;
			String clock = MessageDB.get("24_hour_clock", r.getDSSession()
					.getLocale());
			if (null != clock && clock.equalsIgnoreCase("yes")) {
				im24HourClock = true;
			}

			if (!im24HourClock) {
				// Times are minutes since midnight. For example, 12:30 with am gives 750, which
				// drops to 30; 3:00 with pm gives 180, which rises to 900. Values already on the
				// right side of noon are left alone.
				if (startTime >= 60 * 12
						&& r.getParameter("start_am_pm").equals("am")) {
					startTime -= 60 * 12;
				} else if (r.getParameter("start_am_pm").equals("pm")
						&& startTime < 60 * 12) {
					startTime += 60 * 12;
				}
				if (endTime >= 60 * 12
						&& r.getParameter("end_am_pm").equals("am")) {
					endTime -= 60 * 12;
				} else if (r.getParameter("end_am_pm").equals("pm")
						&& endTime < 60 * 12) {
					endTime += 60 * 12;
				}
			}

			// Equal start and end times are allowed; only an end before the start is rejected.
			if (startTime > endTime) {
				throw new DSWebInfoException("invalid_date");
			}

			prop.setPropValue("start_time", new Integer(startTime));
			prop.setPropValue("end_time", new Integer(endTime));
		}

		String dateString = r.getParameter("date_value");
		// make a Calendar from date if it is not null
		Calendar cal = new GregorianCalendar();

		// A missing, empty or unparsable date_value raises an incomplete-field error labeled with
		// the localized event_date text.
		if ((dateString != null) && (dateString.length() > 0)) {
			try {
				Date date = r.getDateParameter("date_value");
				cal.setTime(date);
				// Calendar Class Month start from 0 - 11
				int day = cal.get(Calendar.DATE);
				int month = cal.get(Calendar.MONTH);
				int year = cal.get(Calendar.YEAR);

				prop.setPropValue("day", new Integer(day));
				// The stored month is shifted up by one, so it runs from 1 to 12.
				prop.setPropValue("month", new Integer(month + 1));
				prop.setPropValue("year", new Integer(year));

			} catch (Exception e) {
				throw new DSWebIncompleteException(MessageDB.get("event_date",
						r.getDSSession().getLocale()));
			}
		} else {
			throw new DSWebIncompleteException(MessageDB.get("event_date", r
					.getDSSession().getLocale()));
		}

		// numRepeat starts at 1, so a None repeat, which stores num_repeat 1, also ends with
		// repeat None below.
		Integer numRepeat = new Integer(1);
		String repeat = r.getParameter("repeat");
		if (repeat.equals(NONE)) {
			prop.setPropValue("num_repeat", new Integer(1));
		} else {
			String endByDateOrOccurrence = r.getParameter("end_by_date_or_occurrence");
			// The date branch counts occurrences from cal, the start date parsed above, up to
			// end_date_value; any other value goes to the period or typed-count branches.
			if (endByDateOrOccurrence.equalsIgnoreCase("date")) {
	
				dateString = r.getParameter("end_date_value");
				if ((dateString != null) && (dateString.length() > 0)) {
					try {
						Date endDate = r.getDateParameter("end_date_value");
						Calendar endCal = new GregorianCalendar();
						endCal.setTime(endDate);
						numRepeat = new Integer(getRepeatNumberFromEndDate(cal,
								endCal, repeat));
						prop.setPropValue("num_repeat", numRepeat);
	
					} catch (Exception e) {
						throw new DSWebIncompleteException(MessageDB.get("event_date",
								r.getDSSession().getLocale()));
					}
				} else {
					throw new DSWebIncompleteException(MessageDB.get("event_date", r
							.getDSSession().getLocale()));
				}
			} else {
				// is_period true counts occurrences up to the period_* date. Otherwise num_repeat
				// is only parsed here to decide the None reset below, and this method sets no
				// num_repeat property for it.
				String value = r.getParameter("is_period");
				if ((value != null) && value.equalsIgnoreCase("true")) {
					numRepeat = getNumRepeat(r, repeat);
					prop.setPropValue("num_repeat", numRepeat);
				} else {
					value = r.getParameter("num_repeat");
					try {
						numRepeat = new Integer(value);
					} catch (NumberFormatException nfe) {
						throw new DSWebIllegalFormatException("num_repeat");
					}
				}
			}
		}

		// A single occurrence is stored as a non-repeating event.
		if (numRepeat.equals(new Integer(1))) {
			prop.setPropValue("repeat", new String("None"));
		}
		return prop;
	}

	private static int getTime(WebRequest r, String hourName, String minName)
			throws DSWebException {
		// Returns minutes since midnight; for example, hour 9 and minute 30 give 570.
		int h = r.getIntegerParameter(hourName);
		System.out.println("ApplyAddEvent.getTime: about to get " + minName);
		int m = r.getIntegerParameter(minName);
		return h * 60 + m;
	}

	private static Integer getNumRepeat(WebRequest webr, String repeat)
			throws DSWebException, DSException {

		// The original date
		int originalYear = webr.getIntegerParameter("year");
		int originalMonth = webr.getIntegerParameter("month");
		int originalDay = webr.getIntegerParameter("day");

		// The period date
		int periodYear = webr.getIntegerParameter("period_year");
		int periodMonth = webr.getIntegerParameter("period_month");
		int periodDay = webr.getIntegerParameter("period_day");

		// Creating calendars
		Locale locale = webr.getDSSession().getLocale();
		Calendar oCal = Calendar.getInstance(locale);
		Calendar pCal = Calendar.getInstance(locale);
		// Calendar months are 0-based, so the 1-based month parameters are reduced by one. set
		// changes only the date fields and keeps the time of day from getInstance.
		oCal.set(originalYear, originalMonth - 1, originalDay);
		pCal.set(periodYear, periodMonth - 1, periodDay);

		// A period date before the original date is an error; equal dates give one occurrence.
		if (oCal.after(pCal)) {
			throw new DSWebInfoException("invalid_date");
		}

		// Daily, Weekly and Every2Weeks step by 1, 7 or 14 days; MonthlyByDate and Yearly step one
		// month or one year; any other kind, including None, returns 1.
		int position = Calendar.DAY_OF_MONTH;
		int increment = 0;
		int numRepeat = 0;
		if (repeat.equals(MONTHLY_BY_DATE)) {
			position = Calendar.MONTH;
			increment = 1;
		} else if (repeat.equals(YEARLY)) {
			position = Calendar.YEAR;
			increment = 1;
		} else {
			if (repeat.equals(DAILY)) {
				increment = 1;
			} else if (repeat.equals(WEEKLY)) {
				increment = 7;
			} else if (repeat.equals(EVELY2WEEKS)) {
				increment = 14;
			} else {
				return new Integer(1);
			}
		}

		// Counts each date from the original up to and including the period date. For example,
		// Weekly from the 1st to the 15th visits the 1st, 8th and 15th and returns 3.
		while (!oCal.after(pCal)) {
			numRepeat++;
			oCal.add(position, increment);
		}

		return new Integer(numRepeat);
	}
}
