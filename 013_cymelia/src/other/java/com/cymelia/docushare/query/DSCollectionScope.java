package com.cymelia.docushare.query;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

/**
 *
 * @see      DSQuery
 */
public class DSCollectionScope implements Serializable {
    /** The set of collections defining the scope.  This <b>must</b> be non-null. */
    private final DSHandle[] collections;
    /** If true, the search covers all children.  If false, the search covers the collection. */
    private final boolean allAncestors;
    /** The type of link between collections to search within.  Defaults to
        containment and draft containment. */
    protected String[] linkTypes;

    /* Constructors */
    public DSCollectionScope(DSHandle[] collections) {
        // Defaults to all descendants, which the printer writes as depth -1.
        this(collections, true);
    }

    public DSCollectionScope(DSHandle[] collections, boolean allAncestors) {
        // A null array is rejected here, yet the printer still checks the result of getCollections
        // for null.
        if (collections == null) {
            throw new NullPointerException();
        }
        // The array is stored as given, so a caller that later edits it also changes this scope
        // and its hash code.
        this.collections = collections;
        this.allAncestors = allAncestors;
        // Both default link types are always set, and the field is protected, so a subclass may
        // replace or null it; the printer skips a null array and any null entries.
        this.linkTypes = new String[2];
        linkTypes[0] = "containment";
        linkTypes[1] = "draftContainment";
    }

    /**
     * Gets the collections defining this query scope.  This must be non-null.
     * @return the collections.
     */
    public DSHandle[] getCollections() {
        return collections;
    }

    public boolean allAncestors() {
        return allAncestors;
    }

    /**
     * Gets the link types defining this query scope.
     * @return the link types.
     */
    public String[] getLinkTypes() {
        return linkTypes;
    }

    //Local Methods
    /**
     * Returns a hash code value for the object.  This method is
     * supported for the benefit of hashtables such as those provided by
     * <code>java.util.Hashtable</code>.
     * <p>
     * The general contract of <code>hashCode</code> is:
     * <ul>
     * <li>Whenever it is invoked on the same object more than once during
     *     an execution of a Java application, the <tt>hashCode</tt> method 
     *     must consistently return the same integer, provided no information
     *     used in <tt>equals</tt> comparisons on the object is modified.
     *     This integer need not remain consistent from one execution of an
     *     application to another execution of the same application.
     * <li>If two objects are equal according to the <tt>equals(Object)</tt> 
     *     method, then calling the <code>hashCode</code> method on each of
     *     the two objects must produce the same integer result.
     * <li>It is <em>not</em> required that if two objects are unequal
     *     according to the {@link java.lang.Object#equals(java.lang.Object)}
     *     method, then calling the <tt>hashCode</tt> method on each of the
     *     two objects must produce distinct integer results.  However, the
     *     programmer should be aware that producing distinct integer results
     *     for unequal objects may improve the performance of hashtables.
     * </ul>
     *
     * @return  a hash code value for this object.
     * @see     java.lang.Object#equals(java.lang.Object)
     * @see     java.util.Hashtable
     */
    public int hashCode() {
        // This hashes the array's identity, not its contents, so two scopes built over separate
        // but equal arrays usually hash differently. The flag flips every bit when true and only
        // the lowest bit when false.
        return collections.hashCode() ^ (allAncestors ? -1 : 1);
    }

    /**
     * Returns a string representation of the object.
     * @return a string representation of the object.
     */
    public String toString() {
        // Same -1 or 1 encoding that the printer writes as the depth.
        int ancestorInteger = allAncestors ? -1 : 1;
        String returnString = getClass().getName() + "[";
        if (collections != null) {
            for (int i = 0; i < collections.length; i++) {
                // Handles are concatenated with no separator between them.
                returnString += collections[i];
            }
        }
        returnString += "," + ancestorInteger + "]";
        return returnString;
    }
}
