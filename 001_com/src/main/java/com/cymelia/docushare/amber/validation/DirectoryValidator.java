package com.cymelia.docushare.amber.validation;

import java.io.File;

/**
 * This class checks that the textfield names an existing directory.
 */
public class DirectoryValidator extends BaseFieldValidator {

	private String mValue = null;

	public boolean isValid(String param, Object value) {
		if (this.isNull(value)) {
			return false;
		}
		// Stays at the value of the last non-null check when null is passed.
		mValue = value.toString().trim();
		// An empty path is rejected before the file system is asked.
		return mValue.length() > 0 && new File(mValue).isDirectory();
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "DirectoryError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		format[0] = mValue;
		return format;
	}
}
