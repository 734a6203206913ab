package com.cymelia.docushare.amber.validation;

import gnu.regexp.RE;
import gnu.regexp.REMatch;

/**
 * This class uses Regular Expressions to validate that the textfield is in the
 * correct format of ####XB where X = K or M.
 * 
 */

public class LogSizeFieldValidator extends BaseFieldValidator {

	String mValue = null;

	public LogSizeFieldValidator() {
	}

	/**
	 * Check to see that the validator is in correct format.
	 */
	public boolean isValid(String param, Object value) {
		if (this.isNull(value)) {
			return false;
		}

		// A non-null value that is not a String passes without any format check.
		if (value instanceof String) {
			mValue = (String) value;
			REMatch match = null;
			try {
				// The pattern allows one to four digits with no leading zero, then K or M, then B,
				// so "10MB" and "9999KB" pass while "0KB" and "10000MB" fail.
				RE email = new RE("^[1-9][0-9]{0,3}[KM]B$");
				match = email.getMatch(mValue);
			} catch (Exception ex) {
				return false;
			}
			if (match == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the last String that was checked, which stays null until a String has been
	 * validated.
	 */
	public Object[] getTextFormats() {
		String[] format = new String[1];
		format[0] = mValue;
		return format;
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "LogSizeError";
	}

}
