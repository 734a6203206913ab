/*
 * Accepts a String that contains letters, one or more slashes, then a letter, such as "text/html".
 * Non-String values pass, and a failure to build the pattern counts as invalid.
 */
package com.cymelia.docushare.amber.validation;

import gnu.regexp.RE;
import gnu.regexp.REMatch;

public class MimeTypeFieldValidator extends BaseFieldValidator {

	public boolean isValid(String param, Object value) {
		if (this.isNull(value)) {
			return false;
		}

		if (value instanceof String) {
			String theValue = (String) value;
			REMatch match = null;
			try {
				RE mime = new RE("[A-Za-z]+(\\/)+[A-Za-z]");
				match = mime.getMatch(theValue);
			} catch (Exception ex) {
				return false;
			}
			if (match == null) {
				return false;
			}
		}
		return true;
	}

	public String getMessage() {
		return "MimeTypeError";
	}

}
