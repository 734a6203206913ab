/*
 * Holds the arguments of one object-creation request as a serializable bundle. Each constructor
 * sets commandType to a value from 1 to 7 and fills only the fields that its parameters cover,
 * leaving the rest null. A single prototype or return handle is wrapped in a one-element array, so
 * callers read every command through the same array getters. The getters and setters store and
 * return fields as they are, arrays included, without copying or checking them against
 * commandType.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntryProxy;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandleProxy;
import com.cymelia.docushare.property.DSProperties;

import java.io.Serializable;

public class DSCreateCommandDescImpl implements DSCreateCommandDesc, Serializable {

    /**
     * Set by the constructors as follows: 1 link type, source, owner and ACL; 2 owner only; 3
     * domain with username and password; 4 three prototypes with content, link and ACL; 5 two
     * prototypes with content and ACL; 6 one prototype with content; 7 like 1 plus a membership
     * group. Stays 0 after the no-argument constructor.
     */
    private int commandType;
    /**
     * The order depends on the type. For 4 it is doc, version, rendition; for 5 it is version,
     * rendition; every other constructor stores one element.
     */
    private DSProperties[] protos = null;
    private String linkType = null;
    private DSHandleProxy source = null;
    private DSHandleProxy membershipGroup = null;
    private DSHandleProxy owner = null;
    private DSAclEntryProxy[] access = null;
    private String domain = null;
    private String username = null;
    private String password = null;
    private DSContentElement[] contentElements = null;
    private String contentType = null;
    /**
     * Constructors 4 and 5 keep the caller's array. The others wrap a single proxy, so passing
     * null gives a length-1 array holding null, not a null array.
     */
    private DSHandleProxy[] phReturn = null;

    /**
     * Leaves commandType at 0 and every field null, so everything has to be supplied through the
     * setters.
     */
    public DSCreateCommandDescImpl() {
    }

    public DSCreateCommandDescImpl(
        DSProperties prototype,
        String linkType,
        DSHandleProxy source,
        DSHandleProxy owner,
        DSAclEntryProxy[] access,
        DSHandleProxy phReturn) throws DSException {
        this.commandType = 1;
        // The prototype is wrapped even when it is null, which gives { null } rather than a null
        // array.
        this.protos = new DSProperties[] { prototype };
        this.linkType = linkType;
        this.source = source;
        this.owner = owner;
        this.access = access;
        this.phReturn = new DSHandleProxy[] { phReturn };
    }

    public DSCreateCommandDescImpl(
        DSProperties prototype,
        DSHandleProxy owner,
        DSHandleProxy phReturn) throws DSException {
        // Only the prototype, owner and return handle are set; linkType, source and access stay
        // null.
        this.commandType = 2;
        this.protos = new DSProperties[] { prototype };
        this.owner = owner;
        this.phReturn = new DSHandleProxy[] { phReturn };
    }

    public DSCreateCommandDescImpl(
        DSProperties prototype,
        String domain,
        String username,
        String password,
        DSHandleProxy phReturn) throws DSException {
        // Credentials are stored as given, with no prototype-related fields beyond protos.
        this.commandType = 3;
        this.protos = new DSProperties[] { prototype };
        this.domain = domain;
        this.username = username;
        this.password = password;
        this.phReturn = new DSHandleProxy[] { phReturn };
    }

    public DSCreateCommandDescImpl(
        DSProperties docPrototype,
        DSProperties versionPrototype,
        DSProperties renditionPrototype,
        DSContentElement[] contentElements,
        String contentType,
        String linkType,
        DSHandleProxy source,
        DSHandleProxy owner,
        DSAclEntryProxy[] access,
        DSHandleProxy[] phReturn) throws DSException {
        this.commandType = 4;
        // The array position identifies each prototype, so the argument order here is the layout
        // that readers of getPrototypes see for type 4.
        this.protos =
            new DSProperties[] {
                docPrototype, versionPrototype, renditionPrototype };
        this.contentElements = contentElements;
        this.contentType = contentType;
        this.linkType = linkType;
        this.source = source;
        this.owner = owner;
        this.access = access;
        // Stored by reference, so later changes to the caller's array show through
        // getReturnedProxyHandles.
        this.phReturn = phReturn;
    }

    public DSCreateCommandDescImpl(
        DSProperties versionPrototype,
        DSProperties renditionPrototype,
        DSContentElement[] contentElements,
        DSAclEntryProxy[] access,
        DSHandleProxy[] phReturn) throws DSException {
        // Has no linkType, source or owner, unlike type 4; only the version and rendition
        // prototypes are kept.
        this.commandType = 5;
        this.protos =
            new DSProperties[] { versionPrototype, renditionPrototype };
        this.contentElements = contentElements;
        this.access = access;
        this.phReturn = phReturn;
    }

    public DSCreateCommandDescImpl(
        DSProperties renditionPrototype,
        DSContentElement[] contentElements,
        DSHandleProxy phReturn) throws DSException {
        // Only the rendition prototype, content and one return handle are set.
        this.commandType = 6;
        this.protos = new DSProperties[] { renditionPrototype };
        this.contentElements = contentElements;
        this.phReturn = new DSHandleProxy[] { phReturn };
    }

    public DSCreateCommandDescImpl(
        DSProperties prototype,
        String linkType,
        DSHandleProxy source,
        DSHandleProxy membershipGroup,
        DSHandleProxy owner,
        DSAclEntryProxy[] access,
        DSHandleProxy phReturn) throws DSException {
        // Same fields as type 1, plus membershipGroup.
        this.commandType = 7;
        this.protos = new DSProperties[] { prototype };
        this.linkType = linkType;
        this.source = source;
        this.membershipGroup = membershipGroup;
        this.owner = owner;
        this.access = access;
        this.phReturn = new DSHandleProxy[] { phReturn };
    }

    /**
     *  Returns the commandType
     */
    public int getCommandType() {
        return commandType;
    }

    /**
     *  Sets the commandType
     */
    public void setCommandType(int commandType) {
        // Changing the type does not clear the fields filled in for the previous type.
        this.commandType = commandType;
    }

    /**
     *  Returns the protos
     */
    public DSProperties[] getPrototypes() {
        return protos;
    }

    /**
     *  Sets the protos
     */
    public void setPrototypes(DSProperties[] protos) {
        // Nothing here checks the array's length or order against commandType.
        this.protos = protos;
    }

    /**
     *  Returns the linkType
     */
    public String getLinkType() {
        return linkType;
    }

    /**
     *  Sets the linkType
     */
    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    /**
     *  Returns the source
     */
    public DSHandleProxy getProxyParent() {
        // Returns the value that the constructors received as source.
        return source;
    }

    /**
     *  Sets the source
     */
    public void setProxyParent(DSHandleProxy source) {
        this.source = source;
    }

    /**
     *  Returns the membershipGroup
     */
    public DSHandleProxy getProxyMembershipGroup() {
        return membershipGroup;
    }

    /**
     *  Sets the membershipGroup
     */
    public void setProxyMembershipGroup(DSHandleProxy membershipGroup) {
        this.membershipGroup = membershipGroup;
    }

    /**
     *  Returns the owner
     */
    public DSHandleProxy getProxyOwner() {
        return owner;
    }

    /**
     *  Sets the owner
     */
    public void setOwner(DSHandleProxy owner) {
        // Writes the same field that getProxyOwner reads.
        this.owner = owner;
    }

    /**
     *  Returns the access
     */
    public DSAclEntryProxy[] getProxyACL() {
        return access;
    }

    /**
     *  Sets the access
     */
    public void setProxyACL(DSAclEntryProxy[] access) {
        this.access = access;
    }

    /**
     *  Returns the domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     *  Sets the domain
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     *  Returns the username
     */
    public String getUsername() {
        return username;
    }

    /**
     *  Sets the username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     *  Returns the password
     */
    public String getPassword() {
        // Set only by the type-3 constructor or by setPassword.
        return password;
    }

    /**
     *  Sets the password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     *  Returns the contentElements
     */
    public DSContentElement[] getContentElements() {
        return contentElements;
    }

    /**
     *  Sets the contentElements
     */
    public void setContentElements(DSContentElement[] contentElements) {
        this.contentElements = contentElements;
    }

    /**
     *  Returns the contentType
     */
    public String getContentType() {
        return contentType;
    }

    /**
     *  Sets the contentType
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     *  Returns the phReturn
     */
    public DSHandleProxy[] getReturnedProxyHandles() {
        // Returns the internal array itself, not a copy.
        return phReturn;
    }

    /**
     *  Sets the phReturn
     */
    public void setReturnedProxyHandles(DSHandleProxy[] phReturn) {
        this.phReturn = phReturn;
    }

}
