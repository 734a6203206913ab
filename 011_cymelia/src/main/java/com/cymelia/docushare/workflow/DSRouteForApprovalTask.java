package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * DSRouteForApprovalTask routes a task to each user to approve or disapprove a
 * set of targets. The task has a set of child tasks each responsible for an individual
 * review and approval. The child tasks 
 * and the associated documents can be taken from a template, which is used by the DSRouteForApprovalTask.
 * 
 */
public interface DSRouteForApprovalTask extends DSSynchronousTask
{
    /**
     * Do not set this attribute directly, it is not supported. Use
     * addDocument() to add a document to this task.
     */
    public static final String DOCUMENT_HANDLES = "DocumentHandles";

    /**
     * Do not set this attribute directly, it is not supported. Use
     * setTemplateID() to set the TemplateID to this task.
     */
    public static final String TEMPLATE_ID = "TemplateID";

    /**
     * Do not set this attribute directly, it is not supported.
     */
    public static final String NEWROOTOWNER = "NewRootOwner";

    /**
     * This method sets the template associated with this task.
     * 
     */
    public void setTemplateID(final int templateID) throws DSException;

    /**
     * This method adds a document target to the task.
     * 
     */
    public void addDocument(final String docHandle) throws DSException;
}
