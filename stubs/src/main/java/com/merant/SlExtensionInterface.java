/*
 * Stand-in for SlExtensionInterface of the bundled JDBC drivers' extension interfaces, which are not shipped with the
 * drivers' wire-protocol layer; this declares only the members the drivers and their wrappers call.
 */
package com.merant;

import java.sql.SQLException;

/** Identifies the application and the OEM to an embedded driver. */
public interface SlExtensionInterface {

    void setApplicationId(String id) throws SQLException;

    void setOemId(String id) throws SQLException;
}
