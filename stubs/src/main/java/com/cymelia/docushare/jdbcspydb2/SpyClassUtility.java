/*
 * Stand-in for SpyClassUtility of the DB2 driver's spy layer (JDBC call logging), which is not shipped with
 * the drivers' wire-protocol layer; this holds only the members the spy wrappers call.
 */
package com.cymelia.docushare.jdbcspydb2;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/** Creates the spy wrappers, the JDBC 4.0 ones where the spy layer has them. */
public final class SpyClassUtility {

    public static final SpyClassUtility classCreator = new SpyClassUtility();

    private SpyClassUtility() {
    }

    public SpyConnection createConnection(Connection real, SpyLogger spyLogger) {
        SpyConnection c = new SpyConnection40();
        c.init(real, spyLogger);
        return c;
    }

    public SpyStatement createStatement(Statement real, SpyLogger spyLogger, SpyConnection spyConnection) {
        return new SpyStatement(real, spyLogger, spyConnection);
    }

    public SpyPreparedStatement createPreparedStatement(PreparedStatement real, SpyLogger spyLogger, SpyConnection spyConnection) {
        SpyPreparedStatement s = new SpyPreparedStatement40();
        s.init(real, spyLogger, spyConnection);
        return s;
    }

    public SpyCallableStatement createCallableStatement(CallableStatement real, SpyLogger spyLogger, SpyConnection spyConnection) {
        return new SpyCallableStatement(real, spyLogger, spyConnection);
    }

    public SpyDatabaseMetaData createDatabaseMetaData(DatabaseMetaData real, SpyLogger spyLogger, SpyConnection spyConnection) {
        SpyDatabaseMetaData m = new SpyDatabaseMetaData40();
        m.init(real, spyLogger, spyConnection);
        return m;
    }

    public SpyResultSet createResultSet(ResultSet real, SpyLogger spyLogger, SpyConnection spyConnection) throws SQLException {
        return new SpyResultSet(real, spyLogger, spyConnection);
    }

    public SpyResultSet createResultSet(SpyStatement statement, ResultSet real, SpyLogger spyLogger, SpyConnection spyConnection) throws SQLException {
        return new SpyResultSet(statement, real, spyLogger, spyConnection);
    }

    public SpyResultSetMetaData createResultSetMetaData(ResultSetMetaData real, SpyLogger spyLogger) {
        return new SpyResultSetMetaData(real, spyLogger);
    }
}
