package com.cymelia.docushare.msg2mailmsg.attachment;

/*
 * A file attached to a message: its names, extension, mime type and bytes.
 */
public class FileAttachment implements Attachment {

	private String filename = null;
	private String longFilename = null;
	private String extension = null;
	private String mimeTag = null;
	/**
	 * Held by reference: neither getData nor setData copies the array.
	 */
	private byte[] data = null;

	/** The short (8.3) file name. */
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/** The full file name, or null when the message gives only the short one. */
	public String getLongFilename() {
		return longFilename;
	}

	public void setLongFilename(String longFilename) {
		this.longFilename = longFilename;
	}

	/** The extension with its dot, e.g. ".pdf"; null or empty when the file has none. */
	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getMimeTag() {
		return mimeTag;
	}

	public void setMimeTag(String mimeTag) {
		this.mimeTag = mimeTag;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * The long name when known, else the short one; null when neither is set.
	 */
	public String toString() {
		return longFilename != null ? longFilename : filename;
	}
}
