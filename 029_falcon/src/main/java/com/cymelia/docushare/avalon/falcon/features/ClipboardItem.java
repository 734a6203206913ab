/*
 * Holds one clipboard entry: a handle string and a flag for whether the entry was moved. It turns
 * itself into an XML item element. Equality and ordering both look only at the handle, so two
 * entries that differ only in the flag count as equal.
 */
package com.cymelia.docushare.avalon.falcon.features;

import com.cymelia.docushare.shadow.ShadowConstants;

import org.jdom.Element;

/**
 * Represents a clipboard item.
 * <p>Clipboard items can be compared in lexicographic order on their handles.</p>
 */
class ClipboardItem implements Comparable<ClipboardItem> {
	private final String handle;
	private final boolean moved;
	
 	private static final String MOVED = "moved";

	ClipboardItem(String handle, boolean moved) {
		this.handle = handle;
		this.moved = moved;
	}
	String getHandle() {
		return handle;
	}
	boolean getMoved() {
		return moved;
	}
	/**
	 * Builds an item element whose moved attribute is "true" or "false" and whose handle child
	 * holds the handle text.
	 */
	Element toElement() {
		return new Element(ShadowConstants.ITEM)
 			.setAttribute(MOVED, String.valueOf(moved))
 			.addContent(new Element(ShadowConstants.HANDLE)
 				.addContent(handle.toString()));
	}
	@Override
	public boolean equals(Object o) {
		if (o instanceof ClipboardItem) {
			ClipboardItem toCompare = (ClipboardItem) o;
			return handle.equals(toCompare.getHandle());
		} else {
			return false;
		}
	}
	public int compareTo(ClipboardItem o) {
		return handle.compareTo(o.getHandle());
	}
}
