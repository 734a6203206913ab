/*
 * Walks the values of a map of DbResultItem and turns each into a DSUserIdentityItemImpl, reading
 * username, domain, email, both names and the level from its property map.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.federated.DSUserIdentityItem;
import com.cymelia.docushare.federated.DSUserIdentityIterator;

import java.util.Iterator;
import java.util.Map;

public class DSUserIdentityIteratorImpl implements DSUserIdentityIterator {

	Map theMap;
	Iterator iter = null;

	public DSUserIdentityIteratorImpl(Map theMap) {
		this.theMap = theMap;
		// A null map leaves iter null, so hasNext returns false and nextItem returns null.
		if (theMap != null) {
			iter = theMap.values().iterator();
		}
	}

	public boolean hasNext() {
		if (iter == null) {
			return false;
		}
		return iter.hasNext();
	}

	public DSUserIdentityItem nextItem() {
		if (iter == null) {
			return null;
		}
		// Past the end, the map iterator throws NoSuchElementException; a missing property key
		// leaves that field null.
		DbResultItem nextItem = (DbResultItem) iter.next();
		return new DSUserIdentityItemImpl(
				nextItem.getHandle(),
				(String)nextItem.getProperties().get("username"),
				(String)nextItem.getProperties().get("domain"),
				(String)nextItem.getProperties().get("email"),
				(String)nextItem.getProperties().get("first_name"),
				(String)nextItem.getProperties().get("last_name"),
				(String)nextItem.getProperties().get("userLevel")
				);
	}
}
