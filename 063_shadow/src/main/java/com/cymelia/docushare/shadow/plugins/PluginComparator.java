/*
 * Orders configuration elements by the string each yields at a given XPath, compared with an
 * injected Collator. An element with no value at that path is given the default of an empty
 * string. The XPath is supplied per instance through PluginComparatorFactory.
 */
package com.cymelia.docushare.shadow.plugins;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.util.JDOMUtil;

import java.text.Collator;
import java.util.Comparator;

import org.jdom.Element;
import org.jdom.xpath.XPath;

public class PluginComparator implements Comparator<Element> {

    private final Collator collator;
    private final XPath xpath;
    
    @Inject
    public PluginComparator(Collator collator,
            @Assisted XPath xpath) {
        this.collator = collator;
        this.xpath = xpath;
    }
    
    
    @Override
    public int compare(Element o1, Element o2) {
        String val1 = JDOMUtil.ref(o1, xpath, "");
        String val2 = JDOMUtil.ref(o2, xpath, "");
        
        return collator.compare(val1, val2);
    }
}
