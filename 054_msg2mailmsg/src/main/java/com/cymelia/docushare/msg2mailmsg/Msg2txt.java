/*
 * Parses an Outlook message (from a path, a stream or an already parsed Message) into a
 * MailMsgBean holding sender, recipients, subject, body, dates and raw headers, and writes
 * attachments into a directory named after the input path minus its extension. processMessage
 * drives the work: it reads fields from the parsed Message, prefers the RTF-converted HTML body
 * over plain text, then sorts attachments. Embedded .msg files and MsgAttachments are collected on
 * the bean, extensionless file attachments are parsed as MIME messages (possibly S/MIME signed)
 * and walked recursively by processMimeMessage and processMultiPart, and every other attachment is
 * written out directly. Unnamed text parts inside MIME attachments become new Message objects
 * built from that part's header map.
 */
package com.cymelia.docushare.msg2mailmsg;

import com.cymelia.docushare.msg2mailmsg.attachment.Attachment;
import com.cymelia.docushare.msg2mailmsg.attachment.FileAttachment;
import com.cymelia.docushare.msg2mailmsg.attachment.MsgAttachment;
import com.cymelia.docushare.msg2mailmsg.impl.Message;
import com.cymelia.docushare.msg2mailmsg.impl.MsgParser;
import com.cymelia.docushare.msg2mailmsg.impl.RecipientEntry;
import com.cymelia.docushare.msg2mailmsg.rtf.RTFEditorKitRTF2HTMLConverter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;
import javax.mail.util.SharedByteArrayInputStream;

import org.apache.commons.lang.SystemUtils;
import org.apache.poi.hsmf.exceptions.ChunkNotFoundException;
import org.bouncycastle.mail.smime.SMIMESigned;

/**
 * Converts an Outlook .MSG file into a MailMsgBean and extracts its attachments.
 *
 */
public class Msg2txt {

    /**
     * Input path without a trailing .msg or .tmp in any case, also used as the attachment
     * directory name; the stream and Message constructors leave it null.
     */
    private String fileNameStem;

	/**
	 * One bean per instance, filled by processMessage and returned as is, so a second call
	 * overwrites the same object.
	 */
	private MailMsgBean mailMagbean = new MailMsgBean();

	private Message msg;
	
	/**
	 * Strips the extension for the directory name but parses the full path; for example "mail.MSG"
	 * gives the stem "mail", since four characters are cut.
	 */
	public Msg2txt(String  fileName) throws IOException  {

		this.fileNameStem = fileName;

		if (fileNameStem.endsWith(".msg") || fileNameStem.toUpperCase().endsWith(".MSG")) {
			fileNameStem = fileNameStem.substring(0, fileNameStem.length() - 4);
		}else if (fileNameStem.endsWith(".tmp") || fileNameStem.toUpperCase().endsWith(".TMP")) {
			fileNameStem = fileNameStem.substring(0, fileNameStem.length() - 4);			
		}
		MsgParser msgp = new MsgParser();
		this.msg = msgp.parseMsg(fileName);
	}
	
	/**
	 * Wraps a message that is already parsed; no path is known, so fileNameStem stays null.
	 */
	public Msg2txt(Message mssg) throws IOException {
		this.msg = mssg;
	}
	
	public Msg2txt(InputStream msgFileStream) throws IOException {
		MsgParser msgp = new MsgParser();
		this.msg = msgp.parseMsg(msgFileStream);		
	}
	
	
	/**
	 * Same extension stripping as the path constructor; when useJEditor is true the parser gets an
	 * RTFEditorKit-based RTF-to-HTML converter before parsing, otherwise its default converter is
	 * used.
	 */
	public Msg2txt(String fileName, boolean useJEditor) throws IOException {
		this.fileNameStem = fileName;

		if (fileNameStem.endsWith(".msg") || fileNameStem.toUpperCase().endsWith(".MSG")) {
			fileNameStem = fileNameStem.substring(0, fileNameStem.length() - 4);
		}else if (fileNameStem.endsWith(".tmp") || fileNameStem.toUpperCase().endsWith(".TMP")) {
			fileNameStem = fileNameStem.substring(0, fileNameStem.length() - 4);			
		}
		if (!useJEditor) {
			MsgParser msgp = new MsgParser();
			this.msg = msgp.parseMsg(fileName);
		}
		else if (useJEditor) {
			MsgParser msgp = new MsgParser();
			msgp.setRtf2htmlConverter(new RTFEditorKitRTF2HTMLConverter());
			this.msg = msgp.parseMsg(fileName);
		}
	}

    /**
     * Fills the bean only at the very end, so an early return or any Throwable caught below yields
     * a bean without this message's fields.
     */
    public MailMsgBean processMessage() throws IOException, ChunkNotFoundException {

       String body = "";

       String attDirName = fileNameStem + "";;

       String displayFrom = "";
       ArrayList<String> attachPathList = new ArrayList<String>();
       ArrayList<Message> attachMsgList = new ArrayList<Message>();
       ArrayList<FileAttachment> attachMsgFileList = new ArrayList<FileAttachment>();
       

       try {
    	   // Sender shown as "name [email]", using the brackets that the recipient lists below
    	   // also use.
    	   displayFrom =  msg.getFromName() + " [" +  msg.getFromEmail() + "]";
          
    	  List<RecipientEntry> to_list = msg.getToRecipients();
    	  ArrayList<String> to_Arraylist = new ArrayList<String>(); 
    	  String to = "";
    	  for (RecipientEntry to_entry : to_list){
    		  
    		  // Each < and > in the entry's text becomes [ and ], matching the sender format
    		  // above.
    		  to = to_entry.toString().replaceAll("<", "[");
    		  to = to.replaceAll(">", "]");
    		  to_Arraylist.add(to);    		  
    	  }
    	  String[] to_array = to_Arraylist.toArray(new String[to_Arraylist.size()]);  	  
    	 
    	  List<RecipientEntry> cc_list = msg.getCcRecipients();
    	  ArrayList<String> cc_Arraylist = new ArrayList<String>(); 
    	  String cc = "";
    	  for (RecipientEntry cc_entry : cc_list){   		  
    		  cc = cc_entry.toString().replaceAll("<", "[");
    		  cc = cc.replaceAll(">", "]");
    		  cc_Arraylist.add(cc);    		  
    	  }
    	  String[] cc_array = cc_Arraylist.toArray(new String[cc_Arraylist.size()]);
    	
   	  
    	  
    	  List<RecipientEntry> bcc_list = msg.getBccRecipients();
    	  ArrayList<String> bcc_Arraylist = new ArrayList<String>(); 
    	  String bcc = "";
    	  for (RecipientEntry bcc_entry : bcc_list){
    		  
    		  bcc = bcc_entry.toString().replaceAll("<", "[");
    		  bcc = bcc.replaceAll(">", "]");
    		  bcc_Arraylist.add(bcc);    		  
    	  } 	
    	  String[] bcc_array = bcc_Arraylist.toArray(new String[bcc_Arraylist.size()]);
    	 
           String subject = msg.getSubject();

           Date sentDate = msg.getDate();
           
           // Defaults to the sent date and is replaced only if the received date can be parsed
           // from the headers.
           Date receivedDate = msg.getDate();

           String headers = msg.getHeaders();
           
   

           String sReceiveDate = null;
           try {

        	   // Takes the text after the first ';' in the raw headers up to the platform line
        	   // separator; a missing ';', a missing separator or null headers throws here and
        	   // leaves sReceiveDate null.
        	   String sReceivedInfo = headers.substring(headers.indexOf(";"));
        	   sReceiveDate = sReceivedInfo.substring(1, sReceivedInfo.indexOf(System.getProperty("line.separator"))).trim();
           }catch(Exception e) {
        	   System.err.println("fail to get the receive date information. ");           
           }
           if (sReceiveDate != null) {

	           try{
	        	   // Drops everything up to the first comma so a leading weekday is removed; with
	        	   // no comma indexOf gives -1, so +1 keeps the whole string, which must then
	        	   // match d MMM yyyy HH:mm:ss Z.
	        	   sReceiveDate = sReceiveDate.substring(sReceiveDate.indexOf(",") + 1).trim();
	        	   receivedDate = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z").parse(sReceiveDate);        	   
	           }catch (Exception e) {
	        	   System.err.println("fail to convert the receive date information:" + sReceiveDate);
	           }
           }

           // HTML converted from the RTF body wins; a null or empty result falls back to the plain
           // text body.
           body = msg.getConvertedBodyHTML(); 					    
           
           if (body != null && !body.equals("")){
        	   Util util = new Util();
        	   // When Util rejects the converted HTML, the method returns at once and the bean
        	   // keeps no fields from this message.
        	   boolean isBracketsMatched = util.checkHTMLformat(body);      	   
               if (!isBracketsMatched) {
            	   System.err.println("(This is not an error) failed to parser RTF.");
            	   body = null;     
            	   return mailMagbean;
               }        	   
           }else {
        	     body = msg.getBodyText(); 
           }

           try {
        	   body = body.replaceAll("", "");
           }catch (Exception e) {
        	   System.out.println("" +e.getMessage());
        	   
           }

           List<Attachment> attachments = msg.getAttachments();

           // Attachments are handled only if the directory can be created; mkdir fails when it
           // already exists or its parent is missing, and then no attachment is stored, though the
           // bean is still filled.
           if (attachments.size() > 0) {

               File d = new File(attDirName);

               if (d.mkdir()) {	
                 for (Attachment attachment: attachments) {
                    if (attachment instanceof FileAttachment){                 	                     

                        String extensionStr = ((FileAttachment)attachment).getExtension(); 

                    	// Embedded .msg files are not written to disk; the caller receives them
                    	// through attachMsgFileList.
                    	if(".msg".equalsIgnoreCase(extensionStr) ) {
           
                    		FileAttachment file = (FileAttachment)attachment;
                    		attachMsgFileList.add(file);                    	                        
                        }
                    	else if (extensionStr == null || "".equalsIgnoreCase(extensionStr)){
                    		// Attachments without an extension are read as raw MIME, for example
                    		// S/MIME signed mail; a null result means the bytes could not be
                    		// loaded and adds no path.
                    		List<String> paths = processSignedAttachment(attachment, d, attachMsgList);
                    		if (paths != null) {
                    		   attachPathList.addAll(paths);
                    		}
                    	}else {
                       	   String attchPath = processAttachment(attachment, d);
                           attachPathList.add(attchPath);                    		
                    	}                    	                        
                    }
                    else if (attachment instanceof MsgAttachment) {
                       // Embedded messages already parsed by MsgParser are passed on as Message
                       // objects, not as files.
                       MsgAttachment file = (MsgAttachment)attachment;
                       Message attachMsg = file.getMessage();
                       attachMsgList.add(attachMsg);                       
                    }
 
                 }
               } else {
                   System.err.println("Can't create directory " + attDirName);
               }
           }
          mailMagbean.setMailMsgBean(headers, displayFrom, to_array, cc_array, bcc_array, subject, body, sentDate, receivedDate, attachPathList, attDirName);
          mailMagbean.setAttachMsgList(attachMsgList);
          mailMagbean.setAttachMsgFileList(attachMsgFileList);
       } catch(Throwable e) {
          // return whatever has been filled in so far
       } 
       return mailMagbean;
    }

    /**
     * Uses the long file name when present, else the short one, and keeps only its last path
     * component; write errors are swallowed and the path is still returned, while close can still
     * throw IOException.
     */
    public String processAttachment (Attachment attachment, File dir) throws IOException {
    	    String attchPath = null;
        	FileAttachment file = (FileAttachment) attachment;
        	String fileName = file.getFilename();

               if (null != file.getLongFilename()) {
                  fileName = file.getLongFilename().toString();
               }

               File f = fileInDir(dir, fileName);

               OutputStream fileOut = null;
               try {
                   fileOut = new FileOutputStream(f);
                   fileOut.write(file.getData());
               } catch (Throwable e) {                 
                 // the path is returned even if writing failed
               } finally {
                   if (fileOut != null) {
                       fileOut.close();
                   }
               }
               attchPath = f.getAbsolutePath();
               return attchPath;       	
    }
    

    /**
     * Parses the attachment bytes as a MimeMessage in the shared default Session built from the
     * system properties; returns null when that fails, otherwise the list of written paths, which
     * may be empty, while nested plain mails go into attachMsgList.
     */
    private List<String> processSignedAttachment(Attachment attachment, File dir, ArrayList<Message> attachMsgList) throws IOException {    	
    	FileAttachment file = (FileAttachment)attachment;
    	
             List<String> files = new ArrayList<String>();
             Properties props = System.getProperties();
    	    // use the default mail session for this reading
             Session session = Session.getDefaultInstance(props, null);
    	    MimeMessage msg;
    	    try{
    			msg = new MimeMessage(session,new ByteArrayInputStream(file.getData()));
    		}catch (Exception e) {
    			System.err.println("Msg2txt.processSignedAttachment():Cannot load the attachment. exception is  " + e.getMessage());
    			return null;
    		}
    	         
               processMimeMessage(msg, files, dir, null, attachMsgList , false);                             
             return files;
             }

	/**
	 * Collects this message's headers into a map, where a repeated header name keeps its last
	 * value, then unwraps signed content or dispatches on the content type. Any exception, such as
	 * a missing Subject header making concat throw, is printed and swallowed, and paths added
	 * before it remain in files.
	 */
	private void processMimeMessage(MimeMessage m, List<String> files, File dir, BodyPart parent, ArrayList<Message> attachMsgList, boolean nestedProcess) {		
		try {
			Enumeration allHeadersEnumuration = m.getAllHeaderLines();
    		
    		Map<String,String> headers = new HashMap<String,String>(); 
    		
			while (allHeadersEnumuration.hasMoreElements()){
	    		String s = allHeadersEnumuration.nextElement().toString();
	    		addHeaderToMap(s, headers);		    		
	    	}
			
			if (m.isMimeType("multipart/signed")) {					
					// For multipart/signed only the signed content is processed; the signature
					// part is not written, and non-multipart signed content is ignored.
					SMIMESigned s = new SMIMESigned((MimeMultipart)m.getContent());
					MimeBodyPart content = s.getContent();
					Object cont = content.getContent();
					if (cont instanceof Multipart) {
						Multipart mp = (Multipart)cont;
						processMultiPart(files, dir, attachMsgList, mp, headers, nestedProcess);												
					}
					
					
				} 
			else {				
				Object content = m.getContent();
        		        		
				if(content instanceof String) {
		        	boolean isMail = false;
		    		// Text content takes the enclosing part's file name; at top level (parent
		    		// null) or without a name it is treated as a mail named subject plus ".msg".
		    		String name = parent != null ? (parent.getFileName() != null ? parent.getFileName() : null) : null;  
		    		String subject = headers.get("Subject");
		    		if ( name == null){
		    			isMail = true;
		    			name = subject.concat(".msg");
		    			name = filterUnsupportedChars(name);
		    			
		    		}
		    		File f = fileInDir(dir, name);

		            OutputStream fileOut = null;
		            try { 
		    		fileOut = new FileOutputStream(f);
		    		String contentOfString = (String)content;
		    		// Mail text becomes a Message in attachMsgList instead of being written, so
		    		// its path is not added to files.
		    		if (isMail){		    			
		    			Message msg = generateMessageObject(headers, subject, contentOfString);		    			
		    			attachMsgList.add(msg);
		             }else {
		            	 fileOut.write(contentOfString.getBytes()); 	
		            	 files.add(f.getAbsolutePath());
		             }
		                  
		            } finally {
		                if (fileOut != null) {
		                    fileOut.close();
		                }
		            }
	            }
				else if (content instanceof MimeMultipart){
					Multipart mp = (Multipart)content;
					processMultiPart(files, dir, attachMsgList, mp, headers, nestedProcess);				
				}
			}

		}catch (Exception e) {
			System.err.println("Msg2txt.processSignedAttachment(): failed to read the file. exception is  " + e.getMessage());
		            
		}
	
	}

	/**
	 * Walks the parts of a multipart. Text parts are either written or turned into mail Messages,
	 * binary stream parts are written under their Content-Disposition name, and MimeMessage parts
	 * recurse with nested set. In nested mode named text, binary parts and further MimeMessages
	 * are skipped, and only nested multiparts are descended into.
	 */
	private void processMultiPart(List<String> files, File dir,
			ArrayList<Message> attachMsgList, Multipart mp,
			Map<String, String> headers, boolean processingNesterElement) throws MessagingException,
			IOException, FileNotFoundException {
		int count = mp.getCount();
		for (int i =0; i < count; i++) {
			BodyPart m = mp.getBodyPart(i);
		Object part = m.getContent();

		if(part instanceof String  ) {
			// Part 0 is skipped, so a leading text part such as the message body is never written
			// or turned into a Message.
			if (i != 0){
			boolean isMail = false;
			String name = (m.getFileName() != null ?  m.getFileName() : null);
			String subject = headers.get("Subject");
			if ( name == null){
				isMail = true;
				name = subject.concat(".msg");
				name = filterUnsupportedChars(name);
			}
			else if (processingNesterElement){
			// In nested mode a named text part is skipped entirely.
			continue;
			}
			File f = fileInDir(dir, name);

			OutputStream fileOut = null;
			 try {
				    fileOut = new FileOutputStream(f);
			    	String contentOfString = (String)part;
			     	if(isMail) {
			     		Message msg = generateMessageObject(headers, subject, contentOfString);		    			
			     		attachMsgList.add(msg);
		    	    }					    
			    	else {
			    		fileOut.write(contentOfString.getBytes());				   
			    		files.add(f.getAbsolutePath());
			    	}
			     }  finally {
			            if (fileOut != null) {
			                fileOut.close();
			          }
			      }			    	
			    	
		}
	   }else if (part instanceof SharedByteArrayInputStream) {
				if (!processingNesterElement){
					SharedByteArrayInputStream stream = (SharedByteArrayInputStream)part;
					// The name comes from Content-Disposition; a part without that header is saved
					// as "Attachement".
					String filenameHdr = extractFileNameFromCrypt(m);
					System.out.println("Msg2txt.processSignedAttachment():" + filenameHdr);
					// The buffer is sized by available() and filled by a single read call.
					int size = stream.available();
					byte[] read = new byte[size];
					stream.read(read, 0, size);
					try {
						stream.close();
					}catch(Exception e) {
						System.out.println("Msg2txt.processSignedAttachment():Encrypted Stream close failed. ignoring");
					}
					File f = writeToFile(dir, filenameHdr, read);
					if (f!= null) {
						files.add(f.getAbsolutePath());
					}
				  }				
			  }else if (part instanceof FilterInputStream) {
				  if (!processingNesterElement){
					FilterInputStream stream = (FilterInputStream)part;
					String filenameHdr = extractFileNameFromCrypt(m);
					System.out.println("Msg2txt.processSignedAttachment():" +filenameHdr);
					int size = stream.available();
					byte[] read = new byte[size];
					stream.read(read, 0, size);
					try {
						stream.close();
					}
					catch (Exception e){
						System.out.println("Msg2txt.processSignedAttachment():Encrypted Stream close failed. ignoring");
					}
					File f = writeToFile(dir, filenameHdr, read);
					if (f!= null) {
						files.add(f.getAbsolutePath());
					}
				   }   
		    }else if (part instanceof MimeMessage){
		    	if (!processingNesterElement){
				MimeMessage mm = (MimeMessage)part;
			    // Passes this part as parent so that text content inside the message is named
			    // after this part's file name.
			    processMimeMessage(mm, files, dir, m ,attachMsgList,true);
		    	}
			}
				//possible multi-fold recursion
			else if (part instanceof MimeMultipart && processingNesterElement){

			    	MimeMultipart mmp = (MimeMultipart)part;
			  			 processMultiPart(files, dir, attachMsgList, mmp, headers, true);
					}									
			}
		}
	
	
    /**
     * Builds a Message from a header map: body text, subject, From as email and display name, and
     * Date both as the raw creation string and as a parsed Date.
     */
    private Message generateMessageObject(Map<String, String> headers, String subject, String contentOfString) {

    	Message msg = new Message();

    	msg.setBodyText(contentOfString);
		msg.setSubject(subject);

		msg.setFromEmail(headers.get("From"));
		msg.setCreationDate(headers.get("Date"));
		try {
			// Uses the lenient Date(String) parser; any failure, including a missing Date header,
			// is printed and leaves the date unset.
			msg.setDate(new Date(headers.get("Date")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		msg.setDisplayTo(headers.get(""));
		msg.setFromEmail(headers.get("From"));
		msg.setMessageId(headers.get("Message-ID"));

		msg.setToEmail(headers.get(""));
		msg.setFromName(getFromName(headers.get("From")));
		msg.setRecipients(getRecipients(headers.get(""), headers.get(""), headers.get("")));

		msg.setDisplayCc(getCC(headers.get("")));
		msg.setDisplayBcc(getBcc(headers.get("")));
		return msg;
	}

	/**
	 * Splits on commas, then each entry at '<', and keeps the text before '<' as a name only if it
	 * has no '@'; quotes turn into spaces and are trimmed, so "\"Ann Lee\" <ann@host>" gives Ann
	 * Lee, while a bare address entry is dropped. Names are joined with commas.
	 */
	private String getCC(String string) {
		String cc = "";
		if (string == null || string.isEmpty()) {
			return "";
		}
		String[] receips = string.split(",");
		if (receips != null && receips.length >= 1) {
			for (String receipientPart : receips) {
				String[] receipParts = receipientPart.split("<");
				if (receipParts != null && receipParts.length >= 1) {
					String name = null;
					String r1 = receipParts[0];
					if (!r1.contains("@")){
						name = r1.replace('"', ' ').trim() ;
					}
					
					if (name != null) {
						if (cc.length() > 0){
							cc = cc.concat(",");
						}
						cc = cc.concat(name);
					}
				}
				
			}
		}
		return cc;
		
	}
	
	/**
	 * Same rules as getCC: names only, comma-joined, and entries whose leading text contains '@'
	 * are left out.
	 */
	private String getBcc(String string) {
		String bcc = "";
		if (string == null || string.isEmpty()) {
			return "";
		}
		String[] receips = string.split(",");
		if (receips != null && receips.length >= 1) {
			for (String receipientPart : receips) {
				String[] receipParts = receipientPart.split("<");
				if (receipParts != null && receipParts.length >= 1) {
					String name = null;
					String r1 = receipParts[0];
					if (!r1.contains("@")){
						name = r1.replace('"', ' ').trim() ;
					}
					
					if (name != null) {
						if (bcc.length() > 0){
							bcc = bcc.concat(",");
						}
						bcc = bcc.concat(name);
					}
				}
				
			}
		}
		return bcc;
	}

	/**
	 * Concatenates entries from the three strings in order, skipping any that are null or empty;
	 * no duplicates are removed.
	 */
	private List<RecipientEntry> getRecipients(String recipientString, String getccString,
			String bccString) {
		List<RecipientEntry> recipient = new ArrayList<RecipientEntry>();
		if (recipientString != null && !recipientString.isEmpty()) {
			processReceipitentsInOneHeader(recipientString, recipient);
		}
		if (getccString != null && !getccString.isEmpty()) {
			processReceipitentsInOneHeader(getccString, recipient);
		}
		if (bccString != null && !bccString.isEmpty()) {
			processReceipitentsInOneHeader(bccString, recipient);
		}
		return recipient;
	}

	/**
	 * Each comma-separated entry becomes one RecipientEntry. If the text before '<' contains '@'
	 * it is the email and the name stays null; otherwise it is the name and the text after '<'
	 * without '>' is the email, so "\"Ann\" <ann@host>" gives name Ann and email ann@host. A name
	 * with no '<' gets a null email.
	 */
	private void processReceipitentsInOneHeader(String recipientString,
			List<RecipientEntry> recipient) {
		String[] receips = recipientString.split(",");
		if (receips != null && receips.length >= 1) {
			for (String receipientPart : receips) {
				String[] receipParts = receipientPart.split("<");
				if (receipParts != null && receipParts.length >= 1) {
					String name = null;
					String email = null;
					String r1 = receipParts[0];
					if (r1.contains("@")){
						email = r1.replace('<', ' ').replace('>', ' ').trim();
					}else {
						name = r1.replace('"', ' ').trim() ;
						if (receipParts.length >=2) {
							email = receipParts[1].replace('<', ' ').replace('>', ' ').trim();
						}
					}
					RecipientEntry rE = new RecipientEntry();
					rE.setToEmail(email);
					rE.setToName(name);
					recipient.add(rE);
				}
				
			}
		}
	}

	/**
	 * Returns the trimmed text before the first '<' with quotes removed; a bare address without
	 * '<' is returned whole, and null or empty input gives null.
	 */
	private String getFromName(String fromPart) {
		String from = null;
		if (fromPart == null || fromPart.isEmpty()) {
			return from;
		}
		String[] froms = fromPart.split("<");
		if (froms != null && froms.length >= 1) {
			 from = froms[0];
			 from = from.replace('"', ' ').trim();
		}
		return from;
	}

	/**
	 * Name is the text before the first ':'; the value starts two characters past the name to skip
	 * the colon and one space. For example "Subject: Hi" gives len 8 and substring(9) "Hi". A line
	 * such as "X:" makes substring throw, which reaches the caller's catch.
	 */
	private void addHeaderToMap(String s, Map<String,String> headers){
		String headerName = (s != null ? s.split(":")[0] : null);
		if (headerName != null){
			int len = headerName.length() + 1;
			String headerValue =  s.substring(len + 1);
			if (headerValue != null){
				headerValue = headerValue.trim();
			}
			headers.put(headerName, headerValue);
		}
	}	
	
	/**
	 * Returns the written file, or null after printing a message if opening or writing fails;
	 * close in finally can still throw.
	 */
	private File writeToFile(File dir, String filenameHdr, byte[] read) throws IOException {
		File f = fileInDir(dir, filenameHdr);
		OutputStream fileOut = null;
		
		try {
		       fileOut = new FileOutputStream(f);
		       fileOut.write(read);		       		  
		}catch (Exception e){
			System.out.println("Msg2txt.processSignedAttachment():File write failed");
			return null;
		 }finally {
			     if (fileOut != null) {
			         fileOut.close();
			     }
		 }
		return f;
	}

	/**
	 * Keeps only the last name component, so "sub/r.pdf" is written as r.pdf directly in dir and
	 * cannot leave it.
	 */
	private File fileInDir(File dir, String name) {
		return new File(dir, new File(name).getName());
	}

	/**
	 * Takes the first Content-Disposition value, everything after its first '=' with quotes
	 * removed, so filename="r.pdf" yields r.pdf; without '=' indexOf is -1 and the whole header is
	 * used.
	 */
	private String extractFileNameFromCrypt(BodyPart m) throws MessagingException {
		String[] headers = m.getHeader("Content-Disposition");
		String filenameHdr = "Attachement";
		if (headers != null && headers.length > 0) {
			String header = headers[0];
			String quotedName = header.substring(header.indexOf('=')+1);
			filenameHdr = filterUnsupportedChars(quotedName.replace("\"", ""));
		}
		return filenameHdr;
	}
	
    /**
     * Null gives "". MIME encoded-word names are decoded, and anything that fails to decode, such
     * as a plain name, is kept as is.
     */
    private String filterUnsupportedChars(String name) {
        if(null == name) return "";
        String converted;
        try {
            converted = MimeUtility.decodeWord(name);
        } catch (ParseException | UnsupportedEncodingException e) {
            converted = name;
        }
        if (SystemUtils.IS_OS_LINUX) {
            // On Linux each run of slashes is removed, so "a/b.txt" becomes "ab.txt", and the
            // result is trimmed.
            return converted.replaceAll("/+", "").trim();
        } else {
            return converted.replaceAll("", "").trim();
        }
    }
    
    /**
     * Processes each argument as a .msg path and keeps going after a failure; IOExceptions are
     * reported per file and ChunkNotFoundException traces are printed.
     */
    public static void main(String[] args) {
        /*
         * We were not provided with file names
         */
        if (args.length <= 0) {
            System.err.println("No files names provided");
        } else {

            MailMsgBean bean;

            /*
             * Iterate over all the files provided in the command line
             */
            for(int i = 0; i < args.length; i++) {
                try {
                    Msg2txt processor = new Msg2txt(args[i]);
                    bean = processor.processMessage();

                    if(bean.getMsgBody() == null) {
                    }
                } catch (IOException e) {
                    System.err.println("Could not process " + args[i] + ": " + e);
                } catch (ChunkNotFoundException e) {
					e.printStackTrace();
				}
            }
        }
    }

}
