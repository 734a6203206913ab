/*
 * Stand-in for BaseClientInfoImplResultSet of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/** The result set of DatabaseMetaData.getClientInfoProperties. */
public class BaseClientInfoImplResultSet extends BaseImplResultSet {

    private final BaseClientInfos clientInfos;

    public BaseClientInfoImplResultSet(BaseClientInfos clientInfos) {
        this.clientInfos = clientInfos;
        maxCursorPosition = clientInfos.rows.size();
    }

    public int getColumnAccess() {
        return 0;
    }

    public BaseData getData(int column, int desiredType) throws SQLException {
        return new BaseData(clientInfos.rows.get(cursorPosition - 1)[column - 1], null);
    }
}
