package com.cymelia.docushare.amber.pages.admin.content;

import java.io.Serializable;

/**
 * Holds the title and handle of a source object and whether
 * it has been deleted.
 */
@SuppressWarnings("serial")
public class SourceElement implements Serializable {
	
	public SourceElement(String aTitle, String aHandle, boolean deletedSource){
		title = aTitle;
		handle = aHandle;
		hasBeenDeleted = deletedSource;
	}
	/**
	 * Public mutable fields; the object is stored as serializable, so changing them alters the
	 * serialized form.
	 */
	public String title = null;
	public String handle = null;
	public boolean hasBeenDeleted = false;
}
