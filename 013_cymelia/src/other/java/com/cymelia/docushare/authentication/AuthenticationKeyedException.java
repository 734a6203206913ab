package com.cymelia.docushare.authentication;

import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Locale;
import java.util.ResourceBundle;

public class AuthenticationKeyedException extends AuthenticationException {
	
	private static DSLogger _dscLog =
	       (DSLogger)DSLogger.getInstance("com.cymelia.docushare.authentication");

	
	// Looks up the message string from the resource bundle
	// based on errorKey
	
	public AuthenticationKeyedException(String errorKey) {
		// The message comes from the bundle in the default locale; a missing key throws
		// MissingResourceException out of this constructor.
		super(ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings", 
                Locale.getDefault()).getString(errorKey));
		
		_dscLog.warn(ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings").
				getString(errorKey));
		
		setErrorKey(errorKey);
		
	} // end of AuthenticationKeyedException(String errorKey)
	
	/**
	*	Publically available constructor.
	**/
	public AuthenticationKeyedException(String errorKey, String _details, String _id)
			 {
			super(ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings", 
										Locale.getDefault()).getString(errorKey),
					_details, _id);
			String message = ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings").
					getString(errorKey);
			String message2 = ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings", 
					Locale.getDefault()).getString(errorKey);
			if(!message.equals(message2)) {
				_dscLog.warn(message +" *** Details: " + _details );
			}
			// The key is set after super so the exception keeps the key it was looked up by.
			setErrorKey(errorKey);
		} // end  AuthenticationKeyedException(String errorKey, String _details, String _id)
	
	
	/** 
	 *	Makes a keyed authentication exception.
	**/
public static AuthenticationException makeKeyedException(String exceptionKey,
									String details, String _id) {

		// A missing bundle or key is a RuntimeException caught below. The caller then gets a plain
		// AuthenticationException naming the key and details, so this method always returns an
		// exception.
		try{
			AuthenticationKeyedException x = new AuthenticationKeyedException(exceptionKey,
							details, _id);
			return (AuthenticationException)x;
		}catch(Exception e) {
			return new AuthenticationException(
					_id + "Unknown exception key: " + exceptionKey + 
					".  Details: " + details);
		}
	} // end of static AuthenticationException makeKeyedException(String exceptionKey, String details, String _id)
} // end of class AuthenticationKeyedException
