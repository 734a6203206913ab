package com.cymelia.docushare.subscription.mailService;

import com.cymelia.docushare.emailService.SMTPSenderUtil;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.subscription.SubscriptionUtils;
import com.cymelia.docushare.subscription.disaster.DSDisasterService;
import com.cymelia.docushare.subscription.impl.SubscriptionSvc;

import java.util.Date;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

public class EmailSender extends Thread{
	private Session _session;
	private MimeMessage _msg;
	private EmailServiceManager _emailServiceManager;
	private SubscriptionUtils _utils = null;
	private boolean _flag = true;
	private DSDisasterService _disasterService;
	private DSLogger logger = null;

	// Every Agent has its own job queue
	private BlockingQueue<EmailInformation> _sendQueue = new ArrayBlockingQueue<EmailInformation>(1000);
	
	/**
	 * Setup the SMTP settings
	 * @param em EmailServiceManager instance
	 */
	public EmailSender(EmailServiceManager em, SubscriptionUtils utils)	{
		logger = SubscriptionSvc.getLogger();
		_utils = utils;

		_session = SMTPSenderUtil.getSession();

		// A session shared through SMTPSenderUtil takes precedence; only when it is absent is one
		// built from the manager's SMTP settings.
		if(_session != null) {
			_emailServiceManager = em;
			_disasterService = em.getDSDisasterService();
		} else {
			Properties props = new Properties();
			props.clear();
			props.put("mail.smtp.host",em.getEmailServer());
			props.put("mail.smtp.port", em.getPort());
			props.put("mail.smtp.timeout",em.getTimeout());
			props.put("mail.smtp.connectiontimeout",em.getConnectionTimeout());
			
			if(logger.isDebugEnabled()){
				logger.info("EmailSender: SMTP config settings: ");
				logger.info("host: " + em.getEmailServer());
				logger.info("port: " + em.getPort());
				logger.info("timeout: " + em.getTimeout());
				logger.info("connectiontimeout: " + em.getConnectionTimeout());			
			}
			
			// Authentication is switched on only when setAuthenticator has built an authenticator
			// from a non-empty password and user.
			if(EmailServiceManager.sauth != null){
				props.put("mail.smtp.auth", true);
				// create a session
				_session = Session.getInstance(props, EmailServiceManager.sauth);
				if(logger.isDebugEnabled())
					logger.debug("***EmailSender Session with SMTP authrization has been called.");
			}else{
				// create a session
				_session = Session.getInstance(props, null);
				if(logger.isDebugEnabled())
					logger.debug("***EmailSender Session without SMTP authrization has been called.");
			}			

			_emailServiceManager = em;
			_disasterService = em.getDSDisasterService();
		}
	}

	/**
	 * Instantiate a new MimeMessage
	 */
	public void getMessage() {
		//Instantiate a new MimeMessage and fill it with application data
		_msg = new MimeMessage(_session);
	}
	
	/**
	 * Set "from" for MimeMessage
	 * @param from - Send from address
	 * @exception AddressException
	 * @exception MessagingException
	 */
	public void setFrom(String from) throws AddressException, MessagingException {
		try {
			// Null or empty from leaves the message without a From header, and Transport supplies
			// its default if it can.
			if(null == from || from.equals("")) {
				return;
			}
			else{	
				InternetAddress iaFrom = null;
				// Expects the form "Name <address>"; without both brackets substring throws, and
				// the catch below falls back to the bare string or the default sender.
				int start = from.indexOf('<');
				int end = from.indexOf('>');
				String address = from.substring(start+1, end);
				String name = from.substring(0, start);

				// A sender configured in SMTPSenderUtil for this name overrides the address parsed
				// from the string.
				iaFrom = SMTPSenderUtil.getFrom(name);

				if(iaFrom != null){
					_msg.setFrom(iaFrom);
				}else{
					InternetAddress ads = new InternetAddress(address, name,"UTF-8");
					if(logger.isDebugEnabled())
						logger.debug("**************address: " + address + ", name: " + name);

					_msg.setFrom(ads);
				}
			}
		} catch (Exception e) {
			InternetAddress iaFrom = null;
			try{
				iaFrom = SMTPSenderUtil.getFrom();

				if(iaFrom == null){
					InternetAddress ads = new InternetAddress(from);

					_msg.setFrom(ads);
					if(logger.isDebugEnabled())
						logger.debug("********EmailSender: There is no user name in from, just set email address: " + from);					

					return;
				}else{
					if(logger.isDebugEnabled())
						logger.debug("********EmailSender: There is no user name in from");

					_msg.setFrom(iaFrom);
					return;
				}
			}catch(Exception ex){
				if(logger.isDebugEnabled())
					logger.debug("**************EmailSender: The email address of From is illegal: " + from);

				_utils.setLastException(ex);
				return;
			}
		}
	}
	
	/**
	 * Set BCC for MimeMessage
	 * @param to - BCC address
	 * @exception AddressException
	 * @exception MessagingException
	 */
	public void setRecipient(Address[] to) throws AddressException, MessagingException {
		// Recipients go in BCC so they cannot see each other's addresses; the To list is set
		// separately in sendEmail.
		if(null == to || to.length == 0) {
			return;
		}
		else
			_msg.setRecipients(Message.RecipientType.BCC, to);
	}
	
	/**
	 * Set email send date for MimeMessage
	 * @param date - send date
	 * @throws MessagingException
	 */
	public void setSentDate(Date date) throws MessagingException {
		_msg.setSentDate(date);
	}
	
	/**
	 * Set email Subject for MimeMessage
	 * @param subject - email subject
	 * @throws MessagingException
	 */
	public void setSubject(String subject) throws MessagingException {

		try {
			// Falls back to the platform charset if setting the UTF-8 subject fails.
			_msg.setSubject(subject, MimeUtility.mimeCharset("UTF-8"));
		} catch (Exception e) {
			_utils.setLastException(e);
			_msg.setSubject(subject);
		}
	}

    /**
     * Set email Body for MimeMessage
     * @param body - email body
     * @throws MessagingException
     */
    public void setContent(Object body, String type) throws MessagingException {
    	_msg.setContent(body, type);
    }

    /**
     * Sending email in with the configuration from SMTP settings
     * @throws AddressException
     * @throws MessagingException
     */
    public void sendEmail() throws MessagingException {
    	//Send the entire message
    	Transport.send(_msg);
    }

    /**
     * Put all email information into MimeMessage and sending email in with the configuration from SMTP settings
     * @param eInfo - all the email information collection
     */
    public void sendEmail(EmailInformation eInfo) {
    	// All email exceptions are handled inside this method instead of being rethrown
    	// to the higher levels.
    	
    	// eInfo has not been validated yet.  It may be null or its members may be null.  
    	// Each method invoked with an eInfo value must be able to handle that.  This situation 
    	// happens when there is an internal system error creating the email message e.g. 
    	// (can't get the user's email preference for CONTAINER).
    	
    	try {
    		// A new MimeMessage is made for every job so no header from the previous mail is
    		// carried over; this field also means one sender must not run two sends at once.
    		getMessage();
	    	setFrom(eInfo.from);
	    	setRecipient(eInfo.recipients);
	    	setSentDate(eInfo.sendDate);
	    	setSubject(eInfo.subject);
	    	if ((eInfo.to != null) && eInfo.to.length != 0)
	    		_msg.setRecipients(Message.RecipientType.TO, eInfo.to);
	    	setContent(eInfo.content, eInfo.contentType);
	    	sendEmail();
    	} catch (Throwable e) {  
    		// Illegal addresses are not corrected; they are logged and processing goes on.
    		// Only the valid unsent recipients are retried.
    		
    		// Messaging exception processing
    		try {
	    		_emailServiceManager.countSendFailed();
	    		_utils.setLastException(e);
	    		SendFailedException e2 = null;
	    		if (e instanceof SendFailedException){
	    			_emailServiceManager.countMessagingExceptions();
	    			
	    			if(logger.isDebugEnabled())
	    				logger.debug("EmailSender.sendEmail: MessagingError count: " + 
	    							_emailServiceManager.getMessagingExceptions());	    			
	    			
	    			e2 = (SendFailedException)e;
	    			if (e2.getValidUnsentAddresses() != null) {
	    				logger.debug("EmailSender.sendEmail: Sending mail to the valid unsent recipients -->" +
	    						  InternetAddress.toString(e2.getValidUnsentAddresses()));
	        			// Removes the To list and replaces the BCC list with the addresses the
	        			// server accepted but that were not sent.
	        			_msg.setRecipients(Message.RecipientType.TO, (Address[]) null);
	        			setRecipient(e2.getValidUnsentAddresses());
	        			try {
	        				sendEmail();
	        			} catch (Throwable exRetrySendEmail) {
	        				_emailServiceManager.countSendFailed();
				    		_utils.setLastException(exRetrySendEmail);
				    		logger.error("EmailSender.sendEmail Retry Failed with this exception: " +
								exRetrySendEmail.getClass().getName() + " with this message: " +
								exRetrySendEmail.getMessage());
	        				exRetrySendEmail.printStackTrace();
	        			}
	    			} else	
	    				logger.error("EmailSender.sendEmail Sending Failed for one or more of the recipients: " +
								 eInfo.recipients + " because of this exception: " +
								 e2.getClass().getName() + " with this message: " +
								 e2.getMessage());
	    		} else if(e instanceof MessagingException){
	    			_emailServiceManager.countMessagingExceptions();
					logger.error("EmailSender.sendEmail MessagingException: " +
	    						 e.getClass().getName() + " with this message: " +
	    						 e.getMessage());
					if (logger.isDebugEnabled())
		    			logger.debug("EmailSender.sendEmail: MessagingError count: " +
								 _emailServiceManager.getMessagingExceptions());

					Exception e3 = ((MessagingException)e).getNextException();
					if (e3 != null) {
	    				logger.error("EmailSender.sendEmail: NextException was this: " +
								   e3.getClass().getName() + " with this message: " +
								   e3.getMessage());
	    			}
				} else {
	    			  logger.error("EmailSender.sendEmail got this exception: " +
							  	   e.getClass().getName() + " with this message: " +
							  	   e.getMessage());
	    		}
		    	
				e.printStackTrace();
				// A null eInfo gets this far as a NullPointerException from setFrom, reported with
				// placeholder text.
				if (eInfo == null) 
					_disasterService.report("MailSendService", "Send failure", "Failed send to (null recipients) for (null subject) because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
				else {
					String recip = null;
					if ((e2 != null) &&
						(e2.getInvalidAddresses() != null)) {
						// Invalid addresses are reported only when the job had recipients;
						// otherwise "(none)".
						recip = ((eInfo.recipients != null) && (eInfo.recipients.length != 0)) ? InternetAddress.toString(e2.getInvalidAddresses()) : "(none)";
					} else {
						recip = ((eInfo.recipients != null) && (eInfo.recipients.length != 0)) ? InternetAddress.toString(eInfo.recipients) : "(none)";
					}

					_disasterService.report("MailSendService", "Send failure", "Failed for following recipients --> " + recip + " for " + eInfo.subject + " because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
				}
    		} catch (Throwable ex) {
    			_utils.setLastException(ex);
				logger.error("EmailSender.sendEmail Catch got this exception: " +
			  				 ex.getClass().getName() + " with this message: " +
			  				 ex.getMessage());
    			ex.printStackTrace();
    		}
		}	
    }
    
    
//////////////////////////////////////////////////// Start Agent /////////////////////////////////////

	public void addJob(EmailInformation in) throws InterruptedException{

		_sendQueue.put(in);
	}
	
	public EmailInformation getJob() throws InterruptedException{

		return _sendQueue.take();
	}

    /**
     * Shutdown this agent
     */
    public void stopAgent(){
    	_flag = false;
    }
	
    public void run() {

		EmailInformation _job;

    	while(true){ //agent always on run()
    		// After stopAgent the loop ends only once the queue is empty, so jobs already handed
    		// over are still sent.
    		if(!_flag && _sendQueue.size()<=0){
    			
    			if(logger.isDebugEnabled())
    				logger.debug("EmailSender.run: exiting.");
    			
    			return;
    		}

    		try {
    			// take blocks; an agent stopped while idle with an empty queue stays blocked here
    			// and does not exit.
    			_job = getJob();
    			
    			sendEmail(_job);

    			// Counted as sent even when sendEmail swallowed a failure, so this counts jobs
    			// processed, not mails delivered.
    			_emailServiceManager.countEmailSent();
			} catch(Throwable ex) {
				_utils.setLastException(ex);
				logger.error("EmailSender: MailSendService Send failure - Exception happen when getJob from the queue, exception: " +
							 ex.getClass().getName() + " with this message: " +
							 ex.getMessage());
				ex.printStackTrace();
			} finally {
				// Return this agent to the manager so it can receive the next job
				try {
					// Runs after every job, success or not, so the manager can hand this agent the
					// next job; skipping it would stall dispatch.
					_emailServiceManager.addAgent(this);
				} catch(Exception e) {
					_utils.setLastException(e);
					logger.error("EmailSender: Exception happen when return emailSender to EmailServiceManager");
				}
			}
		}
    }
}
