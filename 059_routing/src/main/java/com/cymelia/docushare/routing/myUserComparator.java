package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.object.DSUser;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders users for the recipient lists as they are shown ("last, first"): by last name, then
 * first name, then user name, with the collation rules of the session's locale.
 */
class myUserComparator implements Comparator {

    private final Collator collator;

    myUserComparator(Locale locale) {
        // A null locale falls back to the JVM default locale.
        collator = Collator.getInstance(locale == null ? Locale.getDefault() : locale);
    }

    public int compare(Object o1, Object o2) {
        DSUser u1 = (DSUser) o1;
        DSUser u2 = (DSUser) o2;
        try {
            int c = collator.compare(text(u1.getLastName()), text(u2.getLastName()));
            if (c == 0) {
                c = collator.compare(text(u1.getFirstName()), text(u2.getFirstName()));
            }
            if (c == 0) {
                c = collator.compare(text(u1.getUserName()), text(u2.getUserName()));
            }
            return c;
        } catch (DSException e) {
            // A failed name lookup makes the pair compare as equal, so sorting carries on rather
            // than stopping.
            return 0;
        }
    }

    private static String text(String s) {
        // Null names count as empty and sort before any non-empty name; leading and trailing
        // spaces are ignored.
        return (s == null) ? "" : s.trim();
    }
}
