/*
 * Stand-in for com.borland.xml.toolkit.XmlObject (Borland XML data-binding toolkit, not served by
 * a registry): base of the generated binding classes, each of which maps to one XML element.
 */
package com.borland.xml.toolkit;

import java.util.List;

public abstract class XmlObject
{
    private XmlObject _parent;

    public XmlObject()
    {
    }

    /**
     * Ties this object to the object whose element holds its element.
     */
    public void _setParent(XmlObject parent)
    {
        _parent = parent;
    }

    /**
     * The tag name of the element this object maps to.
     */
    public abstract String get_TagName();

    /**
     * Builds the element of this object and of its children.
     */
    public abstract Element marshal();

    /**
     * The errors found in this object and its children, or null when there are none; with
     * firstError set, checking stops at the first error.
     */
    public abstract ErrorList validate(boolean firstError);

    /**
     * The child objects, in document order.
     */
    public abstract List _getChildren();
}
