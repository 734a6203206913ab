package com.cymelia.docushare.avalon.falcon.export.bean;

import com.google.inject.assistedinject.Assisted;

import org.jdom.Element;

/**
 * This interface defines the exportObjectBeanFactory.  This factory is used by Guice to instantiate the actual ExportObjectBeans containing the configuration settings for each object being
 * exported.
 */
public interface ExportObjectBeanFactory {
	public ExportObjectBean create(@Assisted("exportObjectElement") Element exportObjectElement);
}
