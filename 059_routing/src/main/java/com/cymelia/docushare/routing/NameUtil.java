/*
 * Static helpers that return a fixed "Cannot ..." message with the user's handle instead of a
 * name.
 */
package com.cymelia.docushare.routing;

import com.cymelia.docushare.object.DSUser;

abstract public class NameUtil {

    /**
     * A null u throws NullPointerException when getHandle is called.
     */
    public static String getLongName(DSUser u) {
       return "Cannot getLongName for " + u.getHandle();
    }

    public static String getShortName(DSUser u) {
       return "Cannot getShortName for " + u.getHandle();
    }

}
