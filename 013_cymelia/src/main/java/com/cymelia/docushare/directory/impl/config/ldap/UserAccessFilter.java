/*
 * Holds the text of the UserAccessFilter element. The filter string is stored as given, with no
 * syntax check. get_TagName reads the public static _tagName, so reassigning that field changes
 * the tag for every instance.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

/**
 * Text element holding the user access filter.
 */

public class UserAccessFilter extends com.borland.xml.toolkit.TextElement
{
    static public String _tagName = "UserAccessFilter";

    public UserAccessFilter() { super(); }

    public UserAccessFilter(String obj) { super(obj); }

    static public UserAccessFilter unmarshal(com.borland.xml.toolkit.Element elem) {
       UserAccessFilter __objUserAccessFilter;
       __objUserAccessFilter = (UserAccessFilter)com.borland.xml.toolkit.TextElement.unmarshal(elem, new UserAccessFilter());
       return __objUserAccessFilter;
    }

    public String get_TagName() { return _tagName; }
}
