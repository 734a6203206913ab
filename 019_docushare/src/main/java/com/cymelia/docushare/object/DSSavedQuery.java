/*
 * Models a stored search whose text is read through getQueryString, while getQuery and changeQuery
 * exchange a structured DSQuery; there is no setter for the raw string, so changes go through a
 * DSQuery.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.query.DSQuery;

public interface DSSavedQuery extends DSObject {

    public static final String classname = "SavedQuery";
    public static final String query_string = "query_string";

    public String getQueryString ( )
                        throws DSException,
                        DSAuthorizationException;

    public DSQuery getQuery ( )
                        throws DSException,
                        DSAuthorizationException;

    public void changeQuery ( DSQuery q )
                        throws DSException,
                        DSAuthorizationException;
}
