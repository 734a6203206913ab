package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

/**
 * Text-only element holding its value under the MemberAttribute tag.
 */
public class MemberAttribute extends TextElement {

    public static String _tagName = "MemberAttribute";


    public MemberAttribute() {
        super();
    }
    public MemberAttribute(String text) {
        super(text);
    }


	
    /**
    * Creates an object from the given XML data stream
    * @return the new MemberAttribute object
    */
    public static MemberAttribute unmarshal(Element elem) {
	// TextElement.unmarshal fills the supplied MemberAttribute instance, so the cast holds.
	MemberAttribute __objMemberAttribute = (MemberAttribute) TextElement.unmarshal(elem, new MemberAttribute());
	return __objMemberAttribute;
    }
	
    /**
    * Returns the tag name of this element.
    */	
    public String get_TagName() {
        return _tagName;
    }

}
