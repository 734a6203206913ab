/*
 * Reads and writes the SslPort text element. The port is stored as text, and this class does no
 * number parsing or range check.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

/**
 * Port on which the LDAP server listens for SSL connections
 */

public class SslPort extends com.borland.xml.toolkit.TextElement
{
    static public String _tagName = "SslPort";

    public SslPort() { super(); }

    public SslPort(String obj) { super(obj); }

    static public SslPort unmarshal(com.borland.xml.toolkit.Element elem) {
       SslPort __objSslPort;
       __objSslPort = (SslPort)com.borland.xml.toolkit.TextElement.unmarshal(elem, new SslPort());
       return __objSslPort;
    }

    public String get_TagName() { return _tagName; }
}
