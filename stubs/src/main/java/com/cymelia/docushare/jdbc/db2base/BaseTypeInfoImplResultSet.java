/*
 * Stand-in for BaseTypeInfoImplResultSet of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/** The result set of DatabaseMetaData.getTypeInfo. */
public class BaseTypeInfoImplResultSet extends BaseImplResultSet {

    private final BaseTypeInfos typeInfos;

    public BaseTypeInfoImplResultSet(BaseTypeInfos typeInfos) {
        this.typeInfos = typeInfos;
        maxCursorPosition = typeInfos.rows.size();
    }

    public int getColumnAccess() {
        return 0;
    }

    public BaseData getData(int column, int desiredType) throws SQLException {
        return new BaseData(typeInfos.rows.get(cursorPosition - 1).getColumn(column), null);
    }
}
