package com.cymelia.docushare.db;

import java.io.Serializable;

/**
 * Maintains the explicit search depth for a linkType.
 */
public class DbLinkTypeDepth implements Serializable {

    /**
     * String of linkType.
     */
    public String linkType;

    /**
     * int of depth.
     */
    public int depth;


    public DbLinkTypeDepth(String linkType, int depth) {
	this.linkType = linkType;
	this.depth = depth;
    }
    
    public boolean equals(Object obj) {

	//make sure this is the right instance of Object
	if (!(obj instanceof DbLinkTypeDepth)) {
	    return false;
	}

	//type cast it to DbLinkTypeDepth
	DbLinkTypeDepth linkTypeDepthObj = (DbLinkTypeDepth)obj;


	// Equality needs both the link type and the depth to match. This throws NullPointerException
	// if the other object's linkType is null.
	if (!((linkTypeDepthObj.linkType.equals(this.linkType)) && (linkTypeDepthObj.depth == this.depth)))
	    return false;

	return true;

    }

    public int hashCode() {
	// The result is consistent with equals because both fields feed into it. Different pairs can
	// collide, for example one whose type hashes one lower but whose depth is one higher.
	return (this.linkType.hashCode() + this.depth );
    }


}
