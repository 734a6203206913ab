/*
 * Extends ConfigManager with a per-theme icon lookup, which CSSIcons reads as a map from CSS class
 * to icon, and with a socket validity check.
 */
package com.cymelia.docushare.shadow.plugins;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import java.util.Map;

public interface ActionManager extends ConfigManager {

    public Map<String, String> getIcon(String theme);

    public boolean isValidSocket(String target);
}
