/*
 * Maps the EnableGroupSearchFilter XML element to a text-holding object. unmarshal hands a new
 * instance to TextElement.unmarshal and casts the result back, while get_TagName returns the
 * public _tagName value used as the element name.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class EnableGroupSearchFilter extends TextElement {
	public EnableGroupSearchFilter() {
		super();
	}
	public EnableGroupSearchFilter(String text) {
		super(text);
	}
	public static String _tagName = "EnableGroupSearchFilter";
	public static EnableGroupSearchFilter unmarshal(final Element elem)
	{
		final EnableGroupSearchFilter __objEnableGroupSearchFilter = (EnableGroupSearchFilter)TextElement.unmarshal(elem, new EnableGroupSearchFilter());
		return __objEnableGroupSearchFilter;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
