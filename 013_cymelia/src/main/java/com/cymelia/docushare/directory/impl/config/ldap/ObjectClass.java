package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

/**
 * Text-only element holding its value under the ObjectClass tag.
 */
public class ObjectClass extends TextElement {

    public static String _tagName = "ObjectClass";


    public ObjectClass() {
        super();
    }
    public ObjectClass(String text) {
        super(text);
    }


	
    /**
    * Creates an object from the given XML data stream
    * @return the new ObjectClass object
    */
    public static ObjectClass unmarshal(Element elem) {
	// TextElement.unmarshal fills the supplied ObjectClass instance, so the cast holds.
	ObjectClass __objObjectClass = (ObjectClass) TextElement.unmarshal(elem, new ObjectClass());
	return __objObjectClass;
    }
	
    /**
    * Returns the tag name of this element.
    */	
    public String get_TagName() {
        return _tagName;
    }

}
