/*
 * Models a link object holding a URL string and a flag for opening it in a new window, each with a
 * getter and setter that may throw DSException or DSAuthorizationException.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;

public interface DSURL extends DSObject {

    public static final String classname = "URL";
    public static final String url = "url";
    public static final String displayInNewWindow = "displayInNewWindow";

    /**
     * Returns text rather than java.net.URL, so no parsing or validation is implied by the type.
     */
    public String getURL ( )
                        throws DSException,
                        DSAuthorizationException;

    public void setURL ( String s )
                        throws DSException,
                        DSAuthorizationException;

    public boolean getDisplayInNewWindow ( )
                        throws DSException,
                        DSAuthorizationException;

    public void setDisplayInNewWindow ( boolean b )
                        throws DSException,
                        DSAuthorizationException;

}
