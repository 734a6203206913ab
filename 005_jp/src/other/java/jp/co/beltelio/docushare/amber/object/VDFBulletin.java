/*
 * Contract for a bulletin that is also an attachment holder, adding a has_size flag and lists and
 * counts of its parents and of its bulletin boards.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface VDFBulletin extends VDFObject, VDFAttachmentHolder
{

	public boolean has_size();

	public VDFArrayList parents() throws DSWebException, DSException;
	public VDFArrayList bulletin_boards() throws DSWebException, DSException;

	public int num_parents() throws DSException;
	public int num_bulletin_boards() throws DSException;

}
