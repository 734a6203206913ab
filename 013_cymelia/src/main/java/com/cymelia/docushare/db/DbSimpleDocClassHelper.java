/*
 * Maps document class names to proxy version and rendition class names, and converts handles
 * between them while keeping their index and optional server ID. The addDoc…Mapping calls fill the
 * two maps, and every other method reads them. getRealHandle reverses the mapping, but first
 * checks a ring of up to 250 versionified handle pairs filled by addVersionifiedHandle. The ring
 * fields are transient, so a deserialized helper starts with no ring and nextSlot at 0, while the
 * two maps are kept.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DbSimpleDocClassHelper implements Serializable{

	/**
	 * Keys are document class names and values are their proxy version class names;
	 * isSimpleDocClass tests the keys.
	 */
	private HashMap docNameToVersionName = new HashMap();
	private HashMap docNameToRenditionName = new HashMap();


	public void addDocVersionMapping(String docName, String versionName) {
		docNameToVersionName.put(docName, versionName);
	}

	/**
	 * The second parameter holds the rendition class, whatever its name; a repeated docName
	 * replaces its earlier mapping.
	 */
	public void addDocRenditionMapping(String docName, String versionName) {
		docNameToRenditionName.put(docName, versionName);
	}

	/**
	 * Returns null for a class with no mapping.
	 */
	private String getDocsVersionClassName(String docClassName) {
		return (String)docNameToVersionName.get(docClassName);
	}

	private String getDocsRenditionClassName(String docClassName) {
		return (String)docNameToRenditionName.get(docClassName);
	}

	/**
	 * Keeps the index, and passes the server ID only when the source has one; an unmapped class
	 * passes a null class name to DSHandle.
	 */
	public DSHandle getProxyVersionHandle(DSHandle simpleDocHandle) {
		if (simpleDocHandle.getServerID() != null) {
			return new DSHandle(
							getDocsVersionClassName(simpleDocHandle.getClassName()),
							simpleDocHandle.getIndex(),
							simpleDocHandle.getServerID()
							);
		} else {
			return new DSHandle(
							getDocsVersionClassName(simpleDocHandle.getClassName()),
							simpleDocHandle.getIndex()
							);
		}
	}

	/**
	 * Same shape as getProxyVersionHandle, but reads the rendition map.
	 */
	public DSHandle getProxyRenditionHandle(DSHandle simpleDocHandle) {
		if (simpleDocHandle.getServerID() != null) {
			return new DSHandle(
							getDocsRenditionClassName(simpleDocHandle.getClassName()),
							simpleDocHandle.getIndex(),
							simpleDocHandle.getServerID()
							);
		} else {
			return new DSHandle(
							getDocsRenditionClassName(simpleDocHandle.getClassName()),
							simpleDocHandle.getIndex()
							);
		}
	}

	/**
	 * Tells whether documents of the class keep their content without version objects, which
	 * is the case for every class that has a proxy version class.
	 */
	public boolean isSimpleDocClass(String docClassName) {
		return docNameToVersionName.containsKey(docClassName);
	}

	public String getRealClassName(String className) {
		// Version values are checked first, so a class listed in both maps reports "Version"; each
		// check scans all values linearly.
		if ( docNameToVersionName.values().contains(className) ) {
			return "Version";
		}
		if ( docNameToRenditionName.values().contains(className) ) {
			return "Rendition";
		}
		return className;
	}

	/**
	 * Reverse lookup by linear scan; if two documents share a proxy name, the first key in HashMap
	 * iteration order wins, and an unknown name comes back unchanged.
	 */
	private String getNonProxyClassName(String className) {
		Iterator notProxyNames = docNameToVersionName.keySet().iterator();
		while( notProxyNames.hasNext() )  {
			String nextDocName = (String)notProxyNames.next();
			String nextVersionName = (String)docNameToVersionName.get(nextDocName);
			if ( nextVersionName.equals(className)) {
				return nextDocName;
			}
		}
		notProxyNames = docNameToRenditionName.keySet().iterator();
		while( notProxyNames.hasNext() )  {
			String nextDocName = (String)notProxyNames.next();
			String nextVersionName = (String)docNameToRenditionName.get(nextDocName);
			if ( nextVersionName.equals(className)) {
				return nextDocName;
			}
		}
		return className;

	}

	private transient ArrayList versionifiedHandles = null;
	private transient ArrayList versionifiedTo = null;
	/**
	 * Static, so the ring size is shared by every instance.
	 */
	private static int max_versionified = 250;
	private transient int nextSlot = 0;

	public void addVersionifiedHandle( DSHandle versionifiedHandle, DSHandle versionifiedToHandle ){
		if ( versionifiedHandles == null ) {
			versionifiedHandles = new ArrayList( DbSimpleDocClassHelper.max_versionified);
			versionifiedTo = new ArrayList( DbSimpleDocClassHelper.max_versionified);
		}
		// nextSlot wraps around, so once the lists hold 250 entries the oldest slot is
		// overwritten.
		if ( nextSlot == max_versionified ) nextSlot =0;
		// Below 250 entries the lists grow by add; on the 251st call nextSlot has been reset to 0,
		// so set replaces slot 0.
		if ( nextSlot < versionifiedHandles.size() ) {
			versionifiedHandles.set( nextSlot, versionifiedHandle );
			versionifiedTo.set( nextSlot, versionifiedToHandle );
		} else {
			versionifiedHandles.add( versionifiedHandle );
			versionifiedTo.add(versionifiedToHandle);
		}
		nextSlot++;
	}

	public DSHandle getRealHandle(DSHandle maybeSimpleHandle) {

		int index = -1;
		//check to see if this one is in the versionified cache,
		//unless it is of a document class that has a version mapping
		if ( versionifiedHandles != null && !docNameToVersionName.keySet().contains(maybeSimpleHandle.getClassName())) {
			// indexOf goes by DSHandle's own equality; if the same handle sits in two slots, the
			// lower slot's target is returned.
			index = versionifiedHandles.indexOf(maybeSimpleHandle);
			if ( index != -1 ) {
					return (DSHandle)versionifiedTo.get(index);
			}
		}

		// map a proxy version or rendition class back to its document class
		if ( docNameToVersionName.values().contains(maybeSimpleHandle.getClassName())) {
			// Mirrors the source handle: a server ID is passed on only if present.
			if (maybeSimpleHandle.getServerID() == null) {
				return new DSHandle(
							  getNonProxyClassName(maybeSimpleHandle.getClassName()),
							  maybeSimpleHandle.getIndex()
							  );
			} else {
				return new DSHandle(
							  getNonProxyClassName(maybeSimpleHandle.getClassName()),
							  maybeSimpleHandle.getIndex(),
							  maybeSimpleHandle.getServerID()
							  );
			}
		}
		// Same conversion for rendition proxy classes, reached only when the class is not a
		// version proxy.
		if ( docNameToRenditionName.values().contains(maybeSimpleHandle.getClassName())) {
			if (maybeSimpleHandle.getServerID() == null) {
				return new DSHandle(
							  getNonProxyClassName(maybeSimpleHandle.getClassName()),
							  maybeSimpleHandle.getIndex()
							  );
			} else {
				return new DSHandle(
							  getNonProxyClassName(maybeSimpleHandle.getClassName()),
							  maybeSimpleHandle.getIndex(),
							  maybeSimpleHandle.getServerID()
							  );
			}
		}
		// Handles of ordinary classes come back as the same object.
		return maybeSimpleHandle;
	}

}
