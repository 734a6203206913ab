package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.amber.util.GenericUtil;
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
 * This class provides access to the properties of a DocuShare event.
 *
 */
public class VDFEventImpl extends VDFRestfulObjectImpl 
		implements VDFEvent, Restful {
	private final String NONE = "None";
	private final String DAILY = "Daily";
	private final String WEEKLY = "Weekly";
	private final String EVERY2WEEKS = "Every_2_Weeks";
	private final String MONTHLY_BY_DATE = "Monthly_By_Date";
	private final String YEARLY = "Yearly";
	
	private boolean gotTimes = false;
    private DSEvent dsevent;
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	private DateFormatSymbols symbol;
	private Locale locale;
	private static String[] hourList = {
		"00","01","02","03","04","05","06","07","08","09","10","11",
		"12","13","14","15","16","17","18","19","20","21","22","23",
	};
	
	public VDFEventImpl(DSEvent dsev, VDFSession session)
        		throws DSWebException, DSException {
		super(dsev, session);
		dsevent = dsev;
		symbol  = new DateFormatSymbols();
		locale  = dsobject.getSession().getLocale();
	}
	
	private void getTimes() throws DSWebSystemException {
		if (gotTimes)
			return;
		try {
			int time    = dsevent.getStartTime();
			// Start and end are minutes since midnight, so 570 becomes 9:30. They are read once
			// and cached by gotTimes for later calls on this object.
			startHour   = time / 60;
			startMinute = time % 60;
			time        = dsevent.getEndTime();
			endHour     = time / 60;
			endMinute   = time % 60;
			gotTimes    = true;
		} catch (DSException dse) {
			throw new DSWebSystemException(dse.getMessage(), dse);
		}
	}
	
	/**
	 * Returns the event date in the given format, as looked up in the
	 * session's date/time formats.
	 *
	 * <p> If no format is provided, this method returns the event's full 
	 * date format, which is also returned by the "date" property.  </p>
	 *
	 * @throws DSException
	 */
	public String eventDate(Map argmap) throws DSException {
		String format = (String) argmap.get("format");
		return date(format);
	}
	
	/**
	 * This method returns the full format date for this event.
	 *
	 * @throws DSException
	 */
	public String date() throws DSException {
		return date("date_full");
	}
	
	/*
	 * This is a utility function used by date and eventDate to get
	 * the event date.
	 */
	private String date(String format) throws DSException {
		if (format == null) {
			format = "date_full";
		}
		
		Locale locale = session.getDateFormatLocale();
		if( locale == null ) {
			locale = session.getLocale();
		}
		Locale jlocale = GenericUtil.mapUiLocaleToJava(locale);
		DSEvent dsevent = (DSEvent)dsobject;
		int year        = dsevent.getYear();
		int month       = dsevent.getMonth();
		int day         = dsevent.getDay();
 
		// The Calendar uses the UI locale while formatting uses jlocale. Only year, month and day
		// are set, and the time of day keeps the current clock value.
		Calendar cal = Calendar.getInstance(locale); 
		// Stored months are 1-based, while Calendar months are 0-based.
		cal.set(year, month-1, day);
 
		DateFormat  df  = null; 
		String      fmt = session.getDateTimeStringFormat(format);
 
		// A missing or empty pattern, or one still starting with "date" (an unresolved key name),
		// falls back to the locale's FULL date style.
		if( fmt == null ||
		    fmt.startsWith("date") ||
		    fmt.length() == 0 ) {
			df = DateFormat.getDateInstance(DateFormat.FULL, jlocale);
		}
		if( df == null ) {
			//java simple date format
			df = new SimpleDateFormat (fmt,jlocale);
		}
		return df.format( cal.getTime() );
	}
	
	/**
	 * Returns the start time of the event as a formatted time string.
	 */
	public String gets_start_time() throws DSWebException {
		getTimes();
		return getTimeString(startHour, startMinute);
	}

	/**
	 * Returns the end time of the event as a formatted time string.
	 */
	public String gets_end_time() throws DSWebException {
		getTimes();
		return getTimeString(endHour, endMinute);
	}
	
	/**
	 * Returns true if this event is repeating,
	 */
	public boolean is_repeating() throws DSException {
		// A single occurrence (1) or 0 counts as not repeating.
		return ((DSEvent)dsobject).getNumRepeat() > 1;
	}
	

	/**
	 * Returns a list of the years around the year of the event. 
	 */
	public VDFArrayList years() throws DSException {
		VDFArrayList yearList = new VDFArrayList();

		int i = 0,
		    year = ((DSEvent)dsobject).getYear();
		// Produces 16 years, from five before the event's year to ten after it. For 2020 that is
		// 2015..2030.
		for (i = 0;i<16; i++) {
			int tyear = year - 5 + i;

			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(tyear));
			obj.put("label", String.valueOf(tyear));
			if (tyear == year)
				obj.put("is_selected", "true");
			else 
				obj.put("is_selected",
				        "false");
			yearList.add(obj);
		}
		return yearList;
	}
	
	/**
	 * Returns a list of all the months the event could occur in. 
	 */
	public VDFArrayList months() throws DSException {
		VDFArrayList monthList = new VDFArrayList();
		String[] months = symbol.getMonths();
		//this is month 1 base, not 0 based
		int i = 0,
		    month = ((DSEvent)dsobject).getMonth();
		for (i = 1; i<=12; i++) {
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(i));
			// getMonths() is 0-based, so label i-1 pairs month number i with its name. The symbols
			// come from the default locale, not the session locale.
			obj.put("label", months[i-1]);
			if (i == month)
				obj.put("is_selected", "true");
			else 
				obj.put("is_selected", "false");
			monthList.add(obj);
		}
		return monthList;
	}
 	
	/**
	 * Returns a list of all the days the event could occur in. 
	 */
 	 public VDFArrayList days() throws DSException {
		VDFArrayList dayList = new VDFArrayList();
		int i = 0,
		    day = ((DSEvent)dsobject).getDay();
		// Always lists 31 days, whatever the event's month.
		for (i = 1; i<=31; i++) {
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(i));
			obj.put("label", String.valueOf(i));
			if (i == day)
				obj.put("is_selected", "true");
			else 
				obj.put("is_selected", "false");
			dayList.add(obj);
		}
		return dayList;
	}

	// the parents of an event are its calendars.
	@Override
	public VDFArrayList parents() throws DSWebException, DSException {
		// Calendar list is cached per object after the first call, so later calendar changes are
		// not reflected.
		if (cachedParentList != null) {
			return cachedParentList;
		} 
		cachedParentList = calendars();
		return cachedParentList;
	}

	// same thing, override.
	@Override
	public int num_parents() throws DSException {
		// Uses the cached list when present. Otherwise asks for a fresh count without filling the
		// cache.
		if (cachedParentList != null) {
			return cachedParentList.size();
		} 
		return num_calendars();
	}

	/**
	 * gets calendars
	 */
	public VDFArrayList calendars() throws DSWebException, DSException {
		try {
			DSObjectIterator i = ((DSEvent)dsobject).getCalendars(null);
			return createList(i);
		} catch (DSException ex ) {
			return new VDFArrayList();
		}
	}

	/**
	 * returns number of calendars
	 */
	public int num_calendars() throws DSException {
		try {
			return ((DSEvent)dsobject).getCalendarCount();
		} catch (DSException ex) {
			return 0;
		} 
	}
 	
	
	/**
	 * Returns a URL that allows the client to view the event
	 * with the specified year and month...
	 */
	public String get_url (Map argsmap) throws DSWebException, DSException{
		if (handleIsRemote())
			return make_remote_url(argsmap);
		try {
			String  year = argsmap.get("year").toString(),
			        month = argsmap.get("month").toString(),
			        day = argsmap.get("day").toString();
			int     series = 0;
			DSHandle  handle = dsobject.getHandle();
			String  handstr = handle.toExternalForm();

			if (year == null)
				throw new VDFInvalidArgumentException("year",
				                                      null);
			if (month == null)
				throw new VDFInvalidArgumentException(
					"month",
					null);
			if (day == null)
				throw new VDFInvalidArgumentException("day",
				                                      null);

			int y = 0;
			try {
				y       = Integer.parseInt(year);
			} catch 
				(
					NumberFormatException nfe) {
				throw new VDFInvalidArgumentException(
					"year",
					null);
			}
			int m = 0;
			try {
				m       = Integer.parseInt(month);
			} catch 
				(
					NumberFormatException nfe) {
				throw new VDFInvalidArgumentException("month",
				                                      null);
			}
			int d = 0;
			try {
				d     = Integer.parseInt(day);
			} catch 
				(
					NumberFormatException nfe) {
				throw new VDFInvalidArgumentException("day",
				                                      null);
			}
			// find which occurrence of the event falls on this date
			series = getSeriesNumber(y, m, d);
			
			String ntShareServer = getSitePrefix(handle),
			       thisUrl = session.getCommandBase(dsobject) + 
				         "View/" + handstr;
			if (ntShareServer != null)
				thisUrl = ntShareServer +
				          thisUrl;
			// A series of 0 means the requested date is not an occurrence, so the plain view URL
			// is returned without the date suffix.
			if (series == 0)
				return thisUrl;
			else
				return thisUrl + "/" + year + "/" + month +
					 "/" +
					 day;
		} catch (Exception e) {
			return get_url();
		}
	}
	
	//--------------------------------------------------//
	/* private methods
	/*
	/*-------------------------------------------------*/
	private String getTimeString(int hour, int minute)
				 throws DSWebException {
		// first, turn this into the a time string.
		Calendar cal = Calendar.getInstance(locale);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		String timestr = null;

		boolean im24HourClock = false;
		// use the 24 hour clock if the message catalog says so
		String val24 = MessageDB.get("24_hour_clock", locale);
		if( val24 != null && val24.equalsIgnoreCase("yes")){
			im24HourClock = true;
		}

		try {
			if (!im24HourClock) {
				timestr = session
						  .getDateTimeStringFormat("time_short");
			} else {
				timestr = session
						  .getDateTimeStringFormat("time_short_24");
			}
		} catch (DSException exc) {
			// fall back to the locale's pattern below
		}

		// If the above method fails to get the format, then go
		// to the local API
		if (timestr == null || timestr.length() == 0 || timestr.startsWith("time")) {
			SimpleDateFormat sdf = (SimpleDateFormat) DateFormat
				.getTimeInstance(DateFormat.SHORT, locale);
			timestr = sdf.toLocalizedPattern();
		}

		// The time is formatted with the session locale, not the date-format locale that date()
		// uses.
		SimpleDateFormat sdf = new SimpleDateFormat(timestr, locale);
		return sdf.format(cal.getTime());
	}
	
	private int getSeriesNumber(int year, int month, int date) 
			throws DSException {
		Calendar cal = Calendar.getInstance(locale);
		DSEvent  dsev = (DSEvent)dsobject;
		int y = dsev.getYear();
		int m = dsev.getMonth();
		int d = dsev.getDay();
		
		// The stored month is 1-based, while Calendar months are 0-based.
		cal.set(y, m-1, d);
		int field = 0;
		int num = 0;
		String repeat = dsev.getRepeat();
		int     repeatNum = dsev.getNumRepeat();
		// Only the five repeat kinds below give a series. A null repeat or any other value,
		// including "None", means no occurrence matches.
		if (repeat == null) {
			return 0;
		} else if (repeat.equals(MONTHLY_BY_DATE)) {
			field = Calendar.MONTH;
			num = 1;
		} else if (repeat.equals(YEARLY)) {
			field = Calendar.YEAR;
			num = 1;
		} else if (repeat.equals(DAILY)) {
			field = Calendar.DATE;
			num = 1;
		} else if (repeat.equals(WEEKLY)) {
			field = Calendar.DATE;
			num = 7;
		} else if (repeat.equals(EVERY2WEEKS)) {
			field = Calendar.DATE;
			num = 14;
		} else {
			return 0;
		}
		int i;
		// Occurrence numbers are 1-based: the event's own date is occurrence 1, and each pass
		// advances one repeat step. With Weekly and a start of Jan 3, Jan 17 is occurrence 3.
		// Returns 0 when the date falls on no occurrence within getNumRepeat() steps.
		for (i = 0; i< repeatNum; i++) {
			if (cal.get(Calendar.YEAR) == year &&
			    cal.get(Calendar.MONTH)+1 == month &&
			    cal.get(Calendar.DATE) == date)
				return i + 1;
			// Adding by MONTH or YEAR clamps to the last valid day. A monthly event starting Jan
			// 31 goes to Feb 28 or 29, then stays on that day from then on, because each step
			// starts from the clamped date.
			cal.add(field, num);
		}
		return 0;
	}

	/**
	 * Returns the date of the specified series.
	 */
	public VDFSimpleObject date_by_series (Map argsmap) 
		throws DSWebException, DSException 
	{
		Calendar cal = Calendar.getInstance(locale);
		String    seriesStr = argsmap.get("series").toString();
		if (seriesStr == null) 
			throw new VDFInvalidArgumentException("series", null);
		int series = 0;
		try {
			series        = Integer.parseInt(seriesStr);
		} catch(NumberFormatException nfe) {
			throw new VDFInvalidArgumentException("series", null);
		}
		DSEvent dsev = (DSEvent)dsobject;
		int y = dsev.getYear();
		int m = dsev.getMonth();
		int d = dsev.getDay();
		cal.set(y, m-1, d);
		int field = 0;
		int num = 0;
		String    repeat    = dsev.getRepeat();
		if (repeat == null) {
			series = 0;
		} else if (repeat.equals(MONTHLY_BY_DATE)) {
			field = Calendar.MONTH;
			num = 1;
		} else if (repeat.equals(YEARLY)) {
			field = Calendar.YEAR;
			num = 1;
		} else if (repeat.equals(DAILY)) {
			field = Calendar.DATE;
			num = 1;
		} else if (repeat.equals(WEEKLY)) {
			field = Calendar.DATE;
			num = 7;
		} else if (repeat.equals(EVERY2WEEKS)) {
			field = Calendar.DATE;
			num = 14;
		} else {
			series = 0;
		}
		// A zero series, a null repeat, or an unrecognised repeat such as "None" all end up here
		// and throw "not_series".
		if (series == 0) {
			//series number don't have date
			throw new VDFEvaluateException("not_series");
		}
		// Advances series - 1 steps from the event date, so series 1 yields the event's own date.
		// A negative series runs no steps and also yields the event date.
		for(int i = 0; i < series - 1; i++) {
			cal.add(field, num);
		}

		VDFSimpleObject    simple = new VDFSimpleObject();
		simple.put("year", String.valueOf(cal.get(Calendar.YEAR)));
		simple.put("month", String.valueOf(cal.get(Calendar.MONTH) + 1));
		simple.put("day", String.valueOf(cal.get(Calendar.DATE)));
		return simple;
	}
	
	/**
	 * Gets the string that identifies the relationship type between this
	 * object and its parent.  For the event class, it is "event".
	 */
	protected String getParentLinkType() {
		return "event";
	}
	
	/*
	 * Override the has_size to return false...
	 */
	public boolean has_size () {
		return false;
	}
	
	private VDFArrayList do_hour(int hr) 
				throws DSException {
		VDFArrayList hourList = new VDFArrayList();
		// 12-hour list, 1..12. Any hr outside this range selects nothing.
		for (int i = 1; i <= 12; i++) {
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(i));
			obj.put("label", String.valueOf(i));
			if (i == hr)
				obj.put("is_selected", "true");
			else 
				obj.put("is_selected", "false");
			hourList.add(obj);
		}
		return hourList;
	}
	
	private VDFArrayList do_hour_24(int hr)
			  throws DSException {
		VDFArrayList list = new VDFArrayList();
		for (int i = 0; i <= 23; i++) {
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(i));
			obj.put("label", hourList[i]);
			if (i == hr)
				obj.put("is_selected", "true");
			else 
				obj.put("is_selected", "false");
			list.add(obj);
		}
		return list;
	}
	/**
	* returns a list of hours with the start hour selected
	*/
	public VDFArrayList start_hour() throws DSException { 
		DSEvent dsevent = (DSEvent)dsobject;
		int     time    = dsevent.getStartTime();
		// use the 24 hour clock if the message catalog says so
		boolean im24HourClock = false;
		String val24 = MessageDB.get("24_hour_clock", locale);
		if( val24 != null && val24.equalsIgnoreCase("yes")){
			im24HourClock = true;
		}
				
		if (!im24HourClock){
			// Times are minutes since midnight. In 12-hour mode, 12:00 to 12:59 maps to
			// do_hour(12); 13:30 (810) maps to (810-720)/60 = 1. Midnight to 00:59 maps to
			// do_hour(12).
			if (time < 780)
				return do_hour(time < 60 ? 12 : time / 60);
			else 
				return do_hour((time - 720)
					       / 60);
		} else{
			// In 24-hour mode, 810 maps to hour 13, labelled "13" from hourList.
			return do_hour_24(time / 60);
		}
				
	}
	/**
	* returns a list of quarter-hour minutes with the start minute selected
	*/
	public VDFArrayList start_minute() throws DSException { 
		DSEvent  dsevent = (DSEvent)dsobject;
		int startTime = dsevent.getStartTime();
		VDFArrayList minList = new VDFArrayList();
		for (int i = 0; i< 60; i = i + 15 ) {
			VDFSimpleObject obj = new  VDFSimpleObject();
			obj.put("name", String.valueOf(i));
			obj.put("label", String.valueOf(i));
			// Only quarter-hour minutes can be selected. A minute such as 10 leaves every entry
			// unselected.
			if (i == startTime % 60)
				obj.put("is_selected", "true");
			else 
				obj.put("is_selected", "false");
			minList.add(obj);
		}
		return minList;
	}
	/**
	* gets whether the starting time is pm or not
	*/
	public boolean start_is_pm() throws DSException { 
		DSEvent  dsevent  = (DSEvent)dsobject;
		int      time     = dsevent.getStartTime();
		// 720 minutes is 12:00, so noon counts as pm here, and start_hour shows it as hour 12.
		return time >= 720;
	}
	/**
	* gets whether the starting time is am or not
	*/
	public boolean start_is_am() throws DSException  { 
		DSEvent  dsevent  = (DSEvent)dsobject;
		int      time      = dsevent.getStartTime();
		return time < 720;
	}
	/**
	* returns a list of hours with the end hour selected
	*/
	public VDFArrayList end_hour() throws DSException { 
		DSEvent  dsevent  = (DSEvent)dsobject;
		int      time     = dsevent.getEndTime();
		// use the 24 hour clock if the message catalog says so
		boolean im24HourClock = false;
		String val24 = MessageDB.get("24_hour_clock", locale);
		if( val24 != null && val24.equalsIgnoreCase("yes")){
			im24HourClock = true;
		}
				
		if (!im24HourClock){
			// Uses the same split as start_hour: times before 13:00 use the raw hour (00:xx as 12),
			// and later times subtract 12 hours.
			if (time < 780)
				return do_hour(time < 60 ? 12 : time / 60);
			else 
				return do_hour((time - 720)
					       / 60);
		} else{
			return do_hour_24(time / 60);
		}
				
	}
	/**
	* returns a list of quarter-hour minutes with the end minute selected
	*/
	public VDFArrayList end_minute() throws DSException { 
		DSEvent dsevent  = (DSEvent)dsobject;
		int     endTime  = dsevent.getEndTime();
		VDFArrayList minList = new VDFArrayList();
		for (int i = 0; i< 60; i = i + 15 ) {
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(i));
			obj.put("label", String.valueOf(i));
			// Uses the same quarter-hour rule as start_minute: other minute values select nothing.
			if (i == endTime % 60)
				obj.put("is_selected", "true");
			else 
				obj.put("is_selected", "false");
			minList.add(obj);
		}
		return minList;
	}
	/**
	* boolean indicating whether the END TIME is am or not....
	* am is 00:00 to 11:59
	*/
		public boolean end_is_am() throws DSException  { 
		DSEvent  dsevent  = (DSEvent)dsobject;
		int      endTime  = dsevent.getEndTime();
		return endTime < 720;
	}
	/**
	*indicate if time here is pm. time is pm between 12:00 and 23:59
	*/
	public boolean end_is_pm() throws DSException  { 
		DSEvent  dsevent  = (DSEvent)dsobject;
		int      endTime  = dsevent.getEndTime();
		return endTime >= 720;
	}

    /**
     * Returns how the event repeats, such as
     *         "None", "Daily", "Weekly", "Every_2_Weeks","Monthly_By_Date"
     *         , or "Yearly". It is returned as a string. 
     */
    public String getRepeat() throws DSWebException, DSException{
		return ((DSEvent)dsobject).getRepeat();
    }
}
