package com.cymelia.docushare.amber.validation;

/**
 * This class validates that a password has been entered, unless the field
 * is nullable.
 * 
 */

public class PasswordFieldValidator extends BaseFieldValidator {

	private Object mValue = null;
	private boolean mNullable = false;

	public PasswordFieldValidator() {
	}

	public void setNullable(boolean nullable) {
		mNullable = nullable;
	}

	/**
	 * Check to see that a password is present when the field is not nullable.
	 */
	public boolean isValid(String param, Object value) {
		mValue = value;

		// The value is only checked for presence; empty strings pass when isNull treats them as
		// present.
		if (!mNullable && this.isNull(mValue)) {
			return false;
		} else {
			return true;
		}
	}

	public String getMessage() {
		return "PasswordFieldError";
	}

}
