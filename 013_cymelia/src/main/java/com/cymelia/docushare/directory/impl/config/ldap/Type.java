/*
 * Binds the Type tag to a text element; the directory type is held as free text, and no list of
 * allowed values is checked here.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

/**
 * Type of the directory to use.
 */

public class Type extends com.borland.xml.toolkit.TextElement
{
    static public String _tagName = "Type";

    public Type() { super(); }

    public Type(String obj) { super(obj); }

    static public Type unmarshal(com.borland.xml.toolkit.Element elem) {
       Type __objType;
       __objType = (Type)com.borland.xml.toolkit.TextElement.unmarshal(elem, new Type());
       return __objType;
    }

    public String get_TagName() { return _tagName; }
}
