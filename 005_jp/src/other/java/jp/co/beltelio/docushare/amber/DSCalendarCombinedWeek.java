/*
 * Builds a one-week calendar view. initWeek fixes a reference day and asks findDay for the first
 * day of its week; combinedInit then sets two midnight Calendars seven days apart, the next and
 * previous links, and the week title. getEventsForWeek loads events into the inherited eventMap
 * through initEventMap, either from every calendar reached by the given links or from one
 * calendar. It sorts each day's events by start time and turns them into DateDataBeanImpl beans,
 * while filling dates with one label per day. initWeek must run before getEventsForWeek, because
 * that method reads and moves firstSunday.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.object.DSCalendar;
import com.cymelia.docushare.object.DSEvent;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.query.DSLinkScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.DateDataBeanImpl;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;

/** This class provides methods for managing a combined week calendar view.
 *
 */
public class DSCalendarCombinedWeek extends DSCalendarCombined {

    /**
     * Holds day labels added by setDates. getEventsForWeek adds seven of them, and getDates
     * fetches only while the list is still empty.
     */
    VDFArrayList dates = new VDFArrayList();

    /**
     * Caches the beans for the week. It stays null until the first getEventsForWeek call finishes,
     * and later calls return it unchanged.
     */
    VDFArrayList beans = null;

    int day_int = 0;
    int month_int = 0;
    int year_int = 0;
    /**
     * Holds days of the month that can run past the month's length. In a 31-day month, 28 + 7 =
     * 35, which the lenient calendars in combinedInit turn into the 4th of the next month.
     */
    int sunday1 = 0;
    int sunday2 = 0;
    /**
     * Passed as the hour, minute and second, so both week Calendars sit at midnight.
     */
    int zero = 0;

    /**
     * firstSunday starts on whatever day findDay returned. getEventsForWeek moves it day by day,
     * so after a call it sits one week later.
     */
    Calendar firstSunday = null;
    Calendar secondSunday = null;

    String weekTitle = null;

    /** Creates a new instance of DSCalendarCombinedWeek. */
    public DSCalendarCombinedWeek(VDFSession _vdfsession) {
        super();
        vdfSession = _vdfsession;
        locale = vdfSession.getLocale();
    }

    /** Sets the dates of events for the given week.
     * @param _date The date of events for the given week.
     */
    public void setDates(String _date) {
        // Appends rather than replaces, so each label is added once per getEventsForWeek pass.
        dates.add(_date);
    }

    /** Gets the dates of events for the given week.
     * @param _links The links to search for.
     * @param _container The parent container.
     * @param _calHandle The calendar to search for.
     * @return The dates of events for the given week.
     */
    public VDFArrayList getDates(String _links, String _container,
                                 String _calHandle) throws DSException {
        // Exceptions from the fetch are swallowed, so the returned list may be empty or only
        // partly filled.
        try {
            if (dates.size() == 0) {
                getEventsForWeek(_links, _container, _calHandle);
            }
        } catch (Exception e){
            //ArrayList is still empty
        }
        return dates;
    }

    /** Builds a String representing the current week.
     * @param _sunday start of the week
     * @param _saturday end of the week
     */
    public void setWeekTitle(Calendar _sunday, Calendar _saturday) throws DSException {

        // Reads the first day before the second Calendar is changed.
        String firstObj = getDateString("date_long", _sunday.getTime());
        // The caller passes the start of the next week, and stepping back one day gives this
        // week's last day. For example, a next-week start of the 14th gives a title ending on the
        // 13th. This changes the caller's Calendar in place.
        _saturday.add(Calendar.DATE, -1);

        String lastObj = getDateString("date_long", _saturday.getTime());

        weekTitle = firstObj + " - " + lastObj;
    }

    public String getWeekTitle() {
        return weekTitle;
    }
    /** Create data objects for this week.
     * @throws DSException Thrown if there's a problem getting this week's events.
     */
    public void initWeek() throws DSException {

        // When no day was set, the current date is used, with a calendar built for the session
        // locale.
        if (today == null) {
            today = new GregorianCalendar(locale);
        }
        day_int = today.get(Calendar.DATE);
        month_int = today.get(Calendar.MONTH);
        year_int = today.get(Calendar.YEAR);

        // The day of the month, the day of the week and the locale's first day of the week go to
        // findDay. Its result is used as the day of the month on which the week starts.
        sunday1 = findDay(day_int, today.get(Calendar.DAY_OF_WEEK),
                today.getFirstDayOfWeek());
        combinedInit();

    }

    /** Create data objects for this week.
     * @param _day Day of month.
     * @param _month Month.
     * @param _year Year.
     * @throws DSException Thrown if there's a problem getting this week's events.
     */
    public void initWeek(int _day, int _month, int _year) throws DSException {

        day_int = _day;
        month_int = _month;
        year_int = _year;

        if (today == null) {
            today = new GregorianCalendar(locale);
        }
        // The month is zero-based, as Calendar expects, so January is passed as 0.
        today.set(year_int, month_int, day_int);

        sunday1 = findDay(day_int, today.get(Calendar.DAY_OF_WEEK),
                today.getFirstDayOfWeek());


        combinedInit();

    }

    /** Initializes calendar objects for one week.
     * @throws DSException Thrown if there's a problem getting this week's events.
     */
    private void combinedInit() throws DSException {

        // Seven days after the week start is the first day of the next week, which drives the next
        // link and the end of the title.
        sunday2 = sunday1 + 7;

        firstSunday = new GregorianCalendar();
        firstSunday.setLenient(true);
        firstSunday.set(year_int, month_int, sunday1, zero, zero, zero);

        secondSunday = new GregorianCalendar();
        secondSunday.setLenient(true);
        secondSunday.set(year_int, month_int, sunday2, zero, zero, zero);
        setNextLink(secondSunday.get(Calendar.DATE),
                secondSunday.get(Calendar.MONTH),
                secondSunday.get(Calendar.YEAR));
        // Passes the start day minus seven, which is zero or negative when the week starts on days
        // 1 to 7. Handling that is left to setPrevLink.
        setPrevLink(firstSunday.get(Calendar.DATE) - 7,
                firstSunday.get(Calendar.MONTH),
                firstSunday.get(Calendar.YEAR));

        // After this call secondSunday holds the week's last day, because setWeekTitle steps it
        // back one day.
        setWeekTitle(firstSunday, secondSunday);

    }

    /** Method checks all the dates for events during this week. */
    public VDFArrayList getEventsForWeek(String _links, String _container,
            String _calHandle) throws DSException, DSWebException {
        // Cached result. A second call skips the whole search and leaves firstSunday where it is.
        if (beans != null) return beans;

        DSSession sess = vdfSession.getDSSession();
        // When no container is given, the search starts from the logged-in principal.
        DSHandle[] dsParent =
            new DSHandle[] { ((_container == null) ?
                                sess.getLoginPrincipalHandle() :
                                new DSHandle(_container))
                            };

        // A null calendar handle is treated the same as "All".
        if (_calHandle == null) {
            _calHandle = "All";
        }

        if (_calHandle.equalsIgnoreCase("All")) {
            //get all calendars

            String[] rels = _links.split("\\s*,\\s*");
            long mark1 = System.currentTimeMillis();
            
            // The link list is split on commas with any spaces around them, so "favorite, member"
            // gives two link names. If the first name is "favorite", the calendars found by
            // following those links are read; any other first name runs a search for events
            // instead.
            if (rels != null && "favorite".equalsIgnoreCase(rels[0])) {

                // Collects every class whose original class is Calendar, so renamed calendar
                // classes are included as destinations.
                ArrayList targetClassList = new ArrayList();
                DSClass[] clss = sess.getDSClasses();
                for (int i = 0; i < clss.length; ++i) {
                    if (clss[i].getOriginalClassName().equals("Calendar")) {
                        targetClassList.add(clss[i].getName());
                    }
                }
                String[] targetClass = (String[]) targetClassList.toArray(
                                                        new String[targetClassList.size()]);

                int depth = 0;
                DSSelectSet selectSet = DSSelectSet.NO_PROPERTIES;

                DSLinkIterator iter = sess.getDestinationsLinkPairs(
                                                    dsParent, rels, depth,
                                                    targetClass, selectSet);
                while (iter.hasNext()) {
                    DSLinkItem l = iter.nextObject();
                        // Errors are caught per link, so a calendar that fails is skipped and the
                        // rest are still read.
                        try {
                            DSObject o = l.getLinkedObject();
                            if (o.getDSClass().getOriginalClassName().equals("Calendar")) {
                                DSCalendar cal1 = (DSCalendar)l.getLinkedObject();
                                DSObjectIterator cal_iter = cal1.getEvents(null);
                                while (cal_iter.hasNext()) {
                                    DSEvent event1 = (DSEvent) cal_iter.nextObject();
                                    initEventMap(event1, vdfSession.getLocale());
                                }
                            }
                    } catch (Exception e){}
                }

            }
            else {
                // The "*" contains-expression, limited by the link scope, selects the event
                // objects reached from the parent through the given links.
                DSQueryExp qexp = DSQuery.contains(null, "*");
                DSLinkScope linkScope = new DSLinkScope(dsParent, rels, true);

                // Preloads the properties the view needs: title, creation date, repeat data, date
                // fields and times.
                DSSelectSet selectSet = new DSSelectSet(new String[] {
                        "Object.title",
                        "Object.create_date",
                        "exclusions",
                        "repeat",
                        "num_repeat",
                        "year",
                        "month",
                        "day",
                        "has_time",
                        "start_time",
                        "end_time"});
                // The Event class plus every class cloned from it, so cloned event types also
                // match. The set keeps each class name only once.
                HashSet eventAndClones = new HashSet();
                DSClass[] clss = sess.getDSClasses();
                DSClass eventClass = sess.getDSClass("Event");
                eventAndClones.add(eventClass.getName());
                for (int i = 0; i < clss.length; ++i) {
                    if (clss[i].isClonedFrom(eventClass)) {
                        eventAndClones.add(clss[i].getName());
                    }
                }
                String[] allEventClasses = (String[])
                                                eventAndClones.toArray(new String[eventAndClones.size()]);
                DSQuery query = new DSQuery(qexp, selectSet, linkScope,
                                                allEventClasses, null);

                DSResultIterator iter = sess.search(query).iterator();

                DSResultItem r;

                while (iter.hasNext()) {
                    r = iter.nextObject();
                    initEventMap((DSEvent) r.getObject(), vdfSession.getLocale());
                }
                // Closes the result iterator once every event has been added to eventMap.
                iter.close();
            }
        }

        else {// get specific calendar

            // Only events from the named calendar are loaded.
            DSCalendar cal = (DSCalendar) sess.makeEmptyObject(new DSHandle(_calHandle));
            DSObjectIterator cal_iter = cal.getEvents(null);
            while (cal_iter.hasNext()) {
                DSEvent event = (DSEvent) cal_iter.nextObject();
                initEventMap(event, vdfSession.getLocale());
            }
        }

        // n breaks ties. It increases for each event of the day and is reset for each new day, so
        // events with equal start times keep the order in which they arrived.
        int n = 0;
        int k = 0;
        Map eventMap2 = new HashMap();
        while (k < 7) {
             if (k > 0) {
                firstSunday.add(Calendar.DATE, 1);
            }
            // Builds keys such as "2024-0-5" for 5 January: unpadded and with a zero-based month.
            // Days with no entry get an empty list.
            String key_array = firstSunday.get(Calendar.YEAR) + "-" +
                                firstSunday.get(Calendar.MONTH) + "-" +
                                firstSunday.get(Calendar.DATE);

            ArrayList events = (ArrayList) eventMap.get(key_array);
            if (events == null)
                events = new ArrayList();
            Iterator events_iter = events.iterator();

            TreeMap sortedMap = new TreeMap();
            while (events_iter.hasNext()) {
                DSEvent event = (DSEvent) events_iter.next();

                if (event.getHasTime()) {
                    int key = event.getStartTime();
                    // Start times of 1440 or more are reduced by 1440, once.
                    if (key >= 1440) key = key - 1440;

                    // For timed events, key = minutes × 1,000,000 + n; for example 540 with n = 2
                    // gives 540000002. Midnight becomes 500000 + n, which sorts after untimed
                    // events (key n) and before minute 1 (1000000 + n). The largest key, 1439 ×
                    // 1,000,000, still fits in an int.
                    if (key == 0) {
                        key = 500000 + n;
                    } else {
                        key = (key * 1000000) + n;
                    }

                    Integer key_int = new Integer(key);
                    n++;
                    sortedMap.put(key_int, event);
                } else {
                    int key = 0;
                    // Untimed events get key n, so they come first, in arrival order.
                    key = (key * 1000000) + n;

                    Integer key_int = new Integer(key);
                    n++;
                    sortedMap.put(key_int, event);
                }
            }
            eventMap2.put(key_array, sortedMap);
            n = 0;
            k++;
        }
        k = 0;
        Iterator b = null;
        int day_week = 0;
        int month = 0;
        int day_month = 0;
        int year = 0;
        jp.co.beltelio.docushare.amber.object.DateDataBeanImpl bean = null;

        beans = new VDFArrayList();
        // The first loop left firstSunday six days past the week start, so this moves it back to
        // the first day.
        firstSunday.add(Calendar.DAY_OF_WEEK,-6);
        while(k < 7) {
            day_week = firstSunday.get(Calendar.DAY_OF_WEEK);
            month = firstSunday.get(Calendar.MONTH);
            day_month = firstSunday.get(Calendar.DATE);
            year = firstSunday.get(Calendar.YEAR);
            String key_array2 = year + "-" + month + "-" +
                                day_month;
            // The same seven days are rebuilt here, so each key matches an entry stored in the
            // first loop.
            TreeMap a = (TreeMap) eventMap2.get(key_array2);
            b = a.keySet().iterator();

            // Adds one label per day, even for days without events.
            setDates(getDateString("date_long", firstSunday.getTime()));

            DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();

                boolean enableLongNameForShortName = 
            dsconfig.enableLongNameForShortName(sess);
            while (b.hasNext()) {
                DSEvent event = (DSEvent) a.get(b.next());
                bean = new jp.co.beltelio.docushare.amber.object.DateDataBeanImpl();
                bean.setDate(getDateString("date_long", firstSunday.getTime()));
                bean.setHandle(event.getHandle());
                // Untimed events are left without start or end times.
                if (event.getHasTime()) {
                    bean.setStartTime(formatTime(event.getStartTime()));
                    bean.setEndTime(formatTime(event.getEndTime()));
                }
                bean.setTitle(event.getTitle());
                DSUser user = (DSUser) event.getOwner();
                bean.setOwnerHandle(user.getHandle());
                bean.setOwnerShortName(formatName(user.getUserName(),
                        user.getFirstName(),user.getLastName(),vdfSession.getLocale(),enableLongNameForShortName )
                        );
                bean.setIsOwner(event.isOwner());
                beans.add(bean);
            }
            b = null;
            // Moves to the next day through the lenient calendar. Day 31 + 1 in January becomes 1
            // February. After the last pass firstSunday is one week past the start.
            firstSunday.set(year, month, day_month + 1, zero, zero, zero);
            k++;
        }
        return beans;
    }
    
    /**
     * Formats a date with the session's "date_long" or "date_full" format.
     */
    private String getDateString(String type, Date d) throws DSException {
        // The pattern comes from the session for the requested type, and the locale's LONG date
        // pattern is used when the session gives none.
        Locale locale = vdfSession.getLocale();
        boolean im24HourClock = false;
        String format = null;
        String clock = MessageDB.get("24_hour_clock",locale);
        if (clock!= null && clock.equalsIgnoreCase("yes"))
            im24HourClock = true;
        if (type.equals("date_long")) {
            format = null;
            try {
                format = vdfSession.getDateTimeStringFormat("date_long");
            } catch (Exception e) {
                format = null;
            }
            // If the session has no configured pattern, this falls back to the locale's long date
            // pattern. Any type other than the two handled ones leaves format null.
            if (format == null) {
                SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateInstance(
                        DateFormat.LONG, locale); 
                format = formatter.toLocalizedPattern();
            }
        } 
        else if (type.equals("date_full") ) {
            format = null;
            try {
                format = vdfSession.getDateTimeStringFormat("date_full");
            } catch (Exception e) {
                format = null;
            }   
            if (format == null) {
                SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getTimeInstance(
                   DateFormat.FULL, locale);
                format = formatter.toLocalizedPattern();
            }
        }

        DateFormat df = new SimpleDateFormat(format, locale);
        String value = null;
        // A null date gives an empty string instead of a formatted value.
        if ( d != null )
            value = df.format(d);
        if (value == null)
            value = "";
        return value;
    }
}
