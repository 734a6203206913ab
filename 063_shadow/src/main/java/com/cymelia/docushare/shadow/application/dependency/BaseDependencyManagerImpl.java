/*
 * Base class for dependency managers built on the config manager: subclasses look up by id in
 * toElement, and fromConfig gives them a detached deep copy of the configured element.
 */
package com.cymelia.docushare.shadow.application.dependency;

import com.cymelia.docushare.shadow.application.config.BaseConfigManager;

import org.jdom.Element;

public abstract class BaseDependencyManagerImpl extends BaseConfigManager implements DependencyManager {

    @Override
    public abstract Element toElement(String id);

    protected Element fromConfig() {
        return (Element) getElement().clone();
    }
    
}
