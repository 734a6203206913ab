package com.cymelia.docushare;

import com.cymelia.docushare.impl.server.MimeType;

import java.io.Serializable;

/**
 * DocuShare MIME types
 */
public class DSMimeType implements Serializable {
    static final long serialVersionUID = -5134081844026370303L;

    private MimeType mime = null;

    public DSMimeType(Object mtype) {
	// The cast throws ClassCastException unless the argument is a MimeType. A null argument is
	// accepted here, and the error only shows up later, when a getter is called.
	mime = (MimeType) mtype;
    }

    /**
     *  Returns the mime type name from a MimeType object.
     *
     *@return    The name of the mime object
     */
    public String getType() {
	return mime.getType();
    }

    /**
     *  Returns whether this mime type will be indexed.
     *
     *@return    <code>true</code> if mime type will be indexed
     */
    public boolean wantIndex() {
	return mime.isIndex();
    }

    /**
     *  Returns whether an abstract should be generated
     *
     *@return    <code>true</code> if abstract should be generated
     */
    public boolean wantSummarize() {
	return mime.isAbstract();
    }

    /**
     *  Returns whether this mime type can make an HTML rendition.
     *
     *@return    <code>true</code> if mime type can make an HTML rendition.
     */
    public boolean canMakeHtml() {
	return mime.isHtmlConvertable();
    }

    /**
     *  Returns whether we want to make HTML renditions.
     *
     *@return    <code>true</code> if the mime type's rendition will be HTML.
     */
    public boolean wantHtml() {
	return mime.isHtmlEnabled();
    }

    /**
     *  Returns whether this mime type is a system mime type
     *
     *@return    <code>true</code> if is system mime type
     */
    public boolean isSystem() {
	return mime.isSystem();
    }

    /**
     *  Returns icon type.
     *
     *@return    The type of icon that will be used by this mime type.
     */
    public String getIcon() {
	return mime.getImage();
    }

    /**
     *  Returns the office product that opens this mime type.
     *
     *@return    The product name, for example "word".
     */
    public String getProduct() {
	return mime.getProduct();
    }

    /**
     *  Returns list of typical extensions.
     *
     *@return    The extension string.
     */
    public String[] getExtensions() {
	return mime.getExtensions();
    }

    /**
     *  Returns the DSMimeType as a string.
     *
     *@return    The DSMimeType as a string
     */
    public String toString() {
	StringBuffer buf = new StringBuffer("MIME type=");
	buf.append(getType());
	buf.append("|wantIndex=");
	buf.append(wantIndex());
	buf.append("|wantAbstract=");
	buf.append(wantSummarize());
	buf.append("|canMakeHtml=");
	buf.append(canMakeHtml());
	buf.append("|wantHtml=");
	buf.append(wantHtml());
	buf.append("|system=");
	buf.append(isSystem());
	buf.append("|icon=");
	buf.append(getIcon());
	buf.append("|extensions=");
	// Reads the extensions directly rather than through getExtensions(). A null array simply
	// leaves the list empty.
	String[] exts = mime.getExtensions();
	if (exts != null) {
	    for (int i = 0; i < exts.length; i++) {
		// Commas go only between extensions, for example "doc,docx".
		buf.append(i == 0 ? "" : ",");
		buf.append(exts[i]);
	    }
	}
	return buf.toString();
    }
}
