package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.amber.util.GenericUtil;

import java.util.Locale;

/**
 * This class validates that a String is a date in one of the forms GenericUtil.stringToDate
 * reads (ISO 8601, or the medium date format of the locale).
 */
public class DateFieldValidator extends BaseFieldValidator {

	private Object mValue = null;
	private Locale mLocale = null;

	public DateFieldValidator() {
		// The default locale of the JVM, not the one of the request.
		this(Locale.getDefault());
	}

	public DateFieldValidator(Locale locale) {
		mLocale = locale;
	}

	public boolean isValid(String param, Object value) {
		mValue = value;
		if (this.isNull(value)) {
			return false;
		}
		if (value instanceof java.util.Date) {
			return true;
		}
		try {
			// Date objects pass directly. A parse that throws or returns null is invalid.
			return GenericUtil.stringToDate(value.toString().trim(), mLocale) != null;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "DateFieldError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		format[0] = mValue == null ? null : mValue.toString();
		return format;
	}
}
