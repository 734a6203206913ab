package com.cymelia.docushare.amber.validation;

import java.io.File;

/**
 * With a directory, this class checks that the textfield names a file inside it that exists.
 * Without one, the textfield is a path of a file to write: the directory it lies in must exist
 * and the path must not name a directory.
 */
public class FileValidator extends BaseFieldValidator {

	private String mDirectory = null;
	private String mValue = null;

	public FileValidator() {
	}

	public FileValidator(String directory) {
		mDirectory = directory;
	}

	public boolean isValid(String param, Object value) {
		if (this.isNull(value)) {
			return false;
		}
		mValue = value.toString().trim();
		if (mValue.length() == 0) {
			return false;
		}
		if (mDirectory != null) {
			// The name is resolved against the directory and must be an existing regular file.
			return new File(mDirectory, mValue).isFile();
		}
		// The path is made absolute so a bare name like "out.txt" has the working directory as
		// parent instead of null.
		File file = new File(mValue).getAbsoluteFile();
		if (file.isDirectory()) {
			return false;
		}
		File parent = file.getParentFile();
		// The parent is null only for a root.
		return parent != null && parent.isDirectory();
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "FileError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		format[0] = mValue;
		return format;
	}
}
