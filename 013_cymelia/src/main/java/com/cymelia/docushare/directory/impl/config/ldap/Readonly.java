/*
 * Binds the Readonly tag to a text element that keeps the setting as raw text. unmarshal hands a
 * fresh Readonly to the toolkit's TextElement.unmarshal and casts the result.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

/**
 * Text element holding the read-only setting.
 */

public class Readonly extends com.borland.xml.toolkit.TextElement
{
    static public String _tagName = "Readonly";

    public Readonly() { super(); }

    public Readonly(String obj) { super(obj); }

    static public Readonly unmarshal(com.borland.xml.toolkit.Element elem) {
       Readonly __objReadonly;
       __objReadonly = (Readonly)com.borland.xml.toolkit.TextElement.unmarshal(elem, new Readonly());
       return __objReadonly;
    }

    public String get_TagName() { return _tagName; }
}
