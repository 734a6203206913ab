/*
 * Stand-in for ExtConnection of the bundled JDBC drivers' extension interfaces, which are not shipped with the
 * drivers' wire-protocol layer; this declares only the members the drivers and their wrappers call.
 */
package com.cymelia.docushare.jdbc.extensions;

import java.sql.SQLException;
import java.util.Properties;

import javax.security.auth.Subject;

/** The driver's connection extensions: client information, reauthentication, statement pool. */
public interface ExtConnection {

    void abortConnection() throws SQLException;

    String getAccountingInfo() throws SQLException;

    void setAccountingInfo(String value) throws SQLException;

    String getApplicationName() throws SQLException;

    void setApplicationName(String value) throws SQLException;

    String getClientAccountingInfo() throws SQLException;

    void setClientAccountingInfo(String value) throws SQLException;

    String getClientApplicationName() throws SQLException;

    void setClientApplicationName(String value) throws SQLException;

    String getClientHostName() throws SQLException;

    void setClientHostName(String value) throws SQLException;

    String getClientProgramID() throws SQLException;

    void setClientProgramID(String value) throws SQLException;

    String getClientUser() throws SQLException;

    void setClientUser(String value) throws SQLException;

    String getProgramID() throws SQLException;

    void setProgramID(String value) throws SQLException;

    String getCurrentUser() throws SQLException;

    void setCurrentUser(String user) throws SQLException;

    void setCurrentUser(String user, Properties options) throws SQLException;

    void setCurrentUser(Subject subject) throws SQLException;

    void setCurrentUser(Subject subject, Properties options) throws SQLException;

    void resetUser() throws SQLException;

    boolean supportsReauthentication() throws SQLException;

    ExtStatementPoolMonitor getStatementPoolMonitor() throws SQLException;
}
