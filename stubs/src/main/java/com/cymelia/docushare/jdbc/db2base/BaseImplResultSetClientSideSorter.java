/*
 * Stand-in for BaseImplResultSetClientSideSorter of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** Hands out the rows of another result set in a sort order. */
public class BaseImplResultSetClientSideSorter extends BaseImplResultSetService {

    protected BaseResultSetSortDescriptor sort;

    public void setSortCriteria(BaseResultSetSortDescriptor sort) {
        this.sort = sort;
    }
}
