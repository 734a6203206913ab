package com.cymelia.docushare.query;

import com.cymelia.docushare.DSHandle;

/**
 * A collection scope whose objects are reached through the given link types
 * instead of the default containment link types.
 */
public class DSLinkScope extends DSCollectionScope {

	public DSLinkScope(DSHandle[] collections, String[] linkTypes, boolean allAncestors) {
		super(collections, allAncestors);
		// Replaces the containment defaults set by super; null is stored as given.
		this.linkTypes = linkTypes;
	}

	public DSLinkScope(DSHandle[] collections, String[] linkTypes) {
		super(collections);
		this.linkTypes = linkTypes;
	}

}
