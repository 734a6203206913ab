/*
 * Maps the AuthLocatorNeeded XML element to an object that holds only its text. unmarshal fills a
 * new instance through TextElement.unmarshal, and get_TagName returns the name set in the static
 * initializer.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class AuthLocatorNeeded
    extends TextElement
{

    public static String _tagName;

    public AuthLocatorNeeded()
    {
    }

    public AuthLocatorNeeded(String text)
    {
        super(text);
    }

    public static AuthLocatorNeeded unmarshal(Element elem)
    {
        AuthLocatorNeeded authLocatorNeeded = (AuthLocatorNeeded)TextElement.unmarshal(elem, new AuthLocatorNeeded());
        return authLocatorNeeded;
    }

    public String get_TagName()
    {
        return _tagName;
    }

    static 
    {
        _tagName = "AuthLocatorNeeded";
    }
}
