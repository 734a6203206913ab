package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSHandle;

/**
 * One audited operation that AuditTrackerThread has still to record: the object, the audit code
 * of the operation, the comment, the user who did it and the records management components it
 * touched.
 */
class TrackerAuditData {

    DSHandle handle;
    /**
     * This holds the audit code of the operation.
     */
    long operation;
    String commentText;
    DSHandle userHandle;
    /**
     * The array is kept as given, not copied.
     */
    String[] rmInstanceHandles;

    TrackerAuditData(DSHandle handle, long operation, String commentText, DSHandle userHandle,
                     String[] rmInstanceHandles) {
        this.handle = handle;
        this.operation = operation;
        this.commentText = commentText;
        this.userHandle = userHandle;
        this.rmInstanceHandles = rmInstanceHandles;
    }
}
