package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;

import java.rmi.RemoteException;

/**
 * The DSRendition represents a rendition in the DocuShare System.
 */
public class DSRenditionImpl extends DSObjectImpl implements DSRendition {

  /**
   * Create a DSRendition object with a given
   * DocuShare handle.
   *
   * @param handle DocuShare handle of this rendition object.
   */
  public DSRenditionImpl(DSSessionImpl session, DSHandle handle)
      throws DSException
  {
    super(session, handle);
  }

  /**
   * Creates a DSRenditionImpl object with the given DbResultItem.
   */
  public DSRenditionImpl(DSSessionImpl session, DbResultItem dbobj)
      throws DSException
  {
    super(session, dbobj);
  }

  /**
   * Returns the number of content elements in this rendition.
   *
   * @return Count of content elements in this rendition.
   */
  public int getContentElementCount() throws DSException {
    try {
      return session.getbsession().getContentElementCount(handle);
    }
    catch (RemoteException ex) {
      // Every RemoteException from the back-end session becomes DSException code 28.
      throw new DSException(28, ex);
    }
  }

  /**
   * Caches the content elements of this rendition in the result item,
   * if there is one.
   *
   * @return The array of content elements that compose this object.
   */
  public DSContentElement[] getContentElements() throws DSException {
    try {
      // With no result item there is nowhere to cache, so the elements are fetched on every call.
      if (dbResultItem == null) {
         DSContentElement[] elements = session.getbsession().getContentElements(handle);
       return elements;
      }
      // A cached array is returned as it is, so later changes on the server are not seen through
      // this object.
      if (dbResultItem.getContentElements() != null) {
        return dbResultItem.getContentElements();
      }
      else {
        // On the first fetch the elements are stored in the result item, and later calls reuse
        // them.
        DSContentElement[] elements = session.getbsession().getContentElements(handle);
        dbResultItem.setContentElements(elements);
        return elements;
      }
    }
    catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
   * Gets the version corresponding to this rendition.
   * Returns null if this rendition is not connected to any version
   *
   * @param selectList specify which properties of the version to return
   * @return the version corresponding to this rendition
   */
  public DSVersion getVersion(DSSelectSet selectList)
       throws DSException, DSAuthorizationException
  {
    String rel[] = new String[1];
    rel[0] = "rendition";
    // The version is found as a source of the "rendition" relation; only the first source found is
    // returned.
    DSObjectIterator iter = getSources(rel, false, selectList);
    // A null or empty iterator means the rendition has no version.
    if(iter == null || iter.size() == 0) return null;
    return (DSVersion)iter.nextObject();
  }

  // Property Accessors

  public String getRenditionType() throws DSException, DSAuthorizationException {
    return (String)get("rendition_type");
  }

  public String getRenditionDetail() throws DSException,
      DSAuthorizationException {
    return (String)get("rendition_detail");
  }

  public int getSize() throws DSException, DSAuthorizationException {
    // Checked before reading because a null "size" would throw NullPointerException when unboxed.
    checkAuthIfNull("size");
    return ((Integer)get("size")).intValue();
  }

  public boolean getGenerated() throws DSException, DSAuthorizationException {
    checkAuthIfNull("generated");
    // A missing "generated" value is read as false.
    if (get("generated") == null) {
      return false;
    }
    return ((Boolean)get("generated")).booleanValue();
  }

  public void setGenerated(boolean generated) throws DSException, DSAuthorizationException {
    Boolean b = new Boolean(generated);
    set("generated",b);
  }

  /**
   * Fetched from the server on each call; nothing is cached.
   */
  public String[] getPreferredFileNames()throws DSException,DSAuthorizationException{
    try {
        return session.getbsession().getPreferredFileNames(handle);
    }
    catch (RemoteException ex)
    {
      throw new DSException(28, ex);
    }
  }

}
