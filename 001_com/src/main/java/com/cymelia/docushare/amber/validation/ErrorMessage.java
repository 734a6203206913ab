package com.cymelia.docushare.amber.validation;

/**
 * One failed field: its name, the name of the error message, the value entered and the
 * arguments of the message.
 */
public class ErrorMessage {

	private String mFieldName = null;
	private String mMessage = null;
	private Object mValue = null;
	private Object[] mTextFormats = null;

	/**
	 * Without value and arguments, the message is looked up without text formats.
	 */
	public ErrorMessage(String fieldName, String message) {
		this(fieldName, message, null, null);
	}

	/**
	 * textFormats are the arguments passed with the message key to XSLTMessage.getMessage.
	 */
	public ErrorMessage(String fieldName, String message, Object value, Object[] textFormats) {
		mFieldName = fieldName;
		mMessage = message;
		mValue = value;
		mTextFormats = textFormats;
	}

	public String getFieldName() {
		return mFieldName;
	}

	public String getMessage() {
		return mMessage;
	}

	public Object getValue() {
		return mValue;
	}

	public Object[] getTextFormats() {
		return mTextFormats;
	}
}
