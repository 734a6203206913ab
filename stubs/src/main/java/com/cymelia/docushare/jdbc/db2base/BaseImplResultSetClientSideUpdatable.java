/*
 * Stand-in for BaseImplResultSetClientSideUpdatable of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** Makes the rows of another result set updatable by issuing UPDATE, INSERT and DELETE on its table. */
public class BaseImplResultSetClientSideUpdatable extends BaseImplResultSetService {

    protected final BaseConnection connection;
    protected final String table;
    protected final String identifierQuote;

    public BaseImplResultSetClientSideUpdatable(BaseConnection connection, String table, BaseColumns columns,
            String identifierQuote) {
        this.connection = connection;
        this.table = table;
        this.columns = columns;
        this.identifierQuote = identifierQuote;
    }
}
