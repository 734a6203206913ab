/*
 * Presents one DbResultItem as a deleted-link record. getHandle returns the item's linked-from
 * handle, while getLinkedObjectHandle returns the item's own handle. The property accessors read
 * the item's property map directly on each call.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkDeletedItem;
import com.cymelia.docushare.db.DbResultItem;

/**
 * 
 * Implementation of the DSLinkDeletedItem interface.
 *
 */
public class DSLinkDeletedItemImpl implements DSLinkDeletedItem {
	private DbResultItem resultItem;

	public DSLinkDeletedItemImpl(DbResultItem resultItem) {
		this.resultItem = resultItem;
	}

	@Override
	public DSHandle getHandle() {
		return resultItem.getLinkedFrom();

	}

	/**
	 * @return java.lang.String
	 */
	@Override
	public String getlinkType() {
		return resultItem.getLinkType();

	}

	/**
	 * @return DSHandle
	 */
	@Override
	public DSHandle getLinkedObjectHandle() {
		return resultItem.getHandle();

	}

	/**
	 * @return String[]
	 */
	@Override
	public String[] getLinkedObjectPropNames() {
		// Builds a new array from the map's keys, sized to the map, in the key set's iteration
		// order.
		return (String[]) resultItem.getProperties().keySet()
				.toArray(new String[resultItem.getProperties().size()]);

	}

	@Override
	public boolean containsProperty(String propName) {
		return resultItem.getProperties().containsKey(propName);

	}

	/**
	 * @param propName
	 */
	@Override
	public java.lang.Object getLinkedObjectPropValue(String propName) {
		// With a standard Map, an absent name and a name mapped to null both give null;
		// containsProperty tells them apart.
		return resultItem.getProperties().get(propName);

	}

}
