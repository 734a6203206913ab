/*
 * Stand-in for BaseInputStreamWrapper of the JDBC base layer of the bundled SQL Server driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the driver calls.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

import java.io.InputStream;
import java.sql.SQLException;

/** The driver's wrapper of a byte stream given for a parameter: it can tell the stream's length in bytes. */
public abstract class BaseInputStreamWrapper extends InputStream {

    public abstract long determineLength() throws SQLException;
}
