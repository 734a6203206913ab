/*
 * Holds the audit settings shown on the records management auditing page: a data-capture flag and
 * one flag per audited operation. RecordsMgmtAuditingPage fills every field from server properties
 * before passing the bean to generateXML.
 */
package com.cymelia.docushare.amber.pages.admin.services.recordsmgmt;

public class RecordsMgmtAuditingBean {
    private boolean auditAdd = false;
    private boolean auditContentRetrieve = false;
    private boolean auditPermissionChanges = false;
    private boolean auditUpdate = false;
    private boolean auditView = false;
    /**
     * Data capture starts enabled while every operation flag starts disabled; these defaults
     * matter only to callers that skip the setters.
     */
    private boolean captureAuditData = true;

    public boolean getAuditDataCapture() { return(captureAuditData); }
    public void setAuditDataCapture(boolean aAuditDataCapture) { captureAuditData = aAuditDataCapture; }

    public boolean getAuditAdd() { return(auditAdd); }
    public void setAuditAdd(boolean aAuditAdd) { auditAdd = aAuditAdd; }

    public boolean getAuditContentRetrieve() { return(auditContentRetrieve); }
    public void setAuditContentRetrieve(boolean aAuditContentRetrieve) { auditContentRetrieve = aAuditContentRetrieve; }

    public boolean getAuditPermissionChanges() { return(auditPermissionChanges); }
    public void setAuditPermissionChanges(boolean aAuditPermissionChanges) { auditPermissionChanges = aAuditPermissionChanges; }

    public boolean getAuditUpdate() { return(auditUpdate); }
    public void setAuditUpdate(boolean aAuditUpdate) { auditUpdate = aAuditUpdate; }

    public boolean getAuditView() { return(auditView); }
    public void setAuditView(boolean aAuditView) { auditView = aAuditView; }
}
