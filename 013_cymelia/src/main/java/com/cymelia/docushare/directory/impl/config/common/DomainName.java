package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

/**
 * Text-only XML element whose tag name is "DomainName"; it has only text content and no child
 * elements of its own.
 */
public class DomainName
    extends TextElement
{

    public static String _tagName;

    public DomainName()
    {
    }

    public DomainName(String text)
    {
        super(text);
    }

    /**
     * Wraps TextElement.unmarshal with a fresh DomainName, and the cast holds because that
     * instance is returned.
     */
    public static DomainName unmarshal(Element elem)
    {
        DomainName domainName = (DomainName)TextElement.unmarshal(elem, new DomainName());
        return domainName;
    }

    public String get_TagName()
    {
        return _tagName;
    }

    static 
    {
        _tagName = "DomainName";
    }
}
