package com.cymelia.docushare.amber.validation;

import java.util.Locale;

/**
 * This class validates against possible locales available.
 * 
 */

public class LocaleFieldValidator extends BaseFieldValidator {

	private boolean mNullable = false;

	public LocaleFieldValidator() {
		this(false);
	}

	public LocaleFieldValidator(boolean nullable) {
		mNullable = nullable;
	}

	/**
	 * Check to see that a locale is supported.
	 */
	public boolean isValid(String param, Object value) {
		if ( (!mNullable && this.isNull(value)) ) {
			return false;
		} else if ( (mNullable && (this.isNull(value) || value.toString().trim().equals(""))) ) {
			return true;
		}
		
		String locale = value.toString();
		// A value counts as valid only when it equals the toString form of an available JVM
		// locale, such as "en_US"; a hyphenated tag such as "en-US" never matches.
		Locale[] locales = Locale.getAvailableLocales();
		for (int x=0; x < locales.length; x++) {
			if (locales[x].toString().equals(locale)) {
				return true;
			} 
		} 
		return false;
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "LocaleError";
	}

}
