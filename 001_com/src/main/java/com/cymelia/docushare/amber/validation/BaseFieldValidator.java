package com.cymelia.docushare.amber.validation;

/**
 * Base of the field validators: a generic error message and no message arguments.
 */
public abstract class BaseFieldValidator implements FieldValidator {

	/**
	 * Only null counts as no value; an empty string is a value.
	 */
	protected boolean isNull(Object value) {
		return value == null;
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "BaseFieldError";
	}

	public Object[] getTextFormats() {
		// No message arguments by default. Subclasses whose message takes arguments override this.
		return null;
	}
}
