/*
 * Models a board that holds bulletins: callers count or list bulletins, optionally narrowed by an
 * int state, link or unlink DSBulletin objects, and read or write four display settings under the
 * key strings declared first. Linking is declared only on this side, since DSBulletin itself
 * offers just reads of its boards. Every method may throw DSException or DSAuthorizationException.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

public interface DSBulletinBoard extends DSObject {
    /**
     * Class name text for boards, kept apart from the keys that follow, each of which equals its
     * own field name.
     */
    public static final String classname = "BulletinBoard";
    public static final String logo = "logo";
    public static final String bg_image = "bg_image";
    public static final String expire = "expire";
    public static final String showHierarchy = "showHierarchy";

    public int getBulletinCount ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Narrows the count by an int state; pass the same value to getBulletins(ss, state) so the
     * count and the listing are asked with one filter.
     */
    public int getBulletinCount ( int state )
                        throws DSException,
                        DSAuthorizationException;

    public DSObjectIterator getBulletins ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;

    public DSObjectIterator getBulletins ( DSSelectSet ss, int state )
                        throws DSException,
                        DSAuthorizationException;

    public void addBulletin ( DSBulletin doc )
                        throws DSException,
                        DSAuthorizationException;

    public void removeBulletin ( DSBulletin doc )
                        throws DSException,
                        DSAuthorizationException;

    public String getLogo ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getBackgroundImage ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Expiry comes back as a String, not a Date, so any parsing is left to the caller, and
     * setExpire likewise takes text.
     */
    public String getExpire ( )
                        throws DSException,
                        DSAuthorizationException;

    public boolean getShowHierarchy ( )
                        throws DSException,
                        DSAuthorizationException;


    public void setLogo ( String s )
                        throws DSException,
                        DSAuthorizationException;

    public void setBackgroundImage ( String s )
                        throws DSException,
                        DSAuthorizationException;

    public void setExpire ( String s )
                        throws DSException,
                        DSAuthorizationException;

    public void setShowHierarchy ( boolean b )
                        throws DSException,
                        DSAuthorizationException;

}
