package com.cymelia.docushare.monitor;

import com.cymelia.docushare.impl.util.DSCategory;

import java.util.Locale;
import java.util.ResourceBundle;

/***
 * This class is used for all monitor exceptions which are KeyedException's
 **/
public class MonitorKeyedException extends MonitorException 
{
	private static DSCategory cCategory = (DSCategory) DSCategory.getInstance (MonitorKeyedException.class);


	/**
	* Passed in errorKey must be present as a key in the 
	* com.cymelia.docushare.monitor.MessageStrings resource bundle.
	* If the passed-in String is not present, 
	* java.util.MissingResourceException is thrown with no wrapping.
	*/
	public MonitorKeyedException(String errorKey) {
		// The message comes from the default-locale bundle; a missing key throws
		// MissingResourceException before setErrorKey runs.
		super(ResourceBundle.getBundle("com.cymelia.docushare.monitor.MessageStrings", 
			Locale.getDefault()).getString(errorKey));
		
		// Logs using the bundle for the default locale, looked up a second time.
		cCategory.warn (ResourceBundle.getBundle("com.cymelia.docushare.monitor.MessageStrings").getString(errorKey));
		setErrorKey (errorKey);
	}


	/***
	 * Build an exception by supplying the monitor message strings passed
	 * to monitor.  Also passes details along.
	 **/
	public MonitorKeyedException (String errorKey, String _details, String _id)
	{
		super (ResourceBundle.getBundle("com.cymelia.docushare.monitor.MessageStrings", 
			Locale.getDefault()).getString(errorKey), _details, _id );
		
		String message = ResourceBundle.getBundle ("com.cymelia.docushare.monitor.MessageStrings").getString (errorKey);

		// Warns only when the base bundle text differs from the default-locale text.
		if (!message.equals (ResourceBundle.getBundle("com.cymelia.docushare.monitor.MessageStrings", Locale.getDefault()).getString (errorKey) ) )
			cCategory.warn (message + " *** Details: " + _details);
		setErrorKey (errorKey);
	}



	/***
	 * Returns a MonitorException based on the passed-in exception key.
	 * Always returns something even if the key is not found.  If the 
	 * key is not found the returned exception carries the key and the
	 * details passed to this method.
	 **/
	public static MonitorException makeKeyedException (String exceptionKey, String details, String _id)
	{
		// The constructor throws for unknown keys, so any failure falls back to a plain exception
		// carrying the key and details.
		try
		{
			MonitorException x = new MonitorKeyedException (exceptionKey, details, _id);
			return x;
		}
		catch (Exception e)
		{
			// _id is prefixed directly with no separator.
			return new MonitorException( _id + "Unknown exception key: " + exceptionKey + ".  Details: " + details );
		}
	}
}
