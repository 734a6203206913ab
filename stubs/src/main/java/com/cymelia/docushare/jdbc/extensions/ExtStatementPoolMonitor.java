/*
 * Stand-in for ExtStatementPoolMonitor of the bundled JDBC drivers' extension interfaces, which are not shipped with the
 * drivers' wire-protocol layer; this declares only the members the drivers and their wrappers call.
 */
package com.cymelia.docushare.jdbc.extensions;

/** The monitor of a connection's statement pool, as ExtConnection.getStatementPoolMonitor hands it on; the drivers call none of its members. */
public interface ExtStatementPoolMonitor {
}
