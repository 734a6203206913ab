package com.cymelia.docushare.directory;

import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A DirectoryException whose message comes from the MessageStrings bundle, looked up by key, and
 * which keeps that key for getErrorKey().
 */
public class DirectoryKeyedException extends DirectoryException
{
    
    private static DSLogger _dscLog = (DSLogger)DSLogger.getInstance("com.cymelia.docushare.directory");
    
    /* make a keyed exception: the key is looked up in the MessageStrings resource bundle
     */
    public DirectoryKeyedException(String errorKey)
    {
        /* Call super with the localized message */
        super(ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings", Locale.getDefault()).getString(errorKey) );
        // Logs the bundle text found without an explicit locale next to the default-locale message
        // passed to super. A key that is not in the bundle throws MissingResourceException before
        // the object exists.
        _dscLog.warn( ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings").getString(errorKey) );
        /* Stash the key into the superclass so that the thrower can just do a getErrorKey() */
        this.setErrorKey(errorKey);
        
    }    
    public DirectoryKeyedException(String errorKey, String _details, String _id)
    {
        
        /* Call super with the localized message and the details */
        super(ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings", Locale.getDefault()).getString(errorKey), _details, _id );
        
        // The warning is logged only when the text found without an explicit locale differs from
        // the default-locale text, so the usual case logs nothing.
        String message = ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings").getString(errorKey);
        if(!message.equals(ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings", Locale.getDefault()).getString(errorKey)))
        {
            _dscLog.warn( message + " *** Details: " + _details );
        }
        
        /* Stash the key into the superclass so that the thrower can just do a getErrorKey() */
        this.setErrorKey(errorKey);
    }
    
    /**
     * A key that cannot be resolved, or any other failure in the constructor, falls back to a
     * plain DirectoryException that carries the raw key and the details, so this method always
     * returns an exception instead of throwing one.
     */
    public static DirectoryException makeKeyedException(String exceptionKey, String details, String _id)
    {
        try {
            DirectoryKeyedException x = new DirectoryKeyedException(exceptionKey, details, _id);
            return x;
        } catch (Exception e) {
            return new DirectoryException(_id + "Unknown exception key: " + exceptionKey + ".  Details: " + details);
        }
    }
}
