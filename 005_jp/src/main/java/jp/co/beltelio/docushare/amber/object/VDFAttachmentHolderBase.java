/*
 * Reads attachments from a wrapped DS object that must be a DSAttachmentHolder, using the select
 * set from getDSSelectSet, which here ignores its argument and always asks for the same five
 * properties. attachments() converts each result into a VDFObject through the session and marks it
 * as coming from an external server when this holder is. getAttachmentsIterator leaves that
 * conversion to a VDFObjectIteratorAdaptor. num_attachments prefers a cached count over asking the
 * holder.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.object.DSAttachmentHolder;

import java.util.Iterator;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

public abstract class VDFAttachmentHolderBase extends VDFRestfulObjectImpl implements Restful
{
	/**
	 * -1 means no count is cached, so num_attachments asks the holder instead.
	 */
	private int cachedNumAttachments = -1;
	
	public VDFAttachmentHolderBase(DSObject dSObject, VDFSession session) throws DSWebException
	{
		super(dSObject, session); // this *should* be a DSAttachmentHolder
	}

	public VDFArrayList attachments() throws DSWebException, DSException
	{
		DSSelectSet set = getDSSelectSet(null);
		// The cast throws ClassCastException when the wrapped object is not a DSAttachmentHolder.
		DSObjectIterator iter = ((DSAttachmentHolder)dsobject).getAttachments(set);
		VDFArrayList list = new VDFArrayList();
		while (iter.hasNext())
		{
			VDFObject vdfobject = session.getVDFObject(iter.nextObject());
			if (isFromExternalServer()) {
				vdfobject.setFromExternalServer(true);
			}
			list.add(vdfobject);
		}
		return list;
	}
	
	public Iterator getAttachmentsIterator(Map args) throws DSException {
		DSSelectSet set = getDSSelectSet(args);
		return new VDFObjectIteratorAdaptor(getSession(), ((DSAttachmentHolder)dsobject).getAttachments(set));
	}
	
	public int num_attachments() throws DSException {
		if (cachedNumAttachments != -1) {
			return cachedNumAttachments;
		}
		return ((DSAttachmentHolder)dsobject).getAttachmentCount();
	}
	
	protected DSSelectSet getDSSelectSet(Map args) {
		return new DSSelectSet(
				new String[] {
						"title",
						"modified_date",
						"summary",
						"content_type",
						"size"
				});
	}
}
