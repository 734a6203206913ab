/*
 * Text-only XML element with the tag "Label", built empty or from a string and read back through
 * TextElement.unmarshal.
 */
package com.cymelia.docushare.authentication.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class Label extends TextElement
{
    public static String _tagName = "Label";

    public Label()
    {
        super();
    }

    public Label( String text )
    {
        super( text );
    }

    /**
     * Hands a fresh Label to TextElement.unmarshal and casts the returned object back to this
     * type.
     */
    public static Label unmarshal(Element elem) {
        Label __objLabel = (Label) TextElement.unmarshal( elem, new Label() );

        return __objLabel;
    }

    public String get_TagName()
    {
        return _tagName;
    }
}
