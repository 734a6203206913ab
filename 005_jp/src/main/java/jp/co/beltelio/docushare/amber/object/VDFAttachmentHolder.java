/*
 * Contract for objects that give access to their attachments as a full list, as a count, or as an
 * iterator shaped by an argument map.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Iterator;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface VDFAttachmentHolder extends Restful, Sizeable
{
	public VDFArrayList attachments() throws DSWebException, DSException;
	public int num_attachments() throws DSException;
	public Iterator getAttachmentsIterator(Map args) throws DSWebException, DSException;
}
