package com.cymelia.docushare.db;

import java.io.Serializable;

/**
 * Contains the file, byte and document counts for content owned by an actor.
 *
 */
public class DbOwnedContentItem implements Serializable
{

    /**
     * Constructor
     * @param fileCount The number of files created by this actor
     * @param byteCount The byteCount of all content created by this actor
     */
    public DbOwnedContentItem(int fileCount, long byteCount) {
	this.fileCount = fileCount;
	this.byteCount = byteCount;
	// docCount always starts at 0 and is filled in separately through setDocCount.
	docCount = 0;
    }

    /**
     *  Sets the  fileCount
     */
    public void setFileCount(int fc) {
	fileCount = fc;
    }

    /**
     *  Gets the  fileCount
     */
    public int getFileCount() {
	return this.fileCount;
    }

    /**
     *  Sets the  byteCount
     */
    public void setByteCount(long bc) {
      byteCount = bc;
    }

     /**
     *  Gets the  byteCount
     */
    public long getByteCount() {
	return this.byteCount;
    }

    /**
     *  Sets the  docCount
     */
    public void setDocCount(int dc) {
	docCount = dc;
    }

     /**
     *  Gets the  docCount
     */
    public int getDocCount() {
	return this.docCount;
    }

    /**
     * These fields are package-private, so code in this package can bypass the setters.
     */
    int fileCount;
    long byteCount;
    int docCount;
}
