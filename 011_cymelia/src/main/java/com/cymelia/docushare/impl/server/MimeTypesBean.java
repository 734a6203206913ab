package com.cymelia.docushare.impl.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This Java bean maintains the list of MIME types and the associated
 * files extensions. This version also provides a list of Attributes
 * that can be used to provide a UI for managing the list of MIME types.
 *
 */
public class MimeTypesBean
	   implements DynamicConfigBean, Serializable {
	/**
	 * mMap goes from type name to MimeType, and mExtMap goes from extension to type name. Both
	 * must change together.
	 */
	private HashMap mMap = null;
	private HashMap mExtMap = null;
	private MimeType[] mMimeTypes = null;
	/** When the configuration file was last changed. */
	private Date mModificationDate = null;

	/**
	 * Class constructor. This saves the MIME types and indexes them
	 * by type and by file extension.
	 *
	 * @param mimeTypes
	 */
	public MimeTypesBean(MimeType[] mimeTypes) {
		mMimeTypes = mimeTypes;

		mMap = new HashMap();
		mExtMap = new HashMap();
		// A null array gives an empty bean, but mMimeTypes stays null.
		if(mimeTypes != null) {
			for(int x=0; x<mMimeTypes.length; x++) {
				mMap.put(mMimeTypes[x].getType(), mMimeTypes[x]);
				addExtensions(mMimeTypes[x]);
			}
		}
	}

	/**
	 * Class constructor for MIME types read from a configuration file changed at the given time.
	 */
	public MimeTypesBean(MimeType[] mimeTypes, Date modificationDate) {
		this(mimeTypes);
		mModificationDate = modificationDate;
	}

	public Date getModificationDate() {
		return mModificationDate;
	}

	public void setModificationDate(Date modificationDate) {
		mModificationDate = modificationDate;
	}

	private void addExtensions(MimeType mimeType) {
		String[] ext = mimeType.getExtensions();
		if(ext != null) {
			for(int i=0; i<ext.length; i++) {
				// When two types share an extension, the one added last wins the mapping.
				mExtMap.put(ext[i], mimeType.getType());
			}
		}
	}

	private void removeExtensions(MimeType mimeType) {
		String[] ext = mimeType.getExtensions();
		if(ext != null) {
			for(int i=0; i<ext.length; i++) {
				// The extension is removed even if another type has since taken it over.
				mExtMap.remove(ext[i]);
			}
		}
	}

	/**
	 * Use this method to add a new MIME type to the list maintained
	 * by this bean. The function result is true if the new MIME type
	 * was added, false if a MIME type of that name already exists.
	 *
	 * @param mimeType
	 * @return
	 */
	public boolean addMimeType(MimeType mimeType) {
		// A type name already present is rejected and nothing is changed.
		if(mMap.containsKey(mimeType.getType())) {
			return(false);
		}

		mMap.put(mimeType.getType(), mimeType);
		addExtensions(mimeType);
		return(true);
	}

	/**
	 * Use this method to remove a MIME type from the list maintained
	 * by this bean. The function result is true if the specified MIME
	 * type was removed from the list, false if it wasn't found in the
	 * list (invalid name?)
	 *
	 * @param mimeType
	 * @return
	 */
	public boolean removeMimeType(MimeType mimeType) {
		boolean found = mMap.containsKey(mimeType.getType());
		if(found) {
			mMap.remove(mimeType.getType());
			removeExtensions(mimeType);
		}
		
		return(found);
	}

	/**
	 * This method is used to edit an existing MIME type in the list
	 * of MIME types maintained by this bean. This function returns
	 * true if the MIME type was found and updated, false otherwise
	 * (MIME type not found?)
	 *
	 * @param mimeType
	 * @return
	 */
	public boolean editMimeType(MimeType mimeType) {
		if(!mMap.containsKey(mimeType.getType())) {
			return(false);
		}

		MimeType oldMimeType = (MimeType)mMap.get(mimeType.getType());
		mMap.put(mimeType.getType(), mimeType);
		// The old extensions are removed before the new ones are added, so extensions kept by the
		// edit stay mapped.
		removeExtensions(oldMimeType);
		addExtensions(mimeType);
		return(true);
	}

	/**
	 * Returns a map of all file extensions along with the MIME type
	 * associated with each extension.
	 *
	 * @return
	 */
	public HashMap getExtensionMap() {
		// This is the live map rather than a copy, so changes made by callers alter this bean.
		return(mExtMap);
	}

	/**
	 * Returns the MIME type for the given name. Null is returned if the
	 * MIME type doesn't exist.
	 *
	 * @param type
	 * @return
	 */
	public MimeType getMimeType(String type) {
		return((MimeType)mMap.get(type));
	}

	/**
	 * Get the list of MIME types from this bean.
	 *
	 * @return
	 */
	public MimeType[] getMimeTypes() {
		return((MimeType[])mMap.values().toArray(new MimeType[mMap.size()]));
	}

	/**
	 * Get a list of MIME types as Attributes, sorted by name with the
	 * system types first and the custom types after them.
	 *
	 * @return
	 */
	public Attribute[] getAttributes() {
		Iterator iter = mMap.keySet().iterator();
		ArrayList list = new ArrayList();
		while(iter.hasNext()) {
			list.add(iter.next());
		}

		// Names are sorted in natural String order, which puts upper case before lower case.
		Collections.sort(list);

		ArrayList finalList = new ArrayList();
		ArrayList customList = new ArrayList();
		
		for (int x=0; x < list.size(); x++) {
			String key = (String)list.get(x);
			MimeType mime = (MimeType) mMap.get(key);
			if (mime.isSystem()) {
				finalList.add(new Attribute(key, mime));
			} else {
				customList.add(new Attribute(key, mime));
			}
		}
		// Custom types follow all system types and keep their sorted order.
		for (int x=0; x < customList.size(); x++) {
			finalList.add(customList.get(x));
		}

		Attribute[] attributes = (Attribute[]) finalList.toArray(new Attribute[finalList.size()]);

		return(attributes);
	}
}
