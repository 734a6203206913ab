package com.cymelia.docushare.xdb;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;

/**
 * One hit in an XDB query result.
 */
public interface DSXDBResultItem {
	
	/**
	 * Gets the handle of the object corresponding with this hit
	 */
	DSHandle getHandle();
	
	/**
	 * Gets the object corresponding with this hit
	 */
	DSObject getObject() throws DSException;
	
	
	/**
	 * Gives this hit as a single string.
	 */
	public String toHitString();
	
	
	/**
	 * The given separator goes between the fields of the text output.
	 */
	public String toAscii(String sep);	
}
