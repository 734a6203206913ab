/*
 * Stand-in for UtilResource of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

/** A resource file found next to a class. */
public class UtilResource {

    private final Class owner;
    private final String name;

    public UtilResource(Class owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    /** The resource's content, read with the library's own rights; null if there is no such resource. */
    public InputStream getAsStream() throws PrivilegedActionException {
        return AccessController.doPrivileged(new PrivilegedExceptionAction<InputStream>() {
            public InputStream run() {
                return owner.getResourceAsStream(name);
            }
        });
    }

    /** The resource as properties; a missing or unreadable resource raises 1028. */
    public Properties getAsProperties() throws UtilException {
        Properties p = new Properties();
        try (InputStream in = getAsStream()) {
            if (in == null) {
                throw new UtilException(UtilLocalMessages.CANNOT_ACCESS_PROPERTY_FILE, name);
            }
            p.load(in);
        } catch (PrivilegedActionException | IOException e) {
            throw new UtilException(UtilLocalMessages.CANNOT_ACCESS_PROPERTY_FILE, name + ": " + e.getMessage());
        }
        return p;
    }
}
