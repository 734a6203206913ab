package com.cymelia.docushare.avalon.falcon.addMenu.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.plugins.ActionConstants;
import com.cymelia.docushare.shadow.plugins.AddConstants;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

/**
 * Base class for the main resource. Used by both the all add resource and the object specific add resource
 *
 * 
 *
 */
public class BaseAddResource extends BaseObjectResource {

    private static final String LABEL_SORT_XPATH = ActionConstants.LABEL;

    @Inject
    private AddMenuComparator comparator;
    @Inject
    private AddMenuController controller;

    /**
     * Construct a representation object for the specified list of prepared
     * custom add items, which are also sorted based on the defined priority - that being
     * predefined or the default of alphabetical sort.
     *
     * @param all list of unsorted original content
     * @return a representation object for the sorted list of items
     * @throws JDOMException Error converting something to a DOM.
     */
    protected Representation getSorted(List<Element> all) throws JDOMException {

        // 1. Sort the add menu items
    	Collections.sort(all, comparator);

    	// 2. Nest the items in their groups
        Element root = new Element(AddConstants.ADD_MENU);
        Element currGroup = null;
        // This relies on the sort placing members of one group next to each other. If a group
        // reappears after a different group, it gets a second group element.
        String prevGroup = "";
        for (Element curr : all) {
        	String currId = JDOMUtil.ref(curr, "@id", null);
        	String currGroupName = controller.getGroup(currId);

        	// 2a. Check if we are finishing the previous group
        	if (currGroupName != null) {
            	// currGroup is null until the first grouped item arrives, so that item always
            	// opens a group, even though prevGroup starts as "".
            	if (currGroup == null || !prevGroup.equals(currGroupName)) {
            		// Starting a new group
            		currGroup = new Element("group")
            			.setAttribute("name", currGroupName);
            		// The label child comes first inside each group element, ahead of its items.
            		Element label = new Element("label").addContent(controller.getGroupLabel(currGroupName));
                    currGroup.addContent(label)
                        .addContent("\n");
                    root.addContent(currGroup);
                    prevGroup = currGroupName;
            	}
        	}

        	// Ungrouped items sort last, so they follow all group elements directly under the
        	// root.
        	if (currGroupName == null) {
        		// 2b. No group, so no nesting for this one
        		root.addContent(curr);
        	} else {
            	// 2c. This item is nested inside the current group
                currGroup.addContent(curr);
        	}
        }

        return createJDOMRepresentation(MediaType.APPLICATION_XML,
                new Document().addContent(root));
    }

}
