package com.cymelia.docushare.directory.impl.config.ldap;

/**
 * Number that defines the scope of searching for users and groups in LDAP.
 */

public class SearchScope extends com.borland.xml.toolkit.TextElement
{
    static public String _tagName = "SearchScope";

    public SearchScope() { super(); }

    public SearchScope(String obj) { super(obj); }

    /**
     * The scope is kept as text; nothing here parses or checks the number.
     */
    static public SearchScope unmarshal(com.borland.xml.toolkit.Element elem) {
       SearchScope __objSearchScope;
       __objSearchScope = (SearchScope)com.borland.xml.toolkit.TextElement.unmarshal(elem, new SearchScope());
       return __objSearchScope;
    }

    public String get_TagName() { return _tagName; }
}
