package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

/**
 * Text-only XML element whose tag name is "DirLocatorNeeded"; it carries one string value and no
 * child elements of its own.
 */
public class DirLocatorNeeded
    extends TextElement
{

    public static String _tagName;

    public DirLocatorNeeded()
    {
    }

    public DirLocatorNeeded(String text)
    {
        super(text);
    }

    /**
     * Wraps TextElement.unmarshal with a fresh DirLocatorNeeded, and the cast holds because that
     * instance is returned.
     */
    public static DirLocatorNeeded unmarshal(Element elem)
    {
        DirLocatorNeeded dirLocatorNeeded = (DirLocatorNeeded)TextElement.unmarshal(elem, new DirLocatorNeeded());
        return dirLocatorNeeded;
    }

    public String get_TagName()
    {
        return _tagName;
    }

    static 
    {
        _tagName = "DirLocatorNeeded";
    }
}
