/*
 * Stand-in for BaseData of the JDBC base layer of the bundled SQL Server driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the driver calls.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

import com.cymelia.docushare.db2util.UtilSmallDecimal;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;

/**
 * One value with its type code, as the DB2 driver's stand-in keeps it, plus the SQL Server forms:
 * values in the server's own encoding (type codes from 101 for bytes, from 207 for text) and the
 * getters that hand the value out as it is held.
 */
public class BaseData extends com.cymelia.docushare.jdbc.db2base.BaseData {

    /** The tens and ones digit of each number below 100, for writing decimal text two digits at a time. */
    public static final char[] DigitTens = new char[100];
    public static final char[] DigitOnes = new char[100];

    static {
        for (int i = 0; i < 100; i++) {
            DigitTens[i] = (char) ('0' + i / 10);
            DigitOnes[i] = (char) ('0' + i % 10);
        }
    }

    public BaseData(BaseConnection connection) {
        super(null);
    }

    /** Takes over the type and value of another value. */
    public void populate(com.cymelia.docushare.jdbc.db2base.BaseData other) {
        setData(other.type, other.data);
        isNull = other.isNull;
    }

    public void setNativeBytes(byte[] value, int nativeType) {
        setData(nativeType, value);
    }

    public void setNativeString(String value, int nativeType) {
        setData(nativeType, value);
    }

    public void setBytes(byte[] value) {
        setData(2, value);
    }

    public void setTimestamp(BaseTimestamp value) {
        setData(13, value);
    }

    public void setSmallDecimal(UtilSmallDecimal value) {
        setData(8, new BigDecimal(value.toString()));
    }

    public void setBinaryStream(InputStream value) {
        setData(14, value);
    }

    public void setASCIIStream(InputStream value) {
        setData(15, value);
    }

    public void setUCS2InputStream(InputStream value) {
        setData(16, value);
    }

    public void setCharacterStreamReader(Reader value) {
        setData(18, value);
    }

    public boolean getBooleanNoConvert() { return ((Boolean) data).booleanValue(); }
    public short getShortNoConvert() { return ((Number) data).shortValue(); }
    public long getLongNoConvert() { return ((Number) data).longValue(); }
    public float getFloatNoConvert() { return ((Number) data).floatValue(); }
    public double getDoubleNoConvert() { return ((Number) data).doubleValue(); }
    public BigDecimal getBigDecimalNoConvert() { return (BigDecimal) data; }
    public byte[] getBytesNoConvert() { return (byte[]) data; }
    public BaseTimestamp getTimestampNoConvert() { return (BaseTimestamp) data; }
    public InputStream getBinaryStreamNoConvert() { return (InputStream) data; }
    public InputStream getASCIIStreamNoConvert() { return (InputStream) data; }
    public Reader getCharacterStreamReaderNoConvert() { return (Reader) data; }
    public Clob getClobNoConvert() { return (Clob) data; }
}
