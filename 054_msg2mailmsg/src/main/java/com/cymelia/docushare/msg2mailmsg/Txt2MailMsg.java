package com.cymelia.docushare.msg2mailmsg;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSStringPropDesc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class Txt2MailMsg {
	
	/**
	 * Each instance keeps the session it was built with.
	 */
	private DSSession dsSession = null;
	
	public Txt2MailMsg(DSSession dssession) {
		dsSession = dssession;
	}
	
	/**
	 * Creates a mail message object under sourceObj, adds each attachment file as a document under
	 * it, then deletes the attachment directory. Returns the new handle; a failed attachment is
	 * logged inside attachDocumentToMailMsgObj and does not stop the rest.
	 */
	public DSHandle createMailMsgObj(MailMsgBean mailMagbean, DSProperties msgProto, DSObject sourceObj, DSUser owner, DSAclEntry[] aclEntries) 
		throws DSException {
        try {
        	// Set Object-Level Property: Subject (title)
    		msgProto.setPropValue("subject", mailMagbean.getMsgSubject());
    		// Set Object-Level Property: From
    		msgProto.setPropValue("from", mailMagbean.getMsgFrom());
    		// Set Object-Level Property: To
    		msgProto.setPropValue("to", mailMagbean.getMsgTo_Array());
    		// Set Object-Level Property: Cc
        	msgProto.setPropValue("cc", mailMagbean.getMsgCC_Array());
    		// Set Object-Level Property: Body
    		msgProto.setPropValue("body", mailMagbean.getMsgBody());
    		// Set Object-Level Property: Posted date
    		msgProto.setPropValue("postedDate", (mailMagbean.getMsgDateSent() == null)? new Date() : mailMagbean.getMsgDateSent());
    		// Set Object-Level Property: Received date
    		msgProto.setPropValue("received", (mailMagbean.getMsgDateReceived() == null)? new Date() : mailMagbean.getMsgDateReceived());
    		// Set Object-Level Property: Content type
    		msgProto.setPropValue("contentType", "text/html");

    		// Set Properties, Create Object
        	DSHandle hMsg = dsSession.createObject(msgProto, 
        						"containment", 
        						sourceObj, 
        						owner, 
        						aclEntries);
        	
        	// add attachments
        	ArrayList<String> attchPathList = mailMagbean.getMsgAttach();
        	// Attachments can be added only after the message exists, because each document is
        	// created under its handle.
        	for (String attachPath : attchPathList) {
         		// locate the title
    			int index = attachPath.lastIndexOf(File.separator);
    			// Title is the part after the last separator, for example "tmp/a/report.pdf" gives
    			// "report.pdf"; a path with no separator is used whole.
    			String title = (index >= 0)? attachPath.substring(index+1) : attachPath;
    			// create an attachment document under containment (DSMailMessage)
        		attachDocumentToMailMsgObj(hMsg, attachPath, title, owner, aclEntries);
            }
        	
        	// delete attachment tmp dir
    		try {
				// Runs after every attachment has been created, since each document is read from a
				// file in this directory.
				FileUtils.deleteDirectory(new File(mailMagbean.getAttachDir()));
			} catch (IOException e) {
				// A failure to delete is only logged, so the message handle is still returned.
				System.err.println("Txt2MailMsg.createMailMsgObj(): fail to delete tmp folder." +  e.getMessage());
			}
        	
    		return hMsg;
        	
        } catch (DSAuthorizationException e) {
        	System.err.println("Txt2MailMsg.createMailMsgObj(): Met DSAuthorizationException:" +  e.getMessage());
        	e.printStackTrace();
            // Each catch logs and rethrows the same exception, so callers still see the specific
            // subtype.
            throw e;
        }   catch (DSInvalidLicenseException e) {
        	System.err.println("Txt2MailMsg.createMailMsgObj(): Met DSInvalidLicenseException:" +  e.getMessage());
        	e.printStackTrace();
            throw e;
        } catch (DSException e) {
        	System.err.println("Txt2MailMsg.createMailMsgObj(): Met DSException:" +  e.getMessage());
            e.printStackTrace();
            throw e;
        }
	}
	
	/**
	 * Returns false instead of throwing when creation fails with a DSException or returns a null
	 * handle.
	 */
	public boolean attachDocumentToMailMsgObj(DSHandle hMsg, String docPath, String title, DSUser owner, DSAclEntry[] aclEntries) 
		throws DSException
	{
        try {
        	
        	DSMailMessage msgObj = 
        			(DSMailMessage) dsSession.getObject(hMsg);
        	
    		// Get the Document, Version and Rendition DSClasses.
    		DSClass docClass = dsSession.getDSClass("Document");
    		DSClass verClass = dsSession.getDSClass("Version");
    		DSClass renClass = dsSession.getDSClass("Rendition");
    		// Create Document, Version and Rendition prototypes with defaults.
    		DSProperties docProto = docClass.createPrototype();
    		DSProperties verProto = verClass.createPrototype();
    		DSProperties renProto = renClass.createPrototype();
    		
    	    // Get the maximum size of the attachment title property
    		DSStringPropDesc titlestp = (DSStringPropDesc) docProto.getPropDesc("title");
    	    // Maximum length accepted by the document title property.
    	    int titleSize = titlestp.size();
    	    
    		// Set Document Object-Level Properties
    		// Trim the string before calling setPropValue
            try {
                // Titles longer than the limit are cut to the first titleSize characters, for
                // example 300 characters with a limit of 255 keep 255. Only the document title is
                // cut; the file name, version and rendition titles get the full string.
                if (title.length() > titleSize) {
                	String trimMsgTitle = title.substring(0, titleSize);
                	docProto.setPropValue("title", trimMsgTitle);
                } else {
                	docProto.setPropValue("title", title);
                }
            } catch (Exception exp) {
                // A failure here is printed and the document is still created without the title
                // set.
                System.out.print("Txt2MailMsg.attachDocumentToMailMsgObj(): setPropValue.title caught " + exp.toString());
            }
    		// Set Document Object-Level Property: Original Filename
    		docProto.setPropValue("original_file_name", title);
    		// Set Document Object-Level Property: Can Add Versions
    		docProto.setPropValue("canAddVersions", false);
    		// Set Version Object-Level Property: Title
    		verProto.setPropValue("title", title);
    		// Set Rendition Object-Level Property: Title
    		renProto.setPropValue("title", title);
    		// Set up the content of the Document or Version.
    		DSContentElement[] content = 
    			{ new FileContentElement(docPath, false) };
    		
    		// Create the Document under the containment of DSMailMessage Obj
    		DSHandle dshDoc = 
    			dsSession.createDocument(docProto, 
    				verProto, renProto, 
    				content, 
    				(String) null, 
    				"attachment", 
    				msgObj, 
    				owner, 
    				aclEntries);
    		
            if (dshDoc == null) {
            	return false;
            }
    		
    		return true;
    		
        	
        } catch (DSAuthorizationException e) {
        	System.err.println("Txt2MailMsg.attachDocumentToMailMsgObj(): Met DSAuthorizationException:" + e.getMessage());
            e.printStackTrace();
            return false;
        }   catch (DSException e) {
        	System.err.println("Txt2MailMsg.attachDocumentToMailMsgObj(): Met DSException:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
	}
}
