package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

/**
 * Text-only element holding its value under the NamespaceRoot tag.
 */
public class NamespaceRoot extends TextElement {

    public static String _tagName = "NamespaceRoot";


    public NamespaceRoot() {
        super();
    }
    public NamespaceRoot(String text) {
        super(text);
    }


	
    /**
    * Creates an object from the given XML data stream
    * @return the new NamespaceRoot object
    */
    public static NamespaceRoot unmarshal(Element elem) {
	// TextElement.unmarshal fills the supplied NamespaceRoot instance, so the cast holds.
	NamespaceRoot __objNamespaceRoot = (NamespaceRoot) TextElement.unmarshal(elem, new NamespaceRoot());
	return __objNamespaceRoot;
    }
	
    /**
    * Returns the tag name of this element.
    */	
    public String get_TagName() {
        return _tagName;
    }

}
