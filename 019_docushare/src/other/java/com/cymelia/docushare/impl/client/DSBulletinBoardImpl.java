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
 * Represents a BulletinBoard object in a DocuShare Server.
 */
public class DSBulletinBoardImpl extends DSObjectImpl implements DSBulletinBoard {

  public DSBulletinBoardImpl(DSSessionImpl session, DSHandle handle) throws DSException {
    super(session, handle);
  }

  public DSBulletinBoardImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException {
    super(session, dbobj);
  }

  /** Returns the number of Bulletins in this BulletinBoard. */
  public int getBulletinCount() throws DSException, DSAuthorizationException {
    // get linking type from classDesc
    String linkTYPE[] = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    // With no container link type for this class there is nothing to count, so 0 is returned
    // without querying the server.
    if (linkTYPE == null || linkTYPE.length == 0) { return 0; }
    // Only the first container link type is used; the fixed mode 1 differs from
    // getBulletinCount(int), which passes the caller's mode.
    return getDestinationCount(linkTYPE[0], 1);
  }

  /** Returns the number of Bulletins in this BulletinBoard. */
  public int getBulletinCount(int mode) throws DSException, DSAuthorizationException {
    // get linking type from classDesc
    String linkTYPE[] = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    // Same empty-type rule as getBulletinCount(); any further link types after the first are
    // ignored.
    if (linkTYPE == null || linkTYPE.length == 0) { return 0; }
    return getDestinationCount(linkTYPE[0], mode);
  }


  /** 
   * Returns an DSObjectIterator of DocuShare Objects of class "Bulletin" in this bulletin board. 
   * Properties in this iterator will contain the properties in the select set.
   * To not traverse containment, specify mode 0.
   */
  public DSObjectIterator getBulletins(DSSelectSet selectList)
  throws DSException, DSAuthorizationException {
    // get linking type from classDesc
    String linkTYPE[] = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    // Unlike the counts, listing falls back to the "containment" link type rather than returning
    // nothing.
    if (linkTYPE == null || linkTYPE.length == 0) { linkTYPE = new String[]{"containment"}; }
    // Mode is fixed at 0 here, while the count without a mode uses 1, so a count and a listing
    // taken without a mode may cover different scopes.
    return getDestinations(linkTYPE[0], 0, selectList);
  }

  /** 
   * Returns an DSObjectIterator of DocuShare Objects of class "Bulletin" in this bulletin board. 
   * Properties in this iterator will contain the properties in the select set.
   */
  public DSObjectIterator getBulletins(DSSelectSet selectList, int mode)
  throws DSException, DSAuthorizationException {
    // get linking type from classDesc
    String linkTYPE[] = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    if (linkTYPE == null || linkTYPE.length == 0) { linkTYPE = new String[]{"containment"}; }
    return getDestinations(linkTYPE[0], mode, selectList);
  }

  /** Discover a Bulletin. */
  @Override
  public void addBulletin(DSBulletin bulletin) throws DSException, DSAuthorizationException {
    // get linking type from classDesc
    String linkTYPE[] = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    // Falls back to "containment" so adding still works when the class declares no container link
    // type.
    if (linkTYPE == null || linkTYPE.length == 0)
    { linkTYPE = new String[]{"containment"}; }
    addDestination(linkTYPE[0], bulletin);
    // Cached links are cleared only after the link is added, so later reads do not return the list
    // from before the change.
    clearCachedLinks();
  }

  /** Remove a Bulletin . */
  @Override
  public void removeBulletin(DSBulletin bulletin) throws DSException, DSAuthorizationException {
    // get linking type from classDesc
    String linkTYPE[] = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    if (linkTYPE == null || linkTYPE.length == 0)
    { linkTYPE = new String[]{"containment"}; }
    removeDestination(linkTYPE[0], bulletin);
    // Cleared after removal for the same reason as in addBulletin; if removeDestination throws,
    // the cache is left as it was.
    clearCachedLinks();
  }

  /** Returns the logo of this BulletinBoard object. */
  @Override
  public String getLogo() throws DSException, DSAuthorizationException {
    return (String)get("logo");
  }

  /** Returns the background image of this BulletinBoard object. */
  @Override
  public String getBackgroundImage() throws DSException, DSAuthorizationException {
    return (String)get("bg_image");
  }

  /** Returns the expiration date of this BulletinBoard object. */
  @Override
  public String getExpire() throws DSException, DSAuthorizationException {
    return (String)get("expire");
  }

  /** Returns the showHierarchy flag of this BulletinBoard object. */
  @Override
  public boolean getShowHierarchy() throws DSException, DSAuthorizationException {
    checkAuthIfNull("showHierarchy");
    // A missing value reads as false rather than causing an unboxing NullPointerException.
    if (get("showHierarchy") == null) { return false; }
    return ((Boolean)get("showHierarchy")).booleanValue();
  }

  /** Sets the logo of this BulletinBoard object. */
  @Override
  public void setLogo(String logoURL) throws DSException, DSAuthorizationException {
    set("logo", logoURL);
  }

  /** Sets the background image of this BulletinBoard object. */
  @Override
  public void setBackgroundImage(String bg_imageURL) throws DSException, DSAuthorizationException {
    set("bg_image", bg_imageURL);
  }

  /** Sets the expiration date of this BulletinBoard object. */
  @Override
  public void setExpire(String expire) throws DSException, DSAuthorizationException {
    set("expire", expire);
  }

  /** Sets the showHierarchy flag of this BulletinBoard object. */
  @Override
  public void setShowHierarchy(boolean showHierarchy) throws DSException, DSAuthorizationException {
    set("showHierarchy", new Boolean(showHierarchy));
  }

}
