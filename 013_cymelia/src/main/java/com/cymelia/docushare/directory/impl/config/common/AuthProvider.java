/*
 * Maps the AuthProvider XML element to an object that holds only its text. unmarshal fills a fresh
 * instance through TextElement, and get_TagName supplies the element name from the static field.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class AuthProvider
    extends TextElement
{

    public static String _tagName;

    public AuthProvider()
    {
    }

    public AuthProvider(String text)
    {
        super(text);
    }

    public static AuthProvider unmarshal(Element elem)
    {
        AuthProvider authProvider = (AuthProvider)TextElement.unmarshal(elem, new AuthProvider());
        return authProvider;
    }

    public String get_TagName()
    {
        return _tagName;
    }

    static 
    {
        _tagName = "AuthProvider";
    }
}
