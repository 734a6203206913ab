/*
 * Maps the EnableWriteback XML element to a text-holding object. unmarshal passes a new instance
 * to TextElement.unmarshal and casts it back, while get_TagName returns the _tagName field.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class EnableWriteback extends TextElement {
	public EnableWriteback() {
		super();
	}
	public EnableWriteback(String text) {
		super(text);
	}
	public static String _tagName = "EnableWriteback";
	public static EnableWriteback unmarshal(final Element elem)
	{
		final EnableWriteback __objEnableWriteback = (EnableWriteback)TextElement.unmarshal(elem, new EnableWriteback());
		return __objEnableWriteback;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
