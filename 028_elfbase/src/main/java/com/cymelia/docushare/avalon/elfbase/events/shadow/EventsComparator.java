/*
 * Orders event elements by the text of their label child, using a collator for the injected
 * locale; a missing label compares as an empty string.
 */
package com.cymelia.docushare.avalon.elfbase.events.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.util.JDOMUtil;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.jdom.Element;

public class EventsComparator implements Comparator<Element> {
    private final Collator collator;
    private static final String LABEL = "label";

    /*
     * Collator used for comparison is based on the given locale.
     */
    @Inject
    public EventsComparator(Locale locale) {
        collator = Collator.getInstance(locale);
    }

    @Override
    public int compare(Element e1, Element e2) {
        String label1 = JDOMUtil.ref(e1, LABEL, "");
        String label2 = JDOMUtil.ref(e2, LABEL, "");

        // Locale-aware ordering: with an English locale, 'apple' sorts before 'Banana', whereas
        // String.compareTo would put 'Banana' first.
        return collator.compare(label1, label2);
    }

}
