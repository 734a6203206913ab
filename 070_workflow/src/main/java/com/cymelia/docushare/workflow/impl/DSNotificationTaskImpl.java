/*
 * Sends one e-mail through JavaMail as a synchronous workflow task. The setters forward each
 * message field to the remote task. perform reads them back as task attributes, builds a
 * MimeMessage and sends it with Transport.send. The mail session comes from SMTPSenderUtil when it
 * has one, otherwise from system properties. Any failure, including a missing sender or recipient,
 * surfaces as a DSException.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.emailService.SMTPSenderUtil;
import com.cymelia.docushare.workflow.DSNotificationTask;
import com.cymelia.docushare.workflow.drala.RemoteUtility;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

public class DSNotificationTaskImpl extends DSSynchronousTaskImpl
    implements DSNotificationTask, Serializable {

    /**
     * Cast copy of the remote task; the setters need setRemoteDSTask called first.
     */
    private RemoteDSNotificationTask tTask = null;

    public void setRemoteDSTask(RemoteDSTask remoteTask) {
        super.setRemoteDSTask(remoteTask);
        tTask = (RemoteDSNotificationTask) remoteTask;
    }

    /**
     * Each setter forwards one message field and turns a RemoteException into a network-problem
     * DSException.
     */
    public void setToEmail(String toEmail)
        throws DSException {
        try {
            tTask.setToEmail( toEmail );
        } catch ( RemoteException ex )  {
            throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, ex );
        }
    }

    public void setCcEmail(String ccEmail)
        throws DSException {
        try {
            tTask.setCcEmail( ccEmail );
        } catch ( RemoteException ex )  {
            throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, ex );
        }
    }

    public void setFromEmail(String fromEmail)
        throws DSException {
        try {
            tTask.setFromEmail( fromEmail );
        } catch ( RemoteException ex )  {
            throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, ex );
        }
    }

    public void setSubject(String subject)
        throws DSException {
        try {
            tTask.setSubject( subject );
        } catch ( RemoteException ex )  {
            throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, ex );
        }
    }

    public void setMessage(String msg)
        throws DSException {
        try {
            tTask.setMessage( msg );
        } catch ( RemoteException ex )  {
            throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, ex );
        }
    }

    public void setContentType(String content)
        throws DSException {
        try {
            tTask.setContentType( content );
        } catch ( RemoteException ex )  {
            throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, ex );
        }
    }

    public void setSenderName(String sender)
        throws DSException {
        try {
            tTask.setSenderName( sender );
        } catch ( RemoteException ex )  {
            throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, ex );
        }
    }

    /**
     * Nothing to load; perform reads every field from task attributes.
     */
    public final void load() throws DSException {
    }

    public final void perform() throws DSException {
        try {

          Session session = SMTPSenderUtil.getSession();
    	    
          // Fallback when no shared session exists: DWE.SMTPSERVER and DWE.SMTPPORT are read
          // first, then overridden by dw.smtp when it is set.
          if (session==null){  
            Properties props = new Properties();
                
            String smtpServer = System.getProperty("DWE.SMTPSERVER");
            String smtpPort = System.getProperty("DWE.SMTPPORT");

            // dw.smtp holds the SMTP server as host[:port]
            String sTemp = System.getProperty("dw.smtp");
            System.out.println("DSNotificationTaskImpl.perform(): dw.smtp = " + sTemp);
            if (sTemp != null) {
            // For example "smtp1:2525" gives server smtp1 and port 2525, while "smtp1" alone gives
            // port 25.
            StringTokenizer stSMTP = new StringTokenizer(sTemp, ":");
            if(stSMTP.hasMoreTokens())
        	smtpServer = stSMTP.nextToken();
            if(stSMTP.hasMoreTokens())
        	smtpPort = stSMTP.nextToken();
            else
        	smtpPort = "25";
            }

            System.out.println("DSNotificationTaskImpl.perform(): smtpServer = " + smtpServer + ", smtpPort = " + smtpPort);
                
            props.put("mail.smtp.host", smtpServer);
            props.put("mail.smtp.port", smtpPort);
                
            session = Session.getInstance(props);
	    }

            session.setDebug(false);
            MimeMessage msg = new MimeMessage(session);

            Object value = null;
            // Sender falls back to the admin address
            value = getAttribute("FROM_EMAIL");
            // Sender address is FROM_EMAIL, else the admin address; if both are null no message is
            // sent.
            value = value == null ? RemoteUtility.getAdminEmail() :value;
            if( value == null ) {
            	System.out.println("Missing sender email address");
                throw new DSException("Missing sender email address");
            }
            String mAdminEmail = (String)value;
            // Default display name, replaced by SENDER_NAME only when that is non-empty.
            String sender_name = "DocuShare Workflow";
            value = (String)getAttribute("SENDER_NAME");
    		if(value == null || ((String)value).length() == 0) {
    			System.out.println("DSNotificationTaskImpl.perform(): Missing sender name or sent by admin.");
    		}else {
    			sender_name = (String)value;	
    		}
    		
    		// The From address supplied by SMTPSenderUtil takes priority; the resolved sender
    		// address is used only when that returns null.
    		InternetAddress i = SMTPSenderUtil.getFrom(sender_name);
    		if(i == null) { 
    			i =  new InternetAddress(mAdminEmail, sender_name);  	 
    		}
    		
            msg.setFrom( i );

            value = (String)getAttribute("TO_EMAIL");
            if( value == null ) {
            	System.out.println("Missing receiver email address");
                throw new DSException( "Missing receiver email address");
            }
            String recepientEmail = ((String)value).trim();
            // A comma, space or semicolon marks a list that InternetAddress.parse splits into
            // several recipients; otherwise a single address is built.
            if (recepientEmail.indexOf(",")>-1 || recepientEmail.indexOf(" ")>-1 || recepientEmail.indexOf(";")>-1) {
                msg.setRecipients( Message.RecipientType.TO, InternetAddress.parse(recepientEmail) );
            } else {
                msg.setRecipient(Message.RecipientType.TO, new InternetAddress(recepientEmail));
            }
            String ccEmail = (String) getAttribute("CC_EMAIL");
            if( ccEmail != null ) {
                ccEmail = ccEmail.trim();
            }
            // CC is optional. A blank value after trimming is skipped.
            if (ccEmail != null && ccEmail.length() > 0) {
                if (ccEmail.indexOf(",")>-1 || ccEmail.indexOf(" ")>-1 || ccEmail.indexOf(";")>-1) {
                    msg.addRecipients( Message.RecipientType.CC, InternetAddress.parse(ccEmail) );
                } else {
                    msg.addRecipient(Message.RecipientType.CC, new InternetAddress(ccEmail));
                }
            }

            // Recipient logging has its own try, so a failure here never stops the send.
            try {
                Address[] recipients = msg.getAllRecipients();
        	System.out.println("DSNotificationTaskImpl.perform(): msg.getAllRecipients():");
        	for (int n=0; n<recipients.length; n++) {
        	    System.out.println("  " + recipients[n]);
        	}
            } catch (Exception ex) {
        	System.out.println("DSNotificationTaskImpl.perform(): msg.getAllRecipients(): " + ex);
            }

            value = getAttribute("SUBJECT");
            String subject = ( value==null ? "" : ((String)value) );
            // A null subject becomes empty; the subject is encoded with the UTF-8 charset.
            msg.setSubject(subject, MimeUtility.mimeCharset("UTF-8"));
            
            value = getAttribute("MESSAGE");
            String message = "";
            if(value != null){
                // A value containing a space is taken as plain text; one without is URL-decoded,
                // e.g. "Hello%20there" becomes "Hello there".
                if(((String)value).contains(" ")){
                    message = ((String)value);
                }else{
	                try{
	                	message = URLDecoder.decode((String)value, "UTF-8");
	                }catch(UnsupportedEncodingException e){
        	            System.out.println("DSNotificationTaskImpl.perform() decode failed: " + e.getMessage());
                		e.printStackTrace();
                	}catch(Exception e){
                		System.out.println("DSNotificationTaskImpl.perform() decode failed, It may due to original data is not encode. ignore it: " + e.getMessage());
                		message = (String)value;
                	}
                }
            }
            
            value = getAttribute("CONTENT");
            // The default content type is HTML in UTF-8; the same string sets the body's type.
            String content = ( value==null ? "text/html;charset=UTF-8" : ((String)value) );
            msg.setContent(message, content);
            msg.setSentDate(new Date());
            System.out.println( "DSNotificationTaskImpl.perform(): before Transport.send(msg) to " + recepientEmail );
            Transport.send(msg);
            System.out.println( "DSNotificationTaskImpl.perform(): sent email to " + recepientEmail );

        } catch (Exception e) {
            // Every exception, including the DSExceptions above, is wrapped in a new DSException
            // and thrown, so callers see send failures.
            System.out.println("DSNotificationTaskImpl.perform(): " + e);
            throw new DSException(e);
        }
    }

}
