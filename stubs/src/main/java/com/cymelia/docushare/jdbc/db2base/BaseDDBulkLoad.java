/*
 * Stand-in for BaseDDBulkLoad of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilException;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

/**
 * Bulk loading of a table. The load settings are kept here; loading and exporting run through the
 * bulk protocol of the wire-protocol layer, which is not shipped (and need a bulk licence).
 */
public class BaseDDBulkLoad implements com.cymelia.docushare.jdbc.extensions.DDBulkLoad {

    private final Properties settings = new Properties();
    private SQLWarning warnings;

    protected BaseDDBulkLoad() {
    }

    public BaseDDBulkLoad(BaseConnection connection) {
    }

    private long number(String name) {
        return Long.parseLong(settings.getProperty(name, "-1"));
    }

    private void set(String name, Object value) {
        if (value == null) {
            settings.remove(name);
        } else {
            settings.setProperty(name, String.valueOf(value));
        }
    }

    public void close() {
        settings.clear();
        warnings = null;
    }

    public SQLWarning getWarnings() { return warnings; }
    public void clearWarnings() { warnings = null; }

    public long load(File file) throws SQLException { throw UtilException.sqlNotShipped(); }
    public long load(ResultSet source) throws SQLException { throw UtilException.sqlNotShipped(); }
    public long export(File file) throws SQLException { throw UtilException.sqlNotShipped(); }
    public long export(ResultSet source, File file) throws SQLException { throw UtilException.sqlNotShipped(); }
    public Properties validateTableFromFile() throws SQLException { throw UtilException.sqlNotShipped(); }

    public Properties getProperties() {
        return (Properties) settings.clone();
    }

    public void setProperties(Properties props) {
        for (String name : props.stringPropertyNames()) {
            settings.setProperty(name, props.getProperty(name));
        }
    }

    public String getTableName() { return settings.getProperty("tableName"); }
    public void setTableName(String v) { set("tableName", v); }
    public long getTimeout() { return number("timeout"); }
    public void setTimeout(long v) { set("timeout", v); }
    public long getCharacterThreshold() { return number("characterThreshold"); }
    public void setCharacterThreshold(long v) { set("characterThreshold", v); }
    public long getBinaryThreshold() { return number("binaryThreshold"); }
    public void setBinaryThreshold(long v) { set("binaryThreshold", v); }
    public long getErrorTolerance() { return number("errorTolerance"); }
    public void setErrorTolerance(long v) { set("errorTolerance", v); }
    public long getWarningTolerance() { return number("warningTolerance"); }
    public void setWarningTolerance(long v) { set("warningTolerance", v); }
    public String getCodePage() { return settings.getProperty("codePage"); }
    public void setCodePage(String v) { set("codePage", v); }
    public long getReadBufferSize() { return number("readBufferSize"); }
    public void setReadBufferSize(long v) { set("readBufferSize", v); }
    public long getBatchSize() { return number("batchSize"); }
    public void setBatchSize(long v) { set("batchSize", v); }
    public long getStartPosition() { return number("startPosition"); }
    public void setStartPosition(long v) { set("startPosition", v); }
    public long getNumRows() { return number("numRows"); }
    public void setNumRows(long v) { set("numRows", v); }
    public String getLogFile() { return settings.getProperty("logFile"); }
    public void setLogFile(String v) { set("logFile", v); }
    public String getDiscardFile() { return settings.getProperty("discardFile"); }
    public void setDiscardFile(String v) { set("discardFile", v); }
    public String getConfigFile() { return settings.getProperty("configFile"); }
    public void setConfigFile(String v) { set("configFile", v); }
}
