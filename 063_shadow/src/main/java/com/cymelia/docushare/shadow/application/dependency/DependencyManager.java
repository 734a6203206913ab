/*
 * Contract for config managers that return a dependency element by id, or null.
 */
package com.cymelia.docushare.shadow.application.dependency;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import org.jdom.Element;

public interface DependencyManager extends ConfigManager {
    Element toElement(String id);
}
