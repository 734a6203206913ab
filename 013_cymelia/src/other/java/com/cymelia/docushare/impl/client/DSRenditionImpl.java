/*
 * Represents a rendition object: its content elements are fetched from the back-end session by
 * handle, its version is found as the source of a "rendition" link, and its properties go through
 * the inherited get and set. Every RemoteException from the back-end session is rethrown as a
 * DSException with code 28 wrapping the cause.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;

import java.rmi.RemoteException;

public class DSRenditionImpl extends DSObjectImpl 
  implements DSRendition 
{
  //=======================================//

  public DSRenditionImpl(DSSessionImpl session, DSHandle handle)
    throws DSException
  {
    super(session, handle);
  }

  public DSRenditionImpl(DSSessionImpl session, DbResultItem dbobj)
    throws DSException
  {
    super(session, dbobj);
  }

  //=======================================//

  public int getContentElementCount() throws DSException
  {
    try {
      // Asks the back-end session by handle rather than reading a cached property.
      return session.getbsession().getContentElementCount(handle);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public DSContentElement[] getContentElements() throws DSException 
  {
    try {
      return session.getbsession().getContentElements(handle);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public DSVersion getVersion(DSSelectSet selectList)
    throws DSException, DSAuthorizationException
  {
    try {
      // The version is the object holding this rendition as a destination of a "rendition" link;
      // only the first source row is used.
      DbResultIterator iter = session.getbsession().getSources(new String[] { "rendition" }, handle, false, selectList);
      // A null iterator or an empty result both give null, so a rendition with no linked version
      // returns null instead of throwing.
      if (iter == null) return null;

      DbResultItem dbobj = iter.next();
      if (dbobj == null) return null;

      return (DSVersion)session.server.createJavaObject(session, dbobj);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  // ===================================================
  // Properties

  public String getRenditionType() throws DSException, DSAuthorizationException
  {
    return (String)get("rendition_type");
  }

  public int getSize() throws DSException, DSAuthorizationException
  {
    // checkAuthIfNull runs before the value is unboxed, because unboxing a null value would throw
    // NullPointerException.
    checkAuthIfNull("size");

    return ((Integer)get("size")).intValue();
  }
  
    public boolean getGenerated() throws DSException, DSAuthorizationException 
    {
	checkAuthIfNull("generated");
	
	return ((Boolean)get("generated")).booleanValue();
    }
    
    public void setGenerated(boolean generated) throws DSException, DSAuthorizationException 
    {
	// The flag is boxed because set takes an Object value.
	Boolean b = new Boolean(generated);
	set("generated", b);
    }
}
