/*
 * Stand-in for DDBulkLoad of the bundled JDBC drivers' extension interfaces, which are not shipped with the
 * drivers' wire-protocol layer; this declares only the members the drivers and their wrappers call.
 */
package com.cymelia.docushare.jdbc.extensions;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

/** Bulk loading of a table from a CSV file or a result set, and export to CSV. */
public interface DDBulkLoad {

    void close();

    void clearWarnings() throws SQLException;

    SQLWarning getWarnings() throws SQLException;

    long export(File file) throws SQLException;

    long export(ResultSet source, File file) throws SQLException;

    long load(File file) throws SQLException;

    long load(ResultSet source) throws SQLException;

    Properties validateTableFromFile() throws SQLException;

    long getBatchSize() throws SQLException;

    void setBatchSize(long size) throws SQLException;

    long getBinaryThreshold() throws SQLException;

    void setBinaryThreshold(long threshold) throws SQLException;

    long getCharacterThreshold() throws SQLException;

    void setCharacterThreshold(long threshold) throws SQLException;

    String getCodePage() throws SQLException;

    void setCodePage(String codePage) throws SQLException;

    String getConfigFile() throws SQLException;

    void setConfigFile(String name) throws SQLException;

    String getDiscardFile() throws SQLException;

    void setDiscardFile(String name) throws SQLException;

    long getErrorTolerance() throws SQLException;

    void setErrorTolerance(long tolerance) throws SQLException;

    String getLogFile() throws SQLException;

    void setLogFile(String name) throws SQLException;

    long getNumRows() throws SQLException;

    void setNumRows(long rows) throws SQLException;

    Properties getProperties() throws SQLException;

    void setProperties(Properties props) throws SQLException;

    long getReadBufferSize() throws SQLException;

    void setReadBufferSize(long size) throws SQLException;

    long getStartPosition() throws SQLException;

    void setStartPosition(long position) throws SQLException;

    String getTableName() throws SQLException;

    void setTableName(String name) throws SQLException;

    long getTimeout() throws SQLException;

    void setTimeout(long timeout) throws SQLException;

    long getWarningTolerance() throws SQLException;

    void setWarningTolerance(long tolerance) throws SQLException;
}
