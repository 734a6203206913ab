package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.db.DbResultItem;

import java.util.HashMap;

/**
 * One row of a link query. handle is the end the link comes from, and dbItem is the other end,
 * which gets materialized lazily.
 */
public class DSLinkItemImpl implements DSLinkItem {

    private DSHandle 				handle;
    private String	    			linkType;
	private DbResultItem			dbItem;
	private DSSessionImpl			session;
	/**
	 * Maps a virtual handle to its real handle. The default is an empty map, so items built
	 * without one never take the proxy branch.
	 */
	private HashMap<DSHandle, DSHandle>	realMap =  new HashMap<DSHandle, DSHandle>();
	
	
	// constructors---------------
	public DSLinkItemImpl(DSSessionImpl session, DSHandle h, String linkType, DbResultItem dbItem) {
	    this.handle  = h;
	    this.linkType = linkType;
		this.dbItem = dbItem;
		this.session = session;
	}
	public DSLinkItemImpl(DSSessionImpl session, DSHandle h, String linkType, DbResultItem dbItem, HashMap<DSHandle,DSHandle> realMap) {
	    this(session,h,linkType,dbItem);
		this.realMap=realMap;
	}

	/**
	 * Get the handle for the link itself.
	 * It is the same as the source handle.
	 */
    public DSHandle getHandle() { return this.handle; }

	/**
	 * The 'other end'of the Link.
	 * The type of the returned object is determined by the class name
	 * associated with the property.
	 */
    public DSObject getLinkedObject() throws DSException { 
        // A mapping that differs from the item's own handle marks a proxy for a version or
        // rendition. Such proxies are wrapped instead of being returned as plain objects.
        DSHandle possibleProxyHandle = realMap.get(this.dbItem.getHandle());
        if (possibleProxyHandle != null &&
            !(this.dbItem.getHandle().equals(possibleProxyHandle))){
            // Any proxy whose real class is not Version is treated as a rendition. The cast
            // assumes createJavaObject yields a DSDocumentImpl for such items.
            if ((this.session.server.getSimpleDocClassHelper()).getRealClassName(possibleProxyHandle.getClassName()).equals("Version")){
                return (new DSVersionImpl(this.session,(DSDocumentImpl)this.session.server.createJavaObject(this.session,this.dbItem)));
            } else {
                return (new DSRenditionImpl(this.session,(DSDocumentImpl)this.session.server.createJavaObject(this.session,this.dbItem)));
            }
        }
        return(this.session.server.createJavaObject(this.session,this.dbItem));
    }
    /**
     * Returns the other end's handle without creating the object, so no extra server call is made.
     */
    public DSHandle getLinkedObjectHandle() { return this.dbItem.getHandle(); }

	/**
	 * Return the Link Type for this link.
	 */
    public String getlinkType() { return this.linkType; }
}
