package com.cymelia.docushare;

import java.io.Serializable;

/**
 * Asks the select methods to return, with each object, the objects linked to
 * it by the given link types, with the properties of the given select set.
 * The links are followed either to their destinations (the objects this one
 * links to) or back to their sources (the objects linking to this one).
 */
public class DSSelectLinkInfo implements Serializable {

    /** Follow the links back to their sources. */
    public static final int SOURCE = 0;

    /** Follow the links to their destinations. */
    public static final int DESTINATION = 1;

    private String[] linkTypes;
    private int direction;
    private DSCompoundSelectSet selectSet;

    /**
     * @param linkTypes the link types to follow
     * @param destination <code>true</code> for the destinations of the links,
     *        <code>false</code> for their sources
     * @param selectSet what to return of the linked objects
     */
    public DSSelectLinkInfo(String[] linkTypes, boolean destination, DSCompoundSelectSet selectSet) {
        // true maps to DESTINATION (1) and false maps to SOURCE (0).
        this(linkTypes, destination ? DESTINATION : SOURCE, selectSet);
    }

    /**
     * @param linkTypes the link types to follow
     * @param direction SOURCE or DESTINATION
     * @param selectSet what to return of the linked objects
     */
    public DSSelectLinkInfo(String[] linkTypes, int direction, DSCompoundSelectSet selectSet) {
        this.linkTypes = linkTypes;
        this.direction = direction;
        this.selectSet = selectSet;
    }

    /**
     * Returns the array as it was stored, so changes made by the caller show through.
     */
    public String[] getLinkTypes() {
        return linkTypes;
    }

    /**
     * Any direction other than DESTINATION, including values that are neither 0 nor 1, reads as
     * source.
     */
    public boolean isDestination() {
        return direction == DESTINATION;
    }

    public DSCompoundSelectSet getSelectSet() {
        return selectSet;
    }
}
