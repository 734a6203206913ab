/*
 * Stand-in for UtilResource of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** A resource file found next to a class. */
public class UtilResource {

    private final Class owner;
    private final String name;

    public UtilResource(Class owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    /** The resource's content; a missing resource raises 1028. */
    public InputStream getAsStream() throws UtilException {
        InputStream in = owner.getResourceAsStream(name);
        if (in == null) {
            throw new UtilException(UtilLocalMessages.CANNOT_ACCESS_PROPERTY_FILE, name);
        }
        return in;
    }

    public Properties getAsProperties() throws UtilException {
        Properties p = new Properties();
        try (InputStream in = getAsStream()) {
            p.load(in);
        } catch (IOException e) {
            throw new UtilException(UtilLocalMessages.CANNOT_ACCESS_PROPERTY_FILE, name + ": " + e.getMessage());
        }
        return p;
    }
}
