/*
 * Stand-in for BaseNClob of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.NClob;

/** An NClob: a Clob of national characters. */
public class BaseNClob extends BaseClob implements NClob {

    public BaseNClob(BaseImplClob implClob, BaseConnection connection, BaseExceptions exceptions) {
        super(implClob, connection, exceptions);
    }
}
