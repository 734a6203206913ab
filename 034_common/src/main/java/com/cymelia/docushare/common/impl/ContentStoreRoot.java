/*
 * Holds a root's location and its size as text, both fixed when the object is built.
 */
package com.cymelia.docushare.common.impl;

public class ContentStoreRoot {

	private String _sLocation = null;
	private String _sSize = null;
	
	public ContentStoreRoot(String sLocation, String sSize) {
		_sLocation = sLocation;
		_sSize = sSize;
	}
	
	public String getLocation() {
		return _sLocation;
	}

	public String getSize() {
		return _sSize;
	}
}
