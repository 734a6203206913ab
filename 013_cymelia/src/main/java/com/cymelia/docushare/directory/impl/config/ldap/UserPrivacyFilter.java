/*
 * Maps the UserPrivacyFilter text element. unmarshal passes a new UserPrivacyFilter to
 * TextElement.unmarshal to be filled and casts the result back. The filter text is kept unparsed.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

/**
 * Text element holding the user privacy filter.
 */

public class UserPrivacyFilter extends com.borland.xml.toolkit.TextElement
{
    static public String _tagName = "UserPrivacyFilter";

    public UserPrivacyFilter() { super(); }

    public UserPrivacyFilter(String obj) { super(obj); }

    static public UserPrivacyFilter unmarshal(com.borland.xml.toolkit.Element elem) {
       UserPrivacyFilter __objUserPrivacyFilter;
       __objUserPrivacyFilter = (UserPrivacyFilter)com.borland.xml.toolkit.TextElement.unmarshal(elem, new UserPrivacyFilter());
       return __objUserPrivacyFilter;
    }

    public String get_TagName() { return _tagName; }
}
