/*
 * Maps the DSProperty XML element to a text-only object: unmarshal fills a new instance through
 * TextElement.unmarshal and casts the result, and get_TagName returns "DSProperty".
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class DSProperty extends TextElement {
	
	public DSProperty() {
		super();
	}
	
	public DSProperty(final String text) {
		super(text);
	}
	
	public static String _tagName = "DSProperty";
	
	public static DSProperty unmarshal(final Element elem)
	{
		final DSProperty __objDSProperty = (DSProperty)TextElement.unmarshal(elem, new DSProperty());
		return __objDSProperty;
	}
	
	public String get_TagName()
	{
		return _tagName;
	}
}
