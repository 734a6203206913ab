/*
 * Orders DSClassCount objects by where their class name sits in the fixed systemClassNames list,
 * so Object sorts first and Workspace last. A static block fills a shared name-to-position map
 * once, and compare reads it for each pair. The comparator keeps no per-instance state, so
 * getInstance always hands out the one shared object. It is a raw Comparator, so callers pass
 * plain Objects.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSClassCount;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * This class sorts DSClassCounts in the following order:
 * 
 *  Object
 *  Collection
 *  Document
 *  Version
 *  Rendition
 *  URL
 *  Bulletin Board
 *  Bulletin
 *  Calendar
 *  Event
 *  Saved Query
 *  Subscription
 *  User
 *  Group
 *  Mail Message
 *  Workspace
 *  
 **/

public class ClassCountComparator implements Comparator
{
    /**
     * Maps each name in systemClassNames to its array position, for example "Document" to 2; it is
     * filled once and only read afterwards.
     */
    private static Map classIndexMap = new HashMap();
    public static final String[] systemClassNames = { "Object", 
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
        for (int i=0; i < systemClassNames.length; i ++) {
            classIndexMap.put(systemClassNames[i], new Integer(i));
        }
    }
    
	public int compare(Object o1, Object o2) 
    {
        // These casts sit outside the try, so an argument that is not a DSClassCount throws
        // ClassCastException instead of returning 0.
        DSClassCount dsclass1 = (DSClassCount)o1;
        DSClassCount dsclass2 = (DSClassCount)o2;
        
        try { 
            Integer index1 = (Integer)classIndexMap.get(dsclass1.getClassName());
            Integer index2 = (Integer)classIndexMap.get(dsclass2.getClassName());
            
            // Names missing from the list count as equal to each other and sort after every listed
            // name. For example, "Event" (9) against an unknown clone name returns -1, so Event
            // comes first.
            if ((index1 == null) && (index2 == null)) 
                return 0;
            
            if (index1 == null)
                return 1;
                
            if (index2 == null)
                return -1;
            
            int i1 = index1.intValue();
            int i2 = index2.intValue();

            // Compares the two positions directly, not by subtraction; for example, Collection (1)
            // against User (12) gives -1.
            return ((i1 == i2) ? 0 : (i1 > i2) ? 1 : -1);
        }
        catch (Exception e) { 
            // Any failure inside the try, such as getClassName throwing, makes the pair compare as
            // equal.
            return 0;
        }
    }
    
    private static final ClassCountComparator theInstance = new ClassCountComparator();

    public static ClassCountComparator getInstance() { return theInstance;}
}
