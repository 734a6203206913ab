/*
 * Stand-in for ExtDatabaseMetaData of the bundled JDBC drivers' extension interfaces, which are not shipped with the
 * drivers' wire-protocol layer; this declares only the members the drivers and their wrappers call.
 */
package com.cymelia.docushare.jdbc.extensions;

import java.sql.SQLException;

/** The maximum lengths of the client information values. */
public interface ExtDatabaseMetaData {

    int getClientAccountingInfoLength() throws SQLException;

    int getClientApplicationNameLength() throws SQLException;

    int getClientHostNameLength() throws SQLException;

    int getClientUserLength() throws SQLException;
}
