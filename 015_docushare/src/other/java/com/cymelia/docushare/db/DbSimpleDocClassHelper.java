/*
 * Maps document class names to their proxy version and rendition class names and converts handles
 * between the two forms. Callers register pairs with addDocVersionMapping and
 * addDocRenditionMapping. getProxyVersionHandle and getProxyRenditionHandle rewrite a document
 * handle forward, while getRealClassName and getRealHandle reverse the mapping by searching the
 * map values. addVersionifiedHandle separately records up to 250 handle pairs in a ring buffer.
 * getRealHandle consults that buffer before any class-name rewriting.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DbSimpleDocClassHelper implements Serializable {

	private HashMap<String,String> docNameToVersionName = new HashMap<String,String>();
	private HashMap<String,String> docNameToRenditionName = new HashMap<String,String>();

	public void addDocVersionMapping(String docName, String versionName) {
		docNameToVersionName.put(docName, versionName);
	}

	public void addDocRenditionMapping(String docName, String renditionName) {
		docNameToRenditionName.put(docName, renditionName);
	}

	private String getDocsVersionClassName(String docClassName) {
		return (String) docNameToVersionName.get(docClassName);
	}

	private String getDocsRenditionClassName(String docClassName) {
		return (String) docNameToRenditionName.get(docClassName);
	}

	/**
	 * Keeps the index, and passes the server ID only when the source handle has one; an
	 * unregistered class name yields null as the new class name.
	 */
	public DSHandle getProxyVersionHandle(DSHandle simpleDocHandle) {
		if (simpleDocHandle.getServerID() != null) {
			return new DSHandle(	getDocsVersionClassName(simpleDocHandle.getClassName())
			              ,	simpleDocHandle.getIndex()
			              , simpleDocHandle.getServerID()
			             );
		}
		return new DSHandle(	getDocsVersionClassName(simpleDocHandle.getClassName())
		              ,	simpleDocHandle.getIndex()
		             );
	}

	public DSHandle getProxyRenditionHandle(DSHandle simpleDocHandle) {
		if (simpleDocHandle.getServerID() != null) {
			return new DSHandle(	getDocsRenditionClassName(simpleDocHandle.getClassName())
			              ,	simpleDocHandle.getIndex()
			              , simpleDocHandle.getServerID()
			             );
		}
		return new DSHandle(	getDocsRenditionClassName(simpleDocHandle.getClassName())
		              ,	simpleDocHandle.getIndex()
		             );
	}

	/**
	 * Values are checked, not keys, so only a proxy class name becomes "Version" or "Rendition";
	 * the version map is checked first.
	 */
	public String getRealClassName(String className) {
	  if (docNameToVersionName.values().contains(className)){
			return "Version";
	  }
	  if (docNameToRenditionName.values().contains(className)){
			return "Rendition";
	  }
	  return className;
	}

	/**
	 * Reverse lookup by linear scan, with the version map searched before the rendition map. If
	 * several documents share one proxy name, HashMap iteration order decides which is returned.
	 */
	private String getNonProxyClassName(String className) {
	  Iterator it = docNameToVersionName.keySet().iterator();
	  while (it.hasNext()) {
			String nextDocName = (String) it.next();
			if( docNameToVersionName.get(nextDocName).equals(className) ){
			  return nextDocName;
			}
	  }
	  it = docNameToRenditionName.keySet().iterator();
	  while (it.hasNext()) {
			String nextDocName = (String) it.next();
			if( docNameToRenditionName.get(nextDocName).equals(className) ){
			  return nextDocName;
			}
	  }
	  return className;
	}

	/**
	 * These lists are transient, so after deserialization both are null and nextSlot is 0; the
	 * next add recreates them.
	 */
	private transient ArrayList<DSHandle> versionifiedHandles = null;
	private transient ArrayList<DSHandle> versionifiedTo      = null;
	/**
	 * Used as the initial capacity and the bound: nextSlot wraps around, so once the lists hold
	 * this many entries the oldest slot is overwritten.
	 */
	private static int max_versionified = 250;
	private transient int nextSlot = 0;
	/**
	 * The first 250 adds append. On the 251st, nextSlot is 250 and resets to 0, and since size is
	 * already 250 the pair overwrites slot 0, then slot 1, and so on.
	 */
	public void addVersionifiedHandle(DSHandle versionifiedHandle, DSHandle versionifiedToHandle) {
	  if (versionifiedHandles == null) {
			versionifiedHandles = new ArrayList<DSHandle>(max_versionified);
			versionifiedTo      = new ArrayList<DSHandle>(max_versionified);
	  }
	  // Only the slot and list updates are synchronized, so the paired lists stay index-aligned
	  // against concurrent adds; the lazy creation above is not synchronized.
	  synchronized (this) {
			if (nextSlot == max_versionified) nextSlot = 0;
			if (nextSlot < versionifiedHandles.size()) {
				versionifiedHandles.set(nextSlot, versionifiedHandle);
				versionifiedTo     .set(nextSlot, versionifiedToHandle);
			} else {
				versionifiedHandles.add(versionifiedHandle);
				versionifiedTo     .add(versionifiedToHandle);
			}
			nextSlot++;
	  }
	}

	/**
	 * The versionified cache is checked first, but not for handles whose class is a registered
	 * document class. indexOf finds the first equal handle, so a handle recorded twice resolves to
	 * the target in the lower slot.
	 */
	public DSHandle getRealHandle(DSHandle maybeSimpleHandle) {
	  if (
			      (   versionifiedHandles       != null
			       && (! docNameToVersionName.keySet().contains(maybeSimpleHandle.getClassName()))
		      )
		   ) {
	    int index = versionifiedHandles.indexOf(maybeSimpleHandle);
			// indexOf returns -1 when the handle was never versionified
			if (index != -1) {
				try {
					return (DSHandle) versionifiedTo.get(index);
				}catch(IndexOutOfBoundsException e){
					return maybeSimpleHandle;
				}
			}
	  }
	  // A proxy version or rendition class name is mapped back to its document class, keeping the
	  // index and any server ID; any other handle is returned as is.
	  if (docNameToVersionName.values().contains(maybeSimpleHandle.getClassName())) {
	    if (maybeSimpleHandle.getServerID() == null) {
	      return new DSHandle(getNonProxyClassName(maybeSimpleHandle.getClassName()), maybeSimpleHandle.getIndex());
	    } else {
	      return new DSHandle( getNonProxyClassName(maybeSimpleHandle.getClassName())
	                  , maybeSimpleHandle.getIndex()
	                  , maybeSimpleHandle.getServerID()
	                 );
	    }
	  }
	  if (docNameToRenditionName.values().contains(maybeSimpleHandle.getClassName())) {
	    if (maybeSimpleHandle.getServerID() == null) {
	      return new DSHandle(getNonProxyClassName(maybeSimpleHandle.getClassName()), maybeSimpleHandle.getIndex());
	    } else {
	      return new DSHandle( getNonProxyClassName(maybeSimpleHandle.getClassName())
	                  , maybeSimpleHandle.getIndex()
	                  , maybeSimpleHandle.getServerID()
	                 );
	    }
	  }
	  return maybeSimpleHandle;
	}

}
