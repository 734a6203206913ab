package com.cymelia.docushare.emailservice;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;

/**
 * Stores one incoming mail in a new folder of the shared directory, for the upload or the intake
 * to pick up: the whole mail as message.eml, each attachment as a file, the mail's data as a
 * serialized EmailInfo (mailInfoContent) and as "folder name".xml, and last the DIR_MARKER file
 * that marks the folder complete. When a signature certificate is configured for the account,
 * only mails whose S/MIME signature checks against it are taken. A stored mail is marked seen
 * (IMAP) or deleted (POP3, which keeps no seen flag).
 */
public class ReadEnvelop implements Runnable {

	private static Logger logger = LogFactory.getLogger(EmailService.class);

	private final Message message;
	private final String tmpDirectory;
	private final String serverAlias;
	private final boolean ispop3;
	private final String digitalSignatureCert;
	private final String digitalSignaturePassword;

	private String body = null;
	private final ArrayList<String> attachments = new ArrayList<String>();

	public ReadEnvelop(Message message, String tmpDirectory, String serverAlias,
			boolean ispop3, String digitalSignatureCert,
			String digitalSignaturePassword) {
		this.message = message;
		this.tmpDirectory = tmpDirectory;
		this.serverAlias = serverAlias;
		this.ispop3 = ispop3;
		this.digitalSignatureCert = digitalSignatureCert;
		this.digitalSignaturePassword = digitalSignaturePassword;
	}

	@Override
	public void run() {
		File dir = null;
		try {
			// Only MimeMessage is handled; any other Message type fails the cast and is counted as
			// a failure below.
			MimeMessage msg = (MimeMessage) message;
			Object content;
			// An empty certificate setting means no signature check.
			if (digitalSignatureCert != null && !digitalSignatureCert.isEmpty()) {
				// SMIMECheckSignature keeps the last checked mail in a static field
				synchronized (SMIMECheckSignature.class) {
					if (!SMIMECheckSignature.verify(msg, digitalSignatureCert,
							digitalSignaturePassword)) {
						throw new EmailServiceException("The signature of the mail \""
								+ msg.getSubject() + "\" does not match the certificate of "
								+ serverAlias);
					}
					// Read inside the lock: another thread's verify would replace the stored
					// content as soon as the lock is released.
					content = SMIMECheckSignature.getContent();
				}
			} else {
				content = msg.getContent();
			}

			// Created only after the signature check, so a rejected mail leaves nothing in the
			// shared directory.
			dir = createFolder();

			File eml = new File(dir, EmailServiceConstants.MAIL_EML_FILENAME);
			OutputStream os = new BufferedOutputStream(new FileOutputStream(eml));
			try {
				msg.writeTo(os);
			} finally {
				os.close();
			}

			readContent(msg, content, dir);

			String subject = msg.getSubject();
			Date sent = msg.getSentDate();
			// Sent date, else received date, else now, so EmailInfo always gets a date.
			if (sent == null) {
				sent = msg.getReceivedDate();
			}
			if (sent == null) {
				sent = new Date();
			}
			Address[] fromAddresses = msg.getFrom();
			// Only the first From address is kept; a mail without From gets "".
			String from = (fromAddresses == null || fromAddresses.length == 0) ? ""
					: addressText(fromAddresses[0]);

			EmailInfo info = new EmailInfo(new File(dir,
					EmailServiceConstants.MAIL_INFO_FILENAME).getPath());
			info.setInfo(MessageId.getMsgId(subject), subject, body, from,
					addressList(msg.getRecipients(Message.RecipientType.TO)),
					addressList(msg.getRecipients(Message.RecipientType.CC)),
					attachments, sent, eml.getAbsolutePath(), serverAlias);
			info.write();
			info.writeXML(new File(dir, dir.getName() + ".xml").getPath(), info.createXML());

			// the folder is complete only once the marker is there
			new File(dir, EmailServiceConstants.DIR_MARKER).createNewFile();

			// Flagged only after the marker exists; on any earlier failure the mail stays
			// unflagged on the server.
			msg.setFlag(ispop3 ? Flags.Flag.DELETED : Flags.Flag.SEEN, true);
			logger.debug(serverAlias + ": mail \"" + subject + "\" stored in " + dir);
		} catch (Exception e) {
			logger.error(serverAlias + ": cannot store a mail: " + e.getMessage(), e);
			Diagnostic.addIncoming(serverAlias, EmailServiceConstants.Diag_LastFailureMessage,
					String.valueOf(e.getMessage()));
			Diagnostic.addIncoming(serverAlias, EmailServiceConstants.Diag_FailureCount);
			Diagnostic.addIncoming(serverAlias, EmailServiceConstants.Diag_LastFailureDate,
					EmailServiceDate.getDate());
			Diagnostic.addIncoming(serverAlias, EmailServiceConstants.Diag_PrintException,
					Diagnostic.getStackTraceString(e));
			Diagnostic.addQueueException(e);
			// dir is null when the failure came before createFolder. Otherwise the whole folder is
			// removed, the marker included when only the flagging failed.
			if (dir != null) {
				deleteFolder(dir);
			}
		}
	}

	/**
	 * A new folder in the shared directory, named "thread id"-"nano time".
	 */
	private File createFolder() {
		File dir;
		// Tries new names until one is free.
		do {
			dir = new File(tmpDirectory, Thread.currentThread().getId() + "-" + System.nanoTime());
		} while (dir.exists());
		if (!dir.mkdirs()) {
			throw new EmailServiceException("Cannot create the folder " + dir);
		}
		return dir;
	}

	private static void deleteFolder(File dir) {
		// Only one level is removed; every file is written straight into dir, since attachment
		// names carry no path.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		dir.delete();
	}

	/**
	 * The first text part that is no attachment becomes the body; every other part is stored as
	 * an attachment.
	 */
	private void readContent(Part part, Object content, File dir) throws Exception {
		// Nested multiparts are walked depth first. An attached mail (message/rfc822) is no
		// Multipart, so it is stored whole as one file.
		if (content instanceof Multipart) {
			Multipart mp = (Multipart) content;
			for (int i = 0; i < mp.getCount(); i++) {
				Part child = mp.getBodyPart(i);
				readContent(child, child.getContent(), dir);
			}
			return;
		}
		String filename = part.getFileName();
		if (filename != null) {
			// Decodes RFC 2047 encoded words, so encoded non-ASCII file names become plain text.
			filename = MimeUtility.decodeText(filename);
		}
		boolean attachment = filename != null
				|| Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition());
		// Only the first text part becomes the body. In multipart/alternative, the HTML part after
		// the plain text is stored as an attachment named "attachment".
		if (!attachment && body == null && content instanceof String && part.isMimeType("text/*")) {
			body = (String) content;
			return;
		}
		if (filename == null) {
			filename = part.isMimeType("message/rfc822") ? "attachment.eml" : "attachment";
		}
		File file = attachmentFile(dir, filename);
		InputStream in = part.getInputStream();
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
		attachments.add(file.getAbsolutePath());
	}

	/**
	 * A file of the folder for the attachment: the name without path and without characters that
	 * file systems refuse, made unique and kept apart from the folder's own files.
	 */
	private static File attachmentFile(File dir, String filename) {
		// Path and forbidden characters go: "C:\docs\a:b?.pdf" becomes "a_b_.pdf".
		String base = new File(filename.replace('\\', '/')).getName()
				.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
		// "" becomes "attachment" and ".." becomes "attachment..", so no hidden or relative names.
		if (base.isEmpty() || base.startsWith(".")) {
			base = "attachment" + base;
		}
		String name = base;
		// A taken or reserved name gets a number prefix: "a.pdf", "1_a.pdf", "2_a.pdf".
		for (int i = 1; new File(dir, name).exists() || isReserved(dir, name); i++) {
			name = i + "_" + base;
		}
		return new File(dir, name);
	}

	private static boolean isReserved(File dir, String name) {
		// Compared ignoring case, as on case-insensitive file systems.
		return name.equalsIgnoreCase(EmailServiceConstants.MAIL_EML_FILENAME)
				|| name.equalsIgnoreCase(EmailServiceConstants.MAIL_INFO_FILENAME)
				|| name.equalsIgnoreCase(EmailServiceConstants.DIR_MARKER)
				|| name.equalsIgnoreCase(dir.getName() + ".xml");
	}

	private static String addressText(Address address) {
		if (address instanceof InternetAddress) {
			// Only the bare address; the personal name is dropped.
			return ((InternetAddress) address).getAddress();
		}
		return address.toString();
	}

	private static ArrayList<String> addressList(Address[] addresses) {
		ArrayList<String> list = new ArrayList<String>();
		if (addresses != null) {
			for (Address a : addresses) {
				list.add(addressText(a));
			}
		}
		return list;
	}
}
