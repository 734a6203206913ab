/*
 * Maps the EnableUserPrivacyFilter XML element to a text-holding object. unmarshal hands a new
 * instance to TextElement.unmarshal and casts the result back, while get_TagName returns the
 * public _tagName value used as the element name.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class EnableUserPrivacyFilter extends TextElement {
	public EnableUserPrivacyFilter() {
		super();
	}
	public EnableUserPrivacyFilter(String text) {
		super(text);
	}
	public static String _tagName = "EnableUserPrivacyFilter";
	public static EnableUserPrivacyFilter unmarshal(final Element elem)
	{
		final EnableUserPrivacyFilter __objEnableUserPrivacyFilter = (EnableUserPrivacyFilter)TextElement.unmarshal(elem, new EnableUserPrivacyFilter());
		return __objEnableUserPrivacyFilter;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
