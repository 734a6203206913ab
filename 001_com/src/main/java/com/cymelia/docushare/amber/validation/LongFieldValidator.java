package com.cymelia.docushare.amber.validation;

/**
 * This class validates a String with Long. This class accepts Longs and
 * String.
 * 
 */

public class LongFieldValidator extends BaseFieldValidator {

	private Object mValue = null;
	private boolean mNullable;

	public LongFieldValidator() {
		this(false);
	}

	public LongFieldValidator(boolean nullable) {
		mNullable = nullable;
	}

	/**
	 * Check to see that the value is an Object or String and parseable.
	 */
	public boolean isValid(String param, Object value) {
		mValue = value;

		// A null value on a nullable field is not a Long or a String, so it still falls through to
		// the final return false.
		if (this.isNull(value) && !mNullable) {
			return false;
		}
		if (value instanceof Long) {
			return true;
		} else if (value instanceof String) {
			try {
				String val = (String)value;
				if (val.trim().equals("") && mNullable) {
					return true;
				} else {
					// The parse is only there to throw on bad input; a string with spaces around
					// the digits, or one that is out of long range, fails.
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
		return "LongFieldError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		// The cast throws ClassCastException when the last value checked was a Long.
		format[0] = (String)mValue;
		return format;
	}
}
