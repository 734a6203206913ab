/*
 * Exposes a DocuShare mail message to templates: it builds view and successor URLs for the wrapped
 * DSMailMessage, reads its sender, recipients and signing flags, and treats its attachments as
 * both its children and its size. The wrapped object and session come from
 * VDFAttachmentHolderBase, and each getter casts dsobject to DSMailMessage or DSAttachmentHolder.
 * The no-argument attachment methods read the current HTTP request's "attachment" parameter, so
 * they depend on a request being in progress.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.object.DSAttachmentHolder;
import com.cymelia.docushare.object.DSMailMessage;

import java.util.Iterator;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFMailMessageImpl
	extends VDFAttachmentHolderBase
	implements VDFMailMessage, Restful, Sizeable {

	/**
	 * Attachment count reported as the size; -1 means not yet counted, so size() counts once and
	 * then reuses the value.
	 */
	private int cachedSize = -1;

	public VDFMailMessageImpl(DSMailMessage msg, VDFSession session)
		throws DSWebException {

		super(msg, session);
	}

	public String get_url() throws DSException {

		// A remote handle gets a remote URL unless the message is flagged as coming from the
		// archive server. For example, with command base "B/" and external form "h", an archived
		// message gives "B/dsarchive/View/h".
		if (!isFromExternalServer() && handleIsRemote())
			return make_remote_url();
		else {
			DSHandle handle = dsobject.getHandle();
			String externalServerName = "";
			if(isFromExternalServer())
				externalServerName = "dsarchive/";
			return session.getCommandBase(dsobject) + externalServerName + "View/" + handle.toExternalForm();
		}
	}

	/**
	 * @param args Map
	 *<DL>
	 *<DT>dsarchive
	 *<DD>指定された場合 DSArchiveのURL
	 *<DT>record
	 *<DD>指定され、レコードである場合 Successorを辿るURL
	 *</DL>
	 *@return String
	 *@exception DSException DSAPI例外
	 */
	public String get_url(Map args)throws DSException {

		// The remote check runs before any argument is read, so "dsarchive" and "record" have no
		// effect on remote handles.
		if (handleIsRemote())
			return make_remote_url();
		String archive = (String)args.get("dsarchive");
		String record = (String)args.get("record");
		if(archive != null) {
			// The flag stays set on this object, so later plain get_url() calls also build archive
			// URLs; "dsarchive" wins when both keys are given.
			setFromExternalServer(true);
		}
		else if(record != null) {
			// A failure reading the handle or record flag is ignored, and so is a non-record
			// message; both fall through to the ordinary view URL.
			try {
				String handle = dsobject.getHandle().toString();
				boolean isRecord = dsobject.getIsRecord();
				if(isRecord) {
					String command = "GetSuccessor/";
					return session.getCommandBase(dsobject) + command + handle;
				}
			}
			catch(Exception ex) {}
		}
		return get_url();
	}

	public String get_to_addresses() throws DSException, DSWebException {

		return Utils.join(((DSMailMessage) dsobject).getTo(), ", ");
	}

	public boolean is_attachment() {

		return session.getHttpRequest().getParameter("attachment") != null;
	}

	public String get_attachment_handle()
		throws DSException {

		return get_attachment_handle(session.getHttpRequest().getParameter("attachment"));
	}

	public String get_attachment_handle(String attachmentName)
		throws DSException {

		// Returns the handle of the first attachment whose original file name matches exactly, or
		// null when none does.
		DSObjectIterator iter =
			((DSAttachmentHolder) dsobject).getAttachments(new DSSelectSet("original_file_name"));
		while (iter.hasNext()) {
			DSObject attachmentObj = iter.nextObject();
			String name = (String) attachmentObj.get("original_file_name");
			if (name.equals(attachmentName))
				return attachmentObj.getHandle().toString();
		}
		return null;
	}

	public boolean has_size() {

		return true;
	}

	public long size() throws DSException {

		if (cachedSize == -1)
			cachedSize = num_attachments();
		return cachedSize;
	}

	public void setCachedSize(int size) {

		cachedSize = size;
	}

	protected Iterator getChildIterator(Map args) throws DSException {

		return getAttachmentsIterator(args);
	}

    public String get_first_parent() throws DSException, DSWebException {
		// Parents are read through the session's VDF wrapper of this message; only the first one
		// is used, and no parents yields an empty string.
		VDFMailMessage vdfobject = (VDFMailMessage)session.getVDFObject(dsobject);
		VDFArrayList parents = vdfobject.parents();
		VDFObject parent =  null;
		if (parents.size() > 0) {
			parent = (VDFObject)parents.get(0);
		 	return parent.handle();
		}
		else {
			return "";
		}
    }

	public String get_from_address() throws DSException, DSWebException {
		try {
			if (((DSMailMessage) dsobject).getFrom() == null) {
				return "";
			}
			// Parsing keeps only the address part, so a display name followed by an address in
			// angle brackets yields just the address; an unparsable header is returned as stored.
			InternetAddress addr = new InternetAddress(((DSMailMessage) dsobject).getFrom());
			return addr.getAddress();
		} catch (AddressException e) {
			return ((DSMailMessage) dsobject).getFrom();
		}
	}

	public boolean originally_signed() throws DSException, DSWebException{

		try {
			// Any failure reading the flag reports false instead of propagating;
			// originally_encrypted does the same.
			return ((DSMailMessage) dsobject).getOriginallySigned();
		}catch(Exception e) {
			return false;
		}
	}
	
	public boolean originally_encrypted() throws DSException, DSWebException {
		
		try {
			return ((DSMailMessage) dsobject).getOriginallyEncrypted();
		}catch(Exception e) {
			return false;
		}
	}
}
