/*
 * Stand-in for BaseParameter of the JDBC base layer of the bundled SQL Server driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the driver calls.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

import com.cymelia.docushare.db2util.UtilTransliterator;

/** A statement parameter: its value, JDBC type, the server type it is sent as, scale and name. */
public class BaseParameter extends BaseData {

    public int sqlType;
    public int nativeType;
    public int scale = -1;
    public String name;
    public UtilTransliterator transliterator;

    public BaseParameter(BaseConnection connection) {
        super(connection);
    }
}
