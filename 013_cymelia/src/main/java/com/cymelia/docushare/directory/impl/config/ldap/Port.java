/*
 * Binds the Port tag to a text element whose value stays a plain string; nothing here parses it as
 * a number or checks its range.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

/**
 * Port on which the LDAP server listens for connections.
 */

public class Port extends com.borland.xml.toolkit.TextElement
{
    static public String _tagName = "Port";

    public Port() { super(); }

    public Port(String obj) { super(obj); }

    static public Port unmarshal(com.borland.xml.toolkit.Element elem) {
       Port __objPort;
       __objPort = (Port)com.borland.xml.toolkit.TextElement.unmarshal(elem, new Port());
       return __objPort;
    }

    public String get_TagName() { return _tagName; }
}
