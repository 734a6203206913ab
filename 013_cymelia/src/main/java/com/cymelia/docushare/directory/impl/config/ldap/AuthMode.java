/*
 * Wraps the AuthMode element's text; unmarshal lets TextElement.unmarshal populate a new instance
 * and casts it back, and get_TagName returns the element name.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class AuthMode extends TextElement {
	public AuthMode() {
		super();
	}
	public AuthMode(String text) {
		super(text);
	}
	public static String _tagName = "AuthMode";
	public static AuthMode unmarshal(final Element elem)
	{
		final AuthMode __objAuthMode = (AuthMode)TextElement.unmarshal(elem, new AuthMode());
		return __objAuthMode;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
