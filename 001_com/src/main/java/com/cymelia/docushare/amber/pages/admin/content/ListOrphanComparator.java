/*
 * Sorts OrphanEntry objects by one field chosen when the comparator is built. Title, type and
 * owner are compared as text with a locale Collator, while size and modification time are compared
 * numerically. A zero order keeps the natural direction and any other value reverses it.
 */
package com.cymelia.docushare.amber.pages.admin.content;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ListOrphanComparator implements Comparator
{

    private int mOrder = 0;	// 0 is forwards, anything else is reverse
    private Locale mLocale;
    private Comparator mComparator = null;
    private int mField = TITLE;

    private static final int TITLE = 1;
    private static final int SIZE = 2;
    private static final int DATE_MODIFIED = 4;
    private static final int TYPE = 5;
    private static final int OWNER = 6;

    public ListOrphanComparator (String field, int order, Locale locale)
    {
        mOrder = order;
        mLocale = locale;
        // A Collator orders strings by the rules of the given locale rather than by raw character
        // codes.
        mComparator = Collator.getInstance(mLocale);

        // Any field name not matched below leaves mField at its TITLE default.
        if (field.equals ("title")) {
            mField = TITLE;
        } else if (field.equals ("owner")) {
            mField = OWNER;
        } else if (field.equals ("type")) {
            mField = TYPE;
        } else if (field.equals ("dateModified")) {
            mField = DATE_MODIFIED;
        } else if (field.equals ("size")) {
            mField = SIZE;
        }
    }

    public int compare (Object o1, Object o2)
    {
        // Any exception, such as a ClassCastException from a non-OrphanEntry argument or a null
        // string passed to the Collator, makes the pair compare as equal.
        try {
            OrphanEntry obj1 = (OrphanEntry) o1;
            OrphanEntry obj2 = (OrphanEntry) o2;
            int val = 0;

            switch (mField) {
            case TITLE:
                val = mComparator.compare (obj1.getTitle(), obj2.getTitle());
				break;

			case SIZE:
                // Returns 0 for equal sizes or times, so equal values are treated as equal; the result
                // does not depend on argument order.
                val = Long.compare(obj1.getNumberSize(), obj2.getNumberSize());
				break;

			case DATE_MODIFIED:
                val = Long.compare(obj1.getModifiedTime(), obj2.getModifiedTime());
				break;

			case TYPE:
                val = mComparator.compare (obj1.getClassName(), obj2.getClassName());
				break;

			case OWNER:
                val = mComparator.compare (obj1.getOwner(), obj2.getOwner());
				break;
            }

            // Negating reverses the direction: with a nonzero order, a larger size that gives val
            // 1 yields -1.
            return mOrder == 0 ? val : val * -1;

        } catch (Exception err) {
            return 0;
		}
    }

}
