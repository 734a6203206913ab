package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.object.DSEvent;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * Implementation of VDFEvent.
 */
public class VDFEventImpl extends VDFRestfulObjectImpl implements VDFEvent, Restful
{
    /**
     * Wraps the same object the superclass holds as dsobject, typed as DSEvent so the time
     * accessors need no cast.
     */
    private DSEvent dsevent;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    /**
     * Set once getTimes has filled the four hour and minute fields; they are never refreshed
     * afterwards, so a later change to the event's times is not seen.
     */
    private boolean gotTimes = false;

    private DateFormatSymbols symbol;
    private Locale locale;

    public VDFEventImpl(DSEvent dsv, VDFSession vs)
        throws DSWebException, DSException
    {
        super(dsv, vs);
        dsevent = (DSEvent)dsv;
        symbol = new DateFormatSymbols();
        // Locale used for times, series stepping and 24-hour detection; date() looks up its own
        // locale per call instead.
        locale = dsobject.getSession().getLocale();
    }

    /**
     * Splits the stored minutes-since-midnight into hour and minute, e.g. 615 gives 10 and 15. A
     * DSException is rethrown as DSWebSystemException and gotTimes stays false, so the next call
     * tries again.
     */
    private void getTimes()
        throws DSWebSystemException
    {
        if (gotTimes)
        {
            return;
        }

        try
        {
            int totalMinute = dsevent.getStartTime();

            startHour = totalMinute / 60;
            startMinute = totalMinute % 60;

            totalMinute = dsevent.getEndTime();

            endHour = totalMinute / 60;
            endMinute = totalMinute % 60;
            gotTimes = true;
        }
        catch (DSException de)
        {
            throw new DSWebSystemException(de.getMessage(), de);
        }

    }

    /**
    * Return the event date, based on the format parameter, which has
    * the same values as the method @date@
    *
    */
    public String eventDate(Map argmap)
        throws DSException
    {
        // A missing "format" key gives null, which date(String) turns into "date_full".
        String format = (String)argmap.get("format");

        return this.date(format);
    }

    /**
    * Return the event date in the current locale.
    */
    public String date()
	throws DSException
    {
	return date("date_full");
    }

    /**
     * Return the event date in the current locale. Takes an argument for a
     * format name that is resolved through the session's date/time string
     * formats.  If the resolved format is empty or begins with (date), the
     * full date format of the locale is used; otherwise the resolved string
     * is an explicit date format that gets passed to SimpleDateFormat.
     *
     * @param format The date format that we wish to use
     *
     * @return The date of the event
     *
     * @exception DSException Thrown if bad input
     */
    private String date(String format)
	throws DSException
    {
	// Set the string format name -- defaults to date_full
	String strFormat = "date_full";
	if (format != null)
	{
	    strFormat = format;
	}

	// Get the correct locale for the date format, or the default if
	// there is none
	Locale locale = session.getDateFormatLocale();
	// Falls back to the session locale when no separate date-format locale is set.
	if (locale == null)
	{
	    locale = session.getLocale();
	}

	DSEvent dsevent = (DSEvent) dsobject;

	int year = dsevent.getYear();
	int month = dsevent.getMonth();
	int day = dsevent.getDay();

	// Create the new calendar based on the user-settable locale
	Calendar gc = Calendar.getInstance(locale);

	// Months are zero-based
	gc.set(year, (month - 1), day);

	// Create the date format and fill it in
	DateFormat df = null;

	String dateFormat = session.getDateTimeStringFormat(strFormat);

	// No usable explicit pattern: fall back to the locale's full date format
	if (dateFormat == null || dateFormat.startsWith("date") || dateFormat.length() == 0)
	{
	    df = DateFormat.getDateInstance(DateFormat.FULL, locale);
	}
	if (df == null)
	{
	    df = new SimpleDateFormat(dateFormat, locale);
	}

	return(df.format(gc.getTime()));


    }

    /**
    * Return a @String@ object that is set to the start-time of this Event.
    *
    * @return @String@ representation of the Event's start-time
    */
    public String gets_start_time()
        throws DSWebException
    {
        getTimes();
        return (getTimeString(startHour, startMinute));
    }

    /**
    * Return a @String@ object that is set to the end-time of this Event.
    *
    * @return @String@ representation of the Event's end-time
    */
    public String gets_end_time()
        throws DSWebException
    {
        getTimes();
        return (getTimeString(endHour, endMinute));
    }

    public boolean is_repeating() throws DSException
    {
        // A repeat count of 1 is a single occurrence, so only counts above 1 mark the event as
        // repeating.
        return (((DSEvent)dsobject).getNumRepeat() > 1);
    }

    /**
     * Offers 16 years for a selector, from five years before the event's year to ten after; e.g.
     * 2010 gives 2005 through 2020 with 2010 selected.
     */
    public VDFArrayList years()
        throws DSException
    {
        VDFArrayList yearList = new VDFArrayList();
        int curYear = ((DSEvent)dsobject).getYear();

        for (int i = 0; i < 16; i++)
        {
            int year = curYear - 5 + i;
            VDFSimpleObject obj = new VDFSimpleObject();

            obj.put("name", String.valueOf(year));
            obj.put("label", String.valueOf(year));
            if (year == curYear)
            {
                obj.put("is_selected", "true");
            }
            else
            {
                obj.put("is_selected", "false");
            }
            yearList.add(obj);
        }

        return yearList;
    }

    /**
     * Month labels come from the default-locale DateFormatSymbols made in the constructor, not
     * from the session locale. Names run 1-12 to match getMonth.
     */
    public VDFArrayList months()
        throws DSException
    {
        VDFArrayList monList = new VDFArrayList();
        String[] months = symbol.getMonths();
        int ind = ((DSEvent)dsobject).getMonth();

        for (int i = 1; i <= 12; i++)
        {
            VDFSimpleObject obj = new VDFSimpleObject();

            obj.put("name", String.valueOf(i));
            obj.put("label", months[i - 1]);
            if (i == ind)
            {
                obj.put("is_selected", "true");
            }
            else
            {
                obj.put("is_selected", "false");
            }
            monList.add(obj);
        }

        return monList;
    }

    /**
     * Always offers days 1-31 whatever the month; the event's day is the selected one.
     */
    public VDFArrayList days()
        throws DSException
    {
        VDFArrayList dayList = new VDFArrayList();
        int ind = ((DSEvent)dsobject).getDay();

        for (int i = 1; i <= 31; i++)
        {
            VDFSimpleObject obj = new VDFSimpleObject();

            obj.put("name", String.valueOf(i));
            obj.put("label", String.valueOf(i));
            if (i == ind)
            {
                obj.put("is_selected", "true");
            }
            else
            {
                obj.put("is_selected", "false");
            }
            dayList.add(obj);
        }

        return dayList;
    }

    /**
     * The first call stores the calendar list in cachedParentList and later calls return that same
     * list. An empty result from a failed lookup is cached too.
     */
    public VDFArrayList parents()
        throws DSWebException, DSException
    {
        if (cachedParentList != null)
        {
            return cachedParentList;
        }

        cachedParentList = calendars();

        return cachedParentList;
    }

    /**
     * Uses the cached list size when parents() has already run, otherwise asks the server for a
     * count.
     */
    public int num_parents()
        throws DSException
    {
        if (cachedParentList != null)
        {
            return cachedParentList.size();
        }

        return num_calendars();
    }

    /**
    * Return the calendars of this event.
    *
    * @return {Calendar,...}
    */
    public VDFArrayList calendars()
        throws DSWebException, DSException
    {
        // Any DSException gives an empty list rather than an error.
        try
        {
            DSObjectIterator iter = ((DSEvent)dsobject).getCalendars(null);

            return createList(iter);
        }
        catch (DSException de)
        {
            return new VDFArrayList();
        }
    }
    /**
     * Return the number of calendars of this event.
     *
     * @return int
     */
    public int num_calendars()
        throws DSException
    {
        try
        {
            return ((DSEvent)dsobject).getCalendarCount();
        }
        catch (DSException de)
        {
            return 0;
        }
    }

    /**
     * Return the url that encodes the command.
     *
     * Args:
     *   year    -- The year component of the date of interest
     *   month   -- The month component of the date of interest
     *   day     -- The day component of the date of interest
     *
     * @return String
     */
    public String get_url(Map argsmap)
        throws DSWebException, DSException
    {
        // Events on a remote handle get a remote URL and skip the date handling below.
        if (handleIsRemote())
        {
            return make_remote_url(argsmap);
        }

        try
        {
            // A missing key throws NullPointerException here, before the null checks. The outer
            // catch turns that, and every argument error below, into the plain object URL.
            String year  = argsmap.get("year").toString();
            String month = argsmap.get("month").toString();
            String day   = argsmap.get("day").toString();
            int series = 0;

            DSHandle nativeHandle = dsobject.getHandle();
            String handle = nativeHandle.toExternalForm();

            if (year == null)
            {
                throw new VDFInvalidArgumentException("year",
                                                      null);
            }
            if (month == null)
            {
                throw new VDFInvalidArgumentException("month",
                                                      null);
            }
            if (day == null)
            {
                throw new VDFInvalidArgumentException("day",
                                                      null);
            }

            // Now let's validate the year, month, and day.

            int iyear;
            int imonth;
            int iday;
            // 1.  year.
            try
            {
                iyear = Integer.parseInt(year);
            }
            catch (NumberFormatException e)
            {
                throw new VDFInvalidArgumentException("year",
                                                      null);
            }
            // 2.  month.
            try
            {
                imonth = Integer.parseInt(month);
            }
            catch (NumberFormatException e)
            {
                throw new VDFInvalidArgumentException("month",
                                                      null);
            }
            // 3.  day.
            try
            {
                iday = Integer.parseInt(day);
            }
            catch (NumberFormatException e)
            {
                throw new VDFInvalidArgumentException("day",
                                                      null);
            }

            // A result of 0 means the date is not one of the occurrences, so the URL has no date
            // suffix.
            series = getSeriesNumber(iyear, imonth, iday);

            // Get the server prefix.
            String prefix = getSitePrefix(nativeHandle);

            String commandDomainUrl = session.getCommandBase(dsobject) + "View/" + handle;
            if (prefix != null)
                commandDomainUrl = prefix + commandDomainUrl;

            if (series == 0)
            {
                return commandDomainUrl;
            }

            // Appends the caller's strings as given, so "03" stays "03" even though it was parsed
            // as 3.
            return commandDomainUrl + "/" + year + "/" + month + "/" + day;
        }
        catch (Exception e)
        {
            return get_url();
        }
    }

    //
    // Private helper methods.
    //

    private String getTimeString(int hour, int minute)
        throws DSWebException
    {
        String formatString = null;

        // Create the new calendar based on the user-settable locale and set
        // the hour and minute
        Calendar c = Calendar.getInstance(locale);
        // Hour and minute are set on a calendar holding the current date; only the time fields are
        // printed.
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);


        boolean im24HourClock = false;
        // The 24-hour choice comes from the message catalog entry for the locale. Only "yes", in
        // any letter case, turns it on.
        String propString = MessageDB.get("24_hour_clock", locale);
        if (propString != null) {
            if (propString.equalsIgnoreCase("yes"))
               im24HourClock = true;
        }

        try {
           if (im24HourClock)
              formatString = session.getDateTimeStringFormat("time_short_24");
           else
              formatString = session.getDateTimeStringFormat("time_short");
        }
        catch (DSException de) {
           formatString = null;
        }

        // An empty result, or one that names another "time..." format instead of a pattern, falls
        // back to the locale's SHORT time pattern.
        if (formatString == null || formatString.length() == 0  ||
            formatString.startsWith("time") ) {

           SimpleDateFormat sdf = (SimpleDateFormat)
            DateFormat.getTimeInstance(DateFormat.SHORT, locale);
           // The localized pattern is passed to the SimpleDateFormat constructor, which expects
           // the standard, non-localized pattern letters.
           formatString =  sdf.toLocalizedPattern();
        }
        DateFormat df = new SimpleDateFormat(formatString, locale);
        return(df.format(c.getTime()));

    }

    /**
     * In case this is a repeating event, return the sequence number of the
     * given date within the repeating series; a result of 0 implies the date
     * is not in the repeating sequence.
     *
     * @param year int
     * @param month int
     * @param date int
     * @return int
     */
    private int getSeriesNumber(int year, int month, int date) throws DSException {
        // Create a calendar for the locale, starting at the event's start date.
        Calendar gc = Calendar.getInstance(locale);
        DSEvent dsev = (DSEvent) this.dsobject;
        int iyear = dsev.getYear();
        int imonth = dsev.getMonth();
        int idate = dsev.getDay();
        gc.set(iyear, imonth - 1, idate);
        String per = dsev.getRepeat();
        int numRep = dsev.getNumRepeat();

        if (per == null) {
            return(0);
        }

        //  Figure out what the field is
        int field = Calendar.MONTH;
        int increment = 1;
        // Any repeat value not listed here, such as "None", counts as not repeating.
        if (per.equals("Monthly_By_Date")) {
            field = Calendar.MONTH;
            increment = 1;
        } else if (per.equals("Yearly")) {
            field = Calendar.YEAR;
            increment = 1;
        } else if (per.equals("Daily")) {
            field = Calendar.DAY_OF_MONTH;
            increment = 1;
        } else if (per.equals("Weekly")) {
            field = Calendar.DAY_OF_MONTH;
            increment = 7;
        } else if (per.equals("Every_2_Weeks")) {
            field = Calendar.DAY_OF_MONTH;
            increment = 14;
        } else {
            return(0);
        }
        //  Now move through and see what we find, incrementing by the field
        for (int i = 0; i < numRep; i++) {
            int myYear = gc.get(Calendar.YEAR);
            int myMonth = gc.get(Calendar.MONTH) + 1;
            int myDay = gc.get(Calendar.DAY_OF_MONTH);
            if (myYear == year && myMonth == month && myDay == date) {
                return(i + 1);
            }
            // Adding one month keeps the day where it can and clamps it otherwise. So a series
            // starting on the 31st lands on the 30th or 28th and stays there from then on.
            gc.add(field, increment);
        }
        return(0);
    }


    /**
     * Return the start date at the n_th step in the repetitive issue sequence.
     * Will throw an exception if the value passed is invalid or the issue has no
     * repetitive issues
     * @param argsmap holds the step number under "series"
     */
    public VDFSimpleObject date_by_series(Map argsmap)  throws DSWebException, DSException {
        Calendar gc = Calendar.getInstance(locale);
        int field = Calendar.MONTH;
        int increment = 1;
        // Series numbers are 1-based, so 1 gives the start date. Zero and negative values also
        // give the start date, since the loop below does not run.
        int series = 0;

        // Retrieve and validate our arguments.
        Object seriesArg = argsmap.get("series");
        String seriesStr = (seriesArg == null) ? null : seriesArg.toString();

        if (seriesStr == null)
        {
            throw new VDFInvalidArgumentException("series", null);
        }

        try
        {
            series = Integer.parseInt(seriesStr);
        }
        catch (NumberFormatException e)
        {
            throw new VDFInvalidArgumentException("series", null);
        }

        //  find set the start date
        DSEvent dsev = (DSEvent) this.dsobject;
        int iyear = dsev.getYear();
        int imonth = dsev.getMonth();
        int iday = dsev.getDay();
        gc.set(iyear, imonth - 1, iday);

        //  Figure out if the event is repetitive and what increments to use
        String per = dsev.getRepeat();
        // A non-repeating or unknown repeat value forces series to 0, so the exception below is
        // thrown whatever step was asked for.
        if (per == null) {
            series = 0;
        } else if (per.equals("Monthly_By_Date")) {
            field = Calendar.MONTH;
            increment = 1;
        } else if (per.equals("Yearly")) {
            field = Calendar.YEAR;
            increment = 1;
        } else if (per.equals("Daily")) {
            field = Calendar.DAY_OF_MONTH;
            increment = 1;
        } else if (per.equals("Weekly")) {
            field = Calendar.DAY_OF_MONTH;
            increment = 7;
        } else if (per.equals("Every_2_Weeks")) {
            field = Calendar.DAY_OF_MONTH;
            increment = 14;
        } else {
            series = 0;
        }
        if (series == 0) {
            throw new VDFEvaluateException("not_series");
        }
        // Steps are added one at a time so month and year stepping clamp the same way as in
        // getSeriesNumber. The requested step is not checked against the repeat count.
        for (int i = 0; i < (series - 1); i++) {
            gc.add(field, increment);
        }
        VDFSimpleObject dateObj = new VDFSimpleObject ();
        dateObj.put("year",  String.valueOf(gc.get(Calendar.YEAR)));
        dateObj.put("month", String.valueOf(gc.get(Calendar.MONTH) + 1));
        dateObj.put("day",   String.valueOf(gc.get(Calendar.DAY_OF_MONTH)));

        return(dateObj);
    }




    protected String getParentLinkType()
    {
        return "event";
    }

    public boolean has_size()
    {
        return false;
    }



    //
    // Private helper methods.
    //

    private VDFArrayList do_hour(int hour)
        throws DSException
    {
        VDFArrayList hourList = new VDFArrayList();

        // The 12-hour list has no 0; the callers pass the 12 o'clock hours after noon and midnight
        // as 12.
        for (int i = 1; i <= 12; i++)
        {
            VDFSimpleObject obj = new VDFSimpleObject();

            obj.put("name", String.valueOf(i));
            obj.put("label", String.valueOf(i));
            if (i == hour)
            {
                obj.put("is_selected", "true");
            }
            else
            {
                obj.put("is_selected", "false");
            }
            hourList.add(obj);
        }

        return hourList;
    }

    //
    // Private data members.
    //

    private static String[] hourList = { "00", "01", "02", "03", "04", "05", "06",
                                         "07", "08", "09", "10", "11",
                                         "12","13","14","15","16",
                                         "17","18","19","20","21","22","23" };

    private VDFArrayList do_hour_24(int hour)
        throws DSException
    {
        VDFArrayList list = new VDFArrayList();

        for (int i = 0; i <= 23; i++)
        {
            VDFSimpleObject obj = new VDFSimpleObject();

            obj.put("name", String.valueOf(i));
            obj.put("label", hourList[i]);
            if (i == hour)
            {
                obj.put("is_selected", "true");
            }
            else
            {
                obj.put("is_selected", "false");
            }
            list.add(obj);
        }

        return list;
    }

    public VDFArrayList start_hour()
        throws DSException
    {
        DSEvent dsev = (DSEvent) this.dsobject;
        int startTime = dsev.getStartTime();


        boolean im24HourClock = false;
        String propString = MessageDB.get("24_hour_clock", locale);
        if (propString != null) {
            if (propString.equalsIgnoreCase("yes"))
               im24HourClock = true;
        }

        if (!im24HourClock) {
           // The 12 o'clock hours after noon and midnight give hour 12. Other times take their
           // hour within the half day, e.g. 810 gives 1, and 1:00 PM to 1:59 PM produce 1.
           return do_hour((startTime / 60) % 12 == 0 ?
                          12 : (startTime / 60) % 12);
        } else {
           return do_hour_24(startTime / 60);
        }

    }



    public VDFArrayList start_minute()
        throws DSException
    {
        DSEvent dsev = (DSEvent) this.dsobject;
        int startTime = dsev.getStartTime();
        VDFArrayList minList = new VDFArrayList();

        // Only quarter-hours are offered, so a start minute such as 10 leaves no entry selected.
        for (int i = 0; i < 60; i += 15)
        {
            VDFSimpleObject obj = new VDFSimpleObject();

            obj.put("name", String.valueOf(i));
            obj.put("label", String.valueOf(i));
            if (i == startTime % 60)
            {
                obj.put("is_selected", "true");
            }
            else
            {
                obj.put("is_selected", "false");
            }
            minList.add(obj);
        }

        return minList;
    }

    public boolean start_is_pm()
        throws DSException
    {
        DSEvent dsev = (DSEvent) this.dsobject;
        int startTime = dsev.getStartTime();

        // 720 minutes is noon, so 12:00 counts as PM here.
        return startTime >= 720;
    }

    public boolean start_is_am()
        throws DSException
    {
        DSEvent dsev = (DSEvent) this.dsobject;
        int startTime = dsev.getStartTime();

        return startTime < 720;
    }

    public VDFArrayList end_hour()
        throws DSException
    {
        DSEvent dsev = (DSEvent) this.dsobject;
        int endTime = dsev.getEndTime();


        boolean im24HourClock = false;
        String propString = MessageDB.get("24_hour_clock", locale);
        if (propString != null) {
            if (propString.equalsIgnoreCase("yes"))
               im24HourClock = true;
        }

        if (!im24HourClock) {
           return do_hour((endTime / 60) % 12 == 0 ? 12 : (endTime / 60) % 12);
        } else {
           return do_hour_24(endTime / 60);
        }
    }

    public VDFArrayList end_minute()
        throws DSException
    {
        DSEvent dsev = (DSEvent) this.dsobject;
        int endTime = dsev.getEndTime();
        VDFArrayList minList = new VDFArrayList();

        for (int i = 0; i < 60; i += 15)
        {
            VDFSimpleObject obj = new VDFSimpleObject();

            obj.put("name", String.valueOf(i));
            obj.put("label", String.valueOf(i));
            if (i == endTime % 60)
            {
                obj.put("is_selected", "true");
            }
            else
            {
                obj.put("is_selected", "false");
            }
            minList.add(obj);
        }

        return minList;
    }

    public boolean end_is_am()
        throws DSException
    {
        DSEvent dsev = (DSEvent) this.dsobject;
        int endTime = dsev.getEndTime();

        return endTime < 720;
    }

    public boolean end_is_pm()
        throws DSException
    {
        DSEvent dsev = (DSEvent) this.dsobject;
        int endTime = dsev.getEndTime();

        return endTime >= 720;
    }


    /**
     * Repeat names also used as literals in getSeriesNumber and date_by_series; both must stay in
     * step with the values from DSEvent.getRepeat.
     */
    private final String NONE = "None";
    private final String DAILY = "Daily";
    private final String WEEKLY = "Weekly";
    private final String EVERY2WEEKS = "Every_2_Weeks";
    private final String MONTHLY_BY_DATE = "Monthly_By_Date";
    private final String YEARLY = "Yearly";
    public String getRepeat() throws DSWebException, DSException {
        DSEvent dsev = (DSEvent) this.dsobject;
        String repeat = dsev.getRepeat();

        return repeat;
    }

}
