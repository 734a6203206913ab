/*
 * Builds one DocuShare Document from a local file and the message data in MailInfo, then links it
 * under a parent. With attachments-only set, the parent is the collection named by handle and the
 * link type depends on it; otherwise the parent is the message's mail note and the link is
 * "attachment". Owner, title and description come from MailInfo, and setDocProps caches the HTML
 * header summary there so later files of the same message reuse it. After creation the document is
 * recorded in MailInfo and the local file is deleted.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSStringPropDesc;

import java.io.File;
import java.io.IOException;

/**
 * This class is used to construct and upload a document to DocuShare
 */
public class DSDocUpload {
	

	
	/**
	 * These fields are reassigned by each docUpload call, so they hold the state of the most
	 * recent upload.
	 */
	private DSSession session = null;
	private MailUtil mutil = new MailUtil();
	private MailagentBean mbean = MailagentSVC.getBean();
	private String collectionStr = null;        // handle string of the target collection or mail note
	private DSObject collection = null;
	private String title = null;
	private String objOwnerName = null;
	private DSUser objOwner = null;
	private static final String NL = "<br>";
	
	
	/**
	 * Creates a new Document Object in DocuShare
	 *
	 * @param theFile A File object to be used as the docuemnt to upload.
	 */
	public void docUpload(File theFile, MailInfo theInfo)  throws DSException, IOException {
		
		final String _fname = "docUpload";
		_dscLog.debug(_pfix + "***** Inside " + _fname + " for target " + theInfo.getCollectionHandleString());
		
		long startTime = 0;
		long stopTime = 0;
		long  elapsedTime = 0;
		
		session = DSMainSession.getDSMainSession();
		// Attachments-only mode fetches the target collection by handle; otherwise the mail note
		// object already held by MailInfo becomes the parent.
		if (theInfo.getAttachmentsOnly()) {
			collectionStr = theInfo.getCollectionHandleString();
			collection = session.getObject(new DSHandle(collectionStr), MailagentSVC._objSel);
		} else {
			collectionStr = theInfo.getMailNoteHandleString();
			collection = theInfo.getMailNote();
		}
		
		objOwnerName = theInfo.getObjectOwnerName();
		objOwner = theInfo.getObjectOwner();
		try {
			// Owning by the email user swaps in the shared MailagentSVC user; if that throws, the
			// owner taken from MailInfo is kept.
			if (theInfo.getOwnByEmailUser()) {
				objOwnerName = MailagentSVC.dsUserObject.getUserName();
				objOwner = MailagentSVC.dsUserObject;
			}
		} catch (Exception exp) {
			_dscLog.debug(_pfix  + "***** failed to convert to Emailagnet User.");
		}
		
		title = theInfo.getDocTitle();
		// A missing title falls back to the file name, and an empty name becomes a single space;
		// e.g. no title and file "a.pdf" gives "a.pdf". Only an explicit title goes through
		// convert2UTF8.
		if ((title == null) || (title.length() == 0)) {
			title = theFile.getName();
			title = (title == null) ? " ": (title.length() == 0) ? " " : title;
			_dscLog.debug(_pfix  + _fname + ".title.1=" + title);
		} else 	title = mutil.convert2UTF8(title); 
		
		FileContentElement fce[] = new FileContentElement[1];
		fce[0] = new FileContentElement(theFile.getAbsolutePath(), false);
		
		DSClass docClass = session.getDSClass("Document");
		DSClass verClass = session.getDSClass("Version");
		DSClass renClass = session.getDSClass("Rendition");
		
		DSProperties docProto = docClass.createPrototype();
		DSProperties verProto = verClass.createPrototype();
		DSProperties renProto = renClass.createPrototype();
		
		DSStringPropDesc titlestp =
		(DSStringPropDesc) docProto.getPropDesc("title");
		// The title property has a size limit from its descriptor; e.g. a limit of 128 and a
		// 200-character title stores the first 128 characters. Only the document title is cut;
		// original_file_name and the version and rendition titles get the full string.
		final int titleSize = titlestp.size();
		
		_dscLog.debug(_pfix  + _fname + ".title.2=" + title);			
		try {
			if (title.length() > titleSize) {
				final String trimMsgTitle = title.substring(0, titleSize);
				docProto.setPropValue("title", trimMsgTitle);
			} else {
				docProto.setPropValue("title", title);
			}
			setDocProps(docProto, theInfo);
		} catch (Exception exp) {_dscLog.debug(_pfix  + "setPropValue.title caught" + exp.toString()); }
		docProto.setPropValue("author", objOwnerName);				//set Doc owner
		docProto.setPropValue("original_file_name", title);
		docProto.setPropValue("max_versions", new Integer(1));
		
		verProto.setPropValue("title", title);
		renProto.setPropValue("title", title);
		
		
		
		startTime = System.currentTimeMillis();
		
		// Presets are applied after the local values above and before creation.
		DSMailUpload.presetObjProps(session,"Document", docProto);
		DSMailUpload.presetObjProps(session,"Version", verProto);
		DSMailUpload.presetObjProps(session,"Rendition", renProto);

		String ltype1 = "containment";
		
		// A Workspace parent gets the "workspace" link type; any other parent gets "containment".
		// This choice is only used in attachments-only mode.
		if (collection.isTypeOf("Workspace"))
			ltype1 = "workspace" ;
		String _sp = collection.getSpace();
		// space may be null
		session.setSpace(_sp == null ? " " : _sp);	
		
		
// ACL entries for the new document
DSAclEntry [] _defAclE = mutil.aclForCreate(objOwner, collection);
            
// createDocument receives the link type chosen by mode, the owner and ACL entries built for that
// owner and parent. An exception here propagates and the local file is not deleted.
final DSHandle docHandle = session.createDocument( docProto,
		verProto,
		renProto,
		fce,
		null,
		theInfo.getAttachmentsOnly() ? ltype1 : "attachment",
				collection,
				objOwner,
				_defAclE);		
		
		stopTime = System.currentTimeMillis();
		
		elapsedTime = stopTime - startTime;
		
		// The content element is closed once the document exists, before the local file is deleted
		// below.
		fce[0].close();
		_dscLog.debug(_pfix + "**** Upload Document (" + docHandle.toString() + ") " + title + " took " +
				elapsedTime + " milliseconds to be written to Docushare \n\t to " + collectionStr);
		
		// The new document is re-read with the document selector and added to MailInfo's uploaded
		// attachments.
		DSObject doc = session.getObject(docHandle, MailagentSVC._docSel);			
		_dscLog.debug("+AR14334+ save attachment="+doc.getHandle());
		theInfo.addAttachmentsUpload(doc);
		_dscLog.debug(_pfix + "Deleting local file: " + theFile.getName());
		theFile.delete();
		
	}
	
	private void setDocProps(DSProperties docProto, MailInfo minfo) {
		final String _fname = "setDocProps";
		
		try {
			// build metaBody from the message headers when it has not been set yet
			if (minfo.getmetaBody().length() == 0) {
				_dscLog.debug(_pfix + " " + _fname + "() +AR13728+  init minfo.metaBody.");				
				
				final String msgSubj = minfo.getMessageSubject();
				final String msgFrom = minfo.getMessageFrom().toString();
				final String msgSentDate = minfo.getMessageSentDate().toString();
				String msgReceivedDate = msgSentDate;
				// If the received date cannot be read, the sent date stands in.
				try { 
					msgReceivedDate = minfo.getMessageReceivedDate().toString();
				} catch (Exception exp) {}
				minfo.getMessageBody();
				final String msgToAll = MailUtil.listToString(mutil.convert2UTF8(minfo.getMessageToAll()));
				final String msgCcAll = MailUtil.listToString(mutil.convert2UTF8(minfo.getMessageCcAll()));
				final String msgId = minfo.getMessageId();
				String metaStr;

				
				// Each entry is "label: value", joined with "<br>". Subject, sender, recipients,
				// cc and message id are HTML-escaped through convert2HTML; the two dates are not.
				metaStr = MessageFileImpl.getLabel("subject") + ": "		+ MailUtil.convert2HTML(msgSubj);
				metaStr += NL+ MessageFileImpl.getLabel("from") + ": "		+ MailUtil.convert2HTML(mutil.convert2UTF8(msgFrom));
				metaStr += NL+ MessageFileImpl.getLabel("to") + ": " 		+ MailUtil.convert2HTML(msgToAll);
				metaStr += NL+ MessageFileImpl.getLabel("cc") + ": " 		+ MailUtil.convert2HTML(msgCcAll);
				metaStr += NL+ MessageFileImpl.getLabel("messageID") + ": " + MailUtil.convert2HTML(msgId);
				metaStr += NL+ MessageFileImpl.getLabel("postedDate") + ": "+ msgSentDate;
				metaStr += NL+ MessageFileImpl.getLabel("received") + ": "	+ msgReceivedDate;
				minfo.setmetaBody(metaStr);
					_dscLog.debug(_pfix + " " + _fname + "() +AR13728+  done init minfo.metaBody...." + metaStr);
			}
			// summary gets the raw subject and description gets the HTML header block.
			docProto.setPropValue("summary", minfo.getMessageSubject());
			docProto.setPropValue("description", minfo.getmetaBody());			
			_dscLog.debug(_pfix + " " + _fname + "() +AR13728+  setting subject & description with minfo.metaBody." + docProto.getPropValue("description"));
			
		} catch (Exception exp) {
			// Any failure is logged and leaves the prototype with whatever was set before it.
			if (_dscLog.isDebugEnabled()) { exp.printStackTrace();}
			_dscLog.error(_fname + "() caught "+ exp.toString());
		}
	}
	
	
	
	/**
	 * Follows the same path as docUpload for the given file and message.
	 */
	public void inlineImageUpload(String contentID, File theFile, MailInfo theInfo ) throws  DSException, IOException{
		final String _fname = "inlineImageUpload";
		_dscLog.debug(_pfix + "***** Inside " + _fname + " for target " );
		docUpload(theFile, theInfo);
	}
	
	private static String classname = "DocUpload";
	private static String _pfix = classname + "-";
	
	/** public logging definition to be used by DocUpload and/or any inner classes */
	public static DSLogger _dscLog = MailagentSVC._dscLog;
	
	
}
