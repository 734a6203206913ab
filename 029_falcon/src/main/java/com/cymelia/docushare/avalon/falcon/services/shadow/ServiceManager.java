/*
 * Contract for one configured service: the application it belongs to and the XML element it builds
 * for a given object handle.
 */
package com.cymelia.docushare.avalon.falcon.services.shadow;

import com.cymelia.docushare.shadow.plugins.BaseServiceManager;

import org.jdom.Element;

public interface ServiceManager extends BaseServiceManager {
    public String getApplication();
    public Element create(String handle);    
}
