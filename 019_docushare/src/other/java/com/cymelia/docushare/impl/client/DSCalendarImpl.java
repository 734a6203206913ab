package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSCalendar;
import com.cymelia.docushare.object.DSEvent;

/**
 * Represents a Calendar object in a DocuShare Server.
 */
public class DSCalendarImpl extends DSObjectImpl implements DSCalendar {

  public DSCalendarImpl(DSSessionImpl session, DSHandle handle) throws DSException {
    super(session, handle);
  }

  public DSCalendarImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException {
    super(session, dbobj);
  }

  /** Returns the number of Events in this Calendar. */
  public int getEventCount() throws DSException, DSAuthorizationException {
    // get linking type from classDesc
    String linkTYPE[] = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    // With no container link type the count is 0; getEvents instead falls back to "containment".
    if (linkTYPE == null || linkTYPE.length == 0) { return 0; }
    return getDestinationCount(linkTYPE[0], 1);
  }

  /** 
   * Returns an DSObjectIterator of DocuShare Objects in this calendar. 
   * Properties in this iterator will contain the properties in the select set.
   * Searching for events is limited to the container level.
   */
  @Override
  public DSObjectIterator getEvents(DSSelectSet selectList)
  throws DSException, DSAuthorizationException {
    // get linking type from classDesc
    String linkTYPE[] = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    if (linkTYPE == null || linkTYPE.length == 0) { linkTYPE = new String[]{"containment"}; }
    // Mode 1 is fixed, which limits the search to the container level as the doc comment states.
    return getDestinations(linkTYPE[0], 1, selectList);
  }

  /** Add an Event to this Calendar. */
  @Override
  public void addEvent(DSEvent event) throws DSException, DSAuthorizationException {
    // get linking type from classDesc
    String linkTYPE[] = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    if (linkTYPE == null || linkTYPE.length == 0)
    { linkTYPE = new String[]{"containment"}; }
    addDestination(linkTYPE[0], event);
    // Clearing after the add keeps cached links in step with the server.
    clearCachedLinks();
  }

  /** Remove an Event from this Calendar. */
  @Override
  public void removeEvent(DSEvent event) throws DSException, DSAuthorizationException {
    // get linking type from classDesc
    String linkTYPE[] = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    if (linkTYPE == null || linkTYPE.length == 0)
    { linkTYPE = new String[]{"containment"}; }
    removeDestination(linkTYPE[0], event);
    clearCachedLinks();
  }

  /** Returns the default scale of this Calendar object. */
  @Override
  public boolean getDefaultScale() throws DSException, DSAuthorizationException {
    checkAuthIfNull("default_scale");
    Boolean bval = (Boolean)get("default_scale");
    // A missing default_scale reads as false.
    if (bval == null) { return false; }
    return bval.booleanValue();
  }

  /** Sets the default scale of this Calendar object. */
  @Override
  public void setDefaultScale(boolean default_scale) throws DSException, DSAuthorizationException {
    set("default_scale", new Boolean(default_scale));
  }

}
