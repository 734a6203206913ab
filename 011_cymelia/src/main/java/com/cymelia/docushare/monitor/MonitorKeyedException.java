package com.cymelia.docushare.monitor;

import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class is base class for all DocuShare Monitor exceptions.
 *  This exception should rarely be thrown.
 *
 */

public class MonitorKeyedException extends MonitorException {

    private static final long serialVersionUID = 1L;
    private static DSLogger dslLogger = DSLogger
            .getInstance(MonitorKeyedException.class);

    /**
     * Constructor which automatically logs the given message.
     *
     * @param	exceptionKey	The unique identifier for the log message
     */
    public MonitorKeyedException(String exceptionKey) {
        // Throws MissingResourceException if the bundle or key is absent, so no exception object
        // gets built at all.
        super(ResourceBundle.getBundle("com.cymelia.docushare.monitor.MessageStrings",
                Locale.getDefault()).getString(exceptionKey));
        // This lookup uses the default locale implicitly, so it finds the same text as the message
        // passed to super.
        dslLogger.warn(ResourceBundle.getBundle(
                "com.cymelia.docushare.monitor.MessageStrings").getString(exceptionKey));
        // Done after super() so that getErrorKey returns the bundle key instead of the default
        // ERROR_NOT_AVAILABLE.
        setErrorKey(exceptionKey);
    }

    /**
     * Utility method to create a MonitorException carrying the given key and details,
     * or a MonitorException with an "Unknown exception key" message if that fails.
     *
     * @param	exceptionKey	The unique key for the error message/id.
     * @param	details			The details of the exception.
     * @param	id				The client setting.
     */
    public static MonitorException makeKeyedException(String exceptionKey,
                                                      String details, String id) {
        MonitorException x;
        try {
            // This constructor looks up the key in the bundle, so a missing bundle or key reaches
            // the fallback branch.
            x = new MonitorKeyedException(exceptionKey, details, id);
        } catch (Exception e) {
            // The fallback drops the separate details field and folds id, key and details into the
            // message text.
            x = new MonitorException(id + "Unknown exception key: "
                    + exceptionKey + ".  Details: " + details);
        }
        return x;
    }

   /**
    * Constructor which logs the message with its details when the two
    * bundle lookups give different messages.
    *
    * @param	id				The client setting
    * @param	exceptionKey	The unique key for the error message/id.
    * @param	details			The details of the exception.
    */
    public MonitorKeyedException(String exceptionKey, String details, String id) {
        // The localized text becomes the message; id goes to the superclass, which ignores it.
        super(ResourceBundle.getBundle("com.cymelia.docushare.monitor.MessageStrings",
                Locale.getDefault()).getString(exceptionKey), details, id);
        String message = ResourceBundle.getBundle(
                "com.cymelia.docushare.monitor.MessageStrings").getString(exceptionKey);
        // The details are logged only when the default-locale lookup and the implicit-locale
        // lookup return different text.
        if (!(message.equals(ResourceBundle.getBundle(
                "com.cymelia.docushare.monitor.MessageStrings", Locale.getDefault())
                .getString(exceptionKey)))) {
            dslLogger.warn(message + " *** Details: " + details);
        }
        // Key set after super() so that it replaces the superclass default.
        setErrorKey(exceptionKey);
    }
}
