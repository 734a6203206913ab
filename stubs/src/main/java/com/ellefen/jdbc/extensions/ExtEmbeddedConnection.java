/*
 * Stand-in for ExtEmbeddedConnection of the bundled JDBC drivers' extension interfaces, which are not shipped with the
 * drivers' wire-protocol layer; this declares only the members the drivers and their wrappers call.
 */
package com.ellefen.jdbc.extensions;

import java.sql.SQLException;

/** A connection of an embedded (OEM-locked) driver, usable once unlocked with the application's key. */
public interface ExtEmbeddedConnection {

    boolean unlock(String key) throws SQLException;
}
