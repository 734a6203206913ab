/*
 * Stand-in for JCALocalMessages of the JCA resource adapter of the bundled JDBC drivers, which is not shipped with
 * the drivers' wire-protocol layer; this holds only the members the adapter calls.
 */
package com.cymelia.docushare.resource.jdbcdb2.spi;

import java.util.ResourceBundle;

/** The resource adapter's message texts, looked up by message number in the adapter's bundle (JCALocal). */
public class JCALocalMessages {

    private ResourceBundle messages;

    public void setResourceBundle(ResourceBundle bundle) {
        messages = bundle;
    }

    public String getString(int code, String[] arguments) {
        return messages.getString(Integer.toString(code));
    }
}
