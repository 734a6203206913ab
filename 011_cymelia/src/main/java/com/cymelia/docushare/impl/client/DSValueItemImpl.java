/*
 * Holds one value of any type, null included, and returns that same reference as a DSValueItem.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSValueItem;

import java.io.Serializable;

public class DSValueItemImpl implements DSValueItem, Serializable {

	/**
	 * Package-visible, so other classes in this package could replace the value.
	 */
	Object value = null;
	public DSValueItemImpl(Object value) {
		super();
		this.value = value;
	}


	public Object getValue() {
		return value;
	}

}
