package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * Asynchronous task that files one document; owner, target collection and path are read back
 * through the getters.
 */
public interface DSAutoFileTask
    extends DSAsynchronousTask
{
    /**
     * This handle key differs from the "dsHandle" key used by the synchronous permission tasks.
     */
    public static final String DSOBJECT_HANDLE = "docHnd";
    /**
     * Keys here are capitalised words, unlike the other tasks, and must match exactly as written.
     */
    public static final String OWNER = "Owner";
    public static final String TARGET_COLLECTION_HANDLE = "TargetCollectionHandle";
    public static final String PATH = "Path";
    
    /**
     * Set the DocuShare Object Handle for this workflow.
     * 
     * @param goid The DocuShare handle in the form "Document-###".
     * @throws DSException 
	 */
    public void setDSObjectHandle(String goid) throws DSException;
    
    /**
     * Get the DocuShare Owner username for this document.
     * 
     * @return The Owner of this document
     * @throws DSException 
	 */
    public String getOwner() throws DSException;
    
    /**
     * Get the TargetCollectionHandle for this document.
     * 
     * @return The CollectionHandle
     * @throws DSException 
	 */
    public String getTargetCollectionHandle() throws DSException;
    
    /**
     * Get the DestinationPath of this document.
     * 
     * @return The DestinationPath of this document.
     * @throws DSException 
	 */
    public String getPath() throws DSException;
}
