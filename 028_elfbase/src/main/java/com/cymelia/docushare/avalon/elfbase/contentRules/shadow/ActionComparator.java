/*
 * Orders action elements by their label value, read through JDOMUtil.ref, using a Collator built
 * for the injected locale, so ordering follows that locale's rules rather than raw character
 * codes.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.util.JDOMUtil;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.jdom.Element;

public class ActionComparator
    implements Comparator<Element> {

    private final Collator collator;
    private static final String LABEL = "label";

    @Inject
    public ActionComparator(Locale locale) {
        collator = Collator.getInstance(locale);
    }

    @Override
    public int compare(Element e1, Element e2) {
        // A missing label falls back to an empty string, so the collator is always given two
        // strings.
        String label1 = JDOMUtil.ref(e1, LABEL, "");
        String label2 = JDOMUtil.ref(e2, LABEL, "");
        return collator.compare(label1, label2);
    }
}
