package com.cymelia.docushare.subscription.mailService;

import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.emailService.SMTPSenderUtil;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.subscription.SubscriptionUtils;
import com.cymelia.docushare.subscription.disaster.DSDisasterService;
import com.cymelia.docushare.subscription.impl.EmailMessageFile;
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

/**
 * EmailSender is used to send email.
 *  
 */
public class EmailSender extends Thread {
	/**
	 * Shared by every send on this thread; each message is built on it through getMessage().
	 */
	private Session _session;
	/**
	 * Message currently being built. Every send starts a new one, so nothing carries over between
	 * jobs.
	 */
	private MimeMessage _msg;
	private EmailServiceManager _emailServiceManager;
	private SubscriptionUtils _utils = null;
	/**
	 * Set to false by stopAgent(). run() then keeps going until the queue is empty.
	 */
	private boolean _flag = true;
	private DSDisasterService _disasterService;
	
	private DSLogger    logger      = null;

	/**
	 * Bounded to 1000 jobs. addJob() blocks while the queue is full.
	 */
	private BlockingQueue<EmailInformation> _sendQueue = new ArrayBlockingQueue<EmailInformation>(
			1000);

	/**
	 * Constructor of EmailSender.
	 *  
	 */
	public EmailSender(EmailServiceManager em, SubscriptionUtils utils) {
		
        logger =  SubscriptionSvc.getLogger();
		
		_utils = utils;
		
		// If we can get a valid, configured session, grab
		// from and retrun it. Otherwise, set up session using 
		// configured params.
		_session = SMTPSenderUtil.getSession();
		// A session already configured by SMTPSenderUtil is used as is, and the host, port,
		// timeout and auth settings below are skipped.
		if (_session != null) {
	          _emailServiceManager = em;
	          _disasterService = em.getDSDisasterService();         
       		  
			return;
		}
		
		Properties props = new Properties();
		props.clear();
		props.put("mail.smtp.host", em.getEmailServer());
		props.put("mail.smtp.port", em.getPort());
		props.put("mail.smtp.timeout", em.getTimeout());
		props.put("mail.smtp.connectiontimeout", em.getConnectionTimeout());
		
		if  (logger.isDebugEnabled()){
			logger.info("EmailSender: SMTP config settings: ");
			logger.info("host: "+ em.getEmailServer());
			logger.info("port: "+ em.getPort());
			logger.info("timeout: "+ em.getTimeout());
			logger.info("connectiontimeout: "+ em.getConnectionTimeout());
		}
		// Authentication is turned on only when a shared authenticator exists, and that
		// authenticator is then given to the session.
		if (EmailServiceManager.sauth != null) {
			props.put("mail.smtp.auth", true);
			_session = Session.getInstance(props, EmailServiceManager.sauth);
			
			  if  (logger.isDebugEnabled())
		            logger.debug("***EmailSender Session with SMTP authrization has been called.");
			
		} else {
			_session = Session.getInstance(props, null);

			if  (logger.isDebugEnabled())
				logger.debug("***EmailSender Session without SMTP authrization has been called.");


		}
		_emailServiceManager = em;
		_disasterService =  em.getDSDisasterService();      

	}

	/**
	 * Get the Mime messagew with out setting common parameters if needed
	 *  
	 */

	public void getMessage() {
		// Starts a fresh message, which drops any sender, recipients and content from the previous
		// one. Call this before the other setters.
		_msg = new MimeMessage(_session);
	}

	/**
	 * Set email sender address
	 *  
	 */

	public void setFrom(String from) throws AddressException,
			MessagingException {
		
		try {
			// A null or empty sender leaves From unset on the message.
			if (null == from || from.equals(""))
				return;
			
			// Expects the form "Name <address>". For example, "A <b>" gives name "A " and address
			// "b". Without '<' or '>' the substring calls throw, and the catch below falls back to
			// a default sender.
			int start = from.indexOf('<');
			int end = from.indexOf('>');
			String address = from.substring(start + 1, end);
			String name = from.substring(0, start);
			
			// A sender configured for this display name takes precedence over the parsed address.
			InternetAddress iaFrom = SMTPSenderUtil.getFrom(name);
			if (iaFrom != null) {
				// Use the configured sender address.
				_msg.setFrom(iaFrom);
				return;
			}

			InternetAddress ads = new InternetAddress(address, name, "UTF-8");
			
			if  (logger.isDebugEnabled()){
				logger.debug("**************address: "+address+", name: "+name);
			}
			_msg.setFrom(ads);
		}
		
		catch (Exception e) {
			try {
				// Revert to default address
				InternetAddress iaFrom = SMTPSenderUtil.getFrom();
				if (iaFrom == null) {
					InternetAddress ads = new InternetAddress(from);
					_msg.setFrom(ads);							
					if  (logger.isDebugEnabled()){
						logger.debug("********EmailSender: There is no user name in from, just set email address: "+from);
					}
					return;
				}
				if  (logger.isDebugEnabled()){
					logger.debug("********EmailSender: There is no user name in from");
				}
				_msg.setFrom(iaFrom);
				return;
			}
			catch (Exception ex) {
				if  (logger.isDebugEnabled()){
					logger.debug("**************EmailSender: The email address of From is illegal: " + from);
				}
				// The failure is recorded and From stays unset, so the caller goes on and sends
				// without a parsed sender.
				_utils.setLastException(ex);							
			}				
		}
	}

	/**
	 * Set email recipient addresses as BCC.
	 *  
	 */
	public void setRecipient(Address[] to) throws AddressException,
			MessagingException {		
		if (null == to || to.length == 0)
			return;
		// Recipients go in as BCC so they do not see each other. A null or empty array leaves the
		// BCC list unchanged.
		_msg.setRecipients(Message.RecipientType.BCC, to);
	}

	/**
	 * Set email send date
	 *  
	 */
	public void setSentDate(Date date) throws MessagingException {
		_msg.setSentDate(date);
	}

	/**
	 * Set email subject
	 *  
	 */
	// encode Subject in a specified charset 
	public void setSubject(String subject) throws MessagingException {
		try {
			// Encodes the subject as UTF-8. If that fails, it falls back to the default charset so
			// a subject is still set.
			_msg.setSubject(subject, MimeUtility.mimeCharset("UTF-8"));			
		} catch (Exception e) {
			_utils.setLastException(e);
			_msg.setSubject(subject);
		}
	}

	/**
	 * Set email content and content type
	 *  
	 */

	public void setContent(Object body, String type) throws MessagingException {
		_msg.setContent(body, type);
	}

	/**
	 * Send email.
	 *  
	 */

	public void sendEmail() throws MessagingException {
		Transport.send(_msg);
	}

	/**
	 * Send email.
	 *  
	 */

	public void sendEmail(EmailInformation eInfo) {
		// Every Throwable is handled here and none is passed to the caller. run() therefore counts
		// the job as sent even when this send failed.
		try {

			//set email header and body 
			getMessage();
			setFrom(eInfo.from);
			setRecipient(eInfo.recipients);
			setSentDate(eInfo.sendDate);
			setSubject(eInfo.subject);										
			// TO is set only when explicit primary recipients exist. Otherwise the message goes to
			// BCC recipients only.
			if(eInfo.to != null && eInfo.to.length !=0){
				_msg.setRecipients(Message.RecipientType.TO, eInfo.to);				
			}
			setContent(eInfo.content, eInfo.contentType);
			//send email
			sendEmail();
			//action taken when send failure
		} catch (Throwable e) {
			try {
				// Counted for every failed job. A failed retry below counts a second time.
				_emailServiceManager.countSendFailed();
				_utils.setLastException(e);
				// Make some room to get Failure Context and needed
				// parameters!!
				SendFailedException e2 = null;
				
				//Let's see if we can find some Send Failed exceptions
				if (e instanceof SendFailedException) {
					// Keep track of this problem
					_emailServiceManager.countMessagingExceptions();

		            if  (logger.isDebugEnabled())
		                logger.debug("EmailSender.sendEmail: MessagingError count: "+_emailServiceManager.getMessagingExceptions());

					// Typecase exception to SendFailedException
					e2 = (SendFailedException) e;

					// Let's see if any "valid" addresses are found...
					if (e2.getValidUnsentAddresses() != null) {
						// Have at least one
						logger.debug("EmailSender.sendEmail: Sending mail to the valid unsent recipients -->"+InternetAddress.toString(e2.getValidUnsentAddresses()));
						// The retry removes the TO list and replaces the BCC list with the addresses
						// the server accepted but did not send to. The rest of the message stays
						// as built.
						_msg.setRecipients(Message.RecipientType.TO, (Address[]) null);
						setRecipient(e2.getValidUnsentAddresses());
						try {
							sendEmail();
						} catch (Throwable exRetrySendEmail) {
							_emailServiceManager.countSendFailed();
							_utils.setLastException(exRetrySendEmail);
							logger.error("EmailSender.sendEmail Retry Failed with this exception: "+exRetrySendEmail.getClass().getName()+" with this message: "+exRetrySendEmail.getMessage());
						    exRetrySendEmail.printStackTrace();							
						}
					} else {
                        // No "valid" addresses...
                        logger.error("EmailSender.sendEmail Sending Failed for one or more of the recipients: "+eInfo.recipients+" because of this exception: "+e2.getClass().getName()+" with this message: "+e2.getMessage());						
					}
				} else {
					// For other messaging errors the nested cause is logged as well, since it
					// often holds the transport-level reason.
					if (e instanceof MessagingException) {
						// Keep track of this problem
						_emailServiceManager.countMessagingExceptions();
						logger.error("EmailSender.sendEmail MessagingException: "+e.getClass().getName()+" with this message: "+e.getMessage());
						if  (logger.isDebugEnabled())
		                    logger.debug("EmailSender.sendEmail: MessagingError count: "+_emailServiceManager.getMessagingExceptions());

						MessagingException me = (MessagingException) e;
						Exception ne = me.getNextException();
						if (ne != null) {
                            logger.error("EmailSender.sendEmail: NextException was this: "+ne.getClass().getName()+" with this message: "+ne.getMessage());
                            
						}
					} else {
                        logger.error("EmailSender.sendEmail got this exception: "+e.getClass().getName()+" with this message: "+e.getMessage());						
					}
				}
				

				// Try to always plot this exception, so if this is our
				// first time through it can find what's at issue!!
				e.printStackTrace();
				
				// Handle disaster reporting of the send failure
				if (eInfo == null ) {
					_disasterService.report("MailSendService", 
												"Send failure", 
									"Failed send to (null recipients) for (null subject) because of this exception: "+e.getClass().getName()+" with this message: "+e.getMessage());
				} else {
					String recip = null;
					// When the server rejected specific addresses, only those are reported.
					// Otherwise all BCC recipients are reported, or "(none)" if there are none.
					if (e2 != null && e2.getInvalidAddresses() != null) {
						recip = eInfo.recipients == null || eInfo.recipients.length == 0 ? "(none)"
																			: InternetAddress.toString(e2.getInvalidAddresses());
					} else {
						recip= eInfo.recipients == null || eInfo.recipients.length == 0 ? "(none)"
												: InternetAddress.toString(eInfo.recipients);					
					}
					_disasterService.report("MailSendService", "Send failure", 
							"Failed for following recipients --> " + recip +  
							" for "+eInfo.subject + " because of this exception: "+e.getClass().getName()+" with this message: "+e.getMessage());
				}
				
				
				
				// Let's see if we could have an invalid address issue and call the email admin to work the issue...
				String invalidAddesses = "";
				
				// The subscription administrator is notified only when at least one address was
				// rejected as invalid.
				if (e2 != null && e2.getInvalidAddresses() != null && e2.getInvalidAddresses().length > 0) {
					try {
						// Use InternetAddress.toString util to make the string w/address.length elements "," separated objects
						invalidAddesses = InternetAddress.toString(e2.getInvalidAddresses());
						logger.debug("EmailSender.sendEmail: Number of Invalid addresses --> "+e2.getInvalidAddresses().length + " and are " + invalidAddesses);
						String subAdminEmail = _utils.getConfig().getSubscriptionAdminEmail();
						logger.debug("EmailSender.sendEmail: Sending email to subscription administrator with address --> "+subAdminEmail);

						if (subAdminEmail == null || subAdminEmail.equalsIgnoreCase("")) {
							logger.debug("EmailSender.sendEmail: Subscription administrator's email address is empty or cannot be found.");
						} else {
							InternetAddress[] to = new InternetAddress[1];
							// The second argument turns on strict parsing, so a malformed admin
							// address throws here and is logged by the catch below.
							to[0] = new InternetAddress(subAdminEmail,true);
							if (to != null && to.length > 0) {
								DSSession session = _utils.getAdminSession();
							    // Message texts are chosen by the admin session's locale.
							    EmailMessageFile sMsgF = _utils.getMessageFile(session.getLocale().toString());

							    String body = "";
							    
							    if (sMsgF == null ) {
							    	body = "";
							    } else {
							    	body = sMsgF.getMessage("email.failed.to.send.body.invalid.addresses") + invalidAddesses+  "\n\n" + sMsgF.getMessage("email.failed.to.send.subject") + eInfo.subject;
							    }
								
								//set email header and body
								getMessage();
								setFrom(sMsgF.getMessage("email.failed.to.send.from"));
								setSubject(sMsgF.getMessage("email.failed.to.send.subject.prefix")+" "+eInfo.subject);
								setSentDate(eInfo.sendDate);
								_msg.setRecipients(Message.RecipientType.TO, to);				
								// The body is built from localized message texts plus the invalid
								// addresses, so it is sent as UTF-8 plain text.
								setContent(body, "text/plain;charset=UTF-8");
								//send email
								sendEmail();
								logger.debug("EmailSender.sendEmail: Sending email to subscription administrator complete.");
							}
						}
					}  catch (Throwable exSendSubscriptionAdmin) {
						// A failed admin notification is only recorded and logged. It does not
						// affect the outer handling.
						_utils.setLastException(exSendSubscriptionAdmin);
						logger.error("EmailSender.sendEmail Catch got this exception while sending failure mail to subscription administrator: "+exSendSubscriptionAdmin.getClass().getName()+
								" with this message: "+exSendSubscriptionAdmin.getMessage());
					}
				}
			} catch(Throwable ex) {
				_utils.setLastException(ex);
				logger.error("EmailSender.sendEmail Catch got this exception: "+ex.getClass().getName()+" with this message: "+ex.getMessage());				
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Add an email sending job.
	 *  
	 */
	public void addJob(EmailInformation in) throws InterruptedException {
		// Blocks while 1000 jobs are waiting.
		_sendQueue.put(in);
	}

	/**
	 * Get an email sending job.
	 *  
	 */
	public EmailInformation getJob() throws InterruptedException {
		// Blocks until a job is available.
		return _sendQueue.take();
	}

	/**
	 * Stop the agent.
	 *  
	 */
	public void stopAgent() {
		// Does not interrupt the thread. If the queue is already empty, run() may stay blocked in
		// getJob() until another job arrives.
		_flag = false;
	}

	/**
	 * Thread's run method.
	 *  
	 */
	@Override
	public void run() {
		while(true) {
			// After a stop request, the loop keeps taking jobs until the queue is empty, so queued
			// mail is still sent.
			if(!_flag) {
				if(_sendQueue.size() > 0) {
					//check to see if there are more emails to be sent
				} else {
					//if email send queue is empty, exit
					if  (logger.isDebugEnabled())
		                logger.debug("EmailSender.run: exiting.");
					return;
				}
			}
			//when there are more emails to be sent, continue running process.
			try {
				EmailInformation _job = getJob();
				sendEmail(_job);
				// Reached for every job taken from the queue, because sendEmail(EmailInformation)
				// never throws.
				_emailServiceManager.countEmailSent();	
			} catch(Throwable ex) {
				_utils.setLastException(ex);
				logger.error("EmailSender: MailSendService Send failure - Exception happen when getJob from the queue, exception: "+ex.getClass().getName()+" with this message: "+ex.getMessage());
				ex.printStackTrace();
			} finally{
				try {
					// Hands this sender back to the manager after every job, whether it succeeded
					// or failed.
					_emailServiceManager.addAgent(this);
				} catch (Exception e) {
					_utils.setLastException(e);
					logger.error("EmailSender: Exception happen when return emailSender to EmailServiceManager");
				}
			}
		}
	}
}
