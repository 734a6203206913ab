package com.cymelia.docushare;

import java.io.Serializable;

/**
 *  Encapsulates an access control entry.
 */
public final class DSAclEntry implements Serializable {
    /**
     * Fixed so that serialized entries stay compatible when this class changes; change it only on
     * purpose.
     */
    static final long serialVersionUID = 9137638279465878417L;

    /** The principal this entry applies to. Can be either a user or group. */
    public final DSHandle principal;
    /** The permissions this entry grants. */
    public int permissions;

    /**
     *  Creates an instance of DSAclEntry.
     *
     *@param principal         The principal this entry applies to. Can be
     *      either a user or group.
     *@param permissions       The permissions this entry grants.
     */
    public DSAclEntry(DSHandle principal, int permissions) {
        // The principal is required, so hashCode, equals and toString can use it without a null
        // check.
        if (principal == null)
            throw new NullPointerException();
        this.principal = principal;
        this.permissions = permissions;
    }

    /**
     *  Gets whether 'Manage' permission is set.
     *
     *@return    Whether the 'Manage' permission is set
     */
    public boolean hasManagePermission() {
        // Bit 1 is Manage. The bit values 1, 2, 4 and 8 here and in toString must stay in step.
        return (permissions & 1) != 0;
    }

    /**
     *  Gets whether 'Write' permission is set.
     *
     *@return    Whether the 'Write' permission is set
     */
    public boolean hasWritePermission() {
        return (permissions & 2) != 0;
    }

    /**
     *  Gets whether 'Read' permission is set.
     *
     *@return    Whether the 'Read' permission is set
     */
    public boolean hasReadPermission() {
        return (permissions & 4) != 0;
    }

    /**
     *  Gets whether 'Search' permission is set.
     *
     *@return    Whether the 'Search' permission is set
     */
    public boolean hasSearchPermission() {
        return (permissions & 8) != 0;
    }

    /**
     *  Gets the DSAclEntry as a string.
     *
     *@return    The DSAclEntry as a string
     */
    public String toString() {
        StringBuffer s = new StringBuffer();
        // Output looks like "User-12: Manage, Read". Any bits above the low four follow in binary.
        s.append(principal).append(": ");

        // Tracks whether a separator is needed, so no list starts with ", ". With zero permissions
        // nothing follows the ": ".
        boolean first = true;
        if ((permissions & 1) != 0) {
            if (first)
                first = false;
            else
                s.append(", ");
            s.append("Manage");
        }
        if ((permissions & 2) != 0) {
            if (first)
                first = false;
            else
                s.append(", ");
            s.append("Write");
        }
        if ((permissions & 4) != 0) {
            if (first)
                first = false;
            else
                s.append(", ");
            s.append("Read");
        }
        if ((permissions & 8) != 0) {
            if (first)
                first = false;
            else
                s.append(", ");
            s.append("Search");
        }

        // Clears the four named bits. For permissions 0x15 this leaves 0x10, printed as "10000".
        int remaining = permissions & ~0xf;
        if (remaining != 0) {
            if (first)
                first = false;
            else
                s.append(", ");
            s.append(Integer.toBinaryString(remaining));
        }
        return s.toString();
    }

    /**
     *  Returns the hashcode for this ACE. ACE hashcodes are equal if the
     *  principal and permissions are equal.
     *
     *@return    The hashcode value
     */
    public int hashCode() {
        // Entries with zero permissions all hash to 0. This still agrees with equals, because
        // equal entries share both factors.
        return principal.hashCode() * permissions;
    }

    /**
     *  Gets whether the passed Object is equal to this ACE. ACEs are equal if
     *  the principal and permissions are both equal.
     *
     *@param  obj  The object to compare against
     *@return      The items are equal
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof DSAclEntry))
            return false;
        DSAclEntry other = (DSAclEntry) obj;
        // Both fields must match. The same principal with different permission bits counts as a
        // different entry.
        return principal.equals(other.principal) &&
                permissions == other.permissions;
    }
}
