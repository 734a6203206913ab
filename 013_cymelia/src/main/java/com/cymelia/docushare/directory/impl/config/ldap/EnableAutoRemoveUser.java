/*
 * Maps the EnableAutoRemoveUser XML element to a text-holding object. unmarshal hands a new
 * instance to TextElement.unmarshal and casts the result back, while get_TagName returns the
 * public _tagName value used as the element name.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class EnableAutoRemoveUser extends TextElement {
	public EnableAutoRemoveUser() {
		super();
	}
	public EnableAutoRemoveUser(String text) {
		super(text);
	}
	public static String _tagName = "EnableAutoRemoveUser";
	public static EnableAutoRemoveUser unmarshal(final Element elem)
	{
		final EnableAutoRemoveUser __objEnableAutoRemoveUser = (EnableAutoRemoveUser)TextElement.unmarshal(elem, new EnableAutoRemoveUser());
		return __objEnableAutoRemoveUser;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
