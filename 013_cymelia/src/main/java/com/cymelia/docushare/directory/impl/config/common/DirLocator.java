package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

/**
 * Text-only XML element whose tag name is "DirLocator"; it has only text content and no child
 * elements of its own.
 */
public class DirLocator
    extends TextElement
{

    public static String _tagName;

    public DirLocator()
    {
    }

    public DirLocator(String text)
    {
        super(text);
    }

    /**
     * Wraps TextElement.unmarshal with a fresh DirLocator, and the cast holds because that
     * instance is returned.
     */
    public static DirLocator unmarshal(Element elem)
    {
        DirLocator dirLocator = (DirLocator)TextElement.unmarshal(elem, new DirLocator());
        return dirLocator;
    }

    public String get_TagName()
    {
        return _tagName;
    }

    static 
    {
        _tagName = "DirLocator";
    }
}
