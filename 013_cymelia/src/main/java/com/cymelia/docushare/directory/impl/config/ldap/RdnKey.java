package com.cymelia.docushare.directory.impl.config.ldap;

/**
 * The key to the relative distinguished name (RDN) in the LDAP directory
 */

public class RdnKey extends com.borland.xml.toolkit.TextElement
{
    static public String _tagName = "RdnKey";

    public RdnKey() { super(); }

    public RdnKey(String obj) { super(obj); }

    /**
     * Parsing is left to TextElement.unmarshal, which fills a new RdnKey instance.
     */
    static public RdnKey unmarshal(com.borland.xml.toolkit.Element elem) {
       RdnKey __objRdnKey;
       __objRdnKey = (RdnKey)com.borland.xml.toolkit.TextElement.unmarshal(elem, new RdnKey());
       return __objRdnKey;
    }

    public String get_TagName() { return _tagName; }
}
