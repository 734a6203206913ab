package com.cymelia.docushare.elf.index.server;

import java.io.Serializable;
import java.util.Vector;

/**
 * This represents an entry in a job to index.
 * 
 */
public class JobEntry implements Serializable {

	/**
	 * Fixed version id; changing the serialized fields without changing it breaks stored or sent
	 * entries.
	 */
	private static final long serialVersionUID = -2;
	
	public long mytime = 0;
	public String handle = null; 	
	public String classname = null;
	public String locale = null; 
	// if true, the document indicated by 'handle' was newly created. 
	public boolean created = false; 
	// if true, this object has file content.
	public boolean hasFileContent = false; 
	// if true, the object has an indexable mimetype. 
	public boolean indexableMimetype = false;
	// if true, the summary will be updated also.
	public boolean updateSummary = false;
	// if true, the doc is abstractable.
	public boolean abstractableMimetype = false;
	// if true, a local tempfile is created with any available file content.
	public boolean hasTempFile = false; 
	// if true, don't include file content, if available.
	public boolean suppressContent = false;
	// if true, the caller waits for this entry to be indexed.
	public boolean waitForIndex = false;
	// if true, the document indicated by 'handle' has added a new version. 
	public boolean addVersion = false;
	// if not null, indexStatus will be put in the document
	public String indexStatus = null; 
	// if not null, summary will be put in the document
	public String summary = null;
	public static final String ACLS = "ACLS";
	public static final String CES = "CES";
	public static final String PROPS = "PROPS";
	public static final String OWNER = "OWNER";
	public static final String MODIFIEDBY = "MODIFIEDBY";
	public static final String MIMETYPE = "MIMETYPE";
	public static final String DELETEDPROPS = "DELETEDPROPS";

	public Vector<PropData> objdata = null;
	public Object clientData = null;
	// number of bytes retrieved for this object
	public long filesize = 0;
	
	// For storing Exception thrown while processing this job entry
	public Exception excp = null;

	//--------------------------------------------------------
	
	public JobEntry(String handle) {
		this(handle, false);
	}

	public JobEntry(String handle, boolean created, Boolean suppressContent) {
		this(handle, created, false);
		// A null Boolean means content is not suppressed.
		this.suppressContent = (suppressContent == null) ? false : 
			suppressContent.booleanValue();
	}
	
	public JobEntry(String handle, boolean created) {
		this(handle, created, false);
	}

	public JobEntry(String handle, boolean created, 
			boolean updateSummary) {
		// Every constructor ends here, so objdata is never null until close().
		this(handle, null, created, updateSummary);
	}

	public JobEntry(String handle, String locale, boolean created, 
			boolean updateSummary) {
		this.handle = handle;
		this.locale = locale;
		this.created = created;
		this.updateSummary = updateSummary;
		hasFileContent = false; 
		indexableMimetype = false; 
		abstractableMimetype = false;
		objdata = new Vector<PropData>();
	}

	public boolean shouldSuppressContent() {
		return suppressContent;
	}
	
	public void close() {
		if (objdata != null) {
			objdata.clear();
			objdata = null;
		}
	}
	
	/**
	 * Returns the value of the ObjDataProp with this propname.
	 */
	public Object getObjDataProp(String propname) {
		if (objdata == null) return null;
		
		for (int i=0; i<objdata.size(); i++) {
			PropData pdata = objdata.elementAt(i);
			if (pdata.name == null) continue;
			// First match wins; later entries with the same name are never returned.
			if (pdata.name.equals(propname)) return pdata.value;
		}
		
		return null;
	}
	
	/**
	 * Two entries are equal when their handles are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		// Throws NullPointerException if this entry's handle is null; hashCode is not overridden,
		// so hash-based collections do not treat equal entries as equal.
		if (obj instanceof JobEntry 
				&& handle.equals( ((JobEntry)obj).handle) ) {
			return true;
		}
		return false;
	}
}
