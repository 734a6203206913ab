/*
 * Holds one subscription email's sender, recipient lists, date, subject, body and content type,
 * and records a sent message as an access entry on a repository object. Both full constructors
 * store their arguments and then call initPropDesc, which looks up property descriptors of the
 * "MailMessage" class and caches them in static fields shared by every instance. emailTracking
 * then builds a property set from those cached descriptors and this instance's fields and writes
 * it through the stored session.
 */
package com.cymelia.docushare.subscription.mailService;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.subscription.SubscriptionUtils;
import com.cymelia.docushare.subscription.impl.SubscriptionSvc;

import java.io.File;
import java.util.Date;

import javax.mail.internet.InternetAddress;

/**
 * This class represents all the information required for sending out email for subscription.
 * Some of them will be wrapped in MimeMessage class for sending, such as "from","subject", "contentType", "sentDate" and "text/attachment".
 * And other information such as user information, for tracking purpose, will be kept in this class.
 *
 */
public class EmailInformation
{
	public String from; //Mail address (and name)
	public InternetAddress[] recipients; //Recipient (see nested class Message.RecipientType) addresses
	public Date sendDate;
	public String subject;
	public String content;
	public String contentType;
	public File[] attachment; //array of attachment files
	public InternetAddress[] to;
	
	private SubscriptionUtils su;
	private DSLogger logger = null;
	private DSSession session;

	/**
	 * Shared by all instances; each stays null if "MailMessage" has no property of that name or
	 * the lookup threw.
	 */
	static DSPropDesc pd_from = null;
	static DSPropDesc pd_to = null;
	static DSPropDesc pd_subj = null;
	static DSPropDesc pd_postedDate = null;

	/**
	 * Set to true after the first lookup attempt, even a failed one, so no later instance retries
	 * while it stays true.
	 */
	public static boolean initialed = false;
	
	public EmailInformation (SubscriptionUtils su,
							 String from,
							 InternetAddress[] recipients,
							 Date sendDate,
							 String subject,
							 String content,
							 String contentType,
							 InternetAddress[] to,
							 DSSession session) 
	{
		this.su = su;
		this.from = from;
		this.recipients = recipients;
		this.sendDate = sendDate;
		this.subject = subject;
		this.content = content;
		this.contentType = contentType;
		this.to = to;
		this.session = session;
		logger = SubscriptionSvc.getLogger();

		initPropDesc();

	}
	
	public EmailInformation (SubscriptionUtils su,
							 String from,
							 InternetAddress[] recipients,
							 Date sendDate,
							 String subject,
							 String content,
							 String contentType,
							 File[] attachment,
							 InternetAddress[] to,
							 DSSession session) 
	{
		this.su = su;
		this.from = from;
		this.recipients = recipients;
		this.sendDate = sendDate;
		this.subject = subject;
		this.content = content;
		this.contentType = contentType;
		this.attachment = attachment;
		this.to = to;
		this.session = session;
		logger = SubscriptionSvc.getLogger();
		
		initPropDesc();

	}
	
	/**
	 * Leaves su, logger and session null and skips initPropDesc, so emailTracking depends on those
	 * fields being set some other way.
	 */
	public EmailInformation() {

	}
	
	public String toString() {

		String rString_ = "from: " + from +
			" recipients: " + (recipients == null ? "empty" :
				InternetAddress.toString(recipients)) +
			" sendDate: " + sendDate +
			" subject: " + subject +
			" content: " + content +
			" contentType: " + contentType +
			" To: " + InternetAddress.toString(to);

		return rString_;
	}

	/**
	 * obj is expected to be a DSObject or a DSDeletedObjectEventInfo; any other type fails the
	 * cast inside the try and takes the logging path.
	 */
	public void emailTracking(Object obj) {

		DSPropSet s = new DSPropSet();
		s.addPropVal(pd_from, this.from);
		s.addPropVal(pd_subj, this.subject);
		s.addPropVal(pd_postedDate, new Date(System.currentTimeMillis()));
		// Each list stays empty when its array is null or has no entries.
		String allRecip = "";
		String allTo = "";
		if ((this.recipients != null) && this.recipients.length != 0)
			allRecip = javax.mail.internet.InternetAddress.
				toString(this.recipients);
		if ((this.to != null) && this.to.length != 0)
			allTo = javax.mail.internet.InternetAddress.
				toString(this.to);
		// Example: recipients "a@x" and to "b@y" give "a@x,b@y"; if either side is empty no comma
		// is added, giving just "a@x".
		String both = allRecip +
			(((allRecip.length() > 0) && (allTo.length() > 0))
			 ? "," : "") + allTo;
		// Both lists go into the single "to" value as one combined string.
		s.addPropVal(pd_to, new String[] { both });

		try {
			DSHandle handle = null;
			if (obj instanceof DSObject)
				handle = ((DSObject)obj).getHandle();
			else
				handle = ((DSDeletedObjectEventInfo)obj).getHandle();
			// Uses the session passed to the constructor, so tracking runs with that session's
			// rights.
			this.session.addAccessEntry(501,
										handle, s, null); 
		} catch(Exception exp) {
			exp.printStackTrace();
			logger.error("EmailInformation.emailTracking got this exception: " +
						 exp.getClass().getName() + " with this message: " +
						 exp.getMessage());
			// Failures are logged and stored on su instead of being rethrown, so callers keep
			// going.
			su.setLastException(exp);
		}
	}

	private void initPropDesc()	{

		if(!initialed){
			try{			

				DSClass m = this.session.getDSClass("MailMessage");
				DSPropDesc[] pds = m.getPropDescs();

				// Names that match none of the four are ignored; if a name appears twice, the
				// later descriptor wins.
				for(int i=0;i<pds.length;i++) {
					try {
						if(pds[i].getName().equals("from"))
							pd_from = pds[i];
						else if(pds[i].getName().equals("to"))
							pd_to = pds[i];
						else if(pds[i].getName().equals("subject"))
							pd_subj = pds[i];
						else if(pds[i].getName().equals("postedDate"))
							pd_postedDate = pds[i];
					} catch (Exception exp1) {
						// An error on one descriptor skips only that one; the loop carries on with
						// the rest.
						exp1.printStackTrace();
					}
				}
				if (logger.isDebugEnabled())
					logger.debug("EmailInformation: initPropDesc() is done..."); 
			} catch (Exception exp) {
				exp.printStackTrace();
				logger.error("EmailInformation.initPropDesc got this exception: " +
							 exp.getClass().getName() + " with this message: " +
							 exp.getMessage());
				su.setLastException(exp);
			}
			// Reached on both success and failure, which is why a failed lookup is never retried.
			initialed = true;
		}
	}
}
