/*
 * Stand-in for ExtPooledConnection of the bundled JDBC drivers' extension interfaces, which are not shipped with the
 * drivers' wire-protocol layer; this declares only the members the drivers and their wrappers call.
 */
package com.cymelia.docushare.jdbc.extensions;

/** Marks the driver's pooled connections (and their spy wrappers); the drivers call no members through it. */
public interface ExtPooledConnection {
}
