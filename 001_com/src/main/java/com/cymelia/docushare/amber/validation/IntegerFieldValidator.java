package com.cymelia.docushare.amber.validation;

/**
 * This class validates a String with Integer. This class accepts Integers and
 * String.
 */
public class IntegerFieldValidator extends BaseFieldValidator {

	private Object mValue = null;
	private boolean mNullable;

	public IntegerFieldValidator() {
		this(false);
	}

	public IntegerFieldValidator(boolean nullable) {
		mNullable = nullable;
	}

	/**
	 * Check to see that the value is an Integer or a String that parses as one.
	 */
	public boolean isValid(String param, Object value) {
		mValue = value;
		if (this.isNull(value)) {
			return mNullable;
		}
		if (value instanceof Integer) {
			return true;
		} else if (value instanceof String) {
			String val = (String) value;
			// A blank string is treated like null.
			if (val.trim().equals("")) {
				return mNullable;
			}
			try {
				// Decimals such as "1.5" and values outside the int range, such as "2147483648",
				// fail.
				Integer.parseInt(val.trim());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		// Other Number types, such as Long, are rejected.
		return false;
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "IntegerFieldError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		format[0] = mValue == null ? null : mValue.toString();
		return format;
	}
}
