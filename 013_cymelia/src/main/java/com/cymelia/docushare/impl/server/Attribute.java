/*
 * Holds a mutable name and value pair; the boolean, int and double constructors box the primitive
 * and pass it to the Object constructor, so getValue returns an object.
 */
package com.cymelia.docushare.impl.server;

import java.io.Serializable;

public class Attribute implements Serializable {

	private String mName;
	private Object mValue;

	public Attribute(String name, Object value) {
		mName = name;
		mValue = value;
	}

	public Attribute(String name, boolean value) {
		this(name, new Boolean(value));
	}

	public Attribute(String name, int value) {
		this(name, new Integer(value));
	}

	public Attribute(String name, double value) {
		this(name, new Double(value));
	}

	public String getName() {
		return mName;
	}

	public Object getValue() {
		return mValue;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setValue(Object obj) {
		mValue = obj;
	}

	/**
	 * Yields only the value's text, not the name.
	 */
	public String toString() {
		return mValue.toString();
	}
}
