package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

/**
 * Text-only element for the optional LDAPAttribute of a property map row.
 */
public class LDAPAttribute extends TextElement {

    public static String _tagName = "LDAPAttribute";


    public LDAPAttribute() {
        super();
    }
    public LDAPAttribute(String text) {
        super(text);
    }


	
    /**
    * Creates an object from the given XML data stream
    * @return the new LDAPAttribute object
    */
    public static LDAPAttribute unmarshal(Element elem) {
	// TextElement.unmarshal fills the supplied LDAPAttribute instance, so the cast holds.
	LDAPAttribute __objLDAPAttribute = (LDAPAttribute) TextElement.unmarshal(elem, new LDAPAttribute());
	return __objLDAPAttribute;
    }
	
    /**
    * Returns the tag name of this element.
    */	
    public String get_TagName() {
        return _tagName;
    }

}
