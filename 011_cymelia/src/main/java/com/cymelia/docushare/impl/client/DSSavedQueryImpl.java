/*
 * Stores a query as an object whose query_string property holds the query's XML. Reads return the
 * raw XML or parse it through the session on each call. Writes must go through changeQuery, which
 * serializes the new query with toXML and calls the superclass set directly, because the set
 * override here refuses query_string.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSSavedQuery;
import com.cymelia.docushare.query.DSQuery;

public class DSSavedQueryImpl extends DSObjectImpl
        implements DSSavedQuery {

    public DSSavedQueryImpl(DSSessionImpl session, DSHandle handle)
            throws DSException {
        super(session, handle);
    }

    public DSSavedQueryImpl(DSSessionImpl session, DbResultItem dbobj)
            throws DSException {
        super(session, dbobj);
    }

    /**
     * Returns the underlying XML for this query.
     * @return XML
     */
    public String getQueryString()
            throws DSException, DSAuthorizationException {
        return (String) get("query_string");
    }

    /**
     * Returns the parsed form of this query.
     * @return query
     */
    public DSQuery getQuery()
            throws DSException, DSAuthorizationException {
        return session.parseQueryXML((String) get("query_string"));
    }

    /**
     * Replace the current query with a different one, stored as
     * newQuery.toXML().
     * @param newQuery
     */
    public void changeQuery(DSQuery newQuery)
            throws DSException, DSAuthorizationException {
        // super.set skips the guard in this class's set; calling set here would throw.
        super.set("query_string", newQuery.toXML());
    }

    public synchronized Object set(String propName, Object value)
            throws DSException, DSAuthorizationException {

        if (propName.equals("query_string")) {
            // An unchecked exception, so callers see the refusal without declaring it; every other
            // property name goes on to the superclass.
            throw new IllegalArgumentException("property \"" + propName +
                    "\" cannot be set with set method.");
        }
        return super.set(propName, value);
    }
}
