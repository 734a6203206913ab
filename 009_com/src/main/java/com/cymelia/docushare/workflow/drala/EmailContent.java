/*
 * Sends one workflow email over SMTP and can attach repository documents to it. perform() reads
 * the mail settings from system properties, then reads sender, recipients, subject, body, content
 * type and document handles from task attributes, mostly through getValue. It builds a multipart
 * MIME message from these and sends it with Transport.send. Each directly named document or
 * version it attaches also gets an access entry on its document through logHistory. Any failure
 * inside the send path ends as a RuntimeException.
 */
package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Email;
import com.zalbetra.workflow.Key;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSApprovable;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWorkspace;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.workflow.impl.DSEmailDocumentsTaskImpl;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class EmailContent extends Email {

	public EmailContent(Key key)
	{
	    super(key);
	}
	
	/**
	 * Adds a local "Task_Initialized" attribute holding the String "false" only when the attribute
	 * is not already there, so repeated calls leave it as it is.
	 */
	public void initialized(){
		if(!attributeExists("Task_Initialized", Boolean.FALSE)){
			System.out.println("Added Initialized flag.");
	        addAttribute("Task_Initialized", "false",  "java.lang.String", Boolean.FALSE);
		}
	}
	
    /**
     * Runs in fixed stages: SMTP setup, sender, TO, CC, subject and body, attachments, then send.
     * A missing sender or recipient stops the run before anything is sent.
     */
    public final void perform()
    {
    	Properties props = new Properties();

    	//set the smtp server
    	String smtpServer = System.getProperty("DWE.SMTPSERVER");
        String smtpPort = System.getProperty("DWE.SMTPPORT");
        String sTemp = System.getProperty("dw.smtp");
        // When dw.smtp is unset, the DWE values are used; when set,
        // "host:port" overrides both DWE values, e.g. "mail.local:2525" gives host mail.local and
        // port 2525.
        if (sTemp != null) {
        StringTokenizer stSMTP = new StringTokenizer(sTemp, ":");
        if (stSMTP.hasMoreTokens()) smtpServer = stSMTP.nextToken();
        if (stSMTP.hasMoreTokens()) smtpPort = stSMTP.nextToken();
		else smtpPort = "25";
        }
		System.out.println("EmailContent.perform(): smtpServer = " + smtpServer + ", smtpPort = " + smtpPort);
        // Without dw.smtp, the host or port can still be null here when the DWE values are unset.
        if (smtpServer == null || smtpPort == null) {
        	// This is thrown before the try block, so it is not wrapped by the catch at the end of
        	// the method.
        	throw new RuntimeException("Null smtpServer or smtpPort");
        }
        DSSession dssession;
        props.put("mail.smtp.host", smtpServer);
        props.put("mail.smtp.port",smtpPort);
        // The host and port travel to JavaMail only through these properties, and a new mail
        // session is built on each call.
        Session mailsession = Session.getInstance(props);
        mailsession.setDebug(false);
       
        try
        {
            MimeMessage msg = new MimeMessage(mailsession);

            String value;
            //set from
            String senderEmail;
            String emailName;
            String mAdminEmail;
            String userEmail;
            value = getValue("FROM_EMAIL");
            System.out.println("EmailContent.perform(): from email = " + value);
            
        	// The DocuShare session comes from this task's workflow, and its login principal
        	// supplies the default sender address and display name.
        	dssession = WorkflowUtility.getDSSession(DSTaskWrapper.wrapTask(this).getWorkflow());
    		DSUser user = (DSUser )dssession.getLoginPrincipal();
			userEmail = user.getEmail();
			System.out.println("EmailContent.perform(): from userEmail = " + userEmail);
			emailName = user.getUserName();
    		System.out.println("EmailContent.perform(): from emailName = " + emailName);
    		
    		senderEmail = userEmail;
    		System.out.println("EmailContent.perform(): from senderEmail = " + senderEmail);

            // If the logged-in user has no email, the admin address stands in for both senderEmail
            // and userEmail, with a fixed display name.
            if (senderEmail == null || senderEmail.length() == 0) {
            	 senderEmail = RemoteUtility.getAdminEmail();
            	 emailName = "Docushare Workflow";
            	 userEmail = senderEmail;
            }
            
            // FROM_EMAIL defaults to the sender's own address, so the Sender header below is set
            // only when FROM_EMAIL names a different address.
            if (value == null) value = userEmail;
            
            String sender = null;
            // For example, with user email u@x and FROM_EMAIL f@x, both Sender and From become
            // f@x. Sender carries the user's name and From carries emailName.
            if (!userEmail.equals(value)) {
            	InternetAddress i = null;
            	if (value != null) {
            		i = new InternetAddress(value,user.getUserName());
            	}
            	msg.setHeader("Sender", i.toString());
            	sender = i.toString();
            }
            
            if (value == null) {
            	System.out.println("Missing sender email address");
            	throw new DSException(DSException.WORKFLOW_MISSING_REMOTE_TASK_ATTRIBUTE, "Missing sender email address");
            }
            
            mAdminEmail = value;

            InternetAddress i = new InternetAddress(mAdminEmail,emailName);
            msg.setFrom(i);

            String from = i.toString();
            String to = null;
            
            //set to
            value = getValue("TO_EMAIL");
            to = value;
            System.out.println("EmailContent.perform(): value (to) senderEmail = " + value);
            
            if (value == null) {
            	System.out.println("Missing receiver email address");
            	throw new DSException(DSException.WORKFLOW_MISSING_REMOTE_TASK_ATTRIBUTE,"Missing receiver email address");
            }
            // TO_EMAIL may list several addresses separated by semicolons, commas or spaces. Each
            // token is passed to expandEmail, and only non-empty results are kept.
            StringTokenizer st2 = new StringTokenizer(value.trim(), ";, ");
            String recipientEmail = "";
            while(st2.hasMoreTokens())
            {
                String tok2 = st2.nextToken();
                String sRecipient = new DSEmailDocumentsTaskImpl().expandEmail(dssession, tok2);
                // Each kept address is followed by a comma, so "a@x;b@y" becomes "a@x,b@y,", which
                // is then handed to InternetAddress.parse.
                if (sRecipient != null && sRecipient.length() > 0) recipientEmail += sRecipient+",";
            }
            System.out.println("EmailContent.perform(): recipient email : "+ recipientEmail);
            if(recipientEmail.indexOf(",") > -1 || recipientEmail.indexOf(" ") > -1 || recipientEmail.indexOf(";") > -1) {
            	msg.setRecipients(Message.RecipientType.TO,
                        		InternetAddress.parse(recipientEmail));
            } else if (recipientEmail != null && recipientEmail.length() > 0) {
            	msg.setRecipient(Message.RecipientType.TO,
            		new InternetAddress(recipientEmail));    	
            } else {
            	System.out.println("Missing recipient email address");
            	throw new DSException(DSException.WORKFLOW_MISSING_REMOTE_TASK_ATTRIBUTE, "Missing receiver email address");
            }

            //set cc
            String ccEmail;
            // CC_EMAIL is read only as a local attribute, without getValue's shared fallbacks. A
            // blank value after trimming adds no CC.
            ccEmail = (String) getAttribute("CC_EMAIL", Boolean.FALSE);
            if (ccEmail != null) {
                ccEmail = ccEmail.trim();
                if (ccEmail.length() > 0) {
                    if(ccEmail.indexOf(",") > -1 || ccEmail.indexOf(" ") > -1 || ccEmail.indexOf(";") > -1) {
                    	msg.addRecipients(Message.RecipientType.CC, InternetAddress.parse(ccEmail));
                    } else {
                    	msg.addRecipient(Message.RecipientType.CC, new InternetAddress(ccEmail));
                    }
                }
            }
            
            // The recipient list is read here only to print it, and any exception is caught so
            // that logging cannot stop the send.
            try {
	            Address[] recipients = msg.getAllRecipients();
	            
	            System.out.println("DSEmailDocumentsTask.perform(): msg.getAllRecipients():");
	            for (int n=0; n<recipients.length; n++) {
	            	System.out.println("  " + recipients[n]);
	            }
            } catch (Exception e) {
            	System.out.println("DSEmailDocumentsTask.perform(): msg.getAllRecipients(): " + e);
            }
            
            //set message subject
            value = getValue("SUBJECT");
            String subject = "";
            if (value == null) { subject = ""; 	}
            else { subject = value; }
            // The subject is encoded under the MIME name of UTF-8, so non-ASCII subjects survive
            // the headers.
            msg.setSubject(subject, MimeUtility.mimeCharset("UTF-8"));

            //set message
            value = getValue("MESSAGE"); 
            String message = "";
            if (value == null) { message = ""; }
            else { message = value; }
            
            //set message content
            value = getValue("CONTENT"); 
            
            if (("" + value).length()==0) value = null;
            String contentType = "";
            // CONTENT, when set, is used as the full MIME type of the body part, and HTML in UTF-8
            // is the default.
            if (value == null) { contentType = "text/html;charset=UTF-8"; }
            else { contentType = value; }
            
            // The body text is always the first part, and attachments follow in the order their
            // handles are listed.
            Multipart multiPart = new MimeMultipart();
            MimeBodyPart textBodyPart = new MimeBodyPart();
            textBodyPart.setContent( message, contentType );
            multiPart.addBodyPart(textBodyPart);
            
            MimeBodyPart attachBodyPart = null;
            
            //add attachment
            String docHandles;
            // DOCUMENT_HANDLES is a comma-separated list of handle strings read only as a local
            // attribute, and each entry is trimmed before it is looked up.
            docHandles = (String) getAttribute("DOCUMENT_HANDLES", Boolean.FALSE);
            if (docHandles != null) {
            	System.out.println("EmailContent.perform(): docHandles = " + docHandles);
                StringTokenizer st = new StringTokenizer(docHandles, ",");
                while(st.hasMoreTokens())
                {
                    String tok = st.nextToken().trim();
                    DSObject dsObj = dssession.getObject(new DSHandle(tok), DSSelectSet.NO_PROPERTIES);
                    
                    // Documents, versions and approvables are attached directly below, and any
                    // other object is treated as a container whose linked objects are attached
                    // instead.
                    boolean docOrVers =     
                    	   dsObj instanceof DSDocument ||
                     	   dsObj instanceof DSVersion ||
                      	   dsObj instanceof DSApprovable;
                    
                    if (!docOrVers) {
                      	// Workspaces are followed along "workspace" links and any other container
                      	// along "containment" links.
                      	String linkType = "containment";
                      	if (dsObj instanceof DSWorkspace) {
                        	linkType = "workspace";
                      	}
                      	                                       
                        DSObjectIterator objItr = dsObj.getDestinations(linkType,1,DSSelectSet.NO_PROPERTIES);
                        
                        while (objItr.hasNext()) {
                          	DSObject obj = objItr.nextObject();
                           	// Only documents and versions inside the container are attached. A
                           	// document gives its first content element and a version gives the
                           	// first element of its preferred rendition.
                           	if (!(obj instanceof DSDocument) && !(obj instanceof DSVersion)) continue;
                          	 
                           	DSContentElement docContent = null;
                          	if (obj instanceof DSDocument) {
                          		docContent = ((DSDocument) obj).getContentElements()[0];
                          	}
                          	else if (obj instanceof DSVersion) 
                          	{
                         	  	docContent = ((DSVersion )obj).getPreferredRendition(DSSelectSet.NO_PROPERTIES).getContentElements()[0];
                          	} 
                          	else continue;
                      	                
                        	if (docContent == null) {
                        		continue;
                        	}
                          	 
                          	// The attachment bytes are read from the local file of the content
                          	// element, and its preferred file name is used as the attachment name.
                          	FileDataSource source = new FileDataSource(docContent.getLocalFileName());
                          	attachBodyPart = new MimeBodyPart();
                          	attachBodyPart.setDataHandler(new DataHandler(source));
                          	attachBodyPart.setFileName(docContent.getPreferredFileName());
                          	multiPart.addBodyPart(attachBodyPart);
	                      	System.out.println(tok + ": attached document " + obj.getHandle().toString());
                        		                      	 
		                } // while objItr
                    
                        // Skips the direct-attachment path below, so objects found through a
                        // container get no logHistory entry.
                        continue;
                      }
                    
                   	DSContentElement docContent = null;
                   	DSDocument doc = null;
                    if (dsObj instanceof DSDocument) {
                        	docContent = ((DSDocument) dsObj).getContentElements()[0];
                        	doc = (DSDocument) dsObj;
                    }
                    else if (dsObj instanceof DSVersion) 
                    {
                       docContent = ((DSVersion)dsObj).getPreferredRendition(DSSelectSet.NO_PROPERTIES).getContentElements()[0];
                       // For a version, the history entry is recorded on its parent document while
                       // the content comes from the version's preferred rendition.
                       doc = ((DSVersion) dsObj).getDocument(DSSelectSet.NO_PROPERTIES);
                      }
                    else if (dsObj instanceof DSApprovable)
                      {
                            // Reaching this branch aborts the whole send through the outer catch,
                            // so no mail goes out.
                            throw new Exception("DSApprovable has no API getContentElements() to email content");
                      }
                      else 
                      {
                            continue;
                      }
                      
                      if (docContent == null) {
                        continue;
                      }

                	// The history entry is written before the part is attached, so a later failure
                	// while attaching or sending still leaves the entry in place.
                	logHistory(dssession, doc, docContent, senderEmail, from, to, ccEmail, subject, message, contentType);
                      
                      // Finished checking object type.  Now set the content
                      
                	FileDataSource source = new FileDataSource(docContent.getLocalFileName());
                	attachBodyPart = new MimeBodyPart();
                	attachBodyPart.setDataHandler(new DataHandler(source));
                	attachBodyPart.setFileName(docContent.getPreferredFileName());
                	multiPart.addBodyPart(attachBodyPart);
                	System.out.println("attached document "+tok);
                }
            }
            
            // The send date is set just before sending, so it reflects when the message left and
            // not when it was built.
            msg.setContent(multiPart);
            msg.setSentDate(new Date());
            System.out.println("EmailContent.perform(): before Transport.send(msg) to " + recipientEmail);
            Transport.send(msg);
            System.out.println("EmailContent.perform(): sent email to " + recipientEmail);
        }
        catch(Exception ex)
        {
            System.out.println("EmailContent.perform(): "+ex);
            // Every failure in the try, including the DSExceptions for missing addresses, reaches
            // the caller as a RuntimeException with the original as its cause.
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Records the mail's sender, from, to, cc, subject, body and content type as a property set
     * attached to an access entry on the document's handle. The type codes are passed exactly as
     * given.
     */
    void logHistory( DSSession session, DSDocument obj, DSContentElement rend,
    		String sender, String from, String to, String cc, String subject, String text, String encoding )
  	  throws DSException {
  
  		DSPropSet set = new DSPropSet();
    
  		set.addPropVal( "sender", 14, sender, null, null );
  		set.addPropVal( "from", 14, from, null, null );
  		set.addPropVal( "to", 14, to, null, null );
  		set.addPropVal( "cc", 14, cc, null, null );
  		set.addPropVal( "subject", 10, subject, null, null );
  		set.addPropVal( "body", 11, text, null, null );
  		set.addPropVal( "encoding", 10, encoding, null, null );
  
  		session.addAccessEntry( 501, obj.getHandle(), set, null );
	}
    
    /**
     * Updates the attribute if it exists, otherwise creates it using the runtime class name of
     * value as its type, so value must be non-null on that path.
     */
    public void setAttribute(String name, Serializable value, Boolean shared)
    {
        if(attributeExists(name, shared))
        {
        	super.setAttribute(name, value, shared);
            return;
        } else
        {
            addAttribute(name, value, value.getClass().getName(), shared);
            return;
        }
    }
    
  
    // Looks the key up as local, shared, and with the "_shared" suffix; empty counts as unset
    private String getValue(String sKey)
    {
    	String value = null;
    	// Lookup order is local key, shared key, then key plus "_shared" as shared and finally as
    	// local, so "SUBJECT" falls back to "SUBJECT_shared".
    	value = (String) getAttribute(sKey, Boolean.FALSE);
		System.out.println("EmailContent.getValue (1): value >" + value + "<");
        if (value == null) {
        	value = (String) getAttribute(sKey, Boolean.TRUE);
    	
    		System.out.println("EmailContent.getValue (2): value >" + value + "<");
        }
        if (value == null) {
    		value = (String) getAttribute(sKey+"_shared", Boolean.TRUE);
    		System.out.println("EmailContent.getValue (3): value >" + value + "<");
        }
        if (value == null) {
        	value = (String) getAttribute(sKey+"_shared", Boolean.FALSE);
    		System.out.println("EmailContent.getValue (4): value >" + value + "<");
        }
        // An empty local value is returned as null without trying the fallbacks, because only a
        // null result moves on to the next lookup.
        if (value != null && value.length()==0) value = null;
    	return value;
    }
}
