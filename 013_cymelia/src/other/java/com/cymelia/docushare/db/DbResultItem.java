/*
 * A single query result: an object handle with its property map, plus search score, the link it
 * was reached through, permissions, byte and file counts, a snippet and a search-only flag.
 * Identity for equals and hashCode is the handle together with the linked-from handle and link
 * type, which is what lets the hash-set iterator drop repeats of the same object reached the same
 * way.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Map;

public class DbResultItem implements Serializable
{
    static final long serialVersionUID = 3031144422336456253L;
    private DSHandle handle;
    private Map properties;
    private float score;
    private DSHandle linkedFrom;
    private String linkType;
    /**
     * Transient, so a deserialized item has permissions 0 and searchOnly false whatever the sender
     * held.
     */
    private transient int permissions;
    private long byteCount;
    private int fileCount;
    /**
     * Neither constructor sets the snippet, so it stays null until setSnippet is called.
     */
    private String snippet;
    private transient boolean searchOnly;
    
    public DbResultItem(DSHandle handle, Map properties) {
	this.handle = handle;
	this.properties = properties;
	this.score = 0.0F;
	this.linkedFrom = null;
	this.linkType = null;
	this.permissions = 0;
	this.fileCount = 0;
	this.byteCount = 0L;
	this.searchOnly = false;
    }
    
    public DbResultItem(DSHandle handle, Map properties, float score,
			DSHandle linkedFrom, String linkType, int permissions) {
	this.handle = handle;
	this.properties = properties;
	this.score = score;
	this.linkedFrom = linkedFrom;
	this.linkType = linkType;
	this.permissions = permissions;
	this.fileCount = 0;
	this.byteCount = 0L;
	this.searchOnly = false;
    }
    
    public DSHandle getHandle() {
	return this.handle;
    }
    
    public Map getProperties() {
	return this.properties;
    }
    
    public float getScore() {
	return this.score;
    }
    
    public DSHandle getLinkedFrom() {
	return this.linkedFrom;
    }
    
    public String getLinkType() {
	return this.linkType;
    }
    
    public int getPermissions() {
	return this.permissions;
    }
    
    public long getByteCount() {
	return this.byteCount;
    }
    
    public int getFileCount() {
	return this.fileCount;
    }
    
    public String getSnippet() {
	return this.snippet;
    }
    
    public boolean isSearchOnly() {
	return this.searchOnly;
    }
    
    public void setProperties(Map properties) {
	this.properties = properties;
    }
    
    public void setScore(float score) {
	this.score = score;
    }
    
    public void setLinkedFrom(DSHandle linkedFrom) {
	this.linkedFrom = linkedFrom;
    }
    
    public void setLinkType(String linkType) {
	this.linkType = linkType;
    }
    
    public void setPermissions(int permissions) {
	this.permissions = permissions;
    }
    
    public void setByteCount(long byteCount) {
	this.byteCount = byteCount;
    }
    
    public void setFileCount(int fileCount) {
	this.fileCount = fileCount;
    }
    
    public void setSnippet(String snippet) {
	this.snippet = snippet;
    }
    
    /**
     * One-way: nothing clears the flag once set.
     */
    public void setSearchOnly() {
	this.searchOnly = true;
    }
    
    /**
     * Score, properties, permissions, counts and snippet are ignored; two link fields match only
     * when both are null or both are equal.
     */
    public boolean equals(Object object) {
	if (!(object instanceof DbResultItem))
	    return false;
	// This item's handle must be non-null or the comparison throws NullPointerException.
	if (!this.handle.equals(((DbResultItem) object).getHandle()))
	    return false;
	if (this.linkedFrom != null) {
	    if (((DbResultItem) object).getLinkedFrom() == null)
		return false;
	    if (!this.linkedFrom.equals(((DbResultItem) object)
					    .getLinkedFrom()))
		return false;
	} else if (((DbResultItem) object).getLinkedFrom() != null)
	    return false;
	if (this.linkType != null) {
	    if (((DbResultItem) object).getLinkType() == null)
		return false;
	    if (!this.linkType.equals(((DbResultItem) object)
					  .getLinkType()))
		return false;
	} else if (((DbResultItem) object).getLinkType() != null)
	    return false;
	return true;
    }
    
    /**
     * Example: handle hash h, linked-from hash l and link type hash t give h^l^t; if either link
     * field is null only h is used, which still agrees with equals because equal items have the
     * same null pattern.
     */
    public int hashCode() {
	if (this.linkedFrom != null && this.linkType != null)
	    return this.handle.hashCode()
		   ^ this.linkedFrom.hashCode() ^ this.linkType.hashCode();
	return this.handle.hashCode();
    }
}
