/*
 * Accepts a field value when it is a BigDecimal or a string that BigDecimal can parse, with null
 * and blank input allowed only for a nullable validator. The last value checked is kept and
 * returned as the message argument.
 */
package com.cymelia.docushare.amber.validation;

import java.math.BigDecimal;

/**
 * This class validates a String with BigDecimal. This class accepts BigDecimals and
 * String.
 */
public class BigDecimalFieldValidator extends BaseFieldValidator {

	/**
	 * Set on every isValid call, even for null, so getTextFormats reports the value checked last.
	 */
	private Object mValue = null;
	private boolean mNullable;

	public BigDecimalFieldValidator() {
		this(false);
	}

	public BigDecimalFieldValidator(boolean nullable) {
		mNullable = nullable;
	}

	/**
	 * Strings are trimmed first, so " 1.5e3 " passes. A blank string is treated like null, and
	 * types other than BigDecimal and String fail.
	 */
	public boolean isValid(String param, Object value) {
		mValue = value;
		if (this.isNull(value)) {
			return mNullable;
		}
		if (value instanceof BigDecimal) {
			return true;
		} else if (value instanceof String) {
			String val = ((String) value).trim();
			if (val.equals("")) {
				return mNullable;
			}
			try {
				new BigDecimal(val);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "BigDecimalFieldError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		// The array always has one slot; it holds null when the last value was null.
		format[0] = mValue == null ? null : mValue.toString();
		return format;
	}
}
