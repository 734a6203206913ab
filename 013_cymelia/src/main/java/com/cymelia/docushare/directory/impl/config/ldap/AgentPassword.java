/*
 * Carries the text content of the AgentPassword element: unmarshal lets TextElement.unmarshal
 * populate a fresh instance and casts it back, while get_TagName returns the public _tagName
 * field.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class AgentPassword extends TextElement {
	public AgentPassword() {
		super();
	}
	public AgentPassword(String text) {
		super(text);
	}
	public static String _tagName = "AgentPassword";
	public static AgentPassword unmarshal(final Element elem)
	{
		final AgentPassword __objAgentPassword = (AgentPassword)TextElement.unmarshal(elem, new AgentPassword());
		return __objAgentPassword;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
