/*
 * Maps the AgentDN XML element to a text-holding object; unmarshal hands a new instance to
 * TextElement.unmarshal, and get_TagName supplies the element name for output.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class AgentDN extends TextElement {
	public AgentDN() {
		super();
	}
	public AgentDN(String text) {
		super(text);
	}
	public static String _tagName = "AgentDN";
	public static AgentDN unmarshal(final Element elem)
	{
		final AgentDN __objAgentDN = (AgentDN)TextElement.unmarshal(elem, new AgentDN());
		return __objAgentDN;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
