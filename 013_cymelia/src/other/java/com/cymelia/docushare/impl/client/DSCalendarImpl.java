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
 * Event links use the first container source type from the class definition; with none, the count
 * is 0 and the other operations fall back to "containment".
 */
public class DSCalendarImpl
extends DSObjectImpl
implements DSCalendar
{
  public DSCalendarImpl(DSSessionImpl session, DSHandle handle) 
  throws DSException
  {
    super(session, handle);
  }

  public DSCalendarImpl(DSSessionImpl session, DbResultItem dbobj) 
  throws DSException
  {
    super(session, dbobj);
  }

  public int getEventCount()
    throws DSException, DSAuthorizationException 
  {
	// If the source type is not specified explicitly, then use the default one
	// from the class database entry.
	String[] linkTypes = session.server.getDSClass(this.handle.getClassName()).getContainerSourceFor();
	String linkType = null;
	if (linkTypes == null || linkTypes.length == 0) {
		// With no source type no link lookup happens and the calendar reports zero events.
		return 0;
	} 
	else 
	{
		linkType = linkTypes[0];		
	}
	    
    // Events are counted at depth 1, the same depth getEvents() lists, so the count matches the
    // iterator.
    return getDestinationCount(linkType, 1);
  }

  public DSObjectIterator getEvents(DSSelectSet selectList) 
    throws DSException, DSAuthorizationException 
  {
	// If the source type is not specified explicitly, then use the default one
	// from the class database entry.
	String[] linkTypes = session.server.getDSClass(this.handle.getClassName()).getContainerSourceFor();
	String linkType = null;
	if (linkTypes == null || linkTypes.length == 0) {
		linkType = "containment";
	} 
	else 
	{
		linkType = linkTypes[0];		
	}
	    
    // Depth 1 keeps the listing consistent with getEventCount().
    return getDestinations(linkType, 1, selectList);
  }

  public void addEvent(DSEvent event)
    throws DSException, DSAuthorizationException 
  {
	// If the source type is not specified explicitly, then use the default one
	// from the class database entry.
	String[] linkTypes = session.server.getDSClass(this.handle.getClassName()).getContainerSourceFor();
	String linkType = null;
	if (linkTypes == null || linkTypes.length == 0) {
		linkType = "containment";
	} 
	else 
	{
		linkType = linkTypes[0];		
	}
	    
    // Uses the same link-type choice as removeEvent, so an event can be detached with the same
    // type it was added with.
    addDestination(linkType, event);
  }

  public void removeEvent(DSEvent event) 
    throws DSException, DSAuthorizationException 
  {
	// If the source type is not specified explicitly, then use the default one
	// from the class database entry.
	String[] linkTypes = session.server.getDSClass(this.handle.getClassName()).getContainerSourceFor();
	String linkType = null;
	if (linkTypes == null || linkTypes.length == 0) {
		linkType = "containment";
	} 
	else 
	{
		linkType = linkTypes[0];		
	}
	    
    removeDestination(linkType, event);
  }

  public boolean getDefaultScale()
	throws DSException, DSAuthorizationException 
  {
    // Run before reading so that an unreadable value fails as an authorization error and not as a
    // NullPointerException.
    checkAuthIfNull("default_scale");
    Boolean value = ((Boolean)get("default_scale"));
    // Throws NullPointerException if the property is still null after the check.
    return value.booleanValue();
  }

  public void setDefaultScale(boolean default_scale)
	throws DSException, DSAuthorizationException 
  {
    set("default_scale", new Boolean(default_scale));
  }
}
