/*
 * Stand-in for BaseImplResultSetClientSideSensitive of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** Re-reads each row of another result set by its row id, so changes by others are seen. */
public class BaseImplResultSetClientSideSensitive extends BaseImplResultSetService {

    protected final BaseConnection connection;
    protected final String table;
    protected final String selectList;
    protected final String rowIdColumn;
    protected final int keyColumnCount;

    public BaseImplResultSetClientSideSensitive(BaseConnection connection, String table, String selectList,
            String rowIdColumn, int keyColumnCount) {
        this.connection = connection;
        this.table = table;
        this.selectList = selectList;
        this.rowIdColumn = rowIdColumn;
        this.keyColumnCount = keyColumnCount;
    }
}
