package com.cymelia.docushare.amber.validation;

/**
 * This class validates a String with Long.
 */

public class LongIntegerFieldValidator extends BaseFieldValidator {

	private Object mValue = null;
	private boolean mNullable;

	public LongIntegerFieldValidator() {
		this(false);
	}

	public LongIntegerFieldValidator(boolean nullable) {
		mNullable = nullable;
	}

	/**
	 * Check to see that the value is an Object or String and parseable.
	 */
	public boolean isValid(String param, Object value) {
		mValue = value;

		// A null value fails even when nullable, because it is neither a Long nor a String.
		if (this.isNull(value) && !mNullable) {
			return false;
		}
		if (value instanceof Long) {
			return true;
		} else if (value instanceof String) {
			try {
				String val = (String)value;
				// A blank string passes only when the field is nullable; otherwise it goes to the
				// parse and fails there.
				if (val.trim().equals("") && mNullable) {
					return true;
				} else {
					Long.parseLong(val);
					return true;
				}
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
		return "LongIntegerFieldError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		format[0] = (String)mValue;
		return format;
	}
}
