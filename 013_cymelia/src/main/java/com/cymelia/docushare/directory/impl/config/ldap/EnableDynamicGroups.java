/*
 * Maps the EnableDynamicGroups XML element to a text-holding object. unmarshal hands a new
 * instance to TextElement.unmarshal and casts the result back, while get_TagName returns the
 * public _tagName value used as the element name.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class EnableDynamicGroups extends TextElement {
	public EnableDynamicGroups() {
		super();
	}
	public EnableDynamicGroups(String text) {
		super(text);
	}
	public static String _tagName = "EnableDynamicGroups";
	public static EnableDynamicGroups unmarshal(final Element elem)
	{
		final EnableDynamicGroups __objEnableDynamicGroups = (EnableDynamicGroups)TextElement.unmarshal(elem, new EnableDynamicGroups());
		return __objEnableDynamicGroups;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
