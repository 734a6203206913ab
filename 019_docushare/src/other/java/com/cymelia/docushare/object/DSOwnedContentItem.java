package com.cymelia.docushare.object;

/**
 * Interface representing an owned content item 
 *
 */
public interface DSOwnedContentItem {

    /**
     * Get the count of the content container's member files
     * @return the number of content files
     */
    public int getFileCount();
    
    /**
     * Get the byte count
     * @return the number of bytes in the content files
     */
    public long getByteCount();
    
    /**
     * Get the owner of the object
     * @return the owner
     */
    public DSUser getUser();
}
