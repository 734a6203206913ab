package com.cymelia.docushare.lifecyclemanager.util;

import com.cymelia.docushare.emailService.SMTPSenderUtil;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendMailBean {

	private String smtpServer;

	private boolean DEBUG = false;

	public SendMailBean(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	/**
	 * Send an email
	 * 
	 * @param p_from
	 *            Originator e-mail ID
	 * @param p_to
	 *            Recipient e-mail ID
	 * @param p_cc
	 *            Carbon-copy recipient e-mail ID(s)
	 * @param p_bcc
	 *            Blind carbon-copy recipient e-mail ID(s)
	 * @param p_subject
	 *            E-Mail Subject
	 * @param p_message
	 *            E-Mail Message
	 */
	public boolean send(String p_from, String p_to, String p_cc, String p_bcc,
			String p_subject, String p_message) {
		return send(p_from, p_to, p_cc, p_bcc, p_subject, p_message, null);
	}

	/**
	 * Send an email
	 * 
	 */
	public boolean send(String p_from, String p_to, String p_subject,
			String p_message) {
		return send(p_from, p_to, null, null, p_subject, p_message, null);
	}

	public boolean send(String p_from, String p_to, String p_cc, String p_bcc,
			String p_subject, String p_message, String attachFile) {

		boolean success = false;

		// retrieve the Session object from docushare
		Session l_session = SMTPSenderUtil.getSession();

		// The DocuShare mail session is preferred. Only when it is absent is a default session
		// built from the system properties using the configured SMTP host.
		if (l_session == null) {
			// setup mail server
			Properties l_props = System.getProperties();
			l_props.put("mail.smtp.host", smtpServer);
			// sendpartial lets the message go to the valid recipients even when some addresses are
			// rejected.
			l_props.put("mail.smtp.sendpartial", "true");

			// get session
			l_session = Session.getDefaultInstance(l_props, null);
		}

		l_session.setDebug(DEBUG);

		try {
			// message object
			MimeMessage l_msg = new MimeMessage(l_session);

			l_msg.setHeader("Content-Type", "text/plain; charset=\"utf-8\"");
			l_msg.setHeader("Content-Transfer-Encoding", "quoted-printable");

			// SMTP message attributes
			// message object from
			InternetAddress fromAddress = SMTPSenderUtil.getFrom();
			// The DocuShare sender address, when one is configured, overrides p_from.
			if (fromAddress != null) {
				l_msg.setFrom(fromAddress);
			} else {
				l_msg.setFrom(new InternetAddress(p_from));
			}
			// recipients
			l_msg.setRecipients(Message.RecipientType.TO, InternetAddress
					.parse(p_to, false));
			if (p_cc != null) {
				l_msg.setRecipients(Message.RecipientType.CC, InternetAddress
						.parse(p_cc, false));
			}
			if (p_bcc != null) {
				l_msg.setRecipients(Message.RecipientType.BCC, InternetAddress
						.parse(p_bcc, false));
			}
			
			l_msg.setSubject(p_subject,"UTF-8");
			// message content part
			MimeBodyPart l_mbp = new MimeBodyPart();
			// The body is always sent as HTML whatever the message text contains, even though the
			// top-level header says text/plain; setContent with a multipart below replaces that
			// top-level type.
			l_mbp.setContent(p_message, "text/html; charset=\"utf-8\"");

			
			// creates message part
			javax.mail.Multipart l_mp = new MimeMultipart();
			l_mp.addBodyPart(l_mbp);

			/*
			 * Attach the file, if any.
			 */
			MimeBodyPart l_mbp_attachPart=null;
			if(attachFile !=null){
				try {
				l_mbp_attachPart = new MimeBodyPart();
				DataSource source = new FileDataSource(attachFile);
				l_mbp_attachPart.setDataHandler(new DataHandler(source));
				// The attachment is named with the path's last segment; for example
				// "/tmp/report.pdf" becomes "report.pdf" when File.separator is "/".
				l_mbp_attachPart.setFileName(attachFile.substring(attachFile.lastIndexOf(File.separator)+1,attachFile.length()));
				
				// If the attachment cannot be added, the mail is still sent without it.
				l_mp.addBodyPart(l_mbp_attachPart);
				}catch(Exception exep){
					// ignore the attachment.
					exep.printStackTrace();
				}
			}
			
			
			// headers of the content part
			l_mbp.setHeader("Content-Type", "text/html; charset=\"utf-8\"");
			l_mbp.setHeader("Content-Transfer-Encoding", "quoted-printable");

			// add the multipart object into the message
			l_msg.setContent(l_mp);

			// timestamp the message
			l_msg.setSentDate(new Date());

			// finally, send the e-mail
			Transport.send(l_msg);
			// True only when Transport.send returns with no exception; every failure is logged and
			// gives false.
			success = true;

		} catch (MessagingException mex) {
			LifecycleManagerLogs.logger.error("Messaging exception", mex);
		} catch (Exception e) {
			LifecycleManagerLogs.logger.error("Exception", e);
		}
		return success;
	}

	public void setDebug(boolean debug) {
		DEBUG = debug;
	}

}
