/*
 * Stand-in for SpyResultSetMetaData of the DB2 driver's spy layer (JDBC call logging), which is not shipped with
 * the drivers' wire-protocol layer; this holds only the members the spy wrappers call.
 */
package com.cymelia.docushare.jdbcspydb2;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** Result set metadata whose calls are logged. */
public class SpyResultSetMetaData implements ResultSetMetaData {

    private final ResultSetMetaData realMetaData;
    private final SpyLogger spyLogger;

    public SpyResultSetMetaData(ResultSetMetaData realMetaData, SpyLogger spyLogger) {
        this.realMetaData = realMetaData;
        this.spyLogger = spyLogger;
    }

    public String toString() {
        return "ResultSetMetaData(" + realMetaData + ")";
    }

    public String getCatalogName(int p1) throws SQLException { spyLogger.println("\n" + this + ".getCatalogName(" + p1 + ")"); spyLogger.enter(); String r; try { r = realMetaData.getCatalogName(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public String getColumnClassName(int p1) throws SQLException { spyLogger.println("\n" + this + ".getColumnClassName(" + p1 + ")"); spyLogger.enter(); String r; try { r = realMetaData.getColumnClassName(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public int getColumnCount() throws SQLException { spyLogger.println("\n" + this + ".getColumnCount()"); spyLogger.enter(); int r; try { r = realMetaData.getColumnCount(); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public int getColumnDisplaySize(int p1) throws SQLException { spyLogger.println("\n" + this + ".getColumnDisplaySize(" + p1 + ")"); spyLogger.enter(); int r; try { r = realMetaData.getColumnDisplaySize(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public String getColumnLabel(int p1) throws SQLException { spyLogger.println("\n" + this + ".getColumnLabel(" + p1 + ")"); spyLogger.enter(); String r; try { r = realMetaData.getColumnLabel(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public String getColumnName(int p1) throws SQLException { spyLogger.println("\n" + this + ".getColumnName(" + p1 + ")"); spyLogger.enter(); String r; try { r = realMetaData.getColumnName(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public int getColumnType(int p1) throws SQLException { spyLogger.println("\n" + this + ".getColumnType(" + p1 + ")"); spyLogger.enter(); int r; try { r = realMetaData.getColumnType(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public String getColumnTypeName(int p1) throws SQLException { spyLogger.println("\n" + this + ".getColumnTypeName(" + p1 + ")"); spyLogger.enter(); String r; try { r = realMetaData.getColumnTypeName(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public int getPrecision(int p1) throws SQLException { spyLogger.println("\n" + this + ".getPrecision(" + p1 + ")"); spyLogger.enter(); int r; try { r = realMetaData.getPrecision(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public int getScale(int p1) throws SQLException { spyLogger.println("\n" + this + ".getScale(" + p1 + ")"); spyLogger.enter(); int r; try { r = realMetaData.getScale(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public String getSchemaName(int p1) throws SQLException { spyLogger.println("\n" + this + ".getSchemaName(" + p1 + ")"); spyLogger.enter(); String r; try { r = realMetaData.getSchemaName(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public String getTableName(int p1) throws SQLException { spyLogger.println("\n" + this + ".getTableName(" + p1 + ")"); spyLogger.enter(); String r; try { r = realMetaData.getTableName(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public boolean isAutoIncrement(int p1) throws SQLException { spyLogger.println("\n" + this + ".isAutoIncrement(" + p1 + ")"); spyLogger.enter(); boolean r; try { r = realMetaData.isAutoIncrement(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public boolean isCaseSensitive(int p1) throws SQLException { spyLogger.println("\n" + this + ".isCaseSensitive(" + p1 + ")"); spyLogger.enter(); boolean r; try { r = realMetaData.isCaseSensitive(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public boolean isCurrency(int p1) throws SQLException { spyLogger.println("\n" + this + ".isCurrency(" + p1 + ")"); spyLogger.enter(); boolean r; try { r = realMetaData.isCurrency(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public boolean isDefinitelyWritable(int p1) throws SQLException { spyLogger.println("\n" + this + ".isDefinitelyWritable(" + p1 + ")"); spyLogger.enter(); boolean r; try { r = realMetaData.isDefinitelyWritable(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public int isNullable(int p1) throws SQLException { spyLogger.println("\n" + this + ".isNullable(" + p1 + ")"); spyLogger.enter(); int r; try { r = realMetaData.isNullable(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public boolean isReadOnly(int p1) throws SQLException { spyLogger.println("\n" + this + ".isReadOnly(" + p1 + ")"); spyLogger.enter(); boolean r; try { r = realMetaData.isReadOnly(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public boolean isSearchable(int p1) throws SQLException { spyLogger.println("\n" + this + ".isSearchable(" + p1 + ")"); spyLogger.enter(); boolean r; try { r = realMetaData.isSearchable(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public boolean isSigned(int p1) throws SQLException { spyLogger.println("\n" + this + ".isSigned(" + p1 + ")"); spyLogger.enter(); boolean r; try { r = realMetaData.isSigned(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public boolean isWrapperFor(Class<?> p1) throws SQLException { spyLogger.println("\n" + this + ".isWrapperFor(" + p1 + ")"); spyLogger.enter(); boolean r; try { r = realMetaData.isWrapperFor(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public boolean isWritable(int p1) throws SQLException { spyLogger.println("\n" + this + ".isWritable(" + p1 + ")"); spyLogger.enter(); boolean r; try { r = realMetaData.isWritable(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
    public <T> T unwrap(Class<T> p1) throws SQLException { spyLogger.println("\n" + this + ".unwrap(" + p1 + ")"); spyLogger.enter(); T r; try { r = realMetaData.unwrap(p1); } catch (Throwable t) { spyLogger.leave(); throw spyLogger.sqlException(t); } spyLogger.leave(); spyLogger.println("OK (" + r + ")"); return r; }
}
