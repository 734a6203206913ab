package com.cymelia.docushare.amber.validation;

/**
 * A check of one form field, run by ValidationEngine. getMessage names the message of the error
 * and getTextFormats gives the arguments of that message for the value checked last.
 */
public interface FieldValidator {

	/**
	 * Tells whether the value entered in the field param passes this check.
	 */
	public boolean isValid(String param, Object value);

	/**
	 * Get error message name.
	 */
	public String getMessage();

	/**
	 * Arguments of the error message; null when the message takes none.
	 */
	public Object[] getTextFormats();
}
