/*
 * Stand-in for TTIFUN_ODNY of the bundled Oracle driver's Net8/TTC wire protocol. That protocol is not
 * shipped (the driver refuses to connect, so no session exists to carry it); this holds only the
 * members the driver calls.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.oracle.OracleColumn;
import com.cymelia.docushare.jdbc.oracle.OracleImplConnection;

import java.sql.SQLException;

/** The describe call: reads one column description of a reply. */
public final class TTIFUN_ODNY {

    private TTIFUN_ODNY() {
    }

    public static OracleColumn readColumn(OracleImplConnection implConn, OracleDataProvider provider) throws UtilException, SQLException {
        throw UtilException.notShipped();
    }
}
