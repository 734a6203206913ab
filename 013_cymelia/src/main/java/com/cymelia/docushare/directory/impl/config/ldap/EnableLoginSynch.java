/*
 * Maps the EnableLoginSynch XML element to a text-holding object. unmarshal passes a new instance
 * to TextElement.unmarshal and casts it back, while get_TagName returns the _tagName field.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class EnableLoginSynch extends TextElement {
	public EnableLoginSynch() {
		super();
	}
	public EnableLoginSynch(String text) {
		super(text);
	}
	public static String _tagName = "EnableLoginSynch";
	public static EnableLoginSynch unmarshal(final Element elem)
	{
		final EnableLoginSynch __objEnableLoginSynch = (EnableLoginSynch)TextElement.unmarshal(elem, new EnableLoginSynch());
		return __objEnableLoginSynch;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
