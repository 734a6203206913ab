/*
 * Holds the text of the EnableGroups element. unmarshal lets TextElement.unmarshal fill a fresh
 * instance and casts it back, and get_TagName returns the element name.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class EnableGroups extends TextElement {
	public EnableGroups() {
		super();
	}
	public EnableGroups(String text) {
		super(text);
	}
	public static String _tagName = "EnableGroups";
	public static EnableGroups unmarshal(final Element elem)
	{
		final EnableGroups __objEnableGroups = (EnableGroups)TextElement.unmarshal(elem, new EnableGroups());
		return __objEnableGroups;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
