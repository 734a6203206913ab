/*
 * Builds an action element from this manager's configuration, returning null when validation fails
 * and appending a group child when the configuration names one.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.shadow;

import com.cymelia.docushare.avalon.elfbase.contentRules.shadow.ActionManager;
import com.cymelia.docushare.avalon.elfbase.contentRules.shadow.BaseActionManagerImpl;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Element;

public class FalconActionManagerImpl extends BaseActionManagerImpl implements ActionManager
{
	protected static final String GROUP = "group";
	protected static final String GROUP_XPATH = "group";

	public Element create()
	{
		if (!validate())
			return null;

		Element action = fromConfig();

		String group = getGroup();
		// getGroup reads the group child of the config element; when it is absent, nothing is
		// added.
		if (group != null)
			action.addContent(new Element(GROUP).addContent(group));

		return action;
	}

	protected String getGroup()
	{
		return JDOMUtil.ref(getElement(), GROUP_XPATH, null);
	}
}
