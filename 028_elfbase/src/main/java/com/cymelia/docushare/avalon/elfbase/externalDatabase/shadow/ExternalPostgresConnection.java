package com.cymelia.docushare.avalon.elfbase.externalDatabase.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.ExternalDatabaseConnection;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.util.JDOMUtil;

import java.sql.Connection;
import java.sql.DriverManager;

import org.jdom.Element;

/**
 * <p>
 * This class is the implementation of the <code>ExternalDatabaseConnection</code> interface
 * and is used to connect to External Postgres Database.
 *
 */
public class ExternalPostgresConnection implements ExternalDatabaseConnection {

    @Inject
    private MessageFileUtil messageFileUtil;
    /**
     * Not read by any method in this class.
     */
    private final String XPATH_REQUEST_CLASS_NAME = "/request/objects/object/@class";

    @Inject
    ExternalPostgresConnection() {
    }

    /**
     * This method returns the connection to the database using the configuration
     * specified in the method parameter. The driver used to connect to is the
     * Postgres Driver ie "org.postgresql.Driver".
     *
     * @param config XML element name element who has info like url, user and password.
     * @return Connection connection to database.
     * @throws Exception if JDBC driver cannot be loaded
     */
    @Override
    public Connection getConnection(Element config) throws Exception {

        // Registers the PostgreSQL driver with DriverManager before connecting; without it on the
        // classpath this throws ClassNotFoundException.
        Class.forName("org.postgresql.Driver");
        // Requires url, user and password children; trimmed values are passed straight to
        // DriverManager.
        return DriverManager.getConnection(JDOMUtil.selectElement(config, "url").getTextTrim(), JDOMUtil.selectElement(config, "user").getTextTrim(), JDOMUtil.selectElement(config, "password").getTextTrim());
    }

    /**
     * This method fetches the message at the key
     *
     * @param key name of the database.
     * @return message for external database entry on shadow servlet
     */
    @Override
    public String getMessage(String key) {
        // Same message file as the other connection types; the key selects the label.
        return messageFileUtil.getXMLMessage("elfbase/externalDatabase", "messages.xml", key);
    }
}
