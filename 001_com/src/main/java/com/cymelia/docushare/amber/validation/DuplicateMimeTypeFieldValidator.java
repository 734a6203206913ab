package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.impl.server.MimeType;
import com.cymelia.docushare.impl.server.MimeTypesBean;

/**
 * This class checks that a MIME type name is not already taken by another type of the bean.
 * The type being edited (if any) may keep its own name.
 */
public class DuplicateMimeTypeFieldValidator extends BaseFieldValidator {

	private MimeTypesBean mBean = null;
	private MimeType mEditedType = null;
	private String mValue = null;

	public DuplicateMimeTypeFieldValidator(MimeTypesBean bean) {
		this(bean, null);
	}

	public DuplicateMimeTypeFieldValidator(MimeTypesBean bean, MimeType editedType) {
		mBean = bean;
		mEditedType = editedType;
	}

	public boolean isValid(String param, Object value) {
		if (this.isNull(value)) {
			// Null passes and leaves mValue unchanged. Emptiness is left to the other validators.
			return true;
		}
		mValue = value.toString().trim();
		// Names compare ignoring case, so the edited type may keep its own name in another case.
		// Any other type with that name fails.
		if (mEditedType != null && mValue.equalsIgnoreCase(mEditedType.getType())) {
			return true;
		}
		MimeType[] types = mBean.getMimeTypes();
		for (int x = 0; x < types.length; x++) {
			if (mValue.equalsIgnoreCase(types[x].getType())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "DuplicateMimeTypeError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[1];
		format[0] = mValue;
		return format;
	}
}
