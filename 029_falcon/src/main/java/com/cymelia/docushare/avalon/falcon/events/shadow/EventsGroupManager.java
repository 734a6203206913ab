/*
 * Declares a configured event group's name, label, sort priority and the class names it covers.
 */
package com.cymelia.docushare.avalon.falcon.events.shadow;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import java.util.Set;

public interface EventsGroupManager extends ConfigManager {

	public String getName();

	public String getLabel();

	public int getGroupPriority();

	public Set<String> getClasses();
}
