/*
 * Read-only view of one rendition of a document version: its size, rendition type, owning version,
 * whether it is the original or preferred rendition, its content as text and its file names.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface VDFRendition extends VDFObject {

	public abstract long size() throws DSException;

	public abstract String type() throws DSException;

	public abstract VDFObject version() throws DSWebException, DSException;

	public abstract boolean is_original() throws DSException;

	public abstract boolean is_published() throws DSException;

	public abstract boolean is_preferred() throws DSException;

	public abstract String get_content() throws DSException;

	public abstract VDFArrayList get_content_filenames() throws DSException;

}
