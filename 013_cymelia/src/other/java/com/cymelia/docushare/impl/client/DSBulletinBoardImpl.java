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
 * Bulletin links use the first container source type from the class definition; when none is
 * defined, counts return 0 while reads and edits fall back to "containment".
 */
public class DSBulletinBoardImpl
extends DSObjectImpl
implements DSBulletinBoard
{
  public DSBulletinBoardImpl(DSSessionImpl session, DSHandle handle) 
  throws DSException
  {
    super(session, handle);
  }

  public DSBulletinBoardImpl(DSSessionImpl session, DbResultItem dbobj) 
  throws DSException
  {
    super(session, dbobj);
  }

  public int getBulletinCount()
    throws DSException, DSAuthorizationException 
  {
	// If the source type is not specified explicitly, then use the default one
	// from the class database entry.
	String[] linkTypes = session.server.getDSClass(this.handle.getClassName()).getContainerSourceFor();
	// The class entry is fetched from the server on every call rather than cached here.
	String linkType = null;
	// With no source type the board is reported as empty instead of counting "containment" links,
	// unlike the getters below.
	if (linkTypes == null || linkTypes.length == 0) {
		return 0;
	} 
	else 
	{
		linkType = linkTypes[0];		
	}
	
    // Depth 0 is passed here, whereas the calendar's event count uses depth 1.
    return getDestinationCount(linkType, 0);
  }

  public int getBulletinCount(int depth) 
    throws DSException, DSAuthorizationException 
  {
	// If the source type is not specified explicitly, then use the default one
	// from the class database entry.
	String[] linkTypes = session.server.getDSClass(this.handle.getClassName()).getContainerSourceFor();
	String linkType = null;
	if (linkTypes == null || linkTypes.length == 0) {
		return 0;
	} 
	else 
	{
		linkType = linkTypes[0];		
	}    
    return getDestinationCount(linkType, depth);
  }

  public DSObjectIterator getBulletins(DSSelectSet selectList)
    throws DSException, DSAuthorizationException 
  {
	// If the source type is not specified explicitly, then use the default one
	// from the class database entry.
	String[] linkTypes = session.server.getDSClass(this.handle.getClassName()).getContainerSourceFor();
	String linkType = null;
	if (linkTypes == null || linkTypes.length == 0) {
		// Default link type when the class names no container source type.
		linkType = "containment";
	} 
	else 
	{
		linkType = linkTypes[0];		
	}    
    
    // The no-argument form uses depth 0; the overload below takes the depth from the caller.
    return getDestinations(linkType, 0, selectList);
  }

  public DSObjectIterator getBulletins(DSSelectSet selectList, int depth)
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
    return getDestinations(linkType, depth, selectList);
  }
  
  /**
   * The link type is resolved the same way as in removeBulletin, so an added bulletin can be
   * removed again.
   */
  public void addBulletin(DSBulletin bulletin) 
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
    addDestination(linkType, bulletin);
  }

  public void removeBulletin(DSBulletin bulletin) 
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
	    
    removeDestination(linkType, bulletin);
  }


  public String getLogo()
    throws DSException, DSAuthorizationException 
  {
    return (String)get("logo");
  }

  public String getBackgroundImage()
    throws DSException, DSAuthorizationException 
  {
    return (String)get("bg_image");
  }

  public String getExpire()
	throws DSException, DSAuthorizationException 
  {
    return (String)get("expire");
  }

  public boolean getShowHierarchy()
    throws DSException, DSAuthorizationException 
  {
    // Checked first so that a missing showHierarchy value is raised as an authorization error;
    // otherwise the unboxing below would throw NullPointerException.
    checkAuthIfNull("showHierarchy");
    return ((Boolean)get("showHierarchy")).
      booleanValue();
  }

  public void
    setLogo(String logoURL) 
    throws DSException, DSAuthorizationException 
  {
    set("logo", logoURL);
  }

  public void
    setBackgroundImage(String bg_imageURL) 
    throws DSException, DSAuthorizationException 
  {
    set("bg_image", bg_imageURL);
  }

  public void
    setExpire(String expire) 
    throws DSException, DSAuthorizationException 
  {
    set("expire", expire);
  }

  public void
    setShowHierarchy(boolean showHierarchy) 
    throws DSException, DSAuthorizationException 
  {
    set("showHierarchy", new Boolean(showHierarchy));
  }

}
