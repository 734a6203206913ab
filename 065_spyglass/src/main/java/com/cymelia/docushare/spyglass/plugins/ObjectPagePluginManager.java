/*
 * Builds a plugin element for an object handle and socket.
 */
package com.cymelia.docushare.spyglass.plugins;

import org.jdom.Element;

public interface ObjectPagePluginManager extends PluginManager {
	Element create(String handle, String socket);
}
