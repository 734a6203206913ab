/*
 * Stand-in for ExtStatement of the bundled JDBC drivers' extension interfaces, which are not shipped with the
 * drivers' wire-protocol layer; this declares only the members the drivers and their wrappers call.
 */
package com.cymelia.docushare.jdbc.extensions;

import java.sql.SQLException;

/** The size of the cache a statement keeps long data in. */
public interface ExtStatement {

    int getLongDataCacheSize() throws SQLException;

    void setLongDataCacheSize(int size) throws SQLException;
}
