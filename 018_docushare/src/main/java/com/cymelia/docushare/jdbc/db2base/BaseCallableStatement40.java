/*
 * Adds JDBC 4.0 behaviour to a callable statement: it reads OUT parameters as NClob, SQLXML or
 * generic objects, and binds NClob and SQLXML values by parameter name or index. Most methods
 * first lock on the inherited synchronizer and throw error 6009 if the statement or its connection
 * is closed. Name-based methods also throw 6003 when the connection's metadata reports that named
 * parameters are unsupported. Getters find the parameter with getAndValidateOutParameter, record
 * lastGetWasNull and convert through BaseDataConversions40. Setters turn NClob and SQLXML values
 * into setObjectInternal or setNCharacterStream calls and pass every other value to the
 * superclass.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.io.Reader;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Types;
import java.sql.Wrapper;

/**
 * The Base CallableStatement40 class implements a JDBC 4.0 CallableStatement.
 */

public class BaseCallableStatement40 extends BaseCallableStatement implements Wrapper {
    private static String footprint = "$Revision:   1.10.2.0  $";

    /**
     * Reads an OUT parameter by position as a Java object. SQLXML and NCLOB parameters are routed
     * to BaseDataConversions40 before the generic mapping is consulted. Every other type is
     * converted by the parameter itself, into the class that mapJDBCTypeToJavaObjectType picks for
     * its sqlType, with -1 as the second argument.
     */
    public Object getObject(int parameterIndex)
            throws SQLException {

        // Holding the shared synchronizer keeps the closed-state check and the parameter read from
        // interleaving with other threads using this statement.
        synchronized (synchronizer) {

            // If statement or connection closed throw Connection closed exception
            if (state == 4 || connection.implConnection == null || connection.implConnection.connectionStatus == 1) {

                // Any one of the three conditions is enough to stop here: state 4, a missing
                // implConnection, or connectionStatus 1.
                throw exceptions.getException(6009);
            }

            // check that parameterIndex is valid
            BaseParameter paramValTemp = getAndValidateOutParameter(parameterIndex);
            // get paramval

            lastGetWasNull = paramValTemp.isNull();

            // The null test runs before the type tests, so a SQL NULL of any type, SQLXML and
            // NCLOB included, comes back as plain null without calling a conversion.
            if (lastGetWasNull)
                return null;

            if (paramValTemp.sqlType == Types.SQLXML) {
                return BaseDataConversions40.getSQLXML(paramValTemp, connection, exceptions);
            }

            if (paramValTemp.sqlType == Types.NCLOB) {
                return BaseDataConversions40.getNClob(paramValTemp, connection, exceptions);
            }

            return paramValTemp.getObject(
                    BaseData.mapJDBCTypeToJavaObjectType(paramValTemp.sqlType), -1,
                    connection, exceptions);
        }
    }

    /**
     * Works like the index version, except that support for named parameters is checked against
     * the connection metadata on every call, before the name is resolved.
     */
    public Object getObject(String parameterName)
            throws SQLException {

        synchronized (synchronizer) {

            // If statement or connection closed throw Connection closed exception
            if (state == 4 || connection.implConnection == null || connection.implConnection.connectionStatus == 1) {

                throw exceptions.getException(6009);
            }

            // Throw not supported
            if (!connection.getMetaData().supportsNamedParameters()) {
                // The argument array carries the method name into the 6003 message.
                String[] args = { "CallableStatement.getObject" };
                throw exceptions.getException(6003, args);
            }

            // check that parameterName is valid
            BaseParameter paramValTemp = getAndValidateOutParameter(parameterName);

            // get paramval

            lastGetWasNull = paramValTemp.isNull();

            if (lastGetWasNull)
                return null;

            if (paramValTemp.sqlType == Types.SQLXML) {
                return BaseDataConversions40.getSQLXML(paramValTemp, connection, exceptions);
            }

            if (paramValTemp.sqlType == Types.NCLOB) {
                return BaseDataConversions40.getNClob(paramValTemp, connection, exceptions);
            }

            return paramValTemp.getObject(
                    BaseData.mapJDBCTypeToJavaObjectType(paramValTemp.sqlType), -1,
                    connection, exceptions);
        }
    }

    /**
     * Binds by name with an explicit target type and scale, after changeExtTypeToSqlType
     * normalises the type. NClob and SQLXML values are handled here; everything else, including
     * null, goes to the superclass with the normalised type.
     */
    public void setObject(String parameterName, Object x, int targetSqlType, int scale)
            throws SQLException {
        synchronized (synchronizer) {
            // If statement or connection closed throw Connection closed exception
            if (state == 4 || connection.implConnection == null || connection.implConnection.connectionStatus == 1) {
                throw exceptions.getException(6009);
            }
            // Throw not supported
            if (!connection.getMetaData().supportsNamedParameters()) {
                String[] args = { "CallableStatement.setObject" };
                throw exceptions.getException(6003, args);
            }
            targetSqlType = changeExtTypeToSqlType(targetSqlType);

            if (x != null && x instanceof NClob) {
                // A BaseNClob is bound directly, with code 20, only if it belongs to this same
                // connection. Any other NClob, including one from another connection, is copied
                // through its character stream, and its long length is narrowed to int.
                if (x instanceof BaseNClob && ((BaseNClob) x).connection == connection) {
                    setObjectInternal(parameterName, x, 20, targetSqlType, -1);
                } else {
                    setNCharacterStream(parameterName, (((NClob) x).getCharacterStream()),
                            ((int) ((NClob) x).length()));
                }
                return;
            }

            if (x != null && x instanceof SQLXML) {
                Reader charStream = null;
                // A driver-side SQLXML supplies its reader through getCharacterStreamInternal.
                // Other SQLXML implementations are read through the public getCharacterStream.
                if (x instanceof BaseSQLXML) {
                    charStream = ((BaseSQLXML) x).getCharacterStreamInternal();
                } else {
                    charStream = ((SQLXML) x).getCharacterStream();
                }

                // The reader is wrapped with length -1 and marked as an input stream. It is then
                // bound with code 18, using the caller's target type and scale.
                BaseCharacterStreamWrapper cinp = new BaseCharacterStreamWrapper(charStream, -1,
                        connection, exceptions);
                cinp.setIsInputStream();
                setObjectInternal(parameterName, cinp, 18, targetSqlType, scale);
                return;
            }

            super.setObject(parameterName, x, targetSqlType, scale);
        }
    }

    /**
     * Without a target type, an NClob is bound as Types.NCLOB and a SQLXML as Types.SQLXML, both
     * with scale -1. Other values go to the superclass unchanged.
     */
    public void setObject(String parameterName, Object x) throws SQLException {
        synchronized (synchronizer) {
            // If statement or connection closed throw Connection closed exception
            if (state == 4 || connection.implConnection == null || connection.implConnection.connectionStatus == 1) {
                throw exceptions.getException(6009);
            }
            // Throw not supported
            if (!connection.getMetaData().supportsNamedParameters()) {
                String[] args = { "CallableStatement.setObject" };
                throw exceptions.getException(6003, args);
            }

            if (x != null && x instanceof NClob) {
                if (x instanceof BaseNClob && ((BaseNClob) x).connection == connection) {
                    setObjectInternal(parameterName, x, 20, Types.NCLOB, -1);
                } else {
                    setNCharacterStream(parameterName, (((NClob) x).getCharacterStream()),
                            ((int) ((NClob) x).length()));
                }
                return;
            }

            if (x != null && x instanceof SQLXML) {
                Reader charStream = null;

                if (x instanceof BaseSQLXML) {
                    charStream = ((BaseSQLXML) x).getCharacterStreamInternal();
                } else {
                    charStream = ((SQLXML) x).getCharacterStream();
                }
                BaseCharacterStreamWrapper cinp = new BaseCharacterStreamWrapper(charStream, -1,
                        connection, exceptions);
                cinp.setIsInputStream();
                setObjectInternal(parameterName, cinp, 18, Types.SQLXML, -1);
                return;
            }

            super.setObject(parameterName, x);
        }
    }

    /**
     * Same routing as the four-argument form, but the scale is always -1 for NClob and SQLXML
     * values.
     */
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        synchronized (synchronizer) {
            // If statement or connection closed throw Connection closed exception
            if (state == 4 || connection.implConnection == null || connection.implConnection.connectionStatus == 1) {
                throw exceptions.getException(6009);
            }
            // Throw not supported
            if (!connection.getMetaData().supportsNamedParameters()) {
                String[] args = { "CallableStatement.setObject" };
                throw exceptions.getException(6003, args);
            }
            targetSqlType = changeExtTypeToSqlType(targetSqlType);

            if (x != null && x instanceof NClob) {
                if (x instanceof BaseNClob && ((BaseNClob) x).connection == connection) {
                    setObjectInternal(parameterName, x, 20, targetSqlType, -1);
                } else {
                    setNCharacterStream(parameterName, (((NClob) x).getCharacterStream()),
                            ((int) ((NClob) x).length()));
                }
                return;
            }

            if (x != null && x instanceof SQLXML) {
                Reader charStream = null;
                if (x instanceof BaseSQLXML) {
                    charStream = ((BaseSQLXML) x).getCharacterStreamInternal();
                } else {
                    charStream = ((SQLXML) x).getCharacterStream();
                }

                BaseCharacterStreamWrapper cinp = null;
                // Unlike the other setObject forms, a SQLXML whose reader is null binds a null
                // wrapper instead of wrapping the null reader.
                if (charStream != null) {
                    cinp = new BaseCharacterStreamWrapper(charStream, -1, connection, exceptions);
                    cinp.setIsInputStream();
                }
                setObjectInternal(parameterName, cinp, 18, targetSqlType, -1);
                return;
            }

            // Non-NClob, non-SQLXML values reach the superclass with the target type already
            // normalised.
            super.setObject(parameterName, x, targetSqlType);
        }
    }

    /**
     * Reads an OUT parameter by position as an NClob. The parameter must be CLOB or NCLOB, or
     * LONGVARCHAR or LONGNVARCHAR when the connection's enableXlobOnLongVarX returns true. For
     * example, a VARCHAR parameter always fails with 6008, and a LONGVARCHAR one fails when that
     * flag is false.
     */
    public NClob getNClob(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {

            if (state == 4 || connection.implConnection == null || connection.implConnection.connectionStatus == 1) {

                throw exceptions.getException(6009);
            }

            BaseParameter paramValTemp = getAndValidateOutParameter(parameterIndex);

            // Only CLOB and NCLOB parameters, or long character types when
            // enabled on the connection, can be read as an NClob

            if (!(paramValTemp.sqlType == Types.CLOB || paramValTemp.sqlType == Types.NCLOB
                    || (paramValTemp.sqlType == Types.LONGVARCHAR && connection.implConnection
                            .enableXlobOnLongVarX()) || (paramValTemp.sqlType == Types.LONGNVARCHAR && connection.implConnection
                    .enableXlobOnLongVarX())))

            {
                throw exceptions.getException(6008);
            }

            // lastGetWasNull is recorded, but the conversion is still called for a null value, so
            // what comes back for SQL NULL is left to BaseDataConversions40.
            lastGetWasNull = paramValTemp.isNull();

            return BaseDataConversions40.getNClob(paramValTemp, connection, exceptions);
        }
    }

    /**
     * The checks run in a fixed order: closed state, named-parameter support, then the same type
     * rule as the index version. Each failure raises its own error code: 6009, 6003 or 6008.
     */
    public NClob getNClob(String parameterName) throws SQLException {
        synchronized (synchronizer) {

            if (state == 4 || connection.implConnection == null || connection.implConnection.connectionStatus == 1) {

                throw exceptions.getException(6009);
            }

            // Throw not supported
            if (!connection.getMetaData().supportsNamedParameters()) {
                String[] args = { "CallableStatement.getNClob" };
                throw exceptions.getException(6003, args);
            }

            BaseParameter paramValTemp = getAndValidateOutParameter(parameterName);

            // Only CLOB and NCLOB parameters, or long character types when
            // enabled on the connection, can be read as an NClob

            if (!(paramValTemp.sqlType == Types.CLOB || paramValTemp.sqlType == Types.NCLOB
                    || (paramValTemp.sqlType == Types.LONGVARCHAR && connection.implConnection
                            .enableXlobOnLongVarX()) || (paramValTemp.sqlType == Types.LONGNVARCHAR && connection.implConnection
                    .enableXlobOnLongVarX())))

            {
                throw exceptions.getException(6008);
            }

            lastGetWasNull = paramValTemp.isNull();

            return BaseDataConversions40.getNClob(paramValTemp, connection, exceptions);
        }
    }

    /**
     * RowId reads are not supported. Both forms throw 6137 at once, without locking or checking
     * whether the statement is closed.
     */
    public RowId getRowId(int parameterIndex) throws SQLException {

        String[] errorArgs = { "CallableStatement.getRowId(int parameterIndex)" };
        throw exceptions.getException(6137, errorArgs);
    }

    public RowId getRowId(String parameterName) throws SQLException {
        String[] errorArgs = { "CallableStatement.getRowId(String parameterName)" };
        throw exceptions.getException(6137, errorArgs);
    }

    /**
     * Reads by position as SQLXML with no type check of its own. Any OUT parameter is passed to
     * BaseDataConversions40.getSQLXML, even a null one.
     */
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {

            if (state == 4 || connection.implConnection == null || connection.implConnection.connectionStatus == 1) {

                throw exceptions.getException(6009);
            }

            // check that parameterIndex is valid
            BaseParameter paramValTemp = getAndValidateOutParameter(parameterIndex);

            lastGetWasNull = paramValTemp.isNull();
            return BaseDataConversions40.getSQLXML(paramValTemp, connection, exceptions);
        }
    }

    /**
     * Same as the index version, plus the named-parameter check before the name is resolved.
     */
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null || connection.implConnection.connectionStatus == 1) {
                throw exceptions.getException(6009);
            }

            // Throw not supported
            if (!connection.getMetaData().supportsNamedParameters()) {
                String[] args = { "CallableStatement.getSQLXML" };
                throw exceptions.getException(6003, args);
            }

            BaseParameter paramValTemp = getAndValidateOutParameter(parameterName);
            lastGetWasNull = paramValTemp.isNull();
            return BaseDataConversions40.getSQLXML(paramValTemp, connection, exceptions);
        }
    }

    public void setNClob(String parameterName, NClob value) throws SQLException {
        synchronized (synchronizer) {
            // A null value binds a SQL NULL of type NCLOB; there is no closed or
            // named-parameter check before the call to setNCharacterStream.
            if (value == null) {
                setObjectInternal(parameterName, null, 20, Types.NCLOB, -1);
                return;
            }
            // The NClob's own length is passed through as its long value, with no narrowing to int
            // as in the setObject paths.
            setNCharacterStream(parameterName, value.getCharacterStream(), value.length());
        }
    }

    /**
     * Mirrors the name-based form: null binds an NCLOB null with code 20, and any other value is
     * streamed through setNCharacterStream.
     */
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        synchronized (synchronizer) {
            if (value == null) {
                setObjectInternal(parameterIndex, null, 20, Types.NCLOB, -1);
                return;
            }
            setNCharacterStream(parameterIndex, value.getCharacterStream(), value.length());
        }
    }

    /**
     * Binding a RowId is not supported either; both forms always throw 6137.
     */
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        String[] errorArgs = { "PreparedStatement.setRowId(int parameterIndex, RowId x)" };
        throw exceptions.getException(6137, errorArgs);
    }

    public void setRowId(String parameterName, RowId x) throws SQLException {

        String[] errorArgs = { "CallableStatement.setRowId(String parameterName, RowId x)" };
        throw exceptions.getException(6137, errorArgs);
    }

    /**
     * Binds by position without a named-parameter check. A non-null value is wrapped as a
     * character stream with code 18 and Types.SQLXML. Null binds the same code and type with a
     * null value.
     */
    public void setSQLXML(int parameterIndex, SQLXML value) throws SQLException {

        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null || connection.implConnection.connectionStatus == 1) {
                throw exceptions.getException(6009);
            }

            if (value != null) {
                Reader charStream = null;
                if (value instanceof BaseSQLXML) {
                    charStream = ((BaseSQLXML) value).getCharacterStreamInternal();
                } else {
                    charStream = value.getCharacterStream();
                }

                BaseCharacterStreamWrapper cinp = new BaseCharacterStreamWrapper(charStream, -1,
                        connection, exceptions);
                cinp.setIsInputStream();
                setObjectInternal(parameterIndex, cinp, 18, Types.SQLXML, -1);
                return;
            }
            setObjectInternal(parameterIndex, null, 18, Types.SQLXML, -1);
        }
    }

    /**
     * Same as the index version, with the named-parameter check added after the closed check.
     */
    public void setSQLXML(String parameterName, SQLXML value) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null || connection.implConnection.connectionStatus == 1) {
                throw exceptions.getException(6009);
            }

            // Throw not supported
            if (!connection.getMetaData().supportsNamedParameters()) {
                String[] args = { "CallableStatement.setSQLXML" };
                throw exceptions.getException(6003, args);
            }

            if (value != null) {
                Reader charStream = null;
                if (value instanceof BaseSQLXML) {
                    charStream = ((BaseSQLXML) value).getCharacterStreamInternal();
                } else {
                    charStream = value.getCharacterStream();
                }

                BaseCharacterStreamWrapper cinp = new BaseCharacterStreamWrapper(charStream, -1,
                        connection, exceptions);
                cinp.setIsInputStream();
                setObjectInternal(parameterName, cinp, 18, Types.SQLXML, -1);
                return;
            }
            setObjectInternal(parameterName, null, 18, Types.SQLXML, -1);
        }
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return BaseWrapperImpl.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object result = BaseWrapperImpl.unwrap(iface, this);
        // A null result from BaseWrapperImpl.unwrap means the interface is not available here.
        // That is reported as a SQLException naming the requested class.
        if (result == null) {
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        }
        // The cast to the generic T is erased at compile time, so no check happens here; a
        // mismatch could only surface where the caller uses the result.
        return (T) result;
    }
}
