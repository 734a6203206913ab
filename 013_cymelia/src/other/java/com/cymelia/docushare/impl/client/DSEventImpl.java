/*
 * Client-side view of a calendar event whose date, time and repeat fields are read and written as
 * named properties through the inherited get and set. The objects containing the event are found
 * by following an incoming link. That link's type comes from getContainerDestinationFor on the
 * class description for the handle's class name, looked up on the session's server. Int and
 * boolean getters call checkAuthIfNull before unboxing, while string getters return the stored
 * value as is.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSEvent;

public class DSEventImpl
	extends DSObjectImpl
	implements DSEvent
{
	public DSEventImpl(DSSessionImpl session, DSHandle handle)
		throws DSException
	{
		super(session, handle);
	}

	public DSEventImpl(DSSessionImpl session, DbResultItem dbobj)
		throws DSException
	{
		super(session, dbobj);
	}

	public int getCalendarCount()
		throws DSException, DSAuthorizationException
	{
		// Only the first link type listed is used. For example, with two types "a" and "b", only
		// sources linked through "a" are counted.
		String[] destTypes =
			session.server.getDSClass(handle.getClassName()).getContainerDestinationFor();
		String linkType;
		// With no link type listed the count is 0, whereas getCalendars in the same case falls
		// back to "containment".
		if (destTypes == null || destTypes.length == 0) {
			return 0;
		} else {
			linkType = destTypes[0];
		}
		return getSourceCount(linkType, false);
	}

	public DSObjectIterator getCalendars(DSSelectSet selectList)
		throws DSException, DSAuthorizationException
	{
		String[] destTypes =
			session.server.getDSClass(handle.getClassName()).getContainerDestinationFor();
		String linkType;
		if (destTypes == null || destTypes.length == 0) {
			// Fallback link type used when the class lists no container destination.
			linkType = "containment";
		} else {
			linkType = destTypes[0];
		}
		// Returns objects that link to this event, not objects this event links to.
		return getSources(linkType, false, selectList);
	}
	
	public int getYear()
		throws DSException, DSAuthorizationException
	{
		// checkAuthIfNull is called with the same property name before the value is cast to
		// Integer and unboxed.
		checkAuthIfNull("year");
		return ((Integer)get("year")).intValue();
	}

	public int getMonth()
		throws DSException, DSAuthorizationException
	{
		checkAuthIfNull("month");
		return ((Integer)get("month")).intValue();
	}

	public int getDay()
		throws DSException, DSAuthorizationException
	{
		checkAuthIfNull("day");
		return ((Integer)get("day")).intValue();
	}

	public boolean getHasTime()
		throws DSException, DSAuthorizationException
	{
		checkAuthIfNull("has_time");
		return ((Boolean)get("has_time")).booleanValue();
	}

	public int getStartTime()
		throws DSException, DSAuthorizationException
	{
		checkAuthIfNull("start_time");
		return ((Integer)get("start_time")).intValue();
	}

	public int getEndTime()
		throws DSException, DSAuthorizationException
	{
		checkAuthIfNull("end_time");
		return ((Integer)get("end_time")).intValue();
	}

	public int getNumRepeat()
		throws DSException, DSAuthorizationException
	{
		checkAuthIfNull("num_repeat");
		return ((Integer)get("num_repeat")).intValue();
	}

	public String getRepeat()
		throws DSException, DSAuthorizationException
	{
		return (String)get("repeat");
	}

	public String getExclusions()
		throws DSException, DSAuthorizationException
	{
		return (String)get("exclusions");
	}

	/**
	 * Each int or boolean setter boxes its value, because set stores an object under the property
	 * name.
	 */
	public void setYear(int year)
		throws DSException, DSAuthorizationException
	{
		set("year", new Integer(year));
	}

	public void setMonth(int month)
		throws DSException, DSAuthorizationException
	{
		set("month", new Integer(month));
	}

	public void setDay(int day)
		throws DSException, DSAuthorizationException
	{
		set("day", new Integer(day));
	}

	public void setHasTime(boolean has_time)
		throws DSException, DSAuthorizationException
	{
		set("has_time", new Boolean(has_time));
	}

	public void setStartTime(int start_time)
		throws DSException, DSAuthorizationException
	{
		set("start_time", new Integer(start_time));
	}

	public void setEndTime(int end_time)
		throws DSException, DSAuthorizationException
	{
		set("end_time", new Integer(end_time));
	}

	public void setNumRepeat(int num_repeat)
		throws DSException, DSAuthorizationException
	{
		set("num_repeat", new Integer(num_repeat));
	}

	/**
	 * String setters pass the value through unchanged, including null.
	 */
	public void setRepeat(String repeat)
		throws DSException, DSAuthorizationException
	{
		set("repeat", repeat);
	}

	public void setExclusions(String exclusions)
		throws DSException, DSAuthorizationException
	{
		set("exclusions", exclusions);
	}
}
