/*
 * Models a calendar entry whose date is split into separate int year, month and day fields, with
 * int start and end times beside a has_time flag, and repeat details held as an int count plus two
 * strings. Each field has its own getter and setter keyed by the constants above, and every call
 * may throw DSException or DSAuthorizationException. An event can list the calendars it belongs
 * to, but linking it to a calendar is done through DSCalendar.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

public interface DSEvent extends DSObject {

    public static final String classname = "Event";
    public static final String year = "year";
    public static final String month = "month";
    public static final String day = "day";
    public static final String has_time = "has_time";
    public static final String start_time = "start_time";
    public static final String end_time = "end_time";
    public static final String num_repeat = "num_repeat";
    public static final String repeat = "repeat";
    public static final String exclusions = "exclusions";

    /**
     * The count is an int and the listing an iterator, so one event may be reported under several
     * calendars; this interface only reads those links.
     */
    public int getCalendarCount ( )
                        throws DSException,
                        DSAuthorizationException;

    public DSObjectIterator getCalendars ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;


    public int getYear ( )
                        throws DSException,
                        DSAuthorizationException;

    public int getMonth ( )
                        throws DSException,
                        DSAuthorizationException;

    public int getDay ( )
                        throws DSException,
                        DSAuthorizationException;

    public boolean getHasTime ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Start and end times are plain ints with no unit fixed by this interface; read them together
     * with getHasTime.
     */
    public int getStartTime ( )
                        throws DSException,
                        DSAuthorizationException;

    public int getEndTime ( )
                        throws DSException,
                        DSAuthorizationException;

    public int getNumRepeat ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getRepeat ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getExclusions ( )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * There is no single call for a whole date, so moving an event means calling setYear, setMonth
     * and setDay one after another, and nothing here ties the three values together.
     */
    public void setYear ( int i )
                        throws DSException,
                        DSAuthorizationException;

    public void setMonth ( int i )
                        throws DSException,
                        DSAuthorizationException;

    public void setDay ( int i )
                        throws DSException,
                        DSAuthorizationException;

    public void setHasTime ( boolean b )
                        throws DSException,
                        DSAuthorizationException;

    public void setStartTime ( int i )
                        throws DSException,
                        DSAuthorizationException;

    public void setEndTime ( int i )
                        throws DSException,
                        DSAuthorizationException;

    public void setNumRepeat ( int i )
                        throws DSException,
                        DSAuthorizationException;

    public void setRepeat ( String s )
                        throws DSException,
                        DSAuthorizationException;

    public void setExclusions ( String s )
                        throws DSException,
                        DSAuthorizationException;

}
