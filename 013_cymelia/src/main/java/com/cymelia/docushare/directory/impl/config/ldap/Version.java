/*
 * Binds the Version tag to a text element. The version is kept as a string, and this class neither
 * parses nor checks it.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

/**
 * Version of the LDAP server on which the directory is based
 */

public class Version extends com.borland.xml.toolkit.TextElement
{
    static public String _tagName = "Version";

    public Version() { super(); }

    public Version(String obj) { super(obj); }

    static public Version unmarshal(com.borland.xml.toolkit.Element elem) {
       Version __objVersion;
       __objVersion = (Version)com.borland.xml.toolkit.TextElement.unmarshal(elem, new Version());
       return __objVersion;
    }

    public String get_TagName() { return _tagName; }
}
