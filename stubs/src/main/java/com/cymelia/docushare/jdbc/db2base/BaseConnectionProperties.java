/*
 * Stand-in for BaseConnectionProperties of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.util.Enumeration;
import java.util.Properties;

/** The connection properties, looked up by name regardless of case. */
public class BaseConnectionProperties {

    private final Properties properties = new Properties();

    public String get(String name) {
        String v = properties.getProperty(name);
        if (v == null) {
            for (String k : properties.stringPropertyNames()) {
                if (k.equalsIgnoreCase(name)) {
                    return properties.getProperty(k);
                }
            }
        }
        return v;
    }

    public void put(String name, String value) {
        properties.setProperty(name, value);
    }

    public Enumeration propertyNames() {
        return properties.propertyNames();
    }

    public Properties getProperties() {
        return properties;
    }

    /** Socket snooping traces the wire protocol through SnoopSocket, which is not shipped; it is never on. */
    public boolean socketSnoopingEnabled() {
        return false;
    }
}
