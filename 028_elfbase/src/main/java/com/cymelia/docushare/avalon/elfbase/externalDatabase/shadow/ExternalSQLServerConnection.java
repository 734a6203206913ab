package com.cymelia.docushare.avalon.elfbase.externalDatabase.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.ExternalDatabaseConnection;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.util.JDOMUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.jdom.Element;

/**
 * <p>
 * This class is the implementation of the <code>ExternalDatabaseConnection</code> interface
 * and is used to connect to External SqlServer Database.
 *
 */
public class ExternalSQLServerConnection implements ExternalDatabaseConnection {
    @Inject
    private MessageFileUtil messageFileUtil;
    /**
     * Not read by any method in this class.
     */
    private final String XPATH_REQUEST_CLASS_NAME = "/request/objects/object/@class";

    @Inject
    ExternalSQLServerConnection() {
    }

    /**
     * This method returns the connection to the database using the configuration
     * specified in the method parameter. The driver used to connect to is the
     * SQLServer Driver ie "com.microsoft.sqlserver.jdbc.SQLServerDriver".
     *
     * @param config XML element name element who has info like url, user and password.
     * @return Connection connection to database.
     * @throws Exception if JDBC driver cannot be loaded
     */
    @Override
    public Connection getConnection(Element config) throws Exception {
        // Registers the SQL Server driver; a missing driver jar fails here.
        Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        Properties connectionProps = new Properties();
        // Credentials go through Properties rather than the URL overload, so extra driver options
        // can be added alongside them.
        connectionProps.setProperty("User", JDOMUtil.selectElement(config, "user").getTextTrim());
        connectionProps.setProperty("Password", JDOMUtil.selectElement(config, "password").getTextTrim());
        // Passed to the driver with the credentials; removing it changes the options the
        // connection is opened with.
        connectionProps.setProperty("SelectMethod", "Cursor");
        String url = JDOMUtil.selectElement(config, "url").getTextTrim() + ";database=" + JDOMUtil.selectElement(config, "database_name").getTextTrim();

        Connection connection = DriverManager.getConnection(url, connectionProps);
        return connection;
    }

    /**
     * This method fetches the message at the key
     *
     * @param key name of the database.
     * @return message for external database entry on shadow servlet
     */
    @Override
    public String getMessage(String key) {
        return messageFileUtil.getXMLMessage("elfbase/externalDatabase", "messages.xml", key);
    }
}
