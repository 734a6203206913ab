package com.cymelia.docushare.spyglass.plugins;

import org.jdom.Element;

/**
 * Builds page plugin elements for a socket, optionally marked with an enabled flag.
 */
public interface PagePluginManager extends PluginManager {
	Element create(String socket);
	Element create(String socket, boolean enabled);
}
