/*
 * Stand-in for BaseParameter of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilTransliterator;

/** A statement parameter: its value, JDBC type, scale, name and direction. */
public class BaseParameter extends BaseData {

    public int sqlType;
    public int scale = -1;
    public String name;
    public UtilTransliterator transliterator;
    /** The server type the value is sent as. */
    public int nativeType;

    public BaseParameter(BaseConnection connection) {
        super(connection);
    }

    public BaseParameter(int sqlType, int type, String name, BaseConnection connection) {
        this(sqlType, type, name, -1, connection);
    }

    public BaseParameter(int sqlType, int type, String name, int scale, BaseConnection connection) {
        super(connection);
        this.sqlType = sqlType;
        this.type = type;
        this.name = name;
        this.scale = scale;
    }

    public BaseParameter(BaseParameter other, BaseConnection connection) {
        super(connection);
        copy(other, connection);
    }

    public void copy(BaseParameter other, BaseConnection connection) {
        this.connection = connection;
        setData(other.type, other.data);
        isNull = other.isNull;
        sqlType = other.sqlType;
        scale = other.scale;
        name = other.name;
        transliterator = other.transliterator;
    }

    /** The value as a SQL ARRAY. */
    public java.sql.Array getArray(int sqlType, BaseCallableStatement statement) throws java.sql.SQLException {
        if (isNull) {
            return null;
        }
        if (data instanceof java.sql.Array) {
            return (java.sql.Array) data;
        }
        throw new java.sql.SQLException("Unsupported data conversion to an Array", "22018");
    }

    public UtilTransliterator getTransliterator() {
        return transliterator;
    }

    /** The string in the character set of the transliterator. */
    public static byte[] stringToBytes(String value, UtilTransliterator transliterator, BaseExceptions exceptions) throws java.sql.SQLException {
        try {
            return transliterator.encode(value);
        } catch (com.cymelia.docushare.db2util.UtilException e) {
            throw exceptions.getException(e);
        }
    }
}
