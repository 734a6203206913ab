package com.cymelia.docushare.resource.jdbcdb2.spi;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * JCAMessages
 *
 * This class contains all of the messages that will be returned when
 * an exception occurs or an error message needs to be displayed.
 *
 */
public class JCAMessages {
    private static String footprint="$Revision:   3.2.10.0  $";
    /**
     * Used to contain the name of the connector for which errors are being
     * returned.
     */
    private String connectorName;

    /**
     * The local message source backed by the resource bundle.
     */
    private static JCALocalMessages localMessages;

    static {

        // Loaded once when the class is first used; if the bundle is missing, class initialization
        // fails and the class cannot be used.
        ResourceBundle bundle = ResourceBundle.getBundle("com.cymelia.docushare.resource.jdbcdb2.spi.JCALocal");

        localMessages = new JCALocalMessages();
        localMessages.setResourceBundle(bundle);
    }

    /**
     * Constructs a message object with the name of the connector.
     * The connector name is used to prefix all messages.
     *
     * @param connectorName The name of the connector for which messages
     * and exceptions are being obtained.
     */
    public JCAMessages(String connectorName) {
        this.connectorName = connectorName;
    }

    /**
     * Returns the string associated with messageId. The returned
     * message is prefixed with the connector's name. All occurances of
     * the specified arguments replace those in the message of the form {n}
     * where n is an integer.
     *
     * @param messageId     is the ID of the message to retrieve
     * @param arguments     is an array of Strings used to format the message;
     *
     * @return the properly formatted String representing this message.
     */
    public String getMessage(int messageId, String[] arguments) {
        String message = null;

        try {
            // An unknown id gives a fixed text, and the arguments are dropped so that formatting
            // does not run on it.
            message = localMessages.getString(messageId, arguments);
        } catch (MissingResourceException e) {
            message = "(Internal Error) Message not found.";
            arguments = null;
        }
        return formatMessage(message, arguments);
    }

    /**
     * Returns a formated string that appends the connector's name in front of
     * the specified message and replaces all of the occurances of patterns of
     * the form {n} in message with values from the transitParams [].
     *
     * @param message the message to be returned.
     * @param transitParams the array of Strings used to define all occurances
     * of {n} in message.
     * @return the prefixed and formatted message.
     */
    protected String formatMessage(String message,
                                   String[] transitParams)  {
        String prefix = null;
        if (connectorName == null) {
            prefix = new String("[DataDirect][Common JDBC Resource Adaptor]");
        }
        else {
            prefix = new String("[DataDirect][" + connectorName + " Resource Adaptor]");
        }
        // The prefix is joined before formatting, so MessageFormat also parses the prefix; a
        // connector name containing braces or quotes would change the result.
        message = prefix + message;

        // With null arguments the text is returned as it is, so a literal {0} stays in the
        // message.
        if (transitParams != null) {
            message = MessageFormat.format(message, transitParams);
        }

        return (message);
    }
}
