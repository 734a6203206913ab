package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.amber.util.XSLTMessage;

import java.util.Locale;

/**
 * 
 * This check when you enter nothing in a textfield.
 */

public class NullFieldValidator extends BaseFieldValidator {

	String mValue = null;
	String mParam = null;
	Locale mLocale = null;

	/**
	 * The locale is used only to look up the localized field name for the error text.
	 */
	public NullFieldValidator(Locale locale) {
		mLocale = locale;
	}

	/**
	 * Check to see that the textfield is empty.
	 */
	public boolean isValid(String param, Object value) {
		mParam = param;

		if (this.isNull(value)) {
			return true;
		} else if (value instanceof String) {
			mValue = (String) value;
			// Whitespace-only input counts as empty; any non-String value is not empty.
			return (mValue.trim().length() == 0) ? true : false;
		}
		return false;
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "NullFieldError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		// The parameter name of the last call is used as the message key, so isValid must run
		// first.
		format[0] = XSLTMessage.getMessage(mParam, mLocale);
		return format;
	}

}
