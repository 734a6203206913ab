/*
 * Turns a stored document holding a message file into a new MailMessage object. The document's
 * title, description, summary, keywords and expiration date seed a MailMessage prototype. Msg2txt
 * then parses the file into a MailMsgBean, and Txt2MailMsg creates the object with the document's
 * owner and ACL entries. Nested messages become further MailMessage objects linked as
 * "attachment", recursively. The new message then gets a link to the document in its summary, the
 * isConverted property and copies of the document's incoming links; after that the document is
 * either deleted or attached as its native message.
 */
package com.cymelia.docushare.msg2mailmsg;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.msg2mailmsg.attachment.FileAttachment;
import com.cymelia.docushare.msg2mailmsg.impl.Message;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hsmf.exceptions.ChunkNotFoundException;

public class Msg2DSMailMsg {

	public Msg2DSMailMsg()
	{
		
	}
	
	/**
	 * Resolves the handle and delegates. A failed lookup, or an object that is not a DSDocument
	 * and so fails the cast, is logged and gives false.
	 */
	public boolean convertMsg2DSMailMsg(DSSession dssession, DSHandle hdocObj, boolean bDeleteDoc)
	{
		try{
			DSDocument docObj = (DSDocument) dssession.getObject(hdocObj);
			return convertMsg2DSMailMsg(dssession, docObj, bDeleteDoc);
		}
		catch (DSAuthorizationException dsae) { 
            System.err.println("Msg2DSMailMsg.convertMsg2DSMailMsg(): Met DSAuthorizationException: " + dsae.getMessage()); 
            dsae.printStackTrace();
        } catch (DSException dse) { 
            System.err.println("Msg2DSMailMsg.convertMsg2DSMailMsg(): Met DSException: " + dse.getMessage()); 
            dse.printStackTrace();
        } catch (Exception e) { 
            System.err.println("Msg2DSMailMsg.convertMsg2DSMailMsg(): Met Exception: " + e.getMessage()); 
            e.printStackTrace();
        }
        return false;
	}
	
	/**
	 * Returns true only when the link copy in mergeLinks succeeds. If bDeleteDoc is true and that
	 * copy fails, neither the delete branch nor the native-message branch runs, so the document
	 * stays and the new message gets no nativeMessage link.
	 */
	public boolean convertMsg2DSMailMsg(DSSession dssession, DSDocument docObj, boolean bDeleteDoc)
	{
		try {
			
			DSClass mailMsgClass = dssession.getDSClass("MailMessage");
			
			// One prototype serves the main message and every attachment message, so the copied
			// document properties also appear on each attachment.
			DSProperties msgProto = mailMsgClass.createPrototype();
			
			mergeDocProperties(msgProto, docObj);
			
			DSUser owner = (DSUser)docObj.getOwner();
			
			DSAclEntry[] aclEntries = docObj.getAclEntries();
			
			// - convert Msg file to DS MailMsg object class
			// Get Msg
			String lfn = null;
			// Only the last content element's local file name survives the loop; with no content
			// elements, lfn stays null.
			DSContentElement[] contents = docObj.getContentElements();
			for (DSContentElement content:contents ) {
				lfn = content.getLocalFileName();
			}
			
			Msg2txt processor = new Msg2txt(lfn);
			MailMsgBean mailMagbean = processor.processMessage();
			
			// A null body together with a null sender counts as a failed parse, and the file is
			// parsed again by the Msg2txt constructor that takes the extra true flag.
			if( mailMagbean.getMsgBody() == null && mailMagbean.getMsgFrom() == null)
			{
				System.out.println("Msg2DSMailMsg.convertMsg2DSMailMsg(): DEBUG: failed to parser RTF by SimpleRTF2HTMLConverter, use RTFEditorKit to do it again.");
				Msg2txt processorByJE = new Msg2txt(lfn, true);
				mailMagbean = processorByJE.processMessage();
			}
			
			Txt2MailMsg txt2Msg = new Txt2MailMsg(dssession);
			
			DSHandle hMailMsgObj = txt2Msg.createMailMsgObj(mailMagbean, msgProto, null, owner, aclEntries);
			
			System.out.println("Msg2DSMailMsg.convertMsg2DSMailMsg(): DEBUG: mailmessage handle: " + hMailMsgObj);
			
			DSMailMessage mailMsgObj = (DSMailMessage) dssession.getObject(hMailMsgObj);
			
			// process attached messages, both file and msg
			processAttachMsgFile(dssession, mailMagbean, msgProto, mailMsgObj, owner, aclEntries);
			
			
			// Appends the anchor after a line break only when a summary already exists: "Note"
			// becomes "Note<br><a href=...>Document-12</a>", while a null or empty summary becomes
			// just the anchor.
			String smmryStr = mailMsgObj.getSummary();
			if( smmryStr == null)
			{
				smmryStr = "";
			}
			if( !smmryStr.equalsIgnoreCase(""))
			{
				smmryStr += "<br>";
			}
			mailMsgObj.setSummary(smmryStr + DSUtils.getViewShortURLForDoc(docObj.getHandle().toString()));
			
			mailMsgObj.addInstanceProperty("isConverted", 3, true, null, null);
					
			mailMsgObj.save();
			
			boolean isLinkDone = mergeLinks(mailMsgObj, docObj);
			
			if (isLinkDone && bDeleteDoc)
			{
				dssession.deleteObject(docObj.getHandle(), DSSelectSet.NO_PROPERTIES);
				System.out.println("Msg2DSMailMsg.convertMsg2DSMailMsg(): Original Document object " + docObj.getHandle() + " is deleted.");
			}
			else if( !bDeleteDoc)
			{
				// When the document is kept, each other MailMessage that lists it as nativeMessage
				// loses that link first, so afterwards only the new message points to it.
				DSObjectIterator ntvmsgIter = docObj.getSources("nativeMessage", false, DSSelectSet.NO_PROPERTIES);
				while (ntvmsgIter.hasNext()) {
					DSMailMessage ntvMsg = (DSMailMessage) ntvmsgIter.nextObject();
					ntvMsg.removeDestination("nativeMessage", docObj);
				}
				mailMsgObj.addNativeMessage(docObj);
			}
    	
			return isLinkDone;
        } catch (IOException ioe) { 
            System.err.println("Msg2DSMailMsg.convertMsg2DSMailMsg(): Met IOException: " + ioe.getMessage()); 
            ioe.printStackTrace();
        } catch (ChunkNotFoundException cnfe) { 
            System.err.println("Msg2DSMailMsg.convertMsg2DSMailMsg(): Met ChunkNotFoundException: " + cnfe.getMessage()); 
            cnfe.printStackTrace();
        } catch (Exception e) { 
            System.err.println("Msg2DSMailMsg.convertMsg2DSMailMsg(): Met Exception: " + e.getMessage()); 
            e.printStackTrace();
        }
        return false;
	}

	/**
	 * Copies five document properties into the prototype. A null value is skipped, so the
	 * prototype's default remains, and a DSException on one property is logged while the rest are
	 * still copied.
	 */
	private void mergeDocProperties(DSProperties msgProto, DSDocument docObj)
	{
		String[] mappedProperties = 
			{ "title", "description", "summary", "keywords", "expiration_date"};
		
		Object propValue = null;
		for (String propName : mappedProperties) {
			propValue = null;
			try {
				propValue = docObj.get(propName);
				if (propValue != null) 
					msgProto.setPropValue(propName, propValue);
				
			} catch (DSException e) {
				System.err.println("Msg2DSMailMsg.mergeDocProperties(): Met DSException: " + e.getMessage());
			}
		}
	}
	
	/**
	 * For each link type that both classes accept as a destination link type, every object linking
	 * to the document through that type is also made a source of the mail message, and the message
	 * is saved. Any DSException stops the copy and returns false.
	 */
	private boolean mergeLinks( DSMailMessage mailMsgObj, DSDocument docObj)
	{
		try {
			String[] doclinkTypes = docObj.getDSClass().getDestinationLinkTypes();
			String[] msglinkTypes = mailMsgObj.getDSClass().getDestinationLinkTypes();
			
			//convert array to list 
			List<String> msglinkList = Arrays.asList(msglinkTypes);
			
			DSObject srcObj;
			
			for( String doclinkType : doclinkTypes ){
				if(msglinkList.contains(doclinkType)){
					DSObjectIterator i = docObj.getSources( doclinkType, false, DSSelectSet.NO_PROPERTIES);
					while(i.hasNext()){
						srcObj = i.nextObject();
						mailMsgObj.addSource(doclinkType, srcObj);
					}
				}
			}
			
			mailMsgObj.save();
			
		}catch (DSException e) {
			System.err.println("Msg2DSMailMsg.mergeLinks(): Met DSException: " + e.getMessage());
    		e.printStackTrace();
    		return false;
		}
		
		return true;
	}
	
	/**
	 * Recurses into nested attachments, linking each new message under sourceObj as "attachment".
	 * msgProto is shared and its title is overwritten on every pass. Any exception stops the
	 * remaining attachments at this level, is logged and is rethrown unchecked.
	 */
	private void processAttachMsgFile(DSSession dssession, MailMsgBean mailMagbean, DSProperties msgProto, DSObject sourceObj, DSUser owner, DSAclEntry[] aclEntries) {
		
		try {
			ArrayList<Message> attachMsgList = mailMagbean.getAttachMsgList();
			
			ArrayList<FileAttachment> attachMsgFileList = mailMagbean.getAttachMsgFileList();
			
			Txt2MailMsg txt2Msg;
			
			
			if ( !attachMsgList.isEmpty() )
			{
				for(Message attachMsg : attachMsgList )
				{
					// Message attachments are parsed directly from the Message object, while file
					// attachments further down are parsed from their byte data. Both paths then
					// build and link the message the same way.
					Msg2txt m2t = new Msg2txt(attachMsg);
					MailMsgBean msgbean_att = m2t.processMessage();
					
					msgProto.setPropValue("title", msgbean_att.getMsgSubject());
					
					txt2Msg = new Txt2MailMsg(dssession);
					
					DSHandle hAttMailMsgObj =  txt2Msg.createMailMsgObj(msgbean_att, msgProto, null, owner, aclEntries);
					
					DSMailMessage attachMailMsgObj = (DSMailMessage) dssession.getObject(hAttMailMsgObj);
					
					// The link is saved before the recursion, so a failure at a deeper level
					// leaves the links already made in place.
					sourceObj.addDestination("attachment", hAttMailMsgObj);
					sourceObj.save();
					// The recursion ends at a bean whose two lists are both empty; its depth
					// equals the nesting depth of attached messages.
					processAttachMsgFile(dssession, msgbean_att, msgProto, attachMailMsgObj, owner, aclEntries);
				}
			}
			
			if ( !attachMsgFileList.isEmpty() )
			{
				for(FileAttachment attachMsgFile : attachMsgFileList )
				{
					byte[] bytArray = attachMsgFile.getData();
					ByteArrayInputStream bis = new ByteArrayInputStream(bytArray);
					
					Msg2txt m2t = new Msg2txt(bis);
					MailMsgBean msgbean_attMagFile = m2t.processMessage();
					
					msgProto.setPropValue("title", msgbean_attMagFile.getMsgSubject());
					
					txt2Msg = new Txt2MailMsg(dssession);
					
					DSHandle hAttMailMsgObj =  txt2Msg.createMailMsgObj(msgbean_attMagFile, msgProto, null, owner, aclEntries);
					
					DSMailMessage attachMailMsgObj = (DSMailMessage) dssession.getObject(hAttMailMsgObj);
					
					sourceObj.addDestination("attachment", hAttMailMsgObj);
					sourceObj.save();
					
					processAttachMsgFile(dssession, msgbean_attMagFile, msgProto, attachMailMsgObj, owner, aclEntries);
				}
			}
			
		} catch (Exception e) { 
            System.err.println("Msg2DSMailMsg.processAttachMsgFile(): Met Exception: " + e.getMessage());
            // convertMsg2DSMailMsg catches this as an Exception and returns false, though by then
            // the main message created earlier already exists.
            throw new RuntimeException(e);
        }

	}
	
}
