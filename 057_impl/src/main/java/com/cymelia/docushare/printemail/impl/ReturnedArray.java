package com.cymelia.docushare.printemail.impl;

/**
 * What MobilePrintActionImpl.generateAttachments gives back: the paths of the files exported for
 * the selected objects, and the "title[handle]" of each selected object that is neither a document
 * nor a collection and so could not be sent.
 */
public class ReturnedArray {

	private final String[] saAttachments;

	private final String[] invalidHandles;

	public ReturnedArray(String[] saAttachments, String[] invalidHandles) {
		// Null becomes an empty array, so neither getter returns null; non-null arrays are kept
		// and returned as given, not copied.
		this.saAttachments = (saAttachments == null) ? new String[0] : saAttachments;
		this.invalidHandles = (invalidHandles == null) ? new String[0] : invalidHandles;
	}

	public String[] getSaAttachments() {
		return saAttachments;
	}

	public String[] getInvalidHandles() {
		return invalidHandles;
	}
}
