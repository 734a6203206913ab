package com.cymelia.docushare.avalon.falcon.addMenu.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.plugins.ActionConstants;
import com.cymelia.docushare.util.JDOMUtil;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Compare two add menu items based on priority.
 *
 */
public class AddMenuComparator implements Comparator<Element> {

	/**
	 * The Logger.
	 */
    private final static Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");


    private final Collator collator;

    private final AddMenuController controller;

    /**
     * @param locale The current locale.
     * @param controller The add menu controller.
     */
    @Inject
    public AddMenuComparator(Locale locale, AddMenuController controller) {
    	collator = Collator.getInstance(locale);
    	this.controller = controller;
    }

    @Override
    public int compare(Element i1, Element i2) {
    	// 1. Get the ids and group names
    	String a1Id = JDOMUtil.ref(i1, "@id", null);
    	String a2Id = JDOMUtil.ref(i2, "@id", null);
    	String a1Group = getGroupName(a1Id);
    	String a2Group = getGroupName(a2Id);

    	// 2. Check if the items belong to groups
    	if (a1Group == null) {
    		// Ungrouped items sort after every grouped item. Two ungrouped items are ordered by
    		// item priority, then by label.
    		return (a2Group == null) ? getIndividualPriority(i1, a1Id, i2, a2Id) : 1;
    	}
    	if (a2Group == null) {
    		return -1;
    	}

    	// 3.  ok, we can do the group comparison
        if (logger.isDebugEnabled()) {
        	if (controller.getGroupPriority(a1Group) == null) {
	    		logger.debug("Requesting unknown group priority: " + a1Group);
	    	}
	    	if (controller.getGroupPriority(a2Group) == null) {
	    		logger.debug("Requesting unknown group priority: " + a2Group);
	    	}
        }
    	// Both group names are non-null here. A group with no configured priority gives a null
    	// Integer, so this unboxing throws NullPointerException; the debug lines above only log
    	// that case first.
    	int groupCompare = controller.getGroupPriority(a1Group).compareTo(controller.getGroupPriority(a2Group));
    	if (groupCompare != 0) {
    		return groupCompare;
    	}

    	// 4. the two items belong to the same group
    	if (a1Group.equals(a2Group)) {
    		// Same group and same group priority, so items are ordered by their own priority, then
    		// by label.
    		return getIndividualPriority(i1, a1Id, i2, a2Id);
    	}

    	// 5. Different groups with the same priority - sort by label
    	return collator.compare(controller.getGroupLabel(a1Group), controller.getGroupLabel(a2Group));
    }

    /**
     * @param addId The ID of the add item.
     * @return The name of the group for this add item.
     */
    private String getGroupName(String addId) {
    	return controller.getGroup(addId);
    }

    /**
     * @param addId The ID of the add item.
     * @return The priority for this add item.
     */
    private int getPriority(String addId) {
    	// An item with no configured priority defaults to 1. For example, a configured 0 sorts
    	// ahead of an unconfigured item, and a configured 2 sorts after it.
    	return (controller.getItemPriority(addId) != null) ? controller.getItemPriority(addId) : 1;
    }

    private String getLabel(Element i1) {
    	return JDOMUtil.ref(i1, ActionConstants.LABEL, null);
    }

    private int getIndividualPriority(Element i1, String a1Id, Element i2, String a2Id) {
    	int a1Sort = getPriority(a1Id);
    	int a2Sort = getPriority(a2Id);
    	if (a1Sort < a2Sort) {
    		return -1;
    	} else if (a1Sort > a2Sort) {
    		return 1;
    	} else {
    		// Equal priorities fall back to a locale-aware label comparison using the collator
    		// built from the injected locale.
    		return collator.compare(getLabel(i1), getLabel(i2));
    	}
    }
}
