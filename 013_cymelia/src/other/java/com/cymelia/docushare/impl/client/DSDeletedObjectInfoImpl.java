/*
 * Exposes a deleted object's handle and properties from the DbResultItem it wraps, offering only
 * getters; each call reads that item's property map directly rather than holding its own copy.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbResultItem;

import java.io.Serializable;

public class DSDeletedObjectInfoImpl implements DSDeletedObjectInfo, Serializable {
	
	private DbResultItem resultItem;
	
	public DSDeletedObjectInfoImpl(DbResultItem resultItem) {
		this.resultItem = resultItem;
	}
	
	public DSHandle getHandle() {
		return resultItem.getHandle();
	}
	
	public String[] getPropNames() {
		// Names come out in the property map's key order, in an array sized to its current count.
		return (String[]) resultItem.getProperties().keySet().toArray(new String[resultItem.getProperties().size()]);
	}
	
	public boolean containsProperty(String propName) {
		return resultItem.getProperties().containsKey(propName);	
	}
	
	public Object getPropValue(String propName) {
		return resultItem.getProperties().get(propName);
	}
}
