/*
 * Stand-in for BaseTableTypesImplResultSet of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/** The result set of DatabaseMetaData.getTableTypes: one TABLE_TYPE column. */
public class BaseTableTypesImplResultSet extends BaseImplResultSet {

    private final BaseTableTypes tableTypes;

    public BaseTableTypesImplResultSet(BaseTableTypes tableTypes) {
        this.tableTypes = tableTypes;
        maxCursorPosition = tableTypes.names.size();
    }

    public int getColumnAccess() {
        return 0;
    }

    public BaseData getData(int column, int desiredType) throws SQLException {
        return new BaseData(10, tableTypes.names.get(cursorPosition - 1), null);
    }
}
