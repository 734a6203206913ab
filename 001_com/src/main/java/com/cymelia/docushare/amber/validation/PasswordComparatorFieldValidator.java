package com.cymelia.docushare.amber.validation;

/**
 * This class makes sure that that the password and confirm password fields are 
 * the same.
 * 
 */
public class PasswordComparatorFieldValidator extends BaseFieldValidator {

	private String mValue = null;
	/**
	 * The default is an empty string, so without setComparePassword an empty entry matches.
	 */
	private String mCompareValue = ""; 


	public void setComparePassword(String compareValue) {
		mCompareValue = compareValue;
	}

	/**
	 * Check to see that the password fields are the same.
	 */
	public boolean isValid(String param, Object value) {
		if (this.isNull(value)) {
			return false;
		}

		// A non-String value throws ClassCastException here.
		mValue = (String) value;
		
		// Valid only if the password and the confirm password match.
		return mValue.equals(mCompareValue);
	}

	public String getMessage() {
		return "PasswordNotConfirmedExceptionBody";
	}
}
