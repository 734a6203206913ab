package com.cymelia.docushare.emailservice;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Identifiers of mails sent by the service. An id is carried in a subject as
 * MSGID_PREFIX + id + MSGID_POSTFIX, e.g. "Report [Message-ID: 1400000000000m7]", so that a reply
 * can be traced back to the mail it answers.
 */
public class MessageId {

	/**
	 * One counter for the whole process, so two mails generated in the same millisecond still get
	 * different ids.
	 */
	private static final AtomicLong sequence = new AtomicLong(0);

	/**
	 * @return a new id, unique within this process: the current time in ms and a sequence number,
	 *         joined by MSGID_DELIMITER
	 */
	public static String generateMsgId() {
		return System.currentTimeMillis() + EmailServiceConstants.MSGID_DELIMITER
				+ sequence.incrementAndGet();
	}

	/**
	 * @return the id carried in the subject (the last one, when there are several), or null
	 */
	public static String getMsgId(String subject) {
		if (subject == null) {
			return null;
		}
		int start = subject.lastIndexOf(EmailServiceConstants.MSGID_PREFIX);
		if (start < 0) {
			return null;
		}
		start += EmailServiceConstants.MSGID_PREFIX.length();
		// The postfix is searched only after the prefix, so a postfix earlier in the subject
		// cannot end the id.
		int end = subject.indexOf(EmailServiceConstants.MSGID_POSTFIX, start);
		if (end < 0) {
			return null;
		}
		String id = subject.substring(start, end).trim();
		// A blank id between prefix and postfix counts as no id.
		return id.isEmpty() ? null : id;
	}
}
