package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.db.DbResultItem;

/**
 * Item in a set of link results.
 */
public class DSLinkItemImpl implements DSLinkItem
{
  private DSHandle handle;
  private String linkType;
  private DbResultItem dbItem;
  private DSSessionImpl session;
  
  public DSLinkItemImpl(DSSessionImpl session, DSHandle handle, 
      String linkType, DbResultItem dbItem)
  {
    this.handle = handle;
    this.linkType = linkType;
    this.dbItem = dbItem;
    this.session = session;
  }

  /**
   * Returns the handle to the source of the link.
   */
  public DSHandle getHandle()
  {
    return handle;
  }
  
  /**
   * Returns the linked object.
   * 
   * @throws DSException
   */
  public DSObject getLinkedObject() throws DSException
  {
    // The linked object is built from the stored result item on each call, so each call returns a
    // new object and nothing is cached.
    return session.server.createJavaObject(session, dbItem);
  }

  /**
   * The target handle comes from the result item, while getHandle returns the source handle that
   * was passed in.
   */
  public DSHandle getLinkedObjectHandle()
  {
	  return dbItem.getHandle();
  }
  
  /**
   * Returns the link type.
   */
  public String getlinkType()
  {
    return linkType;
  }
}
