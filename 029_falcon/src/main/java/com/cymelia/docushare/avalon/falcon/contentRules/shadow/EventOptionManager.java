/*
 * Config manager type whose implementations each build one option element for the event options
 * listing.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.shadow;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import org.jdom.Element;

public abstract interface EventOptionManager extends ConfigManager
{
	public abstract Element create();
}
