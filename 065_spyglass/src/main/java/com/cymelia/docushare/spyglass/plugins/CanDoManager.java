/*
 * Config manager exposing an id and an element copy of its configuration.
 */
package com.cymelia.docushare.spyglass.plugins;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import org.jdom.Element;

public interface CanDoManager extends ConfigManager {
	String getId();
	Element toElement();
}
