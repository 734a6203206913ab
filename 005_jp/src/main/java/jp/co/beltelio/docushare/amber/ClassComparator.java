/*
 * Sorts DS classes by the position of their name in a fixed list of sixteen system class names,
 * with unlisted classes after listed ones. A name-to-index map is filled once at class load, and
 * the shared instance is created after it. compare looks up current names first, and falls back to
 * original class names only when neither current name is listed.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders classes by their position in the list of system class names;
 * other classes sort last.
 */
public class ClassComparator implements Comparator {

    private static Map classIndexMap = new HashMap();
    private static final ClassComparator theInstance;

    public static final String[] systemClassNames = {
        "Object",
        "Collection",
        "Document",
        "Version",
        "Rendition",
        "URL",
        "BulletinBoard",
        "Bulletin",
        "Calendar",
        "Event",
        "SavedQuery",
        "Subscription",
        "User",
        "Group",
        "MailMessage",
        "Workspace",
    };

    static {
        for( int i = 0; i < systemClassNames.length; i++ ) {
            // Indices follow array order, e.g. Object 0, Document 2, User 12; editing the array
            // after class load does not change the map.
            classIndexMap.put( systemClassNames[ i ], new Integer( i ) );
        }
        theInstance = new ClassComparator();
    }

    public int compare( final Object arg1, final Object arg2 ) {
        final DSClass dsClass1 = ( DSClass )arg1;
        final DSClass dsClass2 = ( DSClass )arg2;

        try {
            Integer i1 = ( Integer )classIndexMap.get( dsClass1.getName() );
            Integer i2 = ( Integer )classIndexMap.get( dsClass2.getName() );

            // The fallback runs only when both lookups miss; if one class is listed by its name,
            // the other is not retried by its original name.
            if( i1 == null && i2 == null ) {
                i1 = ( Integer )classIndexMap.get( dsClass1.getOriginalClassName() );
                i2 = ( Integer )classIndexMap.get( dsClass2.getOriginalClassName() );
            }

            // An unlisted class sorts after every listed one; two unlisted classes compare as
            // equal.
            if( i1 == null && i2 == null ) {
                return 0;
            } else if( i1 == null ) {
                return 1;
            } else if( i2 == null ) {
                return -1;
            } else {
                final int index1 = i1.intValue();
                final int index2 = i2.intValue();

                // Example: Document (2) against User (12) gives -1, so Document sorts first.
                return index1 == index2 ? 0 : ( index1 > index2 ? 1 : -1 );
            }
        } catch( final DSException dse ) {
            // A DSException from any name lookup makes the pair compare as equal; the casts above
            // are outside the try, so a non-DSClass argument throws ClassCastException.
            return 0;
        }
    }

    public static ClassComparator getInstance() {
        return theInstance;
    }
}
