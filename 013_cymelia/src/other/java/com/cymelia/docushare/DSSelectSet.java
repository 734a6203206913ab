package com.cymelia.docushare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The <code>DSSelectSet</code> represents a set of property names from a
 * {@link DSObject}. The {@link DSObject#load(DSSelectSet)} and
 * other methods use objects of this class to determine which 
 * properties of an object to load or fetch. 
 * The {@link DSSelectSet#ALL_PROPERTIES} and
 * {@link DSSelectSet#NO_PROPERTIES} objects remove the need to create an empty
 * array to indicate all properties or no properties have been selected.
 */

public final class DSSelectSet implements Serializable {
    /**
     * "Serial version ID"
     */
    static final long serialVersionUID = -879696657005068627L;

    /**
     * Indicates that no properties have been selected.
     */
    public static final DSSelectSet NO_PROPERTIES = new DSSelectSet();
    /**
     * Indicates that all properties have been selected. {@link #ALL_PROPERTIES}
     * equals <code>null</code>.
     */
    public static final DSSelectSet ALL_PROPERTIES = null;

    // The underlying implementation for this class is as a Set 
    // of Strings.
    // This is not exposed to the classes public interface.
    private Set selectSet = new HashSet();
    
    // a comma separated string
    private final static String delimiter = ",";
    /**
     * Constructs a select set from a string of names separated by commas or
     * whitespace.
     * @param commaSepString a comma separated string of data
     */
    public DSSelectSet(String commaSepString)
    {
        // Splits on commas and on whitespace, so "title, summary" and "title summary" give the
        // same set. The tokens then go through add, which drops empty keys and duplicates.
        this(DSSelectSet.parseCommaSeparatedString(commaSepString));
    }

    /**
     * Constructs a select set from an array of strings.
     *
     * @param propNames array of property names.
     */
    public DSSelectSet(String[] propNames)
    {
        // A null array gives an empty set. Note that this is not ALL_PROPERTIES, which is null
        // itself.
        if (propNames != null)
        {
            for (int i = 0; i < propNames.length; i++)
            {
                // Uses add so that null, empty and duplicate names are skipped.
                this.add(propNames[i]);
            }
        }
    }

    /**
     * Creates an empty set, which means no properties. This constructor is also used for
     * NO_PROPERTIES.
     */
    public DSSelectSet()
    {
    }

    /**
     * Returns the number of keys in this select set.
     * @return the number of keys in this select set.
     */
    public int size()
    {
        return this.selectSet.size();
    }

    /**
     * Determines whether this select set is empty.
     * @return <code>true</code> if this select set is empty; otherwise
     * <code>false</code>.
     */
    public boolean isEmpty()
    {
        return selectSet.isEmpty();
    }

    /**
     * Searches for a key in this select set.
     * @param key the key to search for
     * @return <code>true</code> if the key is in this select set; otherwise
     * <code>false</code>.
     */
    public boolean contains(String key)
    {
        return selectSet.contains(key);
    }

    /**
     * Returns an iterator for the select set.
     * @return an <code>Iterator</code> for this select set.
     */
    public Iterator iterator()
    {
        return selectSet.iterator();
    }

    /**
     * Adds a key to the select set.
     * @param key the key to add.
     * @return <code>true</code> if the key was added to this select set;
     * <code>false</code> if the key was null, empty or already in this
     * select set.
     */
    public boolean add(String key)
    {
        // Null and empty keys are never stored, so every key in the set has a usable name.
        if (key == null || key.length() == 0)
        {
            return false;
        }

        return selectSet.add(key);
    }

    /**
     * Removes a key from the select set.
     * @param key the key to remove.
     * @return <code>true</code> if the key was removed; otherwise
     * <code>false</code>.
     */
    public boolean remove(String key)
    {
        return selectSet.remove(key);
    }

    /**
     * Removes all keys from the select set.
     */
    public void clear()
    {
        selectSet.clear();
    }

    /**
     * Generates an <code>Array</code> from the keys in this select set.
     * @return an <code>Array</code> from the keys in this select set.
     */
    public String[] toArray()
    {
        // The order of the array follows the HashSet iteration order and is not the insertion
        // order.
        return (String[])selectSet.toArray(new String[selectSet.size()]);
    }

    /**
     * Generates a hash code for the select set.
     * @return the hash code for the select set.
     */
    public int hashCode()
    {
        // Based only on the keys, which keeps it consistent with equals.
        return selectSet.hashCode();
    }

    /**
     * Determines if the keys in this select set are equal to those of
     * the argument; order is not important.
     * @param that the <code>Object</code> to compare.
     * @return <code>true</code> if the key sets are equal; otherwise
     * <code>false</code>.
     */
    public boolean equals(Object that)
    {
        // The comparison ignores order. A null argument is not an instance, so the result is
        // false.
        if (that instanceof DSSelectSet)
            return this.selectSet.equals(((DSSelectSet)that).selectSet);
        else
            return false;
    }

    /**
     * Returns a string containing the keys in this select set.
     * @return a string containing the keys in this select set.
     */
    public String toString()
    {
        return selectSet.toString();
    }


    // Splits on commas and whitespace.
    private static String[] parseCommaSeparatedString(String oldClassNameList) {
        // The delimiters are the comma plus the standard whitespace characters. A null string
        // throws here because StringTokenizer rejects null input. The tokens themselves never
        // contain delimiters, because the returnDelims flag is false.
        StringTokenizer st = new StringTokenizer(oldClassNameList, delimiter + " \t\n\r\f", false);
        List val = new ArrayList();

        while (st.hasMoreTokens()) {
            val.add(st.nextToken());
        }

        return (String[])val.toArray(new String[val.size()]);
    }


}
