package com.cymelia.docushare.msg2mailmsg.impl;

import com.cymelia.docushare.msg2mailmsg.attachment.Attachment;
import com.cymelia.docushare.msg2mailmsg.rtf.RTF2HTMLConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * A mail message read from an Outlook .msg file by MsgParser, or built from a MIME message:
 * sender, recipients, subject, dates, headers, the bodies (text, RTF, HTML) and the attachments.
 */
public class Message {

	private String messageId = null;
	private String fromName = null;
	private String fromEmail = null;
	private String toEmail = null;
	private String displayTo = null;
	private String displayCc = null;
	private String displayBcc = null;
	private String subject = null;
	private String bodyText = null;
	private String bodyRTF = null;
	private String bodyHTML = null;
	private String headers = null;
	private String creationDate = null;
	private Date date = null;
	/**
	 * Never null: setRecipients replaces null with an empty list, so addRecipient and the typed
	 * getters need no check.
	 */
	private List<RecipientEntry> recipients = new ArrayList<RecipientEntry>();
	private List<Attachment> attachments = new ArrayList<Attachment>();
	/** Converts the RTF body when the message has no HTML body of its own. */
	private RTF2HTMLConverter rtf2htmlConverter = null;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromEmail() {
		return fromEmail;
	}

	public void setFromEmail(String fromEmail) {
		this.fromEmail = fromEmail;
	}

	public String getToEmail() {
		return toEmail;
	}

	public void setToEmail(String toEmail) {
		this.toEmail = toEmail;
	}

	/** The names of the to recipients, separated by ';'. */
	public String getDisplayTo() {
		return displayTo;
	}

	public void setDisplayTo(String displayTo) {
		this.displayTo = displayTo;
	}

	public String getDisplayCc() {
		return displayCc;
	}

	public void setDisplayCc(String displayCc) {
		this.displayCc = displayCc;
	}

	public String getDisplayBcc() {
		return displayBcc;
	}

	public void setDisplayBcc(String displayBcc) {
		this.displayBcc = displayBcc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	public String getBodyRTF() {
		return bodyRTF;
	}

	public void setBodyRTF(String bodyRTF) {
		this.bodyRTF = bodyRTF;
	}

	public String getBodyHTML() {
		return bodyHTML;
	}

	public void setBodyHTML(String bodyHTML) {
		this.bodyHTML = bodyHTML;
	}

	/**
	 * The body as HTML: the HTML body of the message, else its RTF body converted; null when the
	 * message has neither or the RTF body holds no HTML the converter can give.
	 */
	public String getConvertedBodyHTML() {
		// An empty HTML body counts as none, so the RTF body is tried.
		if (bodyHTML != null && bodyHTML.length() > 0) {
			return bodyHTML;
		}
		if (bodyRTF == null || bodyRTF.length() == 0 || rtf2htmlConverter == null) {
			return null;
		}
		// Any converter failure gives null rather than an exception, so callers only check for
		// null.
		try {
			return rtf2htmlConverter.rtf2html(bodyRTF);
		} catch (Exception e) {
			return null;
		}
	}

	public void setRtf2htmlConverter(RTF2HTMLConverter rtf2htmlConverter) {
		this.rtf2htmlConverter = rtf2htmlConverter;
	}

	/** The transport headers, one per line. */
	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	/** The creation date as the text it was given in, e.g. a Date header. */
	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	/** The date the message was sent. */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * The live list, not a copy: changes made through it show in the typed getters.
	 */
	public List<RecipientEntry> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<RecipientEntry> recipients) {
		this.recipients = recipients == null ? new ArrayList<RecipientEntry>() : recipients;
	}

	public void addRecipient(RecipientEntry recipient) {
		recipients.add(recipient);
	}

	public List<RecipientEntry> getToRecipients() {
		return recipients(RecipientEntry.TO);
	}

	public List<RecipientEntry> getCcRecipients() {
		return recipients(RecipientEntry.CC);
	}

	public List<RecipientEntry> getBccRecipients() {
		return recipients(RecipientEntry.BCC);
	}

	/**
	 * The recipients of one type.  A recipient without a type counts as cc or bcc when its name
	 * is in the cc or bcc display list, else as to.
	 */
	private List<RecipientEntry> recipients(int type) {
		// Each call builds a new list; an untyped entry is classed again on every call, never
		// stored.
		List<RecipientEntry> result = new ArrayList<RecipientEntry>();
		for (RecipientEntry entry : recipients) {
			int entryType = entry.getRecipientType();
			if (entryType == RecipientEntry.UNKNOWN) {
				// Cc is tried before bcc, so a name in both display lists counts as cc. Example:
				// displayCc "Ann; Bob" makes an untyped Bob a cc recipient.
				if (listed(displayCc, entry.getToName())) {
					entryType = RecipientEntry.CC;
				} else if (listed(displayBcc, entry.getToName())) {
					entryType = RecipientEntry.BCC;
				} else {
					entryType = RecipientEntry.TO;
				}
			}
			// Types outside TO, CC and BCC match none of the typed getters.
			if (entryType == type) {
				result.add(entry);
			}
		}
		return result;
	}

	private static boolean listed(String displayList, String name) {
		if (displayList == null || name == null || name.length() == 0) {
			return false;
		}
		// Names may be separated by ';' or ','; both sides are trimmed and compared
		// case-sensitively.
		for (String listedName : displayList.split("[;,]")) {
			if (listedName.trim().equals(name.trim())) {
				return true;
			}
		}
		return false;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void addAttachment(Attachment attachment) {
		attachments.add(attachment);
	}

	public String toString() {
		// Unset fields print as "null".
		return "From: " + fromName + " <" + fromEmail + ">, Subject: " + subject + ", Date: " + date;
	}
}
