/*
 * Implements the JDBC callable-statement layer on top of the prepared-statement base. Callers
 * register out parameters, execute the statement, then read the values back by position or by
 * name, and the named setters bind input values. Registration stores a new BaseParameter under
 * mode 2 in the shared currentParameters collection. Every getter goes through
 * getAndValidateOutParameter, which asks implStatement for the out data on first use and, if the
 * data is still missing, steps through pending results until it arrives. Each getter records the
 * null state of what it read in lastGetWasNull, which wasNull reports. Named setters require the
 * metadata to report named-parameter support, most funnel into setObjectInternal, and most public
 * methods hold the synchronizer lock so that statement state, parameters and the null flag change
 * under one monitor.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * Abstract: execution and the fetching of out data come from implStatement and the superclass.
 * This class adds registration and retrieval of out parameters and the named forms of the setters.
 * A getter only finds a parameter that was registered before it is called; otherwise the lookup
 * raises error 6010.
 */
public abstract class BaseCallableStatement extends BasePreparedStatement implements
        CallableStatement {

    private static String footprint = "$Revision:   3.31.2.0  $"; 

    /**
     * Null flag of the most recent out-parameter read. Every getter sets it right after the lookup
     * and before any conversion, init clears it, and wasNull returns it. A getter that throws
     * during the lookup or a type check leaves the previous value in place.
     */
    boolean lastGetWasNull; 

    // Constructors 
    public BaseCallableStatement() {
        super();
    }

    /**
     * Delegates to init so that both construction paths share one setup sequence.
     */
    public BaseCallableStatement(BaseConnection conn, String sql, int rsetType,
            int rsetConcurrency) throws SQLException {
        init(conn, sql, rsetType, rsetConcurrency);
    }

    /**
     * Forwards to the wider superclass init with the three trailing arguments fixed at false, null
     * and null. It then clears lastGetWasNull so that a re-initialised instance does not report a
     * stale null from its earlier use.
     */
    public void init(BaseConnection conn, String sql, int rsetType,
            int rsetConcurrency) throws SQLException {
        super.init(conn, sql, rsetType, rsetConcurrency, false, null, null);
        lastGetWasNull = false;
    }

    /**
     * Batching is allowed only when no out parameter is registered. If one is, error 6092 is
     * thrown before anything runs; otherwise the superclass batch path does all the work.
     */
    public int[] executeBatch() throws SQLException {
        if (currentParameters.anyOutputParamsRegistered())
            throw exceptions.getException(6092);
        else
            return super.executeBatch();
    }

    /**
     * Clears the out side with the flag true before the superclass clears the inputs. Both steps
     * happen under one lock, so no getter on another thread sees a parameter set that is only half
     * cleared.
     */
    public void clearParameters() throws SQLException {
        synchronized (synchronizer) {
            currentParameters.clearOutput(true);
            super.clearParameters();
        }
    }

    /**
     * Hook that runs before execution. It calls clearOutput with false on the parameter set and
     * only then the superclass hook. clearParameters uses true for the same call, so that flag is
     * the only difference between the two resets.
     */
    void preImplExecute() throws SQLException {
        currentParameters.clearOutput(false);
        super.preImplExecute();
    }

    /**
     * Reads an out parameter as an Array built from the parameter's own sqlType, with this
     * statement passed in. There is no type check like the one in getBlob and getClob, so whether
     * a non-array type can be read this way is up to the parameter.
     */
    public Array getArray(int parameterIndex) throws SQLException {
        BaseParameter parm;

        synchronized (synchronizer) {
            // Guard repeated in nearly every method: error 6009 when state is 4, when the
            // connection has no impl connection, or when that impl connection's status is 1. The
            // null test must stay before the status read; the short-circuit || is what keeps
            // connectionStatus from being read through a null reference.
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            // The lookup can fetch out data and skip pending results, adding warnings and moving
            // the current result, so a simple getter can have those side effects on its first call
            // after execution.
            parm = getAndValidateOutParameter(parameterIndex);
            // The flag comes from the stored parameter before any conversion, so wasNull reflects
            // the raw value even if the conversion on the next line throws.
            lastGetWasNull = parm.isNull(); 
            return parm.getArray(parm.sqlType, this);
        }
    }

    /**
     * The conversion to BigDecimal is done by the parameter. Conversion failures are raised
     * through this statement's exceptions object, like in the other typed getters.
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getBigDecimal(exceptions);
        }
    }

    /**
     * The scale is passed unchanged to the parameter's BigDecimal conversion. Nothing here checks
     * its sign or range.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale)
            throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getBigDecimal(scale, exceptions);
        }
    }

    /**
     * Blob reader with an extra type gate that runs after the lookup but before the null flag is
     * set.
     */
    public Blob getBlob(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            // && binds tighter than ||, so this throws 6008 when the type is neither BLOB nor
            // LONGVARBINARY, or when it is LONGVARBINARY and enableXlobOnLongVarX returns false.
            // Example: a LONGVARBINARY parameter with that flag false matches the second clause
            // and throws, while a BLOB parameter matches neither clause and is read. A rejected
            // call leaves lastGetWasNull unchanged.
            if (parm.sqlType != Types.BLOB && parm.sqlType != Types.LONGVARBINARY || parm.sqlType == Types.LONGVARBINARY && !connection.implConnection.enableXlobOnLongVarX())
                throw exceptions
                        .getException(6008);
            lastGetWasNull = parm.isNull(); 
            return parm.getBlob(connection, exceptions);
        }
    }

    /**
     * Boolean reader. The parameter decides how non-boolean stored types map to true or false and
     * reports failures through exceptions.
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getBoolean(exceptions);
        }
    }

    /**
     * Byte reader that follows the same guard, lookup, flag and convert sequence as the other
     * primitive getters.
     */
    public byte getByte(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getByte(exceptions);
        }
    }

    /**
     * Passes -1 as the first argument together with the parameter's own transliterator. The string
     * and character-stream readers pass the same -1 in their first slot.
     */
    public byte[] getBytes(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getBytes(-1, parm.getTransliterator(),
                    exceptions);
        }
    }

    /**
     * Clob reader with a type gate, mirroring getBlob.
     */
    public Clob getClob(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            // CLOB, NCLOB and the raw type -10 are accepted without condition. LONGVARCHAR and
            // LONGNVARCHAR are accepted only when enableXlobOnLongVarX is true, and every other
            // type gets 6008. Example: for LONGNVARCHAR with the flag false, the first three tests
            // are true and the parenthesised clause is true through !enable, so the call throws.
            if (parm.sqlType != Types.CLOB && parm.sqlType != -10 && parm.sqlType != Types.NCLOB &&
                (parm.sqlType != Types.LONGVARCHAR && parm.sqlType != Types.LONGNVARCHAR
                || !connection.implConnection.enableXlobOnLongVarX()))
                throw exceptions.getException(6008);
            lastGetWasNull = parm.isNull();
            return parm.getClob(connection, exceptions);
        }
    }

    /**
     * Date reader without a calendar; the parameter does the conversion from its stored type.
     */
    public Date getDate(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getDate(exceptions);
        }
    }

    /**
     * The caller's Calendar goes straight to the parameter's conversion and is not inspected or
     * copied here.
     */
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getDate(cal, exceptions);
        }
    }

    /**
     * Double reader in the same shape as the other numeric getters.
     */
    public double getDouble(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getDouble(exceptions);
        }
    }

    /**
     * Float reader; any narrowing from the stored value happens inside the parameter.
     */
    public float getFloat(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getFloat(exceptions);
        }
    }

    /**
     * getInteger is the parameter's int reader. The name differs from the JDBC method, but the
     * flow is the same.
     */
    public int getInt(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getInteger(exceptions);
        }
    }

    /**
     * Long reader; the flag is set before conversion, as in every getter.
     */
    public long getLong(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull();
            return parm.getLong(exceptions);
        }
    }

    /**
     * A null out value returns null without any conversion. Otherwise BaseData maps the
     * parameter's sqlType to a Java object type code and the parameter converts to that code, so
     * the returned class follows the registered SQL type and not anything the caller passes.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            if (lastGetWasNull)
                return null;
            else
                return parm.getObject(BaseData
                        .mapJDBCTypeToJavaObjectType(parm.sqlType), -1,
                        connection, exceptions);
        }
    }

    /**
     * The type map is not consulted; the result equals getObject(parameterIndex). Taking the lock
     * again inside that call is fine because Java monitors are reentrant.
     */
    public Object getObject(int parameterIndex, Map map) throws SQLException {
        synchronized (synchronizer) {
            return getObject(parameterIndex);
        }
    }

    /**
     * Always throws 6003 with the method name in a one-element argument array. Every unsupported
     * method in this class builds its error this way.
     */
    public Ref getRef(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            String str[] = new String[1];
            str[0] = new String("CallableStatement.getRef");
            throw exceptions.getException(6003,
                    str);
        }
    }

    /**
     * Short reader; conversion and range handling belong to the parameter.
     */
    public short getShort(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getShort(exceptions);
        }
    }

    /**
     * String reader passing -1 as its first argument, the same value getBytes and
     * getCharacterStream use.
     */
    public String getString(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getString(-1, exceptions);
        }
    }

    /**
     * Time reader without a calendar.
     */
    public Time getTime(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getTime(exceptions);
        }
    }

    /**
     * Time reader that forwards the caller's Calendar to the parameter.
     */
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getTime(cal, exceptions);
        }
    }

    /**
     * The parameter returns its own timestamp object, and the java.sql.Timestamp is taken from
     * that object with getTimestamp. A null value returns early and reaches neither call.
     */
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            if (lastGetWasNull)
                return null;
            else
                return parm.getTimestamp(exceptions).getTimestamp();
        }
    }

    /**
     * Same early-null return as the plain form, with the Calendar passed to the parameter's
     * conversion.
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar cal)
            throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            if (lastGetWasNull)
                return null;
            else
                return parm.getTimestamp(cal, exceptions).getTimestamp();
        }
    }

    /**
     * Converts the requested type with changeExtTypeToSqlType, runs the guard, validates the
     * converted type, and stores a new parameter at the index under mode 2. The index getters look
     * it up under that same mode.
     */
    public void registerOutParameter(int parameterIndex, int sqlType)
            throws SQLException {
        synchronized (synchronizer) {
            // The conversion is computed before the guard, but validation of the result only
            // happens after the guard passes.
            int extType = changeExtTypeToSqlType(sqlType);

            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            validateSqlType(extType);
            // A scale of -1 means no explicit scale, the value setObjectInternal also tests for.
            // The three-argument overload puts the caller's scale in this slot.
            BaseParameter newParm = new BaseParameter(extType, 0, null, -1,
                    connection);

            currentParameters.set(parameterIndex,
                    2, newParm);
        }
    }

    /**
     * Identical to the two-argument form except that the caller's scale is stored in the new
     * parameter instead of -1.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
            throws SQLException {
        synchronized (synchronizer) {
            int extType = changeExtTypeToSqlType(sqlType);

            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            validateSqlType(extType);
            BaseParameter newParm = new BaseParameter(extType, 0, null, scale,
                    connection);

            currentParameters.set(parameterIndex,
                    2, newParm);
        }
    }

    /**
     * typeName is ignored, so registration goes by sqlType alone through the two-argument
     * overload.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
            throws SQLException {
        synchronized (synchronizer) {
            registerOutParameter(parameterIndex, sqlType);
        }
    }

    /**
     * Returns the flag left by the last getter after the usual guard, without looking at any
     * parameter. Right after init it is false.
     */
    public boolean wasNull() throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            return lastGetWasNull;
        }
    }

    // Look up a registered out parameter, fetching the out parameter data if needed
    BaseParameter getAndValidateOutParameter(int parameterIndex)
            throws SQLException {
        // Mode 2 matches the one registerOutParameter stores under, so only registered outputs are
        // found. An unregistered index gives error 6010 with SQLState 07009.
        BaseParameter parm = currentParameters.get(parameterIndex,
                2);

        // if no such parameter, throw exception
        if (parm == null)
            throw exceptions.getException(
                    6010, "07009");

        // If we haven't retrieved the out parms from the driver, do so.
        if (parm.getType() == 0) {
            // First asks implStatement for the out data. Results are drained only if the parameter
            // still has type 0 after this call.
            implStatement.getOutParameterData();

            if (parm.getType() == 0) {
                // we don't have the output results yet - look for them in the
                // pending results
                closeCurrentResults(3, true);
                
                // skip results until the one carrying the out parm data,
                // warning about each skipped result
                while (currentResultType != 1) {
                    // Each result passed over before type 1 adds warning 6084 when its type is 3
                    // and 6083 otherwise. Example: pending results of types 3, then 2, then 1 add
                    // 6084, advance, add 6083, advance, and stop at 1.
                    if (currentResultType == 3)
                        warnings.add(6084);
                    else
                        warnings.add(6083);

                    // The loop's only exit is reaching result type 1, so it ends when
                    // getNextResultType produces that type or throws.
                    getNextResultType();
                } 

                // Reaching result type 1 does not guarantee the value arrived; a parameter still
                // at type 0 here raises 6025.
                if (parm.getType() == 0)
                    throw exceptions
                            .getException(6025);
            }
        }

        return parm;
    }


    // Look up a registered out parameter, fetching the out parameter data if needed
    BaseParameter getAndValidateOutParameter(String parameterName)
            throws SQLException {
        // Same sequence as the index form, keyed by name. The named registration methods store
        // under this name with mode 2.
        BaseParameter parm = currentParameters.get(parameterName,
                2);

        // if no such parameter, throw exception
        if (parm == null)
            throw exceptions.getException(
                    6010, "07009");

        // If we haven't retrieved the out parms from the driver, do so.
        if (parm.getType() == 0) {
            // Same two-stage fetch as the index form: the direct request first, and result
            // scanning only if the type is still 0.
            implStatement.getOutParameterData();

            if (parm.getType() == 0) {
                // we don't have the output results yet - look for them in the
                // pending results
                closeCurrentResults(3, true);

                // skip results until the one carrying the out parm data,
                // warning about each skipped result
                while (currentResultType != 1) {
                    // Warning choice per skipped result: 6084 for type 3 and 6083 for any other
                    // type except the terminating 1.
                    if (currentResultType == 3)
                        warnings.add(6084);
                    else
                        warnings.add(6083);

                    getNextResultType();
                } 

                // Out data still missing after reaching result type 1 raises 6025.
                if (parm.getType() == 0)
                    throw exceptions
                            .getException(6025);
            }
        }

        return parm;
    }

    /**
     * Named registration checks supportsNamedParameters before the closed-statement guard. The
     * named setters and getters run the guard first, so the two groups can report different errors
     * on the same statement.
     */
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        synchronized (synchronizer) {
            // named parameters are only available if the database supports them
            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.registerOutParameter");
                throw exceptions.getException(
                        6003, str);
            }

            // As in the index form, the type conversion happens before the guard and validation
            // comes after it.
            int extType = changeExtTypeToSqlType(sqlType);

            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            validateSqlType(extType);
            BaseParameter newParm = new BaseParameter(extType, 0, null, -1,
                    connection);

            // Stored under the name with mode 2, which is what the named
            // getAndValidateOutParameter looks up.
            currentParameters.set(parameterName, 2, newParm);
        }
    }

    /**
     * Named registration with an explicit scale, in the same order of checks as the two-argument
     * named form.
     */
    public void registerOutParameter(String parameterName, int sqlType, int scale)
            throws SQLException {
        synchronized (synchronizer) {
            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.registerOutParameter");
                throw exceptions.getException(
                        6003, str);
            }

            int extType = changeExtTypeToSqlType(sqlType);

            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            validateSqlType(extType);
            BaseParameter newParm = new BaseParameter(extType, 0, null, scale,
                    connection);

            // The caller's scale is kept on the registered parameter, in place of the -1 the
            // two-argument form stores.
            currentParameters.set(parameterName, 2, newParm);
        }
    }

    /**
     * typeName is ignored, and the two-argument named form does all the work, including its
     * metadata check.
     */
    public void registerOutParameter(String parameterName, int sqlType, String typeName)
            throws SQLException {
        synchronized (synchronizer) {
            registerOutParameter(parameterName, sqlType);
        }
    }

    /**
     * Always throws 6003. It takes no lock and runs no guard, so it throws the same way on any
     * statement state.
     */
    public void setURL(String parameterName, URL url) throws SQLException {
        String str[] = new String[1];
        str[0] = new String("CallableStatement.setURL");
        throw exceptions.getException(6003, str);
    }

    /**
     * Binds a SQL null through setObjectInternal using the Java type code BaseData maps from
     * sqlType. A change of type is therefore flagged like any other binding.
     */
    public void setNull(String parameterName, int sqlType) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setNull");
                throw exceptions.getException(
                        6003, str);
            }

            setObjectInternal(parameterName, null, BaseData.mapJDBCTypeToJavaObjectType(sqlType), sqlType, -1);
        }
    }

    /**
     * Named boolean setter that bypasses setObjectInternal and writes the parameter directly, so
     * validateSqlType is not called on this path.
     */
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setBoolean");
                throw exceptions.getException(
                        6003, str);
            }

            // Fetches the named input slot. newParameterBindings is raised only when the slot's
            // previous sqlType differs, so repeated setBoolean calls on one slot leave the flag
            // alone. Example: a slot last bound with setInt holds INTEGER, so the flag is set and
            // the type becomes BIT.
            BaseParameter parm = currentParameters.getParameter(parameterName); 
            if (parm.sqlType != Types.BIT)
                currentParameters.newParameterBindings = true;
            parm.setBoolean(x);
            // The type is assigned after the comparison above, which must see the old type for the
            // change test to work.
            parm.sqlType = Types.BIT;
        }
    }

    /**
     * Same direct-write pattern as setBoolean, with TINYINT as the type compared and stored.
     */
    public void setByte(String parameterName, byte x) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setByte");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = currentParameters.getParameter(parameterName);
            if (parm.sqlType != Types.TINYINT)
                currentParameters.newParameterBindings = true;
            parm.setByte(x);
            parm.sqlType = Types.TINYINT;
        }
    }

    /**
     * Direct write with SMALLINT, flagging new bindings only on a type change.
     */
    public void setShort(String parameterName, short x) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setShort");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = currentParameters.getParameter(parameterName);
            if (parm.sqlType != Types.SMALLINT)
                currentParameters.newParameterBindings = true;
            parm.setShort(x);
            parm.sqlType = Types.SMALLINT;
        }
    }

    /**
     * Direct write with INTEGER through the parameter's setInteger.
     */
    public void setInt(String parameterName, int x) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setInt");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = currentParameters.getParameter(parameterName); 
            if (parm.sqlType != Types.INTEGER)
                currentParameters.newParameterBindings = true;
            parm.setInteger(x);
            parm.sqlType = Types.INTEGER;
        }
    }

    /**
     * Direct write with BIGINT.
     */
    public void setLong(String parameterName, long x) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setLong");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = currentParameters.getParameter(parameterName);
            if (parm.sqlType != Types.BIGINT)
                currentParameters.newParameterBindings = true;
            parm.setLong(x);
            parm.sqlType = Types.BIGINT;
        }
    }

    /**
     * float values are bound as REAL, not as Types.FLOAT.
     */
    public void setFloat(String parameterName, float x) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setFloat");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = currentParameters.getParameter(parameterName);
            if (parm.sqlType != Types.REAL)
                currentParameters.newParameterBindings = true;
            parm.setFloat(x);
            parm.sqlType = Types.REAL;
        }
    }

    /**
     * double values are bound as DOUBLE, with the same change test on the slot's type.
     */
    public void setDouble(String parameterName, double x) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setDouble");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = currentParameters.getParameter(parameterName);
            if (parm.sqlType != Types.DOUBLE)
                currentParameters.newParameterBindings = true;
            parm.setDouble(x);
            parm.sqlType = Types.DOUBLE;
        }
    }

    /**
     * Uses code 8, the same code setObjectInternal switches to after a scale conversion, with
     * NUMERIC and no scale, so the decimal conversion in setObjectInternal is skipped here.
     */
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setBigDecimal");
                throw exceptions.getException(
                        6003, str);
            }

            setObjectInternal(parameterName, x, 8, Types.NUMERIC, -1);
        }
    }

    /**
     * Binds with code 10 and VARCHAR. setNString uses the same code with NVARCHAR, so only the SQL
     * type tells the two apart.
     */
    public void setString(String parameterName, String x) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setString");
                throw exceptions.getException(
                        6003, str);
            }

            setObjectInternal(parameterName, x, 10, Types.VARCHAR, -1);
        }
    }

    /**
     * Binds the array with code 2 as VARBINARY.
     */
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setBytes");
                throw exceptions.getException(
                        6003, str);
            }

            setObjectInternal(parameterName, x, 2, Types.VARBINARY, -1); 
        }
    }

    /**
     * Clones the Date before locking, so later changes the caller makes to its own object do not
     * reach the bound value. Only the calendar-free setDate and setTime clone; the Calendar forms
     * pass the value through BaseData.applyCalender instead.
     */
    public void setDate(String parameterName, Date x) throws SQLException {
        if (x != null)
            x = (Date) x.clone(); 
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setDate");
                throw exceptions.getException(
                        6003, str);
            }

            setObjectInternal(parameterName, x, 11, Types.DATE, -1); 
        }
    }

    /**
     * Clones the Time for the same reason as setDate, then binds it with code 12 as TIME.
     */
    public void setTime(String parameterName, Time x) throws SQLException {
        if (x != null)
            x = (Time) x.clone(); 
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setTime");
                throw exceptions.getException(
                        6003, str);
            }

            setObjectInternal(parameterName, x, 12, Types.TIME, -1); 
        }
    }

    /**
     * Passes the time, cal and true to BaseData.applyCalender and binds the result with the same
     * code 12 and TIME as the plain form.
     */
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setTime");
                throw exceptions.getException(
                        6003, str);
            }

            setObjectInternal(parameterName, BaseData.applyCalender(x, cal, true), 12, Types.TIME,
                    -1); 
        }
    }

    /**
     * Non-null values are wrapped in a BaseTimestamp with a null calendar, and a null is bound as
     * null with the same code 13. The wrapper is therefore never built around null.
     */
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setTimestamp");
                throw exceptions.getException(
                        6003, str);
            }

            if (x == null)
                setObjectInternal(parameterName, null, 13,
                        Types.TIMESTAMP, -1); 
            else
                setObjectInternal(parameterName, new BaseTimestamp(x, null), 13,
                        Types.TIMESTAMP, -1);    
        }
    }

    /**
     * Same as the plain form except that the caller's Calendar goes into the BaseTimestamp
     * wrapper.
     */
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
            throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setTimestamp");
                throw exceptions.getException(
                        6003, str);
            }

            if (x == null)
                setObjectInternal(parameterName, null, 13,
                        Types.TIMESTAMP, -1);
            else
                setObjectInternal(parameterName,
                        new BaseTimestamp(x, cal), 13,
                        Types.TIMESTAMP, -1);
        }
    }

    /**
     * Widens the int length to long and delegates; the long overload does the guard and the
     * named-parameter check.
     */
    public void setAsciiStream(String parameterName, InputStream x, int length)
            throws SQLException {
        synchronized (synchronizer) {
            setAsciiStream(parameterName, x, (long) length);
        }
    }

    /**
     * int-to-long delegation to the long setBinaryStream, which does all the checks.
     */
    public void setBinaryStream(String parameterName, InputStream x, int length)
            throws SQLException {
        synchronized (synchronizer) {
            setBinaryStream(parameterName, x, (long) length);
        }
    }

    /**
     * Shared binding step for named setters: it validates sqlType, optionally converts decimals,
     * and updates the slot's type and data. It neither locks nor guards; every caller in this
     * class holds the lock and has already passed the guard.
     */
    protected final void setObjectInternal(String parmName, Object data, int objectType, int sqlType,
            int scale) throws SQLException {
        validateSqlType(sqlType);

        // with an explicit scale, decimal data is converted to a BigDecimal up front
        if (scale != -1 && (sqlType == Types.DECIMAL || sqlType == Types.NUMERIC)) {
            BaseData baseData = new BaseData(objectType, data, connection);
            data = baseData.getBigDecimal(scale, exceptions); 
            objectType = 8;
            scale = -1;
        }

        BaseParameter parm = currentParameters.getParameter(parmName);
        // The change flag is raised only on an actual type change, the same rule the primitive
        // setters apply themselves.
        if (parm.sqlType != sqlType) {
            parm.sqlType = sqlType;
            currentParameters.newParameterBindings = true;
        }

        // Data and scale are written after the type update; the scale written is the reset -1
        // whenever the decimal branch ran.
        parm.setData(objectType, data);
        parm.scale = scale;
    }

    /**
     * Resolves the SQL type and the Java data type code. A code of 0 is rejected with 6069, while
     * the other two setObject overloads use 6033 for the same case.
     */
    public void setObject(String parameterName, Object x, int targetSqlType, int scale)
            throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setObject");
                throw exceptions.getException(
                        6003, str);
            }

            int sqlType = changeExtTypeToSqlType(targetSqlType); 
            int dataType = BaseData.getJavaObjectType(x, sqlType); 
            if (dataType == 0) {
                throw exceptions.getException(6069);
            }
            else {  // special cases for streams and xlobs
            // Clob values (code 20) and Blob values (code 19) that are not this driver's object on
            // this same connection are re-bound as streams, with the length cast to int. The
            // unbraced chain pairs the first else with isNType and the next else with the Clob
            // test. A BaseClob from this connection takes none of these branches and is bound
            // directly.
            if (dataType == 20 && 
                    (!(x instanceof BaseClob) || ((BaseClob)x).connection != connection)) 
                if (isNType(sqlType))
                    setNCharacterStream(parameterName,((Clob)x).getCharacterStream(),
                                        (int)(((Clob)x).length()));
                else
                    setCharacterStream(parameterName,((Clob)x).getCharacterStream(),
                                        (int)(((Clob)x).length()));
            else if (dataType == 19 &&
                     (!(x instanceof BaseBlob) || ((BaseBlob)x).connection != connection))
                setBinaryStream(parameterName, ((Blob)x).getBinaryStream(),
                                (int)(((Blob)x).length()));
            else {
              // Timestamps get a BaseTimestamp with no calendar, guarded against null. Every other
              // value passes through wrapStreamFromSetObject.
              if (dataType == 13) {
                if (x != null)
                  x = new BaseTimestamp((Timestamp)x, null);
              }
              else {
                x = wrapStreamFromSetObject(x);
              }
              // This is the only setObject overload that forwards the caller's scale, so only it
              // can trigger the decimal conversion in setObjectInternal.
              setObjectInternal(parameterName, x, dataType, sqlType, scale);
            }
          }
        }
    }

    /**
     * Same flow as the four-argument form, but a code of 0 raises 6033 and the scale is always -1.
     */
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setObject");
                throw exceptions.getException(
                        6003, str);
            }

            int sqlType = changeExtTypeToSqlType(targetSqlType); 
            int dataType = BaseData.getJavaObjectType(x, sqlType); 
            if (dataType == 0) {
                throw exceptions.getException(6033);
            }
            else {  // special cases for streams and xlobs
            // Clob and Blob redirection matches the four-argument form, including the N-type
            // choice made from the converted sqlType.
            if (dataType == 20 && 
                    (!(x instanceof BaseClob) || ((BaseClob)x).connection != connection)) 
                if (isNType(sqlType))
                    setNCharacterStream(parameterName,((Clob)x).getCharacterStream(),
                                        (int)(((Clob)x).length()));
                else 
                    setCharacterStream(parameterName,((Clob)x).getCharacterStream(),
                                        (int)(((Clob)x).length()));
            else if (dataType == 19 &&
                     (!(x instanceof BaseBlob) || ((BaseBlob)x).connection != connection))
                setBinaryStream(parameterName, ((Blob)x).getBinaryStream(),
                                (int)(((Blob)x).length()));
            else {
              if (dataType == 13) {
                if (x != null)
                  x = new BaseTimestamp((Timestamp)x, null);
              }
              else {
                x = wrapStreamFromSetObject(x);
              }
              // A scale of -1 means setObjectInternal never runs its decimal conversion for values
              // bound through this overload.
              setObjectInternal(parameterName, x, dataType, sqlType, -1); 
            }
          }
        }
    }

    /**
     * With no target type, getJavaObjectType is asked with 0, and the SQL type comes from the data
     * code.
     */
    public void setObject(String parameterName, Object x) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setObject");
                throw exceptions.getException(
                        6003, str);
            }

            int dataType = BaseData.getJavaObjectType(x, 0);
            if (dataType == 0) {
                throw exceptions.getException(6033);
            }
            else {  // special cases for streams and xlobs
            // Has no N-type branch: a foreign Clob always goes through setCharacterStream.
            if (dataType == 20 && 
                    (!(x instanceof BaseClob) || ((BaseClob)x).connection != connection)) 
                setCharacterStream(parameterName,((Clob)x).getCharacterStream(),
                                    (int)(((Clob)x).length()));
            else if (dataType == 19 &&
                     (!(x instanceof BaseBlob) || ((BaseBlob)x).connection != connection))
                setBinaryStream(parameterName, ((Blob)x).getBinaryStream(),
                                (int)(((Blob)x).length()));
            else {
              if (dataType == 13) {
                x = new BaseTimestamp((Timestamp)x, null);
              }
              else {
                x = wrapStreamFromSetObject(x);
              }

              // The SQL type is picked by the impl connection of implStatement, from the Java data
              // code alone.
              BaseImplConnection implConnection = implStatement.implConnection;
              setObjectInternal(parameterName, x, dataType, implConnection.mapJavaTypeToSQLType(dataType), -1);
            }
          }
        }
    }

    /**
     * int-to-long delegation for character streams.
     */
    public void setCharacterStream(String parameterName, Reader reader, int length)
            throws SQLException {
        synchronized (synchronizer) {
            setCharacterStream(parameterName, reader, (long) length);
        }
    }

    /**
     * The date, cal and true go to BaseData.applyCalender. No clone is made here, unlike the
     * calendar-free setDate.
     */
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setDate");
                throw exceptions.getException(
                        6003, str);
            }

            setObjectInternal(parameterName, BaseData.applyCalender(x, cal, true), 11, Types.DATE,
                    -1);
        }
    }

    /**
     * typeName is ignored. There is no lock here, but the delegate takes it.
     */
    public void setNull(String parameterName, int sqlType, String typeName)
            throws SQLException {
        setNull(parameterName, sqlType);
    }

    /**
     * Named getters run the guard first, then the named-parameter check, then the lookup by name.
     * The registration methods check in the opposite order.
     */
    public String getString(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getString");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getString(-1, exceptions);
        }
    }

    /**
     * Named boolean reader; apart from the name lookup it mirrors getBoolean(int).
     */
    public boolean getBoolean(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getBoolean");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getBoolean(exceptions);
        }
    }

    /**
     * Named byte reader, with the same checks and flag handling.
     */
    public byte getByte(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getByte");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getByte(exceptions);
        }
    }

    /**
     * Named short reader.
     */
    public short getShort(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getShort");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getShort(exceptions);
        }
    }

    /**
     * Named int reader through the parameter's getInteger.
     */
    public int getInt(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getInt");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getInteger(exceptions);
        }
    }

    /**
     * Named long reader.
     */
    public long getLong(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getLong");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getLong(exceptions);
        }
    }

    /**
     * Named float reader.
     */
    public float getFloat(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getFloat");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getFloat(exceptions);
        }
    }

    /**
     * Named double reader.
     */
    public double getDouble(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getDouble");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getDouble(exceptions);
        }
    }

    /**
     * Named bytes reader, passing -1 and the parameter's transliterator like the index form.
     */
    public byte[] getBytes(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getBytes");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getBytes(-1, parm.getTransliterator(),
                    exceptions);
        }
    }

    /**
     * Named date reader without a calendar.
     */
    public Date getDate(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getDate");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getDate(exceptions);
        }
    }

    /**
     * Named time reader without a calendar.
     */
    public Time getTime(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getTime");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getTime(exceptions);
        }
    }

    /**
     * Same early return for null as the index form, before the timestamp object is unwrapped.
     */
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getTimestamp");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            if (lastGetWasNull)
                return null;
            else
                return parm.getTimestamp(exceptions).getTimestamp();
        }
    }

    /**
     * Maps the registered sqlType to a Java type code exactly as getObject(int) does, and returns
     * null early for a null value.
     */
    public Object getObject(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getObject");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            if (lastGetWasNull)
                return null;
            else
                return parm.getObject(BaseData
                        .mapJDBCTypeToJavaObjectType(parm.sqlType), -1,
                        connection, exceptions);
        }
    }

    /**
     * Named BigDecimal reader; there is no scale overload for names.
     */
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getBigDecimal");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getBigDecimal(exceptions);
        }
    }

    /**
     * The map is ignored, just as in the index form.
     */
    public Object getObject(String parameterName, Map map) throws SQLException {
        synchronized (synchronizer) {
            return getObject(parameterName);
        }
    }

    /**
     * Unsupported: throws 6003 without taking the lock, unlike getRef(int), which locks first.
     */
    public Ref getRef(String parameterName) throws SQLException {
        String str[] = new String[1];
        str[0] = new String("CallableStatement.getRef");
        throw exceptions.getException(6003, str);
    }

    /**
     * Named Blob reader applying the same BLOB or LONGVARBINARY gate as the index form.
     */
    public Blob getBlob(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getBlob");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            // Same precedence as the index form: it throws unless the type is BLOB, or
            // LONGVARBINARY with enableXlobOnLongVarX true.
            if (parm.sqlType != Types.BLOB && parm.sqlType != Types.LONGVARBINARY || parm.sqlType == Types.LONGVARBINARY && !connection.implConnection.enableXlobOnLongVarX()) 
                throw exceptions
                        .getException(6008);
            lastGetWasNull = parm.isNull(); 
            return parm.getBlob(connection, exceptions);
        }
    }

    /**
     * Named Clob reader with the same accepted types as getClob(int).
     */
    public Clob getClob(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getClob");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            // Accepts CLOB, NCLOB and -10 unconditionally, and the two long character types only
            // with enableXlobOnLongVarX true.
            if (parm.sqlType != Types.CLOB && parm.sqlType != -10 && parm.sqlType != Types.NCLOB &&
                (parm.sqlType != Types.LONGVARCHAR && parm.sqlType != Types.LONGNVARCHAR
                || !connection.implConnection.enableXlobOnLongVarX()))
                throw exceptions
                        .getException(6008);
            lastGetWasNull = parm.isNull(); 
            return parm.getClob(connection, exceptions);
        }
    }

    /**
     * Named array reader, built from the parameter's sqlType and this statement.
     */
    public Array getArray(String parameterName) throws SQLException {
        BaseParameter parm;

        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getArray");
                throw exceptions.getException(
                        6003, str);
            }

            parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getArray(parm.sqlType, this);
        }
    }

    /**
     * Named date reader forwarding the Calendar to the parameter.
     */
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getDate");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getDate(cal, exceptions);
        }
    }

    /**
     * Named time reader forwarding the Calendar.
     */
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getTime");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            return parm.getTime(cal, exceptions);
        }
    }

    /**
     * Named timestamp reader with a Calendar and an early null return.
     */
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getTimestamp");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull(); 
            if (lastGetWasNull)
                return null;
            else
                return parm.getTimestamp(cal, exceptions).getTimestamp();
        }
    }

    /**
     * Unsupported: always throws 6003, with no lock and no guard.
     */
    public java.net.URL getURL(int parameterIndex) throws SQLException {
        String str[] = new String[1];
        str[0] = new String("CallableStatement.getURL");
        throw exceptions.getException(6003, str);
    }

    /**
     * Unsupported by name as well, with the same method name in the error argument.
     */
    public java.net.URL getURL(String parameterName) throws SQLException {
        String str[] = new String[1];
        str[0] = new String("CallableStatement.getURL");
        throw exceptions.getException(6003, str);
    }

    /**
     * The reader is built by the parameter from -1, the connection and exceptions. Its lifetime
     * relative to the statement is decided by the parameter.
     */
    public java.io.Reader getCharacterStream(int parameterIndex)
            throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            BaseParameter parm = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = parm.isNull(); 
            return parm.getCharacterStreamReader(-1, connection, exceptions);
        }
    }

    /**
     * Named character-stream reader; it checks named support before the lookup.
     */
    public java.io.Reader getCharacterStream(String parameterName)
            throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.getCharacterStream");
                throw exceptions.getException(
                        6003, str);
            }

            BaseParameter parm = getAndValidateOutParameter(parameterName);
            lastGetWasNull = parm.isNull();
            return parm.getCharacterStreamReader(-1, connection, exceptions);
        }
    }

    /**
     * Returns exactly what getCharacterStream returns. No separate handling for national character
     * types exists here.
     */
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            return getCharacterStream(parameterIndex);
        }
    }

    /**
     * Named N form that delegates to the plain named reader.
     */
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            return getCharacterStream(parameterName);
        }
    }

    /**
     * Same result as getString; the N variant adds no conversion.
     */
    public String getNString(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            return getString(parameterIndex);
        }
    }

    /**
     * Named N string that delegates to getString(String).
     */
    public String getNString(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            return getString(parameterName);
        }
    }

    /**
     * Passes -1L as the length to the long overload.
     */
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        synchronized (synchronizer) {
            setAsciiStream(parameterName, x, -1L);
        }
    }

    /**
     * Wraps a non-null stream in BaseInputStreamWrapper, marks it with setIsInputStream, and binds
     * it with code 15 as LONGVARCHAR. A null stream binds null with the same code and type, so the
     * type-change test behaves the same either way.
     */
    public void setAsciiStream(String parameterName, InputStream x, long length)
            throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setAsciiStream");
                throw exceptions.getException(
                        6003, str);
            }

            if (x != null) { 
                BaseInputStreamWrapper bisw = new BaseInputStreamWrapper(x, length, connection, exceptions);
                bisw.setIsInputStream();
                setObjectInternal(parameterName, bisw, 15, Types.LONGVARCHAR, -1);
            }
            else 
                setObjectInternal(parameterName, null, 15, Types.LONGVARCHAR, -1); 
        }
    }

    /**
     * Passes -1L as the length to the long overload.
     */
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        synchronized (synchronizer) {
            setBinaryStream(parameterName, x, -1L);
        }
    }

    /**
     * Same wrapping as setAsciiStream but with code 14 and LONGVARBINARY.
     */
    public void setBinaryStream(String parameterName, InputStream x, long length)
            throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setBinaryStream");
                throw exceptions.getException(
                        6003, str);
            }

            if (x != null) { 
                BaseInputStreamWrapper bisw = new BaseInputStreamWrapper(
                        x, length, connection, exceptions);
                bisw.setIsInputStream();
                setObjectInternal(parameterName, bisw, 14, Types.LONGVARBINARY, -1);
            }
            else 
                setObjectInternal(parameterName, null, 14, Types.LONGVARBINARY, -1); 
        }
    }

    /**
     * x is dereferenced for its stream and length before setBinaryStream runs, so a null Blob
     * throws NullPointerException before the guard or the named-parameter check.
     */
    public void setBlob(String parameterName, Blob x) throws SQLException {
        synchronized (synchronizer) {
            setBinaryStream(parameterName, x.getBinaryStream(), x.length());
        }
    }

    /**
     * Stream form of setBlob with length -1L, bound as LONGVARBINARY.
     */
    public void setBlob(String parameterName, InputStream x) throws SQLException {
        synchronized (synchronizer) {
            setBinaryStream(parameterName, x, -1L);
        }
    }

    /**
     * Delegates with the caller's length unchanged.
     */
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        synchronized (synchronizer) {
            setBinaryStream(parameterName, x, length);
        }
    }

    /**
     * Passes -1L as the length to the long overload.
     */
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        synchronized (synchronizer) {
            setCharacterStream(parameterName, reader, -1L);
        }
    }

    /**
     * Wraps a non-null reader in BaseCharacterStreamWrapper and binds it with code 18 as
     * LONGVARCHAR. A null reader binds null with the same code and type.
     */
    public void setCharacterStream(String parameterName, Reader reader, long length)
            throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setCharacterStream");
                throw exceptions.getException(
                        6003, str);
            }

            if (reader != null) {
                BaseCharacterStreamWrapper bcsw = new BaseCharacterStreamWrapper(
                        reader, length, connection, exceptions);
                bcsw.setIsInputStream();
                setObjectInternal(parameterName, bcsw, 18, Types.LONGVARCHAR, -1);
            }
            else 
                setObjectInternal(parameterName, null, 18, Types.LONGVARCHAR, -1); 
        }
    }

    /**
     * x is dereferenced for its reader and length, so a null Clob throws NullPointerException
     * before any check in setCharacterStream.
     */
    public void setClob(String parameterName, Clob x) throws SQLException {
        synchronized (synchronizer) {
            setCharacterStream(parameterName, x.getCharacterStream(), x.length());
        }
    }

    /**
     * Reader form of setClob with length -1L.
     */
    public void setClob(String parameterName, Reader reader) throws SQLException {
        synchronized (synchronizer) {
            setCharacterStream(parameterName, reader, -1L);
        }
    }

    /**
     * Delegates with the caller's length.
     */
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        synchronized (synchronizer) {
            setCharacterStream(parameterName, reader, length);
        }
    }

    /**
     * Passes -1L to the long N overload.
     */
    public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
        synchronized (synchronizer) {
            setNCharacterStream(parameterName, reader, -1L);
        }
    }

    /**
     * Same as setCharacterStream except that the SQL type is LONGNVARCHAR, which is the only thing
     * separating national streams here.
     */
    public void setNCharacterStream(String parameterName, Reader reader, long length)
            throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setNCharacterStream");
                throw exceptions.getException(
                        6003, str);
            }

            if (reader != null) { 
                BaseCharacterStreamWrapper bcsw = new BaseCharacterStreamWrapper(
                        reader, length, connection, exceptions); 
                bcsw.setIsInputStream();
                setObjectInternal(parameterName, bcsw, 18, Types.LONGNVARCHAR, -1); 
            }
            else
                setObjectInternal(parameterName, null, 18, Types.LONGNVARCHAR, -1); 
        }
    }

    /**
     * Delegates to setNCharacterStream with -1L.
     */
    public void setNClob(String parameterName, Reader reader) throws SQLException {
        synchronized (synchronizer) {
            setNCharacterStream(parameterName, reader, -1L);
        }
    }

    /**
     * Delegates with the caller's length.
     */
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        synchronized (synchronizer) {
            setNCharacterStream(parameterName, reader, length);
        }
    }

    /**
     * Binds with code 10, as setString does, but as NVARCHAR.
     */
    public void setNString(String parameterName, String x) throws SQLException {
        synchronized (synchronizer) {
            if (state == 4 || connection.implConnection == null
                    || connection.implConnection.connectionStatus == 1)
                throw exceptions
                        .getException(6009);

            DatabaseMetaData metaData = connection.getMetaData();
            if (!metaData.supportsNamedParameters()) {
                String str[] = new String[1];
                str[0] = new String("CallableStatement.setNString");
                throw exceptions.getException(
                        6003, str);
            }

            setObjectInternal(parameterName, x, 10, Types.NVARCHAR, -1);
        }
    }

    // JDBC 4.1: the value as an object of the given class, when it is one.
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        Object value = getObject(parameterIndex);
        // A null value passes through, since casting null succeeds. A non-null value of another
        // class throws SQLState 22018 instead of ClassCastException, and no conversion is
        // attempted. Example: if getObject returns a String and Integer.class is requested,
        // isInstance fails and the call throws. There is no lock here; getObject takes it.
        if (value != null && !type.isInstance(value)) {
            throw new SQLException("Cannot convert " + value.getClass().getName() + " to " + type.getName(), "22018");
        }
        return type.cast(value);
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        // Same check on the named getObject result; a subclass of the requested type passes
        // isInstance.
        Object value = getObject(parameterName);
        if (value != null && !type.isInstance(value)) {
            throw new SQLException("Cannot convert " + value.getClass().getName() + " to " + type.getName(), "22018");
        }
        return type.cast(value);
    }
}
