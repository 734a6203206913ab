package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

/**
 * Text-only element holding its value under the Hosts tag.
 */
public class Hosts extends TextElement {

    public static String _tagName = "Hosts";


    public Hosts() {
        super();
    }
    public Hosts(String text) {
        super(text);
    }


	
    /**
    * Creates an object from the given XML data stream
    * @return the new Hosts object
    */
    public static Hosts unmarshal(Element elem) {
	// TextElement.unmarshal fills the supplied Hosts instance, so the cast holds.
	Hosts __objHosts = (Hosts) TextElement.unmarshal(elem, new Hosts());
	return __objHosts;
    }
	
    /**
    * Returns the tag name of this element.
    */	
    public String get_TagName() {
        return _tagName;
    }

}
