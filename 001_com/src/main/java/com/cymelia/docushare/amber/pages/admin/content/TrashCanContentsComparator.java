package com.cymelia.docushare.amber.pages.admin.content;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compare objects for sorting based on various aspects of the
 * object.
 */

public class TrashCanContentsComparator implements Comparator
{

    /**
     * An unrecognized field name leaves the sort on title.
     */
    private int mField = TITLE;
    private int mOrder = 0;
    private Locale mLocale = null;
    private Comparator mComparator = null;

    private static final int TITLE = 1;
    private static final int SIZE = 2;
    private static final int DATE_DELETED = 3;
    private static final int DATE_MODIFIED = 4;
    private static final int TYPE = 5;
    private static final int OWNER = 6;
    private static final int DELETED_BY = 7;
/**
 * Construct a comparator for the given sort field and order.
 *
 * @param field name of the field to sort on
 * @param order is the order of the sort, 0 for ascending, otherwise descending
 * @param locale is the locale used for comparing text
 */
public TrashCanContentsComparator( String field, int order, Locale locale )
{

    if ( field.equals("title") )               mField = TITLE;
    else if ( field.equals("owner")) mField = OWNER;
    else if ( field.equals("type"))        mField = TYPE;
    else if ( field.equals("deletedBy") )     mField = DELETED_BY;
    else if ( field.equals("dateModified") )       mField = DATE_MODIFIED;
    else if ( field.equals("dateDeleted") )       mField = DATE_DELETED;
    else if ( field.equals("size") )         mField = SIZE;
    mOrder = order;
    mLocale = locale;
    // A Collator compares text by locale rules rather than by char values, so accented titles sort
    // in place.
    mComparator = Collator.getInstance(mLocale);
}


/**
 * Compare two trash can items on the configured field; any failure
 * counts as equal.
 */
@Override
public int compare(Object o1, Object o2)
{
    int val = 0;


    try
    {
        TrashCanItem obj1 = (TrashCanItem)o1;
        TrashCanItem obj2 = (TrashCanItem)o2;

        switch ( mField )
        {
        case TITLE:
            val = mComparator.compare(obj1.getTitle(), obj2.getTitle());
            break;
        case SIZE:
            val = Long.compare( obj1.getSizeNumber(), obj2.getSizeNumber() );
            break;
        case DATE_DELETED:
            // Equal times compare as 0; the deleted date is read from the modified time.
            val = Long.compare( obj1.getModifiedTime(), obj2.getModifiedTime() );
            break;
        case DATE_MODIFIED:
            // Equal times compare as 0; the modified date is read from the create time.
            val = Long.compare( obj1.getCreateTime(), obj2.getCreateTime() );
            break;
        case TYPE:
            val = mComparator.compare(obj1.getClassName(), obj2.getClassName());
            break;
        case OWNER:
            val = mComparator.compare(obj1.getOwner(), obj2.getOwner());
            break;
        case DELETED_BY:
            val = mComparator.compare(obj1.modifiedBy(), obj2.modifiedBy());
            break;
        default: val = 0;
        }

        // Any order other than 0 reverses the result, e.g. 1 or -1 both mean descending.
        return mOrder == 0 ? val : val*-1;
    }
    catch(Exception e)
    {
        // A cast failure or null title counts as equal, so such items keep their relative order in
        // a stable sort.
        return 0;
    }
}

private int compare( int a, int b )
{
    return a > b ? 1 : a < b ? -1 : 0;
}
}
