/*
 * Stores user-defined event data as a name-to-value map, written with setValue and read back with
 * getValue or listed by getNames.
 */
package com.cymelia.docushare.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Set and get user-define event data
 *
 */

public class DSCustomEventCustomData implements Serializable {
	private Map clientData = null;
	
	public DSCustomEventCustomData() {
		clientData = new HashMap();
	}
	
	public String[] getNames() {
	        // Names come back in HashMap order, which is unspecified.
	        return (String[]) clientData.keySet().toArray(new String[clientData.size()]);
	}
	
	public Object getValue(String propName) {
		return clientData.get(propName);
	}
	
	public void setValue(String propName, Object value) {
		clientData.put(propName, value);
	}
}
