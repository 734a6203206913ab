package com.cymelia.docushare.printemail.util;

import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;
import com.cymelia.docushare.printemail.constants.PrintEmailConstants;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * The messages of the print and e-mail actions (the printEmailMessages
 * bundle of the web UI's messages folder) in the locale of one request,
 * escaped for the page that shows them.
 */
public class PrintEmailMessageDB {

	private static final String BUNDLE = "printEmailMessages";

	private final ThirdPartyMessageDB messages;
	/**
	 * This stays English when the request locale cannot be found.
	 */
	private Locale locale = Locale.ENGLISH;

	public PrintEmailMessageDB(HttpServletRequest request) {
		Locale defaultLocale = Locale.ENGLISH;
		// Any exception from AmberUtility keeps English both as the default locale and as the
		// request locale.
		try {
			AmberUtility amber = AmberUtility.getInstance();
			if (amber.getDefaultLocale() != null) {
				defaultLocale = amber.getDefaultLocale();
			}
			locale = amber.getLocale(request);
		} catch (Exception e) {
			PrintEmailConstants.getLogger().warn("PrintEmailMessageDB: request locale not known, using English", e);
		}
		// The bundle is built after the try, so it exists even when AmberUtility fails.
		messages = new ThirdPartyMessageDB(BUNDLE, defaultLocale);
	}

	/**
	 * Returns the escaped message for the key in the request's locale, or in
	 * English when that locale has none; the key itself when neither has it.
	 */
	public String getMessageEscValue(String key) {
		String msg = lookup(key, null, locale);
		// A message equal to its key is taken as missing, so the English lookup is tried.
		if (msg == null || msg.equals(key)) {
			msg = lookup(key, null, Locale.ENGLISH);
		}
		// Whatever is returned, including the bare key, is escaped.
		return AmberUtility.escapeValue(msg == null ? key : msg);
	}

	/**
	 * Returns the message for the key with the escaped arguments put in its
	 * placeholders; the message itself is kept as written (it may be HTML).
	 */
	public String getMessageEscValue(String key, String[] args) {
		// Only the arguments are escaped, so a value from the request cannot add markup to the
		// message.
		Object[] escaped = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			escaped[i] = AmberUtility.escapeValue(args[i]);
		}
		String msg = lookup(key, escaped, locale);
		if (msg == null || msg.equals(key)) {
			msg = lookup(key, escaped, Locale.ENGLISH);
		}
		return (msg == null) ? key : msg;
	}

	/**
	 * The message from the bundle, or null when no bundle of the messages
	 * folder can be read.
	 */
	private String lookup(String key, Object[] args, Locale in) {
		try {
			// Only a RuntimeException is caught, and a missing message is logged only at debug
			// level.
			return (args == null) ? messages.get(key, in) : messages.get(key, args, in);
		} catch (RuntimeException e) {
			PrintEmailConstants.getLogger().debug("PrintEmailMessageDB: no message for " + key, e);
			return null;
		}
	}
}
