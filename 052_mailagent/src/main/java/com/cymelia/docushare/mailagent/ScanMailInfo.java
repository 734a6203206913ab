package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.GlyphScanUtil;

import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Finds one scannable attachment (tiff, jpeg, pdf, or an octet-stream named *.pdf) in a message.
 * It collects header values into _valsmap and passes both to GlyphScanUtil.addFiles.
 */
public class ScanMailInfo{
	private MailagentBean mbean = MailagentSVC.getBean();
	private MailUtil mutil=new MailUtil();
	private	HashMap	_valsmap=new HashMap();
  private InputStream _attachment=null;
  private String _mimetype="";
	private int _scanedCnt=0;
	/**
	 * The metadata string is HTML, so lines are joined with <br> and values pass through
	 * convert2HTML.
	 */
	private static final String NL="<br>";
  private String metaStr="";
  private String _attachName="";

/*	This method is called when the msg is a "to be/has been" scanned message
 *	see if it is legit and preload the metadata array
 */
public boolean init(Message msg)throws Exception{
	boolean rc=false; // the "ready-fo-scan" flag
	_scanedCnt=0; 

	// see if there is some valid glyphscanable attachments
	rc = initGlyphScan(msg, msg.getSubject());

	if (rc){ //then push the values into the array
	  initHeaders(msg, _valsmap);
	}
	return rc;
  }

	/**
	 * Meant to follow init() returning true, which set _attachment and _mimetype. When
	 * ScanMailMgr._save is false the map passed here is empty.
	 */
	public boolean feed()
	throws DSException{
		if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"feed() start call GlyphScanUtil.addFiles - subj="
			 +(String)_valsmap.get("subject"));
		GlyphScanUtil.addFiles(_valsmap, _attachment, _mimetype);
		if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"feed() done of GlyphScanUtil.addFiles - subj="
			 +(String)_valsmap.get("subject"));
		return true;
	}

	/* This method parse the message and initialize the _attachment, _minetype
	 * for attachements of the right type 
	 */
private boolean initGlyphScan(Part part, String subj)
throws Exception{
	boolean rc = false; // the "ready-fo-scan" flag

	long stime = System.currentTimeMillis();
	if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"initGlyphScan() start processing "+subj+
		"\n\t with part: "+part+" content type: "+part.getContentType() +" disposition: "+part.getDisposition());
	String disp = part.getDisposition();
	//check disp for soft attachment
	String currentAttachmentName = "";

	// Only parts with an explicit "attachment" disposition (any case) are candidates. An inline
	// image falls through to the unknown-type branch and is not scanned.
	if ((disp != null) && //this is the right disp type
		(disp.equalsIgnoreCase(Part.ATTACHMENT)) && // see if it is a "soft" tiff attachment
		(part.isMimeType("image/tiff"))){//this is a tiff
		if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"This is a tiff image attachment");
		currentAttachmentName=part.getFileName(); // get name for the attachment
                _attachName=currentAttachmentName;

		// an attachment of unknown size is rejected
		int partSize = part.getSize(); // get size for the attachment
		if (partSize == -1){
			throw new MailAttachmentException(_pfix+MessageFileImpl.getMessage("mailagent.message.EMPTY_ATTACHMENT")+".tiff - "+currentAttachmentName);
		}else{
			// The stream is kept open and read later by feed().
			_attachment=part.getInputStream();
			_mimetype="image/tiff";
			_scanedCnt++;
			rc = true;
			if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"end of process - tiff attachment="+_attachName);
		}

	}else
	if ((disp != null) && //this is the right disp type
		(disp.equalsIgnoreCase(Part.ATTACHMENT)) && // see if it is a "soft" jpeg attachment
		(part.isMimeType("image/jpeg"))){//this is a Jpeg
		if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"This is a jpeg image attachment");
		currentAttachmentName=part.getFileName(); // get name for the attachment
                _attachName=currentAttachmentName;

		// an attachment of unknown size is rejected
		int partSize = part.getSize(); // get size for the attachment
		if (partSize == -1){
			throw new MailAttachmentException(_pfix+MessageFileImpl.getMessage("mailagent.message.EMPTY_ATTACHMENT")+".jpeg - "+currentAttachmentName);
		}else{
			_attachment=part.getInputStream();
			_mimetype="image/jpeg";
			_scanedCnt++;
			rc = true;
			if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"end of process - jpeg attachment="+_attachName);
		}

	}else
	if ((disp != null) && //this is the right disp type
		(disp.equalsIgnoreCase(Part.ATTACHMENT)) && // see if it is a "soft" pdf attachment
		(part.isMimeType("application/pdf"))){//this is a pdf

		if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"This is a pdf attachment=");
		currentAttachmentName=part.getFileName(); // get name for the attachment
                _attachName=currentAttachmentName;

		// an attachment of unknown size is rejected
		int partSize = part.getSize(); // get size for the attachment
		if (partSize == -1){
			throw new MailAttachmentException(_pfix+MessageFileImpl.getMessage("mailagent.message.EMPTY_ATTACHMENT")+".pdf - "+currentAttachmentName);
		}else{
			_attachment=part.getInputStream();
			_mimetype="application/pdf";
			_scanedCnt++;
			rc = true;
			if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"end of process - pdf attachment="+_attachName);
		}
	}else
	if ((disp != null) && //this is the right disp type
		(disp.equalsIgnoreCase(Part.ATTACHMENT)) && // see if it is a "soft" application/octet-stream attachment
		(part.isMimeType("application/octet-stream"))){//may be a pdf

		if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"This is an application/octet-stream attachment");
		currentAttachmentName=part.getFileName(); // get name for the attachment
    // _attachName is set even if this part is not taken. A later scannable part overwrites it, and
    // scanning stops once one is found.
    _attachName=currentAttachmentName;

		// an attachment of unknown size is rejected
		int partSize = part.getSize(); // get size for the attachment
		if (partSize == -1){
			throw new MailAttachmentException(_pfix+MessageFileImpl.getMessage("mailagent.message.EMPTY_ATTACHMENT")+".pdf - "+currentAttachmentName);
		}else{
			_attachment=part.getInputStream();
			ContentType ct=new ContentType(part.getContentType());
			// The decision uses the Content-Type name parameter, not the disposition filename. The
			// check ignores case, so "Scan.PDF" is accepted.
			String name=ct.getParameter("name");
			// only a ".pdf" named octet-stream is taken as a pdf
			if(name!=null && name.toLowerCase().endsWith(".pdf")){
				_mimetype="application/pdf";
				_scanedCnt++;
				rc = true;
				if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"end of process - octet-stream in pdf attachment="+_attachName);
			}else{
				if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"end of process - octet-stream attachment="+_attachName);
			}
		}
	}else
	if ((disp != null) && //this is the right disp type
		(disp.equalsIgnoreCase(Part.ATTACHMENT)) && // see if it is a "soft" multipart/appledouble message
		(part.isMimeType("multipart/appledouble"))){//multipart/appledouble
		if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"This is a multipart/appledouble, not a glyphscan");
		rc = false;

	}else
	if ((disp != null) && //this is the right disp type
		(disp.equalsIgnoreCase(Part.ATTACHMENT)) && // see if it is a "soft" application/applefile message
		(part.isMimeType("application/applefile"))){//application/applefile
		if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"This is a application/applefile, not a glyphscan");
		rc = false;

	}else
	if (part.isMimeType("text/plain")) { //this just the message body as plain text
	  if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"This is a text/plain message body, not a glyphscan");
		rc = false;

	}else
	if (part.isMimeType("text/html")) { //this is the message body as html text
	  if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"This is a text/html message body, not a glyphscan");
		rc = false;

	}else
	if (part.isMimeType("application/msword")) { //this is a microsoft attachment
	  if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"This is an application/msword, not a glyphscan");
		rc = false;

	}else
	if (part.isMimeType("multipart/alternative")) { //this is a text/plain and text/html combo
	  if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"This is a multipart/alternative, not a glyphscan");
		rc = false;

	}else
	if (part.isMimeType("multipart/*")) { //this is just a multipart msg.

		// A signed multipart is walked like any multipart; its signature is not checked here.
		if (part.isMimeType("multipart/signed")){
				_dscLog.debug("This is a multipart/signed");
		}else if (part.isMimeType("multipart/mixed")){
				_dscLog.debug("This is a multipart/mixed");
		}else
		{
				_dscLog.debug("This is a multipart");
		}

		Multipart mp = (Multipart)part.getContent();
		int count = mp.getCount();

		for (int k=0; k < count; k++){ 

			//recursive call, stops descending once a scanable part was found
			rc = rc ||  initGlyphScan(mp.getBodyPart(k), subj);
			if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"This is a multipart/*, loop next, scanCnt="+_scanedCnt);
		} // end for for all mulitpart

		if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"end of multipart/mixed process, not a glyphscan, rc ="+(rc?"T":"F"));
	}else
	if (part.isMimeType("message/rfc822")) { //a nested message
	  if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"This is an rfc822 nested message with header lines, not glyphscan");
		rc = false;
	}else{
	  if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"This is an unknown type, not a glyphscan");
		rc = false;
	} // end of else unknown type
	
	if(_dscLog.isDebugEnabled()) _dscLog.debug(_pfix+"initGlyphScan() done in "+(System.currentTimeMillis()-stime)+" msec, rc ="+(rc?"T":"F"));
	return rc;
}

private boolean initHeaders(Message msg, HashMap _props)
throws Exception{
	if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"initHeaders() start processing "+msg.getSubject());
	boolean rc=false;
	long stime = System.currentTimeMillis();
  String _title="";
		try{
	Address[] addr;
		// get Sender and Recipient
		addr = mutil.getFrom(msg); // from header displays the sender.
		// With no From header messageFromAddr stays null. A non-InternetAddress sender throws
		// ClassCastException, which the final catch swallows.
		if (addr == null || addr.length == 0) //from may not have value
			messageFrom = null;
		else{
			messageFrom  = mutil.getFrom(msg)[0];
			messageFromAddr = ((InternetAddress)messageFrom).getAddress();
		}
		// Every put is gated by ScanMailMgr._save; the fields are filled either way.
		if(ScanMailMgr._save)_props.put("from", messageFromAddr);
		addr = msg.getRecipients(Message.RecipientType.TO);
		if (addr == null || addr.length == 0) //TO may not have value
			messageToAll = null;
		else{
			String[] tAddr = new String[addr.length];
			for (int i=0; i<addr.length; i++){
				tAddr[i] = addr[i].toString();
			}
			messageToAll = tAddr;
		}
		if(ScanMailMgr._save)_props.put("to", MailUtil.listToString(messageToAll));
		addr = msg.getRecipients(Message.RecipientType.CC);
		if (addr == null || addr.length == 0) //CC may not have value
			messageCcAll = null;
		else{
			String[] cAddr = new String[addr.length];
			for (int i=0; i<addr.length; i++){
				cAddr[i] = addr[i].toString();
			}
			messageCcAll = cAddr;
		}
		if(ScanMailMgr._save)_props.put("cc", MailUtil.listToString(messageCcAll));
		messageSubject = msg.getSubject();
		messageSubject=  (messageSubject==null?"":messageSubject).trim();
		if(ScanMailMgr._save)_props.put("subject", messageSubject);
		Date d=msg.getSentDate();
		// If both sent and received dates are null, toString() below throws NullPointerException.
		// It is swallowed and the method returns false.
		if(d==null){
			if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"there was no Sent Date, so Received Date is used for Sent Date");
			d=msg.getReceivedDate();
		}
		messageSentDate = d;
		if(ScanMailMgr._save)_props.put("postedDate", messageSentDate.toString());
		Date d2=msg.getReceivedDate();
		// Received date falls back to the sent date.
		messageReceivedDate = (d2==null?d:d2);
		if(ScanMailMgr._save)_props.put("received", messageReceivedDate.toString());
		// header lines longer than 256 chars are split into pieces of 250 chars
		Enumeration e=((MimeMessage)msg).getAllHeaderLines();
		Vector iheaders = new Vector();  
		while(e.hasMoreElements()){
		        Object nxt = e.nextElement();
		        String nxts = nxt.toString();
                        // Lines up to 256 chars stay whole; longer ones become 250-char pieces. A
                        // 600-char line gives 250, 250 and 100, and a 257-char line gives 250 and
                        // 7.
                        if (nxts.length() > 256){
		          int maxSz = nxts.length();
		          String tmp;
                              int inc = 250;
                              int bix=0;
                              int eix=inc;
		          while(bix < maxSz){
                                  tmp = nxts.substring(bix, ((eix < maxSz)?eix:maxSz));
		              iheaders.add(tmp);
			          bix=bix+inc;
                                  eix=eix+inc;
		          }
		        }
		        else{
                            iheaders.add(nxts);
		        }
                }
		    internetHeaders = (String[])iheaders.toArray(new String[]{});
        if(ScanMailMgr._save)_props.put("headers", MailUtil.listToString(internetHeaders));
                messageId=MailUtil.convert2HTML(((MimeMessage)msg).getMessageID());
		if(ScanMailMgr._save)_props.put("messageID", messageId);
		// metadata property
		if(ScanMailMgr._save){
			// When saving, the subject is replaced by its prefix-stripped, HTML-converted form,
			// and the title below uses that form. Otherwise it uses the raw trimmed subject.
			messageSubject = MailUtil.convert2HTML(ScanMailMgr.mutil.rmvPrefix(messageSubject.trim()));
			metaStr=MessageFileImpl.getLabel("subject")+": "+messageSubject;
			metaStr +=NL+MessageFileImpl.getLabel("from")+": "+MailUtil.convert2HTML(messageFromAddr);
			metaStr +=NL+MessageFileImpl.getLabel("to")+": "+ MailUtil.convert2HTML(MailUtil.listToString(messageToAll));
			metaStr +=NL+MessageFileImpl.getLabel("cc")+": "+ MailUtil.convert2HTML(MailUtil.listToString(messageCcAll));
			metaStr +=NL+MessageFileImpl.getLabel("messageID")+": "+messageId;
			metaStr +=NL+MessageFileImpl.getLabel("postedDate")+": "+messageSentDate;
			_props.put(ScanMailMgr._metaPropName, metaStr);
                }

	// _title is local and only logged.
	_title = MessageFileImpl.getMessage("scanmail.document.title", new String[] {
                _attachName, messageSentDate.toString(), messageFromAddr, messageId, messageSubject},
                _attachName+" was scanned on "+messageSentDate.toString()+" from "+messageFromAddr);
        _dscLog.debug(_pfix+"initHeaders(title)**AR14558** title="+_title);

		rc=true;
		if(_dscLog.isDebugEnabled())_dscLog.debug(_pfix+"initHeaders() done in "
			+(System.currentTimeMillis()-stime)+" msec, title="+_title);

	}catch(MessagingException mexp){
	  // The stack trace goes to standard error, and only when debug logging is on.
	  if(_dscLog.isDebugEnabled())mexp.printStackTrace();
	  _dscLog.warn(_pfix+"init() caught "+mexp.toString()); 
	  rc=false;
	}
	catch(Throwable e){}
	return rc;
}

 private Address messageFrom = null;
 private String messageFromAddr = null;
 private String[] messageToAll = null;
 private String[] messageCcAll = null;
 private String messageSubject = null;
 private Date messageSentDate = null;
 private Date messageReceivedDate = null;
 private String messageBody = null;
 private String messageBodyContentType = null;
 private String[] internetHeaders = null;
 private String[] messageReferences = null;
 private String[] refArray = null;
 private int msize = 0;
 private String messageId=null;

	private static String classname="ScanMailInfo";
	private static String _pfix=classname+"-";
	public static DSLogger _dscLog=MailagentSVC._dscLog;

}
