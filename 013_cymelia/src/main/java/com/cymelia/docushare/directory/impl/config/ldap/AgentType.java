/*
 * Holds the text of the AgentType element; unmarshal fills a new instance through
 * TextElement.unmarshal, and get_TagName reports "AgentType" as the element name.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class AgentType extends TextElement {
	public AgentType() {
		super();
	}
	public AgentType(String text) {
		super(text);
	}
	public static String _tagName = "AgentType";
	public static AgentType unmarshal(final Element elem)
	{
		final AgentType __objAgentType = (AgentType)TextElement.unmarshal(elem, new AgentType());
		return __objAgentType;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
