package com.cymelia.docushare.amber.validation;

/**
 * This class checks the length of entered in the textfield.
 */

public class TextLengthFieldValidator extends BaseFieldValidator {

	private Object mValue = null;
	private int mLength = 0;
	private int minLength = 0;

	public TextLengthFieldValidator() {
	}

	public void setMaxLength(int length) {
		mLength = length;
	}
	
	public void setMinLength(int len) {
		minLength = len;
	}

	/**
	 * Check to see that the textfield entered is within the specified length.
	 */
	public boolean isValid(String param, Object value) {
		mValue = value;
		if (this.isNull(value)) {
			return true;
		}

		if (value instanceof String) {
			String s = (String) value;
			// A minimum below 1 turns off the lower bound. The default max of 0 rejects every
			// non-empty string until setMaxLength is called.
			if (minLength < 1)
				return (s.length() <= mLength) ? true : false;
			else return ((s.length() <= mLength) && (s.length() >= minLength)) ? true : false;
		}

		// A non-String value passes without a length check.
		return true;
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		// Only the maximum is reported, even when the failure came from the minimum.
		format[0] = Integer.toString(mLength);
		return format;
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "TextLengthFieldError";
	}

}
