/*
 * Supplies displaytag with the locale for a request by asking Localized.getRequestLocale, and
 * prints both the raw request locale and the resolved one to standard output.
 */
package com.cymelia.docushare.lifecyclemanager.displaytag.localization.ds.extension;

import com.cymelia.docushare.lifecyclemanager.util.Localized;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.displaytag.localization.LocaleResolver;

public class DSLocaleResolver implements LocaleResolver {

	@Override
	public Locale resolveLocale(HttpServletRequest request) {
		// English is the fallback: if the lookup below throws, this value is returned unchanged
		// and the stack trace is printed.
		Locale locale = Locale.ENGLISH;
		try {
			locale = Localized.getRequestLocale(request);
			System.out.println("Request locale " + request.getLocale());
			System.out.println("locale for ds from AmberUtility: in display tag: " + locale);
		} catch (Exception ex) {
			System.out.println("Exception in LCM while setting DS LocaleResolver");
			ex.printStackTrace();
		}
		return locale;
	}

}
