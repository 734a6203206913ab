package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSBulletin;
import com.cymelia.docushare.object.DSBulletinBoard;

/**
 * A bulletin board links to its bulletins through the first container-source link type of its
 * DocuShare class. Each method below looks that link type up again on every call.
 */
public class DSBulletinBoardImpl extends DSObjectImpl implements DSBulletinBoard
{

    /**
     *  DSBulletinBoard constructor.
     *
     *  @param		handle    The handle for this bulletin board
     *  @exception	DSException	a general DocuShare exception.
     */

    public DSBulletinBoardImpl( DSSessionImpl session, DSHandle handle )
    throws DSException
    {
        super( session, handle );
    }

    
    /**
     *  DSBulletinBoard constructor.
     *
     *  @param     dbobj    The persistent DSobject for this bulletin board
     *  @exception DSException	a general DocuShare exception.
     */

    public DSBulletinBoardImpl( DSSessionImpl session, DbResultItem dbobj )
    throws DSException
    {
        super( session, dbobj );
    }


    /**
     * Get the number of bulletins contained by this bulletin board.
     *
     * @return     An integer containing the number of bulletins.
     *
     * @exception  DSAuthorizationException  if the user is not authorized to perform this operation.
     *
     * @exception  DSException  if a serious error occurs that could impact the integrity of the repository or server.
     *
     * @see  #getBulletins
     * @see  #getBulletinCount(int)
     *
     */
    public int getBulletinCount( )
    throws DSException, DSAuthorizationException {
    	// A class with no container-source link type reports a count of 0 rather than falling back
    	// to "containment", which differs from getBulletins, addBulletin and removeBulletin.
    	String[] containerSources = session.server.getDSClass(
    			handle.getClassName()).getContainerSourceFor(); 
    	String linkType; 	
    	if ((containerSources == null) || (containerSources.length == 0)) 
    		return 0;
    	linkType = containerSources[0];
    	// A depth of 1 counts only this board's direct bulletins.
    	return getDestinationCount(linkType, 1);
    }

    /**
     * Get the number of bulletins contained by this bulletin board
     * and other bulletin boards that are descendents of this one.
     * Descendents are defined using the given recursion depth, which 
     * indicates how far to 
     * search the bulletin board hierarchy for bulletins. For example,
     * a depth of 1 will return the number of just this bulletin board's
     * bulletins, a depth of 2 will do that plus it's children's bulletins,
     * 3 will do that and their children's bulletins, and so on.<br>
     *
     * @param  depth     The recursion depth
     *
     * @return     An integer containing the number of bulletins.
     *
     * @exception  DSAuthorizationException  if the user is not authorized to perform this operation.
     *
     * @exception  DSException  if a serious error occurs that could impact the integrity of the repository or server.
     *
     * @see  #getBulletins
     * @see  #getBulletinCount
     *
     */
    public int getBulletinCount( int depth )
    throws DSException, DSAuthorizationException
    {
    	// The same rule applies as in the no-argument count: no container-source link type gives
    	// 0. Depth 1 means this board only, and depth 2 adds its child boards' bulletins.
    	String[] containerSources = session.server.getDSClass(
    			handle.getClassName()).getContainerSourceFor(); 
    	String linkType; 	
    	if ((containerSources == null) || (containerSources.length == 0)) 
    		return 0;
    	linkType = containerSources[0];
    	return getDestinationCount(linkType, depth);
   }


    /**
     * Get an iterator over the bulletins contained by this bulletin board.
     *
     * @param        selectList    The set of object properties to automatically
     *                             retrieve for the contained bulletins.
     * @return                     A {@link com.cymelia.docushare.DSObjectIterator DSObjectIterator } object.
     *
     * @exception  DSAuthorizationException  if the user is not authorized to perform this operation.
     *
     * @exception  DSException  if a serious error occurs that could impact the integrity of the repository or server.
     *
     * @see  #getBulletinCount
     * @see  #getBulletinCount(int)
     *
     */
    public DSObjectIterator getBulletins( DSSelectSet selectList )
    throws DSException, DSAuthorizationException
    {
    	// This overload passes depth 0 to getDestinations, whereas getBulletinCount() passes 1.
    	// When the class has no container-source link type, it falls back to the "containment"
    	// link.
    	String[] containerSources = session.server.getDSClass(
    			handle.getClassName()).getContainerSourceFor(); 
    	String linkType; 	
    	if ((containerSources == null) || (containerSources.length == 0)) 
    		return (getDestinations("containment", 0, selectList));
    	linkType = containerSources[0];
    	return getDestinations(linkType, 0, selectList);
    }


    /**
     * Get an iterator over the bulletins contained by this bulletin board as well
     * as bulletins contained by other bulletin boards that are descendents of this
     * bulletin board. Descendents are defined using the given recursion depth, which
     * indicates how far to search the bulletin board hierarchy for bulletins. For example,
     * a depth of 1 will return just this bulletin board's bulletins, a depth of 2 will do 
     * that plus it's children's bulletins, a depth of 3 will do that and their children's 
     * bulletins, and so on.<br>
     *
     * @param     depth     The recursion depth to follow into the bulletin board hierarchy.
     * @param     selectList    The set of object properties to automatically
     *                          retrieve for the bulletins.
     * @return                  A {@link com.cymelia.docushare.DSObjectIterator DSObjectIterator } object.
     *
     * @exception  DSAuthorizationException  if the user is not authorized to perform this operation.
     *
     * @exception  DSException  if a serious error occurs that could impact the integrity of the repository or server.
     *
     * @see  #getBulletinCount
     * @see  #getBulletinCount(int)
     * @see  #getBulletins
     *
     */
    public DSObjectIterator getBulletins( DSSelectSet selectList, int depth )
    throws DSException, DSAuthorizationException
    {
    	// Falls back to the "containment" link when the class declares no container-source link
    	// type, so the iterator can be non-empty even where getBulletinCount(int) returns 0.
    	String[] containerSources = session.server.getDSClass(
    			handle.getClassName()).getContainerSourceFor(); 
    	String linkType; 	
    	if ((containerSources == null) || (containerSources.length == 0)) 
    		return (getDestinations("containment", depth, selectList));
    	linkType = containerSources[0];
    	return getDestinations(linkType, depth, selectList);
    }
    
    /**
     * Add a bulletin to the bulletin board.
     *
     * @param		bulletin DSBulletin object to add to the bulletin board.
     *
     * @exception  DSAuthorizationException  if the user is not authorized to perform this operation.
     *
     * @exception  DSException  if a serious error occurs that could impact the integrity of the repository or server.
     */
    public void addBulletin( DSBulletin bulletin )
        throws DSException, DSAuthorizationException
    {
    	// The link is added under the same link type that getBulletins reads, with "containment"
    	// as the fallback.
    	String[] containerSources = session.server.getDSClass(
		handle.getClassName()).getContainerSourceFor(); 
    	String linkType; 	
    	if ((containerSources == null) || (containerSources.length == 0)) 
    		addDestination( "containment", bulletin );
    	else {
    		linkType = containerSources[0];
    		addDestination(linkType, bulletin);
    	}
    	// Cached links are cleared after the change so later link reads do not return the list
    	// from before the change.
    	clearCachedLinks();
    }


    /**
     * Remove a bulletin from the bulletin board.
     *
     * @param     bulletin DSBulletin object to remove from the bulletin board.
     * @exception  DSAuthorizationException  if the user is not authorized to perform this operation.
     *
     * @exception  DSException  if a serious error occurs that could impact the integrity of the repository or server.
     */
    public void removeBulletin( DSBulletin bulletin )
        throws DSException, DSAuthorizationException
    {
    	String[] containerSources = session.server.getDSClass(
		handle.getClassName()).getContainerSourceFor(); 
    	String linkType; 	
    	if ((containerSources == null) || (containerSources.length == 0)) 
    		removeDestination( "containment", bulletin );
    	else {
    		linkType = containerSources[0];
    		removeDestination(linkType, bulletin);
    	}
    	// Cached links are cleared after the removal for the same reason as in addBulletin.
    	clearCachedLinks();
    }

    /**
     * Returns the logo URL.
     * @exception DSException  a general DocuShare exception.
     * @exception DSAuthorizationException  if the user is not authorized to see the property.
     */
    public String getLogo() throws DSException, DSAuthorizationException
    {
    	return (String) get("logo");
    }
    
    /**
     * Returns the background image URL.
     * @exception DSException  a general DocuShare exception.
     * @exception DSAuthorizationException  if the user is not authorized to see the property.
     */
    public String getBackgroundImage() throws DSException, DSAuthorizationException
    {
    	return (String) get("bg_image");
    }
    
    /**
     * Returns the expire string.
     * @exception DSException  a general DocuShare exception.
     * @exception DSAuthorizationException  if the user is not authorized to see the property.
     */
    public String getExpire() throws DSException, DSAuthorizationException
    {
        return (String) get("expire");
    }
    
    /** 
     * Returns the Show Hierarchy flag.
     * @exception DSException  a general DocuShare exception.
     * @exception DSAuthorizationException  if the user is not authorized to see the property.
     */
	public boolean getShowHierarchy () throws DSException, DSAuthorizationException
	{ 
		checkAuthIfNull("showHierarchy");
		// checkAuthIfNull is called first so that an unset property and an unreadable one are not
		// both reported as false. A property with no value yields false.
		if ( get("showHierarchy") == null )
			return false;
		else 
			return ( ((Boolean)get("showHierarchy")).booleanValue() );
	}

	/**
     * Set the logo url
     * 
     * @param logoURL  the logo to use.
     */
    public void setLogo (String logoURL) throws DSException, DSAuthorizationException
    {
        set ("logo", logoURL);
    }
    
    /**
     * Set the background image url
     * 
     * @param bg_imageURL  the background image to use.
     */
    public void setBackgroundImage (String bg_imageURL) throws DSException, DSAuthorizationException
    {
        set ("bg_image", bg_imageURL);
    }


    /**
     * Set the expire string
     * @param expire  the expiration string to use.
     */
    public void setExpire (String expire) throws DSException, DSAuthorizationException
    {
        set ("expire", expire);
    }


    /** 
     * Sets the Show Hierachy flag.
     * @param showHierarchy the show Hierarchy flag.
     */
    public void setShowHierarchy (boolean showHierarchy) throws DSException, DSAuthorizationException
    {
        set ("showHierarchy", new Boolean(showHierarchy));
    }


}
