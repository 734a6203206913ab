package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.object.DSEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Abstract base class for shared attributes and functions of the combined
 * calendar views.
 *
 */

public abstract class DSCalendarCombined
{

	
	/**
	 * the shared context/session.
	 */
	VDFSession					vdfSession		= null;
	/**
	 * The locale of this user.
	 */
	Locale						locale			= null;
	
	// Next and Prev Links
	/**
	 * the date object to represent today.
	 */
	Calendar	  				today 			= null;			// Today
	/**
	 * the real formatted date string (with locale).
	 */
	String						date			= null;
	/**
	 * the day of the next link.
	 */
	int							dayNext			= 0;			
	/**
	 * the month of the next link.
	 */
	int							monthNext 		= 0;
	/**
	 * the year of the next link.
	 */
	int							yearNext 		= 0;
	
	/**
	 * the day of the previous link.
	 */
	int							dayPrev			= 0;
	/**
	 * the month of the previous link.
	 */
	int							monthPrev		= 0;
	/**
	 * the year of the previous link.
	 */
	int							yearPrev 		= 0;
	
	// For the DSCalendarCombinedDay
	/**
	 * the date that should be used to display events for one day.
	 */
	Calendar 					today2 			= null;
	/**
	 * the formatter used to create the 'date' field and the bean dates.
	 */
	DateFormat					dateFormat 		= null;
	
    /** used to indicate that an event has no repeat type */
	protected final String   	NONE 			= "None";
	
	/** used to indicate that an event has a daily repeat type */
    protected final String   	DAILY 			= "Daily";
    
    /** used to indicate that an event has a weekly repeat type */
    protected final String   	WEEKLY 			= "Weekly";
    
    /** used to indicate that an event repeats yearly */
    protected final String   	YEARLY 			= "Yearly";
    
    /** used to indicate that an event has a every-two-weeks occurrence */
    protected final String   	EVERY2WEEKS 	= "Every_2_Weeks";
    
    /** used to indicate that an event repeats monthly by date */
    protected final String   	MONTHLY_BY_DATE = "Monthly_By_Date";      
	
    
    /**
     * maps precompiled list of events for the required month to day numbers - (Map <String, ArrayList (DSEvent)>)
     */
	protected Map 				eventMap			= null;  // map precompiled list of events for the required month to day numbers
	/**
	 * Set by setNextLink; initEventMap stops expanding a recurring event once an occurrence falls
	 * past this month and year, so it has to be set before any events load.
	 */
	protected int				currentlyDisplayedMonth = -1; // index (0-11) of month of calendar currently being displayed
	protected int				currentlyDisplayedYear 	= -1; // year of calendar currently being displayed

    //
	// Set/Get Link dates functions
	//
    public void setNextLink(int day, int month, int year)
	{
		// The day may be one past the end of the month, for example 32 from initDay on the 31st.
		// It is stored as given, and the link string carries it unnormalised.
		dayNext 	= day;
		monthNext	= month;
		yearNext	= year;
		
		// The month and year of the next link become the display window that initEventMap uses to
		// bound recurrence expansion.
		currentlyDisplayedMonth = monthNext;
		currentlyDisplayedYear  = yearNext;
	}
    
    /**
     * Gives "day/month/year" with a zero-based month, so 15 March 2003 comes out as "15/2/2003".
     */
    public String getNextLink()
	{
		String next = dayNext 	+ "/" +
					  monthNext + "/" +
					  yearNext;
		return next;
	}
    
    /**
     * Unlike setNextLink, this leaves the display window alone. A day of 0 from initDay on the 1st
     * is stored as given.
     */
    public void setPrevLink(int day, int month, int year)
	{
		dayPrev 	= day;
		monthPrev	= month;
		yearPrev	= year;
		
	}
    
    public String getPrevLink()
	{
		String prev = dayPrev 	+ "/" +
					  monthPrev + "/" +
					  yearPrev;
		return prev;
	}

	// **************************************************************************************************

    /**
     * Lazy initialiser for eventMap.
     */
    private Map getEventMap ()
        throws DSException
    {
        // The map lives for the life of this object, so events registered on earlier calls stay in
        // it.
        if ( this.eventMap != null )
        {
            return this.eventMap;
        }    
        Map eventMap = new HashMap();
        this.eventMap = eventMap;
        return eventMap;
    }

    /**
     * register a calendar event for a given date (day, month, year) - registration is performed 
     * by adding the event to an arrayList keyed on a string representing the date ("year-month-day)"
     * @param year - 4 digit year (e.g. 2003)
     * @param month - numeric month (Jan=0 ... Dec=11)
     * @param day - day of month (e.g. 15)
     * @param event - the calendar event to register for this date
     */
    protected void registerEvent (int year, int month, int day, DSEvent event)
        throws DSException
    {
        // The month is zero-based and nothing is padded, so 5 January 2003 keys as "2003-0-5".
        // getEventsForDay builds its lookup key the same way.
        String key = year + "-" + month + "-" + day;
        ArrayList events = (ArrayList)getEventMap().get(key);
        if (events == null)
        {
            events = new ArrayList();
            // getEventMap has already created the map, so this branch is never taken.
            if (eventMap == null)
                eventMap = new HashMap();
            eventMap.put(key, events);
        }
        // Registering the same event twice for one date adds it twice; the list allows duplicates.
        events.add(event);

    }
    
    /**
     * load events into an (Map <String, ArrayList (DSEvent)>) indexed by simpledates 
     * ("year-month-day") - (pre-fills arraylists for each date on which events occur with the relevant DSEvents).
     * @param dsEvent - the event for which we wish to create an entry in the event map
     */
    protected void initEventMap (DSEvent dsEvent, Locale locale)
        throws DSException, DSWebException
    {
        Calendar cal;
 
        // The calendar starts at the current time, and only the date fields are reset below, so
        // the time of day stays as it was.
        cal = Calendar.getInstance (locale);
        
        int[] exclusions = null;
        
        // Exclusions are comma-separated 1-based occurrence numbers. "2,5" skips the second and
        // fifth occurrences.
        String ex = dsEvent.getExclusions();
        
        int length = -1;
        
        if ( ex != null)
        {
            /* Fill array with exclusion dates */          
            StringTokenizer token = new StringTokenizer( ex, ",");
            length = token.countTokens();
            
            exclusions = new int[length];
              
            for (int i=0; i<length; i++)
            {
                String str = token.nextToken();
                if ( str != null)
                {
                  try
                  { 
                      exclusions[i]= Integer.parseInt(str);
                  }
                  catch (NumberFormatException e)
                  { 
                      // Any token that is not an integer rejects the whole event, and nothing has
                      // been registered for it at this point.
                      throw new DSWebInvalidPropertyException(dsEvent.getHandle(), "exclusions"); 
                  }    
                }
            }
        }
        
        int typeRepeat, offsetRepeat;
        String repeat = dsEvent.getRepeat();
        int num = dsEvent.getNumRepeat(); 
        if (repeat != null && repeat.length()!=0)   
        {
            // The repeat name is matched case-sensitively against the constants. Unknown names are
            // treated like no repeat.
            if (repeat.equals(YEARLY))
            {
                typeRepeat = Calendar.YEAR;
                offsetRepeat = 1;
            }
            else if (repeat.equals(MONTHLY_BY_DATE))
            {
                typeRepeat = Calendar.MONTH;
                offsetRepeat = 1;
            }
            else if (repeat.equals(DAILY))
            {
                typeRepeat = Calendar.DATE;
                offsetRepeat = 1;       
            }  
            else if (repeat.equals(WEEKLY))
            {
                typeRepeat = Calendar.DATE;
                offsetRepeat = 7;       
            }    
            else if (repeat.equals(EVERY2WEEKS))
            {
                typeRepeat = Calendar.DATE;
                offsetRepeat = 14;      
            }
            else
            { 
                typeRepeat = Calendar.DATE;
                offsetRepeat = 1;   
                // Forcing num to 1 means only the base date is registered, whatever getNumRepeat
                // returns.
                num = 1;
            }
        }
        else
        {
            typeRepeat = Calendar.DATE;
            offsetRepeat = 1;   
            num = 1;
        }       

        // The event stores a 1-based month, and Calendar wants 0-11, hence month-1 below.
        int year = dsEvent.getYear();
        int month = dsEvent.getMonth();
        int day = dsEvent.getDay();
        // publish the base event on this day
        cal.set(year, month-1, day);
        
        // num counts occurrences, the base date included. If num is 0 or negative, nothing is
        // registered.
        for( int i=0; i<num; i++)
        {
            /* 
             * Check if event should be repeat for that day for recurring event
             */
            boolean regEvent = true; 
                    
            /* Check exclusions */
            if( ex != null)
            {
                for( int j=0; j<length;j++)
                {
                    // Occurrence i is numbered i+1, so exclusion 1 removes the base date itself.
                    if( (i+1) == exclusions[j])
                        regEvent = false;
                }
            }
            /* Register event for that day if no exclusion apply */
            if( regEvent )
                registerEvent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), dsEvent);
            
            // Month and year are captured before advancing, so the cutoff below judges the
            // occurrence just handled.
            int currentmonth = cal.get(Calendar.MONTH);
            int currentyear = cal.get(Calendar.YEAR);
            
            // recurring event
            cal.set(year, month-1, day);
            cal.add(typeRepeat, offsetRepeat * (i+1));
            
            // Expansion stops after the first occurrence that lies past the displayed month. If
            // the display fields are still -1, that is after one occurrence. Earlier occurrences
            // are never skipped, so a long daily series that started long ago registers every day
            // up to the display month.
            if(   currentyear >= currentlyDisplayedYear 
                  && 
                  ( 
                    currentmonth > currentlyDisplayedMonth || currentyear > currentlyDisplayedYear) )
                break;
        }
    }

    // **************************************************************************************************
    //
	// Client interface
    //
    protected int findDay (int day_month, 
                           int day_num, 
                           int firstDayOfWeek)
    {
	    // Subtracts the weekday offset from the day of month, giving the week's first day. With
	    // Wednesday the 17th and a Sunday start, that is 17-3=14. The result can be 0 or negative.
	    int day_return = 0;
	    
	    if (day_num == Calendar.SUNDAY)
	    {
	        day_return = day_month;
	    }
	    else if (day_num == Calendar.MONDAY)
	    {
	        day_return = day_month-1;
	    }
	    else if (day_num == Calendar.TUESDAY)
	    {
	        day_return = day_month-2;
	    }
	    else if (day_num == Calendar.WEDNESDAY)
	    {
	        day_return = day_month-3;
	    }
	    else if (day_num == Calendar.THURSDAY)
	    {
	        day_return = day_month-4;
	    }
	    else if (day_num == Calendar.FRIDAY)
	    {
	        day_return = day_month-5;
	    }
	    else if (day_num == Calendar.SATURDAY)
	    {
	        day_return = day_month-6;
	    }
	    
	    // A Monday start adds one: for the same Wednesday, 15. A Monday itself then gives
	    // day_month, and a Sunday goes back six days.
	    if (firstDayOfWeek == Calendar.MONDAY)
	    {
	        day_return += (day_num == Calendar.SUNDAY) ? -6 : 1;
	    }
	    
	    return day_return;
    }
    
    public String formatTime (int ds_hours)
    {
        String time = null;
        String am_pm = null;
        String minutes_string = null;
    
        // Minutes past midnight. A single wrap of 1440 maps next-day times, such as 1500, to 60;
        // values of 2880 or more are not wrapped further.
        if (ds_hours >= 1440)
        {
            ds_hours = ds_hours - 1440;
        }
    
        // This is integer division before widening, so floor is a no-op. 605 gives hours 10 and
        // minutes 5.
        double hours = ds_hours/60;
        int hourOfDay = (int)Math.floor(hours);
    
        int wholeHours = (int)Math.floor(hours);
    
        // Convert to minute
        int total_hours = wholeHours*60;
    
        // Get minutes remains
        int minutes = ds_hours - total_hours;
    
        // Try the localized time format first
        try
        {
            // Any failure of the localized format falls back to the hand-built am/pm string below.
            time = getTimeString(hourOfDay, minutes);
        }
        catch (Exception e)
        {
        }
    
        if ( time != null)
        {
            return time;
        }
    
        // Calculate hours if pm
        if (hourOfDay >= 12)
        {
            am_pm = "pm";
            // Exactly 12 stays 12 with "pm". Hour 0 is turned into 12 further down.
            if (hourOfDay >= 13)
            {
                hourOfDay = hourOfDay - 12;
            }
        }
        else
        {
            am_pm = "am";
        }
    
        if (hourOfDay == 0)
        {
            hourOfDay = 12;
        }
    
        minutes_string = Integer.toString(minutes);
    
        // Pad single digit minutes
        if (minutes_string.length() == 1)
        {
            minutes_string = "0" + minutes_string;
        }
    
        // Create time
        time = hourOfDay + ":" + minutes_string + " " + am_pm;
    
        return time;
    }
    
    /**
     * formats a given user name into either a long or short form, depending on preferences.
     * @param userName the login username
     * @param firstName user's first name
     * @param lastName user's last name
     * @param enableLongNameForShortName if true, format the user name in a long format
     * @return the formatted user name
     */
    public String formatName (String userName, String firstName, String lastName, Locale locale,
            boolean enableLongNameForShortName) throws DSException
    {
        String shortName = null;
        if (enableLongNameForShortName)
        {
            // With a long name, an empty first name falls back to the "shortName" message filled
            // with the last name.
            if (firstName == null || firstName.length() == 0)
            {
                Object[] args = { lastName };
                shortName = MessageDB.get("shortName", args, locale);
            }
            else
            {
                Object[] args = { lastName, firstName };
                shortName = MessageDB.get("shortNameAsLongName", args, locale);
            }
        }
        else
        {
            Object[] args = { userName };
            shortName = MessageDB.get("shortName", args, locale);
        }
        return shortName;
    }
    
    private String getTimeString( int hour, int minute )
                    throws DSException
    {
        Locale locale = vdfSession.getLocale();
        // Create a calendar object and set date/time
        Calendar calendar = Calendar.getInstance(locale);
        // Only hour and minute are set. The date and seconds come from the current instant, and
        // only the time pattern is shown.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
    
        String format = null;
    
        boolean im24HourClock = false;
        String clock = MessageDB.get("24_hour_clock", locale);
    
        if (clock != null)
        {
            if (clock.equalsIgnoreCase("yes"))
            {
                im24HourClock = true;
            }
        }
    
        try
        {
            if (! im24HourClock)
            {
                format = vdfSession.getDateTimeStringFormat("time_short");
            }
            else
            {
                format = vdfSession.getDateTimeStringFormat("time_short_24");
            }
        }
        catch (Exception e)
        {
        }
        // If no date format is found then use default
        if (format == null || format.length() == 0 || format.startsWith("time"))
        {
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat)DateFormat
                            .getTimeInstance(DateFormat.SHORT, locale);
            // toLocalizedPattern is then parsed by SimpleDateFormat as a plain pattern. The two
            // can differ for locales that localize pattern letters.
            format = simpleDateFormat.toLocalizedPattern();
        }
    
        // Create a date formatter
        DateFormat dateFormat = new SimpleDateFormat(format, locale);
    
        return dateFormat.format(calendar.getTime());
    }
    
    public static final String DATE_KEY = "com.cymelia.docushare.CombinedCal";
}
