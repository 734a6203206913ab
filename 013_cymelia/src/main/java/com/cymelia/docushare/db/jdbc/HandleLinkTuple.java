/*
 * Holds one link from a child handle to a parent handle, with an optional link type, an optional
 * property map and a parent-deleted flag that alone can change after construction. Equality rests
 * on child and parent, and a null link type on either side matches any type. hashCode uses only
 * child and parent, so equal tuples hash alike.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSHandle;

import java.util.Map;

public class HandleLinkTuple
{
    private DSHandle child;

    private DSHandle parent;

    private Map properties = null;

    private String linkType = null;

    private boolean parentDeleted = false;

    public HandleLinkTuple(DSHandle child, DSHandle parent) {
        this.child = child;
        this.parent = parent;
    }

    public HandleLinkTuple(DSHandle child, DSHandle parent, String linkType) {
        this.child = child;
        this.parent = parent;
        this.linkType = linkType;

    }

    public HandleLinkTuple(DSHandle child, DSHandle parent, Map properties, String linkType, boolean parentDeleted) {

        this.child = child;
        this.parent = parent;
        this.properties = properties;
        this.linkType = linkType;
        this.parentDeleted = parentDeleted;
    }

    public DSHandle getChild() {
        return child;
    }

    public DSHandle getParent() {
        return parent;
    }

    public Map getProperties() {
        return properties;
    }

    public String getLinkType() {
        return linkType;
    }

    public boolean getParentDeleted() {
        return parentDeleted;
    }

    public void setParentDeleted(boolean newValue) {
        parentDeleted = newValue;
    }

    public boolean equals(Object obj) {

        if (!(obj instanceof HandleLinkTuple))
            return false;

        if (obj == null)
            return false;

        HandleLinkTuple otherObj = (HandleLinkTuple) obj;

        if (child.equals(otherObj.child) && parent.equals(otherObj.parent)) {
            // A null link type acts as a wildcard: (c, p, null) equals (c, p, "x"), while (c, p,
            // "x") and (c, p, "y") differ.
            if (linkType == null || otherObj.linkType == null || linkType.equals(otherObj.linkType))
                return true;
        }

        return false;

    }

    public int hashCode() {
        // Link type stays out of the hash because a null type matches any type under equals.
        return child.hashCode() ^ parent.hashCode();

    }

}
