package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSCalendar;
import com.cymelia.docushare.object.DSEvent;

public class DSCalendarImpl extends DSObjectImpl implements DSCalendar
{

    /**
     *  DSCalendar constructor.
     *
     *  @param     handle    The handle for this calendar
     *  @exception DSException  if a serious error occurs that could impact the integrity of the repository or server.
     */

    public DSCalendarImpl( DSSessionImpl session, DSHandle handle )
    throws DSException
    {
        super( session, handle );
    }


    /**
     *  DSCalendar constructor.
     *
     *  @param     dbobj    The persistent DSobject for this calendar
     *  @exception DSException  if a serious error occurs that could impact the integrity of the repository or server.
     */

    public DSCalendarImpl( DSSessionImpl session, DbResultItem dbobj  )
    throws DSException
    {
        super( session, dbobj );
    }
     
     
	/**
     * Get the number of events contained by this calendar.
     *
     * @return an integer containing the number of events.
     *
     * @exception  DSException  if a serious error occurs that could impact the integrity of the repository or server.
     *
     * @see  #getEvents
     *
     */
    public int getEventCount( )
    throws DSException, DSAuthorizationException 
    {
	// A calendar with no container-source link type counts 0 events, although getEvents and
	// addEvent fall back to "containment".
	String[] containerSources = session.server.getDSClass(
				handle.getClassName() ).getContainerSourceFor();
	String linkType;

	if ( containerSources == null || containerSources.length == 0 )
	    return 0;

	linkType = containerSources[0];
	return getDestinationCount( linkType, 1 );
    }


    /**
     * Get an iterator over the events contained by this calendar.
     *
     * @param selectList    The set of object properties to automatically
     *                      retrieve for the contained events.
     * @return A {@link com.cymelia.docushare.DSObjectIterator DSObjectIterator} object.
     *
     * @exception  DSException  if a serious error occurs that could impact the integrity of the repository or server.
     *
     * @see  #getEventCount
     */
    public DSObjectIterator getEvents( DSSelectSet selectList )
    throws DSException, DSAuthorizationException
    {
	String[] containerSources = session.server.getDSClass(
				handle.getClassName() ).getContainerSourceFor();
	String linkType;

	if ( containerSources == null || containerSources.length == 0 )
	    linkType = "containment";
	else
	    linkType = containerSources[0];
	// Always reads at depth 1, meaning this calendar's direct events only.
	return getDestinations( linkType, 1, selectList );
    }


    /**
     * Add a event to the calendar.
     *
     * @param   event   DSEvent object to add to the calendar.
     *
     * @exception  DSException  if a serious error occurs that could impact the integrity of the repository or server.
     */
    public void addEvent( DSEvent event )
        throws DSException, DSAuthorizationException
    {
	String[] containerSources = session.server.getDSClass(
				handle.getClassName() ).getContainerSourceFor();
	String linkType;

	if ( containerSources == null || containerSources.length == 0 )
	    linkType = "containment";
	else
	    linkType = containerSources[0];
	addDestination( linkType, event );
    	// Cached links are cleared after adding an event so later reads of the calendar's contents
    	// are not served from the cached list.
    	clearCachedLinks();
    }


    /**
     * Remove a event from the calendar.
     *
     * @param   event DSEvent object to remove from the calendar.
     *
     * @exception  DSException  if a serious error occurs that could impact the integrity of the repository or server.
     */
    public void removeEvent( DSEvent event )
        throws DSException, DSAuthorizationException
    {
	String[] containerSources = session.server.getDSClass(
				handle.getClassName() ).getContainerSourceFor();
	String linkType;

	if ( containerSources == null || containerSources.length == 0 )
	    linkType = "containment";
	else
	    linkType = containerSources[0];
	removeDestination( linkType, event );
    	clearCachedLinks();

    }

    /** 
     *  Returns the default scale.
     */
    public boolean getDefaultScale() throws DSException, DSAuthorizationException
    {
		// checkAuthIfNull runs before reading so that an unauthorized read is not reported as
		// false. An unset value reads as false.
		checkAuthIfNull("default_scale");
		Boolean value = (Boolean)get("default_scale");
		if ( value == null )
			return false;
		// The Boolean is auto-unboxed to the primitive return value.
		return value;
	}
    
    /**
     * Sets the default scale.
     * @param default_scale  the default scale flag.
     * @see  DSCalendar#getDefaultScale()
     */
    public void setDefaultScale (boolean default_scale) throws DSException, DSAuthorizationException
    {
    	set ("default_scale", new Boolean(default_scale));
    }
    
}
