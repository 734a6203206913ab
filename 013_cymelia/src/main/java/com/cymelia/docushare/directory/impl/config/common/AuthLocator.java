/*
 * Maps the AuthLocator XML element to an object that holds only its text. unmarshal fills a fresh
 * instance through TextElement, and get_TagName supplies the element name from the static field.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class AuthLocator
    extends TextElement
{

    public static String _tagName;

    public AuthLocator()
    {
    }

    public AuthLocator(String text)
    {
        super(text);
    }

    public static AuthLocator unmarshal(Element elem)
    {
        AuthLocator authLocator = (AuthLocator)TextElement.unmarshal(elem, new AuthLocator());
        return authLocator;
    }

    public String get_TagName()
    {
        return _tagName;
    }

    static 
    {
        _tagName = "AuthLocator";
    }
}
