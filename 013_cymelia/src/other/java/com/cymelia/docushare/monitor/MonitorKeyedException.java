package com.cymelia.docushare.monitor;

import com.cymelia.docushare.impl.util.DSCategory;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Exception whose text comes from the MessageStrings resource bundle, looked up by error key.
 */
public class MonitorKeyedException extends MonitorException {

    // LOG4J installation
    private static DSCategory cCategory = 
        (DSCategory) DSCategory.getInstance(MonitorKeyedException.class);

    /**
     * Constructs the exception from a DS_GEN or DS_MON exception key.
     *
     * @param errorKey  the key to be looked up in MessageStrings
     */

    public MonitorKeyedException(String errorKey)
    {

        // An unknown key makes the bundle lookup throw before the exception exists.
        super(
        (String) ( ResourceBundle.getBundle("com.cymelia.docushare.monitor.MessageStrings", Locale.getDefault()).getString(errorKey))
       	);
        cCategory.warn(ResourceBundle.getBundle("com.cymelia.docushare.monitor.MessageStrings").getString(errorKey));
        setErrorKey(errorKey);
    }

    /**
	 * Exception constructor taking a DS_MON exception (error) key,
	 * details string, and ID.
     *
     * @param errorKey  the key to be looked up in MessageStrings
     */

    public MonitorKeyedException(String errorKey, String _details, String _id)
    {
    	super(
    	(String) ( ResourceBundle.getBundle("com.cymelia.docushare.monitor.MessageStrings", Locale.getDefault()).getString(errorKey))
        ,_details, _id);

    	// Both lookups follow the default locale, and a warning is logged only when they return
    	// different text.
    	String message = (String) ( ResourceBundle.getBundle("com.cymelia.docushare.monitor.MessageStrings").getString(errorKey));
        String defaultMessage = (String) ( ResourceBundle.getBundle("com.cymelia.docushare.monitor.MessageStrings", Locale.getDefault()).getString(errorKey));
        if(!message.equals(defaultMessage)) {
        	cCategory.warn(message + " *** Details: " + _details);
        }
        // The key is stored so callers can branch on it rather than on localized text.
        setErrorKey(errorKey);
    }
    
    /**
     * Builds a MonitorException from a passed exception key, details string and ID.
     */

    public static MonitorException makeKeyedException(String exceptionKey, String details, String _id)
    {
		try {
 			MonitorException x = new MonitorKeyedException(exceptionKey, details, _id);
	    	 return x;
		}
		catch (Exception e) {
			// If we fall into the catch block here we do not throw an exception
	    	return new MonitorException(_id + "Unknown exception key: " + exceptionKey + ".  Details: " + details);
		}
     }
    
}
