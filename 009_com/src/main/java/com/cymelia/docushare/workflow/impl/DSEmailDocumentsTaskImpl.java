/*
 * Builds and sends one SMTP message from this task's attributes. perform takes the SMTP host and
 * port from system properties and picks the sender and From address from FROM_EMAIL, the logged-in
 * user's email, or the admin address. It expands TO_EMAIL tokens through expandEmail, adds
 * CC_EMAIL as given, and sends a multipart body holding the message text plus one attachment per
 * resolved document. For each document reached through a container it also records an access entry
 * through logHistory. The setter methods forward values to the remote stub tTask, so
 * setRemoteDSTask must run before any of them is called.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSApprovable;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWorkspace;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.workflow.DSEmailDocumentsTask;
import com.cymelia.docushare.workflow.drala.RemoteUtility;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.io.Serializable;
import java.rmi.RemoteException;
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

/**
 * <P>Implementation of the DSEmailDocumentsTask interface.
 *
 */
public class DSEmailDocumentsTaskImpl
     extends DSSynchronousTaskImpl
     implements DSEmailDocumentsTask, Serializable
{

     /**
      * Typed view of the same remote task the superclass receives; it stays null until
      * setRemoteDSTask runs, and every forwarding method dereferences it.
      */
     private RemoteDSEmailDocumentsTask tTask	= null;    /* Remote Task of this Task. */

    /**
     * Catch the impl object's stub so that we can get at it later.
     *
     * @param DStask
     *        The DSTask object of this Task object.
     */
    public void setRemoteDSTask(
	RemoteDSTask DStask) {

	// The superclass stores its own reference first; the cast below throws ClassCastException if
	// the stub is not a RemoteDSEmailDocumentsTask.
	super.setRemoteDSTask(DStask);

	tTask = (RemoteDSEmailDocumentsTask) DStask;
    }

    /**
     * Passes the handle through unchanged; a RemoteException becomes DSException with
     * NETWORK_COMMUNICATION_PROBLEM, the same wrapping each setter below uses.
     */
    public void addDocument(
	String docHandle) throws DSException {

    	try {
    	    tTask.addDocument(docHandle);

    	} catch(RemoteException ex) {

    	    throw new DSException(
		DSException.NETWORK_COMMUNICATION_PROBLEM,
		ex
	    );

    	}
    }

    public void setToEmail(String toEmail) throws DSException{
    	try {
	    tTask.setToEmail(toEmail);
	} catch(RemoteException ex) {
	    throw new DSException(
		DSException.NETWORK_COMMUNICATION_PROBLEM,
		ex
	    );
	}
    }

    public void setCcEmail(String ccEmail) throws DSException{
    	try {
	    tTask.setCcEmail(ccEmail);
	} catch(RemoteException ex) {
	    throw new DSException(
		DSException.NETWORK_COMMUNICATION_PROBLEM,
		ex
	    );
	}
    }

    public void setFromEmail(String fromEmail) throws DSException{
    	try {
	    tTask.setFromEmail(fromEmail);
	} catch(RemoteException ex) {
	    throw new DSException(
		DSException.NETWORK_COMMUNICATION_PROBLEM,
		ex
	    );
	}
    }

    public void setSubject(String subject) throws DSException{
	try {
	    tTask.setSubject(subject);
	} catch(RemoteException ex) {
	    throw new DSException(
		DSException.NETWORK_COMMUNICATION_PROBLEM,
		ex
	    );
	}
    }

    public void setMessage(String message) throws DSException {
    	try {
	    tTask.setMessage(message);
	} catch(RemoteException ex) {
	    throw new DSException(
		DSException.NETWORK_COMMUNICATION_PROBLEM,
		ex
	    );
	}
    }

    public void setContentType(String content) throws DSException {
    	try {
	    tTask.setContentType(content);
	} catch(RemoteException ex) {
	    throw new DSException(
		DSException.NETWORK_COMMUNICATION_PROBLEM,
		ex
	    );
	}
    }

    /**
     * Add a collection of Documents to the list
     * @param collectionHandle handle of the collection
     */
    public void addCollection(
        String collectionHandle)
            throws DSException
    {
	try {
            tTask.addCollection(collectionHandle);
        } catch(RemoteException ex) {

            throw new DSException(
                DSException.NETWORK_COMMUNICATION_PROBLEM,
                ex
            );
        }
    }

    /**
     * <P>Nothing is to be loaded.
     *
     * @exception
     *            DSException on error.
     */
    public final void load(
    ) throws DSException {

    }
    /**
     * Runs as one pass. The SMTP check throws directly, while later failures, such as a missing
     * sender or both recipients missing, are printed and rethrown wrapped in a new DSException.
     * Errors on a single attachment handle are only printed.
     */
    public final void perform(
    ) throws DSException {

        // Only mail.smtp.host and mail.smtp.port are placed in these properties.
        Properties props = new Properties();
        String smtpServer = System.getProperty("DWE.SMTPSERVER");
        // The DWE.* properties are only defaults; a non-null dw.smtp replaces the server and
        // always sets a port.
        String smtpPort = System.getProperty("DWE.SMTPPORT");

        // SMTP is given as host[:port], the port defaults to 25
        String sTemp = System.getProperty("dw.smtp");
        System.out.println("DSEmailDocumentsTaskImpl.perform(): dw.smtp = " + sTemp);
        if (sTemp != null) {
        // Example: "hostA:2525" gives server "hostA" and port "2525", and "hostA" gives port "25".
        // An empty dw.smtp yields no tokens, so the server keeps its DWE value and the port
        // becomes "25".
        StringTokenizer stSMTP = new StringTokenizer(sTemp,":");
	if (stSMTP.hasMoreTokens())
	      smtpServer = stSMTP.nextToken();
	if (stSMTP.hasMoreTokens())
	      smtpPort = stSMTP.nextToken();
	else
	      smtpPort = "25";
        }
        System.out.println("DSEmailDocumentsTaskImpl.perform(): smtpServer = " +
               smtpServer + ", smtpPort = " + smtpPort);
	// When dw.smtp is set the else branch above always sets a port; otherwise the DWE values are checked here.
	if (smtpServer != null && smtpPort != null) {
          props.put("mail.smtp.host", smtpServer);
          props.put("mail.smtp.port", smtpPort);
        } else {
          throw new DSException("Null smtpServer or smtpPort");
        }
        // getInstance builds a new session from props each time, not the shared default session.
        javax.mail.Session mailsession = javax.mail.Session.getInstance(props);
        mailsession.setDebug(false);

    	try {
            MimeMessage msg = new MimeMessage(mailsession);
            Object value = null;
            // An empty FROM_EMAIL string is treated the same as an absent one.
            value = getAttribute("FROM_EMAIL");  // if null, use user's email
            if (value != null && ( (String) value).length() == 0)
            	value = null;
            // retrieve DSUser's email address
            DSSession dssession = WorkflowUtility.getDSSession(getWorkflow());
            // The login principal is cast to DSUser; its email and user name are the default
            // sender and display name.
            DSUser user = (DSUser) dssession.getLoginPrincipal();
            String userEmail = user.getEmail();
	    String emailName = user.getUserName();
	    String senderEmail = userEmail;            // Sender
	    String fromEmail = null;           // FROM_EMAIL
	    String toEmails = null;            // TO_EMAIL
	    String bccEmails = null;
            // With no user email, the admin address replaces both the sender and the From
            // fallback, and the display name becomes fixed text.
            if (senderEmail == null ||
                      senderEmail.length() == 0) {
              senderEmail = RemoteUtility.getAdminEmail();
	      emailName = "Docushare Workflow";
              userEmail = senderEmail;
            }

	    // If value is null, set it equal to the Sender
            value = ( (value == null) ? userEmail : value);

	    // If the Sender and the From email addresses aren't equal
            if (!userEmail.equals(value)) {
              // We set a "Sender" header that is displayed by some mail
              // readers. It contains the From-Address.
              InternetAddress i = null;
              if (value != null)
                i = new InternetAddress( (String) value, user.getUserName(), "UTF-8");
              msg.setHeader("Sender", i.toString());
	      senderEmail = i.toString();
            }
            if (value == null) {
                System.out.println("Missing sender email address");
                throw new DSException(
                            DSException.WORKFLOW_MISSING_REMOTE_TASK_ATTRIBUTE,
                            "Missing sender email address");
            }
            // The From display name is the user name, or the fixed text when the admin address was
            // substituted; fromEmail keeps the formatted form for logHistory.
            String mAdminEmail= (String) value;
            InternetAddress i = new
                  InternetAddress(mAdminEmail, emailName, "UTF-8");
            msg.setFrom(i);
	    fromEmail = i.toString();

            // Now get the receiver

            // set To receiver
            boolean missingToEmail = false;
            // toEmails keeps the raw attribute text, so history records what was configured, not
            // the expanded addresses.
            value = toEmails = (String) getAttribute("TO_EMAIL");
            if (value == null) {
	      System.out.println("Missing To receiver email address");
	      missingToEmail = true;
            }

            // Tokens are split on semicolons, commas and spaces, and each is expanded. Null or
            // empty results are dropped. Example: "a@x;User-7" becomes "a@x," followed by that
            // user's email and a comma.
            StringTokenizer st2 = new StringTokenizer(
                value == null ? "" : ( (String) value).trim(), ";, ");
            String recipientEmail = "";

	    while (st2.hasMoreTokens()) {
	      String expandedEmail = expandEmail(dssession,st2.nextToken());
	      if (expandedEmail != null && expandedEmail.length() > 0)
		recipientEmail += expandedEmail + ",";
	    }
	    System.out.println("DSEmailDocumentsTaskImpl.perform(): recipient email : " + recipientEmail);
            // Each expanded address is appended with a trailing comma, so any non-empty list goes
            // through InternetAddress.parse here.
            if (recipientEmail.indexOf(",") > -1 ||
                recipientEmail.indexOf(" ") > -1 ||
                recipientEmail.indexOf(";") > -1) {
              msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipientEmail));
            } else if (recipientEmail != null && recipientEmail.length() > 0) {
              msg.setRecipient(Message.RecipientType.TO, new InternetAddress(recipientEmail));
            } else {
	      // No token produced an address, which counts the same as an absent TO_EMAIL.
	      System.out.println("Missing To recipient email address");
	      missingToEmail = true;
	    }

            // set CC receiver
            value = getAttribute("CC_EMAIL");
            // CC text is not expanded through expandEmail. It is only trimmed, and a separator
            // character decides between parsing a list and building a single address.
            String ccEmail= value==null ? "" : (String)value;
            ccEmail = ccEmail.trim();
	    if (ccEmail.length() > 0) {
	      if (ccEmail.indexOf(",") > -1 ||
	          ccEmail.indexOf(" ") > -1 ||
                  ccEmail.indexOf(";") > -1)  {
                msg.addRecipients(Message.RecipientType.CC, InternetAddress.parse(ccEmail));
              }
	      else
                msg.addRecipient(Message.RecipientType.CC, new InternetAddress(ccEmail));
	    }
	    // An empty CC alone only logs; together with a missing To it aborts before anything is
	    // sent.
	    if (ccEmail.length() == 0) {
	      System.out.println("Missing Cc recipient email address");
              if (missingToEmail)
                throw new DSException(
                            DSException.WORKFLOW_MISSING_REMOTE_TASK_ATTRIBUTE,
                            "Missing both To and Cc receiver email address");
            }

            // Diagnostic listing only; any exception here is swallowed so it cannot stop the send.
            try {
	      Address[] recipients = msg.getAllRecipients();
	      System.out.println("DSEmailDocumentsTask.perform(): msg.getAllRecipients():");
              for (int n = 0; n < recipients.length; n++)
                System.out.println("  " + recipients[n]);
            } catch (Exception e) {
	      System.out.println("DSEmailDocumentsTask.perform(): msg.getAllRecipients(): " + e);
            }

	    // Set subject
	    value = getAttribute("SUBJECT");
	    String subject = value==null? "" : (String) value;
	    // The subject is encoded with the MIME charset name that UTF-8 maps to.
	    msg.setSubject(subject,MimeUtility.mimeCharset("UTF-8"));
	    // Set message
	    value = getAttribute("MESSAGE");
            String message = value == null ? "" : (String) value;
	    value = getAttribute("CONTENT");
            // Concatenation turns null into the four characters "null", so only an empty string is
            // reset here; a null value stays null either way.
            if (("" + value).length() == 0)
            	value = null;
	    // Set mime type of the message body
	    String contentType = value == null ? "text/html;charset=UTF-8" : (String) value;

	    // The text part is always the first body part, and attachments follow in handle order.
	    Multipart multiPart = new MimeMultipart();
            MimeBodyPart textBodyPart = new MimeBodyPart();
	    textBodyPart.setContent(message, contentType);
	    multiPart.addBodyPart(textBodyPart);

            MimeBodyPart attachBodyPart = null;
            // DOCUMENT_HANDLES is comma-separated. Each trimmed handle is processed inside its own
            // try, so one bad handle is skipped without aborting the message.
            String docHandles = (String) getAttribute("DOCUMENT_HANDLES");
            if (docHandles != null) {
                System.out.println("DSEmailDocumentsTaskImpl.perform(): docHandles = " + docHandles);
	        StringTokenizer st = new StringTokenizer(docHandles, ",");
                while (st.hasMoreTokens()) {
                    String handle = st.nextToken().trim();
                    try {
		    	DSObject dsObj = dssession.getObject(
				new DSHandle(handle), DSSelectSet.NO_PROPERTIES);
                    	// Document-like handles given directly are attached without calling
                    	// logHistory; only members reached through a container are logged.
                    	if (dsObj instanceof DSDocument || dsObj instanceof DSVersion
                    		|| dsObj instanceof DSApprovable) {
                            DSContentElement docContent = null;
			    if (dsObj instanceof DSDocument) {
                                // Only the first content element is attached; an empty array
                                // throws, and the catch below skips the handle.
                                docContent = ((DSDocument)dsObj).getContentElements()[0];
			    } else if (dsObj instanceof DSVersion) {
				// For a version, the first element of its preferred rendition is attached.
				docContent = ((DSVersion)dsObj).getPreferredRendition(DSSelectSet.NO_PROPERTIES)
					.getContentElements()[0];
			    } else if (dsObj instanceof DSApprovable) {
				// An approvable object that is neither a document nor a version ends up here; the
				// exception is caught below and the handle is skipped.
				throw new Exception("DSApprovable has no API getContentElements() " +
					"to email content");
			    }
      	     		    if (docContent != null) {
                                // The attachment reads the server-local file named by the content
                                // element when the message is written, not at this point.
                                FileDataSource source = new FileDataSource(docContent.getLocalFileName());
                                attachBodyPart = new MimeBodyPart();
                                attachBodyPart.setDataHandler(
                                     new DataHandler(source));
                                String fileName = docContent.getPreferredFileName();
				// encodeText with no encoding argument leaves plain ASCII names unchanged and
				// encodes other names as UTF-8 encoded-words.
				attachBodyPart.setFileName(MimeUtility.encodeText(fileName,"UTF-8",null));
				System.out.println("attachBodyPart.getFileName() = " + attachBodyPart.getFileName());
                                multiPart.addBodyPart(attachBodyPart);
                                System.out.println("attached document " + handle);
                            }
			} else {
			   // Any other object is treated as a container: a workspace is followed over
			   // "workspace" links and everything else over "containment" links.
			   String linkType = "containment";
			   if (dsObj instanceof DSWorkspace)
			   	linkType = "workspace";
                           DSObjectIterator objItr = dsObj.getDestinations(
			   		linkType, 1, DSSelectSet.NO_PROPERTIES);
                           while (objItr.hasNext()) {
		 	      DSObject obj = objItr.nextObject();
                    	      if (obj instanceof DSDocument || obj instanceof DSVersion
                    		|| obj instanceof DSApprovable) {
                                // doc is the document itself or the version's parent document; an
                                // approvable member sets neither, so docContent stays null and it
                                // is skipped.
                                DSContentElement docContent = null;
				DSDocument doc = null;
	     			if (obj instanceof DSDocument) {
	     			      doc = (DSDocument)obj;
                                      docContent = ((DSDocument)obj).getContentElements()[0];
	     			} else if (obj instanceof DSVersion) {
                                      docContent = ((DSVersion)obj).getPreferredRendition(DSSelectSet.NO_PROPERTIES)
                                        .getContentElements()[0];
				      doc = ((DSVersion)obj).getDocument(DSSelectSet.NO_PROPERTIES);
      	     			}
                                if (docContent == null)
					continue;

				// History is written per member before its attachment is added, so a later failure
				// can leave an entry for a document that was never sent.
				logHistory(dssession, doc, docContent,
						senderEmail, fromEmail, toEmails, ccEmail,
						subject, message, contentType);

                                FileDataSource source = new FileDataSource(docContent.getLocalFileName());
                                attachBodyPart = new MimeBodyPart();
                                attachBodyPart.setDataHandler(
                                     new DataHandler(source));
                                String fileName = docContent.getPreferredFileName();
				attachBodyPart.setFileName(MimeUtility.encodeText(fileName,"UTF-8",null));
    				System.out.println("attachBodyPart.getFileName() = " + attachBodyPart.getFileName());
                                multiPart.addBodyPart(attachBodyPart);
                                System.out.println(handle + ": attached document " + obj.getHandle().toString());
                            }
			  }
			}
                    } catch (Exception ex) {
              	        // The error is printed and the loop moves on to the next handle.
              	        System.out.println("DSEmailDocumentsTaskImpl.perform() processing "+ handle + ": " + ex);
                    }
                }
            }
            // The multipart is set only after every handle is processed, so the message carries
            // all attachments gathered.
            msg.setContent(multiPart);
            msg.setSentDate(new Date());
            System.out.println("DSEmailDocumentsTaskImpl.perform(): before Transport.send(msg) to "
		+ recipientEmail + "  " + ccEmail);
            // Transport.send uses the session the message was created with, so the host and port
            // come from props; a send failure is wrapped below.
            Transport.send(msg);
            System.out.println("DSEmailDocumentsTaskImpl.perform(): sent email to "
		+ recipientEmail + "  " + ccEmail);
        } catch (Exception ex) {
            System.out.println("DSEmailDocumentsTaskImpl.perform(): " + ex);
            throw new DSException(ex);
        }

    }

    /**
     * Records an access entry on mObject, passing a property set with the mail's sender, from, to,
     * cc, subject, body text and content type. The numeric type codes and entry code are passed
     * through as written. mObject must be non-null because its handle is read.
     */
    void logHistory(DSSession mSession, DSDocument mObject,
    			DSContentElement mRendition,
    		String sender, String e_from, String e_to, String e_cc,
			String subject, String text, String encoding)
    			throws DSException
    {
        DSPropSet mPropSet = new DSPropSet();
        mPropSet.addPropVal("sender", 14, sender, null, null);
        mPropSet.addPropVal("from", 14, e_from, null, null);
        mPropSet.addPropVal("to", 14, e_to, null, null);
        mPropSet.addPropVal("cc", 14, e_cc, null, null);
        mPropSet.addPropVal("subject", 10, subject, null, null);
        mPropSet.addPropVal("body", 11, text, null, null);
        mPropSet.addPropVal("encoding", 10, encoding, null, null);
        mSession.addAccessEntry(501,
		 	mObject.getHandle(), mPropSet, null);
    }

    //Convert any emails, user_ids, or group names into emails separated by commas
    public String expandEmail(DSSession dssession, String handle) throws DSException {
      // Example results: "x@y" is returned unchanged, "User-…" returns that user's email or "",
      // "Group-…" returns the members' emails, each followed by a comma, and anything else returns
      // null.
      String result = "";
      if (handle.indexOf("@") > -1)
        return handle;
      if (handle.startsWith("User-")) {
        DSUser user = (DSUser) dssession.getObject(
                new DSHandle(handle),
		new DSSelectSet("email"));
	result = user.getEmail();
	if (result != null && result.length() > 0)
	  return result;
	else
	  return "";
      } else if (handle.startsWith("Group-")) {
        // The group is fetched without a select set, while its members are fetched with only the
        // email property.
        DSGroup group = (DSGroup)dssession.getObject(new DSHandle(handle));
	DSObjectIterator users = group.getMembers(
	          new DSSelectSet("email"));
	while (users.hasNext()) {
	   String email = ((DSUser)((DSIterator)users).next()).getEmail();
	   // indexOf("@") > 0 also requires at least one character before the @, so such addresses are
	   // skipped.
	   if (email != null && email.length() > 0 && email.indexOf("@") > 0)
	     result += email + ",";
        }
	return result;
      }
      // Unrecognized tokens return null, and perform drops them from the recipient list.
      System.out.println("EmailContent.expandEmail(): Wrong format : " + handle);
      return null;
    }
}  // End of DSEmailDocumentsTaskImpl Class.
