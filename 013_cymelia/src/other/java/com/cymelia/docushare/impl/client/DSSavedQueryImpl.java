/*
 * Represents a saved query whose query is stored as an XML string in the "query_string" property.
 * getQuery parses that string through the session, and changeQuery is the only way to write it,
 * because the overridden set rejects that property name.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSSavedQuery;
import com.cymelia.docushare.query.DSQuery;

public class DSSavedQueryImpl extends DSObjectImpl implements DSSavedQuery {
  public DSSavedQueryImpl(DSSessionImpl session, DSHandle handle) throws DSException {
    super(session, handle);
  }

  public DSSavedQueryImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException {
    super(session, dbobj);
  }

  public String getQueryString() throws DSException, DSAuthorizationException {
    return (String)get("query_string");
  }

  public DSQuery getQuery() throws DSException, DSAuthorizationException {
    // Parses the stored XML each time it is called, so later changes to the returned query do not
    // reach the stored string.
    return session.parseQueryXML((String)get("query_string"));
  }

  public void changeQuery(DSQuery newQuery)
    throws DSException, DSAuthorizationException
  {
    // Calls super.set directly to get past this class's own set, which would refuse this property.
    super.set("query_string", newQuery.toXML());
  }

  public synchronized Object set(String propName, Object value)
          throws DSException, DSAuthorizationException {
    // Keeps raw strings out of the query property so the stored value only comes from toXML; a
    // null property name throws NullPointerException here.
    if(propName.equals("query_string")) {
      throw new IllegalArgumentException("property \"" + propName +
      "\" cannot be set with set method.");
    } else {
      return super.set(propName, value);
    }
  }

}
