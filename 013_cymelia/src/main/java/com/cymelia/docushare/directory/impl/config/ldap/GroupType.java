package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

/**
 * Text-only element holding its value under the GroupType tag.
 */
public class GroupType extends TextElement {

    public static String _tagName = "GroupType";


    public GroupType() {
        super();
    }
    public GroupType(String text) {
        super(text);
    }


	
    /**
    * Creates an object from the given XML data stream
    * @return the new GroupType object
    */
    public static GroupType unmarshal(Element elem) {
	// The new GroupType instance is filled by TextElement.unmarshal, so the cast holds.
	GroupType __objGroupType = (GroupType) TextElement.unmarshal(elem, new GroupType());
	return __objGroupType;
    }
	
    /**
    * Returns the tag name of this element.
    */	
    public String get_TagName() {
        return _tagName;
    }

}
