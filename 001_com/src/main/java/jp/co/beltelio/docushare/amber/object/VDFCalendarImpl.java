/*
 * Wraps a calendar object from the document store and answers calendar requests with URL strings
 * and lists of simple objects: navigation links, year/month/day pickers, week and month grids of
 * day entries, and the events of a day. Requests pass year, month and day as strings in an
 * argument map. getIntArgs turns them into ints, with a 1-based month on input and a 0-based month
 * once handed to the grid and event helpers. Day events come from a map built lazily on first use,
 * which expands each stored event's repeat rule into dated occurrences keyed "year-month0-day".
 * The displayed month, recorded by weeks_of_month, entries_of_week and events(Map), limits how far
 * that expansion goes, so it matters which call first builds the map.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.object.DSCalendar;
import com.cymelia.docushare.object.DSEvent;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * One instance carries state between calls: locale, handle and URL prefix are fixed by the
 * constructor, while the event map and the displayed-month fields change as methods are called.
 */
public class VDFCalendarImpl extends VDFRestfulObjectImpl implements VDFCalendar, Restful, Sizeable
{
  /**
   * Repeat rule values compared with DSEvent.getRepeat() in initEventMap; a repeat value matching
   * none of them, such as "None", yields a single occurrence.
   */
  private final String NONE = "None";
  private final String DAILY = "Daily";
  private final String WEEKLY = "Weekly";
  private final String EVERY2WEEKS = "Every_2_Weeks";
  private final String MONTHLY_BY_DATE = "Monthly_By_Date";
  private final String YEARLY = "Yearly";
  
  /**
   * Keys read from the argument map, and also written into the navigation objects that the prev_
   * and next_ methods return.
   */
  private final String YEAR = "year";
  private final String MONTH = "month";
  private final String DAY = "day";

  // The URL and handle of the calendar
  private String baseURL = "";
  private String handle = "";

  /**
   * Session locale; it sets the first day of the week for every Calendar built here and chooses
   * month names and date formats.
   */
  private Locale locale;
  // Lazily instantiated
  private Map eventMap = null;
  /**
   * -1 means no size has been set through setCachedSize, so size() asks the store for the event
   * count.
   */
  private int cachedSize = -1;
  /**
   * Last displayed month (1-based) and year, or -1 before any grid or event request; initEventMap
   * reads them only while it builds the map.
   */
  private int currentlyDisplayedMonth = -1;
  private int currentlyDisplayedYear = -1;
  
  public VDFCalendarImpl(DSCalendar ds, VDFSession session)
    throws DSWebException, DSException
  {
    super(ds, session);
    locale = session.getDSSession().getLocale();

    // The handle string becomes a path segment of every URL built here.
    DSHandle dsHandle = dsobject.getHandle();
    this.handle = dsHandle.toString();

    // A non-null site prefix goes in front of the command base, e.g. prefix P and base B give
    // baseURL "PB"; a null prefix leaves the command base as it is.
    String prefix = getSitePrefix(dsHandle);
    String thisUrl = session.getCommandBase(dsobject);
    if (prefix != null) {
      thisUrl = prefix + thisUrl;
    }
    this.baseURL = thisUrl;
  }
  
  /**
   * Builds the day-to-events map once and then returns the same map; later changes to the
   * displayed month do not rebuild it.
   */
  private Map getEventMap() throws DSException {
    if (eventMap != null) {
      return eventMap;
    }    
    
    // The empty map is assigned before initEventMap runs because initEventMap calls registerEvent,
    // which calls getEventMap again; the non-null check then returns this map instead of starting
    // a second build.
    eventMap = new HashMap();
    try {
      initEventMap();
    } catch (DSWebException e) {
      // A DSWebException from a malformed exclusion list reaches callers as a DSException.
      throw new DSException(e);
    }
    return eventMap;
  }

  public String get_url()
    throws DSException
  {
    // A remote handle gets the inherited remote URL, never the date-based view.
    if (handleIsRemote()) {
      return make_remote_url();
    } else {
      Calendar calendar = Calendar.getInstance(locale);
      int currentYear = calendar.get(Calendar.YEAR);
      // Calendar.MONTH is 0-based, so March (index 2) becomes 3, the form getURL writes into the
      // path.
      int currentMonth = calendar.get(Calendar.MONTH) - Calendar.JANUARY + 1;
      int currentDate = calendar.get(Calendar.DAY_OF_MONTH);
      String url = getURL(currentYear, currentMonth, currentDate);
      return url;
    }
  }

  public String get_url(Map argsmap)
    throws DSWebException, DSException
  {
    if (handleIsRemote()) {
      return make_remote_url(argsmap);
    } else {
      String url = null;
      try {
        int year = getIntArgs(argsmap, YEAR);
        int month = getIntArgs(argsmap, MONTH);
        int date = getIntArgs(argsmap, DAY);
        url = getURL(year, month, date);
        return url;
      } catch (Exception e) {
        // Any failure reading year, month or day, such as a missing or non-numeric value, falls
        // back to the URL for today.
        return get_url();
      }
    }
  }

  /**
   * Builds baseURL + "ViewMonth/" or "ViewWeek/" + handle + "/year/month/day" with a 1-based
   * month, choosing the view by the calendar's default scale flag; e.g. year 100, month 3, day 7
   * in month scale ends in "ViewMonth/handle/100/3/7".
   */
  private String getURL(int year, int month, int date)
    throws DSException
  {
    // if defaultScale is true return ViewMonth.. If it is false return ViewWeek..
    boolean flg = ((DSCalendar) dsobject).getDefaultScale();
    if (flg) {
      return baseURL + "ViewMonth/" + handle + "/" +
        year + "/" + month + "/" + date;
    } else {
      return baseURL + "ViewWeek/" + handle + "/" +
        year + "/" + month + "/" + date;
    }
  }

  public VDFArrayList years(Map argsmap)
    throws DSWebException
  {
    int currentYear = getIntArgs(argsmap, YEAR);
    VDFArrayList yearList = new VDFArrayList();

    // Sixteen entries, from five years before the given year to ten after it; e.g. year 100 gives
    // 95 through 110, with 100 marked selected.
    for (int i=0; i<16; i++) {
      int year = currentYear - 5 + i;
      VDFSimpleObject obj = new VDFSimpleObject();
      obj.put("name", String.valueOf(year));
      // Get label according to the locale
      
      if (locale.toString().equalsIgnoreCase("th")) {
        // If Thai, use the Buddhist year
        obj.put("label", String.valueOf(year + 543));
      } else {
        obj.put("label", String.valueOf(year));
      }
      if (year == currentYear) {
        obj.put("is_selected", "true");
      } else {
        obj.put("is_selected", "false");
      }
      yearList.add(obj);
    }
    return yearList;
  }

  public VDFArrayList months(Map argsmap)
    throws DSWebException
  {
    VDFArrayList monthList = new VDFArrayList();
    int currentMonth = getIntArgs(argsmap, MONTH);

    // Always twelve entries with numeric labels; month_label supplies the month name.
    for (int i=1; i<=12; i++) {
      VDFSimpleObject obj = new VDFSimpleObject();
      obj.put("name", String.valueOf(i));
      obj.put("label", String.valueOf(i));
      if (i == currentMonth) {
        obj.put("is_selected", "true");
      } else {
        obj.put("is_selected", "false");
      }
      monthList.add(obj);
    }
    return monthList;
  }

  public VDFArrayList days(Map argsmap)
    throws DSWebException
  {
    VDFArrayList dayList = new VDFArrayList();
    int currentDay = getIntArgs(argsmap, DAY);

    // Always 31 entries whatever the month's length, so days past the end of the month are offered
    // too.
    for (int i=1; i<=31; i++) {
      VDFSimpleObject obj = new VDFSimpleObject();
      obj.put("name", String.valueOf(i));
      obj.put("label", String.valueOf(i));
      if (i == currentDay) {
        obj.put("is_selected", "true");
      } else {
        obj.put("is_selected", "false");
      }
      dayList.add(obj);
    }
    return dayList;
  }

  /**
   * Returns the argument text unparsed, so "07" stays "07"; only a missing value is rejected.
   */
  public String year_label(Map argsmap)
    throws DSWebException
  {
    Object value = argsmap.get(YEAR);
    if (value == null) {
      throw new VDFInvalidArgumentException(YEAR, value);
    }

    return value.toString();
  }
  
  public String month_label(Map argsmap)
    throws DSWebException
  {
    Object value = argsmap.get(MONTH);
    if (value == null) {
      throw new VDFInvalidArgumentException(MONTH, value);
    }
    DateFormatSymbols symbol = new DateFormatSymbols(locale);
    String[] months = symbol.getMonths();
    // The value must be a String holding 1 to 12; "1" picks index 0, the locale's name for
    // January.
    int desiredMonth = Integer.parseInt((String)value) - 1;
    return months[desiredMonth];
  }
  
  /**
   * Like year_label, the day text is returned as given, without parsing or a range check.
   */
  public String date_label(Map argsmap)
    throws DSWebException
  {
    Object value = argsmap.get(DAY);
    if (value == null) {
      throw new VDFInvalidArgumentException(DAY, value);
    }

    return value.toString();
  }
    
  /**
   * Moves back from the given date to the Sunday on or before it, ignoring the locale's first day
   * of week. Calendar.SUNDAY is 1, so a Wednesday (4) moves by -3. "name" holds that Sunday's day
   * of month, and "label" is "year/month/day" with a 1-based month.
   */
  public VDFSimpleObject week(Map argsmap) throws DSWebException {

    Calendar calendar = Calendar.getInstance(locale);
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);
    int idate  = getIntArgs(argsmap, DAY);

    calendar.set(iyear, imonth - 1, idate);
    int day = Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK);
    calendar.add(Calendar.DATE, day);
    idate  = calendar.get(Calendar.DATE);
    imonth = calendar.get(Calendar.MONTH) + 1;
    iyear  = calendar.get(Calendar.YEAR);
    String label = String.valueOf(iyear) + "/" + String.valueOf(imonth) + "/" +
                                             String.valueOf(idate);

    VDFSimpleObject obj = new VDFSimpleObject();
    obj.put("name", String.valueOf(idate));
    obj.put("label", label);
    return obj;
  }

  public VDFSimpleObject week_label(Map argsmap) throws DSWebException {

    Calendar calendar = Calendar.getInstance(locale);
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);
    int idate  = getIntArgs(argsmap, DAY);

    calendar.set(iyear, imonth - 1, idate);
    // Moves to the locale's first day of week on or before the date. When the weekday number is
    // below that first day, the difference would point forward, so 7 is taken off; e.g.
    // Monday-first (2) on a Sunday (1) gives 2-1 = 1, minus 7 = -6, the Monday before.
    int day = calendar.getFirstDayOfWeek() - calendar.get(Calendar.DAY_OF_WEEK);
    if (calendar.get(Calendar.DAY_OF_WEEK) < calendar.getFirstDayOfWeek()) {
      day -= 7;
    }
    calendar.add(Calendar.DAY_OF_MONTH, day);
    Date date = calendar.getTime();

    DateFormat dateFormat = null;
    String format = null;
    try{
      // A DSException here is ignored and leaves format null, which selects the locale's medium
      // date style below.
      format = session.getDateTimeStringFormat("date_medium");
    }catch(DSException ex){
    }
    // A format that is null, empty or starts with "date" is not used as a pattern; the locale's
    // medium style replaces it.
    if(format == null || format.startsWith("date")||format.length()==0){
      dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,
                     locale.toString().equalsIgnoreCase("th")?
                       new Locale("th", "TH"):locale);
    }
  
    String dateString;
    if(dateFormat != null){
      dateString = dateFormat.format(date);      
    }else{
      // Otherwise the session's pattern drives a SimpleDateFormat; on both paths a bare "th"
      // locale is widened to th_TH for formatting.
      dateFormat = new SimpleDateFormat(format, 
        locale.toString().equalsIgnoreCase("th")? 
        new Locale("th", "TH"):locale);
      dateString = dateFormat.format(date);
    }
    VDFSimpleObject obj = new VDFSimpleObject();
    obj.put("label", dateString);
    return obj;
  }

  public VDFSimpleObject prev_month(Map argsmap)
    throws DSWebException 
  {
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);
    // January of year Y wraps to December of Y-1. The URL is a ViewMonth link with no day segment.
    if (imonth == 1) {
      --iyear;
      imonth = 12;
    } else {
      imonth--;
    }
    String url = baseURL + "ViewMonth/" + handle + "/" +  iyear + "/" + imonth;
    VDFSimpleObject obj = new VDFSimpleObject();
    obj.put(YEAR, String.valueOf(iyear));
    obj.put(MONTH, String.valueOf(imonth));
    obj.put("url", url);
    return obj;
  }

  public VDFSimpleObject next_month(Map argsmap)
    throws DSWebException 
  {
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);
    // December of year Y wraps to January of Y+1.
    if (imonth == 12) {
      ++iyear;
      imonth = 1;
    } else {
      imonth++;
    }
    String url = baseURL + "ViewMonth/" + handle + "/" +  iyear + "/" + imonth;
    VDFSimpleObject obj = new VDFSimpleObject();
    obj.put(YEAR, String.valueOf(iyear));
    obj.put(MONTH, String.valueOf(imonth));
    obj.put("url", url);
    return obj;
  }

  public VDFArrayList entries_of_month(Map argsmap)
    throws DSWebException
  {
    VDFArrayList dateList = new VDFArrayList();
    Calendar calendar = Calendar.getInstance(locale);
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);

    // Starts at the Sunday on or before the 1st and emits whole weeks of seven entries, so the
    // first row holds trailing days of the previous month unless the 1st is a Sunday. Each entry
    // gets the 0-based month from Calendar.MONTH.
    calendar.set(iyear, imonth - 1, 1);
    int day = Calendar.SUNDAY -
      calendar.get(Calendar.DAY_OF_WEEK);
    calendar.add(Calendar.DATE, day);
    // The 1-based month number equals the 0-based index of the following month
    if (imonth == 12) {
      imonth = 0;
    }
    // The month is checked only between weeks, so the last row runs through Saturday and can hold
    // days of the next month; e.g. for March (3), rows are added until a row would start in April
    // (index 3).
    while (imonth != (calendar.get(Calendar.MONTH) - Calendar.JANUARY)) {
      for (int i=0; i<7; i++) {
        VDFCalendarEntry calEntry =
          new VDFCalendarEntryImpl(this,
          calendar.get(Calendar.YEAR),
          calendar.get(Calendar.MONTH),
          calendar.get(Calendar.DAY_OF_MONTH),
          session);
        dateList.add(calEntry);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
      }
    }

    return dateList;
  }

  public VDFSimpleObject prev_week(Map argsmap)
    throws DSWebException
  {
    VDFSimpleObject obj = new VDFSimpleObject();
    Calendar calendar = Calendar.getInstance(locale);
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);
    int idate  = getIntArgs(argsmap, DAY);
    calendar.set(iyear, imonth - 1, idate);
    int day = calendar.getFirstDayOfWeek() - calendar.get(Calendar.DAY_OF_WEEK);
    if (calendar.get(Calendar.DAY_OF_WEEK) < calendar.getFirstDayOfWeek()) {
      day -= 7;
    }
    // After the move to the week's first day, one more day back gives the last day of the previous
    // week; e.g. Monday-first on a Wednesday moves -2, then -1, landing on the Sunday before.
    day--;
    calendar.add(Calendar.DATE, day);
    idate  = calendar.get(Calendar.DATE);;
    imonth = calendar.get(Calendar.MONTH) + 1;;
    iyear  = calendar.get(Calendar.YEAR);
    String url = baseURL + "ViewWeek/" + handle + "/" +iyear+"/"+imonth+"/"+idate; 
    obj.put(YEAR, String.valueOf(iyear));
    obj.put(MONTH, String.valueOf(imonth));
    obj.put("date", String.valueOf(idate));
    obj.put("url", url);
    return obj;
  }

  public VDFSimpleObject next_week(Map argsmap)
    throws DSWebException
  {
    VDFSimpleObject obj = new VDFSimpleObject();
    Calendar calendar = Calendar.getInstance(locale);
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);
    int idate  = getIntArgs(argsmap, DAY);
    calendar.set(iyear, imonth - 1, idate);
    int day = calendar.getFirstDayOfWeek() - calendar.get(Calendar.DAY_OF_WEEK);
    if (calendar.get(Calendar.DAY_OF_WEEK) < calendar.getFirstDayOfWeek()) {
      day -= 7;
    }
    // Adding 7 to the offset lands on the first day of the following week; e.g. Monday-first on a
    // Wednesday gives -2 + 7 = 5, the next Monday.
    calendar.add(Calendar.DATE, day + 7);
    idate  = calendar.get(Calendar.DATE);;
    imonth = calendar.get(Calendar.MONTH) + 1;;
    iyear  = calendar.get(Calendar.YEAR);
    String url = baseURL + "ViewWeek/" + handle + "/" +iyear+"/"+imonth+"/"+idate; 
    obj.put(YEAR, String.valueOf(iyear));
    obj.put(MONTH, String.valueOf(imonth));
    obj.put("date", String.valueOf(idate));
    obj.put("url", url);
    return obj;
  }

  public VDFSimpleObject prev_day(Map argsmap)
    throws DSWebException 
  {
    VDFSimpleObject obj = new VDFSimpleObject();
    Calendar calendar = Calendar.getInstance(locale);
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);
    int idate  = getIntArgs(argsmap, DAY);
    calendar.set(iyear, imonth - 1, idate);
    // Calendar rolls over month and year ends, so the 1st of a month moves to the last day of the
    // month before, and January 1 moves to December 31 of the prior year.
    calendar.add(Calendar.DATE, -1);
    idate = calendar.get(Calendar.DATE);
    imonth = calendar.get(Calendar.MONTH) + 1;
    iyear = calendar.get(Calendar.YEAR);
    String url = baseURL + "CalendarDay/" + handle + "/" +  iyear + "/" + 
      imonth + "/" + idate;
    obj.put(YEAR, String.valueOf(iyear));
    obj.put(MONTH, String.valueOf(imonth));
    obj.put("date", String.valueOf(idate));
    obj.put("url", url);
    return obj;
  }
  
  public VDFSimpleObject next_day(Map argsmap)
    throws DSWebException
  {
    VDFSimpleObject obj = new VDFSimpleObject();
    Calendar calendar = Calendar.getInstance(locale);
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);
    int idate  = getIntArgs(argsmap, DAY);
    calendar.set(iyear, imonth - 1, idate);
    // The last day of a month moves to the 1st of the next, and December 31 moves into the next
    // year.
    calendar.add(Calendar.DATE, 1);
    idate = calendar.get(Calendar.DATE);
    imonth = calendar.get(Calendar.MONTH) + 1;
    iyear = calendar.get(Calendar.YEAR);
    String url = baseURL + "CalendarDay/" + handle + "/" +  iyear + "/" + 
      imonth + "/" + idate;
    obj.put(YEAR, String.valueOf(iyear));
    obj.put(MONTH, String.valueOf(imonth));
    obj.put("date", String.valueOf(idate));
    obj.put("url", url);
    return obj;
  }
  
  public VDFArrayList entries_of_week(Map argsmap)
    throws DSWebException
  {
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);
    int idate  = getIntArgs(argsmap, DAY);
    // Records the displayed month (1-based) for initEventMap's cutoff, then hands a 0-based month
    // to createEntriesOfWeek.
    currentlyDisplayedMonth = imonth;
    currentlyDisplayedYear = iyear;
    return createEntriesOfWeek(iyear, imonth - 1 , idate, false);
  }
  
  public VDFArrayList weeks_of_month(Map argsmap)
    throws DSWebException
  {
    Calendar calendar = Calendar.getInstance(locale);
    int year = getIntArgs(argsmap, YEAR);
    int month = getIntArgs(argsmap, MONTH);
    currentlyDisplayedMonth = month;
    currentlyDisplayedYear = year;

    int date = 1;

    // From here on, month is 0-based, as Calendar.set expects.
    month--;
    calendar.set(year, month, date);
    // The first row starts on the locale's first day of week on or before the 1st, using the same
    // backward-only offset as week_label.
    int diff = calendar.getFirstDayOfWeek() -
      calendar.get(Calendar.DAY_OF_WEEK);
    if (calendar.get(Calendar.DAY_OF_WEEK) < calendar.getFirstDayOfWeek()) {
      diff -= 7;
    }
    calendar.add(Calendar.DATE, diff);

    // Rows are added until a row would start in the next month, with December wrapping to January.
    // Each row is a list of seven entries, so the result is a list of lists, four to six rows
    // long.
    int nextMonth = (month == Calendar.DECEMBER) ?
      Calendar.JANUARY : month + 1;
    VDFArrayList weeks = new VDFArrayList();

    while (calendar.get(Calendar.MONTH) != nextMonth) {
      year = calendar.get(Calendar.YEAR);
      month = calendar.get(Calendar.MONTH);
      date = calendar.get(Calendar.DATE);
      weeks.add(createEntriesOfWeek(year, month, date, false));
      calendar.add(Calendar.DATE, 7);
    }
    return weeks;
  }

  public VDFArrayList events()
    throws DSWebException, DSException
  {
    // Raw stored events, one per event with no repeat expansion, wrapped by the inherited
    // createList.
    DSObjectIterator iterator = ((DSCalendar)dsobject).getEvents(null);
    return createList(iterator);
  }

  public int num_events()
    throws DSException
  {
    // A count from the store, not from the expanded day map.
    return ((DSCalendar)dsobject).getEventCount();
  }

  public VDFArrayList events(Map argsmap)
    throws DSWebException, DSException
  {
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);
    int idate  = getIntArgs(argsmap, DAY);
    // Like entries_of_week, records the displayed month before the first lookup, which may be the
    // call that builds the map.
    currentlyDisplayedMonth = imonth;
    currentlyDisplayedYear = iyear;
    return events(iyear, imonth - 1 , idate);
  }

  /**
   * Reads a day's events without recording the displayed month, so if this runs before any grid
   * call, the map is built with every occurrence.
   */
  public boolean has_event(Map argsmap)
    throws DSWebException, DSException
  {
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);
    int idate  = getIntArgs(argsmap, DAY);
    VDFArrayList eventList = events(iyear, imonth - 1 , idate);
    return (!eventList.isEmpty());
  }
  
  /**
   *  This method take 3 arguments and return VDFArrayList of
   *  present events. If there is no event return an empty VDFArrayList
   *  It sort the present events by this way
   *   1. Event without hasTime ordered by 'title' comes first
   *   2. Event with hasTime ordered by 'startTime' comes later
   */
  VDFArrayList events(int iyear, int imonth, int idate)
    throws DSWebException, DSException
  {
    VDFArrayList sortedEventList = new VDFArrayList();
    ArrayList hasTimeEvList = new ArrayList();
    ArrayList eventList = dsevents(iyear, imonth, idate);
    // A day with no events gives an empty list, never null.
    if(eventList == null)
      return new VDFArrayList();
    
    int evListSize = eventList.size();
    // The split is what puts untimed events first. sortEvent orders events only within each kind
    // and leaves each kind in the slots it held, so timed events come out in start order and
    // untimed ones in title order, each wrapped in a new VDFEventImpl.
    for(int i=0; i<evListSize ; i++) {
      
      if(!((DSEvent)eventList.get(i)).getHasTime())
        sortedEventList.add(new VDFEventImpl((DSEvent)eventList.get(i), session));
      else
        hasTimeEvList.add((DSEvent)eventList.get(i));
    }
    
    if(!hasTimeEvList.isEmpty()){      
      int hasTimeEvListSize = hasTimeEvList.size();
      for(int j=0; j<hasTimeEvListSize; j++)
        sortedEventList.add(new VDFEventImpl((DSEvent)hasTimeEvList.get(j), session));
    }
    
    return sortedEventList;
  }

  /**
   *  This is an 'auxiliary'-method for 'events(int iyear, int imonth, int idate)'
   *  This method takes 3 arguments and return ArrayList of
   *  present 'DSEvent' objects sorted by 'startTime'.
   *  If no event, return NULL
   */
  ArrayList dsevents(int iyear, int imonth, int idate)
    throws DSWebException, DSException
  {
    // The month here is 0-based, so an event on 1-based month 3, day 5 of year Y is found under
    // "Y-2-5", the same form registerEvent writes.
    String key = iyear + "-" + imonth + "-" + idate;
    // Object returned would be a ArrayList
    ArrayList eventList = (ArrayList)getEventMap().get(key);
    if (eventList == null) {
      // There are no events on this day
      return null;
    }
    // Sorts the cached list in place, so the map keeps the sorted order and every caller gets this
    // same list object.
    sortEvent(eventList);
    
    return eventList;
  }
  
  // Hoare's QuickSort.
  // Here is a little bit different:
  // I pass an ArrayList instead an Array as the parameter.
  private void sortByStartTime(ArrayList list, int p, int r) throws DSWebException, DSException {
    int i = p;
    int j = r;
    // 'val' is average of the first and the last elements in current 'part'
    int val = ( ((DSEvent)list.get(p)).getStartTime() + ((DSEvent)list.get(r)).getStartTime() )/2;
    
    while(true) {
      while( ((DSEvent)list.get(i)).getStartTime() < val )
        i++;
      while( ((DSEvent)list.get(j)).getStartTime() > val)
        j--;
      if( i >= j )
        break;
        swap(list, i ,j);  
        i++;
        j--;
      }
      
    // sort each part separately
    if(p < i-1)
      sortByStartTime(list, p, i-1);
    if(j+1 < r)
      sortByStartTime(list, j+1, r);
  }
  
  // This sort method is a little bit naive: O(n^2)
  private void sortEvent(ArrayList list) throws DSWebException, DSException {
    
    // Swaps happen only between two events of the same kind, so the kind at each position never
    // changes; for each i, the inner loop brings the smallest later event of that kind to i. Timed
    // events order by start time, with ties broken by end time, and untimed events by title
    // ignoring case. E.g. [600-700, "b", 540-600, "a"] becomes [540-600, "a", 600-700, "b"].
    int size = list.size();
    for(int i=0; i<size; i++){
      for(int j=i+1; j<size; j++){
        /* STEP 1
           if 'startTime' is the same, order by 'endTime'. The era of 'startTime' is earlier one*/
        if(((DSEvent)list.get(i)).getHasTime() && 
          ((DSEvent)list.get(j)).getHasTime() && 
          ((DSEvent)list.get(i)).getStartTime() == ((DSEvent)list.get(j)).getStartTime() &&
          ((DSEvent)list.get(i)).getEndTime() > ((DSEvent)list.get(j)).getEndTime() )
          swap(list, i, j);
        /* STEP 2
           Compare 'startTime' of each 'DSEvent' objects and order by earlier one.*/
        else if(((DSEvent)list.get(i)).getHasTime() && ((DSEvent)list.get(j)).getHasTime() &&
                ((DSEvent)list.get(i)).getStartTime() > ((DSEvent)list.get(j)).getStartTime() )
          swap(list, i, j);
        /* STEP 3
           Compare 'title' of each DSEvent. 'Title' is 'String'-object. So, sort alphabetically*/
        else if(!((DSEvent)list.get(i)).getHasTime() && !((DSEvent)list.get(j)).getHasTime() &&
                 ( ((DSEvent)list.get(i)).getTitle().compareToIgnoreCase(((DSEvent)list.get(j)).getTitle()) > 0) )
          swap(list, i, j);
      }
    }
  }
  
  private void swap(ArrayList list, int x, int y){
    Object xObj = list.get(x);
    list.set(x, list.get(y));
    list.set(y, xObj);
  }
  
  private void sortByEndTime(ArrayList list, int p, int r) throws DSWebException, DSException {
    int i = p;
    int j = r;
    // 'val' is average of the first and the last elements in current 'part'
    int val = (((DSEvent)list.get(p)).getEndTime() + ((DSEvent)list.get(r)).getEndTime())/2;
    
    while(true) {
      while(((DSEvent)list.get(i)).getEndTime() < val)
        i++;
      while(((DSEvent)list.get(j)).getEndTime() > val)
        j--;
      if(i >= j)
        break;
        swap(list, i, j);  
        ++i;
        --j;
      }
      
    // sort each part separately
    if(p < i-1)
      sortByEndTime(list, p, i-1);
    if(j+1 < r)
      sortByEndTime(list, j+1, r);
  }
  
  /**
   *  Returns the day entries of the given date between the
   *  'start' and 'end' hours.
   */
  public VDFArrayList events_by_time(Map argsmap) 
    throws DSWebException, DSException 
  {
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);
    int idate  = getIntArgs(argsmap, DAY);
    int startHour = getIntArgs(argsmap, "start");
    int endHour = getIntArgs(argsmap, "end");
    // Hours become minutes before the call, e.g. start 8 and end 18 become 480 and 1080, the unit
    // this code compares with event start and end times.
    return events_by_time(iyear, imonth - 1 , idate, startHour*60, endHour*60);
  }

  /**
   * Returns the events of the given date which are not shown
   * in the calendar table.
   */
  public VDFArrayList events_not_in_table(Map argsmap) 
    throws DSWebException, DSException 
  {
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);
    int idate  = getIntArgs(argsmap, DAY);
    return events_not_in_table(iyear, imonth - 1 , idate);
  }
  
  /**
   *  Returns the number of events of the given date which are not
   *  shown in the calendar table.
   */
  public int size_events_not_in_table(Map argsmap) 
    throws DSWebException, DSException 
  {
    int iyear  = getIntArgs(argsmap, YEAR);
    int imonth = getIntArgs(argsmap, MONTH);
    int idate  = getIntArgs(argsmap, DAY);
    // Counts the same list that events_not_in_table(Map) returns.
    return events_not_in_table(iyear, imonth - 1 , idate).size();
  }
  
  /* 
   * Builds the entries of the calendar table for one day. Free time
   * ranges become empty entries, timed events become event entries.
   */ 
  VDFArrayList events_by_time(int iyear, int imonth, int idate, int startHour, int endHour)
    throws DSWebException, DSException
  {
    DSEvent currentEv = null;    
    VDFArrayList list = new VDFArrayList();
    // prevEnd is the minute up to which the table has been filled; it starts at the table's start.
    int prevEnd = startHour;
    int start = 0;
    int end = 0;
    ArrayList eventList = dsevents(iyear, imonth, idate);
    boolean isRegistered = false;
    
    if(eventList == null){
      // With no events on the day, one free entry spans the whole table.
      list.add(new VDFDayEntryImpl(startHour, endHour, session));
      return list;
    }
    
    for(int i=0; i<eventList.size(); i++){
      currentEv = ((DSEvent)eventList.get(i));
      // Untimed events get no table entry; events_not_in_table lists them.
      if(currentEv.getHasTime()){
        
        start = currentEv.getStartTime();
        end = currentEv.getEndTime();
        
        // An event starting after the filled part gets a free entry for the gap, then its own
        // entry; e.g. with prevEnd 480, an event 570-630 adds free 480-570 and event 570-630, and
        // moves prevEnd to 630.
        if(start > prevEnd){
          list.add(new VDFDayEntryImpl(prevEnd, start, session));
          list.add(new VDFDayEntryImpl(start, end, currentEv, session));
          isRegistered = true;
          prevEnd = end;
        }
        else{
          if(!isRegistered){
            /* Reset prevEnd in order to display properly
               on the Calendar Table. We will display an entry
               which is a length of one hour to show the existence
               of events during a specific hour. If for example, an event
               starts at 0930 then this event will be rounded down
               and this one hour entry will be 0900-1000. The event will
               be display using the actual start time */
            int junk = start%60;
            // Only the first timed event reaches here, and only when it starts at or before the
            // table start. E.g. with the table at 480, an event 450-500 adds free 420-450 and
            // event 450-500, and sets prevEnd to 500; an event starting exactly on the hour adds
            // no free entry.
            if(!(start%60 == 0)){
              prevEnd = (start/60)*60;
              list.add(new VDFDayEntryImpl(prevEnd, start, session));
            }
            list.add(new VDFDayEntryImpl(start, end, currentEv, session));
            isRegistered = true;
            prevEnd = end;
          }
          else if(prevEnd < end){
            list.add(new VDFDayEntryImpl(prevEnd, end, currentEv, session));
            prevEnd = end;
          }
        }
      } 
    }
    // Trailing free time reaches the table end. If events ran past the end and prevEnd is not on
    // the hour, a free entry pads to the next hour, e.g. prevEnd 1110 with end 1080 adds
    // 1110-1140.
    if(prevEnd < endHour){
      list.add(new VDFDayEntryImpl(prevEnd, endHour, session));
    }else if(prevEnd > endHour){
      if(!(prevEnd%60 == 0)){   
        endHour = ((prevEnd/60)+1)*60;
        list.add(new VDFDayEntryImpl(prevEnd, endHour, session));
      }  
    }
    return list;
  }
  
  VDFArrayList events_not_in_table(int iyear, int imonth, int idate)
    throws DSWebException, DSException
  {
    DSEvent currentEv = null;    
    VDFArrayList list = new VDFArrayList();
    // prevEnd tracks the latest end seen, starting from 0, mirroring the running end of
    // events_by_time after its first timed event. A timed event ending at or before it is listed,
    // together with every untimed event.
    int prevEnd = 0;
    int start = 0;
    int end = 0;
    ArrayList eventList = dsevents(iyear, imonth, idate);
    
    if(eventList == null){
      return new VDFArrayList();
    }
    
    for(int i=0; i<eventList.size(); i++){
      currentEv = ((DSEvent)eventList.get(i));
      if(currentEv.getHasTime()){
        start = currentEv.getStartTime();
        end = currentEv.getEndTime();

        if(prevEnd >= end){
          list.add(new VDFEventImpl(currentEv, session));
        }
        else {
          prevEnd = end;
        }
      }else{
        list.add(new VDFEventImpl(currentEv, session));
      }
    }
    return list;
  }
  
  // Create an entry for DayView ViewDay and ViewWeek
  String getCalendarDayURL(int year, int month, int date)
  {
    // Takes a 0-based month and writes it 1-based, e.g. month 2 gives ".../year/3/day".
    return baseURL + "CalendarDay/" + handle + "/" +  year + "/" + 
                                    (month + 1) + "/" + date;
  }

  // Get int from the Map argsmap
  private int getIntArgs(Map argsmap, String name)
    throws VDFInvalidArgumentException
  {
    // A missing or empty value, or anything Integer.parseInt rejects such as " 3" or "3.0", raises
    // VDFInvalidArgumentException naming the key.
    Object value = argsmap.get(name);
    if (value == null || value.equals("")) {
      throw new VDFInvalidArgumentException(name, value);
    }

    try {
      return Integer.parseInt(value.toString());
    } catch (NumberFormatException e) {
      throw new VDFInvalidArgumentException(name, value);
    }
  }

  private void registerEvent(int year, int month, int day, DSEvent event)
    throws DSException
  {
    // The key uses the 0-based month from Calendar.MONTH, matching dsevents; each day holds one
    // list, appended in the order occurrences are found.
    String key = year + "-" + month + "-" + day;
    ArrayList events = (ArrayList)getEventMap().get(key);
    if (events == null) {
      events = new ArrayList();
      if(eventMap == null){
        eventMap = new HashMap();
      }
      eventMap.put(key, events);
    }
    events.add(event);
  }

  private void initEventMap()
    throws DSException, DSWebException 
  {
    DSObjectIterator iterator = ((DSCalendar)dsobject).getEvents(null);
    Calendar calendar = Calendar.getInstance(locale);
    while (iterator.hasNext()) {
      DSEvent dsEvent = (DSEvent)iterator.nextObject();
      // Exclusions are a comma-separated list of 1-based occurrence numbers; e.g. "2,4" skips the
      // second and fourth occurrences. A token that is not an integer ends the whole build with
      // DSWebInvalidPropertyException.
      String exclusionList = dsEvent.getExclusions();
      int tokenNum = -1;
      int[] exclusions = null;
      if(exclusionList != null){
        StringTokenizer tokenizer = new StringTokenizer(exclusionList, ",");
        tokenNum = tokenizer.countTokens();
        exclusions = new int[tokenNum];
        for(int i=0; i < tokenNum; i++){
          String exclusionText = tokenizer.nextToken();
          if(exclusionText != null){
            try {
              exclusions[i] = Integer.parseInt(exclusionText);
            } catch (NumberFormatException e) {
              throw new DSWebInvalidPropertyException(dsEvent.getHandle(), "exclusions");  
            }
          }      
        }
      }

      String repeat = dsEvent.getRepeat();
      int numRepeats = dsEvent.getNumRepeat();

      int field;
      int amount;
      // An empty or missing repeat yields one occurrence. Monthly and yearly rules step the month
      // or year field; daily, weekly and two-weekly rules step the date by 1, 7 or 14, each
      // repeated getNumRepeat() times.
      if (repeat == null || repeat.length() == 0) {
        field = Calendar.DATE;
        amount = 1;
        numRepeats = 1;
      } else if (repeat.equals(MONTHLY_BY_DATE)) {
        field = Calendar.MONTH;
        amount = 1;
      } 
      else if (repeat.equals(YEARLY)) {
        field = Calendar.YEAR;
        amount = 1;
      } else {
        field = Calendar.DATE;
        if (repeat.equals(DAILY)) {
          amount = 1;
        } else if (repeat.equals(WEEKLY)) {
          amount = 7;
        } else if (repeat.equals(EVERY2WEEKS)) {
          amount = 14;
        } else {
          amount = 1;
          numRepeats = 1;
        }
      } 
      int y = dsEvent.getYear();
      int m = dsEvent.getMonth();    // 1-based month
      int d = dsEvent.getDay();
      // getMonth is 1-based and Calendar months are 0-based. One Calendar is reused for all events
      // and reset here for each one.
      calendar.set(y, m - 1, d);

      for (int i=0; i<numRepeats ; i++) {
        boolean register = true;
        if(exclusionList != null){
          for(int j=0; j < tokenNum;j++){
            // The occurrence number is i+1, so exclusion 1 skips the start date itself; skipped
            // occurrences still advance the calendar.
            if(i+1 ==exclusions[j]){
              //this event is excluded;
              register = false;
            }
          }
        }
        if(register){
          registerEvent(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        dsEvent);
        }
        int currentmonth = calendar.get(Calendar.MONTH);
        int currentyear = calendar.get(Calendar.YEAR);
        // Calendar.add pins the day to the new month's length, so a monthly event on the 31st
        // falls on the 28th or 29th in February, and later steps continue from that day.
        calendar.add(field, amount);
        // Expansion stops after the first occurrence that falls later than the month after the one
        // the currentlyDisplayedMonth/Year fields held when the map was first built, so the grid's
        // last row is covered. While those fields are still -1, every occurrence is registered.
        // Later changes to the fields do not re-expand the cached map.
        if(currentlyDisplayedYear != -1 &&
           currentyear * 12 + currentmonth >
           currentlyDisplayedYear * 12 + currentlyDisplayedMonth){
          // E.g. displayed month 3 (1-based) in year Y gives the limit Y*12+3. An occurrence in
          // April (index 3) passes; one in May (index 4) is registered and then ends the loop.
          break;
        }
      }
    }
  }
  
  private VDFArrayList createEntriesOfWeek(int year, int month, int day, boolean startOnSunday)
  {
    VDFArrayList days = new VDFArrayList();
    Calendar calendar = Calendar.getInstance(locale);
    calendar.set(year, month, day);
    // The month is 0-based. Every call here passes false, so each row starts on the locale's first
    // day of week on or before the given day.
    int firstDayOfWeek = startOnSunday ? 
      Calendar.SUNDAY : calendar.getFirstDayOfWeek();
    int diff = firstDayOfWeek - calendar.get(Calendar.DAY_OF_WEEK);

    if (calendar.get(Calendar.DAY_OF_WEEK) < 
      firstDayOfWeek) {
      diff -= 7;
    }
    calendar.add(Calendar.DATE, diff);

    for (int i=0; i<7; i++) {
      days.add(new VDFCalendarEntryImpl(this,
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH),
        session));

      calendar.add(Calendar.DATE, 1);
    }
    return days;
  }
  
  /**
    * Returns the locale of the session.
    */
  public Locale getLocale(){
    return locale;
  }
  
  /**
    * Sizeable interface methods.
    *
    * @return true as object is sizeable.
    */
  public boolean has_size(){
    return true;
  }

  public long size()
    throws DSException
  {
    // A cached size other than -1 wins; otherwise the store's event count, the same figure
    // num_events returns, is widened to long.
    if(cachedSize != -1){
      return cachedSize;
    }else{
      return ((DSCalendar)dsobject).getEventCount();
    }
  }
  /**
   * Setting -1 returns size() to the live count from the store.
   */
  public void setCachedSize(int size){
    cachedSize = size;
  }
}
