/*
 * Wraps one XDB search hit held as a DbXDBResultItem for client use. The handle and the hit-string
 * and ASCII renderings come straight from the wrapped item, while getObject turns its database row
 * into a client object through the session's server.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.db.DbXDBResultItem;
import com.cymelia.docushare.xdb.DSXDBResultItem;

public class DSXDBResultItemImpl implements DSXDBResultItem {
  private DSSessionImpl session;
  private DbXDBResultItem dbXDBResultItem;
  public DSXDBResultItemImpl(DSSessionImpl session,DbXDBResultItem dbXDBResultItem){
    this.session=session;
    this.dbXDBResultItem=dbXDBResultItem;
  }
  @Override
  public DSHandle getHandle(){
    return dbXDBResultItem.getHandle();
  }
  @Override
  public DSObject getObject() throws DSException{
    // Needs the session given at construction, and builds the object from the wrapped item's
    // database row rather than from its handle.
    return session.server.createJavaObject(session,dbXDBResultItem.getDbResultItem());
  }
  @Override
  public String toHitString(){
    return dbXDBResultItem.toHitString();
  }
  @Override
  public String toAscii(String url){
    return dbXDBResultItem.toAscii(url);
  }
}
