package com.cymelia.docushare.query;

import java.io.Serializable;

/**
 *
 * @see        DSQuery
 */
public class DSSortSpec implements Serializable {
    /** ascending modifier */
    public static final int ASCENDING = 0;
    /** descending modifier */
    public static final int DESCENDING = 1;
    /** The name of the property to sort by. */
    private final String property;
    /** the order, either <code>ASCENDING</code> or <code>DESCENDING</code> */
    private final int order;

    /* Constructors */
    public DSSortSpec(String property) {
        // Ascending is the default order.
        this(property, ASCENDING);
    }

    public DSSortSpec(String property, int order) {
        if (property == null) {
            throw new NullPointerException();
        }
        // Only 0 and 1 are accepted, so isAscending and isDescending are always opposites.
        if ((order != ASCENDING) && (order != DESCENDING)) {
            throw new IllegalArgumentException("invalid order: " + order);
        }
        this.property = property;
        this.order = order;
    }

    /**
     * Gets the defined property name.
     * @return the property name.
     */
    public String getProperty() {
        return property;
    }

    /**
     * Gets the defined order.
     * @return the order.
     */
    public int getOrder() {
        return order;
    }

    /**
     * Provides a convenience way to check if the order is
     * <code>ASCENDING</code>
     * @return true if ascending.
     */
    public boolean isAscending() {
        return order == ASCENDING;
    }

    /**
     * Provides a convenience way to check if the order is
     * <code>DESCENDING</code>
     * @return true if descending.
     */
    public boolean isDescending() {
        return order == DESCENDING;
    }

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
        // XOR with 0 or 1 flips only the low bit, so both orders of one property get adjacent
        // hashes. This stays consistent with equals because both use the same two fields.
        return property.hashCode() ^ order;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * @param obj the reference object with which to compare.
     * @return <code>true</code> if this object is the same as the obj
     * argument; <code>false</code> otherwise.
     * @see     java.lang.Object#hashCode()
     * @see     java.util.Hashtable
     */
    public boolean equals(Object obj) {
        if (obj instanceof DSSortSpec) {
            DSSortSpec spec = (DSSortSpec)obj;
            // The property is never null, since the constructor rejects null, so this call cannot
            // throw.
            return (property.equals(spec.property) && (order == spec.order));
        } else {
            return false;
        }
    }

    /**
     * Returns a string representation of the object.
     * @return a string representation of the object.
     */
    public String toString() {
        return getClass().getName() + "[" + property + "," + ((order == ASCENDING) ? "ASC" : "DESC") + "]";
    }
}
