/*
 * Builds directory exceptions whose message is looked up by key in the MessageStrings resource
 * bundle, and records that key with setErrorKey. makeKeyedException wraps the three-argument
 * constructor and returns a plain DirectoryException instead when construction throws, for example
 * when the key is missing.
 */
package com.cymelia.docushare.directory;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * A DirectoryKeyedException builds its message from a key looked up in the
 * directory message strings resource bundle.
 */

public class DirectoryKeyedException extends DirectoryException {

	private static Logger _dscLog = com.cymelia.docushare.impl.util.DSLogger.getInstance("com.cymelia.docushare.directory");

	public DirectoryKeyedException(String errorKey) {
		// getString throws MissingResourceException for an absent key, so nothing is logged or
		// recorded in that case.
		super(ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings", Locale.getDefault())
				.getString(errorKey));
		_dscLog.warn(ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings").getString(errorKey));
		setErrorKey(errorKey);
	}

	public DirectoryKeyedException(String errorKey, String _details, String _id) {
		super(
				ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings", Locale.getDefault())
						.getString(errorKey),
				_details,
				_id);
		String message = ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings").getString(errorKey);
		// The warning with details is logged only when these two lookups give different text.
		if (!message.equals(
				ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings", Locale.getDefault())
						.getString(errorKey))) {
			_dscLog.warn(message + " *** Details: " + _details);
		}

		setErrorKey(errorKey);
	}

	public static DirectoryException makeKeyedException(String exceptionKey, String details, String _id) {
		try {
			return new DirectoryKeyedException(exceptionKey, details, _id);
		} catch (Exception e) {

			// _id is joined directly to the text, so id "X" and key "k" give "XUnknown exception
			// key: k.  Details: ..."
			return new DirectoryException(
					_id + "Unknown exception key: " + exceptionKey + ".  Details: " + details);
		}
	}

}
