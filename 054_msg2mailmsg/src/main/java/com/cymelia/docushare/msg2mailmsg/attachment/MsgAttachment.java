/*
 * Holds a Message parsed from an embedded item as an attachment; toString gives its subject,
 * "null" when the subject is unset, or "" when no message is held.
 */
package com.cymelia.docushare.msg2mailmsg.attachment;

import com.cymelia.docushare.msg2mailmsg.impl.Message;

/*
 * A message attached to a message (an embedded .msg item).
 */
public class MsgAttachment implements Attachment {

	private Message message = null;

	public MsgAttachment(Message message) {
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public String toString() {
		return message == null ? "" : String.valueOf(message.getSubject());
	}
}
