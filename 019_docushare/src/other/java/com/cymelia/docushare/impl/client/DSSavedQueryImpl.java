package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSSavedQuery;
import com.cymelia.docushare.query.DSQuery;

/**
 * The DSSavedQuery represents an object that carries the query information.
 */
public class DSSavedQueryImpl extends DSObjectImpl implements DSSavedQuery {

  /**
   * Create a DSSavedQuery object with a given
   * DocuShare handle.
   *
   * @param handle DocuShare handle of this saved query object
   */
  public DSSavedQueryImpl(DSSessionImpl session, DSHandle handle)
      throws DSException {
    super(session, handle);
  }

  /**
   * Creates a DSSavedQueryImpl object with the given DbResultItem.
   */
  public DSSavedQueryImpl(DSSessionImpl session, DbResultItem dbobj)
      throws DSException {
    super(session, dbobj);
  }

  /**
   * Get the query string value.
   *
   * @return the search query string of this object
   */
  public String getQueryString() throws DSException, DSAuthorizationException {
    return (String)get("query_string");
  }

  /**
   * The XML stored in "query_string" is parsed again on every call.
   */
  public DSQuery getQuery() throws DSException, DSAuthorizationException {
    return session.parseQueryXML((String)get("query_string"));
  }

  /**
   * Set query string value.
   *
   * @param newQuery the query whose XML becomes the new query string.
   */
  public void changeQuery(DSQuery newQuery) throws DSException, DSAuthorizationException {
    // Calls super.set directly, because the overridden set below rejects this property.
    super.set("query_string", newQuery.toXML());
  }

  /**
   * Property setter.<p>
   *
   * NOTE: The query string cannot be set with this method; use changeQuery.
   *
   * @param propName Name of property
   * @param value    Property value
   */
  @Override
  public synchronized Object set(String propName, Object value)
      throws DSException, DSAuthorizationException
  {
    // The query string is only changed through changeQuery, which stores the query as XML.
    if (propName.equals("query_string"))
      throw new IllegalArgumentException("property \"" + propName +
          "\" cannot be set with set method.");
    return super.set(propName, value);
  }

}
