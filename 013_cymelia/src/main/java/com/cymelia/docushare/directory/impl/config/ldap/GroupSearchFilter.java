package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

/**
 * Text-only element whose value is the group search filter string under the GroupSearchFilter tag.
 */
public class GroupSearchFilter extends TextElement {

    public static String _tagName = "GroupSearchFilter";


    public GroupSearchFilter() {
        super();
    }
    public GroupSearchFilter(String text) {
        super(text);
    }


	
    /**
    * Creates an object from the given XML data stream
    * @return the new GroupSearchFilter object
    */
    public static GroupSearchFilter unmarshal(Element elem) {
	// TextElement.unmarshal fills the new instance passed in, so the cast back to
	// GroupSearchFilter holds.
	GroupSearchFilter __objGroupSearchFilter = (GroupSearchFilter) TextElement.unmarshal(elem, new GroupSearchFilter());
	return __objGroupSearchFilter;
    }
	
    /**
    * Returns the tag name of this element.
    */	
    public String get_TagName() {
        return _tagName;
    }

}
