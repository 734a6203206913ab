/*
 * Maps the EnableUserAccessFilter XML element to a text-holding object. unmarshal hands a new
 * instance to TextElement.unmarshal and casts the result back, while get_TagName returns the
 * public _tagName value used as the element name.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class EnableUserAccessFilter extends TextElement {
	public EnableUserAccessFilter() {
		super();
	}
	public EnableUserAccessFilter(String text) {
		super(text);
	}
	public static String _tagName = "EnableUserAccessFilter";
	public static EnableUserAccessFilter unmarshal(final Element elem)
	{
		final EnableUserAccessFilter __objEnableUserAccessFilter = (EnableUserAccessFilter)TextElement.unmarshal(elem, new EnableUserAccessFilter());
		return __objEnableUserAccessFilter;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
