package com.cymelia.docushare.mailagent;

/**
 * MailAttachmentException is thrown when the system has a problem with an attachment to a mail message
 * in DocuShare.
 */

public class MailAttachmentException extends DSMailException {

    public MailAttachmentException(String friendlyMessage) {
        super(friendlyMessage);
    }

    /**
     * Keeps the underlying cause together with the user-facing message.
     */
    public MailAttachmentException(String friendlyMessage,Exception wrappedException){
        super(friendlyMessage, wrappedException);
    }
}
