/*
 * Represents the AuthLevel element as plain text: unmarshal fills a fresh instance through
 * TextElement.unmarshal and casts it, and get_TagName returns the element name.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class AuthLevel extends TextElement {
	public AuthLevel() {
		super();
	}
	public AuthLevel(String text) {
		super(text);
	}
	public static String _tagName = "AuthLevel";
	public static AuthLevel unmarshal(final Element elem)
	{
		final AuthLevel __objAuthLevel = (AuthLevel)TextElement.unmarshal(elem, new AuthLevel());
		return __objAuthLevel;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
