/*
 * Orders event group elements by numeric priority, lowest first. When two groups share a priority,
 * their labels are compared with a Collator for the injected locale.
 */
package com.cymelia.docushare.avalon.falcon.events.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.events.shadow.EventsConstants;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.util.JDOMUtil;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class GroupsComparator implements Comparator<Element> {

	private static final Logger logger = Logger
			.getLogger("com.cymelia.docushare.shadow");
	private static final String GROUP = "group";
	private final Collator collator;

	@Inject
	public GroupsComparator(Locale locale, ConfigMaster configMaster) {
		this.collator = Collator.getInstance(locale);
	}

	public int compare(Element e1, Element e2) {
		String group1 = JDOMUtil.ref(e1, EventsConstants.PRIORITY_XPATH, "");
		String group2 = JDOMUtil.ref(e2, EventsConstants.PRIORITY_XPATH, "");

		if (logger.isDebugEnabled()) {
			if (group1 == null) {
				String name = JDOMUtil.ref(e1, EventsConstants.NAME_XPATH, "");
				logger.debug(String.format(
						"Group %s does not have a priority.", name));

			}
			if (group2 == null) {
				String name = JDOMUtil.ref(e2, EventsConstants.NAME_XPATH, "");
				logger.debug(String.format(
						"Group %s does not have a priority.", name));
			}
		}

		if (group1 == null) {
			// A group without a priority sorts after one that has one; two groups without a
			// priority are ordered by label.
			return (group2 == null) ? getIndividualSort(e1, e2) : 1;
		} else if (group2 == null) {
			return -1;
		} else {
			// Both strings are parsed as integers; an empty or non-numeric priority makes
			// Integer.parseInt throw NumberFormatException, which propagates out of the sort.
			int group1Priority = Integer.parseInt(group1);
			int group2Priority = Integer.parseInt(group2);
			if (group1Priority == group2Priority) {
				// Equal priorities fall back to label order.
				return getIndividualSort(e1, e2);
			} else {
				// Lower numbers sort first: priorities 1 and 3 give -1, so the priority-1 group
				// precedes the priority-3 one.
				return (group1Priority < group2Priority) ? -1 : 1;
			}
		}
	}

	private int getIndividualSort(Element e1, Element e2) {
		// Missing labels compare as empty strings.
		String label1 = JDOMUtil.ref(e1, EventConstants.LABEL, "");
		String label2 = JDOMUtil.ref(e2, EventConstants.LABEL, "");
		return collator.compare(label1, label2);
	}

}
