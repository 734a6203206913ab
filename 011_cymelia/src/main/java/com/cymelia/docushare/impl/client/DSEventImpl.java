/*
 * Client-side calendar event object that reads and writes its date, time and repeat properties
 * through the inherited get and set helpers. It finds the calendars holding it by following
 * incoming links. The link types to follow are not fixed here; they come from the server's class
 * definition for the event's class name, through getContainerDestinationFor(). The int getters
 * call checkAuthIfNull with the property name before unboxing the stored Integer, and has_time
 * reads as false when absent.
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
 * The DSEventImpl class represents objects which provide access to DocuShare event objects.
 *
 * @see	com.cymelia.docushare.object.DSEvent
 */
public class DSEventImpl  extends DSObjectImpl implements DSEvent {
  public DSEventImpl(DSSessionImpl session, DSHandle handle) throws DSException {
    super(session,handle);
  }

  public DSEventImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException {
    super(session, dbobj);
  }




  /**
   * Counts the containers linking to this event through the link types
   * its class declares as container destinations.
   */
  @Override
  public int getCalendarCount() throws DSException, DSAuthorizationException {
    // The class definition is looked up again on every call. With no container link types, the
    // event counts as being in zero calendars.
    String[] destTypes = session.server.getDSClass(handle.getClassName()).getContainerDestinationFor();
    if (destTypes == null || destTypes.length == 0)
      return 0;
    // One link type can be answered with a count query. For several types, the matching sources
    // are fetched without properties and the iterator's size is used; for example, two types
    // yielding three sources return 3.
    if (destTypes.length == 1) {
      return this.getSourceCount(destTypes[0], false);
    } else {
      // need to do it the hard way..
      return this.getSources(destTypes, false, DSSelectSet.NO_PROPERTIES).size();
    }
  }

  /**
   * With no container link types, an empty iterator is returned instead of null, so callers can
   * iterate without a null check.
   */
  @Override
  public DSObjectIterator getCalendars(DSSelectSet selectList) throws DSException, DSAuthorizationException {
    String[] destTypes = session.server.getDSClass(handle.getClassName()).getContainerDestinationFor();
    if (destTypes == null || destTypes.length == 0)
      return new DSObjectIteratorImpl(session, new DbResultIterator());
    return getSources(destTypes, false, selectList);
  }



  /**
   * The same pattern holds for month, day, start_time, end_time and num_repeat: check the property
   * name, then unbox the stored Integer.
   */
  @Override
  public int getYear() throws DSException, DSAuthorizationException {
    this.checkAuthIfNull("year");
    return ((Integer)get("year")).intValue();
  }
  @Override
  public int getMonth() throws DSException, DSAuthorizationException {
    this.checkAuthIfNull("month");
    return ((Integer)get("month")).intValue();
  }
  @Override
  public int getDay() throws DSException, DSAuthorizationException {
    this.checkAuthIfNull("day");
    return ((Integer)get("day")).intValue();
  }
  @Override
  public boolean getHasTime() throws DSException, DSAuthorizationException {
    this.checkAuthIfNull("has_time");
    // An absent has_time value reads as false instead of being unboxed.
    if (get("has_time") == null)
      return false;
    return ((Boolean)get("has_time")).booleanValue();
  }
  @Override
  public int getStartTime() throws DSException, DSAuthorizationException {
    this.checkAuthIfNull("start_time");
    return ((Integer)get("start_time")).intValue();
  }
  @Override
  public int getEndTime() throws DSException, DSAuthorizationException {
    this.checkAuthIfNull("end_time");
    return ((Integer)get("end_time")).intValue();
  }
  @Override
  public int getNumRepeat() throws DSException, DSAuthorizationException {
    this.checkAuthIfNull("num_repeat");
    return ((Integer)get("num_repeat")).intValue();
  }
  /**
   * repeat and exclusions are returned as stored, without any checkAuthIfNull call.
   */
  @Override
  public String getRepeat() throws DSException, DSAuthorizationException {
    return (String)get("repeat");
  }
  @Override
  public String getExclusions() throws DSException, DSAuthorizationException {
    return (String)get("exclusions");
  }


  /**
   * Each setter boxes its value and stores it under the same property name that the matching
   * getter reads.
   */
  @Override
  public void setYear(int year) throws DSException, DSAuthorizationException {
    set("year", new Integer(year));
  }

  @Override
  public void setMonth(int month) throws DSException, DSAuthorizationException {
    set("month", new Integer(month));
  }
  @Override
  public void setDay(int day) throws DSException, DSAuthorizationException {
    set("day", new Integer(day));
  }
  @Override
  public void setHasTime(boolean has_time) throws DSException, DSAuthorizationException {
    set("has_time", new Boolean(has_time));
  }
  @Override
  public void setStartTime(int start_time) throws DSException, DSAuthorizationException {
    set("start_time", new Integer(start_time));
  }
  @Override
  public void setEndTime(int end_time) throws DSException, DSAuthorizationException {
    set("end_time", new Integer(end_time));
  }
  @Override
  public void setNumRepeat(int num_repeat) throws DSException, DSAuthorizationException {
    set("num_repeat", new Integer(num_repeat));
  }
  @Override
  public void setRepeat(String repeat) throws DSException, DSAuthorizationException {
    set("repeat", repeat);
  }
  @Override
  public void setExclusions(String exclusions) throws DSException, DSAuthorizationException {
    set("exclusions", exclusions);
  }


}
