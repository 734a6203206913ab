package com.cymelia.docushare.index.server;

import java.io.Serializable;

/**
 * This represents the information about a property of an object to be indexed: its name, its
 * value (a String, a Vector of values, or the DSContentElement[] of "contentelements" and
 * "textcontentelements") and its type (the DSPropDesc type number, e.g. 10 for a string, 20 for
 * content).
 */
public class PropData implements Serializable {

	public String name = null;
	public Object value = null;
	public int type = 0;

	public PropData(String name, Object value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	/**
	 * Lets go of the value once the object has been indexed. The content elements themselves are
	 * closed by the JobEntry.
	 */
	public void close() {
		// Clears both fields so a large content array can be freed while this object is still
		// held; neither may be read after close.
		value = null;
		name = null;
	}
}
