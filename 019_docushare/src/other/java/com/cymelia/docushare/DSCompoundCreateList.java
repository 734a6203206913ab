package com.cymelia.docushare;

import com.cymelia.docushare.property.DSProperties;

public interface DSCompoundCreateList {

    /**
     * 
     * @param h DSHandle to be represented
     * @return proxy to supply for use with calls in this interface
     */
    DSHandleProxy makeHandleProxy(DSHandle h);

    /**
     * 
     * @param entries DSAclEntries to represent
     * @return array of proxies to supply for use with calls in this interface
     */
    DSAclEntryProxy[] makeAclEntryProxy(DSAclEntry[] entries);

    /**
     * 
     * @param proxy DSHandleProxy with which to associate permission
     * @param perm permission to associate
     * @return proxy to supply for use with calls in this interface
     */
    DSAclEntryProxy makeAclEntryProxy(DSHandleProxy proxy, int perm);

    /**
     * The parent and owner can be proxies of objects made earlier in this list. The returned proxy
     * stands for the object until the report resolves it.
     */
    DSHandleProxy addCreateObject(DSProperties prototype, String initClassName,
            DSHandleProxy parentProxy, DSHandleProxy ownerProxy,
            DSAclEntryProxy[] AclEntryProxys) throws DSException;

    DSHandleProxy addCreateGroup(DSProperties prototype,
            DSHandleProxy memberGroupProxy) throws DSException;

    DSHandleProxy addCreateUser(DSProperties prototype, String password,
            String emailAlias, String primaryGroup) throws DSException;

    /**
     * This method returns an array of proxies, one for each object the command creates.
     */
    DSHandleProxy[] addCreateDocument(DSProperties properties,
            DSProperties dummy, DSProperties emptyPrototype,
            DSContentElement[] inputElements, String dummy2, String linkType,
            DSHandleProxy dsHandleProxy, DSHandleProxy dsHandleProxy2,
            DSAclEntryProxy[] dsAclEntryProxy) throws DSException;

    DSHandleProxy[] addAddVersion(DSHandleProxy document,
            DSProperties properties, DSProperties prototype,
            DSContentElement[] elements, DSAclEntryProxy[] acl)
            throws DSException;

    DSHandleProxy addAddRendition(DSHandleProxy handleProxy,
            DSProperties prototype, DSContentElement[] content)
            throws DSException;

    DSHandleProxy addCreateWorkspace(DSProperties properties,
            String containsLinkType, DSHandleProxy parent,
            DSHandleProxy workspaceOwner, DSHandleProxy membershipGroup,
            DSAclEntryProxy[] acl) throws DSException;

    /**
     * A command is identified by the proxy that its add* call returned.
     */
    void removeCommand(DSHandleProxy handleProxy) throws DSException;

    DSCreateCommandDesc[] getCommands() throws DSException;
}
