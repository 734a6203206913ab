/*
 * Sorts DS class counts by where their class name appears in a fixed list of sixteen system class
 * names. It uses a name-to-index map built once at class load and one shared instance created
 * after it. Only the class name is looked up, with no original-name fallback.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSClassCount;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders class counts by the position of their class in the list of
 * system class names; other classes sort last.
 */
public class ClassCountComparator implements Comparator {

    private static Map classIndexMap = new HashMap();
    private static final ClassCountComparator theInstance;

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
            classIndexMap.put( systemClassNames[ i ], new Integer( i ) );
        }
        theInstance = new ClassCountComparator();
    }

    public int compare( final Object arg1, final Object arg2 ) {
        final DSClassCount dsClassCount1 = ( DSClassCount )arg1;
        final DSClassCount dsClassCount2 = ( DSClassCount )arg2;

        try {
            final Integer i1 = ( Integer )classIndexMap.get( dsClassCount1.getClassName() );
            final Integer i2 = ( Integer )classIndexMap.get( dsClassCount2.getClassName() );

            // An unlisted first entry gives 1 whatever the second is, and an unlisted second gives
            // -1 when the first is listed; two listed names compare by index, e.g. Collection (1)
            // sorts before Group (13).
            if( i1 == null ) {
                return 1;
            } else if( i2 == null ) {
                return -1;
            } else {
                final int index1 = i1.intValue();
                final int index2 = i2.intValue();

                return index1 == index2 ? 0 : ( index1 > index2 ? 1 : -1 );
            }
        } catch( final Exception ex ) {
            // Any exception from getClassName or intValue inside the try gives 0; the casts above
            // sit outside it and still throw ClassCastException for other argument types.
            return 0;
        }
    }

    public static ClassCountComparator getInstance() {
        return theInstance;
    }
}
