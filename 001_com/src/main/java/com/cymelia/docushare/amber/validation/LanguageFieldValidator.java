/*
 * Rejects switching off a language that is the site's default locale; switching a language on, or
 * giving no language, always passes, and the single format argument for the message is the
 * language code.
 */
package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.amber.util.AmberUtility;

import java.util.Locale;

/**
 * The default language of the site may not be disabled.
 */
public class LanguageFieldValidator extends BaseFieldValidator {

	private boolean mEnableLanguage;
	private String mLanguage;

	public LanguageFieldValidator(boolean enableLanguage, String language) {
		mEnableLanguage = enableLanguage;
		mLanguage = language;
	}

	public boolean isValid(String param, Object value) {
		if (mEnableLanguage || mLanguage == null) {
			return true;
		}
		Locale siteDefault = null;
		try {
			siteDefault = AmberUtility.getInstance().getDefaultLocale();
		} catch (Exception ex) {
			// no site settings: nothing to compare with
		}
		// A code such as "pt-BR" becomes "pt_BR" and is compared case-insensitively with the
		// default locale's toString, "pt_BR"; when the default cannot be read, the change passes.
		return siteDefault == null || !mLanguage.replace('-', '_').equalsIgnoreCase(siteDefault.toString());
	}

	public String getMessage() {
		return "DisableDefaultLanguageError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		format[0] = mLanguage;
		return format;
	}
}
