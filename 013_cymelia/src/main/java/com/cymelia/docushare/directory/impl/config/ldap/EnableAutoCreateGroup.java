/*
 * Maps the EnableAutoCreateGroup XML element to a text-holding object. unmarshal hands a new
 * instance to TextElement.unmarshal and casts the result back, while get_TagName returns the
 * public _tagName value used as the element name.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class EnableAutoCreateGroup extends TextElement {
	public EnableAutoCreateGroup() {
		super();
	}
	public EnableAutoCreateGroup(String text) {
		super(text);
	}
	public static String _tagName = "EnableAutoCreateGroup";
	public static EnableAutoCreateGroup unmarshal(final Element elem)
	{
		final EnableAutoCreateGroup __objEnableAutoCreateGroup = (EnableAutoCreateGroup)TextElement.unmarshal(elem, new EnableAutoCreateGroup());
		return __objEnableAutoCreateGroup;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
