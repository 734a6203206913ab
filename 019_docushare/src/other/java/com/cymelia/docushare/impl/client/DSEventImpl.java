/*
 * Exposes a calendar event's date, time and repeat settings as typed accessors over the generic
 * property store inherited from DSObjectImpl. Each getter reads a named property with get and
 * casts it, and each setter boxes the value and passes it to set under the same name. The
 * calendars holding the event are found through the container link types that the event's class
 * declares, following them back to their sources.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSEvent;

/**
 * Default implementation of DSEvent.
 *
 */

public class DSEventImpl extends DSObjectImpl implements DSEvent {
	public DSEventImpl(DSSessionImpl session, DSHandle handle) throws DSException {
		super(session, handle);
	}

	public DSEventImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException {
		super(session, dbobj);
	}

	public int getCalendarCount() throws DSException, DSAuthorizationException {
		// The link types come from the event class's descriptor on the server. None gives 0, one
		// is counted directly with getSourceCount, and several are counted by fetching sources
		// with no properties and taking the iterator's size.
		String[] containerTypes = session.server.getDSClass(handle.getClassName()).getContainerDestinationFor();
		if (containerTypes == null || containerTypes.length==0) 
			return 0;
		else if (containerTypes.length==1)
			return getSourceCount(containerTypes[0], false);
		else
			return getSources(containerTypes, false, DSSelectSet.NO_PROPERTIES).size();
	}

	public DSObjectIterator getCalendars(DSSelectSet selectList)
	throws DSException, DSAuthorizationException {
		String[] containerTypes = session.server.getDSClass(handle.getClassName()).getContainerDestinationFor();
		// With no container link types, an empty iterator is returned instead of querying sources.
		if (containerTypes == null || containerTypes.length==0) 
			return new DSObjectIteratorImpl(session,new DbResultIterator());

		return getSources(containerTypes, false, selectList);
	}

	public int getYear() throws DSException, DSAuthorizationException {
		checkAuthIfNull("year");
		// Unlike getHasTime, there is no default for a missing value; the property must hold an
		// Integer to unbox.
		return ((Integer)get("year")).intValue();
	}

	public int getMonth() throws DSException, DSAuthorizationException {
		checkAuthIfNull("month");
		return ((Integer)get("month")).intValue();
	}

	public int getDay() throws DSException, DSAuthorizationException {
		checkAuthIfNull("day");
		return ((Integer)get("day")).intValue();
	}

	public boolean getHasTime() throws DSException, DSAuthorizationException {
		checkAuthIfNull("has_time");
		// A missing has_time value reads as false rather than being unboxed.
		if (get("has_time") == null)
			return false;
		return ((Boolean)get("has_time")).booleanValue();
	}

	public int getStartTime() throws DSException, DSAuthorizationException {
		checkAuthIfNull("start_time");
		return ((Integer)get("start_time")).intValue();
	}

	public int getEndTime() throws DSException, DSAuthorizationException {
		checkAuthIfNull("end_time");
		return ((Integer)get("end_time")).intValue();
	}

	public int getNumRepeat() throws DSException, DSAuthorizationException {
		checkAuthIfNull("num_repeat");
		return ((Integer)get("num_repeat")).intValue();
	}

	public String getRepeat() throws DSException, DSAuthorizationException {
		// repeat and exclusions are read with no checkAuthIfNull call, unlike the numeric and
		// boolean getters.
		return (String)get("repeat");
	}

	public String getExclusions() throws DSException, DSAuthorizationException {
		return (String)get("exclusions");
	}

	public void setYear(int year) throws DSException, DSAuthorizationException {
		set("year", new Integer(year));
	}

	public void setMonth(int month) throws DSException, DSAuthorizationException {
		set("month", new Integer(month));
	}

	public void setDay(int day) throws DSException, DSAuthorizationException {
		set("day", new Integer(day));
	}

	public void setHasTime(boolean has_time) throws DSException, DSAuthorizationException {
		set("has_time", new Boolean(has_time));
	}

	public void setStartTime(int start_time) throws DSException, DSAuthorizationException {
		set("start_time", new Integer(start_time));
	}

	public void setEndTime(int end_time) throws DSException, DSAuthorizationException {
		set("end_time", new Integer(end_time));
	}

	public void setNumRepeat(int num_repeat) throws DSException, DSAuthorizationException {
		set("num_repeat", new Integer(num_repeat));
	}

	public void setRepeat(String repeat) throws DSException, DSAuthorizationException {
		set("repeat", repeat);
	}

	public void setExclusions(String exclusions) throws DSException, DSAuthorizationException {
		set("exclusions", exclusions);
	}
}
