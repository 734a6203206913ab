/*
 * Stand-in for BaseCharacterStreamWrapper of the JDBC base layer of the bundled SQL Server driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the driver calls.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

import java.io.Reader;
import java.sql.SQLException;

/** The driver's wrapper of a character stream given for a parameter: it can tell the stream's length in characters. */
public abstract class BaseCharacterStreamWrapper extends Reader {

    public abstract long determineLength() throws SQLException;
}
