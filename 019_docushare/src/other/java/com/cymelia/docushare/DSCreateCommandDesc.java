/*
 * Describes one create command, as returned by DSCompoundCreateList.getCommands. getCommandType
 * returns one of the seven constants below. The other getters give the command's inputs, and
 * getReturnedProxyHandles gives the proxies for its results.
 */
package com.cymelia.docushare;

import com.cymelia.docushare.property.DSProperties;

public interface DSCreateCommandDesc {

    /**
     * Codes run from 1 to 7 with no zero, so a type of 0 matches no command.
     */
    int CREATE_OBJECT_COMMAND     = 1;  
    int CREATE_GROUP_COMMAND      = 2;  
    int CREATE_USER_COMMAND       = 3;  
    int CREATE_DOCUMENT_COMMAND   = 4;  
    int ADD_VERSION_COMMAND       = 5;  
    int ADD_RENDITION_COMMAND     = 6;  
    int CREATE_WORKSPACE_COMMAND  = 7;  
    
    
    int getCommandType();

    DSProperties[] getPrototypes();

    String getLinkType();

    DSHandleProxy getProxyParent();

    DSHandleProxy getProxyMembershipGroup();

    DSHandleProxy getProxyOwner();

    DSAclEntryProxy[] getProxyACL();

    String getDomain();
    String getUsername();
    String getPassword();

    DSContentElement[] getContentElements();
    String getContentType();

    /**
     * @return The proxy handles of the created objects.
     */
    DSHandleProxy[] getReturnedProxyHandles();
}
