package com.cymelia.docushare.emailservicefalcon;

import com.cymelia.docushare.avalon.elfbase.contentRules.shadow.DisasterLoggingFactory;
import com.cymelia.docushare.emailservice.BulkMail;
import com.cymelia.docushare.emailservice.EmailService;
import com.cymelia.docushare.emailservice.EmailServiceConfig;
import com.cymelia.docushare.emailservice.EmailServiceException;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataSource;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The runCommand commands of the email service that work on a request document: sending a mail
 * (sendEmail, as built by the /elf/email resource) and testing the read and send connections of
 * an account (testEmailReadConnection, testEmailSendConnection).
 */
public class SendEmailUtil {

	private static final String SEND_EMAIL = "/service/runCommand/command/sendEmail";
	private static final String TEST_READ = "/service/runCommand/command/testEmailReadConnection";
	private static final String TEST_SEND = "/service/runCommand/command/testEmailSendConnection";

	/** names of the fields of a failed batch, as the /elf/email resource reads them */
	private static final String RECIPIENT_LIST = "RecipientList";
	private static final String EXCEPTION_MESSAGE = "ExceptionMessage";

	private final DisasterLoggingFactory disasterLoggingFactory;
	/**
	 * Logs under the KVServiceImpl logger name, not under this class.
	 */
	private final Logger logger = Logger.getLogger("com.cymelia.docushare.emailservicefalcon.KVServiceImpl");

	public SendEmailUtil(DisasterLoggingFactory disasterLoggingFactory) {
		this.disasterLoggingFactory = disasterLoggingFactory;
	}

	/**
	 * Sends the mail of a sendEmail request, in batches of the outgoing server's bulkMailLimit.
	 * Request: from, to, cc, bcc (addresses separated by ";"), subject, body, formatTextAsHtml,
	 * sendCopyToMe, sendAttachmentOption and handles, whose handle children carry either a link
	 * (sendObjsAsLinks: the links are added to the body) or the content to attach (mimeType,
	 * fileNamePropertyValue, realFileName).
	 *
	 * @param exceptionMap gets one entry per failed batch: its recipients and the failure
	 * @return 0 when every batch was sent, 1 when some failed, 2 when all failed
	 * @throws Exception when the mail cannot be built or the configuration is unusable
	 */
	public int createMailInfoToSend(Document doc, Map<String, Map<String, String>> exceptionMap)
			throws Exception {
		Element request = JDOMUtil.selectElement(doc, SEND_EMAIL);
		String from = JDOMUtil.ref(request, "from", "");
		ArrayList<String> to = splitAddresses(JDOMUtil.ref(request, "to", ""));
		ArrayList<String> cc = splitAddresses(JDOMUtil.ref(request, "cc", ""));
		ArrayList<String> bcc = splitAddresses(JDOMUtil.ref(request, "bcc", ""));
		String subject = JDOMUtil.ref(request, "subject", "");
		Element bodyEle = request.getChild("body");
		String body = bodyEle == null ? "" : bodyEle.getText();
		boolean isHTML = JDOMUtil.parseBoolean(JDOMUtil.ref(request, "formatTextAsHtml", "false"));
		String option = JDOMUtil.ref(request, "sendAttachmentOption", "");
		String handles = getHandlesText(request);

		// Always the first configured outgoing server.
		String serverAlias = getOutgoingServerAlias();

		if (JDOMUtil.parseBoolean(JDOMUtil.ref(request, "sendCopyToMe", "false"))) {
			String me = from.isEmpty() ? EmailServiceConfig.getInstance().getValue(
					"//OutgoingMailServer[@serverAlias='" + serverAlias + "']/defaultFrom") : from;
			// Exact string match, so the same address in another letter case is added a second
			// time.
			if (me != null && !me.isEmpty() && !cc.contains(me)) {
				cc.add(me);
			}
		}

		ArrayList<DataSource> attachments = new ArrayList<DataSource>();
		List<Element> handleEles = request.getChild("handles") == null ? new ArrayList<Element>()
				: JDOMUtil.getElementChildren(request.getChild("handles"), "handle");
		try {
			// Only the exact, case-sensitive value "sendObjsAsLinks" sends links; any other value,
			// empty included, attaches.
			if (option.equals("sendObjsAsLinks")) {
				body = addLinks(body, isHTML, handleEles);
			} else {
				addAttachments(attachments, handleEles);
			}
		} catch (Exception e) {
			logDisaster(String.format(EmailServiceFalconConstants.BUILDEMAILCONTENTTOSEND_DISASTER,
					handles, e.getMessage()));
			throw e;
		}

		EmailService service = EmailService.getInstance();
		// One id for all batches, so a reply to any batch traces back to the same id.
		String msgId = service.generateMsgId();
		BulkMail bulk = new BulkMail(to, cc, bcc, serverAlias);
		int sent = 0;
		int failed = 0;
		boolean batches = false;
		while (bulk.hasMore()) {
			batches = true;
			if (send(service, from, bulk.getTo(), bulk.getCc(), bulk.getBcc(), subject, body, isHTML,
					attachments, msgId, serverAlias, handles, exceptionMap)) {
				sent++;
			} else {
				failed++;
			}
		}
		if (!batches) {
			// no recipient in the request: the server's defaultTo gets the mail
			if (send(service, from, to, cc, bcc, subject, body, isHTML, attachments, msgId,
					serverAlias, handles, exceptionMap)) {
				sent++;
			} else {
				failed++;
			}
		}
		logger.debug(String.format("Send mail %s: %d batch(es) sent, %d failed", msgId, sent, failed));
		// Example: 3 batches with 1 failed give 1; 0 failed give 0; 3 failed give 2.
		return failed == 0 ? 0 : (sent == 0 ? 2 : 1);
	}

	/**
	 * Sends one batch; a failure is recorded in exceptionMap and logged as a disaster.
	 */
	private boolean send(EmailService service, String from, ArrayList<String> to,
			ArrayList<String> cc, ArrayList<String> bcc, String subject, String body,
			boolean isHTML, ArrayList<DataSource> attachments, String msgId, String serverAlias,
			String handles, Map<String, Map<String, String>> exceptionMap) {
		try {
			service.sendMailDataSource(from, to, cc, bcc, subject, body, isHTML, attachments,
					null, msgId, serverAlias);
			return true;
		} catch (EmailServiceException e) {
			ArrayList<String> recipients = new ArrayList<String>(to);
			recipients.addAll(cc);
			recipients.addAll(bcc);
			String recipientList = join(recipients, ";");
			String message = String.valueOf(e.getMessage());
			logger.error(String.format(EmailServiceFalconConstants.BULKMAILEXCEPTION_MESSAGE,
					recipientList, message));
			Map<String, String> entry = new HashMap<String, String>();
			entry.put(RECIPIENT_LIST, recipientList);
			entry.put(EXCEPTION_MESSAGE, message);
			exceptionMap.put(String.valueOf(exceptionMap.size() + 1), entry);
			logDisaster(String.format(EmailServiceFalconConstants.SENDBULKMAILFAILS_DISASTER,
					handles, recipientList, message));
			return false;
		}
	}

	/**
	 * Adds the link of each handle to the body, one a line (as anchors in HTML).
	 */
	private String addLinks(String body, boolean isHTML, List<Element> handleEles) throws Exception {
		StringBuilder sb = new StringBuilder(body);
		int added = 0;
		for (Element handleEle : handleEles) {
			String link = JDOMUtil.ref(handleEle, "link", "");
			// The handle text is used only in the messages.
			String handle = handleEle.getTextTrim();
			if (link.isEmpty()) {
				logDisaster(String.format(
						EmailServiceFalconConstants.BUILDEMAILCONTENTTOSEND_IND_LINK_DISASTER, handle));
				continue;
			}
			if (isHTML) {
				// Escaped for both the href and the text, so quotes or angle brackets in a link
				// cannot break the anchor.
				String href = escapeHtml(link);
				sb.append("<br/><a href=\"").append(href).append("\">").append(href).append("</a>");
			} else {
				// A newline goes before each link, except when the body is still empty.
				sb.append(sb.length() == 0 ? "" : "\n").append(link);
			}
			added++;
		}
		// Throws only when there were handles and none had a link; without handles the body is
		// unchanged.
		if (!handleEles.isEmpty() && added == 0) {
			throw new Exception(EmailServiceFalconConstants.INVALIDLINKS_EXCEPTION);
		}
		return sb.toString();
	}

	/**
	 * Adds the content of each handle as an attachment; a handle without readable content is
	 * left out and logged as a disaster.
	 */
	private void addAttachments(ArrayList<DataSource> attachments, List<Element> handleEles) {
		for (Element handleEle : handleEles) {
			String mimeType = JDOMUtil.ref(handleEle, "mimeType", "");
			String fileName = JDOMUtil.ref(handleEle, "fileNamePropertyValue", "");
			String realFileName = JDOMUtil.ref(handleEle, "realFileName", "");
			if (realFileName.isEmpty()) {
				continue;	// a handle element of another kind (e.g. a link)
			}
			if (!new File(realFileName).canRead()) {
				logDisaster(String.format(
						EmailServiceFalconConstants.BUILDEMAILCONTENTTOSEND_IND_ARCHIVE_OTHER_DISASTER,
						handleEle.getTextTrim(), "its content cannot be read"));
				continue;
			}
			if (fileName.isEmpty()) {
				// The attachment is named after the file on disk when the request gives no name.
				fileName = new File(realFileName).getName();
			}
			attachments.add(new MailDataSource(mimeType.isEmpty() ? "application/octet-stream"
					: mimeType, realFileName, fileName));
		}
	}

	/**
	 * Tests an incoming account: connects to the store and opens the mail folder. Request: host,
	 * port, protocol (pop3, imap, with -ssl or -tls), username, password, mailFolder,
	 * sslCertKeystore, sslCertKeystorePassword.
	 *
	 * @throws EmailServiceException when the connection fails
	 */
	public boolean testEmailReadConnection(Document doc) {
		Element request = JDOMUtil.selectElement(doc, TEST_READ);
		String host = JDOMUtil.ref(request, "host", "");
		String port = JDOMUtil.ref(request, "port", "");
		// Lower case, so "IMAP-SSL" and "imap-ssl" are the same.
		String protocol = JDOMUtil.ref(request, "protocol", "").toLowerCase();
		String username = JDOMUtil.ref(request, "username", "");
		String password = JDOMUtil.ref(request, "password", "");
		String mailFolder = JDOMUtil.ref(request, "mailFolder", "INBOX");
		String keystore = JDOMUtil.ref(request, "sslCertKeystore", "");
		String keystorePassword = JDOMUtil.ref(request, "sslCertKeystorePassword", "");
		logger.info(String.format(EmailServiceFalconConstants.STARTTESTREADCONNECTION_INFO, host,
				port, protocol, username, mask(password), mailFolder, keystore, mask(keystorePassword)));
		try {
			setTrustStore(keystore, keystorePassword);
			boolean isSSL = protocol.contains("ssl");
			boolean isTLS = protocol.contains("tls");
			// "pop3-ssl" gives "pop3"; a protocol starting with "-" keeps the dash and is rejected
			// below.
			int pos = protocol.indexOf("-");
			String store = pos > 0 ? protocol.substring(0, pos) : protocol;
			if (!store.equals("pop3") && !store.equals("imap")) {
				throw new Exception("Unknown protocol: " + protocol);
			}
			Properties props = new Properties();
			props.put("mail.debug", "false");
			// Both -ssl and -tls use the secure store, "pop3s" or "imaps", with its own property
			// prefix.
			if (isSSL || isTLS) {
				String prefix = "mail." + store + "s.";
				store = store + "s";
				props.put(prefix + "host", host);
				props.put(prefix + "port", port);
				props.put(prefix + "socketFactory.port", port);
				props.put(prefix + "socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				props.put(prefix + "ssl.checkserveridentity", "true");
				if (isTLS) {
					props.put(prefix + "starttls.required", "true");
				}
			} else {
				props.put("mail." + store + ".host", host);
				props.put("mail." + store + ".port", port);
			}
			props.put("mail.store.protocol", store);
			Session session = Session.getInstance(props, authenticator(username, password));
			Store mailStore = session.getStore(store);
			// User and password are null, so JavaMail asks the session's authenticator for the
			// credentials.
			mailStore.connect(host, null, null);
			try {
				Folder folder = mailStore.getFolder(mailFolder);
				// Read only, and closed without expunge, so the test changes nothing in the
				// mailbox.
				folder.open(Folder.READ_ONLY);
				folder.close(false);
			} finally {
				mailStore.close();
			}
			return true;
		} catch (Exception e) {
			String message = String.format(EmailServiceFalconConstants.TESTREADCONNECTION_ERROR,
					e.getMessage());
			logger.error(message);
			// Every failure, an unknown protocol included, reaches the caller as
			// EmailServiceException with the cause attached.
			throw new EmailServiceException(message, e);
		}
	}

	/**
	 * Tests an outgoing account: sends the test mail when the request names a recipient, else
	 * only connects and logs in. Request: host, port, protocol (SMTP, SMTP-TLS, SMTP-SSL),
	 * username, password, sslCertKeystore, sslCertKeystorePassword, subject, body, from, to.
	 *
	 * @throws EmailServiceException when the connection or the mail fails
	 */
	public boolean testEmailSendConnection(Document doc) {
		Element request = JDOMUtil.selectElement(doc, TEST_SEND);
		String host = JDOMUtil.ref(request, "host", "");
		String port = JDOMUtil.ref(request, "port", "");
		String protocol = JDOMUtil.ref(request, "protocol", "");
		String username = JDOMUtil.ref(request, "username", "");
		String password = JDOMUtil.ref(request, "password", "");
		String keystore = JDOMUtil.ref(request, "sslCertKeystore", "");
		String keystorePassword = JDOMUtil.ref(request, "sslCertKeystorePassword", "");
		String subject = JDOMUtil.ref(request, "subject", "");
		String body = JDOMUtil.ref(request, "body", "");
		String from = JDOMUtil.ref(request, "from", "");
		String to = JDOMUtil.ref(request, "to", "");
		logger.info(String.format(EmailServiceFalconConstants.STARTTESTSENDCONNECTION_INFO, host,
				port, protocol, username, mask(password), keystore, mask(keystorePassword), subject,
				body, from, to));
		// Checked before the try, so this message is not wrapped in TESTSENDCONNECTION_ERROR.
		if (host.isEmpty()) {
			String message = String.format(EmailServiceFalconConstants.TESTSENDCONNECTNOHOST_INFO,
					JDOMUtil.ref(request, "serverAlias", ""));
			logger.error(message);
			throw new EmailServiceException(message);
		}
		try {
			setTrustStore(keystore, keystorePassword);
			Properties props = new Properties();
			props.put("mail.debug", "false");
			props.put("mail.transport.protocol", "smtp");
			props.put("mail.smtp.host", host);
			props.put("mail.smtp.port", port);
			// Authentication only when a user name is given.
			props.put("mail.smtp.auth", String.valueOf(!username.isEmpty()));
			props.put("mail.smtp.ssl.checkserveridentity", "true");
			// Compared ignoring case; any other value means plain SMTP.
			if (protocol.equalsIgnoreCase("SMTP-TLS")) {
				props.put("mail.smtp.starttls.enable", "true");
				props.put("mail.smtp.starttls.required", "true");
			} else if (protocol.equalsIgnoreCase("SMTP-SSL")) {
				props.put("mail.smtp.ssl.enable", "true");
			}
			props.put("mail.mime.charset", "utf-8");
			Session session = Session.getInstance(props, authenticator(username, password));
			ArrayList<String> recipients = splitAddresses(to);
			// Without a recipient the test only connects and logs in; no mail is sent.
			if (recipients.isEmpty()) {
				Transport transport = session.getTransport("smtp");
				transport.connect();
				transport.close();
			} else {
				MimeMessage message = new MimeMessage(session);
				// Encoded so a non-ASCII subject survives the mail headers.
				message.setSubject(MimeUtility.encodeText(subject, "utf-8", null));
				// Without a from, the user name is the sender.
				message.setFrom(new InternetAddress(from.isEmpty() ? username : from));
				InternetAddress[] addressTo = new InternetAddress[recipients.size()];
				for (int i = 0; i < recipients.size(); i++) {
					addressTo[i] = new InternetAddress(recipients.get(i));
				}
				message.setRecipients(Message.RecipientType.TO, addressTo);
				message.setText(body, "utf-8");
				message.setSentDate(new java.util.Date());
				Transport.send(message);
			}
			return true;
		} catch (Exception e) {
			String message = String.format(EmailServiceFalconConstants.TESTSENDCONNECTION_ERROR,
					e.getMessage());
			logger.error(message);
			throw new EmailServiceException(message, e);
		}
	}

	/**
	 * The alias of the first outgoing server of the configuration.
	 */
	private String getOutgoingServerAlias() throws Exception {
		List<String> aliases = EmailServiceConfig.getInstance().getserverAliases("OutgoingMailServer");
		if (aliases.isEmpty()) {
			throw new Exception(EmailServiceFalconConstants.OUTGOINGSERVERNOTFOUND_EXCEPTION);
		}
		return aliases.get(0);
	}

	/**
	 * The text of the handles element (the handles, comma-separated), for the messages.
	 */
	private static String getHandlesText(Element request) {
		Element handlesEle = request.getChild("handles");
		return handlesEle == null ? "" : handlesEle.getTextTrim();
	}

	private void logDisaster(String info) {
		logger.error(info);
		try {
			// A failure to record the disaster is only logged, so it never breaks the command.
			disasterLoggingFactory.create(KVServiceImpl.token, new RuntimeException(info)).execute();
		} catch (Exception e) {
			logger.error("Unable to log disaster:" + info);
		}
	}

	private static void setTrustStore(String keystore, String keystorePassword) {
		if (keystore != null && !keystore.isEmpty()) {
			// JVM-wide properties: they stay in force for later SSL connections of the whole
			// process. An empty keystore leaves the current ones unchanged.
			System.setProperty("javax.net.ssl.trustStore", keystore);
			System.setProperty("javax.net.ssl.trustStorePassword", keystorePassword);
		}
	}

	private static javax.mail.Authenticator authenticator(final String username, final String password) {
		return new javax.mail.Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		};
	}

	private static ArrayList<String> splitAddresses(String addresses) {
		ArrayList<String> list = new ArrayList<String>();
		// Blank entries are dropped: "a@x; ;b@y;" gives [a@x, b@y].
		for (String a : addresses.split(";")) {
			a = a.trim();
			if (!a.isEmpty()) {
				list.add(a);
			}
		}
		return list;
	}

	private static String join(List<String> items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(item);
		}
		return sb.toString();
	}

	private static String mask(String password) {
		// The same mask for any length; an empty password stays empty, so the log shows whether
		// one was given.
		return (password == null || password.isEmpty()) ? "" : "****";
	}

	private static String escapeHtml(String s) {
		// "&" goes first so the entities added after it are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
