/*
 * Wraps the text of the Type XML element: unmarshal passes a new Type to TextElement.unmarshal and
 * casts the result back, and get_TagName returns "Type".
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class Type extends TextElement {
	public Type() {
		super();
	}
	public Type(String text) {
		super(text);
	}
	public static String _tagName = "Type";
	public static Type unmarshal(final Element elem)
	{
		final Type __objType = (Type)TextElement.unmarshal(elem, new Type());
		return __objType;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
