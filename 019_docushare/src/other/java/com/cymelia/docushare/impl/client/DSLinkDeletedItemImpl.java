package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkDeletedItem;
import com.cymelia.docushare.db.DbResultItem;

/**
 * A deleted link, described by the handle of the object it was linked from,
 * its link type, and the handle and properties of the linked object.
 */

public class DSLinkDeletedItemImpl implements DSLinkDeletedItem {
	private DbResultItem resultItem;
	
	public DSLinkDeletedItemImpl (DbResultItem resultItem){
		this.resultItem = resultItem;
	}
	
	public DSHandle getHandle() {
		// The handle returned is the object the link came from, not the linked object;
		// getLinkedObjectHandle gives that one.
		return resultItem.getLinkedFrom();
	}
	public String getlinkType() {
		return resultItem.getLinkType();
	}
	
	public DSHandle getLinkedObjectHandle(){
		return resultItem.getHandle();
	}
	
	public String[] getLinkedObjectPropNames(){
		// The property names are copied into a new array, in the map's own key order.
		return (String[]) resultItem.getProperties().keySet().toArray( new String[resultItem.getProperties().size()]) ;
	}			

	public boolean containsProperty(String propName){
		return (resultItem.getProperties().containsKey(propName));
	}		
	
	public Object getLinkedObjectPropValue(String propName){
		return resultItem.getProperties().get(propName);
	}

}
