/*
 * Holds one named entry with two flags, whether it is a link type and whether it is the
 * destination side, plus a link property name that is meant only for link types. Two entries count
 * as equal when their name and both flags match.
 */
package com.cymelia.docushare.property;

import java.io.Serializable;

public class DSDisplaySequence implements Serializable {

    String name;
    boolean isLinkType;
    boolean isDestination;
    String linkPropName; // Only supported for link types
    
    public DSDisplaySequence(String name, boolean isLinkType, boolean isDestination, String linkPropName) {
        this.name = name;
        this.isLinkType = isLinkType;
        this.isDestination = isDestination;
        this.linkPropName = linkPropName;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the isLinkType
     */
    public boolean isLinkType() {
        return isLinkType;
    }

    /**
     * @return the isDestination
     */
    public boolean isDestination() {
        return isDestination;
    }

    /**
     * @return the linkPropName
     */
    public String getLinkPropName() {
        return linkPropName;
    }
    
    
    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        if (other instanceof DSDisplaySequence) {
            DSDisplaySequence otherDS = (DSDisplaySequence) other;
            // The linkPropName is left out of the comparison, so ("owner", true, false, "a")
            // equals ("owner", true, false, "b"). The name is read through the other object's
            // getter and compared with String.equals.
            if (otherDS.getName().equals(this.name) && otherDS.isLinkType() == this.isLinkType && otherDS.isDestination() == this.isDestination) {
                return true;
            }
        }
        return false;
    }
}
