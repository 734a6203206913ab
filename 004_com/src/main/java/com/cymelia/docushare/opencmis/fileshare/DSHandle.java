package com.cymelia.docushare.opencmis.fileshare;

/** Class representing a handle. */
public class DSHandle {
	/** Object handle attribute. */
	private String _handle;
	/** Object class name. */
	private DSClassName _className;
	/** Object display name (usually same as "title" property value). */
	private String _displayName;
	/** Constructor: create new DSHandle by parsing handle value. */
	private DSHandle(String handle, String className, String displayName) {
		// The last hyphen separates the class prefix from the ordinal, so class names that contain
		// hyphens stay whole.
		int hyphen = handle.lastIndexOf('-');
		if (hyphen != -1) {
			_className = DSClassName.create(handle.substring(0, hyphen));
			_handle = handle;
		} else {
			// The legacy class names com.cymelia.dsbu.avalon.falcon.Folder and
			// com.cymelia.dsbu.avalon.falcon.Document are mapped explicitly to
			// the collection and document class names.
			if ( className.equals( "com.cymelia.dsbu.avalon.falcon.Folder" ) ) {
				_className = DSCollection.classname ;
			} else if( className.equals( "com.cymelia.dsbu.avalon.falcon.Document" ) ) {
				_className = DSDocument.classname;
			} else {
				_className = DSClassName.create(className);
			}
			// A bare ordinal gets the class prefix, so a Document class and "971" produce
			// "<classname>-971".
			_handle = String.format("%s-%s", _className.toString(), handle);
		}
		_displayName = displayName;
	}
	/**
	 * Factory method for creating a <code>DSHandle</code> object.
	 *
	 * @param handle - the String representing the handle attribute.
	 * @param displayName - the String representing the name of the associated item.
	 * @return a newly created <code>DSHandle</code> object.
	 */
	public static DSHandle create(String handle, String displayName) {
		// Handles with no hyphen are rejected, because the prefix-less path would need a class
		// name.
		if (handle == null || handle.indexOf('-') == -1) return null;
		return new DSHandle(handle, null, displayName);
	}
	/**
	 * Factory method for creating a <code>DSHandle</code> object.
	 *
	 * @param handle - handle string such as "com.cymelia.dsbu.avalon.falcon.Document-971".
	 * @param className - class name string such as "com.cymelia.docushare.dsobject.dsdocument.DSDocument".
	 * @param displayName - the String representing the name of the associated item.
	 * @return a newly created <code>DSHandle</code> object.
	 */
	public static DSHandle create(String handle, String className, String displayName) {
		if (handle == null || className == null || className.indexOf('.') == -1) return null;
		return new DSHandle(handle, className, displayName);
	}
	/**
	 * Compare method.
	 */
	public boolean equals(Object compare) {
		if (this == compare) return true;
		if (compare instanceof DSHandle) {
			// Equality and hashCode depend only on the handle string, not the display name. A
			// String with the same text also counts as equal, but that is not symmetric.
			return _handle.equals( ((DSHandle)compare)._handle);
		} else if (compare instanceof String) {
			return _handle.equals( (String)compare);
		}
		return false;
	}
	/**
	 * hashCode method.
	 */
	public int hashCode() {
		return _handle.hashCode();
	}
	/** @return the class name prefix of the handle. */
	public DSClassName getClassName() {
		return _className;
	}
	/** @return the object name (cached value of title property, perhaps with version prefix). */
	public String getDisplayName() {
		return (_displayName == null) ? "" : _displayName;
	}
	/** @return the ordinal part of the handle. */
	public String getOrdinal() {
		int hyphen = _handle.lastIndexOf('-');
		// If there is no hyphen, lastIndexOf returns -1 and the whole handle is returned.
		return _handle.substring(hyphen + 1);
	}
	/** @return the DSHandle for the original version of the current object handle. */
	public DSHandle getOriginalVersionHandle() {
		// Prefixing "v_" keeps the last hyphen, so the new handle's class is "v_" plus the old
		// class.
		String originalVersionHandleString = "v_" + this._handle;
		return new DSHandle(originalVersionHandleString, null, this._displayName);
	}
	/** @return the handle attribute. */
	public String toString() {
		return _handle;
	}
}
