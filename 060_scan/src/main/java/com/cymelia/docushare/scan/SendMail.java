/*
 * Sends the logged-in user an email that links to a document. The recipient comes from the user's
 * profile and the sender from the server's adminEmail property, and the method returns early if
 * either is blank. The link and mail encoding come from the web servlet connection, and the SMTP
 * host and port from common configuration. The body is HTML or plain text depending on the user's
 * setting. After sending, an access entry records the mail, and any failure is printed rather than
 * thrown.
 */
package com.cymelia.docushare.scan;

import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSUser;

import java.util.Locale;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import com.cymelia.docushare.config.ServiceLocator;

class SendMail {
	// Stand-in message lookup: returns the key itself
	static private class MessageDB {
		static String get(String key, Locale l) {
			return key;
		}

		/**
		 * The argument array and locale are ignored, just as the locale is in the other overload.
		 */
		static String get(String key, Object args[], Locale l) {
			return key;
		}
	}

	// Mails the logged-in user a link to the scanned document.
	static void sendDocMail(DSSession dsSession, DSDocument myDoc) {
		try {

			DSLoginPrincipal lp = dsSession.getLoginPrincipal();
			Locale locale = dsSession.getLocale();
			// If the login principal is not a DSUser, the ClassCastException falls to the outer
			// catch and no mail is sent.
			DSUser user = (DSUser) lp;
			String mailToAddr = user.getEmail();
			if (mailToAddr == null || mailToAddr.equals("")) {
				System.out.println("blank TO address: system did not send email");
				return;
			}
			String adminEmail = (String) dsSession.getServerProperty("adminEmail");
			if (adminEmail == null || adminEmail.equals("")) {
				System.out.println("blank FROM address: system did not send email");
				return;
			}

			DSURLInfo urlInfo = (DSURLInfo) DSConnect.connect("DSWebServlet", ServiceLocator.OPS);
			int DOC_URL = 1;
			// The element at index 1 of the URL info array is used as the link placed in the body.
			String docUrl = urlInfo.getURLInfo(myDoc.getHandle())[DOC_URL];
			final String mailEncoding = urlInfo.getEncoding(0);
			IConfigurable configurable = (IConfigurable) com.cymelia.docushare.connect.DSConnect.connect("Common", ServiceLocator.CONFIG);
			DSCommonPropsBean commonBean = ((DSCommonPropsBean) (configurable.getConfig("123")));
			String mailHostName = commonBean.getSMTP_HOST();
			String mailPort = commonBean.getSMTP_PORT();
			String siteName = (String) dsSession.getServerProperty("siteName");

			String mailSubject = MessageDB.get("scanmail_subject_scan_available", locale);
			String mailMsgUrl = docUrl;

			// A port that does not parse falls back to 25; for example "", "smtp" or null all give
			// "25".
			try {
				Integer.parseInt(mailPort);
			} catch (NumberFormatException ex) {
				mailPort = "25";
			}

			// These are the JVM-wide system properties, so a host or port already set there wins,
			// and values written here persist for later calls.
			Properties props = System.getProperties();
			final String hostPropName = "mail.smtp.host";
			final String portPropName = "mail.smtp.port";
			String host = (String) props.get(hostPropName);
			if (host == null || host.equals("")) {
				props.put(hostPropName, mailHostName);
			}
			String port = (String) props.get(portPropName);
			if (port == null || port.equals("")) {
				props.put(portPropName, mailPort);
			}

			Session mailSession = Session.getInstance(props, null);
			MimeMessage message = new MimeMessage(mailSession);
			// The display name is siteName, encoded with the servlet's mail encoding.
			message.setFrom(new InternetAddress(adminEmail, siteName, mailEncoding));

			message.setRecipients(Message.RecipientType.TO, new InternetAddress[] { new InternetAddress(mailToAddr)});
			// The subject is encoded as UTF-8, while the body uses mailEncoding.
			message.setSubject(mailSubject, MimeUtility.mimeCharset("UTF-8"));

			String startText = MessageDB.get("scanmail_scan_available", locale) + " ";
			String endText = " " + MessageDB.get("scanmail_via_web", locale);

			// When true the body is HTML with an anchor; otherwise it is plain text with the raw
			// URL.
			if (user.getEmailFormat()) {
				String mailMsgBody = "<html><head><title>" + startText + "</title></head><body><a href=\"" + mailMsgUrl + "\"> "
					+ MessageDB.get("scanmail_here", locale) + " </a> " + endText + " </body></html>";
				String content = "text/html;charset=" + mailEncoding;
				message.setContent(mailMsgBody, content);
			} else {
				String mailMsgBody = startText + mailMsgUrl + endText;
				String content = "text/plain;charset=" + mailEncoding;
				message.setContent(mailMsgBody, content);
			}
			Transport.send(message);
			// Kept in its own try so that a failure to record the entry does not report the
			// already sent mail as failed.
			try {
				dsSession.addAccessEntry(501, myDoc.getHandle(), null, mailSubject + " to " + mailToAddr);
			} catch (Exception exp) {
				exp.printStackTrace();
				System.out.println("addAccessEntry emailTracking(" + myDoc.getHandle() + ") caught " + exp.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sendDocMail(" + myDoc.getHandle() + ") caught exceotion " + e.getMessage());
		}
		return;
	}
}
