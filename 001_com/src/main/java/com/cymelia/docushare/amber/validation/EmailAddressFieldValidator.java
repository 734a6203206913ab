package com.cymelia.docushare.amber.validation;

import gnu.regexp.RE;
import gnu.regexp.REMatch;

/**
 * This class uses Regular Expressions to validate that the textfield holds an email address
 * (name@domain). Several addresses may be given, separated by commas or semicolons.
 */
public class EmailAddressFieldValidator extends BaseFieldValidator {

	private String mValue = null;
	private boolean mNullable = false;

	public EmailAddressFieldValidator() {
		this(false);
	}

	public EmailAddressFieldValidator(boolean nullable) {
		mNullable = nullable;
	}

	public boolean isValid(String param, Object value) {
		if (this.isNull(value)) {
			return mNullable;
		}
		mValue = value.toString().trim();
		if (mValue.length() == 0) {
			return mNullable;
		}
		try {
			// One @, no whitespace, commas or semicolons, and a domain of non-empty dot-separated
			// parts. No dot is required, so "user@host" passes.
			RE email = new RE("^[^@\\s,;]+@[^@\\s,;.]+(\\.[^@\\s,;.]+)*$");
			String[] addresses = mValue.split("[,;]");
			for (int x = 0; x < addresses.length; x++) {
				REMatch match = email.getMatch(addresses[x].trim());
				if (match == null) {
					return false;
				}
			}
		} catch (Exception ex) {
			// Any error from the regular expression counts as invalid.
			return false;
		}
		return true;
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "EmailAddressFieldError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		format[0] = mValue;
		return format;
	}
}
