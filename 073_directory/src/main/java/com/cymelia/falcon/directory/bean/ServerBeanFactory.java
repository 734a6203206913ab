/*
 * Guice assisted-inject factory that builds a ServerBean from one configuration element.
 */
package com.cymelia.falcon.directory.bean;

import com.google.inject.assistedinject.Assisted;

import org.jdom.Element;

public interface ServerBeanFactory {	
	ServerBean create(@Assisted Element e);
}
