/*
 * Wraps the text of the DnFormat element: unmarshal fills a fresh instance through
 * TextElement.unmarshal and casts it back, and get_TagName returns "DnFormat".
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class DnFormat extends TextElement {
	public DnFormat() {
		super();
	}
	public DnFormat(String text) {
		super(text);
	}
	public static String _tagName = "DnFormat";
	public static DnFormat unmarshal(final Element elem)
	{
		final DnFormat __objDnFormat = (DnFormat)TextElement.unmarshal(elem, new DnFormat());
		return __objDnFormat;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
