/*
 * Stand-in for BaseImplResultSetService of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/**
 * A result set that works on the rows of another one (caching, sorting, filtering, updating them on
 * the client). Reading those rows goes through the wire protocol, which is not shipped.
 */
public class BaseImplResultSetService extends BaseImplResultSet {

    protected BaseImplResultSet subResultSet;
    protected BaseColumns columns;
    protected int maxLongDataFieldCacheSize;

    public void setSubResultSet(BaseImplResultSet subResultSet) {
        this.subResultSet = subResultSet;
    }

    public void setColumns(BaseColumns columns) {
        this.columns = columns;
    }

    public void setMaxLongDataFieldCacheSize(int size) {
        maxLongDataFieldCacheSize = size;
    }

    public int getColumnAccess() {
        return subResultSet.getColumnAccess();
    }
}
