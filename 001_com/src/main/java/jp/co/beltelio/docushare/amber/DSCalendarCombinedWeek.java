/*
 * Builds a one-week calendar view that merges events from several sources into per-day lists.
 * initWeek fixes the week's first day from a given or current date, and combinedInit then sets the
 * previous and next navigation dates and the week title. getEventsForWeek gathers events through
 * initEventMap, from favorite-linked calendars, a link-scoped query or one calendar. It sorts each
 * of the seven days by start time, turns the events into DateDataBeanImpl beans and adds each
 * day's long date to dates. initWeek must run first, because getEventsForWeek walks firstSunday,
 * and the bean list is cached after its first build.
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

public class DSCalendarCombinedWeek
	extends DSCalendarCombined
	{

	/**
	 * Long-format date strings, one per day of the week, appended by getEventsForWeek through
	 * setDates.
	 */
	VDFArrayList dates = new VDFArrayList();
	/**
	 * Cache of the week's event beans; once it is non-null, getEventsForWeek returns it without
	 * querying again.
	 */
	VDFArrayList beans = null;

	int day_int = 0;
	int month_int = 0;
	int year_int = 0;
	/**
	 * Day-of-month numbers of the week's first day and of the day after the week; sunday2 may
	 * exceed the month's length, and the lenient calendars roll it over.
	 */
	int sunday1 = 0;
	int sunday2 = 0;
	/**
	 * Passed as hour, minute and second so both week bounds sit at midnight.
	 */
	int zero = 0;

	/**
	 * Start of the week; getEventsForWeek advances it while walking the days, so it moves after
	 * each call.
	 */
	Calendar firstSunday = null;
	Calendar secondSunday = null;

	String weekTitle = null;


	/**
	 * Takes the locale from the session once, so that later date formatting and calendar creation
	 * use it.
	 */
	public DSCalendarCombinedWeek (VDFSession session)
		{
		vdfSession = session;
		locale = vdfSession.getLocale();
		}

	public void setDates (String date)
		{
		dates.add(date);
		}

	/**
	 * Builds the week only when dates is still empty, so repeated calls add no duplicate days. Any
	 * failure, such as running before initWeek, is swallowed, and the list comes back as it
	 * stands.
	 */
	public VDFArrayList getDates (String links, String parentHandle,
		String calHandle)
		throws DSException
		{
		try
			{
			if (dates.size() == 0)
				getEventsForWeek(links, parentHandle, calHandle);
			}

		catch (Exception ex) {}

		return(dates);
		}

	public void setWeekTitle (Calendar firstSunday,
		Calendar secondSunday)
		throws DSException
		{
		String firstDate = getDateString("date_long", firstSunday.getTime());
		// This moves the caller's calendar back one day, so after combinedInit secondSunday holds
		// the week's last day, not the day after it.
		secondSunday.add(Calendar.DATE, -1);
		String secondDate = getDateString("date_long", secondSunday.getTime());
		this.weekTitle = firstDate+" - "+secondDate;
		}

	public String getWeekTitle ()
		{
		return(weekTitle);
		}

	public void initWeek ()
		throws DSException
		{
		// Without an explicit date the week is the one containing the current time.
		if (today == null)
			today = new GregorianCalendar(locale);

		day_int = today.get(Calendar.DATE);
		month_int = today.get(Calendar.MONTH);
		year_int = today.get(Calendar.YEAR);

		sunday1 = findDay(day_int,
			today.get(Calendar.DAY_OF_WEEK),
			today.getFirstDayOfWeek());

		combinedInit();
		}

	public void initWeek (int day, int month, int year)
		throws DSException
		{
		day_int = day;
		month_int = month;
		year_int = year;

		if (today == null)
			today = new GregorianCalendar(locale);

		// Month is zero-based here, as java.util.Calendar expects.
		today.set(year_int, month_int, day_int);

		sunday1 = findDay(day_int,
			today.get(Calendar.DAY_OF_WEEK),
			today.getFirstDayOfWeek());

		combinedInit();
		}

	private void combinedInit ()
		throws DSException
		{
		// Example: sunday1 = 29 in January gives sunday2 = 36, which the lenient calendar below
		// turns into February 5.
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

		// The previous link gets the first day minus 7 as a raw day number, which can be zero or
		// negative near a month's start.
		setPrevLink(firstSunday.get(Calendar.DATE)-7,
			firstSunday.get(Calendar.MONTH),
			firstSunday.get(Calendar.YEAR));

		setWeekTitle(firstSunday, secondSunday);
		}

	public VDFArrayList getEventsForWeek (String links, String parentHandle,
		String calHandle)
		throws DSException, DSWebException
		{
		// Returns the cached beans, so events are gathered and setDates runs only once per
		// instance.
		if (beans != null) return(beans);

		DSSession mySession = vdfSession.getDSSession();

		DSHandle[] dshandles = new DSHandle[1];
		// With no parent handle, links are followed from the logged-in user.
		dshandles[0] = (parentHandle == null)
			? mySession.getLoginPrincipalHandle()
			: new DSHandle(parentHandle);

		if (calHandle == null) calHandle = "All";

		if (calHandle.equalsIgnoreCase("All"))
			{
			// Splits the link types on commas and trims the spaces around them, e.g. "favorite ,
			// member" gives ["favorite", "member"]; links must not be null on this branch.
			String[] linkTypes = links.split("\\s*,\\s*");

			System.currentTimeMillis();
			// A first link type of "favorite" means events are read from linked calendars rather
			// than from a search.
			if (linkTypes != null && "favorite".equalsIgnoreCase(linkTypes[0])) {
				ArrayList taretClassList = new ArrayList();
				DSClass[] dsc = mySession.getDSClasses();
				for (int i = 0; i < dsc.length; i++) {
					// Collects every class whose original class is Calendar, so cloned calendar
					// classes are also followed.
					if (dsc[i].getOriginalClassName().equals("Calendar")) {
						taretClassList.add(dsc[i].getName());
					}
				}
				String[] targetClass = (String[])taretClassList.toArray(new String[taretClassList.size()]);
				int depth = 0;
				DSSelectSet selectSet2 = DSSelectSet.NO_PROPERTIES;
				DSLinkIterator linkIterator = mySession.getDestinationsLinkPairs(dshandles, linkTypes, depth, targetClass, selectSet2);
				while (linkIterator.hasNext()) {
					DSLinkItem item = linkIterator.nextObject();
					// A link that fails to load or cast is skipped, so one bad link does not stop
					// the rest.
					try {
						// ここでリンクの先のオブジェクトを取得
						DSObject obj = item.getLinkedObject();
						// オブジェクトがカレンダーオブジェクトかチェック
						if (obj.getDSClass().getOriginalClassName().equals("Calendar")) {
							DSCalendar cal = (DSCalendar)item.getLinkedObject();
							// 上記カレンダにあるイベントを取得
							DSObjectIterator tmpIter = cal.getEvents(null);
							while(tmpIter.hasNext()) {
								DSEvent object = (DSEvent) tmpIter.nextObject();
								initEventMap (object, vdfSession.getLocale());
							}
						}

					} catch (Exception ex) {
					}
				}
			} else { // pick up events from a query over the linked objects
				DSQueryExp queryExp = DSQuery.contains(null, "*");
				DSLinkScope scope = new DSLinkScope(dshandles, linkTypes, true);

				DSSelectSet selectSet = new DSSelectSet(
					new String[]
					{ "Object.title",
					  "Object.create_date",
					  "exclusions",
					  "repeat",
					  "num_repeat",
					  "year", "month", "day",
					  "has_time", "start_time","end_time"
					  });

				// Searches the Event class plus every class cloned from it.
				DSClass[] dsclasses = mySession.getDSClasses();
				DSClass dsClass = mySession.getDSClass("Event");
				HashSet classSet = new HashSet();
				classSet.add(dsClass.getName());
				for (int i = 0; i < dsclasses.length; i++) {
					DSClass tmpClass = dsclasses[i];
					if (tmpClass.isClonedFrom(dsClass)) {
						classSet.add(tmpClass.getName());
					}
				}

				String[] target_class = (String[])classSet.toArray(new String[classSet.size()]);

				DSQuery query = new DSQuery(queryExp, selectSet, scope, target_class, null);
				DSResultIterator iter = mySession.search(query).iterator();

				while (iter.hasNext())
					{
					DSResultItem resultItem = iter.nextObject();
					DSEvent object = (DSEvent) resultItem.getObject();
					initEventMap (object, vdfSession.getLocale());
					}
				iter.close();
			}
			}

		else
			{
			// A single named calendar: only its own events are used.
			DSCalendar cal = (DSCalendar) mySession.makeEmptyObject(
				new DSHandle(calHandle));

			DSObjectIterator iterator = cal.getEvents(null);

			while (iterator.hasNext())
				{
				DSEvent object = (DSEvent) iterator.nextObject();
				initEventMap (object, vdfSession.getLocale());
				}
			}

		int n = 0;
		DSEvent dsevent = null;

		TreeMap sorted;
		Integer key_int;

		Map eventMap2 = new HashMap();

		// organize each day's events into a treemap keyed by
		// start minute * 1000000 plus a running counter;
		// events without a time come first, midnight follows them
		for (int k = 0; k < 7; k++)
			{
			if (k > 0) firstSunday.add(Calendar.DATE, 1);
			// Day key built from year, zero-based month and day of month, e.g. 2024-0-5 for
			// January 5, the same form in which eventMap is read.
			String key_array = firstSunday.get(Calendar.YEAR) +"-"+
				firstSunday.get(Calendar.MONTH) +"-"+
				firstSunday.get(Calendar.DATE);

			ArrayList events = (ArrayList) eventMap.get(key_array);
			if (events == null)
				events = new ArrayList();

			Iterator events_iter = events.iterator();

			sorted = new TreeMap();

			while (events_iter.hasNext())
				{
				dsevent = (DSEvent) events_iter.next();

				if (dsevent.getHasTime())
					{
					int key = dsevent.getStartTime();

					// Start times of 1440 or more are folded back by one day.
					if (key >= 1440)
						key = key - 1440;

					if (key == 0)
						key = 500000 + n;

					else key = key * 1000000 + n;

					key_int = new Integer(key);
					// The per-day counter keeps keys unique, so events sharing a start time are
					// not overwritten and keep their gathering order.
					n++;
					sorted.put(key_int, dsevent);
					}

				else
					{
					int key = 0;
					key = key * 1000000 + n;
					key_int = new Integer(key);
					n++;
					sorted.put(key_int, dsevent);
					}
				}

			eventMap2.put(key_array, sorted);
			n = 0;
			}

		Iterator keyIterator = null;
		String dayKey = null;
		int day_week = 0;
		int month = 0;
		int day_month = 0;
		int year = 0;

		beans = new VDFArrayList();

		// After the first loop firstSunday sits on the week's seventh day; going back six days
		// returns it to the first.
		firstSunday.add(Calendar.DAY_OF_WEEK, -6);

		for (int l = 0; l < 7; l++)
			{
			day_week = firstSunday.get(Calendar.DAY_OF_WEEK);
			month = firstSunday.get(Calendar.MONTH);
			day_month = firstSunday.get(Calendar.DAY_OF_MONTH);
			year = firstSunday.get(Calendar.YEAR);

			dayKey = year+"-"+month+"-"+day_month;
			TreeMap dayEvents = (TreeMap) eventMap2.get(dayKey);

			// Every one of the seven keys was stored in eventMap2 above, so dayEvents is never
			// null here.
			keyIterator = dayEvents.keySet().iterator();
			setDates(getDateString("date_long", firstSunday.getTime()));

            DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
            boolean enableLongNameForShortName = dsconfig.enableLongNameForShortName(mySession);

			while (keyIterator.hasNext())
				{
				dsevent = (DSEvent)dayEvents.get(keyIterator.next());

				DateDataBeanImpl bean = new DateDataBeanImpl();

				bean.setDate(getDateString("date_long", firstSunday.getTime()));

				bean.setHandle(dsevent.getHandle());

				if (dsevent.getHasTime())
					{
					bean.setStartTime(formatTime(dsevent.getStartTime()));
					bean.setEndTime(formatTime(dsevent.getEndTime()));
					}

				bean.setTitle(dsevent.getTitle());

				DSUser owner = (DSUser) dsevent.getOwner();
				// The owner is cast to DSUser, so an event owned by another kind of principal
				// fails here.
				bean.setOwnerHandle(owner.getHandle());

				bean.setOwnerShortName(formatName(
					owner.getUserName(),
					owner.getFirstName(),
					owner.getLastName(),
					vdfSession.getLocale(),
                    enableLongNameForShortName));

				bean.setIsOwner(dsevent.isOwner());

				beans.add(bean);
				}

			keyIterator = null;
			// Setting day_month + 1 relies on leniency to cross month ends, e.g. January 31
			// becomes February 1.
			firstSunday.set(year, month, day_month+1,
				zero, zero, zero);
			}

		return(beans);
		}

	private String getDateString(String inFormat, Date date)
		throws DSException
		{
		String format = null;
		Locale locale = vdfSession.getLocale();
		boolean im24HourClock = false;

		String clock = MessageDB.get("24_hour_clock", locale);

		if ((clock != null) && clock.equalsIgnoreCase("yes")) {
			im24HourClock = true;
		}

	        format = null;

        	// A session-configured pattern wins; if it is missing or cannot be read, the locale's
        	// LONG or FULL date pattern is used. Callers here always pass "date_long".
        	if (inFormat.equals("date_long")) {
            		try {
                		format = vdfSession.getDateTimeStringFormat("date_long");
	            	} catch (Exception e) {}
	            	if (format == null) {
				format = ((SimpleDateFormat)DateFormat.getDateInstance (
					DateFormat.LONG, locale)).toLocalizedPattern();
	            	}
		} else if (inFormat.equals("date_full")) {
            		try {
                		format = vdfSession.getDateTimeStringFormat("date_full");
	            	} catch (Exception e) {}
                	if (format == null) {
				format = ((SimpleDateFormat)DateFormat.getDateInstance (
					DateFormat.FULL, locale)).toLocalizedPattern();
			}
		}

		// A bare "th" locale is widened to th_TH for the formatter.
		DateFormat df = new SimpleDateFormat(format, (locale.toString().equalsIgnoreCase("th") ? new Locale("th", "TH") : locale));
		String value = null;

		if (date != null) value = df.format(date);
		// A null date yields an empty string, not null.
		if (value == null) return("");
		return(value);
		}
}
