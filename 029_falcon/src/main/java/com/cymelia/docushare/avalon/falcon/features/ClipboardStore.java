/*
 * Keeps one HTTP session's clipboard entries in a copy-on-write list, so an iterator sees a
 * snapshot taken when it was created even while other calls add or remove entries. Removal matches
 * through ClipboardItem.equals, which compares handles only.
 */
package com.cymelia.docushare.avalon.falcon.features;

import com.google.inject.servlet.SessionScoped;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Session-scoped store of clipboard items.
 */
@SessionScoped
class ClipboardStore implements Iterable<ClipboardItem> {
	private final CopyOnWriteArrayList<ClipboardItem> store = new CopyOnWriteArrayList<ClipboardItem>();
	
	/**
	 * Hands out the live list itself, so changes made through it are changes to the store.
	 */
	CopyOnWriteArrayList<ClipboardItem> getClipboard() {
		return store;
	}
	
	public Iterator<ClipboardItem> iterator() {
		return store.iterator();
	}

	void clear() {
		store.clear();
	}
	
	void addAll(Collection<ClipboardItem> items) {
		store.addAll(items);
	}
	
	void removeAll(Collection<ClipboardItem> items) {
		store.removeAll(items);
	}
	
	boolean isEmpty() {
		return store.isEmpty();
	}
	
	/**
	 * Returns true at the first moved entry; an empty store gives false.
	 */
	boolean hasMoved() {
		for (ClipboardItem i : store) {
			if (i.getMoved()) {
				return true;
			}
		}
		return false;
	}
}
