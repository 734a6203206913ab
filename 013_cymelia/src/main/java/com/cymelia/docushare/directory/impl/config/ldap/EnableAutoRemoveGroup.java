/*
 * Maps the EnableAutoRemoveGroup XML element to a text-holding object. unmarshal hands a new
 * instance to TextElement.unmarshal and casts the result back, while get_TagName returns the
 * public _tagName value used as the element name.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class EnableAutoRemoveGroup extends TextElement {
	public EnableAutoRemoveGroup() {
		super();
	}
	public EnableAutoRemoveGroup(String text) {
		super(text);
	}
	public static String _tagName = "EnableAutoRemoveGroup";
	public static EnableAutoRemoveGroup unmarshal(final Element elem)
	{
		final EnableAutoRemoveGroup __objEnableAutoRemoveGroup = (EnableAutoRemoveGroup)TextElement.unmarshal(elem, new EnableAutoRemoveGroup());
		return __objEnableAutoRemoveGroup;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
