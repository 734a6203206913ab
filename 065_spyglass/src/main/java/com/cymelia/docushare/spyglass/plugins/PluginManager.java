/*
 * Config manager that also exposes an integer sort priority.
 */
package com.cymelia.docushare.spyglass.plugins;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

public interface PluginManager extends ConfigManager {
	int getSortPriority();
}
