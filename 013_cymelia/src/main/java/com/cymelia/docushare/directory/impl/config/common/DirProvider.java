package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

/**
 * Text-only XML element whose tag name is "DirProvider"; it has only text content and no child
 * elements of its own.
 */
public class DirProvider
    extends TextElement
{

    public static String _tagName;

    public DirProvider()
    {
    }

    public DirProvider(String text)
    {
        super(text);
    }

    /**
     * Wraps TextElement.unmarshal with a fresh DirProvider, and the cast holds because that
     * instance is returned.
     */
    public static DirProvider unmarshal(Element elem)
    {
        DirProvider dirProvider = (DirProvider)TextElement.unmarshal(elem, new DirProvider());
        return dirProvider;
    }

    public String get_TagName()
    {
        return _tagName;
    }

    static 
    {
        _tagName = "DirProvider";
    }
}
