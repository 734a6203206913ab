package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.amber.util.XSLTMessage;

import java.util.Locale;

/**
 * This checks that something was entered in a textfield (the opposite of NullFieldValidator).
 */
public class BlankFieldValidator extends BaseFieldValidator {

	String mParam = null;
	Locale mLocale = null;

	/**
	 * The locale is used only to look up the localized field name for the error text.
	 */
	public BlankFieldValidator(Locale locale) {
		mLocale = locale;
	}

	/**
	 * Check to see that the textfield is not empty; whitespace alone counts as empty.
	 */
	public boolean isValid(String param, Object value) {
		// Kept so that getTextFormats can look the field name up as a message key.
		mParam = param;
		if (this.isNull(value)) {
			return false;
		}
		if (value instanceof String) {
			return ((String) value).trim().length() > 0;
		}
		// Values that are not Strings pass as soon as they are not null.
		return true;
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "BlankFieldError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		format[0] = XSLTMessage.getMessage(mParam, mLocale);
		return format;
	}
}
