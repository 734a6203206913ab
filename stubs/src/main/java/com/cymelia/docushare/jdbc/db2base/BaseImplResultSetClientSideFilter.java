/*
 * Stand-in for BaseImplResultSetClientSideFilter of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** Passes on only the rows of another result set that meet a filter. */
public class BaseImplResultSetClientSideFilter extends BaseImplResultSetService {

    protected BaseResultSetFilterDescriptor filter;

    public void setFilterCriteria(BaseResultSetFilterDescriptor filter) {
        this.filter = filter;
    }
}
