/*
 * Dependency manager that returns a copy of its configured element when the requested id equals
 * that element's id attribute, and null otherwise.
 */
package com.cymelia.docushare.shadow.application.dependency;

import com.google.inject.Inject;

import org.jdom.Element;

public class DependencyManagerImpl extends BaseDependencyManagerImpl implements DependencyManager {
    
    @Inject 
    public DependencyManagerImpl() {
    }

    @Override
    public Element toElement(String id) {
        return id.equals(getElement().getAttributeValue(DependencyConstants.ID)) ? fromConfig() : null;
    }

}
