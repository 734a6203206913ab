package com.cymelia.docushare.documentconnector.utils;

import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class ProjectUtils {
	/**
	 * Locale of the request being handled on the current thread.
	 */
	private static final ThreadLocal<Locale> requestLocale = new ThreadLocal<Locale>();

	/**
	 * Static variable holding the default locale.
	 */
	private static Locale defaultLocale = null;

	/**
	 * Locale specific message resource bundle
	 */
	private static ThirdPartyMessageDB messageObj = null;

	/**
	 * Each call overwrites the shared static message object; the request locale is kept per
	 * thread, so getMessageEscValue uses the locale of the request on the calling thread.
	 */
	public static ThirdPartyMessageDB getDocConnectorMsgObjectFromRequest(
			final HttpServletRequest request, String propertyFile) {

		try {
			// If this throws, the message object from the previous call is returned unchanged.
			defaultLocale = AmberUtility.getInstance().getDefaultLocale();
			messageObj = new ThirdPartyMessageDB(propertyFile, defaultLocale);
			requestLocale.set(AmberUtility.getInstance().getLocale(request));
		} catch (Exception e) {
			System.out
					.println("Exception while getting locale in getDocConnectorMsgObjectFromRequest(): "
							+ e);
		}

		return messageObj;
	}

	/**
	 * Method to get the string values, by property key and calls the
	 * AmberUtility function to escape the special characters and returns the
	 * string.
	 * 
	 * @param key
	 *            - the message to be retrieved.
	 * @return msg - the Well formed string.
	 */
	public static String getMessageEscValue(String key,
			ThirdPartyMessageDB messageObj) {
		String msg = "";

		// get the value
		try {
			// If this lookup throws, msg stays empty. The English fallback is then skipped and an
			// empty string is returned.
			msg = AmberUtility.escapeValue(messageObj.get(key, requestLocale.get()));
		} catch (Exception e) {
		}

		// fall back to English when the key itself came back
		if (msg.equalsIgnoreCase(key)) {
			msg = AmberUtility.escapeValue(messageObj.get(key, Locale.ENGLISH));
		}

		return msg;
	}

}
