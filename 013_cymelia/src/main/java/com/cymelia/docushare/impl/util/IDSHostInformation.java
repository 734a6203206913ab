/*
 * Contract for host-identity providers: init receives an option map, then getHostID returns the
 * identifier.
 */
package com.cymelia.docushare.impl.util;

import java.util.HashMap;

public interface IDSHostInformation {
    public static final String LIBRARY = "library";
    public static final String HOME = "home";

    public void init(HashMap params);
    public String getHostID();
}
