package com.cymelia.docushare.query;

import java.io.Serializable;

/**
 * This class representes a sort key used in a query.
 *
 * @tag docushare
 */
public class DSSortSpec implements Serializable
{
    /**
     * Ascending order.
     */
    public static final int ASCENDING = 0;

    /**
     * Descending order.
     */
    public static final int DESCENDING = 1;

    private final String property;
    private final int order;

    /**
     * Constructs a sort spec with property and
     * order <code>ASCENDING</code>.
     *
     * @param property the property to sort on
     */
    public DSSortSpec(String property)
    {
        this(property, ASCENDING);
    }

    /**
     * Constructs a sort spec with property and order.
     *
     * @param property the property to sort on
     * @param order the sort order
     */
    public DSSortSpec(String property, int order)
    {
        // Both hashCode and equals dereference property, so it must never be null.
        if (property == null)
        {
            throw new NullPointerException();
        }

        // Only 0 and 1 are accepted, so isAscending and isDescending are always mutually
        // exclusive.
        if (order != ASCENDING && order != DESCENDING)
        {
            throw new IllegalArgumentException("invalid order: " + order);
        }

        this.property = property;
        this.order = order;
    }

    /**
     * Returns the name of the property to sort on.
     *
     * @return the name of the property to sort on
     */
    public String getProperty()
    {
        return property;
    }

    /**
     * Returns the sort order.
     *
     * @return the sort order
     * @see #ASCENDING
     * @see #DESCENDING
     */
    public int getOrder()
    {
        return order;
    }

    /**
     * Returns true if the sort order is ascending.
     * @return true if the sort order is ascending
     */
    public boolean isAscending()
    {
        return order == ASCENDING;
    }

    /**
     * Returns true if the sort order is descending.
     * @return true if the sort order is descending
     */
    public boolean isDescending()
    {
        return order == DESCENDING;
    }

    /**
     * Returns the hashcode for the sort spec.
     * @return the hashcode for the sort spec
     */
    public int hashCode()
    {
        // Sort specs that differ only in order get hashes differing in the lowest bit, e.g. h and
        // h^1.
        return property.hashCode() ^ order;
    }

    /**
     * Returns true if this sort spec is equal to the specified object.
     *
     * @param obj the object to compare
     * @return true if this sort spec is equal to the specified object
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof DSSortSpec)
        {
            DSSortSpec spec;
            spec = (DSSortSpec)obj;

            // Property names are compared with case.
            return property.equals(spec.property) &&
                order == spec.order;
        }

        return false;
    }

    /**
     * Returns a string representation of this sort spec.
     * @return a string representation of this sort spec
     */
    public String toString()
    {
        return getClass().getName() + "[" +
            property + "," + (order == ASCENDING ? "ASC" : "DESC") +
            "]";
    }
}
