package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSObject;

import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.object.VDFObject;
import jp.co.beltelio.docushare.amber.object.VDFUser;

/**
 * A Comparator based on property value.
 *
 */
public class WebPropComparator implements Comparator  {
    private String         propName;
    private Comparator     comparator;
    private String         command;
    //
    public static final int ASC = 0;
    public static final int DESC = 1;
    
    /**
     * The default sorts on title using the locale's collator, passed through the rule rewrite
     * below.
     */
    public static Comparator getDefaultInstance(Locale locale) {
        return new WebPropComparator("title", Collator.getInstance(locale));
    }

    /**
     * The values compared must be Comparable; DESC reverses their natural order, and any other
     * value sorts ascending.
     */
    public WebPropComparator(String propName, final int sortDirection) {
        this.propName = propName;
        command = propName;

        comparator = new Comparator () {
        		public int compare (Object o1, Object o2) {
                    Comparable object1 = (Comparable)o1;
                    Comparable object2 = (Comparable)o2;
                    return (sortDirection == DESC ? -object1.compareTo(object2) : object1.compareTo(object2));
        		}
        	};
       
    }
    
    public WebPropComparator(String propName, Collator comparator ) {
        /*
         * Rebuild the collator from its rules with the first
         * character replaced by '<'.
         * 
         * If this fails, the existing comparator is used.
         */
        RuleBasedCollator coll;
        // The collator must be a RuleBasedCollator, or this cast throws ClassCastException.
        coll = (RuleBasedCollator) comparator;
        String oldRules = coll.getRules();
        try {
                // If the rewritten rules do not parse, the collator passed in is kept unchanged.
                comparator = new RuleBasedCollator ("<" +
                            oldRules.substring(1) );
        } catch (ParseException e) {
            // just use the existing rules.
            
        }

        this.propName   = propName;
        this.comparator = comparator;
        // The command keeps the sort name as given, while propName is changed below to the key
        // used for property lookups and tie-breaks.
        command = propName; 
        /*
        * Map the sort command to the property that is compared,
        * directly or as a fall back when the primary key is equal.
        */
        if (command.equals ("Title")) {
            this.propName = "title";
       } else if (command.equals ("TitleReversed")) {
            this.propName = "title";
        } else if (command.equals ("TypeAndTitle")) {
            this.propName = "title";
        } else if (command.equals ("TypeAndDate")) {
            this.propName = "modified_date";
        } else if (command.equals ("TypeAndSize")) {
            this.propName = "title";
        } else if (command.equals ("Owner")) {
            this.propName = "title";
        }
    }

    /**
     * Both arguments must be of the same kind: either both VDFObjects or both DSObjects.
     */
    public int compare(Object o1, Object o2) {
        int result;

        DSObject obj1 = null;
        DSObject obj2 = null;

        if (o1 instanceof VDFObject) {
            obj1 = ((VDFObject)o1).dsObject();
            obj2 = ((VDFObject)o2).dsObject();
        } else {
            obj1 = (DSObject)o1;
            obj2 = (DSObject)o2;
        }

        // try statement catches null comparisons
        try {
            // Order by class first
            if (command.equals("TypeAndTitle")) {
                // The class order decides first; the title comparison further down only breaks
                // ties within one class.
                result = ClassComparator.getInstance().compare(obj1.getDSClass(), obj2.getDSClass());
            if (result != 0)
                    return result;
            } else if (command.equals("TypeAndDate")) {

                // Order by class first
                result = ClassComparator.getInstance().compare(obj1.getDSClass(), obj2.getDSClass());
                if (result != 0)
                    return result;
                // Only the TypeAndDate command returns 0 when either date is missing; the other
                // commands go on to compare further.
                if ( obj1.get(propName) == null || obj2.get(propName) ==null ) {
                    // objects with a missing date compare as equal
                    return 0;
                } else {
                    // most recent first
                    return - comparator.compare(
                                                     Long.toString(((Date) obj1.get(propName)).getTime()),
                                                     Long.toString(((Date) obj2.get(propName)).getTime()));
                }
            } else if (command.equals("TypeAndSize")) {
                // Order by class first
                result = ClassComparator.getInstance().compare(obj1.getDSClass(), obj2.getDSClass());
                if (result != 0)
                    return result;
                
                //
                // the size is taken from the VDFObjects (o1, o2),
                // not from the DSObjects.
                Long sz1 = new Long (((VDFObject)o1).size());
                Long sz2 = new Long (((VDFObject)o2).size());
                result = sz1.compareTo(sz2);
                if (result == 0)
                    result = comparator.compare(obj1.get(propName), obj2.get(propName));
                return result;
                
            } else if (command.equals("Owner")) {
                // get the short name.
                // the owner is taken from the VDFObjects (o1, o2).
                String own1 = ((VDFUser)((VDFObject)o1).owner()).getShortName();
                String own2 = ((VDFUser)((VDFObject)o2).owner()).getShortName(); 
                result = comparator.compare(own1,own2);
                if (result == 0) {
                    // compare on propName if the owner is the same.
                    result = comparator.compare(obj1.get(propName), obj2.get(propName));
                }
                return result;
            }
            // Every other command, and the tie-break case of TypeAndTitle, sorts on propName.
            Object prop1 = obj1.get(propName);
            Object prop2 = obj2.get(propName);
            // if the two values are null or empty,
            // order by most recently modified.
            if (prop1 == null && prop2 == null) {
                    // If either object has no modified_date, this throws, and the catch below
                    // handles it.
                    return  - comparator.compare(Long.toString(((Date) obj1.get("modified_date")).getTime()),
                                                          Long.toString(((Date) obj2.get("modified_date")).getTime()));
            }
            try {
                // Throws NullPointerException when only one value is null; that is caught here so
                // the null checks below run.
                if (prop1.toString().length() == 0 && prop2.toString().length() == 0) {
                    return  - comparator.compare(Long.toString(((Date) obj1.get("modified_date")).getTime()),
                                                                  Long.toString(((Date) obj2.get("modified_date")).getTime()));
            }
            } catch (Exception e) {
                // do nothing
            }
            // Null or empty values sort after any non-empty value.
            if ( prop1 == null || prop1.toString().length() == 0 ) {
                return 1;
            } else if (prop2 == null || prop2.toString().length() == 0) {
                return -1;
            } else {
                result = comparator.compare(prop1, prop2);

                // The result is turned to plus or minus 1 instead of negated, so a result of
                // Integer.MIN_VALUE cannot overflow.
                if (command.equals("TitleReversed"))
                {
                    if (result < 0) {
                        return  1;
                    } else if (result > 0) {
                        return -1;
                    } else 
                        return 0;
                }
                else {
                    return result;
                }
            }

        } catch (Exception e) {

            try {
                // Date properties are still compared, most recent first;
                // anything else compares as equal.
                if ( propName != null && propName.indexOf("date") != -1 ) {
                    return - comparator.compare(
                                                     Long.toString(((Date) obj1.get(propName)).getTime()),
                                                     Long.toString(((Date) obj2.get(propName)).getTime()));
                } else {
                    return 0;
                }
            } catch (Exception e2) {
                return 0;
            }

        }

    }
}
