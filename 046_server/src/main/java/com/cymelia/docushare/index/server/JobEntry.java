/*
 * Holds one document handle's indexing event: flags about its content and mimetype, a data map
 * that is created lazily and keyed by the ACLS, CES, PROPS and similar constants, and a Vector of
 * PropData in objdata. Named properties are stored in a nested map under PROPS. close releases
 * everything: it clears the event data, closes content elements and PropData entries, and nulls
 * the references. Two entries are equal when their handles are equal.
 */
package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class JobEntry implements Serializable{

	public long mytime = 0; // timestamp

	public DSHandle dshandle = null;
	public String locale = null;
	public String origClassname = null;
	public boolean created = false;
	public boolean hasFileContent = false;
	public boolean indexableMimetype = false;
	public boolean updateSummary = false;
	public boolean abstractableMimetype = false;
	public boolean hasTempFile = false; // temp file needs to be deleted
	public boolean suppressContent = false; // do not include full text.
	public boolean addVersion = false;
	public boolean waitForIndex = false;
	/**
	 * Holds PropData items; close and getObjDataProp cast every element to PropData.
	 */
	public Vector objdata = null;
	/**
	 * Created on first use by addData or addProp. clearEventData expects PROPS to hold a Map, and
	 * ACLS and CES to hold Object arrays.
	 */
	public Map data = null;      
	public Object clientData = null;
	public static final String ACLS = "ACLS";
	public static final String CES = "CES";
	public static final String PROPS = "PROPS";
	public static final String OWNER = "OWNER";
	public static final String MODIFIEDBY = "MODIFIEDBY";
	public static final String MIMETYPE = "MIMETYPE";
	public static final String DELETEDPROPS = "DELETEDPROPS";

	public long filesize = 0; // size of the content

	/**
	 * All constructors end in the four-argument one; defaults are created false, updateSummary
	 * false and locale null.
	 */
	public JobEntry(DSHandle dshandle) {
		this(dshandle,false);
	}

	/**
	 * A null suppressContent counts as false.
	 */
	public JobEntry(DSHandle dshandle, boolean created, Boolean suppressContent) {
		this(dshandle,created,false);
		this.suppressContent = (suppressContent == null)? false:suppressContent.booleanValue();
	}

	public JobEntry(DSHandle dshandle, boolean created) {
		this(dshandle,created,false);
	}

	public JobEntry(DSHandle dshandle, boolean created, boolean updateSummary) {
		this(dshandle,null,created,updateSummary);
	}

	public JobEntry(DSHandle dshandle, String locale, boolean created, boolean updateSummary) {
		this.dshandle = dshandle;
		this.locale = locale;
		this.created = created;
		this.updateSummary = updateSummary;
		hasFileContent = false;
		indexableMimetype = false;
		abstractableMimetype = false;
	}
	
	public void addData(String key, Object obj) {
		if (data == null) data = new HashMap();
		data.put(key,obj);
	}
	
	public Object getData(String key) {
		if (data == null) return null;
		return data.get(key);
	}
	/**
	 * Creates the data map and the nested PROPS map on first use; a repeated property name
	 * replaces the earlier value.
	 */
	public void addProp(String propname, Object value) {
		if (data == null) data = new HashMap();
		Map props = null;
		if ((props=(Map)data.get(PROPS)) == null) {
			props = new HashMap();
			data.put(PROPS,props);
		}
		props.put(propname,value);
	}
	/**
	 * Returns null when there is no data map, no PROPS map, or the PROPS map is empty.
	 */
	public Object getProp(String propname) {
		if (data == null) return null;
		Map props = null;
		if ((props=(Map)data.get(PROPS))!=null && props.size()!=0) {
			return props.get(propname);
		}
		return null;
	}
	public boolean hasProps() {
		Map props = null;
		if (data != null && (props=(Map)data.get(PROPS))!=null 
			&& props.size() != 0) {
			return true;
		}
		return false;
	}
	public boolean shouldSuppressContent() {
		return suppressContent;
	}
	/**
	 * Event data is cleared first. Content elements are closed before each PropData is closed,
	 * because closeCEs reads the PropData values, and this happens only when hasFileContent is
	 * set.
	 */
	public void close() {
		clearEventData();
		data = null;

		if (objdata != null) {
			if (hasFileContent) closeCEs();
			for (int i = 0; i < objdata.size(); i++) {
				PropData pd = (PropData)objdata.elementAt(i);
				pd.close();
				pd = null;
			}
			objdata.clear();
			objdata = null;
		}
		dshandle = null;
		locale = null;
		origClassname = null;
		clientData = null;
	}
	
	/**
	 * Empties the PROPS map and nulls the slots of the ACLS and CES arrays in place, so those same
	 * objects are emptied for anyone else holding them. The data map itself is emptied but kept.
	 */
	public void clearEventData() {
		if (data == null) return;
		Map map = (Map)data.get(PROPS);
		if (map != null) map.clear();
		map = null;
		Object[] os = (Object[])data.get(ACLS);
		if (os != null) arrayClear(os);
		os = null;
		os = (Object[])data.get(CES);
		if (os != null) arrayClear(os);
		os = null;
		data.clear();
	}

	/**
	 * Returns the value of the first PropData whose name matches, or null if none matches or
	 * objdata is null.
	 */
	public Object getObjDataProp(String propname) {
		if (objdata == null) return null;
		PropData pdata = null;
		for (int i = 0; i < objdata.size(); i++) {
			pdata = (PropData)objdata.elementAt(i);
			if (pdata.name != null && pdata.name.equals(propname))
				return pdata.value;
		}
		return null;
	}

	/**
	 * Compares only the handles; flags, locale and data are ignored.
	 */
	public boolean equals(Object obj) {
		return ((obj instanceof JobEntry) && dshandle.equals(((JobEntry)obj).dshandle));
	}

	private void arrayClear(Object[] array) {
		if (array == null || array.length == 0) return;
		for (int i = 0; i < array.length; i++) {
			array[i] = null;
		}
	}

	/**
	 * Only the first property named contentelements or textcontentelements is handled, because the
	 * loop breaks after that match. Exceptions from close are ignored so the remaining elements
	 * still get closed and nulled.
	 */
	private void closeCEs() {
		// close the content elements of the first content element property
		for (int i = 0; i < objdata.size(); i++) {
			PropData pdat = (PropData)objdata.elementAt(i);
			if (pdat == null || pdat.name ==null || 
		(!pdat.name.equals("contentelements")
	 &&  !pdat.name.equals("textcontentelements")))	continue;
			// The matched property's value must be a DSContentElement array, or this cast throws.
			DSContentElement ces[] = (DSContentElement[])pdat.value;
			if (ces != null && ces.length != 0) {
				for (int j = 0; j < ces.length; j++) {
					if (ces[j] == null) continue;
					try {
						ces[j].close();
					} catch (Exception e) {}
					ces[j] = null;
				}
				ces = null;
			}	
			break;
		}
	}

}
