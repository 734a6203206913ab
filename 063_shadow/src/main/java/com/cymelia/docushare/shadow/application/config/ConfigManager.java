/*
 * Contract for a manager built from one element of a config.xml. ConfigMasterImpl calls init once
 * on each new instance, and the getters return those values.
 */
package com.cymelia.docushare.shadow.application.config;

import com.cymelia.docushare.shadow.Manager;

import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;

/*
 * Implementors MAY extend BaseConfigManager as a convenience.
 */
public interface ConfigManager extends Manager {

    void init(String name, URL baseDir, String path, Document config, Element element);

    URL getBaseDir();

    String getPath();

    Document getConfig();

    Element getElement();
}
