package com.cymelia.docushare.query;

import java.io.Serializable;
import java.util.HashSet;

/**
 * A DSSpaceScope describes a set of spaces.
 * <p>
 * The query mechanism uses the space scope to limit
 * the documents selected by a query.
 */
public class DSSpaceScope implements Serializable {	
    
    /**
     * Holds space names as Strings. Because it is a set, duplicates collapse and getSpaces() order
     * is not fixed.
     */
    private HashSet spaces = new HashSet(); // String
	
	public DSSpaceScope() {
	}
	
	/**
	 * A null array gives an empty scope. Null entries are kept as one null element.
	 */
	public DSSpaceScope(String[] spaces) {
		if (spaces != null) {
			for (int i = 0; i < spaces.length; i++) {
				this.spaces.add(spaces[i]);
			}
		}
	}
	
	/**
	 * Adds a Space to scope.
	 */
	public void addSpace(String space) {
		spaces.add(space);
	}
	
	/**
	 * Removes a Space from the scope.
	 */
	public boolean removeSpace(String space) {
		return spaces.remove(space);
	}
	
	/** 
	 * Returns each Space in the scope.
	 */
	public String[] getSpaces() {
		// Returns a new array each time, so changing it does not change the scope.
		return (String[])spaces.toArray(new String[0]);
	}
}
