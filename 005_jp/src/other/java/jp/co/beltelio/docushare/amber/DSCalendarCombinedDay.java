/*
 * Builds the single-day view of the combined calendar. initDay fixes the day to show and its
 * labels. getEventsForDay gathers events from one calendar, from linked calendars or from an event
 * search, and turns the events on that day into beans ordered by start time. Each event is
 * expanded through the inherited initEventMap into the shared eventMap, keyed by "year-month-day"
 * with a zero-based month. initDay must run first, since it sets today2, dateFormat and, through
 * setNextLink, the displayed month and year that bound the repeat expansion.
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
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.DateDataBeanImpl;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;

/**
 * Implements Calendar for Combined View - Day version.
 */

public class DSCalendarCombinedDay extends DSCalendarCombined
{

	/**
	 * The session is kept for later lookups of locale, formats and the repository session; the
	 * locale is read once here for the GregorianCalendar and name formatting.
	 */
	public DSCalendarCombinedDay (VDFSession session)
	{

		vdfSession = session;
		locale	   = vdfSession.getLocale();
	}
	
    //
	// Set/Get date
	//
    public void setDate(String date) 
	{
		this.date = date;
	}
    
    public String getDate()
    {
    	// Callers get an empty string rather than null before a date has been set.
    	if (date == null)
    		return "";
    	return date;
    }
    
    public void initDay() throws DSException
    {
	    int day_int		= 0;
	    int month_int	= 0;
	    int year_int	= 0;
	    
		// today can be preset by a caller; otherwise the current date in this locale is used.
		if(today == null)
			today = new GregorianCalendar(locale);
		
		day_int		= today.get(Calendar.DATE);
		month_int	= today.get(Calendar.MONTH);
		year_int	= today.get(Calendar.YEAR);
		// findDay moves back to the first day of the current week, so the no-argument form shows
		// the week's first day rather than today. E.g. Wednesday the 17th with a Sunday start
		// gives 14; early in a month it can give zero or a negative day.
		day_int     = findDay(day_int, today.get(Calendar.DAY_OF_WEEK), today.getFirstDayOfWeek());
		
		initDay(day_int, month_int, year_int);
    }
	
	public void initDay(int day, int month, int year) throws DSException
	{
		// Month is zero-based. GregorianCalendar is lenient by default, so a day of 0 or less from
		// findDay rolls back into the previous month.
		today2 = new GregorianCalendar(year, month, day);

		dateFormat = getDateString("date_full");

	    setDate(dateFormat.format(today2.getTime()));	

	    // Next and previous are plain day plus or minus one with the same month and year, so they
	    // can be 0 or one past the month's length. setNextLink also records this month and year as
	    // the displayed ones, which initEventMap uses to stop expanding repeats.
	    setNextLink(today2.get(Calendar.DATE)+1, today2.get(Calendar.MONTH), today2.get(Calendar.YEAR));
	    setPrevLink(today2.get(Calendar.DATE)-1, today2.get(Calendar.MONTH), today2.get(Calendar.YEAR));
	}
	
    public VDFArrayList getEventsForDay(String links, String parentHandle, String calendarHandle)  throws  DSException, DSWebException
    {
    	VDFArrayList beans = new VDFArrayList();

    	try
        {      	
    		DSSession           mySession     	= vdfSession.getDSSession();
    		Locale locale = vdfSession.getLocale();
		      	
	    	// Without a parent handle, links are followed from the logged-in principal.
	    	DSHandle[] dshandles = new DSHandle[] { ( parentHandle==null ? mySession.getLoginPrincipalHandle() : 
	    															new DSHandle(parentHandle) ) };

			// Get calendar(s) and their events
	    	if (calendarHandle == null)
	    	{
	    	    calendarHandle = "All";
	    	}
			if (calendarHandle.equalsIgnoreCase("All"))
			{				
				// Link types are comma separated, with blanks around commas ignored; only the
				// first entry decides whether the favorite path is taken.
				String[] linkTypes = links.split("\\s*,\\s*");
				System.currentTimeMillis();

				if (linkTypes != null && "favorite".equalsIgnoreCase(linkTypes[0]))
				{
					// collect the classes originating from Calendar as link targets
					ArrayList targetClassList = new ArrayList();
					// Collects every class whose original class is Calendar, so clones are
					// accepted as link targets too.
					DSClass[] classes = mySession.getDSClasses();
					for (int i = 0; i < classes.length; i++)
					{
					    if (classes[i].getOriginalClassName().equals("Calendar"))
					    {
					        targetClassList.add(classes[i].getName());
					    }
					}
					String[] targetClass = (String[])targetClassList.toArray(new String[targetClassList.size()]);
					int depth = 0;
					DSSelectSet selectSet = DSSelectSet.NO_PROPERTIES;
					DSLinkIterator linkIterator = mySession.getDestinationsLinkPairs(dshandles, linkTypes, depth,
																		    targetClass, selectSet);
					while (linkIterator.hasNext())
					{
						DSLinkItem linkItem = linkIterator.nextObject();
						// An exception on one linked item skips only that item, so the remaining
						// calendars still load.
						try
						{
							DSObject dsobject = linkItem.getLinkedObject();
							if (dsobject.getDSClass().getOriginalClassName().equals("Calendar"))
							{
								DSCalendar cal = (DSCalendar) linkItem.getLinkedObject();
								DSObjectIterator iterator = cal.getEvents(null);
								while (iterator.hasNext())
								{
									DSEvent dsEvent = (DSEvent) iterator.nextObject();
									
							        initEventMap(dsEvent, vdfSession.getLocale());
								}
							}
						}
						catch (Exception e)
						{
						}
					}
				}
				else
				{
					DSQueryExp query_ds = DSQuery.contains(null, "*");
					DSLinkScope lc = new DSLinkScope(dshandles, linkTypes, true);
					// These properties cover what initEventMap reads (exclusions, repeat, date
					// parts) and what the beans later show.
					DSSelectSet selectSet = new DSSelectSet(new String[] { "Object.title",
																		    "Object.create_date",
																		    "exclusions",
																		    "repeat",
																		    "num_repeat",
																		    "year",
																		    "month",
																		    "day",
																		    "has_time",
																		    "start_time",
																		    "end_time",
																		    }	);
					
					// generate a constraint list of classes to look for (i.e. base plus clones)
					HashSet eventAndClones = new HashSet();
					// The search is limited to Event and every class cloned from it.
					DSClass[] classes = mySession.getDSClasses();
					DSClass eventClass = mySession.getDSClass("Event");
					eventAndClones.add(eventClass.getName());
					for (int i = 0; i < classes.length; i++)
					{
					    if (classes[i].isClonedFrom(eventClass))
					    {
					        eventAndClones.add(classes[i].getName());
					    }
					}
					String[] allEventClasses = (String[])eventAndClones.toArray(new String[eventAndClones.size()]);
					DSQuery query = new DSQuery(query_ds, selectSet, lc, allEventClasses, null);
					
					DSResultIterator iter = mySession.search(query).iterator();
					while (iter.hasNext())
					{
						DSResultItem eventInfo = iter.nextObject();
						DSEvent dsEvent = (DSEvent) eventInfo.getObject();
						
				        initEventMap(dsEvent, vdfSession.getLocale());
					}
					iter.close();   
				}
	    	}	
			else 
			{
				// A single named calendar: only its events are expanded into the map.
				DSCalendar cal = (DSCalendar) mySession.makeEmptyObject(new DSHandle(calendarHandle));
	
				DSObjectIterator iterator = cal.getEvents(null);
				DSEvent dsEvent = null;
				while (iterator.hasNext())
				{
					dsEvent = (DSEvent) iterator.nextObject();
				
			        initEventMap(dsEvent, vdfSession.getLocale());
				}		
		    }

	    	// Sort events by start time
			TreeMap sortedMap = new TreeMap();
			
			int n = 0;
			// The month is zero-based here, matching the keys registerEvent builds from
			// Calendar.MONTH.
			String key_array = today2.get(Calendar.YEAR) + "-" + today2.get(Calendar.MONTH) + "-" + today2.get(Calendar.DATE);
			ArrayList events = (ArrayList)eventMap.get(key_array);
			
			if (events == null)
			{
				events = new ArrayList();
			}
			
			Iterator events_iter = events.iterator();
			while (events_iter.hasNext())
			{
				DSEvent c_event = (DSEvent)events_iter.next();
				
				// Convert start_times to correct integer for
				// time-order for items on the same day
				if (c_event.getHasTime() == true)
				{
					int key = 0;
					
					key = c_event.getStartTime();
					
					// Wrap times past midnight back into the day
					if (key >= 1440)
					{
						key = key - 1440;
					}
					
					// Keys give one map entry per event because n makes them unique. Untimed
					// events get n alone and sort first in input order, a midnight start gets
					// 500000+n, and other starts get minutes*1000000+n. E.g. 1:30 as the third
					// event gives 90*1000000+2 = 90000002. The largest start, 1439*1000000, still
					// fits an int.
					if (key == 0)
					{
						key = 500000 + n;
					}
					else
					{	
						key = (key * 1000000) + n;
					}
					Integer key_int = new Integer(key);
					n++;
					sortedMap.put(key_int, c_event);	
				}
				else
				{
					int key = 0;
					key = (key * 1000000) + n;
					Integer key_int = new Integer(key);
					n++;
					sortedMap.put(key_int, c_event); // Begin of array
				}
			}

			Iterator keyIterator = sortedMap.keySet().iterator();
			
			// The configuration decides whether owners are shown by long name or by login name.
			DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
			boolean enableLongNameAsUserName = dsconfig.enableLongNameForShortName(mySession);
			while (keyIterator.hasNext())
			{
	    		DateDataBeanImpl bean = new DateDataBeanImpl();
	    		
	    		// Every bean carries the same formatted date of the shown day.
	    		bean.setDate(dateFormat.format(today2.getTime()));			    	
				
				DSEvent event = (DSEvent)sortedMap.get(keyIterator.next());
				bean.setHandle(event.getHandle());	
				
				// Untimed events leave the bean's start and end times unset.
				if (event.getHasTime())
				{
					bean.setStartTime(formatTime(event.getStartTime()));
					bean.setEndTime(formatTime(event.getEndTime()));
				}
				
				bean.setTitle(event.getTitle());
				DSUser user = (DSUser)event.getOwner();
				bean.setOwnerHandle(user.getHandle());
				bean.setOwnerShortName(formatName(user.getUserName(), user.getFirstName(), user.getLastName(), 
				        locale, enableLongNameAsUserName));
				
				bean.setIsOwner(event.isOwner());
				beans.add(bean);			          
			}
        }
        catch (Exception e)
        {
        	// DSException, DSWebException and runtime exceptions pass through unchanged; any other
        	// exception is wrapped in a RuntimeException.
        	if (e instanceof DSException)
        		throw (DSException) e;
        	if (e instanceof DSWebException)
        		throw (DSWebException) e;
        	if (e instanceof RuntimeException)
        		throw (RuntimeException) e;
        	throw new RuntimeException(e);
        }
    	
    	return beans;
    }
 
    //
    // Helper functions
    //
    private DateFormat getDateString(String inFormat) throws DSException
	{
		Locale locale = vdfSession.getLocale();
		
		// 12 or 24 hour clock
		boolean im24HourClock = false;
		String clock = (String)MessageDB.get("24_hour_clock", locale);
		if(clock != null)
	    {
	        if(clock.equalsIgnoreCase("yes"))
	            im24HourClock = true;
	    }
	
	    String format = null;
	
	    // Only "date_long" and "date_full" look up a session format. A failed lookup counts as
	    // missing, and a missing format falls back to the standard long or full date instance.
	    if (inFormat.equals("date_long"))
	    {
	    	try
	        {
	    		format = vdfSession.getDateTimeStringFormat("date_long");
	    	}
	    	catch(Exception e){}
				
	    	if (format == null)
	    	{
	    		return DateFormat.getDateInstance(DateFormat.LONG);
	    	}
	    }
	    else if (inFormat.equals("date_full"))
	    {
	    	try
	        {
	    		format = vdfSession.getDateTimeStringFormat("date_full");
	    	}
	    	catch(Exception e){}
				
	    	if (format == null)
	    	{
	    		return DateFormat.getDateInstance(DateFormat.FULL);
	    	}
	    }
	    
		// Create a date formatter
		DateFormat dateFormat = new SimpleDateFormat(format, locale);
		
		// initDay stores this formatter, and getEventsForDay reuses it for every bean.
		return dateFormat;
	}
}
