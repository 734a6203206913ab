package com.cymelia.docushare.msg2mailmsg.attachment;

/*
 * The interface for attachment related information of messages.
 */
public interface Attachment {
}
