/*
 * Stand-in for BaseData of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilTransliterator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * One value with its type code: 1 Byte, 2 byte[], 3 Short, 4 Integer, 5 Long, 6 Float, 7 Double,
 * 8 BigDecimal, 9 Boolean, 10 String, 11 Date, 12 Time, 13 BaseTimestamp, 14 binary stream,
 * 15 ASCII stream, 18 character stream, 19 Blob, 20 Clob; 0 for no value.
 */
public class BaseData {

    public int type;
    public Object data;
    public boolean isNull = true;
    /** The value of an Integer (type 4), kept unconverted. */
    public int intValue;
    public BaseConnection connection;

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
        this.connection = connection;
    }

    public BaseData(Object value, BaseConnection connection) {
        this(getJavaObjectType(value, 0), value, connection);
    }

    public BaseData(int type, Object value, BaseConnection connection) {
        this.connection = connection;
        setData(type, value);
    }

    public int getType() {
        return type;
    }

    public boolean isNull() {
        return isNull;
    }

    public Object getObject() {
        return data;
    }

    public void setData(int type, Object value) {
        this.type = type;
        this.data = value;
        this.isNull = value == null;
        if (value instanceof Integer) {
            intValue = ((Integer) value).intValue();
        }
    }

    public void setNull(int type) {
        setData(type, null);
    }

    public void setInteger(int value) {
        setData(4, Integer.valueOf(value));
    }

    public void setString(String value) {
        setData(10, value);
    }

    public void setBigDecimal(BigDecimal value) {
        setData(8, value);
    }

    public void setBoolean(boolean value) {
        setData(9, Boolean.valueOf(value));
    }

    public void setByte(byte value) {
        setData(1, Byte.valueOf(value));
    }

    public void setShort(short value) {
        setData(3, Short.valueOf(value));
    }

    public void setLong(long value) {
        setData(5, Long.valueOf(value));
    }

    public void setFloat(float value) {
        setData(6, Float.valueOf(value));
    }

    public void setDouble(double value) {
        setData(7, Double.valueOf(value));
    }

    /** The value as the String it holds. */
    public String getStringNoConvert() {
        return (String) data;
    }

    public int getIntegerNoConvert() {
        return intValue;
    }

    /** Takes over the type and value of another value. */
    public void populate(BaseData other) {
        setData(other.type, other.data);
        isNull = other.isNull;
    }

    /** A value in the server's own encoding, under the server's type code. */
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

    public void setSmallDecimal(com.cymelia.docushare.db2util.UtilSmallDecimal value) {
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

    /* The value as it is held, without conversion. */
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

    private static SQLException conversion(Object value, String target) {
        return new SQLException("Unsupported data conversion of " + (value == null ? "null" : value.getClass().getName())
                + " to " + target, "22018");
    }

    private Number number(BaseExceptions exceptions) throws SQLException {
        if (data instanceof Number) {
            return (Number) data;
        }
        if (data instanceof Boolean) {
            return Integer.valueOf(((Boolean) data).booleanValue() ? 1 : 0);
        }
        if (data instanceof String) {
            try {
                return new BigDecimal(((String) data).trim());
            } catch (NumberFormatException e) {
                throw conversion(data, "a number");
            }
        }
        throw conversion(data, "a number");
    }

    public String getString(int maxFieldSize, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        String s;
        if (data instanceof byte[]) {
            StringBuilder b = new StringBuilder();
            for (byte x : (byte[]) data) {
                b.append(String.format("%02X", x & 0xFF));
            }
            s = b.toString();
        } else {
            s = data.toString();
        }
        return maxFieldSize > 0 && s.length() > maxFieldSize ? s.substring(0, maxFieldSize) : s;
    }

    public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return false;
        }
        if (data instanceof Boolean) {
            return ((Boolean) data).booleanValue();
        }
        if (data instanceof String) {
            String s = ((String) data).trim();
            if (s.equalsIgnoreCase("true")) {
                return true;
            }
            if (s.equalsIgnoreCase("false")) {
                return false;
            }
        }
        return number(exceptions).doubleValue() != 0;
    }

    public byte getByte(BaseExceptions exceptions) throws SQLException {
        return isNull ? 0 : number(exceptions).byteValue();
    }

    public short getShort(BaseExceptions exceptions) throws SQLException {
        return isNull ? 0 : number(exceptions).shortValue();
    }

    public int getInteger(BaseExceptions exceptions) throws SQLException {
        return isNull ? 0 : number(exceptions).intValue();
    }

    public long getLong(BaseExceptions exceptions) throws SQLException {
        return isNull ? 0 : number(exceptions).longValue();
    }

    public float getFloat(BaseExceptions exceptions) throws SQLException {
        return isNull ? 0 : number(exceptions).floatValue();
    }

    public double getDouble(BaseExceptions exceptions) throws SQLException {
        return isNull ? 0 : number(exceptions).doubleValue();
    }

    public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        Number n = number(exceptions);
        return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
    }

    public BigDecimal getBigDecimal(int scale, BaseExceptions exceptions) throws SQLException {
        BigDecimal d = getBigDecimal(exceptions);
        return d == null ? null : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public byte[] getBytes(int maxFieldSize, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        if (data instanceof byte[]) {
            return (byte[]) data;
        }
        if (data instanceof String) {
            return ((String) data).getBytes(StandardCharsets.UTF_8);
        }
        throw conversion(data, "bytes");
    }

    public byte[] getBytes(int maxFieldSize, UtilTransliterator transliterator, BaseExceptions exceptions) throws SQLException {
        if (data instanceof String && transliterator != null) {
            try {
                return transliterator.encode((String) data);
            } catch (UtilException e) {
                throw exceptions.getException(e);
            }
        }
        return getBytes(maxFieldSize, exceptions);
    }

    public BaseTimestamp getTimestamp(BaseExceptions exceptions) throws SQLException {
        return getTimestamp(null, exceptions);
    }

    public BaseTimestamp getTimestamp(Calendar cal, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        if (data instanceof BaseTimestamp) {
            return (BaseTimestamp) data;
        }
        if (data instanceof java.util.Date) {
            return new BaseTimestamp(new Timestamp(((java.util.Date) data).getTime()), cal);
        }
        if (data instanceof String) {
            try {
                return new BaseTimestamp(Timestamp.valueOf(((String) data).trim()), cal);
            } catch (IllegalArgumentException e) {
                throw conversion(data, "a timestamp");
            }
        }
        throw conversion(data, "a timestamp");
    }

    public Date getDate(BaseExceptions exceptions) throws SQLException {
        return getDate(null, exceptions);
    }

    public Date getDate(Calendar cal, BaseExceptions exceptions) throws SQLException {
        BaseTimestamp t = getTimestamp(cal, exceptions);
        return t == null ? null : new Date(t.getMillis());
    }

    public Time getTime(BaseExceptions exceptions) throws SQLException {
        return getTime(null, exceptions);
    }

    public Time getTime(Calendar cal, BaseExceptions exceptions) throws SQLException {
        BaseTimestamp t = getTimestamp(cal, exceptions);
        return t == null ? null : new Time(t.getMillis());
    }

    public Object getObject(int sqlType, int maxFieldSize, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        return isNull ? null : data instanceof BaseTimestamp ? ((BaseTimestamp) data).getTimestamp() : data;
    }

    public InputStream getBinaryStream(int maxFieldSize, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        return getBinaryStream(maxFieldSize, connection, exceptions, false);
    }

    public InputStream getBinaryStream(int maxFieldSize, BaseConnection connection, BaseExceptions exceptions, boolean copy) throws SQLException {
        if (isNull) {
            return null;
        }
        if (data instanceof InputStream) {
            return (InputStream) data;
        }
        if (data instanceof Blob) {
            return ((Blob) data).getBinaryStream();
        }
        return new ByteArrayInputStream(getBytes(maxFieldSize, exceptions));
    }

    public InputStream getASCIIStream(int maxFieldSize, BaseConnection connection, BaseExceptions exceptions, boolean copy) throws SQLException {
        if (isNull) {
            return null;
        }
        if (data instanceof InputStream) {
            return (InputStream) data;
        }
        return new ByteArrayInputStream(getString(maxFieldSize, exceptions).getBytes(StandardCharsets.ISO_8859_1));
    }

    public InputStream getUCS2InputStream(int maxFieldSize, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        return isNull ? null : new ByteArrayInputStream(getString(maxFieldSize, exceptions).getBytes(StandardCharsets.UTF_16BE));
    }

    public Reader getCharacterStreamReader(int maxFieldSize, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        return getCharacterStreamReader(maxFieldSize, connection, exceptions, false);
    }

    public Reader getCharacterStreamReader(int maxFieldSize, BaseConnection connection, BaseExceptions exceptions, boolean copy) throws SQLException {
        if (isNull) {
            return null;
        }
        if (data instanceof Reader) {
            return (Reader) data;
        }
        if (data instanceof Clob) {
            return ((Clob) data).getCharacterStream();
        }
        return new StringReader(getString(maxFieldSize, exceptions));
    }

    public Blob getBlob(BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        if (data instanceof Blob) {
            return (Blob) data;
        }
        throw conversion(data, "a Blob");
    }

    public Clob getClob(BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        if (data instanceof Clob) {
            return (Clob) data;
        }
        throw conversion(data, "a Clob");
    }

    /** The type code for a Java value (the SQL type decides between a Date, a Time and a Timestamp). */
    public static int getJavaObjectType(Object value, int sqlType) {
        if (value == null) {
            return mapJDBCTypeToJavaObjectType(sqlType);
        }
        if (value instanceof Byte) {
            return 1;
        }
        if (value instanceof byte[]) {
            return 2;
        }
        if (value instanceof Short) {
            return 3;
        }
        if (value instanceof Integer) {
            return 4;
        }
        if (value instanceof Long) {
            return 5;
        }
        if (value instanceof Float) {
            return 6;
        }
        if (value instanceof Double) {
            return 7;
        }
        if (value instanceof BigDecimal) {
            return 8;
        }
        if (value instanceof Boolean) {
            return 9;
        }
        if (value instanceof String) {
            return 10;
        }
        if (value instanceof Date) {
            return 11;
        }
        if (value instanceof Time) {
            return 12;
        }
        if (value instanceof Timestamp || value instanceof BaseTimestamp) {
            return 13;
        }
        if (value instanceof InputStream) {
            return 14;
        }
        if (value instanceof Reader) {
            return 18;
        }
        if (value instanceof Blob) {
            return 19;
        }
        if (value instanceof Clob) {
            return 20;
        }
        return 0;
    }

    /** The type code that holds values of a JDBC type; 0 for a type with none. */
    public static int mapJDBCTypeToJavaObjectType(int sqlType) {
        switch (sqlType) {
        case Types.TINYINT:
            return 1;
        case Types.BINARY:
        case Types.VARBINARY:
            return 2;
        case Types.SMALLINT:
            return 3;
        case Types.INTEGER:
            return 4;
        case Types.BIGINT:
            return 5;
        case Types.REAL:
            return 6;
        case Types.FLOAT:
        case Types.DOUBLE:
            return 7;
        case Types.NUMERIC:
        case Types.DECIMAL:
            return 8;
        case Types.BIT:
        case Types.BOOLEAN:
            return 9;
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
            return 10;
        case Types.DATE:
            return 11;
        case Types.TIME:
            return 12;
        case Types.TIMESTAMP:
            return 13;
        case Types.LONGVARBINARY:
            return 14;
        case Types.LONGVARCHAR:
            return 15;
        case Types.LONGNVARCHAR:
            return 18;
        case Types.BLOB:
            return 19;
        case Types.CLOB:
        case Types.NCLOB:
            return 20;
        default:
            return 0;
        }
    }

    /** Whether values of a type code are read from a stream rather than held whole. */
    public static boolean isStreamed(int type) {
        return type == 14 || type == 15 || type == 18;
    }

    /** The default display size, precision, scale and type code of a JDBC type (-1 where it has none). */
    public static int[] getInfoForSQLType(int sqlType) {
        switch (sqlType) {
        case Types.BIT:
        case Types.BOOLEAN:
            return new int[] { 1, 1, 0, 9 };
        case Types.TINYINT:
            return new int[] { 4, 3, 0, 1 };
        case Types.SMALLINT:
            return new int[] { 6, 5, 0, 3 };
        case Types.INTEGER:
            return new int[] { 11, 10, 0, 4 };
        case Types.BIGINT:
            return new int[] { 20, 19, 0, 5 };
        case Types.REAL:
            return new int[] { 13, 7, -1, 6 };
        case Types.FLOAT:
        case Types.DOUBLE:
            return new int[] { 22, 15, -1, 7 };
        case Types.DATE:
            return new int[] { 10, 10, 0, 11 };
        case Types.TIME:
            return new int[] { 8, 8, 0, 12 };
        case Types.TIMESTAMP:
            return new int[] { 29, 29, 9, 13 };
        default:
            return new int[] { -1, -1, -1, mapJDBCTypeToJavaObjectType(sqlType) };
        }
    }

    /** An array of the Java class that holds the type code's values. */
    public static Object[] createObjectArray(int type, int length) {
        switch (type) {
        case 1: return new Byte[length];
        case 2: return new byte[length][];
        case 3: return new Short[length];
        case 4: return new Integer[length];
        case 5: return new Long[length];
        case 6: return new Float[length];
        case 7: return new Double[length];
        case 8: return new BigDecimal[length];
        case 9: return new Boolean[length];
        case 10: return new String[length];
        case 11: return new Date[length];
        case 12: return new Time[length];
        case 13: return new Timestamp[length];
        case 19: return new Blob[length];
        case 20: return new Clob[length];
        default: return new Object[length];
        }
    }

    /** The date moved from the calendar's time zone to the default one (or back, when toCalendar is false). */
    public static Date applyCalender(Date date, Calendar cal, boolean toCalendar) {
        return date == null || cal == null ? date : new Date(shift(date.getTime(), cal, toCalendar));
    }

    public static Time applyCalender(Time time, Calendar cal, boolean toCalendar) {
        return time == null || cal == null ? time : new Time(shift(time.getTime(), cal, toCalendar));
    }

    private static long shift(long millis, Calendar cal, boolean toCalendar) {
        long d = java.util.TimeZone.getDefault().getOffset(millis) - cal.getTimeZone().getOffset(millis);
        return toCalendar ? millis + d : millis - d;
    }
}
