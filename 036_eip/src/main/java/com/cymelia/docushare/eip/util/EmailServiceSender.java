package com.cymelia.docushare.eip.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;

/**
 * This class handles sending emails through an SMTP server on a separate
 * thread
 */
public class EmailServiceSender extends Thread {
	/**
	 * Sender state is filled once by the constructor and read by run() on the worker thread; none
	 * of it is changed after construction.
	 */
	private String from;
	private ArrayList<String> to = new ArrayList<String>();
	private String subject;
	private String body;
	private ArrayList<DataSource> attachments;
	private String host;
	private String protocol;
	private String port;
	private String username;
	private String password;
	private Date sent;
	private String timeout;
	private boolean status = false;
	/**
	 * Set by run() when sending fails, so the caller must check it after isDone() returns true; it
	 * stays null on success.
	 */
	public Exception excp = null;
	private boolean isHTML = false;
	private static Logger logger = LogFactory
	.getLogger("com.cymelia.xcm.connectkey");

	/**
	 * Constructor for EmailServiceSender, pass a null host to read the server
	 * settings from the email configuration
	 * 
	 * @param host
	 * @param protocol
	 * @param port
	 * @param username
	 * @param password
	 * @param from
	 * @param subject
	 * @param body
	 * @param isHTML
	 * @param timeout
	 * @param emailSSLCertKeystore
	 * @param emailKeystorePassword
	 * @param to
	 *            list of addresses to send email to
	 * @param attachments
	 *            list of file paths to be sent as attachments
	 */
	public EmailServiceSender(String host, String protocol, String port,
			String username, String password, String from, String subject,
			String body, String isHTML, String timeout,
			String emailSSLCertKeystore, String emailKeystorePassword,
			ArrayList<String> to, ArrayList<String> attachments) {

		// Any failure below, including the empty-setting and empty-recipient checks, is rethrown
		// as an EIPException wrapping the original exception.
		try {
			// A null host switches every server setting to the email configuration; only the
			// subject can still come from the caller in that branch.
			if(host == null) {
				this.host = StringUtil
				.notNull(EIPConfigParser.getEmailAttribute("emailHost"));
				this.protocol = StringUtil
				.notNull(EIPConfigParser.getEmailAttribute("emailProtocol"));
				this.port = StringUtil
				.notNull(EIPConfigParser.getEmailAttribute("emailPort"));
				this.username = StringUtil
				.notNull(EIPConfigParser.getEmailAttribute("emailUsername"));
				this.password = StringUtil
				.notNull(EIPConfigParser.getEmailAttribute("emailPassword"));
				this.from = StringUtil
				.notNull(EIPConfigParser.getEmailAttribute("emailAddressFrom"));
				this.subject = (subject != null) ? subject : StringUtil.notNull(
						EIPConfigParser.getEmailAttribute("emailSubject"));
				this.body = StringUtil
				.notNull(EIPConfigParser.getEmailAttribute("emailBody"));
				this.isHTML = (StringUtil.notNull(EIPConfigParser
						.getEmailAttribute("isHTML"))
						.equalsIgnoreCase("true")) ? true : false;
				this.timeout = StringUtil
				.notNull(EIPConfigParser.getEmailAttribute("emailTimeout"));
			} else {
				this.host = StringUtil
				.notNull(host);
				this.protocol = StringUtil
				.notNull(protocol);
				this.port = StringUtil
				.notNull(port);
				this.username = StringUtil
				.notNull(username);
				this.password = StringUtil
				.notNull(password);
				this.from = StringUtil
				.notNull(from);
				this.subject = StringUtil.notNull(subject);
				this.body = StringUtil
				.notNull(body);
				this.isHTML = (StringUtil.notNull(isHTML)
						.equalsIgnoreCase("true")) ? true : false;
				this.timeout = StringUtil
				.notNull(timeout);
			}

			// Both passwords are stored encoded and decoded here, after the blank check would be
			// too late, so an encoded empty value still reaches the check decoded.
			this.password = SimpleCrypto.getDecodedPassword(this.password);
			emailKeystorePassword = SimpleCrypto.getDecodedPassword(emailKeystorePassword);
			
			// Every setting is passed through notNull first, so isEmpty here covers both missing
			// and blank values.
			if (this.host.isEmpty() || this.protocol.isEmpty()
					|| this.port.isEmpty() || this.username.isEmpty()
					|| this.password.isEmpty() || this.timeout.isEmpty()
					|| this.from.isEmpty()) {
				logger.error("One or more Email configuration parameters are not set");
				throw new EIPException(
						"One or more Email configuration parameters are not set");
			}

			// Throws NullPointerException instead when the list itself is null, which the outer
			// catch still wraps as EIPException.
			if (to.isEmpty()) {
				logger.error("Email recipient is empty");
				throw new EIPException("Email recipient is empty");
			}
			
			// use the given keystore as the SSL truststore
			if (!emailSSLCertKeystore.isEmpty()){
				// These are JVM-wide system properties, so every SSL connection in the process
				// made after this uses the given truststore.
				System.setProperty("javax.net.ssl.trustStore", emailSSLCertKeystore);
				System.setProperty("javax.net.ssl.trustStorePassword", emailKeystorePassword);
			}
			
			// Recipients are copied into this object's own list, so later changes to the caller's
			// list do not change who receives the mail.
			this.to.addAll(to);

			this.attachments = new ArrayList<DataSource>();
			// A FileDataSource is only a path reference; a missing file is not detected here but
			// when the message is sent.
			for (String attachment : attachments) {
				DataSource source = new FileDataSource(attachment);
				this.attachments.add(source);
			}

		} catch (Exception e) {
			throw new EIPException(e.getMessage(), e);
		}

	}

	public boolean isDone() {
		return status;
	}

	/**
	 * Failures are kept in excp instead of being thrown, because an exception leaving run() would
	 * be lost with the thread.
	 */
	public void run() {
		try {
			SendMail();
		} catch (Exception e) {
			logger.error("Email logging error" + e.getMessage());
			excp = new EIPException(e.getMessage(), e);
		}
		// Set even after a failure, so isDone() means finished, not succeeded.
		status = true;
	}

	/**
	 * Sends an email given the constructor values
	 * 
	 * @throws EIPException
	 */
	public void SendMail() throws EIPException {

		try {
			// SMTP session properties
			Properties props = new Properties();
			props.put("mail.debug", "false");
			props
			.put("mail.smtp.auth.mechanisms",
			"LOGIN PLAIN DIGEST-MD5 NTLM");
			props.put("mail.transport.protocol", "smtp");
			props.put("mail.smtp.host", this.host);
			props.put("mail.smtp.port", this.port);
			props.put("mail.smtp.auth", "true");
			// The same value serves as read timeout and connect timeout, in milliseconds for
			// JavaMail.
			props.put("mail.smtp.timeout", this.timeout);
			props.put("mail.smtp.connectiontimeout", this.timeout);
			// Checks the server certificate against the truststore and the configured host name.
			props.put("mail.smtp.ssl.checkserveridentity", "true");

			// Any protocol other than SMTP-TLS or SMTP-SSL sends over plain SMTP with
			// authentication still required.
			if (protocol.equalsIgnoreCase("SMTP-TLS")) {
				props.put("mail.smtp.starttls.enable", "true");
				props.put("mail.smtp.starttls.required", "true");
				props.put("mail.smtp.socketFactory.port", this.port);
				props.put("mail.smtp.socketFactory.class",
				"javax.net.ssl.SSLSocketFactory");
				props.put("mail.smtp.ssl.protocols", "TLSv1.2");
			} else if (protocol.equalsIgnoreCase("SMTP-SSL")) {
				props.put("mail.smtp.ssl.enable", "true");
				props.put("mail.smtp.socketFactory.port", this.port);
				props.put("mail.smtp.socketFactory.class",
				"javax.net.ssl.SSLSocketFactory");
				props.put("mail.smtp.ssl.protocols", "TLSv1.2");
			}
			
			props.put("mail.mime.charset","utf-8");

			// Get the Session object.
			Session session = getSession(props, username, password);
			
			// construct the message
			Message message = new MimeMessage(session);
			
			// Set the subject
			message.setSubject(MimeUtility.encodeText(this.subject,  "utf-8", null));
			// set the from
			message.setFrom(new InternetAddress(from));
			// set the recipients
			InternetAddress[] addressTo = new InternetAddress[to.size()];
			for (int i = 0; i < to.size(); i++) {
				addressTo[i] = new InternetAddress(to.get(i));
			}
			message.setRecipients(Message.RecipientType.TO, addressTo);

			// for the body
			MimeMultipart multipart = new MimeMultipart();

			// for the body text part
			MimeBodyPart messagebodybodypart = new MimeBodyPart();
			messagebodybodypart.setText(body, "utf-8");

			//set the content type header as HTML if HTML body
			if (this.isHTML) {
				messagebodybodypart.setHeader("Content-Type", "text/html; charset=\"utf-8\"");
			} else {
				messagebodybodypart.setHeader("Content-Type", "text/plain; charset=\"utf-8\"");
			}
			
			// Set after setText so the explicit headers replace the ones setText chose.
			messagebodybodypart.setHeader("Content-Transfer-Encoding", "quoted-printable");

			multipart.addBodyPart(messagebodybodypart);

			// set the attachments
			if (attachments != null && attachments.size() != 0) {
				for (DataSource datasource : attachments) {
					// for attachments
					MimeBodyPart messageattachmentbodypart = new MimeBodyPart();
					messageattachmentbodypart.setDataHandler(new DataHandler(
							datasource));
					// The attachment name is the file name of the path, without its directory.
					messageattachmentbodypart.setFileName(datasource.getName());
					multipart.addBodyPart(messageattachmentbodypart);
				}
			}

			message.setContent(multipart);

			// set the sent date
			this.sent = new Date();
			message.setSentDate(sent);

			// send the message
			Transport.send(message);
		} catch (javax.mail.MessagingException e) {
			logger.error(e.getMessage());
			throw new EIPException(e.getMessage(), e);
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e.getMessage(), e);
		}
	}

	/**
	 * method to generate the session data for sending the email
	 * 
	 * @return generated session data
	 */
	private Session getSession(Properties properties, String username,
			String password) {
		Session session = null;
		// perform authentication
		Authenticator authenticator = new Authenticator(username, password);
		// getInstance builds a new Session each call, so the properties set above always take
		// effect.
		session = Session.getInstance(properties, authenticator);
		return session;
	}

	/**
	 * inner class for authenticating with the email server
	 */
	private class Authenticator extends javax.mail.Authenticator {
		private PasswordAuthentication authentication;

		/**
		 * contructor for authentication
		 * 
		 * @param username
		 * @param password
		 */
		public Authenticator(String username, String password) {
			this.authentication = new PasswordAuthentication(username, password);
		}

		/**
		 * overrides the method from Authenticator
		 */
		protected PasswordAuthentication getPasswordAuthentication() {
			return this.authentication;
		}
	}
}
