/*
 * Text-only XML element with the tag "Editable", built empty or from a string and read back
 * through TextElement.unmarshal.
 */
package com.cymelia.docushare.authentication.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class Editable extends TextElement
{
    public static String _tagName = "Editable";

    public Editable()
    {
        super();
    }

    public Editable( String text )
    {
        super( text );
    }

    /**
     * Hands a fresh Editable to TextElement.unmarshal and casts the returned object back to this
     * type.
     */
    public static Editable unmarshal(Element elem) {
        Editable __objEditable = (Editable) TextElement.unmarshal( elem, new Editable() );

        return __objEditable;
    }

    public String get_TagName()
    {
        return _tagName;
    }
}
