/*
 * Stand-in for UtilVectorUnsynced of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

import java.util.ArrayList;

/** An unsynchronized vector: an ArrayList with the Vector methods the drivers call. */
public class UtilVectorUnsynced extends ArrayList {

    private int capacity;

    public UtilVectorUnsynced() {
        this(10);
    }

    public UtilVectorUnsynced(int initialCapacity) {
        super(initialCapacity);
        capacity = initialCapacity;
    }

    public int capacity() {
        return Math.max(capacity, size());
    }

    public Object elementAt(int index) {
        return get(index);
    }

    public void addElement(Object o) {
        add(o);
    }

    public void setElementAt(Object o, int index) {
        set(index, o);
    }

    public void removeAllElements() {
        clear();
    }

    /** Grows with nulls or cuts to newSize elements. */
    public void setSize(int newSize) {
        while (size() < newSize) {
            add(null);
        }
        if (size() > newSize) {
            removeRange(newSize, size());
        }
    }
}
