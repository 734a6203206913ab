/*
 * Guice assisted-inject factory: create supplies the XPath, and Guice injects the Collator into
 * PluginComparator.
 */
package com.cymelia.docushare.shadow.plugins;

import org.jdom.xpath.XPath;

public interface PluginComparatorFactory {

    public PluginComparator create(XPath xpath);
    
}
