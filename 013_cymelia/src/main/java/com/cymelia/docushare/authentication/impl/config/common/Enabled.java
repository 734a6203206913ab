/*
 * Text-only XML element with the tag "Enabled", built empty or from a string and read back through
 * TextElement.unmarshal.
 */
package com.cymelia.docushare.authentication.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class Enabled extends TextElement
{
    public static String _tagName = "Enabled";

    public Enabled()
    {
        super();
    }

    public Enabled( String text )
    {
        super( text );
    }

    /**
     * Hands a fresh Enabled to TextElement.unmarshal and casts the returned object back to this
     * type.
     */
    public static Enabled unmarshal(Element elem) {
        Enabled __objEnabled = (Enabled) TextElement.unmarshal( elem, new Enabled() );

        return __objEnabled;
    }

    public String get_TagName()
    {
        return _tagName;
    }
}
