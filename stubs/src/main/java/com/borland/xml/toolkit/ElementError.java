/*
 * Stand-in for com.borland.xml.toolkit.ElementError (Borland XML data-binding toolkit, not served
 * by a registry): a validation error, a required part missing from an element.
 */
package com.borland.xml.toolkit;

public class ElementError
{
    private XmlObject _object;
    private Class _missing;

    /**
     * obj lacks a required child of class missing (String for missing text).
     */
    public ElementError(XmlObject obj, Class missing)
    {
        _object = obj;
        _missing = missing;
    }

    public String toString()
    {
        String name = _missing.getName();
        return "Element " + _object.get_TagName() + " lacks required "
            + (_missing == String.class ? "text" : "element " + name.substring(name.lastIndexOf('.') + 1));
    }
}
