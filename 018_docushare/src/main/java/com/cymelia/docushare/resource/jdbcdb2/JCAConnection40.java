package com.cymelia.docushare.resource.jdbcdb2;

import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Properties;

/**
 * JDBC 4.0 variant. These overrides replace the closed check and type dispatch of the parent with
 * direct calls on the physical connection.
 */
public class JCAConnection40 extends JCAConnection {
	private static String footprint = "$Revision:   1.0.3.0  $";

    /*********************************/
    /* All JDBC40 methods from here  */
    /*********************************/
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        // The cause is dropped: the SQLClientInfoException carries no message and no
        // failed-property map. A released handle throws NullPointerException, which is not caught
        // here.
        try {
            physConnectionHdl.setClientInfo(properties);
        } catch(SQLException sqle) {
            throw new SQLClientInfoException();
        }
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        try {
            physConnectionHdl.setClientInfo(name, value);
        } catch(SQLException sqle) {
            throw new SQLClientInfoException();
        }
    }

    /**
     * Constructs a NClob object.
     *
     * @return                a NClob object
     * @throws                java.sql.SQLException for any sql processing errors
     */
    public NClob createNClob() throws SQLException {
        return physConnectionHdl.createNClob();
    }


    /**
     * Construct a SQLXML object
     *
     * @return                 a SQLXML object
     * @throws                 java.sql.SQLException for any sql processing errors
     */
    public SQLXML createSQLXML() throws SQLException {
        return physConnectionHdl.createSQLXML();
    }

    /**
     * Never reports a wrapped interface, and unwrap always returns null, so callers cannot reach
     * the physical connection this way.
     */
    public boolean isWrapperFor(Class<?> iface) {
        return false;
    }

    public <T> T unwrap(Class<T> iface) {
        return null;
    }

   } //JCAConnection40
