/*
 * Stand-in for DRDAResultSetRequest of the bundled DB2 driver's DRDA wire protocol, which is not shipped; this holds
 * only the members the driver calls. Requests are never sent: no connection is ever opened.
 */
package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2.DB2ImplConnection;
import com.cymelia.docushare.jdbc.db2base.BaseData;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;

import java.sql.SQLException;

/** The requests of an open query: fetching rows and closing the query. */
public class DRDAResultSetRequest extends DRDAStatementRequest {

    public DRDAByteOrderedDataReader originalReader;
    public DRDAByteOrderedDataReader SQLAM6LOBReader;
    public boolean isCachedRequest;
    public boolean hasWarnings;
    public int holdability;

    public DRDAResultSetRequest(DB2ImplConnection implConn, DRDACommunication comm, DRDAByteOrderedDataReader reader,
            DRDAByteOrderedDataWriter writer, DRDAPkgNamCsn packageConsistencyToken) {
        super(implConn, comm, reader, writer, packageConsistencyToken);
    }

    /**
     * Throws instead of returning false at the end of the rows, so no row is ever fetched.
     */
    public boolean getNextRow(BaseWarnings warnings) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public BaseData getColumnBaseDataObject(int column, int desiredType, BaseWarnings warnings) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void discardRemainingRows() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void closeQuery(BaseWarnings warnings) throws SQLException {
        throw UtilException.sqlNotShipped();
    }
}
