/*
 * Wraps the text of the EnableSSL element. unmarshal fills a fresh instance through
 * TextElement.unmarshal and casts it back, and get_TagName returns "EnableSSL".
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class EnableSSL extends TextElement {
	public EnableSSL() {
		super();
	}
	public EnableSSL(String text) {
		super(text);
	}
	public static String _tagName = "EnableSSL";
	public static EnableSSL unmarshal(final Element elem)
	{
		final EnableSSL __objEnableSSL = (EnableSSL)TextElement.unmarshal(elem, new EnableSSL());
		return __objEnableSSL;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
