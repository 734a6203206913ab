/*
 * A comparator that orders upgrade elements by the integer in their version child, in ascending
 * order.
 */
package com.cymelia.docushare.avalon.elfbase.schema.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Comparator;

import org.jdom.Element;

/**
 * Compares upgrades by version
 */
public class UpgradeComparator implements Comparator<Element> {

    @Inject
    UpgradeComparator() {}

    @Override
    public int compare(Element u1, Element u2) {
        int version1;
        int version2;
        try {
            // A missing version gives the default "", which parseInt rejects with
            // NumberFormatException; that exception is then rethrown as a WebSystemException.
            version1 = Integer.parseInt(JDOMUtil.ref(u1, "version", ""));
            version2 = Integer.parseInt(JDOMUtil.ref(u2, "version", ""));

            // Equal versions throw instead of returning 0. A collection holding two upgrades with
            // the same version therefore cannot be sorted with this comparator.
            if (version1 == version2) { throw new WebSystemException("Found matching upgrades: " + JDOMUtil.ref(u1, "version", "")); }
        } catch (NumberFormatException e) {
            throw new WebSystemException(e);
        }

        // Example: versions 3 and 7 give -1, so version 3 sorts first. Swapped, they give 1.
        return (version1 < version2) ? -1 : 1;
    }
}
