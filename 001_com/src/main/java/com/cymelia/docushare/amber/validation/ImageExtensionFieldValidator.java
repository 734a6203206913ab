package com.cymelia.docushare.amber.validation;

/**
 * This class checks that the textfield names an image file: it must end in .gif, .jpg, .jpeg
 * or .png (in any case).
 */
public class ImageExtensionFieldValidator extends BaseFieldValidator {

	private static final String[] EXTENSIONS = { ".gif", ".jpg", ".jpeg", ".png" };

	private String mValue = null;

	public boolean isValid(String param, Object value) {
		if (this.isNull(value)) {
			return false;
		}
		mValue = value.toString().trim();
		String lower = mValue.toLowerCase();
		for (int x = 0; x < EXTENSIONS.length; x++) {
			// The length test rejects a bare extension such as ".png"; at least one character must
			// come before it.
			if (lower.endsWith(EXTENSIONS[x]) && lower.length() > EXTENSIONS[x].length()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "ImageExtensionFieldError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		format[0] = mValue;
		return format;
	}
}
