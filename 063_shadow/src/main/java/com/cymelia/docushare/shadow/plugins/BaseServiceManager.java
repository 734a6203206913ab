/*
 * Configuration manager contract for a group priority name and an integer sort priority, which
 * BaseService reads with defaults.
 */
package com.cymelia.docushare.shadow.plugins;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

public interface BaseServiceManager extends ConfigManager {

    public String getGroupPriorityName();
    
    public int getSortPriority();
}
