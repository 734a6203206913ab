package com.cymelia.docushare.amber.validation;

/**
 * This class validates a String with Boolean: "true" or "false" in any case.
 */
public class BooleanFieldValidator extends BaseFieldValidator {

	private Object mValue = null;

	public boolean isValid(String param, Object value) {
		mValue = value;
		if (this.isNull(value)) {
			return false;
		}
		if (value instanceof Boolean) {
			return true;
		}
		// Other objects are judged by their trimmed toString, so " TRUE " passes. Null always
		// fails.
		String val = value.toString().trim();
		return val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false");
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "BooleanFieldError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		format[0] = mValue == null ? null : mValue.toString();
		return format;
	}
}
