/*
 * Sends one email on its own thread, using settings from the outgoing-server entry in the shared
 * config that serverAlias selects. The constructor copies the recipient lists and fills in a
 * default sender and recipient from that entry. It also reads host, port, protocol, timeout and
 * credentials, and throws if the entry is disabled. run checks the service state and calls
 * SendMail, which builds a multipart MIME message and sends it through JavaMail. run then reports
 * the outcome to the optional callback, writes an audit record on success, and sets the flag that
 * isDone returns.
 */
package com.cymelia.docushare.emailservice;

import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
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

public class EmailServiceSender extends Thread {

	private String from;
	private ArrayList<String> to = new ArrayList<String>();
	private ArrayList<String> cc = new ArrayList<String>();
	private ArrayList<String> bcc = new ArrayList<String>();
	private String subject;
	private String body;
	private ArrayList<DataSource> attachments;
	private EmailServiceCallback mailAgentCallback;
	private String msgId = null;
	private String host;
	private String protocol;
	private String port;
	private String username;
	private String password;
	/**
	 * Set in SendMail just before the message is handed to the transport, then passed to the audit
	 * record.
	 */
	private Date sent;
	private String timeout;
	/**
	 * Becomes true once run has finished, on success or failure; isDone returns it.
	 */
	private boolean status = false;
	/**
	 * Filled only when sending fails and no callback was given, so a caller polling isDone can
	 * read the cause here.
	 */
	public Exception excp = null;
	private boolean isHTML = false;
	private boolean enable;
	private String serverAlias = null;

	private static Logger logger = LogFactory
			.getLogger(EmailService.class);

	public EmailServiceSender(String from, ArrayList<String> to,
			ArrayList<String> cc, ArrayList<String> bcc, String subject,
			String body, boolean isHTML, ArrayList<DataSource> attachments,
			EmailServiceCallback callback, String serverAlias, String msgId) {

		// Clone values to avoid the caller being able to change the
		// values while still being processed
		this.cc.addAll(cc);
		this.bcc.addAll(bcc);

		this.subject = subject == null ? "" : subject;
		this.body = body == null ? "" : body;
		this.isHTML = isHTML;

		this.attachments = attachments;
		this.mailAgentCallback = callback;
		this.msgId = msgId;
		this.serverAlias = serverAlias;
		try {
			EmailServiceConfig config = EmailServiceConfig.getInstance();

			if (from != null && !from.isEmpty()) {
				this.from = from;
			} else {
				this.from = config
						.getValue("//OutgoingMailServer[@serverAlias='"
								+ serverAlias + "']/defaultFrom");
				if (this.from == null || this.from.isEmpty()) {
					throw new EmailServiceException(
							"defaultFrom parameter is not set");
				}
			}

			// With no recipients given and no defaultTo configured, the to list stays empty.
			if (to == null || to.size() == 0) {
				// using default TO
				String defaultTo = config
						.getValue("//OutgoingMailServer[@serverAlias='"
								+ serverAlias + "']/defaultTo");
				if (defaultTo != null && !defaultTo.isEmpty()) {
					this.to.add(defaultTo);
				}
			} else {

				this.to.addAll(to);
			}

			host = config.getValue("//OutgoingMailServer[@serverAlias='"
					+ serverAlias + "']/host");

			protocol = config.getValue("//OutgoingMailServer[@serverAlias='"
					+ serverAlias + "']/protocol");

			port = config.getValue("//OutgoingMailServer[@serverAlias='"
					+ serverAlias + "']/port");

			timeout = config.getValue("//OutgoingMailServer[@serverAlias='"
					+ serverAlias + "']/timeout");

			username = config.getValue("//OutgoingMailServer[@serverAlias='"
					+ serverAlias + "']/username");

			password = config.getValue("//OutgoingMailServer[@serverAlias='"
					+ serverAlias + "']/password");

			String sslCertKeystore = config.getValue("//setup/SSLCertKeystore");
			String keystorePassword = config
					.getValue("//setup/KeystorePassword");

			// Trust store settings are JVM-wide system properties, so they affect every SSL
			// connection in the process. They are set only when a keystore path is configured.
			if (sslCertKeystore != null && !sslCertKeystore.isEmpty()) {
				System.setProperty("javax.net.ssl.trustStore", sslCertKeystore);
				System.setProperty("javax.net.ssl.trustStorePassword",
						keystorePassword);
			}

			enable = JDOMUtil.parseBoolean(config
					.getValue("//OutgoingMailServer[@serverAlias='"
							+ serverAlias + "']/enable"));
			// A disabled account is rejected at construction, so no thread is ever started for it.
			if (!enable) {
				throw new EmailServiceException("Account " + serverAlias
						+ " is disabled");
			}

		} catch (Exception e) {
			throw new EmailServiceException(e.getMessage(), e);
		}
	}

	public boolean isDone() {
		return status;
	}

	@Override
	public void run() {
		try {
			// Returns without sending, calling back or setting status, so isDone keeps returning
			// false for this sender.
			if (!EmailService.getInstance().isReadOnly()
					&& !EmailService.getInstance().isAlive()) {
				logger.debug("Email Service is in shutdown...");
				return;
			}
			SendMail();
			if (mailAgentCallback != null) {
				mailAgentCallback.callback(true, "Calling from " + serverAlias
						+ " thread.... Message sent");
			}
			// The audit record is written only after a successful send and callback.
			EmailServiceAudit audit = new EmailServiceAudit();

			// write to the audit log
			audit.write(sent, msgId, from, to, cc, bcc, subject, attachments);

			status = true;
		} catch (Exception e) {
			// For example, alias "main" and cause "Connection refused" give "Calling from main
			// thread.... Message failed. Reason: Connection refused".
			String statusMessage = String.format("%s. Reason: %s",
					"Calling from " + serverAlias + " thread.... Message failed", e.getMessage());
			logger.error("Email logging error" + e);
			// With a callback the failure is reported only through it. Without one, the wrapped
			// exception is kept in excp.
			if (mailAgentCallback != null) {
				mailAgentCallback.callback(false, statusMessage);
			} else {
				status = true;
				excp = new EmailServiceException(e);
			}
			status = true;
		}
	}

	public void SendMail() throws EmailServiceException {

		try {
			Properties props = new Properties();
			props.put("mail.debug", "false");

			props.put("mail.transport.protocol", "smtp");
			props.put("mail.smtp.host", host);
			props.put("mail.smtp.port", port);
			props.put("mail.smtp.auth", "true");
			props.put("mail.smtp.auth.mechanisms", "LOGIN PLAIN DIGEST-MD5 NTLM");
			// The configured timeout string is passed as-is for both read and connect timeouts,
			// which JavaMail takes as milliseconds.
			props.put("mail.smtp.timeout", timeout); 
			props.put("mail.smtp.connectiontimeout", timeout);
			props.put("mail.mime.encodefilename", "true");
		

			// The protocol is matched case-insensitively. Any value other than SMTP-TLS or
			// SMTP-SSL leaves a plain SMTP connection that still authenticates.
			if (protocol.equalsIgnoreCase("SMTP-TLS")) {
				// STARTTLS is required, so a server that does not offer it causes the send to fail
				// rather than continue unencrypted.
				props.put("mail.smtp.starttls.enable", "true");
				props.put("mail.smtp.starttls.required", "true");
				props.put("mail.smtp.ssl.protocols","TLSv1 TLSv1.1 TLSv1.2");
			} else if (protocol.equalsIgnoreCase("SMTP-SSL")) {
				// SMTP-SSL opens the connection with SSL from the start, on the same configured
				// port.
				props.put("mail.smtp.ssl.enable", "true");
				props.put("mail.smtp.socketFactory.port", port);
				props.put("mail.smtp.socketFactory.class",
						"javax.net.ssl.SSLSocketFactory");
				props.put("mail.smtp.ssl.protocols", "TLSv1 TLSv1.1 TLSv1.2");
			} 
			
			props.put("mail.mime.charset", "utf-8");

			Session session = getSession(props, username, password);
			Message message = new MimeMessage(session);

			// encode the subject as UTF-8
			message.setSubject(MimeUtility.encodeText(subject, "utf-8", null));

			message.setFrom(new InternetAddress(from));

			// Each address is parsed here. A malformed one raises a MessagingException, which is
			// logged and wrapped below.
			InternetAddress[] addressTo = new InternetAddress[to.size()];
			for (int i = 0; i < to.size(); i++) {
				addressTo[i] = new InternetAddress(to.get(i));
			}
			message.setRecipients(Message.RecipientType.TO, addressTo);

			// create the cc addresses
			if (cc == null || cc.size() == 0) {
				// do nothing
			} else {
				InternetAddress[] addressCC = new InternetAddress[cc.size()];
				for (int i = 0; i < cc.size(); i++) {
					addressCC[i] = new InternetAddress(cc.get(i));
				}
				message.setRecipients(Message.RecipientType.CC, addressCC);
			}

			// create the bcc addresses
			if (bcc == null || bcc.size() == 0) {
				// do nothing....
			} else {
				InternetAddress[] addressBCC = new InternetAddress[bcc.size()];
				for (int i = 0; i < bcc.size(); i++) {
					addressBCC[i] = new InternetAddress(bcc.get(i));
				}
				message.setRecipients(Message.RecipientType.BCC, addressBCC);
			}

			MimeMultipart multipart = new MimeMultipart();

			MimeBodyPart bodyPart = new MimeBodyPart();

			bodyPart.setText(body, "utf-8");

			// These headers are set after setText so the part's content type follows isHTML and
			// stays UTF-8.
			bodyPart.setHeader("Content-Type",
					isHTML == true ? "text/html; charset=\"utf-8\""
							: "text/plain; charset=\"utf-8\"");

			bodyPart.setHeader("Content-Transfer-Encoding", "quoted-printable");
			
			multipart.addBodyPart(bodyPart);

			// attachment could be empty...
			if (attachments != null && attachments.size() != 0) {
				// Each attachment becomes its own body part after the text part, and its
				// UTF-8-encoded name is used as the file name.
				for (DataSource datasource : attachments) {
					MimeBodyPart attachmentPart = new MimeBodyPart();
					attachmentPart.setDataHandler(new DataHandler(datasource));
					attachmentPart
							.setFileName(MimeUtility.encodeText(
									datasource.getName(), "utf-8", null));
					multipart.addBodyPart(attachmentPart);
				}
			}

			message.setContent(multipart);
			// The sent time is taken before Transport.send, so the audit records when sending
			// began, not when it finished.
			sent = new java.util.Date();
			message.setSentDate(sent);
			// Transport.send connects with the session's properties and authenticator, sends to
			// all TO, CC and BCC recipients, and closes the connection.
			Transport.send(message);
		} catch (MessagingException e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e);
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e);
		}
	}

	private Session getSession(Properties properties, String username,
			String password) {
		Authenticator authenticator = new Authenticator(username, password);
		// Session.getInstance builds a new session on each call rather than the shared default, so
		// each sender keeps its own server settings and credentials.
		return Session.getInstance(properties, authenticator);
	}

	/**
	 * Returns the same username and password pair for every authentication request the session
	 * makes.
	 */
	private class Authenticator extends javax.mail.Authenticator {
		private PasswordAuthentication authentication;

		public Authenticator(String username, String password) {
			authentication = new PasswordAuthentication(username, password);
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return authentication;
		}
	}
}
