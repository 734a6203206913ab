/*
 * Creates one ContentStoreImpl on the first call and keeps it in a static field. Every later call
 * gets that same instance, so the server argument passed after the first successful call is
 * ignored.
 */
package com.cymelia.docushare.content.impl;

import com.cymelia.docushare.content.ContentStore;
import com.cymelia.docushare.content.ContentStoreException;
import com.cymelia.docushare.content.ContentStoreFactory;
import com.cymelia.docushare.impl.server.BackendServerImpl;

/**
 * Factory that returns the shared ContentStoreImpl.
 */
public class ContentStoreFactorySpiImpl
  implements ContentStoreFactory.ContentStoreFactorySpi
{

  //--------------------------------
  // Data members
  //--------------------------------

  private static ContentStoreImpl con = null;

  //-----------------------------
  // ContentStoreFactorySpi methods
  //-----------------------------

  /**
   * Return the shared content store, creating it on first use.
   */
  public ContentStore getContentStore(BackendServerImpl bserver) throws ContentStoreException
  {
    if(con != null)
    {
        return con;
    }
    try
    {
        con = new ContentStoreImpl(bserver);
      if(con == null)
      {
          throw new ContentStoreException(21, "Unable to create instance of ContentStoreImpl");
      }
    }
    catch(Exception ex)
    {
        // If the constructor throws, con is never assigned. The cause is wrapped with code 21, and
        // the next call tries to create the store again.
        throw new ContentStoreException(21, ex);
      }
      return con;
    }
}
