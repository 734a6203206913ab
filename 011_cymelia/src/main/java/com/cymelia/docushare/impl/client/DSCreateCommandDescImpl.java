package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntryProxy;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandleProxy;
import com.cymelia.docushare.property.DSProperties;

import java.io.Serializable;

/**
 * Serializable description of a create or link command.
 */
public class DSCreateCommandDescImpl implements DSCreateCommandDesc, Serializable
{
    /**
     * The command type selects which of the other fields are meaningful: 1 and 7 link one new
     * instance to a parent, 2 creates one without link or ACL, 3 creates a principal, 4 a
     * document, 5 a version, 6 a rendition, and 8 or 9 replace or add link destinations.
     */
    private int commandType;
    /**
     * Prototypes are kept in the fixed order document, version, rendition, dropping those the
     * command does not create, so a version command holds two entries and a rendition command one.
     */
    private DSProperties[] protos = null;
    private String linkType = null;
    private DSHandleProxy source = null;
    private DSHandleProxy membershipGroup = null;
    private DSHandleProxy owner = null;
    /**
     * Only the link destination constructor fills this array; every create constructor leaves it
     * null.
     */
    private DSHandleProxy destinations[] = null;
    private DSAclEntryProxy access[] = null;
    /**
     * The owners and ACLs of the version and rendition that a document or version command makes,
     * as a recreate gives them; the document's own are owner and access.
     */
    private DSHandleProxy versionOwner = null;
    private DSHandleProxy renditionOwner = null;
    private DSAclEntryProxy versionAccess[] = null;
    private DSAclEntryProxy renditionAccess[] = null;
    private String domain = null;
    private String username = null;
    private String password = null;
    private DSContentElement[] contentElements = null;
    private String contentType = null;
    /**
     * One entry per created instance for the single-instance constructors, the caller's array for
     * documents and versions, and null for the link destination commands.
     */
    private DSHandleProxy[] phReturn = null;

    /**
     * Empty constructor to support bean properties
     */
    public DSCreateCommandDescImpl()
    {
    }

    /**
     * Constructor for creating a linked instance (command type 1). Note
     * getReturnedProxyHandles() will only contain one item in this
     * case.
     *
     * @param prototype Property prototype for new instance.
     * @param inheritFrom The name (id) of a DSType of which the new
     *                    instance is to be a subtype.
     * @param parent Proxy for the parent to which the new instance
     *               is to be linked.
     * @param owner Proxy for the new instance's owner or Null to
     *              make the creator the owner.
     * @param acl Array of DSAclEntries defining the new interface's
     *            security.
     * @param returnedHandle Proxy handle to be substituted for
     *                       the actual handle of the new instance.
     */
    public DSCreateCommandDescImpl(
        DSProperties prototype,
        String       inheritFrom,
        DSHandleProxy parent,
        DSHandleProxy owner,
        DSAclEntryProxy acl[],
        DSHandleProxy returnedHandle)
        throws DSException
    {
        // The single prototype is wrapped in a one-element array so every command type exposes
        // prototypes the same way, even when the prototype is null.
        commandType = 1;
        protos = new DSProperties[] { prototype };
        linkType = inheritFrom;
        this.source = parent;
        this.owner = owner;
        access = acl;
        // Always a one-element array here, even when returnedHandle is null, so readers see length
        // 1 rather than a null array.
        phReturn = new DSHandleProxy[] { returnedHandle };
    }

    /**
     * Constructor for command type 2, without link or ACL.
     * Note getReturnedProxyHandles() will only contain one item in
     * this case.
     *
     * @param prototype Property prototype for new instance.
     * @param owner Proxy for the new instance's owner.
     * @param returnedHandle Proxy handle to be substituted for
     *                       the actual handle of the new instance.
     */
    public DSCreateCommandDescImpl(
        DSProperties prototype,
        DSHandleProxy owner,
        DSHandleProxy returnedHandle)
        throws DSException
    {
        commandType = 2;
        protos = new DSProperties[] { prototype };
        this.owner = owner;
        phReturn = new DSHandleProxy[] { returnedHandle };
    }

    /**
     * Constructor for creating a principal (command type 3). Note
     * getReturnedProxyHandles() will only contain one item in this
     * case.
     *
     * @param prototype Property prototype for new instance.
     * @param domainHandle Name of the domain in which the
     *                     Principal is to be created.
     * @param gidFile Login name of a new user, or name of file from
     *                which a group Principal's GID is to be obtained.
     * @param superGroupGIDs Password of a new user, or super groups
     *                       of a new group Principal.
     * @param returnedHandle Proxy handle to be substituted for
     *                           the actual handle of the new
     *                           Principal.
     */
    public DSCreateCommandDescImpl(
        DSProperties prototype,
        String       domainHandle,
        String       gidFile,
        String       superGroupGIDs,
        DSHandleProxy returnedHandle)
        throws DSException
    {
        // For principals the username and password fields are reused: a user gets a login name and
        // password, a group gets a GID file name and a comma-separated list of super groups.
        commandType = 3;
        protos = new DSProperties[] { prototype };
        domain = domainHandle;
        username = gidFile;
        password = superGroupGIDs;
        phReturn = new DSHandleProxy[] { returnedHandle };
    }

 /**
  * Constructor for creating a document (command type 4). The
  * prototypes are stored in the order document, version, rendition.
  *
  * @param docProto Property prototype for document.
  * @param versProto Property prototype for version.
  * @param rendProto Property prototype for rendition.
  * @param contentElements Contents of the document.
     * @param contentType String "file" as a place holder if content elements are located in database, else String "inline"
  * @param inheritFrom The name (id) of a DSType of which the new
  *                    instance is to be a subtype.
  * @param parent Proxy for the parent to which the new Document
  *               is to be linked.
  * @param owner Proxy for the new Document's owner or Null to
  *              make the creator the owner.
  * @param acl Array of DSAclEntryProxies defining the new
  *            Document's security.
  * @param returnedHandles Array of proxy handles to be substituted
  *                       for the actual handles of the new
  *                       Document.
  */
    public DSCreateCommandDescImpl(
        DSProperties docProto,
        DSProperties versProto,
        DSProperties rendProto,
        DSContentElement[] contentElements,
        String             contentType,
        String             inheritFrom,
        DSHandleProxy parent,
        DSHandleProxy owner,
        DSAclEntryProxy acl[],
        DSHandleProxy returnedHandles[])
        throws DSException
    {
        commandType = 4;
        // The order is fixed as document, version, rendition; any null prototype still takes its
        // slot, so the array length stays 3.
        protos = new DSProperties[] { docProto, versProto, rendProto };
        this.contentElements = contentElements;
        this.contentType = contentType;
        linkType = inheritFrom;
        source = parent;
        this.owner = owner;
        access = acl;
        // The caller's array is stored as is, not copied, so later changes to it by the caller
        // show through this object.
        phReturn = returnedHandles;
    }
    
    /**
     * Constructor for creating a version (command type 5).
     *
     * @param document Proxy for the Document to which the new
     *                 Version is to be linked.
     * @param versProto Property prototype for version.
     * @param rendProto Property prototype for rendition.
     * @param contentElements Contents of the version.
     * @param acl Array of DSAclEntryProxies defining the new
     *            Version's security.
     * @param returnedHandles Array of proxy handles to be substituted
     *                        for the actual handles of the new
     *                        instances.
     */
    public DSCreateCommandDescImpl(
        DSHandleProxy       document,
        DSProperties        versProto,
        DSProperties        rendProto,
        DSContentElement[]  contentElements,
        DSAclEntryProxy     acl[],
        DSHandleProxy       returnedHandles[])
        throws DSException
    {
        commandType = 5;
        source = document;
        // Without a document prototype the version prototype sits at index 0 and the rendition at
        // index 1, unlike command type 4.
        protos = new DSProperties[] { versProto, rendProto };
        this.contentElements = contentElements;
        // The link type is fixed by the constructor, not taken from the caller, so a version is
        // always linked to its document under "version".
        linkType = "version";
        access = acl;
        versionAccess = acl;
        phReturn = returnedHandles;
    }

    /**
     * Constructor for recreating a document (command type 4) with the owners and ACLs of its
     * document, version and rendition.
     */
    public DSCreateCommandDescImpl(
        DSProperties docProto,
        DSProperties versProto,
        DSProperties rendProto,
        DSContentElement[] contentElements,
        String             contentType,
        String             inheritFrom,
        DSHandleProxy parent,
        DSHandleProxy owner,
        DSHandleProxy versionOwner,
        DSHandleProxy renditionOwner,
        DSAclEntryProxy acl[],
        DSAclEntryProxy versionAcl[],
        DSAclEntryProxy renditionAcl[],
        DSHandleProxy returnedHandles[])
        throws DSException
    {
        this(docProto, versProto, rendProto, contentElements, contentType, inheritFrom, parent, owner,
             acl, returnedHandles);
        this.versionOwner = versionOwner;
        this.renditionOwner = renditionOwner;
        versionAccess = versionAcl;
        renditionAccess = renditionAcl;
    }

    /**
     * Constructor for recreating a version (command type 5) with the owners and ACLs of the
     * version and its rendition.
     */
    public DSCreateCommandDescImpl(
        DSHandleProxy       document,
        DSProperties        versProto,
        DSProperties        rendProto,
        DSContentElement[]  contentElements,
        DSHandleProxy       versionOwner,
        DSHandleProxy       renditionOwner,
        DSAclEntryProxy     versionAcl[],
        DSAclEntryProxy     renditionAcl[],
        DSHandleProxy       returnedHandles[])
        throws DSException
    {
        this(document, versProto, rendProto, contentElements, versionAcl, returnedHandles);
        owner = versionOwner;
        this.versionOwner = versionOwner;
        this.renditionOwner = renditionOwner;
        renditionAccess = renditionAcl;
    }

    /**
     * Constructor for creating a rendition (command type 6).
     *
     * @param version Proxy for the Version to which the new
     *                Rendition is to be linked.
     * @param rendProto Property prototype for rendition.
     * @param contentElements Contents of the rendition.
     * @param returnedHandle Proxy handle to be substituted for the
     *                       actual handle of the new Instance.
     */
    public DSCreateCommandDescImpl(
        DSHandleProxy version,
        DSProperties  rendProto,
        DSContentElement[] contentElements,
        DSHandleProxy returnedHandle)
        throws DSException
    {
        commandType = 6;
        source = version;
        protos = new DSProperties[] { rendProto };
        this.contentElements = contentElements;
        // Likewise a rendition is always linked to its version under "rendition".
        linkType = "rendition";
        phReturn = new DSHandleProxy[] { returnedHandle };
    }

    /**
     * Constructor for recreating a rendition (command type 6) with its owner and ACL.
     */
    public DSCreateCommandDescImpl(
        DSHandleProxy version,
        DSProperties  rendProto,
        DSContentElement[] contentElements,
        DSHandleProxy renditionOwner,
        DSAclEntryProxy renditionAcl[],
        DSHandleProxy returnedHandle)
        throws DSException
    {
        this(version, rendProto, contentElements, returnedHandle);
        owner = renditionOwner;
        access = renditionAcl;
        this.renditionOwner = renditionOwner;
        renditionAccess = renditionAcl;
    }

    /**
     * Constructor for creating an instance linked to a parent and a
     * membership group (command type 7). Note
     * getReturnedProxyHandles() will only contain one item in this
     * case.
     *
     * @param prototype Property prototype for new instance.
     * @param inheritFrom The name (id) of a DSType of which the new
     *                    instance is to be a subtype.
     * @param parent Proxy for the parent to which the new instance
     *               is to be linked.
     * @param groupHandle Proxy for the membership group of the new
     *                    instance.
     * @param owner Proxy for the new instance's owner or Null to
     *              make the creator the owner.
     * @param acl Array of DSAclEntries defining the new interface's
     *            security.
     * @param returnedHandle Proxy handle to be substituted for
     *                       the actual handle of the new instance.
     */
    public DSCreateCommandDescImpl(
        DSProperties     prototype,
        String           inheritFrom,
        DSHandleProxy    parent,
        DSHandleProxy    groupHandle,
        DSHandleProxy    owner,
        DSAclEntryProxy  acl[],
        DSHandleProxy    returnedHandle)
        throws DSException
    {
        commandType = 7;
        protos = new DSProperties[] { prototype };
        linkType = inheritFrom;
        this.source = parent;
        membershipGroup = groupHandle;
        this.owner = owner;
        access = acl;
        phReturn = new DSHandleProxy[] { returnedHandle };
    }
    /**
     * Constructor for replacing (command type 8) or adding (command
     * type 9) link destinations. Note getReturnedProxyHandles() will
     * be null in this case.
     *
     * @param hParent Proxy for the parent of the link.
     * @param linkType The name (id) of the relationship.
     * @param destinations DSHandleProxies to use as destinations of the link.
     * @param thisIsReplace true if the destinations are to be replaced
     */
    public DSCreateCommandDescImpl(
        DSHandleProxy       hParent,
        String              linkType, 
        DSHandleProxy      [] destinations,
        boolean             thisIsReplace) throws DSException
    {
        // The boolean chooses between replacing the existing destinations (8) and adding to them
        // (9); no prototypes or returned handles are set for either.
        if (thisIsReplace)
            commandType = 8;
        else
            commandType = 9;
        this.source       = hParent;
        this.linkType     = linkType;
        this.destinations = destinations;
    }

    /**
     * Fetch the type of command represented by this instance.
     */
    @Override
    public int getCommandType()
    {
        return commandType;
    }

    /**
     * The setters exist for bean-style population through the empty constructor; they do not check
     * that fields agree with the command type.
     */
    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }
    /**
     *  Fetch the prototypes to be used for creating the new instance.  This
     *  is an array of property prototypes. At most there will be 3 prototypes,
     *  one for a document, one for a version, and one for a rendition.
     */
    @Override
    public DSProperties[] getPrototypes()
    {
        return protos;
    }

    public void setPrototypes(DSProperties[] protos) {
        this.protos = protos;
    }
    /**
     * Fetch the name (id) of the DSType of which the new instance is to be a
     * subtype or the name of the relationship.
     */
    @Override
    public String getLinkType()
    {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }
    /**
     * Fetch the handle proxy of the parent to link the new instance to or
     * the instance with an array of DSHandleProxies to use when adding
     * destinations or replacing destinations.
     */
    @Override
    public DSHandleProxy getProxyParent()
    {
        return source;
    }

    public void setProxyParent(DSHandleProxy source) {
        this.source = source;
    }

    @Override
    public DSHandleProxy getProxyMembershipGroup()
    {
        return membershipGroup;
    }

    public void setProxyMembershipGroup(DSHandleProxy membershipGroup)
    {
        this.membershipGroup = membershipGroup;
    }

    @Override
    public DSHandleProxy getProxyOwner() {
        return owner;
    }

    public void setOwner(DSHandleProxy owner) {
        this.owner = owner;
    }

    @Override
    public DSHandleProxy getProxyVersionOwner() {
        return versionOwner;
    }

    public DSHandleProxy getProxyRenditionOwner() {
        return renditionOwner;
    }

    public DSAclEntryProxy[] getProxyVersionACL() {
        return versionAccess;
    }

    public DSAclEntryProxy[] getProxyRenditionACL() {
        return renditionAccess;
    }

    public DSAclEntryProxy[] getProxyACL()
    {
        return access;
    }

    public void setProxyACL(DSAclEntryProxy[] access)
    {
        this.access = access;
    }

    /**
     * Fetch the name of the authentication domain within which the new user is
     * to be created.
     */
    @Override
    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    /**
     * Fetch the login name of the new user or the pathname of the GID file
     * for creating a group principal.
     */
    @Override
    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Fetch the password of the new user or the comma-separated list
     * of names of super groups of the new group principal.
     */
    @Override
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

 /**
    * Fetch the content list attached to this command.
    * */
    @Override
    public DSContentElement[] getContentElements() {
        return this.contentElements;
    }

    public void setContentElements(DSContentElement[] contentElements) {
        this.contentElements = contentElements;
    }

 /**
       * Returns a flag stating whether contentList has a "file" or
    * "inline" flag.
    */
    @Override
    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Fetch the proxy handles of link destinations.
     */
    @Override
    public DSHandleProxy[] getDestinations() {
        return destinations;
    }

    public void setDestinations(DSHandleProxy[] destinations) {
        this.destinations = destinations;
    }

    /**
     * Fetch the handle proxies to be substituted in a created interface to
     * represent the created instances.
     */
    @Override
    public DSHandleProxy[] getReturnedProxyHandles() {
        return phReturn;
    }

    public void setReturnedProxyHandles(DSHandleProxy[] phReturn) {
        this.phReturn = phReturn;
    }
}
