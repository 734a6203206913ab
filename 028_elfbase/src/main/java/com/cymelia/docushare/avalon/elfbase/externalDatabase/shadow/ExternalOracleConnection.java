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
 * and is used to connect to External Oracle Database.
 *
 */
public class ExternalOracleConnection implements ExternalDatabaseConnection {
    @Inject
    private MessageFileUtil messageFileUtil;
    /**
     * Not read by any method in this class.
     */
    private final String XPATH_REQUEST_CLASS_NAME = "/request/objects/object/@class";

    @Inject
    ExternalOracleConnection() {
    }

    /**
     * This method returns the connection to the database using the configuration
     * specified in the method parameter. The driver used to connect to is the
     * Oracle Driver ie "oracle.jdbc.OracleDriver".
     *
     * @param config XML element name element who has info like url, user and password.
     * @return Connection connection to database.
     * @throws Exception if JDBC driver cannot be loaded
     */
    @Override
    public Connection getConnection(Element config) throws Exception {

        // Loading the class registers the Oracle driver with DriverManager; a missing driver jar
        // fails here with ClassNotFoundException.
        Class.forName("oracle.jdbc.OracleDriver");
        // Requires url, user and password children in the config element; each value is trimmed
        // before use.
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
        // Label lookup is shared with the other connection types through the same message file.
        return messageFileUtil.getXMLMessage("elfbase/externalDatabase", "messages.xml", key);
    }

}
