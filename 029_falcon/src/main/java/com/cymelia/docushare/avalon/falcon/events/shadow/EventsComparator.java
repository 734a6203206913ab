/*
 * Orders event elements alphabetically by the text of their label child, using a Collator built
 * for the injected locale, so order follows that locale's collation rules rather than raw
 * character codes.
 */
package com.cymelia.docushare.avalon.falcon.events.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.util.JDOMUtil;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class EventsComparator implements Comparator<Element> {

	private static final Logger logger = Logger
			.getLogger("com.cymelia.docushare.shadow");
	private static final String GROUP = "group";
	private final Collator collator;

	@Inject
	public EventsComparator(Locale locale) {
		collator = Collator.getInstance(locale);
	}

	public int compare(Element e1, Element e2) {
		// An element with no label compares as the empty string.
		String label1 = JDOMUtil.ref(e1, EventConstants.LABEL, "");
		String label2 = JDOMUtil.ref(e2, EventConstants.LABEL, "");
		return collator.compare(label1, label2);
	}
}
