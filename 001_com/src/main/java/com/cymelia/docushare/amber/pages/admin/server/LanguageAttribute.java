package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.impl.server.Attribute;

/**
 * One language of the language lists: the name shown (label) and the locale string (value).
 */
public class LanguageAttribute extends Attribute {

	public LanguageAttribute(String label, String value) {
		super(label, value);
	}

	/**
	 * The label is kept as the Attribute's name, the first constructor argument.
	 */
	public String getLabel() {
		return getName();
	}
}
