/*
 * Stand-in for com.zalbetra.util.DatabaseMigration, part of the zalbetra workflow engine (outside
 * code that no registry serves).
 */
package com.zalbetra.util;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Brings the engine's database tables up to the engine's version. This stand-in keeps its
 * workflows in memory and owns no tables, so a migration only checks that the database can be
 * reached.
 */
public class DatabaseMigration {

    public void migrateDatabase(Connection connection) throws SQLException {
        if (connection == null || connection.isClosed()) {
            throw new SQLException("No open database connection to migrate");
        }
        connection.getMetaData();
    }
}
