/*
 * Configuration manager contract for a group's display label and for the map from group names to
 * integer priorities.
 */
package com.cymelia.docushare.shadow.plugins;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import java.util.Map;

public interface GroupManager extends ConfigManager {

    public String getLabel(String groupName);

    public Map<String, Integer> getGroupPriority();
}
