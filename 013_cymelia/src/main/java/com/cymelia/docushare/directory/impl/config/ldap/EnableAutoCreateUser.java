/*
 * Maps the EnableAutoCreateUser XML element to a text-holding object. unmarshal hands a new
 * instance to TextElement.unmarshal and casts the result back, while get_TagName returns the
 * public _tagName value used as the element name.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class EnableAutoCreateUser extends TextElement {
	public EnableAutoCreateUser() {
		super();
	}
	public EnableAutoCreateUser(String text) {
		super(text);
	}
	public static String _tagName = "EnableAutoCreateUser";
	public static EnableAutoCreateUser unmarshal(final Element elem)
	{
		final EnableAutoCreateUser __objEnableAutoCreateUser = (EnableAutoCreateUser)TextElement.unmarshal(elem, new EnableAutoCreateUser());
		return __objEnableAutoCreateUser;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
