package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.object.DSEvent;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * VDFCalendarEntryImpl
 *
 * implement basic CalendarEntry
 *
 * @see VDFBaseProxyObject
 * @see VDFCalendarEntry
 * @see VDFCalendarImpl
 */
public class VDFCalendarEntryImpl extends VDFBaseProxyObject implements VDFCalendarEntry {

    /**
     * Month is kept zero-based, as Calendar.MONTH uses it, so it can go straight into
     * Calendar.set; month() adds one for display.
     */
    private int year;
    private int month;
    private int date;
    private VDFCalendarImpl   vdfCalendar;
    private DateFormatSymbols symbol;
    private Locale            locale;

    /**
     * VDFCalendarEntryImpl constructor.
     *
     * @param vdfcalendar VDFCalendarImpl
     * @param year        int
     * @param month       int
     * @param date        int
     */
    public VDFCalendarEntryImpl(VDFCalendarImpl vdfcalendar, int year, int month, int date) {
        // Every entry starts with the calendar's session and locale. Weekday names are built once
        // here and reused by day_of_week().
        super(vdfcalendar.session);
        this.year = year;
        this.month = month;
        this.date = date;
        vdfCalendar = vdfcalendar;
        locale = vdfcalendar.getLocale();
        symbol = new DateFormatSymbols(locale);
    }

    /**
     * VDFCalendarEntryImpl constructor.
     *
     * @param vdfcalendar VDFCalendarImpl
     * @param year        int
     * @param month       int
     * @param date        int
     * @param session     VDFSession
     */
    public VDFCalendarEntryImpl(VDFCalendarImpl vdfcalendar, int year, int month, int date, VDFSession session) {
        this(vdfcalendar, year, month, date);
        // The session is replaced only when a different one is passed. The Throwable is logged
        // only so its stack trace shows which caller created the mismatch.
        if (vdfcalendar.session != session) {
            getLogger()
                    .info("vdfCalendar.session != VDFCalendarEntryImpl.session; please tell us", new Throwable("here"));
            this.session = session;
        }
    }

    /**
     * year
     *
     * @see VDFCalendarEntry
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code>var c = cm_now.calendar();
     *      var cal2 = c.get_month(c.year(), c.month());
     *      for(var wi=0; wi &lt; cal2.numWeeks(); wi++) {
     *      var week = cal2.get_week(wi);
     *      for(var di=0; di &lt; 7; di++) {
     *      var day = week.get_day(di);
     *      if(day) {
     *      enter("&lt;centre&gt;");
     *      out(day.day());
     *      exit("&lt;/centre&gt;");
     *      }
     *      else {
     *      out("&lt;td&gt;&nbsp;&lt;/td&gt;");
     *      }
     *      }
     *      enter("&lt;tr&gt;");
     *      exit("&lt;/tr&gt;");
     *      }</code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     */
    public int year() {
        return year;
    }

    /**
     * month
     *
     * @see VDFCalendarEntry
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code>var c = cm_now.calendar();
     *      out(c.date());
     *      </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     */
    public int month() {
        // The stored value is zero-based, so a stored 0 returns 1 and a stored 11 returns 12.
        return month + 1;
    }

    /**
     * day
     *
     * @see VDFCalendarEntry
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code>var c = cm_now.calendar();
     *      var cal2 = c.get_month(c.year(), c.month());
     *      for(var wi=0; wi &lt; cal2.numWeeks(); wi++) {
     *      var week = cal2.get_week(wi);
     *      for(var di=0; di &lt; 7; di++) {
     *      var day = week.get_day(di);
     *      if(day) {
     *      out(day.day());
     *      }
     *      else {
     *      out("&nbsp;");
     *      }
     *      }
     *      break;
     *      }</code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     */
    public int day() {
        return date;
    }

    /**
     * gets_date - returns a formatted string that represents this date.
     *
     * @see VDFCalendarEntry
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code>out(cm_now.gets_date())
     *      </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The VDFCalendarEntryImpl gets_date value.
     * @exception DSException
     * @exception DSWebException
     */
    public String gets_date() throws DSWebException, DSException {
        // Only the date fields are set, so the time of day stays at the moment of the call. The
        // date formats used here do not show the time.
        DateFormat dateFormat = null;
        Calendar calendar = Calendar.getInstance(locale);
        calendar.set(year, month, date);
        String s = session.getDateTimeStringFormat("date_full");
        // The null check must come first, or startsWith would throw. A value that still begins
        // with "date" is treated as an unresolved key, so the locale's FULL format is used
        // instead. Any other value is used as a SimpleDateFormat pattern.
        if (s == null || s.startsWith("date") || s.length() == 0) {
            // A bare "th" locale is widened to th_TH for both branches; every other locale is
            // passed through unchanged.
            dateFormat = DateFormat.getDateInstance(DateFormat.FULL, locale.toString().equalsIgnoreCase("th")? new Locale("th","TH") : locale);
        }
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(s, locale.toString().equalsIgnoreCase("th")? new Locale("th","TH") : locale);
        }
        return dateFormat.format(calendar.getTime());
    }

    /**
     * day_of_week - returns an object which displays the actual name of the day which this calendar entry represents.
     *
     * @see VDFCalendarEntry
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code>
     *      &lt;table&gt;
     *      &lt;tr&gt;
     *      &lt;var c = cm_now.calendar();
     *      var cal2 = c.get_month(c.year(), c.month());
     *      var week = cal2.get_week(0);
     *      for(var di=0; di &lt; 7; di++) {
     *      var day = week.get_day(di);
     *      enter("&lt;td&gt;");
     *      out(day.day_of_week());
     *      exit("&lt;td&gt;");
     *      }
     *      &lt;/tr&gt;
     *      &lt;/table&gt;</code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return VDFSimpleObject
     */
    public VDFSimpleObject day_of_week() {
        VDFSimpleObject simple = new VDFSimpleObject();
        String[] days = symbol.getWeekdays();
        Calendar calendar = Calendar.getInstance(locale);
        calendar.set(year, month, date);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7. getWeekdays() leaves index 0 empty, so the value
        // indexes the array directly. For example, 2 gives the locale's name for Monday. "name"
        // holds that same number.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        simple.put("label", days[day]);
        simple.put("name", new Integer(day));

        return simple;
    }

    /**
     * is_today - returns true if this calendar entry represents today's date.
     *
     * @see VDFCalendarEntry
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code>var c = cm_now.calendar();
     *      var cal2 = c.get_month(c.year(), c.month());
     *      for(var wi=0; wi &lt; cal2.numWeeks(); wi++) {
     *      var week = cal2.get_week(wi);
     *      for(var di=0; di &lt; 7; di++) {
     *      var day = week.get_day(di);
     *      if(day) {
     *      if(day.is_today()) {
     *      out("Today is ");
     *      out(day.day_of_week().label());
     *      out(" ");
     *      out(day.gets_date());
     *      break;
     *      }
     *      }
     *      }
     *      break;
     *      }</code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The VDFCalendarEntryImpl is_today value.
     */
    public boolean is_today() {
        Calendar calendar = Calendar.getInstance(locale);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
        // Today's date comes from the entry's locale. Both month values are zero-based, so they
        // compare directly.
        if (calendar.get(Calendar.YEAR) == this.year &&
                calendar.get(Calendar.MONTH) == this.month &&
                calendar.get(Calendar.DAY_OF_MONTH) == this.date) {
            return true;
        }
        return false;
    }

    /**
     * events
     *
     * @see VDFCalendarEntry
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code>var c = cm_now.calendar();
     *      var cal2 = c.get_month(c.year(), c.month());
     *      for(var wi=0; wi &lt; cal2.numWeeks(); wi++) {
     *      var week = cal2.get_week(wi);
     *      for(var di=0; di &lt; 7; di++) {
     *      var day = week.get_day(di);
     *      var events = day.events();
     *      for(var ei=0; ei &lt; events.length(); ei++) {
     *      var event = events.item(ei);
     *      enter("&lt;li&gt;");
     *      out(event.summary());
     *      exit("&lt;/li&gt;");
     *      }
     *      }
     *      enter("&lt;tr&gt;");
     *      exit("&lt;/tr&gt;");
     *      }</code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return A VDFArrayList object
     * @throws DSWebException On Amber error.
     * @throws DSException    For other error.
     */
    public VDFArrayList events() throws DSWebException, DSException {
        // The zero-based month is passed through unchanged, as the calendar's lookup expects.
        return vdfCalendar.events(year, month, date);
    }

    /**
     * Returns number of events
     *
     * @see VDFCalendarEntry
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code>var c = cm_now.calendar();
     *      var cal2 = c.get_month(c.year(), c.month());
     *      for(var wi=0; wi &lt; cal2.numWeeks(); wi++) {
     *      var week = cal2.get_week(wi);
     *      for(var di=0; di &lt; 7; di++) {
     *      var day = week.get_day(di);
     *      enter("&lt;centre&gt;");
     *      out(day.day());
     *      exit("&lt;/centre&gt;");
     *      // now check if this day has any calendar events
     *      var events = day.events();
     *      if(events.length() &gt; 0) {
     *      out(" <img src="/dsweb/Assets/" border="0">");
     *      }
     *      }
     *      enter("&lt;tr&gt;");
     *      exit("&lt;/tr&gt;");
     *      }</code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The int value.
     * @exception DSException
     * @exception DSWebException
     */
    public int num_events() throws DSWebException, DSException {
        return vdfCalendar.events(year, month, date).size();
    }

    /**
     * Returns the day url
     *
     * @see VDFCalendarEntry
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code>var c = cm_now.calendar();
     *      out(c.get_url());
     *      out("<URL>");
     *      var cur_month = c.month();
     *      var cal2 = cm_now.calendar();
     *      var days_in_month = c.days_in_month(c.year(), cur_month);
     *      var cur_day = 1;
     *      while(cur_day &lt;= days_in_month) {
     *      var day = c.get_by_date(c.year(), cur_month, cur_day);
     *      out("<item1>");
     *      out(cur_day);
     *      out("</item1>");
     *      out("<item2>");
     *      out(day.get_url());
     *      out("</item2>");
     *      cur_day = cur_day + 1;
     *      }
     *      out("</URL>");</code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The VDFCalendarEntryImpl get_url value.
     */
    public String get_url() {
        return vdfCalendar.getCalendarDayURL(year, month, date);
    }

    /**
     * has_event
     *
     * @see VDFCalendarEntry
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code>var c = cm_now.calendar();
     *      out(c.date_string() + " <br> <br>");
     *      var cal2 = c.get_week(c.week());
     *      var events;
     *      for(var di=0; di &lt; 7; di++) {
     *      var day = cal2.get_day(di);
     *      if(day) {
     *      if(day.has_event() == true) {
     *      out("Events for " + day.gets_date() + ": ");
     *      out("<br>");
     *      var events = day.events();
     *      for(var ei=0; ei &lt; events.length(); ei++) {
     *      var event = events.item(ei);
     *      out(event.summary());
     *      out("<br>");
     *      }
     *      }
     *      }
     *      }</code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The VDFCalendarEntryImpl has_event value.
     * @exception DSException
     * @exception DSWebException
     */
    public boolean has_event() throws DSWebException, DSException {
        // Each call fetches the events again; nothing is cached between calls.
        VDFArrayList eventList = events();
        if (eventList.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns events in this day in time sequence with "empty" periods, calendar entries which just hold up time because no objects at this time slice.
     *
     * @see VDFCalendarEntry
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code>&lt;pre&gt;
     *      var cal = cm_now.calendar();
     *      var cal_month = cal.get_month(cal.year(), cal.month());
     *      var di;
     *      var cal_day;
     *      var week;
     *      var i;
     *      week = cal_month.get_week(1);
     *      for(di=0; di &lt; 7; di++)
     *      {
     *      cal_day = week.get_day(di);
     *      if((cal_day == 0) || !cal_day.has_event())
     *      continue;
     *      var obj = cal_day.events_by_time();
     *      out("&lt;i&gt;");
     *      out(cal_day.gets_date());
     *      out(" has ");
     *      out(obj.length());
     *      out(" events:&lt;/i&gt;\n");
     *      var vdfEntry = null;
     *      for(i=0; i &lt; obj.length(); i++)
     *      {
     *      vdfEntry = obj.item(i);
     *      if(vdfEntry.is_empty())
     *      {
     *      out("nothing for ");
     *      out(vdfEntry.start_min());
     *      out(" minutes\n");
     *      }
     *      else
     *      {
     *      out("document for ");
     *      out(vdfEntry.start_min());
     *      out(" with ");
     *      out(vdfEntry.get_document ().explorer_string () );
     *      out(" minutes\n");
     *      }
     *      }
     *      out ("end event \n" );
     *      }
     *      &lt;/pre&gt;</code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return A VDFArrayList object.
     * @exception DSException
     * @exception DSWebException
     */
    public VDFArrayList events_by_time() throws DSWebException, DSException {
        // This builds a timeline of the day's events, in the order the calendar returns them, with
        // gap entries filling the free time. Times are compared as the event's start and end
        // values. The timeline starts at 0. No gap is added after the last event, and a day with
        // no events gives an empty list.
        DSEvent currentEv = null;
        VDFArrayList list = new VDFArrayList();
        int prevStart = 0;
        int prevEnd = 0;
        int start = 0;
        int end = 0;
        ArrayList eventList = vdfCalendar.dsevents(year, month, date);
        VDFSession session = vdfCalendar.getSession();

        for (int i = 0; i < eventList.size(); i++) {
            currentEv = (DSEvent) eventList.get(i);
            start = currentEv.getStartTime();
            end = currentEv.getEndTime();
            // An event that starts after the covered time gets a gap entry and then its own entry.
            // Example: events 60-120, 90-150 and 100-110 give the gap 0-60, the entry 60-120, and
            // then 120-150.
            if (start > prevEnd) {
                list.add(new VDFDayEntryImpl(prevEnd, start, session));
                list.add(new VDFDayEntryImpl(start, end, currentEv, session));
                prevStart = start;
                prevEnd = end;
            } else {
                // An overlapping event is clipped to start at the end of the covered time. An
                // event ending at or before that point, like 100-110 above, adds no entry.
                if (prevEnd < end) {
                    list.add(new VDFDayEntryImpl(prevEnd, end, currentEv, session));
                    prevStart = start;
                    prevEnd = end;
                }
            }
        }

        return list;
    }

    /**
     * Outputs the VDFObject in a readable format.
     *
     * @see VDFBaseProxyObject
     * @return the external form of this VDFObject
     */
    public String toExternalForm() {
        Calendar calendar = Calendar.getInstance(locale);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, date);

        String s = null;
        // If the format lookup fails, s stays null and the locale's SHORT format is used. Unlike
        // gets_date, no exception leaves this method.
        try {
            s = session.getDateTimeStringFormat("date_short_2");
        } catch (DSException e) {
            // falls back to the locale's short date format below
        }
        DateFormat dateFormat = null;
        // The same fallback rule as gets_date applies, but without the Thai locale mapping.
        if (s == null || s.startsWith("date") || s.length() == 0) {
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        }
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(s, locale);
        }
        return dateFormat.format(calendar.getTime());
    }

}
