package com.cymelia.docushare.ingester.impl.plugin;

import com.cymelia.docushare.DSHandle;

/**
 * This class defines methods for the bean which carries the
 * user and root collection for this connector.
 */
public class DocumentCreatorPluginConfigBean {
    
    DSHandle    userHandle = null;
    DSHandle    rootCollectionHandle = null;
    
    /**
     * Set the user in the bean
     */
    public void setUserHandle(String userHandleString) {
        // No empty check here, unlike the root collection; an empty string still builds a handle.
        userHandle = new DSHandle(userHandleString);
    }
    
    
    /**
     * Get the user from the bean
     *
     * @return DSHandle of the user
     */
    public DSHandle getUserHandle() {
        return userHandle;
    }
    
    
    /**
     * Set the root collection in the bean
     */
    public void setRootCollectionHandle(String rootCollectionString) {
        // Null or empty input clears the root collection to null, so documents are created with a
        // null root handle.
        rootCollectionHandle = 
            (rootCollectionString == null || rootCollectionString.length() == 0)? 
            null : new DSHandle(rootCollectionString);
    }
    
    
    /**
     * Get the root collection from the bean
     *
     * @return DSHandle of the root collection
     */
    public DSHandle getRootCollectionHandle() {
        return rootCollectionHandle;
    }
}
