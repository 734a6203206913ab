/*
 * Builds a one-day calendar view: initDay fixes the day shown, its display date and the next and
 * previous day links, and getEventsForDay lists that day's events as beans ordered by start time.
 * initDay must run first, because getEventsForDay reads the today2 and dateFormat fields that it
 * sets. Events are collected into the inherited eventMap through initEventMap, from one of three
 * sources: link pairs to calendars, a search for Event and its clones, or a single calendar's
 * events. getDateString picks the date format from the session, with a JDK default as fallback.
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

public class DSCalendarCombinedDay
    extends DSCalendarCombined
{
    // CONSTRUCTORS
    // *****************************************************************************
    public DSCalendarCombinedDay(VDFSession session)
    {
       // The locale is read once here and reused by initDay() when it creates the default
       // calendar.
       vdfSession = session;
       locale = vdfSession.getLocale();
    }

    // PUBLIC
    // ***********************************************************************

    public void setDate (String date)
    {
	    this.date = date;
    }

    /**
     * Returns "" rather than null before setDate has been called, so callers can print it
     * directly.
     */
    public String getDate()
    {
        if (date == null) return "";
        return date;
    }

    public void initDay() throws DSException
    {
       // A preset today calendar is kept; only a missing one is replaced with the current time in
       // the session locale.
       if (today == null) today = new GregorianCalendar(locale);
       int day_int = today.get(Calendar.DAY_OF_MONTH);
       int month_int = today.get(Calendar.MONTH);
       int year_int = today.get(Calendar.YEAR);
       // The day passed on is whatever findDay returns for today's day of month, its weekday and
       // the locale's first weekday. Month and year are taken from today unchanged.
       day_int = findDay(day_int, today.get(Calendar.DAY_OF_WEEK),
                         today.getFirstDayOfWeek());
 
       initDay(day_int, month_int, year_int);
    }

    /**
     * The month is zero-based as in java.util.Calendar. This method also sets dateFormat, which
     * getEventsForDay later uses for each bean's date.
     */
    public void initDay(int day, int month, int year)
         throws DSException
    {
        today2 = new GregorianCalendar(year, month, day);
        dateFormat = getDateString("date_full");
        setDate(dateFormat.format(today2.getTime()));
        // The neighbouring days are passed as day+1 and day-1 without normalising. For example,
        // day 1 gives 0 for the previous link, and the last day of a month gives one past it.
        setNextLink(today2.get(Calendar.DAY_OF_MONTH) + 1,
                        today2.get(Calendar.MONTH),today2.get(Calendar.YEAR));
        setPrevLink(today2.get(Calendar.DAY_OF_MONTH) - 1,
                        today2.get(Calendar.MONTH),today2.get(Calendar.YEAR));
    }

    /**
     * Returns an empty list when no event falls on the day. DSException, DSWebException and
     * runtime exceptions pass through unchanged; other checked exceptions are wrapped in
     * RuntimeException. The links argument must be non-null whenever calHandle is null or "All",
     * because it is split on commas.
     */
    public VDFArrayList getEventsForDay(String links, String parentHandle, String calHandle)
            throws DSException, DSWebException
    {
        VDFArrayList beans = new VDFArrayList();
        try {
            DSSession mySession = vdfSession.getDSSession();
            Locale locale = vdfSession.getLocale();

            DSHandle[] containers;
            // Without a parent handle, the search starts from the logged-in principal; otherwise
            // it starts from the given container.
            if( parentHandle == null)
            {
                DSHandle loginHandle = mySession.getLoginPrincipalHandle();
                containers = new DSHandle[] {loginHandle};
            }
            else
            {
                DSHandle eventcontainerHandle = new DSHandle(parentHandle);
                containers = new DSHandle[] {eventcontainerHandle};
            }
            
            if( calHandle == null )
            {
                calHandle = "All";
            }
            // fill eventMap from all linked calendars, or from the single given calendar
            if( calHandle.equalsIgnoreCase("All") )
            {
                String[] linkTypes = links.split("\\s*,\\s*");
                long startTime = System.currentTimeMillis();

                // When the first link type is "favorite", events come from walking link pairs to
                // objects of any class whose original class is Calendar. Any other link types use
                // a search instead.
                if (linkTypes != null && "favorite".equalsIgnoreCase(linkTypes[0]))
                {
                    ArrayList targetClassList = new ArrayList();
                    DSClass[] classes = mySession.getDSClasses();
                    for( int i=0; i<classes.length; i++ ){
                        if( classes[i].getOriginalClassName().equals("Calendar") )
                        {
                            targetClassList.add(classes[i].getName());
                        }
                    }
                    String[] targetClass = (String[]) targetClassList.toArray(new String[targetClassList.size()]);

                    int depth = 0;
                    DSSelectSet selectSet = DSSelectSet.NO_PROPERTIES;
                    DSLinkIterator linkIterator = mySession.getDestinationsLinkPairs(containers, linkTypes, depth ,targetClass, selectSet);

                    while(linkIterator.hasNext()){
                        DSLinkItem linkItem = linkIterator.nextObject();
                        
                        // Each linked object is handled on its own, so one failing link skips only
                        // that item and the loop goes on.
                        try {
                            DSObject dsobject = linkItem.getLinkedObject();
                            if( dsobject.getDSClass().getOriginalClassName().equals("Calendar") ){
                                DSCalendar cal = (DSCalendar)linkItem.getLinkedObject();

                                DSObjectIterator iterator = cal.getEvents(null); //find event dates
                                while( iterator.hasNext() )
                                {
                                    DSEvent dsEvent = (DSEvent)iterator.nextObject();
                                    initEventMap(dsEvent, vdfSession.getLocale());
                                }
                            }
                        } catch(Exception e){
                            // linkItem.getLinkedObject() may fail when the object is removed (left dangling) or permission denied.
                            // If exception occurs continue to get the next object.
                        }
                    }
                } else
                {
                    // Searches everything under the containers along the given link types. The
                    // third DSLinkScope argument is true, and the search covers the Event class
                    // plus every class cloned from it, so custom event classes are included.
                    DSQueryExp queryExp = DSQuery.contains(null, "*");
                    DSLinkScope scope = new DSLinkScope(containers, linkTypes, true);
                    DSSelectSet selectSet = new DSSelectSet(new String[] {
                            "Object.title", "Object.create_date", 
                            "exclusions", "repeat", "num_repeat", "year", 
                            "month", "day", "has_time", "start_time", 
                            "end_time"
                        });
                    
                    //add clone events
                    HashSet eventAndClones = new HashSet();
                    DSClass[] classes = mySession.getDSClasses();          
                    DSClass eventClass = mySession.getDSClass("Event");          
                    eventAndClones.add(eventClass.getName()); //add the Event class itself too
                    for (int i=0; i<classes.length; i++){
                        if (classes[i].isClonedFrom(eventClass)){
                            eventAndClones.add(classes[i].getName());
                        }
                    }
                    String[] allEventClasses = (String[])eventAndClones.toArray(new String[eventAndClones.size()]);
	
                    DSQuery query = new DSQuery(queryExp, selectSet, scope, allEventClasses, null);
	 	
                    DSResultIterator iter = mySession.search(query).iterator();
                    while(iter.hasNext()){
                        DSResultItem resultItem = iter.nextObject();
                        initEventMap((DSEvent)resultItem.getObject(), vdfSession.getLocale());
                    }
                    iter.close();
                }
            } else
            {
                // With a specific calendar handle, only that calendar's events are read, and the
                // links argument is not used.
                DSCalendar cal = (DSCalendar)mySession.makeEmptyObject(new DSHandle(calHandle));
                DSObjectIterator iterator = cal.getEvents(null); //find event dates
                while( iterator.hasNext() )
                {
                    DSEvent dsEvent = (DSEvent)iterator.nextObject();
                    initEventMap(dsEvent, vdfSession.getLocale());
                }
            }

            TreeMap sortedMap = new TreeMap();
            int n = 0;
            // sort the day's events by start time
	     
            String key_array = today2.get(Calendar.YEAR) + "-" +
                         today2.get(Calendar.MONTH) + "-" +
                         today2.get(Calendar.DAY_OF_MONTH);
            // The eventMap key is year-month-day with the zero-based Calendar month, so the first
            // month of the year appears as 0 in the key.
            ArrayList events = (ArrayList)eventMap.get(key_array);
            if (events == null) events = new ArrayList();
            Iterator events_iter = events.iterator();
            while(events_iter.hasNext())
            {	
                DSEvent event = (DSEvent)events_iter.next();
                // Every sort key gets the running counter n added, so events with the same start
                // time still get distinct TreeMap keys and none are overwritten. They keep their
                // order of arrival.
                if( event.getHasTime() )
                {
                    int key = event.getStartTime();
                    // Start times of 1440 or more are wrapped back by 1440 before the key is
                    // built.
                    if( key >= 1440 ){
                        key -= 1440 ;
                    }
                    // A timed event at 0 would clash with the untimed keys, so it gets 500000+n.
                    // This sorts it after untimed events, which use n alone, as long as fewer than
                    // 500000 events are seen. Any later start, such as 90, becomes 90000000+n and
                    // sorts after both groups. The largest value, 1439, stays within int range.
                    if (key == 0){
                        // events starting at 0:00 sort after untimed events and before later ones
                        key = 500000 + n;
                    }else{
                        key = key * 1000000 + n;
                    }
                    Integer key_int = new Integer(key);
                    n++;
                    sortedMap.put(key_int, event);
                } else //all day event
                {
                    int key = 0;
                    key = key * 1000000 + n;
                    Integer key_int = new Integer(key);
                    n++;
                    sortedMap.put(key_int, event);
                }
            }

            DateDataBeanImpl bean;
            Iterator b = sortedMap.keySet().iterator();
            DSConfig dsconfig = ConfigManager
                .getInstance().getDSConfig();
            // Read once before the loop and applied to every owner name below.
            boolean enableLongNameAsUserName = dsconfig.enableLongNameForShortName(mySession);
            while (b.hasNext())
            {
                bean = new DateDataBeanImpl();
                bean.setDate(dateFormat.format(today2.getTime()));
                DSEvent event3 = (DSEvent)sortedMap.get(b.next());
                bean.setHandle(event3.getHandle());
                if (event3.getHasTime()) 
                {
                    bean.setStartTime(formatTime(event3.getStartTime()));
                    bean.setEndTime(formatTime(event3.getEndTime()));
                }
                bean.setTitle (event3.getTitle()); 

                //owner
                DSUser owner = (DSUser)event3.getOwner();
                // The owner is cast to DSUser, so an event owned by a non-user principal ends in
                // the catch block below and is rethrown as an exception.
                bean.setOwnerHandle(owner.getHandle());
                bean.setOwnerShortName(formatName(owner.getUserName(), 
                    owner.getFirstName(), owner.getLastName(), locale, enableLongNameAsUserName));

                bean.setIsOwner(event3.isOwner());
                beans.add (bean);
            }
        } catch (Exception e){
            if (e instanceof DSException) throw (DSException)e;
            if (e instanceof DSWebException) throw (DSWebException)e;
            if (e instanceof RuntimeException) throw (RuntimeException)e;
            throw new RuntimeException(e);
        }
        return beans;
   }

   // HELPERS
   // **********************************************************************

   private DateFormat getDateString(String inFormat)
      throws DSException
   {
      String format = null;
      Locale locale = vdfSession.getLocale();
      boolean im24HourClock = false;
      String clock = MessageDB.get("24_hour_clock", locale);
      if (clock != null && clock.equalsIgnoreCase("yes"))
         im24HourClock = true;

      // Only "date_long" and "date_full" look up a session format. When the lookup fails or
      // returns null, the JDK's LONG or FULL date style is used, which takes the JVM default
      // locale rather than the session locale.
      if (inFormat.equals("date_long"))
      {
         try
         {
            format  = vdfSession.getDateTimeStringFormat("date_long");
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
            format  = vdfSession.getDateTimeStringFormat("date_full");
         }
         catch(Exception e){}
         if (format == null)
         {
            return DateFormat.getDateInstance(DateFormat.FULL);
         }
      }
      // A bare "th" locale is widened to th_TH before building the formatter. The session format
      // string is used as the pattern.
      DateFormat df = new SimpleDateFormat(format,
           ((locale.toString()).equalsIgnoreCase("th"))?new Locale("th","TH"):locale);
      return df;
   }
}
