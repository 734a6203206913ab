/*
 * Stand-in for com.borland.xml.toolkit.Element (Borland XML data-binding toolkit, not served by a
 * registry): an XML element, here a JDOM 1.x element whose children read from a document are
 * elements of this class too (see XmlUtil).
 */
package com.borland.xml.toolkit;

import org.jdom.Namespace;

public class Element extends org.jdom.Element
{
    public Element(String name)
    {
        super(name);
    }

    public Element(String name, Namespace namespace)
    {
        super(name, namespace);
    }

    /**
     * The first child element with the given name, or null. Elements built by marshal() or read
     * by XmlUtil only hold children of this class.
     */
    public Element getChild(String name)
    {
        return (Element) super.getChild(name);
    }
}
