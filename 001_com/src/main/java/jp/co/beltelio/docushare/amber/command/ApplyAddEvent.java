/*
 * Builds the property set for a new calendar event from a web form, on top of the generic
 * properties from ApplyAdd.createPrototype. createPrototype may read a start and end time, counted
 * in minutes past midnight. It always reads the event date, then the repeat settings. The repeat
 * count comes from an end date through getRepeatNumberFromEndDate, from a period date through
 * getNumRepeat, or from a typed count. When the count works out to one, the repeat property is
 * reset to "None". Bad or missing input surfaces as DSWeb exceptions that carry message keys.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.util.ValidateDateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

public
class ApplyAddEvent
    extends ApplyAdd
{

    /**
     * Repeat codes matched against the form's "repeat" parameter. getRepeatNumberFromEndDate
     * ignores case and also accepts underscore spellings, while createPrototype and getNumRepeat
     * need an exact match.
     */
    private static final String NONE = "None";
    private static final String DAILY = "Daily";
    private static final String WEEKLY = "Weekly";
    private static final String EVELY2WEEKS = "Every2Weeks";
    private static final String MONTHLY_BY_DATE = "MonthlyByDate";
    private static final String YEARLY = "Yearly";
    
    
     /*
      * Returns the number of times an Event will occur based on the start
      * date, the end date, and the repeat (such as "Daily", "Weekly" or "None").
      */

    public static
    int getRepeatNumberFromEndDate (Calendar startCal, Calendar endCal, String repeat)
    {
            // The span is measured in milliseconds and rounded to whole days of 86400000 ms, so a
            // daylight-saving day of 23 or 25 hours still counts as one day; repeat must not be
            // null, since equalsIgnoreCase is called on it.
            long fromTime = (startCal.getTime()).getTime();
            long toTime = (endCal.getTime()).getTime();
            double difference = toTime - fromTime;
            long days = Math.round(difference / (double )86400000);

            if (repeat.equalsIgnoreCase(ApplyAddEvent.NONE))  {
                 return 1;
            } else if (repeat.equalsIgnoreCase(ApplyAddEvent.DAILY))  {
                 // Both ends count: a 14-day span gives 15 daily occurrences.
                 return (int)(Math.floor(days) + 1);
            } else if (repeat.equalsIgnoreCase(ApplyAddEvent.WEEKLY))  {
                 // days is a long, so days / 7 already truncates: 14 days gives 3 occurrences and
                 // 13 days gives 2.
                 return (int)(Math.floor(days / 7) + 1);
            } else if ((repeat.equalsIgnoreCase(ApplyAddEvent.EVELY2WEEKS)) || (repeat.equalsIgnoreCase("Every_2_Weeks")))  {
                 // A 14-day span gives 2 occurrences and 27 days also gives 2.
                 return (int)(Math.floor(days / 14) + 1);
            } else if ((repeat.equalsIgnoreCase(ApplyAddEvent.MONTHLY_BY_DATE)) || (repeat.equalsIgnoreCase("Monthly_By_Date")))  {

                    // Months have different numbers of days in them, so step
                    // through the calendar one month at a time.

                    int tempYear = startCal.get(Calendar.YEAR);
                    int tempMonth = startCal.get(Calendar.MONTH);
                    int tempDate = startCal.get(Calendar.DATE);

                    // Rebuilding from year, month and date puts the calendar at local midnight and
                    // drops the start's time of day.
                    Calendar tempCal = new GregorianCalendar(tempYear, tempMonth, tempDate);
                    long tempTime = (tempCal.getTime()).getTime();
                    // Each month is rebuilt from the original day of month, not from the last
                    // result, so clipping never accumulates. A start on the 10th and an end on the
                    // 10th two months later counts 3. The result is 0 when the end lies before the
                    // start's midnight.
                    int repeatNumber = 0;

                    // Each month whose midnight is not after the end instant adds one
                    // occurrence.
                    while (tempTime <= toTime)  {

                        // Calendar months run from 0 to 11, so after December (11) the month wraps
                        // to January of the next year.
                        if (tempMonth < 11)  {
                            tempMonth++;
                        } else  {
                            tempMonth = 0;
                            tempYear++;
                        }

                        tempCal = new GregorianCalendar(tempYear, tempMonth, tempDate);
                        tempTime = (tempCal.getTime()).getTime();
                        repeatNumber++;
                    }

                    return repeatNumber;

            } else if (repeat.equalsIgnoreCase(ApplyAddEvent.YEARLY))  {
                 // Years are taken as 365 days: 729 days gives 2, and a two-year span containing a
                 // leap day (731 days) gives 3.
                 return (int)(Math.floor(days / 365) + 1);
             }

             // Any repeat code not matched above counts as a single occurrence.
             return 1;
         }

         public static
         DSProperties createPrototype (WebRequest request,
                                       DSClass dsclass)
             throws DSException, DSWebException
         {
             // Event-specific values below overwrite or add to what the generic prototype took
             // from the form.
             DSProperties prop = ApplyAdd.createPrototype(request, dsclass);

             String hasTime = request.getParameter("has_time");

             // Only when has_time is "true", in any case, are start_time and end_time written
             // here.
             if ((hasTime != null) && (hasTime.equalsIgnoreCase("true"))) {
                 // events will use start_time and end_time

                 int startTime = getTime(request, "start_hour", "start_minute");
                 int endTime = getTime(request, "end_hour", "end_minute");

                 boolean im24HourClock = false;

                 // The session locale's 24_hour_clock message decides whether the hour fields are
                 // already 0 to 23; a missing value or anything other than "yes" means a 12-hour
                 // clock.
                 String clock = MessageDB.get("24_hour_clock", request.getDSSession().getLocale());

                 if (clock != null) {
                     if (clock.equalsIgnoreCase("yes"))  {
                         im24HourClock = true;
                     }
                 }

                 if (!im24HourClock) {
                         // we are NOT a 24 hour clock locale: the hour value
                         // may not match the am/pm selection, so shift it by
                         // twelve hours according to that selection

                         if (startTime >= 12 * 60) {
                                 if (request.getParameter("start_am_pm").equals("am")) {
                                       startTime = startTime - (12 * 60);
                                 }
                         } else {
                             if (request.getParameter("start_am_pm").equals("pm")) {
                                 if (startTime < (12 * 60)) {
                                     startTime = startTime + (12 * 60);
                                 }
                             }
                         }

                         if (endTime >= 12 * 60) {
                                 if (request.getParameter("end_am_pm").equals("am")) {
                                       endTime = endTime - (12 * 60);
                                 }
                         } else {
                                 if (request.getParameter("end_am_pm").equals("pm")) {
                                     if (endTime < (12 * 60)) {
                                          endTime = endTime + (12 * 60);
                                     }
                                 }
                         }
                  }

                 // Equal start and end times are accepted; only a start later than the end is
                 // rejected.
                 if (startTime > endTime) {
                     // start time is after end time on the same day

                     throw new DSWebInfoException("invalid_date");
                 }

                 prop.setPropValue("start_time", new Integer(startTime));
                 prop.setPropValue("end_time", new Integer(endTime));
             }


             // The raw string is checked for presence before getDateParameter parses it. Any
             // exception while validating or storing the date becomes an incomplete-input error
             // with the event_date message.
             String dateString = request.getParameter("date_value");
             Date date, endDate;
             // cal keeps the validated start date, which the end-date branch later uses for both
             // its comparison and its count.
             Calendar cal = new GregorianCalendar();
             int day, month, year;
             if (dateString != null && dateString.length() > 0)
             {
                 try
                 {
                     date = ValidateDateUtil.validateDate(request.getDateParameter("date_value"));
                     cal.setTime(date);
                     day = cal.get(Calendar.DAY_OF_MONTH); // date
                     month = cal.get(Calendar.MONTH); // month
                     year = cal.get(Calendar.YEAR); // year

                     prop.setPropValue("day", new Integer(day));
                     // Calendar.MONTH is zero-based, so the stored month runs from 1 to 12;
                     // getNumRepeat subtracts 1 again when it reads the month parameter.
                     prop.setPropValue("month", new Integer(month + 1));
                     prop.setPropValue("year", new Integer(year));
                 }
                 catch (Exception e)
                 {
                     throw new DSWebIncompleteException(MessageDB.get("event_date",
                                                                      request.getDSSession().getLocale()));
                 }
             }
             else
             {
                 throw new DSWebIncompleteException(MessageDB.get("event_date",
                                                                  request.getDSSession().getLocale()));
             }

             String value;
             Integer numRepeat = new Integer(1);
             String repeat = request.getParameter("repeat");

             // repeat must be present; only the exact code "None" skips the end-date and count
             // handling.
             if (repeat.equals(NONE)) {
                 prop.setPropValue("num_repeat", new Integer(1));
             } else {
                 // end_by_date_or_occurrence must be present whenever repeat is not "None".
                 String end_by_date_or_occurrence = request.getParameter("end_by_date_or_occurrence");
                 if (end_by_date_or_occurrence.equalsIgnoreCase("date")) {

                     // get repeat number from both the start and end dates

                     String dateEndString = request.getParameter("end_date_value");
                     if (dateEndString != null && dateEndString.length() > 0) {
                         try {
                             endDate = ValidateDateUtil.validateDate(request.getDateParameter("end_date_value"));
                             Calendar endCal = new GregorianCalendar();
                             endCal.setTime(endDate);
                             if (endCal.before(cal)) {
                                 throw new DSWebInfoException("invalid_date");
                             }
                             // For example, a weekly repeat with the end 20 days after the start
                             // gives 20 / 7 + 1 = 3.
                             numRepeat = new Integer (getRepeatNumberFromEndDate(cal, endCal, repeat));
                             prop.setPropValue("num_repeat", numRepeat);
                         } catch (Exception e) {
                             throw new DSWebIncompleteException(MessageDB.get("event_date",
                                                              request.getDSSession().getLocale()));
                         }
                     } else {
                         throw new DSWebIncompleteException(MessageDB.get("event_date",
                                                          request.getDSSession().getLocale()));
                     }

                 } else {
                     // With is_period "true", the count comes from the period_* date fields.
                     // Otherwise num_repeat must parse as an integer; a missing value also fails
                     // the parse and yields an illegal-format error.
                     value = request.getParameter("is_period");
                     if (value != null && value.equalsIgnoreCase("true")) {
                         numRepeat = getNumRepeat(request, repeat);
                         prop.setPropValue("num_repeat", numRepeat);
                     } else {
                         value = request.getParameter("num_repeat");
                         try {
                             numRepeat = new Integer(value);
                         } catch (NumberFormatException e) {
                             throw new DSWebIllegalFormatException("num_repeat");
                         }
                     }
                 }
             }
             // A count of one, however it was reached, stores the event as non-repeating.
             if (numRepeat.equals(new Integer(1))) {
                 prop.setPropValue("repeat", new String(NONE));
             }

             return prop;
         }

         private static
         int getTime (WebRequest request,
                      String hourName,
                      String minName)
          throws DSWebException
         {
             // Returns minutes past midnight, e.g. hour 14 and minute 45 give 885; neither field
             // is range-checked here.
             int hour = request.getIntegerParameter(hourName);

             System.out.println("ApplyAddEvent.getTime: about to get " + minName);

             int minute = request.getIntegerParameter(minName);
             return hour*60 + minute;
         }

         private static Integer getNumRepeat(WebRequest request, String repeat)
             throws DSWebException, DSException
         {
             // The event's own date comes from year, month and day, with a 1-based month, and the
             // last allowed date comes from the period_* fields.
             int originalYear = request.getIntegerParameter("year");
             int originalMonth = request.getIntegerParameter("month");
             int originalDay = request.getIntegerParameter("day");
             int periodYear  = request.getIntegerParameter("period_year");
             int periodMonth = request.getIntegerParameter("period_month");
             int periodDay = request.getIntegerParameter("period_day");

             Locale locale = request.getDSSession().getLocale();
             // getInstance starts at the current instant and set replaces only the year, month and
             // day, so both calendars share one time of day and compare by date alone.
             Calendar oCal = Calendar.getInstance(locale);
             Calendar pCal = Calendar.getInstance(locale);
             oCal.set(originalYear, originalMonth - 1, originalDay);
             pCal.set(periodYear, periodMonth - 1, periodDay);

             // A period ending before the event date is rejected.
             if (oCal.after(pCal)) {
                 throw new DSWebInfoException("invalid_date");
             }

             int numRepeat = 0;
             int field;
             int amount;

             // Codes are compared exactly here, so underscore spellings and unknown codes fall to
             // the single-occurrence return.
             if (repeat.equals("MonthlyByDate")) {
                 field = Calendar.MONTH;
                 amount = 1;
             } else if (repeat.equals("Yearly")) {
                 field = Calendar.YEAR;
                 amount = 1;
             } else {
                 field = Calendar.DATE;
                 if (repeat.equals("Daily")) {
                     amount = 1;
                 } else if (repeat.equals("Weekly")) {
                     amount = 7;
                 } else if (repeat.equals("Every2Weeks")){
                     amount = 14;
                 } else {
                     return new Integer(1);
                 }
             }

             // Step through the calendar one repeat at a time, but move across
             // long periods in larger jumps. Month and year steps only start
             // jumping once the day of month can no longer be clipped, so the
             // result matches counting one step at a time.
             long maxStepMillis;
             // maxStepMillis is at least twice the longest possible step: 62 days for a month of
             // up to 31 days, 732 days for a year of up to 366 days, and 2 days for a day that may
             // last 25 hours. A jump of span / maxStepMillis steps therefore covers at most about
             // half the remaining span and never passes pCal.
             int singleSteps;
             if (field == Calendar.MONTH) {
                 maxStepMillis = 62L * 86400000L * amount;
                 singleSteps = 48;
             } else if (field == Calendar.YEAR) {
                 maxStepMillis = 732L * 86400000L * amount;
                 singleSteps = 8;
             } else {
                 maxStepMillis = 2L * 86400000L * amount;
                 singleSteps = 0;
             }

             // The end is inclusive. For a daily repeat 100 days ahead, a jump of 50 leaves about
             // 50 days, then 25, and so on until single steps finish, giving 101.
             while (!oCal.after(pCal)){
                 if (singleSteps > 0) {
                     singleSteps--;
                 } else {
                     long skip = (pCal.getTimeInMillis() - oCal.getTimeInMillis()) / maxStepMillis;
                     if (skip > 1) {
                         // The jump is capped so that steps * amount still fits the int that
                         // Calendar.add takes.
                         int steps = (int)Math.min(skip, (long)(Integer.MAX_VALUE / amount));
                         numRepeat += steps;
                         oCal.add(field, steps * amount);
                         continue;
                     }
                 }
                 // Counts the current date as one occurrence and then advances by one repeat.
                 numRepeat++;
                 oCal.add(field, amount);
             }

             return new Integer(numRepeat);
         }
     }
