package com.cymelia.docushare.db;

import java.io.Serializable;

/**
 * Maintains if the ACLs of the ancestor objects should be inherited.
 * Holds the allAncestors flag for a linkType that has implicit acl inheritance.
 */
public class DbLinkTypeAncestors implements Serializable {

    /**
     * String of linkType.
     */
    public String linkType;

    /**
     * Boolean that is true in order to specify cascade permissions or false in order
     * to specify that the acls of the ancestors should not be checked.
     */
    public boolean allAncestors;


    public DbLinkTypeAncestors(String linkType, boolean allAncestors) {
	this.linkType = linkType;
	this.allAncestors = allAncestors;
    }
    
    /**
     * Equality needs both the link type and the flag to match. This throws NullPointerException if
     * the other object's linkType is null.
     */
    public boolean equals(Object obj) {

	//make sure this is the right instance of Object
	if (!(obj instanceof DbLinkTypeAncestors)) {
	    return false;
	}

	//type cast it to DbLinkTypeAncestors
	DbLinkTypeAncestors linkTypeAncestorsObj = (DbLinkTypeAncestors)obj;


	if (!((linkTypeAncestorsObj.linkType.equals(this.linkType)) && (linkTypeAncestorsObj.allAncestors == this.allAncestors)))
	    return false;

	return true;

    }

    public int hashCode() {
	// The flag adds 1 to the hash, so it stays consistent with equals. It throws if linkType is
	// null.
	return (this.linkType.hashCode() + (this.allAncestors==true ? 1 : 0));
    }


}
