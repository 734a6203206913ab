/*
 * Text-only XML element with the tag "ProviderClass", built empty or from a string and read back
 * through TextElement.unmarshal.
 */
package com.cymelia.docushare.authentication.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class ProviderClass extends TextElement
{
    public static String _tagName = "ProviderClass";

    public ProviderClass()
    {
        super();
    }

    public ProviderClass( String text )
    {
        super( text );
    }

    /**
     * Hands a fresh ProviderClass to TextElement.unmarshal and casts the returned object back to
     * this type.
     */
    public static ProviderClass unmarshal(Element elem) {
        ProviderClass __objProviderClass = (ProviderClass) TextElement.unmarshal( elem, new ProviderClass() );

        return __objProviderClass;
    }

    public String get_TagName()
    {
        return _tagName;
    }
}
