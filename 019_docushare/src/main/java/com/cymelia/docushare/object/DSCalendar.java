/*
 * Models a calendar that holds events: callers count and list DSEvent objects, link or unlink
 * them, and read or write a boolean setting under the default_scale key. Linking is declared only
 * here, since DSEvent exposes just reads of its calendars.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

public interface DSCalendar extends DSObject {

    public static final String classname = "Calendar";
    public static final String default_scale = "default_scale";

    public int getEventCount ( )
                        throws DSException,
                        DSAuthorizationException;

    public DSObjectIterator getEvents ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;

    public void addEvent ( DSEvent doc )
                        throws DSException,
                        DSAuthorizationException;

    public void removeEvent ( DSEvent doc )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Returned as a boolean, so this setting has exactly two states.
     */
    public boolean getDefaultScale ( )
                        throws DSException,
                        DSAuthorizationException;


    public void setDefaultScale ( boolean b )
                        throws DSException,
                        DSAuthorizationException;

}
